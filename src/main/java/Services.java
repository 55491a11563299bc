/**
 * Static shortcuts to the app state's store and to the app cache.
 */
public final class Services {
    public static PurchaseGate getStore() { return App.state.store; }

    public static Engine getEngine() { return App.cache; }
}
