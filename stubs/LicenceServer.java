/**
 * Stand-in for the licence/registration server behind App.isRegistered(). It cannot be reached
 * here, so every check is refused.
 */
public final class LicenceServer {
    public static boolean verify() {
        return false;
    }
}
