/**
 * Holds the game's static shared state (globals, the current round, the frame clock and
 * trigonometry tables) next to many one-line helpers that forward to GameController or cast asset
 * fields, and also serves as a turn state object whose kind byte picks its behaviour. The instance
 * methods act on the static round: enter() prepares the state and reports whether it can finish at
 * once. The key and pointer handlers let a choosing seat pick a path (kind 29) or a verdict (kinds
 * 2, 24, 3). done marks an answered question until leave() clears it, and for kind 6 isAnimating()
 * sends the results command on its first poll after enter().
 */
public final class GameEngine {
    public static Globals globals;
    public static DrawTarget canvas;
    public static DrawTarget palette;
    public static int screenMode;
    public static RoundState round;
    public static int[] keyframeBuffer = new int[8];
    public static FrameClock clock = new FrameClock();
    public static int[] cosTable = new int[11];
    public static int[] sineTable = new int[11];
    public static int[] radiusTable = new int[16];

    static {
        // Steps of pi/21, one step of a 42-step circle, in 16.16 fixed point; only steps 0..10 (0
        // to 10pi/21) are stored, so step 0 gives cos 65536 and sin 0.
        for (int i = 0; i < 11; i++) {
            cosTable[i] = (int) (Math.cos(i * Math.PI / 21) * 65536);
            sineTable[i] = (int) (Math.sin(i * Math.PI / 21) * 65536);
        }
        // Radius i in 16.16 fixed point, so radiusTable[3] is 196608.
        for (int i = 0; i < 16; i++) {
            radiusTable[i] = i << 16;
        }
    }

    public static App app() { return (App) globals.app; }

    public static SoundPlayer audio() { return SoundPlayer.getInstance(); }

    public static App instance() { return app(); }

    public static FrameClock getClock() { return clock; }

    public static Rule[] createCellTables() { return new Rule[14]; }

    /**
     * steps[11] is the step count and is raised before the store, so with a count of 0 the first
     * step lands in steps[1]; steps[10] holds the flag set by markStep.
     */
    public static void addStep(int step, int[] steps) {
        steps[11]++;
        steps[steps[11]] = step;
    }

    public static void markStep(boolean marked, int[] steps) { steps[10] = marked ? 1 : 0; }

    public static boolean isStepMarked(int[] steps) { return steps[10] != 0; }

    public static void fixedPoint() {
    }

    public static boolean isNegative(int value) { return value < 0; }

    /**
     * The product is taken in 64 bits so that it can exceed int range before the shift; with bits
     * 16, 2.0 (131072) times 3.0 (196608) gives 393216, which is 6.0.
     */
    public static int multiply(int first, int bits, int second) { return (int) ((long) first * second >> bits); }

    public static int add(int first, int second) { return first + second; }

    public static int epsilon() { return 1; }

    public static int fixedOne(int bits) { return 1 << bits; }

    /**
     * One in the caller's format, 1 << bits, is passed together with value to
     * GameController.divideFixed.
     */
    public static int reciprocal(int bits, int value) { return GameController.divideFixed(value, bits, fixedOne(bits)); }

    public static int square(int bits, int value) { return multiply(value, bits, value); }

    public static int toFixed(int value, int bits) { return value << bits; }

    public static int fromFixed(int bits, int value) { return value >> bits; }

    public static int shiftDown(int shift, int value) { return value >> shift; }

    public static boolean fixedLess(int first, int second) { return first < second; }

    public static boolean sameSign(int first, int second) { return (first < 0) == (second < 0); }

    /**
     * Euclid's algorithm on remainders; Java's % keeps the dividend's sign, so the last value can
     * be negative and is flipped: gcd(12, -18) runs (12,-18), (-18,12), (12,-6), (-6,0) and
     * returns 6, while gcd(0, 0) returns 0.
     */
    public static long gcd(long first, long second) {
        while (second != 0) {
            long rest = first % second;
            first = second;
            second = rest;
        }
        return first < 0 ? -first : first;
    }

    /**
     * The top 16 bits, sign-extended by >>, which is the integer part of a 16.16 value or the high
     * short of a packed pair.
     */
    public static short highShort(int value) { return (short) (value >> 16); }

