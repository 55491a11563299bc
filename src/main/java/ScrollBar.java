/**
 * The wheel scene's scroll bar, registered with Helpers while the scene lives.
 */
public final class ScrollBar extends Widget {
    public final void destroy() {
        if (Helpers.scrollBar == this) {
            Helpers.scrollBar = null;
        }
        clear();
    }
}
