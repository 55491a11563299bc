/**
 * Static helpers that hand resource loading, text, random numbers and path ranking to
 * GameController. The class also grades a result into a mode and inserts buttons into a Carousel.
 * The shared instance is App's resource cache, whose format method writes a number list as text.
 */
public abstract class Engine {
    public abstract void clearCache();
    public abstract void clearImages();
    public static Settings createSurface(int id) { return GameController.loadResource(id); }
    public static void releaseSurface(Settings pack) { GameController.releaseResource(pack); }
    public static int defaultSurfaceFlags() { return GameController.sceneResourceId(); }
    public static AssetReader loadAsset(int id) { return GameController.loadReader(id); }
    public static ViewLayout layoutAt(AssetReader r, int n) { return (ViewLayout) r.field(n); }
    public static TextBuffer loadText(AssetReader r, int n) { return GameController.readText(r, n); }
    public static Element buttonAt(AssetReader r, int n) { return (Element) r.field(n); }
    public static TextBuffer loadList(Object o) { return (TextBuffer) o; }
    public static DrawTarget loadSheet(Object o) { return (DrawTarget) o; }
    public static ImageNode loadSprite(Object o) { return (ImageNode) o; }

    /**
     * Clears the destination first, then appends each source value in order.
     */
    public static void copyList(TextBuffer from, TextBuffer to) {
        to.setLength(0);
        for (int i = 0; i < from.size(); i++) {
            to.add(from.getValue(i));
        }
    }

    public static int randomInt(int min, int max) {
        return GameController.randomRange(min, max);
    }

    public static void renderLists(TextBuffer[] lists, int count, short origin, Layer layer) {
        if (layer != null) {
            layer.lists = lists;
            layer.count = count;
            layer.origin = origin;
        }
    }

    /**
     * Gives n-1 for the first i and falls toward 1 as i reaches total. For example, with n=6 and
     * total=4, i=2 gives 5-4*2/4=3. Mode 1 always gives 0; otherwise total must not be zero.
     */
    public static int spread(int total, int i) {
        StateRecord map = GameEngine.round.rules;
        if (map.mode == 1) {
            return 0;
        }
        int n = map.getCount();
        return n - 1 - (n - 2) * i / total;
    }

    public static int rank(int count, TextBuffer[] lists, StateRecord map) {
        return GameController.lowestIndex(count, lists, map);
    }

    public static int rank(int count, TextBuffer[] lists, StateRecord map, Level seat) {
        return GameController.bestPathIndex(count, lists, map, seat);
    }

    public static void clearLists(TextBuffer[] lists, int n) {
        GameController.clearBuffers(lists, n);
    }

    public static int buildResult(StateRecord map, short start, short previous, TextBuffer[] lists, int steps) {
        return GameController.findPathsWithin(map, start, previous, lists, steps);
    }
    /** The result page shows after the scene has closed (one view at a time): then there is no phase to set. */
    public static void setPhase(int phase) { if (GameController.sceneController() != null) GameController.sceneController().setPhase(phase); }
    public static TextBuffer text(String s) { return GameController.fromString(s); }

    /** 0 is the best result and 3 the worst: the share of points in total against Screen.percentLevels 3..1. */
    public static int modeFor(short points, int total) {
        int percent = total > 0 ? 100 * points / total : 0;
        int mode = 3;
        while (mode > 0 && percent > Screen.percentLevels[4 - mode]) {
            mode--;
        }
        return mode;
    }
    public static Engine instance() { return App.resourceCache(); }
    public final Engine formatter() { return this; }
    /** A list of numbers as text, space-separated. */
    public final TextBuffer format(TextBuffer list) {
        TextBuffer text = new TextBuffer(4);
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) text.append(text(" "));
            text.append(new TextBuffer(list.getValue(i), 4));
        }
        return text;
    }
    /**
     * Shifts items index..count-1 up one slot without growing the array, so capacity must exceed
     * count. Selection and layout are left unchanged, and the button is parented to the list's
     * track.
     */
    public static void insertButton(Carousel list, Element button, int index) {
        System.arraycopy(list.items, index, list.items, index + 1, list.count - index);
        list.items[index] = button;
        list.count++;
        button.inList = true;
        button.setParent(list.track);
    }
    /**
     * Starts the piece's per-frame updates; detachPiece stops them.
     */
    public static void attachPiece(Widget container, SlidingWidget piece) { piece.startUpdates(); }
    public static void detachPiece(SlidingWidget piece, Widget container) { piece.stopUpdates(); }
}
