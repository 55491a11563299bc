/**
 * Moves the panel's view layout between fixed positions and schedules timed events aligned to the
 * round's elapsed time. refreshPanel attaches the layout to this panel at the open position and
 * posts the events. closePanel cancels them and hands the layout back to the parent.
 */
public final class ShopPanel extends Screen {

    public AssetReader assetReader = Helpers.openResource(188439);

    public ShopPanel() {
        registerListeners();
        createLayout();
    }

    private void registerListeners() {
        Globals.findControl(assetReader.entry(79)).register(layout);
        Globals.findControl(assetReader.entry(80)).register(layout);
    }

    private void createLayout() {
        ViewLayout l = Globals.createLayout(assetReader, 50);
        l.attach(this);
        l.moveTo((short) 238, (short) 2);
    }

    public final void refreshPanel() {
        RoundState round = Globals.roundState();
        EventQueue events = Globals.eventQueue();

        prepare(true);

        refreshLayout();

        // This is the offset into the current cycle. Elapsed 4500 gives 500 in both round types,
        // while elapsed 2500 gives 500 in a normal round and 2500 in an extended one.
        int time = computeOffset();

        // Posts event 20 in extended rounds and 19 otherwise; closePanel cancels them and 13.
        int event = round.isExtended() ? 20 : 19;

        events.post(event, Globals.now(), time);
        events.postRepeating(13, Globals.now(), time, true);
    }

    /**
     * Calls createLayout again, then attaches this.layout and moves it to the open position.
     */
    private void refreshLayout() {
        createLayout();
        ViewLayout layout = this.layout;
        layout.attach(this);
        layout.moveTo((short) 280, (short) 44);
    }

    private void restoreLayout() {
        ViewLayout layout = this.layout;
        layout.attach(parent);
        layout.moveTo((short) 276, (short) 8);
    }

    public final void setEnabled(boolean enabled) {
        super.setEnabled(true);
    }

    private int computeOffset() {
        RoundState round = Globals.roundState();
        int elapsed = round.elapsed();
        int time = elapsed % 2000;
        if (round.isExtended()) {
            time = elapsed % 4000;
        }
        return time;
    }

    public final void closePanel() {
        EventQueue events = Globals.eventQueue();
        events.cancel(20);
        events.cancel(19);
        events.cancel(13);
        restoreLayout();
    }
}
