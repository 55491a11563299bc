/**
 * A view (flag 2) whose listener hears every confirmed click in it.
 */
public class ListenerView extends View {
    public ClickListener listener;

    public ListenerView(int id, int resId) {
        super(id, resId);
        setFlag(2);
    }
}
