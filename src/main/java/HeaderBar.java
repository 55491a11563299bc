/**
 * The bar over the board; it sees the scene's events first, but only while shown.
 */
public final class HeaderBar extends Widget {
    public final void release() {
        setShown(false);
        clear();
    }
}
