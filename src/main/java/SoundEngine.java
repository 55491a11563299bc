/**
 * The device's audio switch: while off, channels keep their state and start no player.
 */
public final class SoundEngine {
    public static boolean enabled;

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
