public class GameTimer extends View {
    public int elapsed;
    public int limit;

    /**
     * time is not used. Once elapsed is past limit, every later call signals overflow and sends the
     * back command again.
     */
    public void advance(int time, int delta) {
        elapsed += delta;
        if(elapsed > limit) {
            Alerts.signalOverflow();
            sendEvent(backCommand());
        }
    }

    public final boolean handleKey(int key) {
        if(key == 6) {
            GameEngine.instance().onShortcutKey();
            return true;
        }
        return super.handleKey(key);
    }

    public static int backCommand() { return -90; }

    public void update() {
        super.update();
        // Signals on every update while limit is positive.
        if(limit > 0) Alerts.signalActive();
    }

    public GameTimer(int id, int resId, int limit) {
        super(id, resId);
        this.limit = limit;
        state = 1;
    }
}
