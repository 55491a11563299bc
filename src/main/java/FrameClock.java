/**
 * Keeps the latest frame time and forwards every advance to Entity.updateAll.
 */
public final class FrameClock {
    public int time;

    public final void advance(int time, int delta) {
        this.time = time;
        Entity.updateAll(time, delta);
    }
}
