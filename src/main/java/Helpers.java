/**
 * Static forwarding helpers into GameController, App, GameEngine and SoundPlayer, plus the fixed
 * panel margins, the per-category score scale and decimal parsing of a text prefix. Board codes
 * are built from and split into a direction and distance here, with Globals doing the rest of the
 * code arithmetic. scrollBar and soundLock are shared statics that callers reach through this
 * class.
 */
public final class Helpers {
    /**
     * Low 16 bits of a range packed by Globals.rangeOf, sign-extended by the short cast.
     */
    public static short rangeEnd(int range) { return (short) range; }
    public static short visibleSize(Widget widget, int axis) { return axis == 0 ? widget.width : widget.height; }
    public static void dispose(Widget widget) { widget.setParent(null); }
    // ChildPanel sizes: left, right, top, bottom margin, title left and right inset, title shift, spare.
    public static final byte[] panelMargins = { 10, 10, 10, 10, 8, 8, 0, 0 };
    public static void applyStyle(ListSlider slider, int style) { ((Label) slider.getItem(0)).setStyle((short) style); }
    public static TextBuffer text(String value) { return GameController.fromString(value); }

    /**
     * Multiplies the font's wrapped line count at this width by its line height; five lines of
     * height 12 give 60.
     */
    public static int measureHeight(TextBuffer text, TileSet font, int width) { return font.lineCount(text, width) * font.getLineHeight(); }
    public static AssetReader openResource(int id) { return GameController.loadReader(id); }
    public static Settings loadSettings(int id) { return GameController.loadResource(id); }
    public static Widget findContainer(AssetReader r, int n) { return (Widget) r.field(n); }
    public static ViewLayout createNode(Object o) { return (ViewLayout) o; }
    public static TileSet loadFormat(AssetReader r, int n) { return (TileSet) r.field(n); }
    public static ListSlider createSlider(AssetReader r, int n) { return (ListSlider) r.field(n); }
    public static int currentPackId() { return GameController.sceneResourceId(); }
    public static ResourceCache getCache() { return App.resourceCache(); }

    /**
     * Direction of a board code as GameController computes it from the cell index; Globals.codeRow
     * divides it by 7.
     */
    public static int codeDirection(int pos) {
        return GameController.fromCellIndex((short) pos);
    }

    /**
     * Distance 0 always gives code 0, the centre, whatever the direction; other pairs are mapped
     * by GameController.
     */
    public static short makeCode(int direction, int distance) {
        return distance == 0 ? 0 : GameController.toCellIndex(direction, distance);
    }

    public static short defaultCode() {
        return 0;
    }

    public static int defaultKind() {
        return GameController.randomRange(0, 5);
    }

    public static boolean isFlipped() {
        return false;
    }

    public static int countFor(int type) {
        return GameController.sizeFor(type);
    }

    /**
     * Only the row is used; distance is ignored here, as row is in valueAt.
     */
    public static int indexAt(int row, int distance) {
        return row;
    }

    public static int valueAt(int row, int distance) {
        return distance;
    }
    /** Questions per category, the scale of the statistics bars (StatsPanel via StatTable.getConstant). */
    public static int[] scoreTable = { 40, 40, 40, 40, 40, 40 };

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    /** The decimal number at the start of a text, 0 when it has none. */
    public static int parseNumber(TextBuffer text) {
        int value = 0;
        for (int i = 0; i < text.length() && text.charAt(i) >= '0' && text.charAt(i) <= '9'; i++) {
            value = value * 10 + text.charAt(i) - '0';
        }
        return value;
    }
    public static ScrollBar scrollBar;

    public static Session getSession() { return GameEngine.currentState(); }
    public static void registerScrollBar(ScrollBar bar) { scrollBar = bar; }
    public static Object decode(Object entry) { return entry; }
    public static int command(int id) { return id; }
    /**
     * One shared object for callers to synchronize sound work on, returned by soundLock().
     */
    public static final Object soundLock = new Object();
    public static Object soundLock() { return soundLock; }
    public static SoundPlayer audio() { return SoundPlayer.getInstance(); }
    public static SoundChannel[] createChannels(int count) { return GameController.newChannels(count); }
    public static TextBuffer getProperty(TextBuffer key) { return GameController.appProperty(key); }
    public static void updateStore() { Store.update(); }
    public static TextBuffer toText(Object value) { return (TextBuffer) value; }
    /**
     * Trims a new TextBuffer built from the value with the constructor's 4 argument, rather than
     * trimming the argument.
     */
    public static TextBuffer trimmed(TextBuffer value) { TextBuffer copy = new TextBuffer(value, 4); copy.trim(); return copy; }
}
