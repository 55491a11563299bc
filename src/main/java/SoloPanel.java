/**
 * Round setup for a level of mode 0; its start row sends -82.
 */
public final class SoloPanel extends ScenePanel {
    public SoloPanel(int id, int resId) {
        super(id, resId, 0, false);
    }
}