    // angles in 16.16 radians, wrapped into -pi..pi
    public static int normalizeAngle(int angle) {
        while (angle > 205887) angle -= 411775;
        while (angle < -205887) angle += 411775;
        // 205887 is pi and 411775 is two pi in 16.16, so each pass moves the angle by one turn:
        // 300000 becomes -111775.
        return angle;
    }

    /**
     * Euclidean length truncated toward zero by the cast: (0,0) to (3,4) gives 5, and (0,0) to
     * (1,1) gives 1.
     */
    public static int distance(short x1, short y1, short x2, short y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    public static int atLeast(int min, int value) { return value < min ? min : value; }

    /**
     * % keeps the sign of time, so a negative time stays negative; a period of 0 throws
     * ArithmeticException.
     */
    public static int wrapTime(int time, short period) { return time % period; }

    /**
     * Three slots per key: key 4 with slot 2 gives 14, and keys never collide while slot stays in
     * 0..2.
     */
    public static int slotKey(int key, byte slot) { return key * 3 + slot; }

    public static short headerValue(short[] values) { return values[1]; }

    public static short majorVersion() { return 1; }

    public static short minorVersion() { return 0; }
    public static short[] makeCoords(short x, short y) { return new short[] { x, y }; }
    /**
     * The pointer index goes from bit 30 up and x and y take 15 bits each, so pointer 1 at (100,
     * 200) packs 1<<30 | 100<<15 | 200; negative coordinates keep their low 15 bits and come back
     * negative through getKeyBuffer.
     */
    public static int eventCode(short[] coords, byte pointer) { return pointer << 30 | (coords[0] & 0x7FFF) << 15 | coords[1] & 0x7FFF; }
    public static int layoutIndex(short[] coords) { return 0; }
    // The grid column of a point, the twin of GameController.toIsoRow.
    public static int toScreen(short x, short y, boolean rounded) {
        // With 2 and 11800 the division acts on value/5900; the offset of 5900 (half of 11800),
        // plus or minus, is added only when rounded matches the sign of value. For x 50 and y 0,
        // value is 3500: rounded gives (7000+5900)/11800 = 1, unrounded gives 7000/11800 = 0.
        final int value = 70 * x + 36 * y;
        return (2 * value + (rounded == value >= 0 ? rounded ? 5900 : -5900 : 0)) / 11800;
    }
    // A row holds an option list when its second child is a Carousel.
    public static boolean hasSlider(Element row) { return row.childCount() > 1 && row.child(1) instanceof Carousel; }
    // The widest option caption of the menu's option lists.
    public static short labelWidth(Carousel menu) {
        // Scans the rows from last to first and measures the first child Label of every option in
        // rows that hold an option list; a menu without one gives 0.
        short widest = 0;
        for (int i = menu.itemCount() - 1; i >= 0; i--) {
            if (hasSlider(menu.item(i))) {
                final Carousel options = (Carousel) menu.item(i).child(1);
                for (int j = options.itemCount() - 1; j >= 0; j--) {
                    widest = (short) Math.max(widest, ((Label) options.item(j).child(0)).textWidth());
                }
            }
        }
        return widest;
    }
    /**
     * Copies only the fields named here, and the rest of copy keeps its own values; the copy
     * helpers below follow the same pattern for their classes.
     */
    public static void copyLayout(ViewLayout source, ViewLayout copy) {
        copy.id = source.id;
        copy.setBounds(source.x, source.y, source.width, source.height);
        copy.visible = source.visible;
        copy.enabled = source.enabled;
        copy.selectable = source.selectable;
        copy.active = source.active;
        copy.fixedWidth = source.fixedWidth;
        copy.fixedHeight = source.fixedHeight;
    }
    /**
     * listener and action are assigned by reference, so source and copy then share those objects.
     */
    public static void copyWidget(Widget source, Widget copy) {
        copy.offsetX = source.offsetX;
        copy.offsetY = source.offsetY;
        copy.listener = source.listener;
        copy.action = source.action;
    }
    public static void copyElement(Element source, Element copy) {
        copy.kind = source.kind;
        copy.tag = source.tag;
        copy.highlightable = source.highlightable;
        copy.checked = source.checked;
        copy.inList = source.inList;
    }
    public static void copyImage(ImageNode source, ImageNode copy) {
        copy.image = source.image;
        copy.frame = source.frame;
    }
    /**
     * '0' is 48 in ASCII, so '7' (55) gives 7; other codes are not checked and give values outside
     * 0..9.
     */
    public static int digitAt(int code) { return code - 48; }
    // Mode 1 brings a stacked popup back: it is the app's popup again, shown in the overlay.
    public static void animatePopup(byte mode, PopupLayer popup, int key) {
        // The popup becomes the app's popup whatever the mode; any mode other than 1 leaves it
        // hidden.
        app().popup = popup;
        popup.setVisible(mode == 1);
    }
    // An option row steps its option list; any other element steps the list that holds it.
    public static void scrollElement(Element element, boolean forward) {
        // Walks up from the option list or the parent until it finds a ListSlider, and does
        // nothing if it reaches null first.
        ViewLayout list = hasSlider(element) ? element.child(1) : element.parent;
        while (!(list instanceof ListSlider)) {
            if (list == null) {
                return;
            }
            list = list.parent;
        }
        ((ListSlider) list).scrollByStep(forward ? 1 : -1);
    }
    public static boolean equalsByte(byte a, byte b) { return a == b; }

    /**
     * Copies all of source into the start of target; a shorter target makes System.arraycopy throw
     * IndexOutOfBoundsException.
     */
    public static void copyBytes(byte[] target, byte[] source) { System.arraycopy(source, 0, target, 0, source.length); }

    // Writes the decimal digits at the end of the array and returns where they start.
    public static int writeNumber(byte[] digits, int value) { int pos = digits.length;
        // Taking the absolute value as a long keeps Integer.MIN_VALUE positive, where int negation
        // would overflow.
        long rest = Math.abs((long) value);
        // The do-while writes one digit even for 0, so 0 yields '0'; digits fill from the end
        // backwards.
        do { digits[--pos] = (byte) (48 + rest % 10); rest /= 10; } while(rest != 0);
        // 45 is '-': for -42 in an 8-byte array, '2' goes to index 7, '4' to 6, '-' to 5, and 5 is
        // returned.
        if(value < 0) digits[--pos] = 45;
        return pos; }

    // A kerning pair is {first code, second code, adjustment}.
    public static int pairKey(int[] pair) { return pair[0] << 16 | pair[1] & 0xFFFF; }

    public static TextBuffer wrapBytes(byte[] bytes) { return new TextBuffer(bytes, 4); }

    public static int lengthOf(TextBuffer list) { return list.size(); }

    /**
     * end is exclusive, and the bytes are decoded with the platform's default charset.
     */
    public static String substring(TextBuffer text, int start, int end) { return new String(text.bytes, start, end - start); }

    /**
     * Both bounds are inclusive: from 2 to 4 sets three entries, and a from greater than to sets
     * none.
     */
    public static void fill(TextBuffer list, int value, int from, int to) { for(int i = from; i <= to; i++) list.setValue(value, i); }
    public static void pushView(View view, ViewState state) { state.push(view); }
    public static void popView(ViewState state) { state.pop(); }
    public static void clearState(ViewState state) { state.clear(); }
    public static ViewState createViewState() { return new ViewState(); }
    /** No panel stands at -31; the startup sequence skips it. */
    public static View defaultPanel() { return null; }
    /**
     * The element's tag is the event the view receives.
     */
    public static void activate(Element element, View view) { view.sendEvent(element.tag); }
    public static void setBitmapValue(Carousel list, int value) { list.select(value); }
    /** Disables row index of the list. */
    public static void paintBitmap(Carousel list, int index) { list.item(index).setEnabled(false); }
    public static int getMode(int value) { return value; }
    public static int computeIndex(int value, int base) { return value + base; }
    /**
     * The smaller of value and limit.
     */
    public static int computeRatio(int value, int limit) { return value < limit ? value : limit; }
    public static Widget overlay() { return app().overlay; }
    /** Scrolls row from into view, lays the list out again and repaints the target. */
    public static void applyPalette(Carousel list, int from, DrawTarget target) {
        // The refresh is skipped when target is null.
        list.scrollToItem(list.item(from), false);
        list.layout();
        if (target != null) target.refresh();
    }
    /** An unassigned shortcut (-1) sends no command (0). */
    public static int mapShortcut(int value) { return value == -1 ? 0 : value; }
    public static Label getPainter(AssetReader r, int n) { return (Label) r.field(n); }
    public static Widget getWidget(AssetReader r, int n) { return (Widget) r.field(n); }
    public static Widget findWidget(AssetReader r, int n) { return (Widget) r.field(n); }
    public static Carousel getBitmapAt(AssetReader r, int n) { return (Carousel) r.field(n); }
    public static ViewLayout getLayout(AssetReader r, int n) { return (ViewLayout) r.field(n); }
    public static ListSlider getListSlider(AssetReader r, int n) { return (ListSlider) r.field(n); }
    public static PageSelector getPageMenu(AssetReader r, int n) { return (PageSelector) r.field(n); }
    public static ItemModel readModel(AssetReader r, int n) { return (ItemModel) r.field(n); }
    /**
     * The cast is unchecked; because of erasure, a wrong field type throws ClassCastException only
     * where the caller uses the result as T.
     */
    public static <T> T readField(AssetReader r, int n) { return (T) r.field(n); }
    public static SoundChannel readChannel(AssetReader r, int n) { return (SoundChannel) r.field(n); }
    public static SoundChannel loadChannel(int id, int n) { return readChannel(GameController.loadReader(id), n); }
    public static DataTable asTable(Object o) { return (DataTable) o; }
    public static AnimatedSprite asSprite(Object o) { return (AnimatedSprite) o; }
    public static SlidingWidget asPiece(Object o) { return (SlidingWidget) o; }
    public static Element asElement(Object o) { return (Element) o; }
    public static byte[] asBytes(Object o) { return (byte[]) o; }
    public static Element readArrow(Object o) { return (Element) o; }
    public static Widget readWidget(Object o) { return (Widget) o; }
    public static ViewLayout readLayout(Object o) { return (ViewLayout) o; }
    public static int[] toIntArray(Object o) { return (int[]) o; }
    public static ArchiveReader openArchive(TextBuffer path) { return GameController.openArchiveAt(path, false); }
    public static TextBuffer basePath() { return GameController.fromString("/res/"); }
    public static void readInto(StreamReader r, java.util.Vector v) { GameController.readEntities(r, v); }
    public static short blobLength(short size) { return size; }
    public static boolean isResourceReady(Settings pack) { return pack.isLoaded(); }
    public static boolean checkSettings(Settings pack) { return pack.isLoaded(); }
    public static int getSettingsId() { return GameController.sceneResourceId(); }
    /**
     * Reads the byte as 0..255, so -1 gives 255.
     */
    public static int unsignedValue(byte value) { return value & 255; }
    /**
     * Type 89: a second type byte picks a class that readValue does not name.
     */
    public static Object readCustom(StreamReader r) {
        // Type 3 builds the page first and then reads it from the stream, type 4 reads nothing
        // more, and any other type byte returns null without consuming further bytes.
        switch(r.readByte()) {
        case 1: return DrawTarget.read(r);
        case 2: return TileSet.read(r);
        case 3: { PageSelector page = new PageSelector(); page.read(r); return page; }
        case 4: return new ItemModel();
        default: return null; } }

    public static final OptionEntry[] options = { new OptionEntry(15, false) };
    public static int[] tierThresholds = { 90, 60, 30, 10 };
    public static int[] baseValues = { 50, 50, 50, 50 };
    public static int[] growthRates = { 20, 20, 20, 20 };
    /**
     * The turn state's code; enter, handleKeyDown and the is- queries switch on it.
     */
    public byte kind;
    public boolean done;
    /**
     * For kind 29 the index of the highlighted candidate path; for kind 6 a poll counter read by
     * isAnimating.
     */
    public int choice;
    /**
     * When a question state was entered, so that answer can add the elapsed milliseconds to the
     * round.
     */
    public long started;

    public GameEngine(int kind) {
        this.kind = (byte) kind;
    }

    /**
     * getRound, getCurrentRound and pendingRound all return the same static round.
     */
    public static RoundState getRound() {
        return round;
    }

    public static RoundState getCurrentRound() {
        return round;
    }

    public static RoundState pendingRound() {
        return round;
    }

    public static boolean usesSlots(Level level) {
        return App.menuController().slotEntry(GameController.slotCountFor(level)).valid;
    }

    /**
     * On the wheel (mode 1) the square's code decides its type; on other boards special squares
     * are type 2 and the rest are 0.
     */
    public static int getListType(short pos) {
        return round.rules.mode == 1 ? Globals.codeType(pos) : round.rules.isSpecial(pos) ? 2 : 0;
    }

    public static int cellType(short pos) {
        return Globals.codeType(pos);
    }

    public static OptionEntry[] getOptions() {
        return options;
    }

    public static boolean isAllowed(int category) {
        // A negative category is never allowed; otherwise a category counts as allowed only when
        // the current seat does not support it.
        return category >= 0 && !round.current().supports(category);
    }

    public static int clamp(int value, int low, int high) {
        // clamp(15, 0, 10) gives 10 and clamp(-3, 0, 10) gives 0; if low exceeds high, values
        // below low still give low.
        return value < low ? low : value > high ? high : value;
    }

    public static void runCommand(int command) {
        App.commandController().handleCommand(command);
    }

    public static void runAction(int action) {
        GameController.getPrimary().handleCommand(action);
    }

    /**
     * Reuses the buffer at paths[count] instead of allocating, and copies cells[1..length], so
     * cells[0] is not stored; with count 2 and length 3, cells 1 to 3 go to paths[2] and 3 is
     * returned. When every buffer is in use, the path is dropped and count comes back unchanged.
     */
    public static int storePath(TextBuffer[] paths, int count, short[] cells, int length) {
        if (count >= paths.length) {
            return count;
        }
        TextBuffer path = paths[count];
        path.setLength(0);
        for (int i = 1; i <= length; i++) {
            path.add(cells[i]);
        }
        return count + 1;
    }

    public static short shortAt(int i, TextBuffer list) {
        return (short) list.getValue(i);
    }

    /** Turn state: true when it has nothing to wait for. */
    public final boolean enter() {
        // A false result keeps the state open: in kinds 29, 2, 24 and 3 until the choosing seat's
        // key or pointer input finishes it.
        RoundState t = round;
        Level seat = t.current();
        // done is cleared on each entry so that an answer from an earlier question does not carry
        // over.
        done = false;
        switch (kind) {
            // The round is rebuilt only when lastSlot is 0.
            case 4:
                if (t.lastSlot == 0) {
                    t.rebuildRound();
                }
                return true;
            case 20:
                t.resetTurn();
                return true;
            // A new count is drawn and any forced roll is cleared.
            case 26:
            case 16:
                seat.count = t.nextCount();
                seat.forcedRoll = 0;
                return true;
            // refresh() rebuilds the candidate paths. With no path (result 0) there is nothing to
            // choose; a choosing seat waits on the keys with the highlight on path 0, and any
            // other seat moves along path getRank() at once.
            case 29:
                t.refresh();
                choice = 0;
                if (t.getResult() == 0) {
                    return true;
                }
                if (seat.isChoosing()) {
                    return false;
                }
                move(t, t.getRank());
                return true;
            // The seat's current square is kept as its listId and appended to the round's history.
            case 19:
                seat.listId = seat.kind;
                t.history.add(seat.kind);
                return true;
            // Question states: the timer starts, the events go back to unanswered (state 0) with
            // box 0 selected, and a seat that is not choosing answers at once.
            case 2:
            case 24:
            case 3:
                started = System.currentTimeMillis();
                t.getEvents().state = 0;
                t.getEvents().selection = 0;
                if (seat.isChoosing()) {
                    return false;
                }
                // The automatic answer is right when the draw is below 5 + behavior, so a higher
                // behavior raises the chance; with behavior 5 or more, any draw up to 9 passes.
                answer(t, GameController.randomRange(0, 9) < 5 + seat.behavior);
                return true;
            case 10:
                t.applyKindToEntry();
                return true;
            // A finished round, or one where the seat can act, sets pending; otherwise the index
            // advances unless the round's state is 1.
            case 18:
                if (t.isDone() || t.canAct()) {
                    t.pending = true;
                } else if (t.state != 1) {
                    t.advanceIndex();
                }
                return true;
            case 6:
                // Entered again (the scene shown over a finished round), it records nothing and shows the board.
                if (t.isDone()) {
                    choice = 1;
                    return false;
                }
                // On the recording entry the round is finished and the play is stored in the root
                // profile's career stats; the best is updated only for a normal round that was
                // won.
                GameController.getPrimary().finishRound();
                StatTable career = GameController.rootLevel().profile.career;
                career.recordPlay(t.isWon());
                if (t.isNormal() && t.isWon()) {
                    career.updateBest(t.stage, t.counter, true);
                }
                // choice 0 lets the first isAnimating poll send the results command, and false
                // keeps the state waiting.
                choice = 0;
                return false;
            // Kind 28 waits until key 5 or 12 finishes it.
            case 28:
                return false;
            default:
                return true;
        }
    }

    /**
     * Selects candidate path index, then sets seat.type to the square before the path's end (or to
     * the seat's own square when the path has one square) and seat.kind to the end: for a path 12,
     * 13, 14, type becomes 13 and kind 14. The current action then gets that range and the end
     * square's rule.
     */
    private static void move(RoundState t, int index) {
        t.setSlot(index);
        TextBuffer path = t.getCurrentBuffer();
        Level seat = t.current();
        int n = path.size();
        seat.type = n > 1 ? (short) path.getValue(n - 2) : seat.kind;
        seat.kind = (short) path.getValue(n - 1);
        t.getAction(t.getIndex()).setRange(seat.type, seat.kind, t.getRule(seat.kind));
    }

    /**
     * Adds the time since enter to the round and ends the turn. It stores state 1 for right or 2
     * for wrong, which also hides the verdict boxes drawn while the state is 0, copies isArmed
     * into active and sets done.
     */
    private void answer(RoundState t, boolean correct) {
        t.addElapsedTime((int) (System.currentTimeMillis() - started));
        t.endTurn(correct);
        t.getEvents().state = correct ? 1 : 2;
        t.active = t.isArmed();
        done = true;
    }

    public final void leave(boolean aborted) {
        done = false;
    }

    public final boolean isDone() {
        return done;
    }

    /** The round-over state shows the results once polled: that closes the scene, so not from inside enter(). */
    public final boolean isAnimating() {
        // The post-increment makes this fire only on the first poll after a recording entry set
        // choice to 0; a re-entry over a finished round sets 1, so no command is sent then.
        if (kind == 6 && choice++ == 0) {
            App.commandController().handleCommand(-81);
        }
        return false;
    }

    public final boolean isMenuEnabled() {
        return kind == 28 || kind == 29;
    }

    /** 0 consumed, 1 consumed and finished, 2 not handled. */
    public final int handleKeyDown(int key) {
        // Keys 1 and 2 move the selection, 5 (and 12 on the move) confirm, and unhandled keys
        // return 2.
        RoundState t = round;
        switch (kind) {
            case 28:
                return key == 5 || key == 12 ? 1 : 2;
            case 29:
                if (key == 1 || key == 2) {
                    // Key 1 adds result - 1, which steps back by one modulo the path count: with 3
                    // paths and choice 0, key 1 gives 2 and key 2 gives 1.
                    choice = (choice + (key == 1 ? t.getResult() - 1 : 1)) % t.getResult();
                    return 0;
                }
                if (key == 5 || key == 12) {
                    move(t, choice);
                    return 1;
                }
                return 2;
            case 2:
            case 24:
            case 3:
                if (key == 1 || key == 2) {
                    // XOR toggles between box 0 (Right) and box 1 (Wrong).
                    t.getEvents().selection ^= 1;
                    return 0;
                }
                if (key == 5 || key == 7 || key == 8) {
                    // Key 5 confirms the selected box, with Right meaning correct; keys 7 and 8
                    // answer right and wrong directly.
                    answer(t, key == 5 ? t.getEvents().selection == 0 : key == 7);
                    return 1;
                }
                return 2;
            default:
                return 2;
        }
    }

    public final int handleKeyUp(int key) {
        return 2;
    }

    /** The question states: the seat gives its verdict. */
    public final boolean isQuestion() {
        return kind == 2 || kind == 24 || kind == 3;
    }

    /** On the question a press picks the verdict box under the pointer (the point the pointer layer keeps), on the move a marked square, and only there. */
    public final int handlePointerDown() {
        // For kinds other than 29 and the questions, pick is 0, so a press acts as key 5: kind 28
        // finishes and the others report not handled.
        final short[] at = app().pointers.matrices[0];
        final int pick = kind == 29 ? ExtendedView.markAt(GameController.mainScene().model, at[0], at[1]) : isQuestion() ? ExtendedView.boxAt(at[0], at[1]) : 0;
        if (pick < 0) {
            return 2;
        }
        if (kind == 29) {
            choice = pick;
        } else if (isQuestion()) {
            round.getEvents().selection = pick;
        }
        // A pick is confirmed like key 5, so one press both selects and answers or moves.
        return handleKeyDown(5);
    }

    public final int handlePointerUp() {
        return 2;
    }
    public static Session session;
    public static int touchTime;

    /**
     * The session is created on the first call and kept afterwards.
     */
    public static Session currentState() {
        if (session == null) {
            session = new Session();
        }
        return session;
    }

    public static EventQueue getEventQueue() { return Dispatcher.getQueue(); }
    /**
     * The millisecond clock cast to int keeps only its low 32 bits, so touchTime wraps.
     */
    public static void touch() { touchTime = (int) System.currentTimeMillis(); }
    /** Pointer data is pointer << 30 | x << 15 | y, with x and y in 15 bits (see eventCode). */
    public static int getInputFlag(int data) { return data >>> 30; }
    /**
     * Shifting left and then arithmetically right sign-extends each 15-bit field (x in bits
     * 15..29, y in bits 0..14), so (100, 200) comes back as 100, 200 and a coded 0x7FFF as -1.
     */
    public static Object getKeyBuffer(int data) { return new short[] { (short) (data << 2 >> 17), (short) (data << 17 >> 17) }; }
    public static int toKeyCode(int key) { return key; }
    public static int toActionCode(int action) { return action; }
    public static MainScene getView() { return new MainScene(); }
    public static Sound getSoundBank() { return GameController.getSound(); }
    public static int heldFlags;
    /**
     * Clears only the given bits: held flags 6 with flag 2 leave 4.
     */
    public static void releaseFlag(int flag) { heldFlags &= ~flag; }
    public static final Preferences preferences = new Preferences();
    public static Preferences getPreferences() { return preferences; }
    /**
     * Seconds since the epoch, truncated to int.
     */
    public static int getStamp() { return (int) (System.currentTimeMillis() / 1000); }
    /** The side panel's width: its default width, no wider than the board's scene. */
    public static int measure(StateRecord map, short w, short h, int widthSpec, int heightSpec) { return w > 0 ? Math.min(w, widthSpec) : widthSpec; }
    /** First index from low to high whose row is past row (the squares are sorted by row). */
    public static short upperBound(StateRecord map, short row, short low, short high) {
        // Binary search for the first square whose row exceeds row; if none does, low ends at high
        // + 1. For rows 1, 2, 2, 5 at indices 0..3 and row 2, mid goes 1, 2, 3 and 3 is returned.
        while (low <= high) {
            final int mid = (high + low) / 2;
            if (map.rowOf((short) mid) <= row) {
                low = (short) (mid + 1);
            } else {
                high = (short) (mid - 1);
            }
        }
        return low;
    }
    /**
     * Sound id 0 is field 38 of asset 122895, the asset GameCore also loads its panel font from.
     */
    public static Object soundFor(int id) { return readField(GameController.loadReader(122895), 38 + id); }
}
