/**
 * Stand-in for the phone's app store / billing service, which this emulator does not have. It
 * always answers unpaid; only test code sets paid.
 */
public final class Store {
    static boolean paid;

    public static void update() {
    }

    public static boolean isAvailable() {
        return paid;
    }
}
