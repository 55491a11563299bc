/**
 * The product the player picked (the purchase gate's buffer) and its buy and catalogue links,
 * which the JAD's MG_BUYURI_<id> and MG_CATURI_<id> carry.
 */
public final class OnlineService {
    public TextBuffer account;

    public final void start() {
        account = Services.getStore().buffer;
    }

    public final boolean isReady() {
        return Services.getStore().isConfigured();
    }

    public final void finish() {
        Services.getStore().refresh();
    }

    /**
     * The purchase gate's state 0 to 3, from the JAD's MG_STATE; 0 when it is missing.
     */
    public final int gateState() {
        try {
            return Integer.parseInt(GameController.textOf(GameController.appProperty(GameController.fromString("MG_STATE"))));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean preferSecure() {
        return GameController.textOf(GameController.appProperty(GameController.fromString("MG_SECURE"))).equals("true");
    }

    public static TextBuffer primaryLink(TextBuffer product) {
        return GameController.appProperty(PurchaseGate.buildBuyUri(product));
    }

    public static TextBuffer secondaryLink(TextBuffer product) {
        return GameController.appProperty(PurchaseGate.buildCatUri(product));
    }
}
