import java.util.Vector;

/**
 * The panel history: panel is the top view, below it the views it covers. Back keeps the root (the bottom view).
 */
public final class ViewState {
    public View panel;
    public final Vector views = new Vector();

    public final void push(View view) {
        views.addElement(view);
        panel = view;
    }

    public final void pop() {
        if (views.size() > 1) {
            views.removeElementAt(views.size() - 1);
            panel = (View) views.lastElement();
        }
    }

    public final void clear() {
        views.removeAllElements();
        panel = null;
    }
}
