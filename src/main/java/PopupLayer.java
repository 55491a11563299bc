/**
 * A popup shown in the overlay; previous is the popup it was stacked over.
 */
public class PopupLayer extends Widget {
	public PopupLayer previous;
}
