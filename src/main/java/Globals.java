/*
 * Holds the app-wide objects (MIDlet, app, sounds, link opener, seed, screen) and static helpers
 * that forward to GameEngine, GameController, App and Dispatcher. It also does board-code
 * arithmetic for codes 0 to 72. Code 0 is the centre, 1 to 30 step through distances 1 to 5, and
 * 31 to 72 run in groups of seven. The static initializer fills packedSlots from these rules when
 * the class loads, so codeType and the category formula there must agree. Widget helpers pack an
 * axis range as start in the high 16 bits and end in the low 16 bits.
 */
import javax.microedition.midlet.MIDlet;

public final class Globals {
    public MIDlet midlet;
    public AppBase app;
    public VolumeController sounds;
    public LinkOpener linkOpener;
    public int seed;
    public ScreenCanvas screen;

    public static ScreenCanvas getDisplay() { return GameEngine.globals.screen; }

    public static int now() { return GameController.nowMillis(); }

    public static int random(int min, int max) { return GameController.randomRange(min, max); }

    public static RoundState roundState() { return GameEngine.round; }
    public static int axisIndex(int bit) { return bit; }
    /**
     * Scrolls by the negated delta on the chosen axis only: axis 0 moves horizontally, any other
     * value moves vertically.
     */
    public static void moveBy(Widget widget, int axis, short delta) { widget.scrollBy((short) (axis == 0 ? -delta : 0), (short) (axis == 0 ? 0 : -delta)); }
    /**
     * High half of a range packed by rangeOf; Helpers.rangeEnd reads the low half.
     */
    public static short rangeStart(int range) { return (short) (range >> 16); }
    /**
     * Takes the smallest child start and the largest child end along the axis. For example,
     * children at x 5 width 10 and x 20 width 4 give start 5 and end 24, packed as 5 << 16 | 24.
     */
    public static int rangeOf(Widget widget, int axis) {
        int start = Short.MAX_VALUE, end = Short.MIN_VALUE;
        for (int i = 0; i < widget.childCount(); i++) {
            final ViewLayout child = widget.child(i);
            final int from = axis == 0 ? child.x : child.y;
            start = Math.min(start, from);
            end = Math.max(end, from + (axis == 0 ? child.width : child.height));
        }
        // With no children, start stays above end, so the result is 0; the end is masked so a
        // negative end cannot spill into the start bits.
        return start > end ? 0 : start << 16 | end & 0xFFFF;
    }
    // A vector is {x, y, z} in world units; a stored unit is one byte.
    public static short[] newVector() { return new short[3]; }
    public static short toUnits(byte value) { return value; }
    public static void setVectorX(short value, short[] vector) { vector[0] = value; }
    public static void setVectorZ(short value, short[] vector) { vector[2] = value; }
    public static int vectorZ(short[] vector) { return vector[2]; }
    public static Settings[] inputBuffers, boardBuffers;
    public static boolean isLoaded(Settings pack) { return pack.isLoaded(); }
    public static ViewLayout createLayout(AssetReader r, int n) { return (ViewLayout) r.field(n); }

    public static int[] packedSlots = new int[8];

    static {
        // Gives each code a category from 0 to 6 and stores it in 3 bits, ten codes per int, so
        // codes 0 to 72 fill the 8 ints. For example, code 7 gives ((6 / 5) + (6 % 5) + 1) % 6 =
        // 3, stored at bits 21 to 23 of packedSlots[0].
        for (short pos = 0; pos < 73; pos++) {
            int r = pos - 31;
            // The cases are tried in order: code 0 is 6, codes 1 to 30 use the distance formula,
            // and from 31 the first of each seven is r / 7 and the type-2 fourth is 6. For
            // example, code 38 gives 1 and code 34 gives 6.
            int category = pos == 0 ? 6 : pos <= 30 ? ((pos - 1) / 5 + (pos - 1) % 5 + 1) % 6
                    : r % 7 == 0 ? r / 7 : codeType(pos) == 2 ? 6 : (r / 7 + r % 7) % 6;
            packedSlots[pos / 10] |= category << pos % 10 * 3;
        }
    }

