import java.util.Hashtable;

/**
 * Flags the game sets once (GameEngine.getPreferences()), each with the time it was set.
 */
public final class Preferences {
    public final Hashtable stamps = new Hashtable();

    public final boolean contains(int key) {
        return stamps.containsKey(new Integer(key));
    }

    public final void put(int key, int stamp, boolean replace) {
        if (replace || !contains(key)) {
            stamps.put(new Integer(key), new Integer(stamp));
        }
    }
}
