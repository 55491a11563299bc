/**
 * Click callback that a ListenerView keeps in its listener field.
 */
public interface ClickListener {
	void onClick(ViewLayout source);
}
