public final class Services {
    public static PurchaseGate getStore() { return App.state.audioMixer; }

    public static Engine getEngine() { return App.cache; }
}
