/**
 * A panel beside the board, hidden until shown.
 */
public class SidePanel extends Widget {
    public final void close() {
        setShown(false);
        clear();
    }
}
