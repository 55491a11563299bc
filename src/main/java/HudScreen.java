/**
 * Builds a disabled, inactive 360 by 612 widget from reader 172053. It holds a page menu from
 * entry 59 and a Counter made from tile sets 57 and 58, both owned by this widget. setIndex
 * forwards to the counter. dispose detaches both children and disposes and drops the counter, so
 * setIndex must not run after dispose.
 */
public final class HudScreen extends Widget {
    public final void dispose() {
        this.counter.setOwner(null);
        this.counter.dispose();
        this.counter = null;
        this.labelSet.setOwner(null);
    }

    public final void setIndex(int index) {
        this.counter.setIndex(index);
    }

    public final boolean handleInput(ViewLayout layout, int code, int keyData) {
        boolean modalHandled = false;
        if (code == -118) {
            modalHandled = GameEngine.getInputFlag(keyData) == 0 && Director.getInput().handleKey(-98);
        }
        // Because of short-circuit evaluation, super.handleInput is skipped once the modal key has
        // been consumed.
        if (!modalHandled && !super.handleInput(layout, code, keyData)) {
            return false;
        }
        else {
            return true;
        }
    }

    public PageSelector labelSet;

    public HudScreen() {
        AssetReader reader = GameController.loadReader(172053);
        this.setSize((short)360, (short)612);
        this.enabled = false;
        TileSet indexGraphics = GameController.getTileSet(reader, 58);
        TileSet digits = GameController.getTileSet(reader, 57);
        this.labelSet = GameEngine.getPageMenu(reader, 59);
        this.labelSet.setOwner(this);
        Counter counter = new Counter(digits, indexGraphics);
        this.counter = counter;
        counter.setOwner(this);
        counter.setEnabled(false);
        this.setActive(false);
    }

    public Counter counter;
}
