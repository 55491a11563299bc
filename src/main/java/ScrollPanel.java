/**
 * The main menu: its list's rows send their tags.
 */
public final class ScrollPanel extends ScenePanel {
    public ScrollPanel(int id, int resId) {
        super(id, resId, 0, false);
    }
}
