import java.util.Vector;

/**
 * The app-wide timed-event queue: events are due at a time in milliseconds (Globals.now()) and,
 * when due, go to the registered scene as onEvent(null, id, data).
 */
public final class EventQueue {
    public static ViewLayout scene;
    public final Vector events = new Vector();

    public static void register(MainScene scene) {
        EventQueue.scene = scene;
    }

    public static void setEntity(Object scene) {
        EventQueue.scene = (ViewLayout) scene;
    }

    public final void post(int id, int start, int delay) {
        postRepeating(id, start, delay, false);
    }

    /** Repeating events come again every period after they fire. */
    public final void postRepeating(int id, int start, int period, boolean repeat) {
        cancel(id);
        events.addElement(new int[] { id, start + period, repeat ? period : -1, 0 });
    }

    public final void schedule(int id, int delay, boolean repeat) {
        postRepeating(id, Globals.now(), delay, repeat);
    }

    /** When event id comes (every period ms), it carries command as its data. */
    public final void bind(AssetReader reader, int command, int id, int period) {
        schedule(id, period, true);
        ((int[]) events.lastElement())[3] = command;
    }

    public final void cancel(int id) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (((int[]) events.elementAt(i))[0] == id) {
                events.removeElementAt(i);
            }
        }
    }

    public final void flush() {
        events.removeAllElements();
    }

    /** Fires every due event once. */
    public final void advance(int now) {
        for (int i = events.size() - 1; i >= 0; i--) {
            int[] event = (int[]) events.elementAt(i);
            if (now >= event[1]) {
                if (event[2] < 0) {
                    events.removeElementAt(i);
                } else {
                    event[1] = now + event[2];
                }
                if (scene != null) {
                    scene.onEvent(null, event[0], event[3]);
                }
            }
        }
    }
}
