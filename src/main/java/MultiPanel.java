/**
 * Round setup for a level with partners; its start row sends -82.
 */
public final class MultiPanel extends ScenePanel {
    public MultiPanel(int id, int resId) {
        super(id, resId, 0, false);
    }
}
