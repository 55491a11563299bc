/**
 * The in-game menu pushed over the scene (-81/-91): its list and, once the round is over, its result page.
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
        // The status page is the round's result: it shows over a finished round only.
        if (Screen.currentRound().isFinished()) {
            page.setParent(this);
            page.refresh();
        }
    }

    public final void close() {
        page.reset();
        page.setParent(null);
        super.close();
    }
}