    /**
     * Returns 3 for code 0 and 0 for codes 1 to 30. From 31 on, r = (pos - 31) % 7 gives 1 at r 0,
     * 2 at r 3, and 0 otherwise; code 38 is 1 and code 34 is 2.
     */
    public static int codeType(short pos) {
        if (pos == 0) {
            return 3;
        }
        if (pos <= 30) {
            return 0;
        }
        int r = (pos - 31) % 7;
        return r == 0 ? 1 : r == 3 ? 2 : 0;
    }

    /**
     * Codes 1 to 30 cycle through distances 1 to 5 (code 7 is distance 2); every code above 30
     * counts as distance 6.
     */
    public static int codeDistance(short pos) {
        return pos == 0 ? 0 : pos <= 30 ? (pos - 1) % 5 + 1 : 6;
    }

    public static int codeRow(short pos) {
        return Helpers.codeDirection(pos) / 7;
    }

    /**
     * Adding 42 before the modulo keeps small negative turns in range: rotate(3, -5) is 40. This
     * holds while direction + by stays at or above -42.
     */
    public static int rotate(int direction, int by) {
        return (direction + by + 42) % 42;
    }

    public static boolean isValidCode(int code) {
        return code >= 0 && code < 73;
    }

    public static boolean isForward() {
        return true;
    }

    public static boolean isMirrored() {
        return false;
    }

    public static int sizeOf(TextBuffer list) {
        return list.size();
    }

    public static int valueAt(int i, TextBuffer list) {
        return list.getValue(i);
    }

    public static void truncate(int n, TextBuffer list) {
        list.setLength(n);
    }

    public static boolean isPrimaryKind(short pos) {
        return codeType(pos) == 1;
    }

    public static boolean isSecondaryKind(short pos) {
        return codeType(pos) == 2;
    }

    public static int kindValue(short pos) {
        return codeDistance(pos);
    }

    public static TextBuffer[] newLists(int n) {
        TextBuffer[] lists = new TextBuffer[n];
        for (int i = 0; i < n; i++) {
            lists[i] = new TextBuffer(10, 10, 0);
        }
        return lists;
    }

    /**
     * Wraps by jumping to the other end rather than by modulo: wrap(7, 1, 6) is 1 and wrap(0, 1,
     * 6) is 6.
     */
    public static int wrap(int value, int low, int high) {
        return value > high ? low : value < low ? high : value;
    }

    public static int groupOf(short pos) {
        return codeRow(pos);
    }

    public static Globals getContext() {
        return GameEngine.globals;
    }

    /**
     * Reads the static screen mode; the instance it is called on plays no part.
     */
    public final int getMode() {
        return GameEngine.screenMode;
    }

    public static boolean isModeActive(int mode) {
        return mode == 0;
    }
    public static OnlineService purchaseConfig() { return App.onlineService(); }
    public static int maxOf(int a, int b) { return Math.max(a, b); }
    public static Carousel listAt(AssetReader r, int n) { return (Carousel) r.field(n); }
    public static Label componentAt(AssetReader r, int n) { return (Label) r.field(n); }
    public static Widget containerAt(AssetReader r, int n) { return (Widget) r.field(n); }
    public static EventQueue eventQueue() { return Dispatcher.getQueue(); }
    public static Widget findControl(Object entry) { return (Widget) entry; }
    /**
     * Scrolls the track to x 0 and the given vertical offset before selecting, so the selection is
     * made against the reset scroll.
     */
    public static void resetList(Carousel list, int index, int offset, boolean notify) {
        list.track.scrollTo((short) 0, (short) offset);
        list.select(index, notify);
    }
    /**
     * Shifts the items after index down one place, clears the freed last slot and lowers count,
     * then unlinks the removed item. For example, with count 5 and index 1, items 2 to 4 move to 1
     * to 3 and items[4] becomes null.
     */
    public static void removeItem(Carousel list, int index) {
        Element item = list.itemAt(index);
        System.arraycopy(list.items, index + 1, list.items, index, list.count - index - 1);
        list.items[--list.count] = null;
        item.inList = false;
        item.setParent(null);
    }
}
