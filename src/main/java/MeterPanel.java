/**
 * The in-game menu pushed over the scene (-81/-91): its list and the round's status page.
 */
public final class MeterPanel extends ScenePanel {
    public MeterPage page;

    public MeterPanel(int id, int resId) {
        super(id, resId, 0, false);
    }

    public final void open() {
        super.open();
        if (page == null) {
            page = new MeterPage();
        }
        page.setParent(this);
        page.refresh();
    }

    public final void close() {
        page.reset();
        page.setParent((Widget) null);
        super.close();
    }
}
