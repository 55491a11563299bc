/**
 * Object ticked once per frame while started: the frame loop calls Entity.updateAll.
 */
public abstract class Entity {
	/**
	 * Only the first runningCount slots are in use; the array starts at 8 and doubles when full.
	 */
	public static Entity[] running = new Entity[8];
	public static int runningCount;

	public abstract void advance(int time, int delta);

	public void childChanged(int index, boolean moved, AnimatedSprite sprite) {
	}

	public final void startUpdates() {
		// Removing first keeps an entity from being listed twice. A restart moves it to the end of
		// the tick order.
		stopUpdates();
		if (runningCount == running.length) {
			final Entity[] grown = new Entity[runningCount * 2];
			System.arraycopy(running, 0, grown, 0, runningCount);
			running = grown;
		}
		running[runningCount++] = this;
	}

	public final void stopUpdates() {
		for (int i = 0; i < runningCount; i++) {
			if (running[i] == this) {
				// Later entries shift down to keep their order, and the freed slot is cleared.
				System.arraycopy(running, i + 1, running, i, --runningCount - i);
				running[runningCount] = null;
				return;
			}
		}
	}

	public static void updateAll(int time, int delta) {
		for (int i = 0; i < runningCount; i++) {
			running[i].advance(time, delta);
		}
	}
}
