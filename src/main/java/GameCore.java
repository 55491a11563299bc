/**
 * Gives other code short names for asset access: an asset id is loaded through
 * GameController.loadReader, and a numbered field of the reader is cast to the type the caller
 * needs, so a wrong field number surfaces as a ClassCastException. The remaining helpers forward
 * to GameController or return fixed values: categories map to themselves, and sortKey clamps a
 * score into 0..15.
 */
public final class GameCore {
    // Every panel style uses the font of the shared UI pack.
    public static TileSet formatFor(int style) { return Helpers.loadFormat(loadAsset(122895), 4); }
    public static AssetReader loadAsset(int id) { return GameController.loadReader(id); }
    public static DrawTarget getSprite(AssetReader r, int n) { return (DrawTarget) r.field(n); }
    public static Widget findControl(AssetReader r, int n) { return (Widget) r.field(n); }
    public static ViewLayout findNode(AssetReader r, int n) { return (ViewLayout) r.field(n); }
    public static TextBuffer getText(AssetReader r, int n) { return GameController.readText(r, n); }

    public static int categoryAt(int i) {
        return i;
    }

    public static int defaultCategory() {
        return 0;
    }

    public static Level rootLevel() {
        return GameController.rootLevel();
    }

    public static Level getMatch() {
        return GameController.currentLevel();
    }
    /** A seat's score as a four-bit sort key. */
    public static int sortKey(int score) { return Math.max(0, Math.min(15, score)); }
    public static Object wrap(Object data) { return data; }
}
