public class GameTimer extends View {
    public int score;
    public int limit;

    /**
     * slot is not used. Once score is past limit, every later call signals overflow and sends the
     * bonus again.
     */
    public void addScore(int slot, int amount) {
        score += amount;
        if(score > limit) {
            Alerts.signalOverflow();
            sendEvent(defaultBonus());
        }
    }

    public final boolean handleKey(int key) {
        if(key == 6) {
            GameEngine.instance().onShortcutKey();
            return true;
        }
        return super.handleKey(key);
    }

    public static int defaultBonus() { return -90; }

    public void update() {
        super.update();
        // Signals on every update while limit is positive.
        if(limit > 0) Alerts.signalActive();
    }

    public GameTimer(int first, int second, int limit) {
        super(first, second);
        this.limit = limit;
        state = 1;
    }
}
