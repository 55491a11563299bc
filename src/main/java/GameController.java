/*
 * Routes command codes to panel navigation, menu actions and round setup, drives one sound
 * channel, and saves profile, level and round data through two storage banks. Static helpers add
 * resource-field casts, fixed-point trigonometry, isometric projection, keyframe sampling, path
 * search, list layout, record-store I/O, CRC-32 and a shared random generator. handleCommand
 * passes each code down a chain of relays to processCommandChain, which tries the state,
 * navigation and menu handlers in turn. Navigation pushes and pops views on the ViewState given to
 * attach, so attach must run before any command. Each int-kind constructor prepares at most one
 * subsystem, and App supplies the instance for each role.
 */
import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Only the fields for the subsystem chosen by the constructor get values. For example, an instance
 * built with kind 3 has soundChannel set, but primaryBank, viewState and itemKinds are still null.
 * Each method must therefore be called on the instance App hands out for that role.
 */
public final class GameController {
	/**
	 * Holds the kind of each scene-list item, indexed like the list. buildShortcutTableImpl fills
	 * it and shortcutForImpl searches it.
	 */
	public TextBuffer itemKinds;
	/**
	 * Gate for playSoundImpl: while it is false, play requests are dropped. Switching it off
	 * through setSoundOn also stops the channel.
	 */
	public boolean soundOn;
	/**
	 * Bank used by every slot read and write. After mergeBanksImpl it may hold the object that was
	 * backupBank.
	 */
	public StorageBank primaryBank;
	/**
	 * Non-null only between initBanks and the merge done by loadBanks, because mergeBanksImpl sets
	 * it to null in both branches.
	 */
	public StorageBank backupBank;
	/**
	 * Set together with viewStack by attach. Navigation pushes and pops panels here, then displays
	 * the resulting top panel through viewStack.
	 */
	public ViewState viewState;
	public ViewStack viewStack;
	public Element activeElement;
	public SoundChannel soundChannel;
	/**
	 * Stored as a byte by setPlayMode. dispatchCommand tests it, though both of its branches reach
	 * forwardCommand.
	 */
	public byte playMode;
	/**
	 * Holds six shortcut codes after buildShortcutTableImpl, one per list position modulo six.
	 */
	public TextBuffer shortcuts;
	/**
	 * Resource given to the private constructor. Field 0 of its reader is the root layout moved by
	 * attachRootView, and isSettingsLoaded asks GameEngine whether it is ready.
	 */
	public Settings settings;

	private void showPanelInternal(final View panel) {
		showPanelImpl(panel);
	}

	/**
	 * Besides stopping playback, this sets the channel's next entry to null; resetSound performs
	 * the same two calls.
	 */
	private void stopSound() {
		soundChannel.stop();
		soundChannel.setNext(null);
	}

	private boolean deliverCommand(final int command) {
		return processCommand(command);
	}

	/**
	 * Handles screen-flow codes and, by default, treats any other code as a panel id. It returns
	 * false only when the code is unlisted and getPanel builds nothing for it, which lets
	 * processCommandChain try handleMenuCommand next.
	 */
	private boolean handleNavigationCommand(final int command) {
		boolean result = true;
		final ViewState state = viewState;
		switch (command) {
		case -90:
			goBackFromMenu();
			break;
		case -89:
			openStartScreens();
			break;
		// -88 and -87 clear the view state through GameEngine.clearState before pushing the scene
		// controller (-33) or the scroll panel (-32); -66 clears it without opening anything.
		case -88:
			GameEngine.clearState(state);
			openPanel(getPanel(-33));
			break;
		case -87:
			GameEngine.clearState(state);
			openPanel(getPanel(-32));
			break;
		case -86:
			reshowCurrentPanel();
			break;
		case -77:
			goBack();
			break;
		case -66:
			GameEngine.clearState(state);
			break;
		// Example: -37 reaches createPanel, which builds an OptionsPanel, and that panel is pushed
		// and shown. -200 gets null from both createPanel and createExtraPanel, so false is
		// returned.
		default: {
			final View panel = getPanel(command);
			if (panel != null) {
				openPanel(panel);
			} else {
				result = false;
			}
			break;
		}
		}
		return result;
	}

	/**
	 * Calls goBack and then returns true unconditionally, for callers that expect a handled flag.
	 */
	private boolean goBackHandled() {
		goBack();
		return true;
	}

	private void clearActiveElement() {
		activeElement = null;
	}

	private void openPanelInternal(final View panel) {
		openPanelImpl(panel);
	}

	private boolean passCommand(final int command) {
		return sendCommand(command);
	}

	private static void applyAudioEnabled(final boolean enabled) {
		GameEngine.audio().setEnabled(enabled);
	}

	private static void refreshAudio() {
		GameEngine.audio().refresh();
	}

	private void attachRootView(final boolean attached) {
		// Field 0 of the settings reader is cast to the root layout. Attaching parents it under
		// GameEngine.app(), and detaching clears its parent.
		final ViewLayout root = asItem(settings.reader.field(0));
		if (attached) {
			root.setParent(GameEngine.app());
		} else {
			root.setParent(null);
		}
	}

	/**
	 * Reached from openPanel through openPanelInternal and openPanelImpl, so every navigation path
	 * that adds a panel pushes and then shows it here.
	 */
	private void pushPanel(final View panel) {
		// The panel is pushed onto viewState before the stack shows it.
		GameEngine.pushView(panel, viewState);
		showPanel(panel);
	}

	/**
	 * Shows the panel already on top of viewState again, without pushing or popping. Nothing
	 * happens when the state has no panel.
	 */
	private void reshowPanel() {
		final View panel = panelOf(viewState);
		if (panel != null) {
			viewStack.show(panel);
		}
	}

	private boolean isSettingsLoaded() {
		return GameEngine.isResourceReady(settings);
	}

	private void resetSound() {
		soundChannel.stop();
		soundChannel.setNext(null);
	}

	/**
	 * -81 pushes the meter panel only when the scene controller (id 29) is on top, then shows the
	 * new top. -91 makes the same push attempt and opens the prompt panel, unless the top is
	 * already that prompt. -92 pops. Other codes return false.
	 */
	private boolean handleStateCommand(final int command) {
		boolean result = true;
		final ViewState state = viewState;
		if (command == -81) {
			if (tryPushDetail()) {
				showPanel(panelOf(state));
			}
		} else if (command == -91) {
			final View panel = panelOf(state);
			// Id 20 is the id createPanel gives the -51 PromptPanel, so a prompt already on top is
			// not stacked again. A null top also skips the whole step.
			if (panel != null && panel.id != 20) {
				tryPushDetail();
				openPanel(getPanel(-51));
			}
		} else if (command == -92) {
			goBack();
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Builds a new view for each known code. The first constructor argument is the view id that
	 * other methods compare, such as 29 for the scene controller and 20 for the prompt. Codes
	 * missing from the switch go on to createExtraPanel.
	 */
	private View createPanel(final int panelId) {
		View result = null;
		final Level level = currentLevel();
		switch (panelId) {
		case -52:
			result = new ToggleButton(27, 90123, -85, -77, 14);
			break;
		case -51:
			result = new PromptPanel(20, 106509);
			break;
		case -41:
			result = new ToggleButton(26, 90123, -84, -18, 13);
			break;
		case -40:
			result = new ToggleButton(25, 90123, -22, -77, 12);
			break;
		case -39:
			result = new ToggleButton(23, 90123, -76, -77, 10);
			break;
		case -38:
			result = new InventoryScreen(11, 57351);
			break;
		case -37:
			result = new OptionsPanel(13, 65544);
			break;
		case -36:
			result = new MeterPanel(15, 73737);
			break;
		case -33:
			result = new SceneController(29, sceneResourceId());
			break;
		// -87 is accepted as well, because createExtraPanel requests getPanel(-87) when a link
		// cannot be opened. It yields the same kind of ScrollPanel as -32.
		case -87:
		case -32:
			result = new ScrollPanel(9, 49158);
			break;
		case -31:
			// The only case that does not construct a view here; it uses whatever
			// GameEngine.defaultPanel returns.
			result = GameEngine.defaultPanel();
			break;
		case -30:
			result = new ItemListView(6, 98316);
			break;
		case -24:
			result = new GameTimer(2, 40965, 3000);
			break;
		case -21:
			result = new ToggleButton(24, 90123, -76, -77, 17);
			break;
		case -20:
			result = new ToggleButton(25, 90123, -87, -77, 16);
			break;
		case -17:
			result = new StatusPanel(34, 163860);
			break;
		case -16:
			// Reads the current level's mode when the panel is built: mode 0 gives the solo panel,
			// and any other mode gives the multi panel.
			if (level.mode == 0) {
				result = new SoloPanel(32, 180246);
			} else {
				result = new MultiPanel(33, 196632);
			}
			break;
		case -13:
			result = new ToggleButton(24, 90123, -14, -77, 11);
			break;
		case -8:
			result = new ToggleButton(27, 90123, -9, -77, 15);
			break;
		case -7:
			result = new StatsPanel(12, 155667);
			break;
		default:
			break;
		}
		// A null result, from an unlisted code, goes to createExtraPanel, which can call getPanel
		// again for aliases and fallbacks.
		if (result == null) {
			result = getExtraPanel(panelId);
		}
		return result;
	}

	private static void resetRound() {
		GameEngine.round.reset();
	}

	/**
	 * Used only by createDefault, which passes resource 0. This constructor sets settings and
	 * nothing else.
	 */
	private GameController(final Settings settings) {
		this.settings = settings;
	}

	public static GameController getPrimary() {
		return App.primaryController();
	}

	public static GameController getSecondary() {
		return App.secondaryController();
	}

	private static GameController createDefault() {
		return new GameController(loadResource(0));
	}

	public final GameController newDefault() {
		return createDefault();
	}

	/**
	 * Converts the round owner's profile score, measured against the round's maximum score, into a
	 * tier through tierFor.
	 */
	public static int currentTier() {
		final RoundState state = GameEngine.getCurrentRound();
		return tierFor(state.owner().profile.score(), state.maxScore());
	}

	public static short dimension(final ViewLayout layout, final int axis) {
		return (axis == 0) ? layout.width : layout.height;
	}

	/**
	 * Projects the cell one past the record's largest column and row, giving the far corner of its
	 * extent in isoProject coordinates.
	 */
	public static int frontCorner(final StateRecord record) {
		return isoProject(record.maxColumn() + 1, record.maxRow() + 1);
	}

	/**
	 * Uses one column before the smallest column but one row past the smallest row, so only the
	 * column side steps outward from the minimum.
	 */
	public static int backCorner(final StateRecord record) {
		return isoProject(record.minColumn() - 1, record.minRow() + 1);
	}

	/**
	 * Length-prefixed: an int count is read first, and that many bytes follow.
	 */
	public static byte[] readBytes(final StreamReader reader) {
		return reader.readBytes(reader.readInt());
	}

	/**
	 * The result is simply -value, since fixedOf returns its argument as given.
	 */
	private static int negate(final int value) {
		GameEngine.fixedPoint();
		return fixedOf(-value);
	}

	/**
	 * True for zero as well as for positive values, because it is the negation of isNegative.
	 */
	public static boolean isPositive(final int value) {
		GameEngine.fixedPoint();
		return !GameEngine.isNegative(value);
	}

	public static void setElement(final Entity entity, final int index, final Vector vector) {
		vector.setElementAt(entity, index);
	}

	private static Vector newVector(final int initialCapacity, final int capacityIncrement) {
		return new Vector<>(initialCapacity, capacityIncrement);
	}

	/**
	 * steps[11] holds the index of the current step; the stored value is cut to a byte before it
	 * is returned.
	 */
	private static int currentStep(final int[] steps) {
		return (byte) steps[stepIndex(steps)];
	}

	/**
	 * Resource id for the scene controller: mode 1 levels use 188439, and any other mode uses
	 * 172053.
	 */
	public static int sceneResourceId() {
		int id = 172053;
		if (currentLevel().mode == 1) {
			id = 188439;
		}
		return id;
	}

	public static TextBuffer readText(final AssetReader reader, final int fieldId) {
		return asTextBuffer(reader.field(fieldId));
	}

	public static TextBuffer getAt(final AssetReader reader, final int fieldId) {
		return readText(reader, fieldId);
	}

	public static TileSet getTileSet(final AssetReader reader, final int fieldId) {
		return (TileSet) reader.field(fieldId);
	}

	public static Label getLabel(final AssetReader reader, final int fieldId) {
		return (Label) reader.field(fieldId);
	}

	public static ItemModel loadModel(final AssetReader reader, final int fieldId) {
		return (ItemModel) reader.field(fieldId);
	}

	public static DataTable readTable(final StreamReader reader, final int fieldId) {
		return GameEngine.asTable(reader.field(fieldId));
	}

	public static AnimatedSprite readSprite(final StreamReader reader, final int fieldId) {
		return GameEngine.asSprite(reader.field(fieldId));
	}

	public static SlidingWidget readPiece(final StreamReader reader, final int fieldId) {
		return GameEngine.asPiece(reader.field(fieldId));
	}

	public static Element readElement(final StreamReader reader, final int fieldId) {
		return GameEngine.asElement(reader.field(fieldId));
	}

	public static Item readItem(final StreamReader reader, final int fieldId) {
		return asItem(reader.field(fieldId));
	}

	public static Handler readHandler(final StreamReader reader, final int fieldId) {
		return asHandler(reader.field(fieldId));
	}

	public static byte[] readByteField(final StreamReader reader, final int fieldId) {
		return GameEngine.asBytes(reader.field(fieldId));
	}

	/**
	 * Masks first, then shifts with >>> so the sign bit does not spread. Example: value 0xF0, mask
	 * 0xF0 and shift 4 give 0xF.
	 */
	public static int maskedShift(final int value, final int mask, final int shift) {
		return unsignedShift(value & mask, shift);
	}

	/**
	 * Adds offset both shifted left by 13 bits and unshifted: base 5 with offset 2 gives 5 + 16384
	 * + 2 = 16391. packId does the same without the unshifted term.
	 */
	public static int combineId(final int base, final int offset) {
		return base + (offset << 13) + offset;
	}

	/**
	 * Writes value under the key combined with sub-slot 0 by GameEngine.slotKey. putThirdSlot and
	 * thirdSlot use sub-slot 2, and firstSlot reads sub-slot 0.
	 */
	public static void putFirstSlot(final TextBuffer buffer, final int key, final int value) {
		buffer.setValue(value, GameEngine.slotKey(key, (byte) 0));
	}

	public static void putThirdSlot(final TextBuffer buffer, final int key, final int value) {
		buffer.setValue(value, GameEngine.slotKey(key, (byte) 2));
	}

	/**
	 * Cost of stepping off a cell in searchDistance: cells of type 2 cost 20 and all others 100,
	 * so routes through type-2 cells score lower.
	 */
	private static int stepCost(final short cell) {
		if (isBlockedCell(cell)) {
			return 20;
		}
		return 100;
	}

	/**
	 * Returns 1 only for value 3, and 0 for every other value.
	 */
	public static int modeFlag(final int value) {
		if (value == 3) {
			return 1;
		}
		return 0;
	}

	/**
	 * True when any bit of mask is set in value. isSecondFlagSet and isFourthFlagSet use masks 2
	 * and 8.
	 */
	public static boolean hasFlags(final int value, final int mask) {
		return (value & mask) != 0;
	}

	public static void storeField(final DigitField field, final DigitField[] fields) {
		fields[field.index()] = field;
	}

	public static void setSecond(final int value, final short[] values) {
		values[1] = (short) value;
	}

	/**
	 * Builds a two-byte buffer holding value followed by a zero byte.
	 */
	public static TextBuffer makeKey(final byte value) {
		final byte[] bytes = new byte[2];
		bytes[0] = value;
		bytes[1] = 0;
		return GameEngine.wrapBytes(bytes);
	}

	public static StreamReader readerAt(final int index, final Vector vector) {
		return (StreamReader) vector.elementAt(index);
	}

	public static void collectReader(final StreamReader reader, final Vector vector) {
		GameEngine.readInto(reader, vector);
	}

	public static void setFirst(final int value, final int[] values) {
		values[0] = value;
	}

	/**
	 * Quarter-turn value derived from pi at the requested number of fraction bits. atan2 and
	 * atanRatio use it for vertical angles and for ratios above one.
	 */
	private static int halfPi(final int bits) {
		GameEngine.fixedPoint();
		return GameEngine.shiftDown(1, pi(bits));
	}

	public static int checked(final int value) {
		GameEngine.fixedPoint();
		return value;
	}

	public static int fixedOf(final int value) {
		GameEngine.fixedPoint();
		return value;
	}

	public static void addEntity(final Entity entity, final Vector vector) {
		vector.addElement(entity);
	}

	private static void reserve(final int capacity, final Vector vector) {
		vector.ensureCapacity(capacity);
	}

	/**
	 * Returns the smaller of value and limit, and maxShort returns the larger; equal inputs return
	 * limit.
	 */
	public static short minShort(final short value, short limit) {
		if (value < limit) {
			limit = value;
		}
		return limit;
	}

	public static short maxShort(final short value, short limit) {
		if (value > limit) {
			limit = value;
		}
		return limit;
	}

	/**
	 * The current step's index is kept in steps[11]. stepIndex reads it, and nextStep lowers it by
	 * one.
	 */
	public static void setStepIndex(final int index, final int[] steps) {
		steps[11] = index;
	}

	/**
	 * The reader is taken from the resource before the resource is released back to the cache, and
	 * it is returned after that release. openAsset, loadTable, itemFromResource, configValue and
	 * menuText all go through here.
	 */
	public static StreamReader loadReader(final int id) {
		final Settings resource = loadResource(id);
		final StreamReader reader = resource.reader;
		releaseResource(resource);
		return reader;
	}

	public static Settings loadResource(final int id) {
		// Every resource goes through App's shared cache with the same kind argument 11 and flags
		// 0. Each acquire is paired with releaseResource, as loadReader does.
		return App.resourceCache().acquire(id, (short) 11, 0);
	}

	public static Settings loadSettings(final int id) {
		return loadResource(id);
	}

	public static void releaseSettings(final Settings resource) {
		releaseResource(resource);
	}

	public static StreamReader openAsset(final int id) {
		return loadReader(id);
	}

	public static StreamReader loadTable(final int id) {
		return loadReader(id);
	}

	/**
	 * Eight shorts per entry, matching readShortBlock, which reads count << 3 shorts. A 24-short
	 * array holds 3 entries.
	 */
	public static int entryCount(final short[] values) {
		return values.length >> 3;
	}

	public static Item itemFromResource(final int id, final int fieldId) {
		return readItem(loadReader(id), fieldId);
	}

	public static int packId(final int base, final int offset) {
		return base + (offset << 13);
	}

	/**
	 * Packs values[0] into the high 16 bits and GameEngine.headerValue(values) into the low 16
	 * bits.
	 */
	public static int packShorts(final short[] values) {
		return packShorts(firstShort(values), GameEngine.headerValue(values));
	}

	public static int firstSlot(final TextBuffer buffer, final int key) {
		return buffer.getValue(GameEngine.slotKey(key, (byte) 0));
	}

	public static int thirdSlot(final TextBuffer buffer, final int key) {
		return buffer.getValue(GameEngine.slotKey(key, (byte) 2));
	}

	/**
	 * Reads the final element; an empty buffer would pass index -1 to GameEngine.shortAt.
	 */
	public static short lastEntry(final TextBuffer buffer) {
		return GameEngine.shortAt(GameEngine.lengthOf(buffer) - 1, buffer);
	}

	public static void appendShort(final short value, final TextBuffer buffer) {
		buffer.add(value);
	}

	public static boolean notGreater(final int value, final int limit) {
		return value <= limit;
	}

	private static boolean isBlockedCell(final short cell) {
		return GameEngine.cellType(cell) == 2;
	}

	public static DigitField fieldAt(final int index, final DigitField[] fields) {
		return fields[index];
	}

	public static void setSecondShort(final short value, final short[] values) {
		values[1] = value;
	}

	public static void addReader(final StreamReader reader, final Vector vector) {
		vector.addElement(reader);
	}

	/**
	 * Converts the whole buffer into a Java String through GameEngine.substring, from 0 to its
	 * length.
	 */
	public static String textOf(final TextBuffer buffer) {
		return GameEngine.substring(buffer, 0, buffer.length());
	}

	public static int thirdOf(final int[] values) {
		return values[2];
	}

	// 205887 is pi in 16.16 fixed point
	private static int pi(final int bits) {
		// rescale converts the constant to the requested fraction bits: pi(16) returns 205887
		// unchanged, and pi(8) returns 205887 >> 8 = 804.
		GameEngine.fixedPoint();
		return rescale(205887, bits);
	}

	public static int zero() {
		GameEngine.fixedPoint();
		return fixedOf(0);
	}

	/**
	 * Must run before any navigation command, since the handlers read the viewState and viewStack
	 * set here through attachInternal, attachImpl and bindStack.
	 */
	public final void attach(final ViewStack stack, final ViewState state) {
		attachInternal(stack, state);
	}

	private static void clearVector(final Vector vector) {
		vector.removeAllElements();
	}

	/**
	 * Integer.MIN_VALUE has no positive counterpart in int, so negating it leaves it negative.
	 */
	public static int absInt(int value) {
		if (value < 0) {
			value = -value;
		}
		return value;
	}

	public static int stepIndex(final int[] steps) {
		return steps[11];
	}

	/**
	 * The panel currently on top of the state, or null when none is set.
	 */
	public static View panelOf(final ViewState state) {
		return state.panel;
	}

	public static int createBounds(final int panelId) {
		return panelId;
	}

	/** The root career object: its stats() is the profile's career table (StatsPanel). */
	public static Level getCurrent() {
		return App.level();
	}

	public static int categoryAt(final int index) {
		return GameCore.categoryAt(index);
	}

	/** The number of questions: the questions per category in Helpers.scoreTable, summed. */
	public static int getCapacity() {
		int total = 0;
		for (int i = 0; i < Helpers.scoreTable.length; i++) {
			total += Helpers.scoreTable[i];
		}
		return total;
	}

	/**
	 * Counterpart of loadResource; it releases into the same App cache that acquired the entry.
	 */
	public static void releaseResource(final Settings resource) {
		resourceCache().release(resource);
	}

	public static int readIntField(final StreamReader reader, final int fieldId) {
		return reader.intField(fieldId);
	}

	/**
	 * Logical shift: the vacated high bits fill with zeros even for negative values.
	 */
	private static int unsignedShift(final int value, final int shift) {
		return value >>> shift;
	}

	/**
	 * Keeps the low 16 bits as a signed short, so 0x1FFFF becomes -1.
	 */
	public static short lowShort(final int value) {
		return (short) (value & 0xffff);
	}

	public static int secondOf(final int[] values) {
		return values[1];
	}

	private static void clearBuffer(final TextBuffer buffer) {
		buffer.clear();
	}

	/**
	 * Multiplies by 150 (2 × 75), so 3 gives 450.
	 */
	public static int scaleBy150(final int value) {
		return value * 2 * 75;
	}

	/**
	 * Adds 7, so 10 gives 17.
	 */
	public static int offsetBySeven(final int value) {
		return value + 8 - 1;
	}

	private static int convertViaEngine(final short x, final short y) {
		return GameEngine.toScreen(x, y, true);
	}

	/**
	 * Rounded variant of toIsoRow; that method explains how the bias picks the rounding.
	 */
	public static int convertToGrid(final short x, final short y) {
		return toIsoRow(x, y, true);
	}

	/**
	 * Applies the fixed offset (-180, -306) after the isometric axes. Example: (1, 1) gives x = 74
	 * - 36 - 180 = -142 and y = 20 + 70 - 306 = -216, packed high and low.
	 */
	public static int isoProject(final int x, final int y) {
		return isoTransform(x, y, -180, -306);
	}

	public static Level currentLevel() {
		// Returns the level nested in App's root level, whereas rootLevel and getCurrent return
		// App.level() itself.
		return App.level().current;
	}

	public static short firstShort(final short[] values) {
		return values[0];
	}

	public static int firstInt(final short[] values) {
		return values[0];
	}

	public static int secondInt(final short[] values) {
		return values[1];
	}

	public static short fourthShort(final short[] values) {
		return values[3];
	}

	public static short headShort(final short[] values) {
		return values[0];
	}

	private static DrawTarget createCanvas(final int[] values) {
		return new ClipRenderer(values);
	}

	/**
	 * Only the low 32 bits of the millisecond clock are kept, so the value wraps and may be
	 * negative. Subtracting two nearby readings still gives the elapsed time.
	 */
	public static int nowMillis() {
		return (int) System.currentTimeMillis();
	}

	private static TextBuffer newTextBuffer() {
		return new TextBuffer(4);
	}

	public static AppBase currentApp() {
		return globals().app;
	}

	public static AppBase createApp() {
		return new App();
	}

	private boolean sendCommand(final int command) {
		return deliverCommand(command);
	}

	private boolean tryMenuCommand(final int command) {
		return menuCommand(command);
	}

	private boolean tryNavigationCommand(final int command) {
		return navigationCommand(command);
	}

	private boolean tryStateCommand(final int command) {
		return stateCommand(command);
	}

	/**
	 * Goes through lookupPanel and buildPanel to createPanel, which builds a new view on each call
	 * for every code except -31.
	 */
	private View getPanel(final int panelId) {
		return lookupPanel(panelId);
	}

	private void openPanel(final View panel) {
		openPanelInternal(panel);
	}

	private void goBack() {
		goBackInternal();
	}

	private void showPanel(final View panel) {
		showPanelInternal(panel);
	}

	private void reshowCurrentPanel() {
		reshowPanelImpl();
	}

	private boolean tryPushDetail() {
		return tryPushDetailInternal();
	}

	private boolean openStartScreens() {
		return openStartScreensInternal();
	}

	private boolean goBackFromMenu() {
		return goBackHandledImpl();
	}

	private void reloadSettings() {
		reloadSettingsInternal();
	}

	private View getExtraPanel(final int panelId) {
		return lookupExtraPanel(panelId);
	}

	private void queueCommand(final int command) {
		queueCommandInternal(command);
	}

	/**
	 * Builds the mode-specific round, then binds it to storage slot 2 for mode 0, or slot 3
	 * otherwise, through assignSlot and App's menu controller.
	 */
	private RoundState createRoundWithSlot(final Level level) {
		final RoundState state = newRound(level);
		assignSlot(state, slotCountFor(level));
		return state;
	}

	/**
	 * Solo setup copies the level's stage and builds a StateRecord from the level's map size, with
	 * second argument 1.
	 */
	private RoundState createSoloRound(final Level level) {
		final RoundState state = new RoundState(1);
		state.setStage(level.stage);
		state.setMap(new StateRecord(level.mapSize, 1));
		return state;
	}

	/**
	 * Non-preset levels take trust and respect from the root profile's stats, and preset levels
	 * use 6 for both. Respect is passed as the first StateRecord argument and trust as the second.
	 */
	private RoundState createMultiRound(final Level level) {
		final RoundState state = new RoundState(level.rows, level.columns, 0);
		final StatTable stats = rootLevel().profile.stats();
		final int trust;
		final int respect;
		if (!level.preset) {
			trust = stats.trust();
			respect = stats.respect();
		} else {
			trust = 6;
			respect = 6;
		}
		state.setMap(new StateRecord(respect, trust, 3));
		return state;
	}

	/**
	 * Drops any previous round and clears the root level's board before building the new one.
	 * Levels for which GameEngine.usesSlots is true get a round bound to a storage slot; the rest
	 * get a round with partners.
	 */
	private void startRound(final Level level) {
		if (GameEngine.round != null) {
			GameEngine.round = null;
		}
		rootLevel().board().clear();
		if (GameEngine.usesSlots(level)) {
			GameEngine.round = newRoundWithSlot(level);
		} else {
			GameEngine.round = newRoundWithPartners(level);
		}
	}

	/**
	 * Preset levels open the status panel (-17). Other levels open the solo or multi panel (-16),
	 * which createPanel picks by mode.
	 */
	private void openLevelMenu(final Level level) {
		if (level.preset) {
			handleCommand(-17);
		} else {
			handleCommand(-16);
		}
	}

	/**
	 * partnerCount comes from level.valueAt(3) and is set before the loop. Each of the four seats
	 * with a nonzero character becomes a partner at the next free state index, and its Level
	 * receives the reversed position. Example: count 3 and characters 5, 0, 7, 2 fill state
	 * indexes 0, 1 and 2 from seats 0, 2 and 3, with positions 2, 1 and 0.
	 */
	private void addPartners(final RoundState state, final Level level) {
		final int partnerCount = level.valueAt(3);
		state.setPartnerCount(partnerCount);
		int playerIndex = 0;
		final int saveGameId = state.saveId();
		for (int i = 0; i < 4; i++) {
			final int character = level.partnerAt(i);
			final int behavior = level.behaviorAt(i);
			Level partnerLevel = null;
			if (character != 0) {
				partnerLevel = new Level(saveGameId, reverseIndex(partnerCount, playerIndex), behavior, 2);
			}
			if (character != 0) {
				state.setPartner(partnerLevel, playerIndex);
				playerIndex++;
			}
		}
	}

	private void showLevelMenu(final Level level) {
		showLevelMenuInternal(level);
	}

	public final void setActiveElement(final Element element) {
		this.activeElement = element;
	}

	public final void releaseActiveElement() {
		clearActiveElement();
	}

	public final void highlightActive(final boolean highlighted) {
		applyHighlight(highlighted);
	}

	public final void setActiveTag(final int tag) {
		applyActiveTag(tag);
	}

	private Label labelOfActive() {
		return activeLabel();
	}

	/**
	 * Slot index used for this level's round: 2 for mode 0 and 3 for any other mode.
	 * slotCountForRound makes the same choice from the round's partner count.
	 */
	public static int slotCountFor(final Level level) {
		int count;
		if (level.mode == 0) {
			count = 2;
		} else {
			count = 3;
		}
		return count;
	}

	/**
	 * Preset levels keep their slot enabled. For other levels, the slot for the level's mode is
	 * turned off in the menu controller's bank.
	 */
	private static void disableSlotUnlessPreset(final Level level) {
		if (!level.preset) {
			disableSlot(slotCountFor(level));
		}
	}

	private void showLevelMenuInternal(final Level level) {
		openLevelMenu(level);
	}

	private RoundState newMultiRound(final Level level) {
		return createMultiRound(level);
	}

	private RoundState newSoloRound(final Level level) {
		return createSoloRound(level);
	}

	private RoundState newRound(final Level level) {
		return createRound(level);
	}

	private void fillPartners(final RoundState state, final Level level) {
		addPartners(state, level);
	}

	private RoundState newRoundWithPartners(final Level level) {
		return createRoundWithPartners(level);
	}

	private RoundState newRoundWithSlot(final Level level) {
		return createRoundWithSlot(level);
	}

	private void openLevel(final Level level) {
		showLevelMenu(level);
	}

	private void beginRound(final Level level) {
		startRound(level);
	}

	private RoundState createRoundWithPartners(final Level level) {
		final RoundState state = newRound(level);
		fillPartners(state, level);
		return state;
	}

	/**
	 * Modes 0 and 1 pick the solo or multi builder; any other mode returns null.
	 */
	private RoundState createRound(final Level level) {
		RoundState state = null;
		if (level.mode == 0) {
			state = newSoloRound(level);
		} else if (level.mode == 1) {
			state = newMultiRound(level);
		}
		return state;
	}

	public static void refreshCanvas() {
		GameEngine.canvas.refresh();
	}

	public static short[] canvasBounds() {
		return GameEngine.canvas.bounds();
	}

	public static Sound getSound() {
		return App.state.sound;
	}

	/**
	 * Computes 100 × value × volume >> 16, so value 10 at volume 32768 gives 500.
	 */
	public static int volumePercent(final short value) {
		return scaleByVolume(value, 100);
	}

	private static Handler asHandler(final Object o) {
		return (Handler) o;
	}

	public static Entity asEntity(final Object object) {
		return (Entity) object;
	}

	public static int zeroRaw() {
		GameEngine.fixedPoint();
		return 0;
	}

	public static ResourceCache resourceCache() {
		return App.resourceCache();
	}

	public static ArchiveReader openArchive(final TextBuffer path) {
		return GameEngine.openArchive(path);
	}

	public static SceneController sceneController() {
		return App.sceneController();
	}

	public static Tile asTile(final Object o) {
		return (Tile) o;
	}

	public static short[] asShorts(final Object o) {
		return (short[]) o;
	}

	public static Item asItem(final Object o) {
		return (Item) o;
	}

	public static boolean isPositiveValue(final int value) {
		return isPositive(value);
	}

	/**
	 * Mode 0 levels get a SlotMenu built with 1, and other modes get one built with 3.
	 */
	public static SlotMenu createSlotMenu() {
		return new SlotMenu(currentLevel().mode == 0 ? 1 : 3);
	}

	public static int mapIndex(final int seat) {
		return seat;
	}

	/**
	 * Searches from the end, so the last entry with a matching id wins. When none matches, a new
	 * OptionEntry with false is returned and is not stored in the array.
	 */
	public static OptionEntry findOption(final int id, final OptionEntry[] options) {
		for (int i = options.length - 1; i >= 0; i--) {
			if (options[i].id == id) {
				return options[i];
			}
		}
		return new OptionEntry(id, false);
	}

	/**
	 * One third of canvasBounds()[2], rounded down by integer division, so 240 gives 80.
	 */
	public static int getPanelWidth() {
		return canvasBounds()[2] / 3;
	}

	public static MainScene mainScene() {
		return sceneController().mainScene();
	}

	public static NodeTable asTable(final Object o) {
		return (NodeTable) o;
	}

	public static short[] asShortArray(final Object o) {
		return (short[]) o;
	}

	public static byte[] bytesOf(final byte[] array) {
		return array;
	}

	public static Label asLabel(final Object o) {
		return (Label) o;
	}

	public static void updatePanelMode(final View panel) {
		applyPanelMode(panel);
	}

	public static int same(final int value) {
		return value;
	}

	/**
	 * Adds 14, so 2 gives 16.
	 */
	public static int withBaseOffset(final int value) {
		return value + 14;
	}

	public static boolean isSecondFlagSet(final int value) {
		return hasFlags(value, 2);
	}

	public static boolean isFourthFlagSet(final int value) {
		return hasFlags(value, 8);
	}

	/**
	 * Reads the byte as 0 to 255, so (byte) -83 becomes 173.
	 */
	private static int unsignedByte(final byte value) {
		return value & 0xff;
	}

	public static int stepConstant() {
		return fixedOf(3932);
	}

	public final void showRootView(final boolean attached) {
		attachRootView(attached);
	}

	public static int increment(final int value) {
		return 1 + value;
	}

	public static Level rootLevel() {
		return App.level();
	}

	public static short[] newPair() {
		return new short[2];
	}

	public static TextBuffer asTextBuffer(final Object buffer) {
		return (TextBuffer) buffer;
	}

	public static DrawTarget asCanvas(final Object canvas) {
		return (DrawTarget) canvas;
	}

	public static SoundChannel asSoundChannel(final Object channel) {
		return (SoundChannel) channel;
	}

	public static byte[] sameBytes(final byte[] value) {
		return value;
	}

	public static Globals globals() {
		return GameEngine.globals;
	}

	public static DrawTarget canvas() {
		return GameEngine.canvas;
	}

	public static Vector createVector() {
		// The Vector starts with no capacity and grows 32 elements at a time; createList builds
		// the same.
		return newVector(0, 32);
	}

	/**
	 * -65536 is -1.0 with 16 fraction bits, the format rescale starts from.
	 */
	public static int minusOne() {
		return fixedOf(-65536);
	}

	private static byte[] noBytes() {
		return null;
	}

	public static int passThrough(final int value) {
		return value;
	}

	/**
	 * Inclusive range from randomBetween: the result can be any of 0, 1, 2, 3, 4 or 5.
	 */
	public static int randomUpToFive() {
		return randomBetween((short) 0, (short) 5);
	}

	public static int unchanged(final int value) {
		return value;
	}

	public static RoundState currentRound() {
		return roundInPlay();
	}

	public static Vector createList() {
		return newVector(0, 32);
	}

	public static DrawTarget palette() {
		return GameEngine.palette;
	}

	private static short revision() {
		return 1;
	}

	public static boolean disabledFlag() {
		return false;
	}

	public static short zeroShort() {
		return 0;
	}

	public final void setActiveVisible(final boolean visible) {
		applyActiveVisible(visible);
	}

	public final void setActiveText(final TextBuffer text) {
		applyActiveText(text);
	}

	private void applyActiveText(final TextBuffer text) {
		labelOfActive().setText(text);
	}

	/**
	 * Kind chooses the single setup step: 2 sets GameEngine.screenMode to 2, 3 sets up sound, 5
	 * creates itemKinds and shortcuts, 8 creates both storage banks, and 9 clears the shared
	 * round. Any other kind leaves every field at its default.
	 */
	public GameController(final int kind) {
		switch (kind) {
		case 2:
			initModeTwo();
			return;
		case 3:
			initSound();
			return;
		case 5:
			initBuffers();
			return;
		case 8:
			initBanks();
			return;
		case 9:
			clearRound();
			return;
		default:
			return;
		}
	}

	/**
	 * loadBanksImpl returns 3 in every case, and advanceStartup accepts 2 or 3 as done.
	 */
	private int loadBanks() {
		return loadBanksImpl();
	}

	public final boolean hasSecondSlot() {
		return checkSecondSlot();
	}

	private void storeSlot(final int index) {
		storeSlotImpl(index);
	}

	/**
	 * Stores slots 0 to 2 into the primary bank; storeSlots then saves the bank.
	 */
	public final void storeAllSlots() {
		storeSlots();
	}

	private void applyBankSlot(final int index) {
		applyBankSlotImpl(index);
	}

	private void applyBanks() {
		applyBankSlots();
	}

	/**
	 * Reading goes through primaryBank.slot(index, 0) and slotEntryForWrite uses slot(index, 1).
	 * Restoring uses the 0 form and saving uses the 1 form.
	 */
	public final StorageSlot slotEntry(final int index) {
		return slotEntryImpl(index);
	}

	private StorageSlot slotEntryForWrite(final int index) {
		return slotEntryForWriteImpl(index);
	}

	/**
	 * Saves the primary bank only; backupBank is not written.
	 */
	public final void saveBank() {
		saveBankImpl();
	}

	private void mergeBanks() {
		mergeBanksImpl();
	}

	/**
	 * Entry point for every command code. Both playMode branches of dispatchCommand pass through
	 * forwardCommand, passCommand, sendCommand and deliverCommand to processCommandChain, so the
	 * same handlers run either way. Handlers call this recursively: -10, for instance, sets up the
	 * level and then issues -96.
	 */
	public final boolean handleCommand(final int command) {
		return dispatchCommand(command);
	}

	private void playSoundRelay(final int id, final boolean loop) {
		playSoundForward(id, loop);
	}

	private void resetSoundWrapper() {
		resetSoundImpl();
	}

	private void playEffectRelay(final int id, final boolean loop) {
		playEffectForward(id, loop);
	}

	private void stopSoundInternal() {
		stopSound();
	}

	/**
	 * The volume is applied only while GameEngine.audio() reports enabled.
	 */
	public final void setVolume(final int level) {
		applyVolume(level);
	}

	public final void refreshAudioSettings() {
		refreshAudio();
	}

	private void playSoundDispatch(final int id, final boolean loop) {
		playSoundImpl(id, loop);
	}

	private void resetSoundInternal() {
		resetSound();
	}

	public final void setSoundOn(final boolean enabled) {
		applySoundOn(enabled);
	}

	public final boolean isSoundOn() {
		return soundOn;
	}

	public final short currentSoundId() {
		return soundIdImpl();
	}

	public final void setAudioEnabled(final boolean enabled) {
		applyAudioEnabled(enabled);
	}

	public final boolean isAudioOn() {
		return audioFlag();
	}

	/**
	 * Passes through playSoundInternal, playSoundRelay and playSoundForward to playSoundImpl.
	 * playEffect reaches the same method, so both share one channel and the soundOn gate.
	 */
	public final void playSound(final int id, final boolean loop) {
		playSoundInternal(id, loop);
	}

	public final void resetCurrentSound() {
		resetSoundRelay();
	}

	public final void playOnce(final int id) {
		playEffectOnce(id);
	}

	public final void playEffect(final int id, final boolean loop) {
		playEffectInternal(id, loop);
	}

	public final void stopCurrentSound() {
		stopSoundImpl();
	}

	/**
	 * Returns the mode that was active before, so a caller can restore it.
	 */
	public final int setScreenMode(final int newMode) {
		return applyScreenMode(newMode);
	}

	public final int screenMode() {
		return screenModeValue();
	}

	private void updateRoundSlot() {
		updateRoundSlotImpl();
	}

	private void resetRoundState() {
		resetRound();
	}

	public final void finishRound() {
		finishRoundImpl();
	}

	public final void buildShortcutTable(final ScenePanel panel) {
		buildShortcutTableImpl(panel);
	}

	private int shortcutFor(final int key) {
		return shortcutForImpl(key);
	}

	/**
	 * Reads the channel stored as field 31 of resource 122895 and sets its sound from field 38 +
	 * speakerId, so speakerId 2 uses field 40. channelFor instead asks GameEngine.loadChannel with
	 * the same resource id.
	 */
	public static SoundChannel speakerChannel(final int speakerId) {
		return loadSpeakerChannel(speakerId);
	}

	public static SoundChannel defaultChannel() {
		return channelFor(33);
	}

	public static SoundChannel channelFor(final int speakerId) {
		return GameEngine.loadChannel(122895, speakerId);
	}

	private static SoundChannel loadSpeakerChannel(final int speakerId) {
		final StreamReader reader = loadReader(122895);
		final SoundChannel speaker = GameEngine.readChannel(reader, 31);
		speaker.setSound(GameEngine.readField(reader, 38 + speakerId));
		return speaker;
	}

	/**
	 * Builds one value from the stream according to a type tag. Primitives are boxed, byte arrays
	 * are read with their length, and each object type is constructed empty and then fills itself
	 * from the reader. Tags 36 and 83 both make a SoundChannel (argument 1 or 2), and tags 43 and
	 * 91 both make a Record (argument 1 or 0). An unknown tag returns null without reading
	 * anything.
	 */
	public static Object readValue(final StreamReader reader, final byte valueType) {
		Object value;
		switch (valueType) {
		case -4:
			value = new Short(reader.readShort());
			break;
		case -3:
			value = new Byte(reader.readByte());
			break;
		case -2:
			value = new Boolean(reader.readBoolean());
			break;
		case 5:
			value = new Integer(reader.readInt());
			break;
		case 33:
			// readBlob starts from the null given by noBytes, so the result is null when the
			// stream reports no data available, though the size short is still consumed.
			value = readBlob(reader, noBytes());
			break;
		case 35: {
			final TextBuffer text = new TextBuffer(4);
			value = text;
			text.readFromStream(reader);
			break;
		}
		case 36: {
			final SoundChannel channel = new SoundChannel(1);
			value = channel;
			channel.read(reader);
			break;
		}
		case 37: {
			final DataTable table = new DataTable();
			value = table;
			table.read(reader);
			break;
		}
		case 41:
			value = readBytes(reader);
			break;
		case 43: {
			final Record record = new Record(1);
			value = record;
			record.read(reader);
			break;
		}
		case 51: {
			final DataBlock block = new DataBlock();
			value = block;
			block.read(reader);
			break;
		}
		case 52:
			value = readShortBlock(reader);
			break;
		case 53: {
			final Item item = new Item();
			value = item;
			item.read(reader);
			break;
		}
		case 68: {
			final Widget widget = new Widget();
			value = widget;
			widget.read(reader);
			break;
		}
		case 71: {
			final Label label = new Label();
			value = label;
			label.read(reader);
			break;
		}
		case 76: {
			final ImageNode image = new ImageNode();
			value = image;
			image.read(reader);
			break;
		}
		case 83: {
			final SoundChannel channel = new SoundChannel(2);
			value = channel;
			channel.read(reader);
			break;
		}
		case 85: {
			final Handler handler = new Handler();
			value = handler;
			handler.read(reader);
			break;
		}
		case 86: {
			final Region region = new Region();
			value = region;
			region.read(reader);
			break;
		}
		case 88: {
			final SlidingWidget piece = new SlidingWidget();
			value = piece;
			piece.read(reader);
			break;
		}
		case 89:
			value = GameEngine.readCustom(reader);
			break;
		case 90: {
			final NodeTable table = new NodeTable();
			value = table;
			table.read(reader);
			break;
		}
		case 91: {
			final Record record = new Record(0);
			value = record;
			record.read(reader);
			break;
		}
		case 96: {
			final Carousel carousel = new Carousel();
			value = carousel;
			carousel.read(reader);
			break;
		}
		case 97: {
			final Element element = new Element();
			value = element;
			element.read(reader);
			break;
		}
		case 98: {
			final ListSlider list = new ListSlider();
			value = list;
			list.read(reader);
			break;
		}
		default:
			return null;
		}
		return value;
	}

	/**
	 * Lays out a carousel whose child 0 is the track holding the items and whose child 1 holds the
	 * two arrows. The track is centred horizontally and sized to the first item, and the items sit
	 * side by side inside it. Example: width 200 and item width 120 put the track at x = 40, the
	 * left arrow ending at 40 and the right arrow at 160, with items at 0, 120 and 240 in the
	 * track.
	 */
	public static void layoutSlider(final Carousel carousel, final int selected, final byte tag) {
		final Widget starList = (Widget) carousel.child(0);
		final Widget starSlider = (Widget) carousel.child(1);
		final ViewLayout firstItem = carousel.item(0);
		final Element leftArrow = (Element) starSlider.child(0);
		final Element rightArrow = (Element) starSlider.child(1);
		// A nonzero tag is copied onto both arrows; tag 0 keeps whatever tags they already had.
		if (tag != 0) {
			leftArrow.tag = tag;
			rightArrow.tag = tag;
		}
		final short width = carousel.width;
		final short height = carousel.height;
		final short itemWidth = firstItem.width;
		final short itemHeight = firstItem.height;
		final short itemY = firstItem.y;
		final short arrowWidth = leftArrow.width;
		// The arrows start centred on the first item's height. Any item whose first child is a
		// Label recentres them on that label, and the last such item wins.
		final int y = (itemHeight - leftArrow.height) / 2 + itemY;
		final int x = (width - itemWidth) / 2;
		starList.setPosition((short) x, (short) 0);
		starList.setSize(itemWidth, itemHeight);
		carousel.nextArrow = rightArrow;
		carousel.prevArrow = leftArrow;
		carousel.track = starList;
		starSlider.setSize(width, height);
		starSlider.setPosition((short) 0, (short) 0);
		leftArrow.setPosition((short) (x - arrowWidth), (short) y);
		rightArrow.setPosition((short) (x + itemWidth), (short) y);
		final int count = carousel.itemCount();
		int boxX = 0;
		// Each item is moved into the track. boxX grows by the first item's width, whatever each
		// item's own width is.
		for (int i = 0; i < count; i++) {
			final Element box = carousel.item(i);
			box.setParent(starList);
			box.setPosition((short) boxX, itemY);
			boxX += itemWidth;
			if (box.child(0) instanceof Label) {
				final ViewLayout label = box.child(0);
				leftArrow.setPosition(leftArrow.x,
						(short) (label.y + (label.height - leftArrow.height) / 2));
				rightArrow.setPosition(rightArrow.x,
						(short) (label.y + (label.height - rightArrow.height) / 2));
			}
		}
		carousel.layout();
		carousel.select(selected, false);
	}

	// frames[0] holds the keyframe count, frames[6] the cached index and
	// frames[7..] the keyframe times; a binary search runs when the cache misses
	private static int findKeyframe(final int time, final short[] frames) {
		// Before searching, the cached keyframe is tried, then the one after it, which covers time
		// moving forward frame by frame; the last keyframe accepts any later time. Example with
		// times 0, 10, 20, 30 and cache 1: time 15 returns 1 at once, time 25 moves the cache to
		// 2, and time 35 falls through to the search.
		if (frames[6] != -1) {
			final short cached = frames[6];
			short next;
			if (cached < frames[0] - 1) {
				next = (short) (cached + 1);
			} else {
				next = 0;
			}
			final short candidate = next;
			if (frames[7 + cached] <= time && (next == 0 || frames[7 + next] > time)) {
				return cached;
			}
			short afterCandidate;
			if (candidate < frames[0] - 1) {
				afterCandidate = (short) (candidate + 1);
			} else {
				afterCandidate = 0;
			}
			if (frames[7 + candidate] <= time && (afterCandidate == 0 || frames[7 + afterCandidate] > time)) {
				frames[6] = candidate;
				return candidate;
			}
		}
		// Binary search for the last keyframe time not above time. Example with times 0, 10, 20,
		// 30 and time 25: mid 2 (20 < 25) moves low to 2 and mid to 3. Then 30 > 25 sets high to
		// 2, so low equals high, and 2 is cached and returned. An exact match returns at once.
		int mid = frames[0] >> 1;
		int high = frames[0] - 1;
		int low = 0;
		while (high != low) {
			final short key = frames[7 + mid];
			if (key < time) {
				low = mid;
				int step = high - mid >> 1;
				if (step <= 0) {
					step = 1;
				}
				mid += step;
				continue;
			}
			if (key <= time) {
				frames[6] = (short) mid;
				return mid;
			}
			high = mid - 1;
			mid = high - (high - low >> 1);
		}
		// Time before the first keyframe clears the cache. A looping animation (nonzero period in
		// frames[5]) retries at the period time; otherwise -1 is returned. The check against time
		// stops the retry from repeating when time already equals the period.
		if (low == 0 && frames[7] > time) {
			frames[6] = -1;
			if (frames[5] != 0 && frames[5] != time) {
				return findKeyframe(frames[5], frames);
			}
			return -1;
		}
		frames[6] = (short) low;
		return low;
	}

	/**
	 * Rows are 52 high, or 80 when the widest slider label does not fit the width left of the
	 * stars. Star carousels sit at the right edge, labelWidth + 54 wide, so titleWidth +
	 * starsWidth equals the menu width.
	 */
	public static void layoutMenu(final Carousel menu) {
		// captionWidth comes from GameEngine.labelWidth. Rows are visited from the last item down
		// but positioned by index, and only rows with sliders have their title width limited.
		final short panelWidth = menu.width;
		final short captionWidth = GameEngine.labelWidth(menu);
		final short starsWidth = (short) (captionWidth + 54);
		final short titleWidth = (short) (panelWidth - starsWidth);
		int boxHeight = 52;
		if (widestLabel(menu) > titleWidth) {
			boxHeight = 80;
		}
		for (int i = menu.itemCount() - 1; i >= 0; i--) {
			final Element box = menu.item(i);
			final boolean slidersShown = GameEngine.hasSlider(box);
			final Label title = (Label) box.child(0);
			title.setWrap(true);
			if (slidersShown) {
				title.setSize(titleWidth, title.height);
			}
			title.setPosition((short) 0, (short) ((boxHeight - title.height) / 2));
			// Rows are stacked top to bottom by index, so with 52-high rows item 3 starts at y
			// 156.
			box.setBounds((short) 0, (short) (boxHeight * i), panelWidth, (short) boxHeight);
			if (slidersShown) {
				final Carousel stars = (Carousel) box.child(1);
				final short starsHeight = stars.height;
				stars.setBounds(titleWidth, (short) ((boxHeight - starsHeight) / 2), starsWidth, starsHeight);
				((Widget) stars.child(0)).setBounds((short) 27, (short) 0, captionWidth, starsHeight);
				final Widget starSlider = (Widget) stars.child(1);
				starSlider.setSize(starsWidth, starSlider.height);
				final ViewLayout rightArrow = stars.nextArrow;
				if (rightArrow != null) {
					final short arrowY = rightArrow.y;
					// The right arrow sits 26 from the stars' right edge and the left arrow at 0,
					// both at the right arrow's existing y.
					rightArrow.setPosition((short) (starsWidth - 26), arrowY);
					stars.prevArrow.setPosition((short) 0, arrowY);
				}
				resizeItems(stars, captionWidth);
			}
		}
		final Widget header = (Widget) menu.child(0);
		final Widget panel = (Widget) menu.child(1);
		final short menuHeight = menu.height;
		final short contentHeight = (short) (menu.contentHeight() + 1);
		short headerHeight = contentHeight;
		// When the content is taller than the menu, the header is cut to whole rows: a header
		// height of 200 with 52-high rows gives 52 × 3 = 156. Otherwise the menu shrinks to the
		// content height and child 1 is hidden.
		if (contentHeight > menuHeight) {
			headerHeight = (short) (boxHeight * (header.height / boxHeight));
		} else {
			menu.setSize(panelWidth, contentHeight);
			panel.setVisible(false);
		}
		header.setSize(panelWidth, headerHeight);
		// The selected index is saved before layout and reapplied after it; a negative index is
		// left alone.
		final int selectedIndex = menu.selected;
		menu.layout();
		if (selectedIndex >= 0) {
			menu.selectIndex(selectedIndex);
		}
	}

	/**
	 * Child 0 becomes the track and child 1 the arrow panel. If all items plus spacing exceed the
	 * list height, the visible area is cut to whole rows, leaving room for the arrows when they
	 * are shown. Example: 5 items 30 high, spacing 4, list height 120 and arrow panel 24 give 166
	 * > 120, so the area is 96, trimmed to 34 × 2 = 68, for 2 visible rows.
	 */
	public static void layoutList(final Carousel list, final int spacing, final int selectedItem,
			final boolean showArrows, final boolean resizeItems) {
		final Widget header = (Widget) list.child(0);
		final Widget panel = (Widget) list.child(1);
		final Element leftArrow = (Element) panel.child(0);
		final Element rightArrow = (Element) panel.child(1);
		final short listWidth = list.width;
		final short listHeight = list.height;
		int contentHeight = listHeight;
		final short panelHeight = panel.height;
		list.nextArrow = rightArrow;
		list.prevArrow = leftArrow;
		list.track = header;
		final int size = list.itemCount();
		final short itemHeight = list.item(0).height;
		final int rowHeight = itemHeight + spacing;
		// The total counts spacing only between items: size × itemHeight + (size − 1) × spacing.
		// Row height uses the first item's height for every item.
		if (size * itemHeight + (size - 1) * spacing > listHeight) {
			if (showArrows) {
				contentHeight = listHeight - panelHeight;
				panel.setPosition(panel.x, (short) (listHeight - panelHeight));
			}
			contentHeight = rowHeight * (contentHeight / rowHeight);
		}
		header.setSize(listWidth, (short) contentHeight);
		int startPos = 0;
		final int visibleRows = contentHeight / rowHeight;
		for (int i = 0; i < size; i++) {
			final ViewLayout box = list.item(i);
			box.setPosition(box.x, (short) startPos);
			if (resizeItems) {
				box.setSize(box.width, (short) (visibleRows * rowHeight));
			}
			box.setParent(header);
			startPos += rowHeight;
		}
		if (resizeItems) {
			// The scroll range is size − visibleRows + 1 (4 in the example above), passed through
			// GameEngine.atLeast with 1. Resized lists are also made non-cyclic.
			list.setScrollRange(GameEngine.atLeast(1, size - visibleRows + 1));
			list.setCyclic(false);
		}
		list.layout();
		list.select(selectedItem, false);
		if (!showArrows) {
			panel.setVisible(false);
		}
	}

	/**
	 * Layout of frames: [0] keyframe count, [1] channel count, [2] bytes per stored value, [4] 1
	 * for interpolation, [5] loop period (0 means no loop), [6] cached index, then count times,
	 * then the packed values. The found keyframe is read into values[0..]. With interpolation, the
	 * next keyframe goes into values[4..], so at most four channels interpolate without overlap.
	 */
	public static void sampleKeyframes(int time, final int[] out, final short[] frames) {
		final short channels = frames[1];
		final short period = frames[5];
		final int[] values = GameEngine.keyframeBuffer;
		if (period != 0) {
			time = GameEngine.wrapTime(time, period);
		}
		final int index = findKeyframe(time, frames);
		readKeyframe(index, values, 0, frames);
		if (frames[4] == 1) {
			readKeyframe(index + 1, values, 4, frames);
			final int current = clampKeyframe(index, frames);
			final int next = clampKeyframe(index + 1, frames);
			final short startTime = frames[7 + current];
			int endTime = frames[7 + next];
			// Going from the last keyframe back to the first in a loop moves the end time one
			// period on, and time as well if it is below the end. Example: keys 5 and 30, period
			// 40 and time 2 make time 42 and end 45, a span of 15.
			if (current > next) {
				if (time < endTime) {
					time += period;
				}
				endTime += period;
			}
			final int duration = endTime - startTime;
			if (duration != 0) {
				// Rounds to nearest with halves going up. Example: start 10, end 20, time 15 and
				// values 100 and 200 give weighted 5 × 100 + 5 × 200 = 1500, and (1500 + 5) / 10 =
				// 150. A weighted −15 over 10 gives (−15 − 4) / 10 = −1.
				final int half = absInt(duration >> 1);
				for (int i = 0; i < channels; i++) {
					final int weighted = (endTime - time) * values[i] + (time - startTime) * values[4 + i];
					int rounding;
					if (weighted < 0) {
						rounding = -half + 1;
					} else {
						rounding = half;
					}
					values[i] = (weighted + rounding) / duration;
				}
			}
		}
		for (int i = 0; i < channels; i++) {
			out[i] = values[i];
		}
	}

	/**
	 * Deep copy: widgets and elements are copied with every child cloned recursively and attached
	 * to the copy. Labels get a new text buffer, and image nodes are copied by GameEngine. Every
	 * copy then receives the shared layout properties, and a null source returns null.
	 */
	public static ViewLayout cloneLayout(final ViewLayout source) {
		ViewLayout copy = null;
		if (source != null) {
			if (source instanceof Widget) {
				final Widget widget = (Widget) source;
				Widget widgetCopy;
				if (widget instanceof Element) {
					final Element element = (Element) widget;
					final Element elementCopy = new Element();
					widgetCopy = elementCopy;
					GameEngine.copyElement(element, elementCopy);
				} else {
					widgetCopy = new Widget();
				}
				copy = widgetCopy;
				GameEngine.copyWidget(widget, widgetCopy);
				for (int i = widget.childCount() - 1; i >= 0; i--) {
					cloneLayout(widget.child(i)).setParent(widgetCopy);
				}
			} else if (source instanceof Label) {
				final Label label = (Label) source;
				final Label labelCopy = new Label();
				copy = labelCopy;
				copyLabel(label, labelCopy);
			} else if (source instanceof ImageNode) {
				final ImageNode image = (ImageNode) source;
				final ImageNode imageCopy = new ImageNode();
				copy = imageCopy;
				GameEngine.copyImage(image, imageCopy);
			}
			GameEngine.copyLayout(source, copy);
		}
		return copy;
	}

	/**
	 * For event -127, kinds -1, -2, -11 and -12 activate the element. Kinds -29 to -17 go to the
	 * view's onSelect, so such views must be ScenePanels. Kinds -10 and -12 also check the
	 * selected option when value is 1 and clear it otherwise.
	 */
	public static void handleElementEvent(final View view, final ViewLayout layout, final int event, final int value) {
		if (layout instanceof Element) {
			final Element element = (Element) layout;
			final byte kind = element.kind;
			if (event == -127) {
				if (kind != -1 && kind != -2 && kind != -11 && kind != -12) {
					if (kind < -16 && kind > -30) {
						((ScenePanel) view).onSelect(element, value);
					}
				} else {
					GameEngine.activate(element, view);
				}
				if (kind == -10 || kind == -12) {
					final Carousel options = (Carousel) element.child(1);
					final Element option = options.item(options.selected);
					option.setChecked(value == 1);
				}
			}
			// Kinds -6 and -5 scroll with forward true on any view. Kinds -7 and -8 scroll with
			// forward false, and only when view.state is nonzero. applyScroll itself ignores
			// events other than -125 to -127 and inactive elements.
			if (kind != -6 && kind != -5) {
				if ((kind == -7 || kind == -8) && view.state != 0) {
					applyScroll(element, event, false);
				}
			} else {
				applyScroll(element, event, true);
			}
		}
		// When a view with flag 2 gets event -127 with value 1, it is cast to ListenerView, so
		// such views must be ListenerViews. A null listener is skipped.
		if (view.hasFlag(2) && event == -127 && value == 1) {
			final ClickListener listener = ((ListenerView) view).listener;
			if (listener != null) {
				listener.onClick(layout);
			}
		}
	}

	/**
	 * Maps a byte to a class code. 0, 9, 29, 32 and -83 (173 unsigned) give 14; 10 and 13 give 30;
	 * 31 gives 32. Digits 48–57 give 1156, while letters 65–90 and 97–122 and bytes 192–255 give
	 * 644. Every other byte gives 2180. The special values are compared as signed bytes and the
	 * ranges as unsigned codes.
	 */
	public static int charClass(final byte value) {
		final int code = unsignedByte(value);
		int result;
		if (value == 0) {
			result = 14;
		} else if (value != 32 && value != 29 && value != -83 && value != 9) {
			if (value != 13 && value != 10 && value != 13) {
				if (value == 31) {
					result = 32;
				} else if (value == 13) {
					result = 30;
				} else if (code <= 47) {
					result = 2180;
				} else if (code <= 57) {
					result = 1156;
				} else if (code <= 64) {
					result = 2180;
				} else if (code <= 90) {
					result = 644;
				} else if (code <= 96) {
					result = 2180;
				} else if (code <= 122) {
					result = 644;
				} else if (code <= 191) {
					result = 2180;
				} else if (code <= 255) {
					result = 644;
				} else {
					result = 2180;
				}
			} else {
				result = 30;
			}
		} else {
			result = 14;
		}
		return result;
	}

	/**
	 * Fills the ListSlider's single label with text at the list's full size, then checks whether
	 * the lines fit. Example: height 100, spacing 2 and line height 17 give (100 + 2) / 17 = 6
	 * visible lines. With 8 lines and a 20-high arrow panel, the track shrinks to 17 × (80 / 17) =
	 * 68 and the panel moves to y 80.
	 */
	public static void layoutTextList(final ListSlider list, final TextBuffer text) {
		final Widget header = (Widget) list.child(0);
		final Widget panel = (Widget) list.child(1);
		final Element leftArrow = (Element) panel.child(0);
		final Element rightArrow = (Element) panel.child(1);
		final short listWidth = list.width;
		final short listHeight = list.height;
		int contentHeight = listHeight;
		final short panelHeight = panel.height;
		list.nextArrow = rightArrow;
		list.prevArrow = leftArrow;
		list.track = header;
		final Label label = (Label) list.getItem(0);
		label.setParent(header);
		label.setSize(listWidth, listHeight);
		label.setText(text);
		final byte spacing = label.font.lineSpacing();
		final short lineHeight = label.lineHeight();
		final int visibleLines = (listHeight + spacing) / lineHeight;
		if (label.lineCount > visibleLines) {
			contentHeight = lineHeight * ((listHeight - panelHeight) / lineHeight);
			panel.setPosition(panel.x, (short) (listHeight - panelHeight));
		}
		header.setSize(listWidth, (short) contentHeight);
		list.layout();
		// Arrow visibility follows the left arrow's active flag as it stands after layout.
		panel.setVisible(leftArrow.active);
	}

	/**
	 * Inverse of readKeyframe. Two-byte values go one per short after the time table, and one-byte
	 * values are packed two per short, with the even position in the high byte. Example: 3
	 * one-byte channels at index 1 put byte position 3 in the low byte of the second data short,
	 * and the mask keeps that short's high byte.
	 */
	public static void storeKeyframe(final int index, final int[] values, final short[] frames) {
		final int offset = 7 + frames[0];
		final short dimensionBytes = frames[2];
		int target = index * (dimensionBytes * frames[1]);
		if (dimensionBytes > 1) {
			target = (target >> 1) + offset;
		}
		for (int i = 0; i < frames[1]; i++) {
			final int source = values[i];
			if (dimensionBytes == 2) {
				frames[target] = (short) source;
			} else {
				final int packed = offset + (target >> 1);
				frames[packed] = (short) (frames[packed] & 255 << ((target & 1) << 3)
						| (source & 0xff) << ((~target & 1) << 3));
			}
			target++;
		}
	}

	/**
	 * Computes the angle of the vector with horizontal part x and vertical part y; the ratio is y
	 * / x, since divideFixed takes the divisor first. Near-zero x gives 0 when y is near zero too,
	 * or else a quarter turn signed by y. Negative x maps atan(|ratio|) to pi minus it, negated
	 * when y is negative.
	 */
	public static int atan2(final int x, final int y, final int bits) {
		GameEngine.fixedPoint();
		final int absX = absFixed(x);
		if (isBelow(GameEngine.epsilon(), absX)) {
			final int absY = absFixed(y);
			if (isBelow(GameEngine.epsilon(), absY)) {
				return zero();
			}
			if (isPositive(y)) {
				return halfPi(bits);
			}
			return negate(halfPi(bits));
		}
		final int ratio = checked(divideFixed(x, bits, y));
		if (GameEngine.isNegative(x)) {
			final int angle = wrapDiff(checked(atanRatio(bits, absFixed(ratio))), pi(bits));
			if (GameEngine.isNegative(y)) {
				return negate(angle);
			}
			return angle;
		}
		return atanRatio(bits, ratio);
	}

	// polynomial arctangent; ratios above one use atan(r) = pi/2 - atan(1/r)
	private static int atanRatio(final int bits, final int ratio) {
		// With s = ratio², the steps evaluate ratio × (c5 − c4·s + c3·s² − c2·s³ + c1·s⁴), where
		// c1 to c5 are the rescaled constants in their order of use. wrapDiff(a, b) gives the
		// normalized b − a, which supplies the minus signs. Ratios above one in size use the
		// reciprocal rule instead.
		final int absRatio = absFixed(ratio);
		if (GameEngine.fixedLess(GameEngine.fixedOne(bits), absRatio)) {
			if (isPositive(ratio)) {
				final int quarter = halfPi(bits);
				return wrapDiff(atanRatio(bits, GameEngine.reciprocal(bits, ratio)), quarter);
			}
			final int quarter = negate(halfPi(bits));
			return wrapDiff(atanRatio(bits, GameEngine.reciprocal(bits, ratio)), quarter);
		}
		final int square = checked(GameEngine.square(bits, ratio));
		final int term1 = GameEngine.multiply(square, bits, checked(rescale(1365, bits)));
		final int term2 = GameEngine.multiply(square, bits, wrapDiff(rescale(5579, bits), term1));
		final int term3 = GameEngine.multiply(square, bits, GameEngine.add(rescale(11805, bits), term2));
		final int term4 = GameEngine.multiply(square, bits, wrapDiff(rescale(21646, bits), term3));
		return GameEngine.multiply(GameEngine.add(rescale(65527, bits), term4), bits, ratio);
	}

	/**
	 * Returns true once step 9 is reached, and each call does only the pending work. Step 2 runs
	 * App.startupInit once, then waits for the startup controller's settings and shows the root
	 * view. Step 4 loads the storage banks, step 6 starts the online service once and waits for
	 * it, and step 8 issues -89 to push the start screens. The marked flag keeps one-time actions
	 * from repeating across calls.
	 */
	public static boolean advanceStartup(final int[] steps) {
		int step = currentStep(steps);
		if (step == 2) {
			if (!GameEngine.isStepMarked(steps)) {
				App.startupInit();
				GameEngine.markStep(true, steps);
			}
			final GameController controller = App.startupController();
			if (controller.checkSettingsLoaded()) {
				controller.showRootView(true);
				// nextStep's result is not stored here, so step 4 waits for the next call. Steps
				// 4, 6 and 8 can finish in one call, because each stores the new step.
				nextStep(steps);
			}
		} else if (step == 4) {
			final int loaded = App.menuController().loadBanks();
			if (loaded == 3 || loaded == 2) {
				step = nextStep(steps);
			}
		}
		if (step == 6) {
			final OnlineService service = App.onlineService();
			if (!GameEngine.isStepMarked(steps)) {
				service.start();
				GameEngine.markStep(true, steps);
			}
			if (service.isReady()) {
				service.finish();
				step = nextStep(steps);
			}
		}
		if (step == 8) {
			App.commandController().handleCommand(-89);
			step = nextStep(steps);
		}
		return step == 9;
	}

	// CRC-32 (polynomial 0xEDB88320) over length bytes starting at offset
	public static long crc32(final byte[] data, final int offset, final int length) {
		// The lookup table is rebuilt on every call. The register starts at all ones and is
		// inverted at the end, so an empty range gives 0. Masking after the XOR discards the sign
		// extension of negative bytes.
		final long[] table = new long[256];
		for (int i = 0; i < 256; i++) {
			long r = i;
			for (int j = 0; j < 8; j++) {
				if ((r & 1L) != 0L) {
					r = 0xedb88320L ^ r >> 1;
				} else {
					r >>= 1;
				}
			}
			table[i] = r;
		}
		long crc = 4294967295L;
		for (int i = offset; i < length + offset; i++) {
			crc = table[(int) (crc ^ data[i]) & 0xff] ^ crc >> 8;
		}
		return crc ^ 0xffffffffL;
	}

	/**
	 * Projects (px, py) onto the infinite line through the two points, without clamping to the
	 * segment. The factor dot / lengthSquared is reduced by their gcd first to keep the products
	 * small. Example: line (0, 0)–(10, 0) and point (3, 5) give dot 30, length² 100 and gcd 10, so
	 * 3/10, and the packed result is (3, 0).
	 */
	public static int closestPoint(final int x1, final int y1, final int x2, final int y2, final int px, final int py) {
		final long dx = x2 - x1;
		final long dy = y2 - y1;
		final long dot = (px - x1) * dx + (py - y1) * dy;
		final long lengthSquared = dx * dx + dy * dy;
		final long divisor = GameEngine.gcd(dot, lengthSquared);
		final long numerator = dot / divisor;
		final long denominator = lengthSquared / divisor;
		return packShorts((short) (numerator * dx / denominator + x1),
				(short) (numerator * dy / denominator + y1));
	}

	/**
	 * Depth-first enumeration without recursion. cells holds the current path, remaining the
	 * neighbours still to try at each level, and extended whether a level has spawned a child. A
	 * level whose neighbours run out without spawning one is a leaf, and its path is stored
	 * through GameEngine.storePath. Stepping straight back to the previous cell is skipped, but
	 * earlier cells can be revisited.
	 */
	private static int collectPaths(final StateRecord map, final int depth, final TextBuffer[] paths,
			final short[] cells, final int[] remaining, final boolean[] extended) {
		int count = 0;
		int level = 1;
		while (level > 0) {
			final int left = remaining[level] - 1;
			remaining[level] = left;
			if (left >= 0) {
				final short previous = cells[level - 1];
				final short neighbor = map.neighbor(cells[level], remaining[level]);
				if (neighbor != previous) {
					extended[level] = true;
					level++;
					cells[level] = neighbor;
					int neighbors;
					// Cells at the depth limit get no neighbours, so they are stored as leaves
					// when the loop next reaches them.
					if (level >= depth) {
						neighbors = 0;
					} else {
						neighbors = map.neighborCount(neighbor);
					}
					remaining[level] = neighbors;
					extended[level] = false;
				}
				continue;
			}
			if (!extended[level]) {
				count = GameEngine.storePath(paths, count, cells, level);
			}
			level--;
		}
		return count;
	}

	/**
	 * Reads one keyframe's channels after clampKeyframe adjusts the index. Two-byte values are
	 * taken directly. One-byte values come from the high byte for even positions and the low byte
	 * for odd ones, and the cast to byte makes them signed, −128 to 127.
	 */
	private static void readKeyframe(final int index, final int[] out, final int offset, final short[] frames) {
		final short count = frames[0];
		final short dimensionBytes = frames[2];
		final short channels = frames[1];
		final int dataStart = 7 + count;
		int source = clampKeyframe(index, frames) * dimensionBytes * channels;
		if (dimensionBytes > 1) {
			source = (source >> 1) + dataStart;
		}
		for (int i = 0; i < channels; i++) {
			short value;
			if (dimensionBytes == 2) {
				value = frames[source];
			} else {
				value = (byte) (frames[dataStart + (source >> 1)] >> ((~source & 1) << 3));
			}
			source++;
			out[i + offset] = value;
		}
	}

	/**
	 * Targets are the cells where searchDistance stops. When the level has a controller, only cell
	 * 0 counts. Otherwise, occupied cells count if they are cell 0 or owned by a non-ally, and
	 * empty cells never count.
	 */
	private static boolean isTargetCell(final short cell, final StateRecord map, final Level level) {
		boolean target = false;
		final boolean open = !level.hasController();
		final boolean occupied = map.isOccupied(cell);
		final boolean origin = cell == 0;
		if (!open) {
			if (origin) {
				target = true;
			}
		} else if (occupied) {
			if (origin) {
				target = true;
			} else {
				target = !level.isAlly(map.ownerOf(cell));
			}
		}
		return target;
	}

	/**
	 * Scores each path by its end cell with two searches plus random jitter of 0 to 5. The short
	 * search uses depth 6 for type-2 cells and 0 otherwise, starting from −12345 so that a close
	 * target is strongly preferred. The long search uses depth 19 and starts from 0. The lowest
	 * score wins; paths are visited from the end with a strict comparison, so ties keep the higher
	 * index.
	 */
	public static int bestPathIndex(final int count, final TextBuffer[] paths, final StateRecord map, final Level level) {
		int best = 66666;
		int index = 0;
		for (int i = count - 1; i >= 0; i--) {
			final short cell = lastEntry(paths[i]);
			int depth;
			if (isBlockedCell(cell)) {
				depth = 6;
			} else {
				depth = 0;
			}
			// With depth 0, the short search only checks the end cell itself, scoring −12345 if it
			// is a target and 66666 otherwise. If no score ever drops below 66666, index 0 is
			// returned.
			final int cost = searchDistance(map, cell, cell, depth, -12345, level) + randomRange(0, 5);
			if (cost < best) {
				best = cost;
				index = i;
			}
			final int longCost = searchDistance(map, cell, cell, 19, 0, level) + randomRange(0, 5);
			if (longCost < best) {
				best = longCost;
				index = i;
			}
		}
		return index;
	}

	/**
	 * Exchange sort, nearest first, by fixed-point distance from each path's end cell to target.
	 * Swaps exchange buffer contents, so paths[i] keeps its object but gets the other path's
	 * contents. Distances are recomputed at each comparison.
	 */
	public static void sortByDistance(final TextBuffer[] paths, final int count, final short target, final CoordMap map) {
		final int position = map.position(target);
		final short targetX = GameEngine.highShort(position);
		final short targetY = lowShort(position);
		for (int i = 0; i < count - 1; i++) {
			for (int j = i + 1; j < count; j++) {
				final int distance = checked(distanceTo(paths[i], targetX, targetY, map));
				if (GameEngine.fixedLess(checked(distanceTo(paths[j], targetX, targetY, map)), distance)) {
					swapBuffers(paths[j], paths[i]);
				}
			}
		}
	}

	/**
	 * Writing deletes any store of that name first, then creates it and adds one record; length −1
	 * means the whole array. Reading opens without creating and returns the record numbered one
	 * below getNextRecordID, the highest ID handed out so far. A write failure returns null, and a
	 * read failure returns the data passed in. The store is closed whenever it was opened.
	 */
	public static byte[] accessRecordStore(final TextBuffer name, byte[] data, int length, final boolean write) {
		final String storeName = textOf(name);
		RecordStore store = null;
		if (write) {
			try {
				RecordStore.deleteRecordStore(storeName);
			} catch (Exception e) {
			}
		}
		try {
			store = RecordStore.openRecordStore(storeName, write);
			if (write) {
				if (length == -1) {
					length = data.length;
				}
				store.addRecord(data, 0, length);
			} else {
				data = store.getRecord(store.getNextRecordID() - 1);
			}
		} catch (Exception e) {
			if (write) {
				data = null;
			}
		}
		try {
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (Exception e) {
		}
		return data;
	}

	/**
	 * x moves linearly from x1 to x2 with progress in 16.16. y does the same plus a fixed constant
	 * scaled by lift, so lift shifts y regardless of progress. Coordinate differences are shifted
	 * into 16.16 before scaling and brought back with fromFixed.
	 */
	private static int interpolatePoint(final short x1, final short y1, final short x2, final short y2,
			final int progress, final int lift) {
		final int curve = checked(GameEngine.multiply(fixedOf(-25952256), 16, lift));
		return packShorts((short) (x1 + GameEngine.fromFixed(16, GameEngine.multiply(fixedOf(x2 - x1 << 16), 16, progress))),
				(short) (y1 + GameEngine.fromFixed(16,
						GameEngine.add(curve, GameEngine.multiply(fixedOf(y2 - y1 << 16), 16, progress)))));
	}

	/**
	 * Computes base − rate + rate × (base / 100)^level, keeping the power as a reduced fraction.
	 * Example: base 50, rate 20 and level 2 take the fraction to 1/2 and then 1/4, so the result
	 * is 30 + 20 × 1/4 = 35. Level 0 returns base, and levels above 7 return 0.
	 */
	public static int growthValue(final int index, final int level) {
		int result = 0;
		if (level <= 7) {
			final int base = GameEngine.baseValues[index];
			final int rate = GameEngine.growthRates[index];
			int numerator = 1;
			int denominator = 1;
			for (int i = 0; i < level; i++) {
				final int scaledNumerator = numerator * base;
				final int scaledDenominator = denominator * 100;
				final int divisor = (int) GameEngine.gcd(scaledNumerator, scaledDenominator);
				numerator = scaledNumerator / divisor;
				denominator = scaledDenominator / divisor;
			}
			result = base - rate + rate * numerator / denominator;
		}
		return result;
	}

	private void assignSlot(final RoundState state, final int slot) {
		assignSlotImpl(state, slot);
	}

	/**
	 * Depth-limited search for the cheapest route to a target cell. The cost grows by the stepCost
	 * of each cell left, and moving straight back to from is excluded. It returns the cost on
	 * reaching a target, or 66666 when no target lies within depth. Example: a start cell that is
	 * neither a target nor type 2, with a target neighbour and starting cost 0, returns 100.
	 */
	private static int searchDistance(final StateRecord map, final short cell, final short from, final int depth,
			final int cost, final Level level) {
		if (isTargetCell(cell, map, level)) {
			return cost;
		}
		final int nextCost = cost + stepCost(cell);
		int best = 66666;
		if (depth > 0) {
			for (int i = map.neighborCount(cell) - 1; i >= 0; i--) {
				final short neighbor = map.neighbor(cell, i);
				if (neighbor != from) {
					final int distance = searchDistance(map, neighbor, cell, depth - 1, nextCost, level);
					if (distance < best) {
						best = distance;
					}
				}
			}
		}
		return best;
	}

	/**
	 * True when the second rectangle lies wholly inside the first, using inclusive right and
	 * bottom edges computed in short arithmetic. (0, 0, 10, 10) contains (2, 2, 8, 8), since 9 ≤ 9
	 * on both axes.
	 */
	public static boolean containsRect(final short x1, final short y1, final short w1, final short h1,
			final short x2, final short y2, final short w2, final short h2) {
		return x2 >= x1 && y2 >= y1 && (short) (x2 + w2 - 1) <= (short) (x1 + w1 - 1)
				&& (short) (y2 + h2 - 1) <= (short) (y1 + h1 - 1);
	}

	/**
	 * Grows the list by one and shifts items at or after index down a row, repositioning each by
	 * the new element's height. Example: inserting at 1 into three items of height 20 moves item 2
	 * to slot 3 at y 60 and item 1 to slot 2 at y 40, then puts the element at y 20.
	 */
	public static void insertElement(final Carousel list, final Element element, final int index) {
		element.setVisible(true);
		final int count = list.itemCount();
		list.setItemCount(count + 1);
		final short itemHeight = element.height;
		for (int i = count; i > index; i--) {
			list.setItem(i, list.itemAt(i - 1));
			list.itemAt(i).setPosition((short) 0, (short) (i * itemHeight));
		}
		list.setItem(index, element);
		element.setPosition((short) 0, (short) (index * itemHeight));
		list.relayout();
	}

	public static boolean segmentsCross(final int x1, final int y1, final int x2, final int y2,
			final int x3, final int y3, final int x4, final int y4) {
		return GameEngine.sameSign(-(x4 - x1), -(y3 - y2)) && GameEngine.sameSign(-(y4 - y1), x3 - x2);
	}

	// linear congruential generator on the shared seed
	public static int nextRandom(final boolean small) {
		// Small mode works in 32 bits and returns bits 16 to 30, a value from 0 to 32767. The
		// other mode multiplies in 64 bits, returns the high word masked to 31 bits and keeps the
		// low 32 bits as the next seed. Both modes advance the same seed in globals.
		final int seed = globals().seed;
		int result;
		if (!small) {
			final Globals state = globals();
			final long next = seed * 214013L + 2531011L;
			result = (int) (next >> 32) & 0x7fffffff;
			state.seed = (int) next;
		} else {
			final int next = seed * 214013 + 2531011;
			result = next >> 16 & 0x7fff;
			globals().seed = next;
		}
		return result;
	}

	/**
	 * Gives every item the given width, places the items side by side at i × itemWidth and widens
	 * each item's label to match. The selection is saved across layout.
	 */
	private static void resizeItems(final Carousel list, final short itemWidth) {
		for (int i = list.itemCount() - 1; i >= 0; i--) {
			final Element box = list.item(i);
			box.setSize(itemWidth, box.height);
			box.setPosition((short) (i * itemWidth), box.y);
			final ViewLayout label = (Label) box.child(0);
			label.setSize(itemWidth, label.height);
		}
		final int selectedIndex = list.selected;
		list.layout();
		if (selectedIndex >= 0) {
			list.selectIndex(selectedIndex);
		}
	}

	/**
	 * Out-of-range indexes wrap for looping frames (nonzero period) and are clamped otherwise.
	 * With 4 keyframes, −1 becomes 3 when looping and 0 when not, and 4 becomes 0 when looping and
	 * 3 when not.
	 */
	private static int clampKeyframe(int index, final short[] frames) {
		final short count = frames[0];
		if (index < 0) {
			int clamped;
			if (frames[5] != 0) {
				clamped = count - 1;
			} else {
				clamped = 0;
			}
			index = clamped;
		} else if (index >= count) {
			int clamped;
			if (frames[5] != 0) {
				clamped = 0;
			} else {
				clamped = count - 1;
			}
			index = clamped;
		}
		return index;
	}

	/**
	 * Walks from and to forward along next links until they meet, calling itself once per move. A
	 * step count of 0 or less takes focus off from before moving it, and focuses to if from then
	 * reaches it. A count of 0 or more moves to and, after the recursive call returns, sets focus
	 * back on the node it left. At 0 both move and the count stays 0.
	 */
	public static void moveSelection(ViewLayout from, ViewLayout to, final int steps) {
		if (from == to) {
			return;
		}
		int remaining = steps;
		ViewLayout refocus = null;
		if (steps <= 0) {
			from.setFocused(false);
			from = from.next;
			remaining = steps + 1;
			if (from == to) {
				to.setFocused(true);
			}
		}
		if (steps >= 0) {
			refocus = to;
			to = to.next;
			remaining--;
		}
		moveSelection(from, to, remaining);
		if (refocus != null) {
			refocus.setFocused(true);
		}
	}

	/**
	 * Seeds the explicit stack: level 0 holds previous with nothing left to try, so the first move
	 * never returns to it, and level 1 holds start. The arrays have 10 entries, so depth can be at
	 * most 9.
	 */
	private static int findPaths(final StateRecord map, final short start, final short previous,
			final TextBuffer[] paths, final int depth) {
		final short[] cells = new short[10];
		final int[] remaining = new int[10];
		final boolean[] extended = new boolean[10];
		cells[0] = previous;
		cells[1] = start;
		remaining[0] = 0;
		remaining[1] = (1 >= depth) ? 0 : map.neighborCount(start);
		extended[0] = true;
		extended[1] = false;
		return collectPaths(map, depth, paths, cells, remaining, extended);
	}

	/**
	 * Integer division truncates toward zero, so the bias decides the rounding. When rounded is
	 * true, non-negative values round to nearest and negative ones truncate; when it is false,
	 * negative values round to nearest and the rest truncate. Example: x 0 and y 120 give value
	 * 8880, so the result is (17760 + 5900) / 11800 = 2 when rounded and 17760 / 11800 = 1
	 * otherwise.
	 */
	public static int toIsoRow(final short x, final short y, final boolean rounded) {
		final int value = -20 * x + 74 * y;
		int bias = 0;
		final boolean nonNegative = value >= 0;
		if (rounded == nonNegative) {
			bias = rounded ? 5900 : -5900;
		}
		return (2 * value + bias) / 11800;
	}

	/**
	 * Works on a copy and strips only the space code 32, first from the front and then from the
	 * back. An all-space text ends up empty.
	 */
	public static TextBuffer trim(final TextBuffer text) {
		final TextBuffer result = new TextBuffer(text, 4);
		while (result.length() > 0 && result.charAt(0) == 32) {
			result.removeAt(0);
		}
		for (int i = result.length() - 1; i >= 0 && result.charAt(i) == 32; i = result.length() - 1) {
			result.removeAt(i);
		}
		return result;
	}

	/**
	 * Builds major.minor.revision from GameEngine's numbers and revision(), which returns 1.
	 */
	private static TextBuffer versionString() {
		final TextBuffer separator = new TextBuffer(fromString("."), 4);
		final TextBuffer version = new TextBuffer(GameEngine.majorVersion(), 4);
		version.append(separator);
		version.append(new TextBuffer(GameEngine.minorVersion(), 4));
		version.append(separator);
		version.append(new TextBuffer(revision(), 4));
		return version;
	}

	/**
	 * Each cell's layer, row and column are passed as isoOffset's x, y and kind. The two packed
	 * results are split into shorts for interpolatePoint.
	 */
	public static int interpolateCells(final StateRecord map, final short from, final short to, final int progress,
			final int lift) {
		final int start = isoOffset(map.layerOf(from), map.rowOf(from), map.columnOf(from));
		final short startX = GameEngine.highShort(start);
		final short startY = lowShort(start);
		final int end = isoOffset(map.layerOf(to), map.rowOf(to), map.columnOf(to));
		return interpolatePoint(startX, startY, GameEngine.highShort(end), lowShort(end), progress, lift);
	}

	/**
	 * Each of the three bytes is stored as its unsigned value.
	 */
	public static void readTriple(final StreamReader reader, final short[] values) {
		values[0] = (short) GameEngine.unsignedValue(reader.readByte());
		values[1] = (short) GameEngine.unsignedValue(reader.readByte());
		values[2] = (short) GameEngine.unsignedValue(reader.readByte());
	}

	/**
	 * Copies at most length bytes and stops right after copying a zero byte. When no zero comes
	 * within length, dst gets no terminator.
	 */
	public static void copyString(final byte[] dst, final byte[] src, final int dstOffset, final int srcOffset,
			final int length) {
		for (int i = 0; i < length; i++) {
			dst[dstOffset + i] = src[srcOffset + i];
			if (src[srcOffset + i] == 0) {
				return;
			}
		}
	}

	/**
	 * Works on the percentage of max, by integer division. Below 1 gives tier 3. Otherwise the
	 * thresholds are checked from index 3 down, and the first one the percentage exceeds names the
	 * tier; if none is exceeded, the tier is also 3.
	 */
	public static int tierFor(final int value, final int max) {
		int tier = 3;
		final int percent = 100 * value / max;
		if (percent >= 1) {
			for (int i = 3; i >= 0; i--) {
				if (percent > GameEngine.tierThresholds[i]) {
					return i;
				}
			}
			return tier;
		}
		tier = 3;
		return tier;
	}

	/**
	 * Strict overlap test, so rectangles that only touch do not intersect. (0, 0, 10, 10) and (10,
	 * 0, 5, 5) fail, since 0 + 10 > 10 is false.
	 */
	public static boolean intersectsRect(final short x1, final short y1, final short w1, final short h1,
			final short x2, final short y2, final short w2, final short h2) {
		return x2 + w2 > x1 && y2 + h2 > y1 && x1 + w1 > x2 && y1 + h1 > y2;
	}

	/**
	 * Binary search for the first cell index in low..high whose row is at least row, which assumes
	 * rows ascend over that range. It returns high + 1 when every row is smaller.
	 */
	private static short lowerBound(final StateRecord map, final short row, short low, short high) {
		while (low <= high) {
			final int mid = (high + low) / 2;
			if (map.rowOf((short) mid) < row) {
				low = (short) (mid + 1);
				continue;
			}
			high = (short) (mid - 1);
		}
		return low;
	}

	public static void offsetChildren(final Widget parent, final short dx, final short dy) {
		for (int i = parent.childCount() - 1; i >= 0; i--) {
			final ViewLayout child = parent.child(i);
			child.setPosition((short) (child.x + dx), (short) (child.y + dy));
		}
	}

	/**
	 * Kinds 0 and 1 get their own offsets, and any other kind gets the third pair. The point goes
	 * through the same isometric axes as isoProject.
	 */
	public static int isoAnchor(final int x, final int y, final int kind) {
		int dx;
		int dy;
		if (kind == 0) {
			dx = -74;
			dy = -25;
		} else if (kind == 1) {
			dx = -44;
			dy = -80;
		} else {
			dx = -54;
			dy = -43;
		}
		return isoTransform(x, y, dx, dy);
	}

	/**
	 * When the reader reports nothing available, the vector is left untouched. Otherwise it is
	 * cleared, capacity is reserved for the count, and each object is read and cast to Entity.
	 */
	public static void readEntities(final StreamReader reader, final Vector vector) {
		if (StreamReader.isAvailable()) {
			final int count = reader.readInt();
			clearVector(vector);
			reserve(count, vector);
			for (int i = 0; i < count; i++) {
				addEntity(asEntity(reader.readObject((byte) -1, true, false)), vector);
			}
		}
	}

	/**
	 * Takes the last digits values before end, most significant first. With 3 digits and end 5 it
	 * reads values[2], [3] and [4], so digits 1, 2 and 3 give 123.
	 */
	public static int readDigits(final DigitField field, final int[] values, final int end) {
		final int digits = field.digits();
		int result = 0;
		for (int i = digits - 1; i >= 0; i--) {
			result = result * 10 + GameEngine.digitAt(values[end - 1 - i]);
		}
		return result;
	}

	/**
	 * Returns the path whose end cell has the smallest row. Scanning from the end with a strict
	 * comparison means ties keep the higher index.
	 */
	public static int lowestIndex(final int count, final TextBuffer[] paths, final StateRecord map) {
		int index = 0;
		int lowest = 99999;
		for (int i = count - 1; i >= 0; i--) {
			final int row = map.rowOf(lastEntry(paths[i]));
			if (row < lowest) {
				lowest = row;
				index = i;
			}
		}
		return index;
	}

	/**
	 * Only rows that carry a slider count toward the widest title.
	 */
	private static short widestLabel(final Carousel menu) {
		short widest = 0;
		for (int i = menu.itemCount() - 1; i >= 0; i--) {
			final Element box = menu.item(i);
			if (GameEngine.hasSlider(box)) {
				final short width = ((Label) box.child(0)).textWidth();
				if (width > widest) {
					widest = width;
				}
			}
		}
		return widest;
	}

	/**
	 * Isometric axes: one x step moves (74, 20) and one y step moves (−36, 70), and then the
	 * offset is added. (1, 0) with no offset gives (74, 20).
	 */
	private static int isoTransform(final int x, final int y, final int dx, final int dy) {
		return packShorts((short) (x * 74 + y * -36 + dx), (short) (x * 20 + y * 70 + dy));
	}

	/**
	 * Compares the built string with the MIDlet-Version property and appends -Error when they
	 * differ. A missing property reads as NULL, which a dotted version string cannot match.
	 */
	public static TextBuffer appVersion() {
		final TextBuffer version = new TextBuffer(versionString(), 4);
		if (new TextBuffer(appProperty(fromString("MIDlet-Version")), 4).matches(version)) {
			return version;
		}
		version.append(fromString("-Error"));
		return version;
	}

	// converts a 16.16 fixed-point value to the given number of fraction bits
	private static int rescale(final int value, final int bits) {
		GameEngine.fixedPoint();
		if (bits == 16) {
			return fixedOf(value);
		}
		if (bits < 16) {
			return fixedOf(value >> 16 - bits);
		}
		return fixedOf(value << bits - 16);
	}

	/**
	 * The target receives a new TextBuffer built from the source text rather than the same object;
	 * a null text stays null.
	 */
	private static void copyLabel(final Label source, final Label target) {
		target.setFont(source.font);
		target.setStyle(source.style);
		target.setAlignment(source.alignment);
		TextBuffer text = source.text;
		if (text != null) {
			text = new TextBuffer(text, 4);
		}
		target.setText(text);
	}

	/**
	 * Packs the point at the canvas's bottom-right corner, shifted by 92 and 98, after conversion
	 * through GameEngine.toScreen. canvasTop uses the same x and the top minus 80, without
	 * conversion.
	 */
	public static int canvasAnchor(final DrawTarget canvas) {
		final short left = canvas.left();
		final short top = canvas.top();
		return convertViaEngine((short) ((short) (left + canvas.width()) + 92),
				(short) ((short) (top + canvas.height()) + 98));
	}

	public static short[] newTriple(final int first, final int second, final int third) {
		final short[] values = new short[3];
		values[0] = (short) first;
		values[1] = (short) second;
		values[2] = (short) third;
		return values;
	}

	public static short[] newQuad(final short first, final short second, final short third, final short fourth) {
		final short[] values = new short[4];
		values[0] = first;
		values[1] = second;
		values[2] = third;
		values[3] = fourth;
		return values;
	}

	/**
	 * Won rounds map to result 1 and lost ones to result 3; a round that is neither returns null.
	 */
	public static RoundResult createRoundResult() {
		final RoundState state = GameEngine.pendingRound();
		RoundResult result = null;
		if (state.isWon()) {
			result = new RoundResult(1);
		} else if (state.isLost()) {
			result = new RoundResult(3);
		}
		return result;
	}

	/**
	 * Kinds 0 and 1 add their offsets, and other kinds project with no offset.
	 */
	public static int isoOffset(final int x, final int y, final int kind) {
		int dx = 0;
		int dy = 0;
		if (kind == 0) {
			dx = -12;
			dy = 22;
		} else if (kind == 1) {
			dx = 18;
			dy = -33;
		}
		return isoTransform(x, y, dx, dy);
	}

	public static boolean samePair(final short[] first, final short[] second) {
		return second[0] == first[0] && second[1] == first[1];
	}

	/**
	 * When an earlier popup lies underneath, only GameEngine.animatePopup runs, and app.popup is
	 * not changed here. Otherwise the popup is hidden, the overlay cleared, app.popup set to null
	 * and the layer detached.
	 */
	public static void closePopup(final int key) {
		final AppBase app = currentApp();
		final PopupLayer popup = app.popup;
		final PopupLayer previous = popup.previous;
		if (previous != null) {
			GameEngine.animatePopup((byte) 1, previous, key);
			return;
		}
		app.hidePopup();
		GameEngine.overlay().clear();
		app.popup = null;
		popup.setParent(null);
	}

	/**
	 * Computes (value << bits) / divisor in 64 bits so the shift cannot overflow before dividing;
	 * the divisor comes first. Example: bits 16, value 1 and divisor 2 give 32768, one half.
	 */
	public static int divideFixed(final int divisor, final int bits, final int value) {
		GameEngine.fixedPoint();
		return fixedOf((int) (((long) value << bits) / divisor));
	}

	/**
	 * Post-order: each child's subtree is detached before the child itself, and the node last. The
	 * loop runs childCount times and each time takes whatever is child 0 at that moment.
	 */
	public static void detachAll(final ViewLayout layout) {
		if (layout instanceof Widget) {
			final Widget widget = (Widget) layout;
			for (int i = widget.childCount() - 1; i >= 0; i--) {
				detachAll(widget.child(0));
			}
		}
		layout.setParent(null);
	}

	/**
	 * Falls back to the text NULL when no MIDlet is set, which raises the caught
	 * NullPointerException, or when the property is absent.
	 */
	public static TextBuffer appProperty(final TextBuffer key) {
		final String name = textOf(key);
		String value = "NULL";
		try {
			value = ((MIDlet) globals().midlet).getAppProperty(name);
		} catch (NullPointerException e) {
		}
		if (value == null) {
			value = "NULL";
		}
		return fromString(value);
	}

	public static int[] newIntTriple(final int first, final int second, final int third) {
		final int[] values = new int[3];
		values[0] = first;
		values[1] = second;
		values[2] = third;
		return values;
	}

	/**
	 * Returns the first matching index from the front, or −1 when none matches.
	 */
	public static int indexOfTag(final Carousel list, final int tag) {
		final int count = list.itemCount();
		for (int i = 0; i < count; i++) {
			if (list.item(i).tag == tag) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Swaps contents through a temporary copy, so both objects keep their identity and their array
	 * slots.
	 */
	private static void swapBuffers(final TextBuffer first, final TextBuffer second) {
		final TextBuffer saved = new TextBuffer(second, 1);
		second.assign(first);
		first.assign(saved);
	}

	private static int distanceTo(final TextBuffer path, final short x, final short y, final CoordMap map) {
		final int position = map.position(lastEntry(path));
		return checked(GameEngine.distance(x, y, GameEngine.highShort(position), lowShort(position)));
	}

	public static int canvasTop(final DrawTarget canvas) {
		final short left = canvas.left();
		final short top = canvas.top();
		return packShorts((short) ((short) (left + canvas.width()) + 92), (short) (top - 80));
	}

	public static short[] copyPair(final short[] values) {
		final short[] copy = new short[2];
		copy[0] = values[0];
		copy[1] = values[1];
		return copy;
	}

	/**
	 * Inclusive on both ends and uses the small generator, so bounds 0 and 5 give 0 to 5. Equal
	 * bounds skip the generator and leave the seed as it is.
	 */
	public static short randomBetween(final short min, final short max) {
		if (max == min) {
			return min;
		}
		return (short) (min + nextRandom(true) % (max - min + 1));
	}

	/**
	 * 1 maps to bit 1, 2 to bit 4 and 3 to bit 2; anything else gives 0.
	 */
	public static int flagBits(final int value) {
		int bits = 0;
		if (value == 1) {
			bits = 1;
		} else if (value == 2) {
			bits = 4;
		} else if (value == 3) {
			bits = 2;
		}
		return bits;
	}

	/**
	 * Columns below 6 map to value / 7 × 5 + column, and other columns to 31 + value.
	 * fromCellIndex reverses this: toCellIndex(14, 1) = 11 and fromCellIndex(11) = 14.
	 */
	public static short toCellIndex(final int value, final int column) {
		short index;
		if (column < 6) {
			index = (short) (value / 7 * 5 + column);
		} else {
			index = (short) (31 + value);
		}
		return index;
	}

	public static short[] copyPairInto(final short[] source, final short[] target) {
		target[0] = source[0];
		target[1] = source[1];
		return target;
	}

	/**
	 * Created on first call and kept in globals. scaleByVolume and raiseVolume read
	 * globals().sounds directly, so this must have run before them.
	 */
	public static VolumeController soundManager() {
		if (globals().sounds == null) {
			globals().sounds = new VolumeController();
		}
		return globals().sounds;
	}

	/**
	 * Inclusive on both ends and uses the 31-bit generator, so min 0 and max 5 give 0 to 5.
	 */
	public static int randomRange(final int min, final int max) {
		if (max == min) {
			return min;
		}
		return min + nextRandom(false) % (max - min + 1);
	}

	/**
	 * Steps are added as 9, 8, 6, 4, 2, with the index starting at −1 and the marked flag clear.
	 * nextStep lowers the index, so advanceStartup handles the steps from the last added back to
	 * the first.
	 */
	public static int[] newStartupState() {
		final int[] steps = new int[12];
		GameEngine.markStep(false, steps);
		setStepIndex(-1, steps);
		GameEngine.addStep(9, steps);
		GameEngine.addStep(8, steps);
		GameEngine.addStep(6, steps);
		GameEngine.addStep(4, steps);
		GameEngine.addStep(2, steps);
		return steps;
	}

	/**
	 * Only events −125, −126 and −127 scroll, and only for active elements.
	 */
	private static void applyScroll(final Element element, final int event, final boolean forward) {
		if ((event == -125 || event == -126 || event == -127) && element.active) {
			GameEngine.scrollElement(element, forward);
		}
	}

	public static void moveChildren(final Widget from, final Widget to) {
		for (int i = from.childCount() - 1; i >= 0; i--) {
			from.child(0).setParent(to);
		}
	}

	/**
	 * The size short is consumed even when nothing more is available; in that case the data passed
	 * in is returned.
	 */
	private static byte[] readBlob(final StreamReader reader, byte[] data) {
		final short size = reader.readShort();
		if (StreamReader.isAvailable()) {
			data = reader.readBytes(GameEngine.blobLength(size));
		}
		return data;
	}

	/**
	 * Kinds 0 and 2 give 2, kind 1 gives 3, and all others give 6.
	 */
	public static int sizeFor(final int kind) {
		int size;
		if (kind != 0 && kind != 2) {
			if (kind == 1) {
				size = 3;
			} else {
				size = 6;
			}
		} else {
			size = 2;
		}
		return size;
	}

	private boolean checkSettingsLoaded() {
		return isSettingsLoaded();
	}

	/**
	 * Kinds 0 and 1 share one origin and every other kind gets the second. The pair is packed x
	 * high, y low.
	 */
	public static int originFor(final int kind) {
		int x;
		int y;
		if (kind != 0 && kind != 1) {
			x = 121;
			y = 107;
		} else {
			x = 136;
			y = 123;
		}
		return packShorts((short) x, (short) y);
	}

	/**
	 * Each slot gets a freshly constructed object, so no two entries share one; the other array
	 * builders below follow the same pattern.
	 */
	public static Cell[] newCells(final int count) {
		final Cell[] cells = new Cell[count];
		for (int i = 0; i < count; i++) {
			cells[i] = new Cell(1);
		}
		return cells;
	}

	public static Marker[] newMarkers(final int count) {
		final Marker[] markers = new Marker[count];
		for (int i = 0; i < count; i++) {
			markers[i] = new Marker(2);
		}
		return markers;
	}

	public static TextBuffer[] newBuffers(final int count) {
		final TextBuffer[] buffers = new TextBuffer[count];
		for (int i = 0; i < count; i++) {
			buffers[i] = new TextBuffer(4);
		}
		return buffers;
	}

	public static SoundChannel[] newChannels(final int count) {
		final SoundChannel[] channels = new SoundChannel[count];
		for (int i = 0; i < count; i++) {
			channels[i] = new SoundChannel(0);
		}
		return channels;
	}

	/**
	 * Computes factor × value × volume >> 16, so volume acts as a 16-bit fraction;
	 * globals().sounds must exist.
	 */
	private static int scaleByVolume(final short value, final int factor) {
		return factor * value * globals().sounds.volume >> 16;
	}

	/**
	 * The result is end − start, normalized by GameEngine.normalizeAngle.
	 */
	public static int wrapDiff(final int start, final int end) {
		GameEngine.fixedPoint();
		return GameEngine.normalizeAngle(end - start);
	}

	/**
	 * Sets playMode only; this constructor prepares no subsystem.
	 */
	public GameController(final int playMode, final int variant) {
		setPlayMode(playMode);
	}

	public static int shiftLeft(final int shift, final int value) {
		GameEngine.fixedPoint();
		checked(value);
		return value << shift;
	}

	/**
	 * Relative paths get a new buffer as base, and others use GameEngine.basePath(); the path is
	 * appended to the base.
	 */
	public static ArchiveReader openArchiveAt(final TextBuffer path, final boolean relative) {
		TextBuffer base = GameEngine.basePath();
		if (relative) {
			base = newTextBuffer();
		}
		return new ArchiveReader(base.concat(path));
	}

	/**
	 * Panels with flag 4 switch to screen mode 1 and all others to mode 2, through the controller
	 * App returns for mode changes.
	 */
	private static void applyPanelMode(final View panel) {
		final GameController controller = App.modeController();
		int newMode = 1;
		if (!panel.hasFlag(4)) {
			newMode = 2;
		}
		controller.setScreenMode(newMode);
	}

	public static void clearBuffers(final TextBuffer[] buffers, final int count) {
		for (int i = 0; i < count; i++) {
			clearBuffer(buffers[i]);
		}
	}

	/**
	 * Packs, in the high half, the first index whose row is at least row, and in the low half
	 * GameEngine.upperBound's result for column, searched from that index to high.
	 */
	public static int rangeKey(final StateRecord map, final short row, final short column, final short low,
			final short high) {
		final short start = lowerBound(map, row, low, high);
		return packShorts(start, GameEngine.upperBound(map, column, start, high));
	}

	public static short[][] newPairs(final int count) {
		final short[][] pairs = new short[count][];
		for (int i = 0; i < count; i++) {
			pairs[i] = newPair();
		}
		return pairs;
	}

	/**
	 * Does nothing once popupDismissed is set. Otherwise the current popup gets event −110
	 * dispatched to itself, and the flag is set even when no popup exists.
	 */
	public static void dismissPopup() {
		final AppBase app = currentApp();
		if (!app.popupDismissed) {
			final ViewLayout popup = app.popup;
			if (popup != null) {
				popup.dispatch(popup, -110, -1);
			}
			app.popupDismissed = true;
		}
	}

	public static int[] createPaletteIndexes() {
		final int[] indexes = new int[256];
		for (int i = 0; i < 256; i++) {
			indexes[i] = i;
		}
		return indexes;
	}

	/**
	 * Places rule in the first null slot. With no null slot, the scan runs past the end and throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void addRule(final Rule rule, final Rule[] rules) {
		int i = 0;
		while (rules[i] != null) {
			i++;
		}
		rules[i] = rule;
	}

	public final void clearAll() {
		storeAllSlots();
		saveBank();
	}

	/**
	 * Replaces the shared canvas with a new ClipRenderer over values and reports whether a canvas
	 * is installed.
	 */
	public static boolean installCanvas(final int[] values) {
		final DrawTarget created = createCanvas(values);
		GameEngine.canvas = null;
		GameEngine.canvas = created;
		return GameEngine.canvas != null;
	}

	/**
	 * Uses String.getBytes, which follows the platform's default encoding.
	 */
	public static TextBuffer fromString(final String value) {
		final byte[] bytes = value.getBytes();
		final TextBuffer text = new TextBuffer(4);
		text.copyFrom(bytes, 0, bytes.length);
		return text;
	}

	public static LinkOpener linkOpener() {
		final Globals state = globals();
		if (state.linkOpener == null) {
			state.linkOpener = new LinkOpener();
		}
		return state.linkOpener;
	}

	public static boolean equalsFixed(final int first, final int second) {
		GameEngine.fixedPoint();
		return second == first;
	}

	private static boolean isBelow(final int limit, final int value) {
		GameEngine.fixedPoint();
		return value < limit;
	}

	/**
	 * Eight shorts per entry, so a count of 3 reads 24 shorts.
	 */
	private static short[] readShortBlock(final StreamReader reader) {
		return reader.readShorts(reader.readShort() << 3);
	}

	/**
	 * Puts the first argument in the high 16 bits and the second in the low 16, both masked, so
	 * (1, −1) gives 0x0001FFFF.
	 */
	public static int packShorts(final short high, final short low) {
		return (high & 0xffff) << 16 | (low & 0xffff) << 0;
	}

	/**
	 * Adds one because level 1 of the search holds start itself, so depth counts steps beyond it.
	 */
	public static int findPathsWithin(final StateRecord map, final short start, final short previous,
			final TextBuffer[] paths, final int depth) {
		return findPaths(map, start, previous, paths, depth + 1);
	}

	/**
	 * Returns −1 when writing failed; otherwise it returns the length of the whole data array,
	 * even if a shorter length was written.
	 */
	public static int saveRecord(final TextBuffer name, final byte[] data, final int length) {
		final byte[] stored = accessRecordStore(name, data, length, true);
		if (stored == null) {
			return -1;
		}
		return stored.length;
	}

	public static int fromCellIndex(final short index) {
		int value;
		if (index >= 31) {
			value = index - 31;
		} else {
			value = (index - 1) / 5 * 7;
		}
		return value;
	}

	/**
	 * Each call asks for 51 more; any limit is left to VolumeController.setVolume.
	 */
	public static void raiseVolume() {
		final VolumeController sounds = globals().sounds;
		sounds.setVolume((short) (sounds.volume + 51));
	}

	/**
	 * Counts bytes before the first zero. Text without a zero runs past the end and throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int stringLength(final byte[] text) {
		int length;
		for (length = 0; text[length] != 0; length++) {
		}
		return length;
	}

	public static void copyBytes(final byte[] target, final byte[] source, final int targetIndex, final int sourceIndex, final int length) {
		System.arraycopy(source, sourceIndex, target, targetIndex, length);
	}

	private static int absFixed(final int value) {
		GameEngine.fixedPoint();
		if (value < 0) {
			return negate(value);
		}
		return value;
	}

	/**
	 * Clears the marked flag so the next step's one-time work runs, moves the index down by one,
	 * and returns the new current step.
	 */
	private static int nextStep(final int[] steps) {
		GameEngine.markStep(false, steps);
		setStepIndex(stepIndex(steps) - 1, steps);
		return currentStep(steps);
	}

	private boolean navigationCommandImpl(final int command) {
		return handleNavigationCommand(command);
	}

	private void showPanelImpl(final View panel) {
		setStackPanel(panel);
	}

	private boolean processCommand(final int command) {
		return processCommandChain(command);
	}

	private boolean stateCommandImpl(final int command) {
		return handleStateCommand(command);
	}

	private void openPanelImpl(final View panel) {
		pushPanel(panel);
	}

	private boolean menuCommandImpl(final int command) {
		return handleMenuCommand(command);
	}

	private boolean goBackHandledInternal() {
		return goBackHandled();
	}

	private boolean routeCommand(final int command) {
		return relayCommand(command);
	}

	private boolean forwardCommand(final int command) {
		return passCommand(command);
	}

	private void reloadSettingsImpl() {
		reloadAndRefresh();
	}

	private boolean tryPushDetailImpl() {
		return pushDetailPanel();
	}

	private void attachImpl(final ViewStack stack, final ViewState state) {
		bindStack(stack, state);
	}

	private View buildPanel(final int panelId) {
		return createPanel(panelId);
	}

	private boolean openStartScreensImpl() {
		return pushStartScreens();
	}

	private void reshowPanelInternal() {
		reshowPanel();
	}

	private View buildExtraPanel(final int panelId) {
		return createExtraPanel(panelId);
	}

	private void queueCommandImpl(final int command) {
		runCommand(command);
	}

	private void goBackImpl() {
		popPanel();
	}

	public static void copyBuffer(final TextBuffer source, final TextBuffer target) {
		if (target != source) {
			target.assign(source);
		}
	}

	/**
	 * Maps the key through the secondary controller's shortcut table and then through
	 * GameEngine.mapShortcut.
	 */
	public static int shortcutValue(final int key) {
		GameEngine.fixedPoint();
		return GameEngine.mapShortcut(getSecondary().shortcutFor(key));
	}

	/**
	 * Menu strings are fields 135 onward of resource 147474, so index 2 reads field 137.
	 */
	public static TextBuffer menuText(final int index) {
		return asTextBuffer(loadReader(147474).field(135 + index));
	}

	/**
	 * Slot order matters: storeSlotImpl and applyBankSlotImpl treat slot 0 as the profile and slot
	 * 1 as the level, while rounds use slot 2 or 3 from slotCountFor and slotCountForRound.
	 */
	private static StorageSlot[] newSlots() {
		final StorageSlot[] slots = new StorageSlot[4];
		slots[0] = new StorageSlot(22);
		slots[1] = new StorageSlot(285);
		slots[2] = new StorageSlot(156);
		slots[3] = new StorageSlot(137);
		return slots;
	}

	public static int reverseIndex(final int count, final int index) {
		return count - index - 1;
	}

	private static void disableSlot(final int slot) {
		App.menuController().slotEntry(slot).setEnabled(false);
	}

	private static RoundState roundInPlay() {
		return GameEngine.round;
	}

	public static RoundState activeRound() {
		return roundField();
	}

	private static RoundState roundField() {
		return GameEngine.round;
	}

	/**
	 * Rounds without partners use slot 2, and others use slot 3.
	 */
	private static int slotCountForRound(final RoundState state) {
		int count;
		if (state.partnerCount() == 0) {
			count = 2;
		} else {
			count = 3;
		}
		return count;
	}

	/**
	 * Reads fields of resource 204825 as ints, starting at field 0.
	 */
	public static int configValue(final int index) {
		return loadReader(204825).intField(0 + index);
	}

	// folds an index of a 42-step circle onto the first quarter
	private static int foldAngle(int angle) {
		// Steps 0 to 10 stay as they are; 11 to 21 mirror to 21 − angle, 22 to 31 shift to angle −
		// 21, and 32 and up mirror to 42 − angle. Example: 15 becomes 6, 25 becomes 4 and 35
		// becomes 7. sinePositive and cosinePositive supply the signs.
		if (angle > 10) {
			if (angle <= 21) {
				angle = 21 - angle;
			} else if (angle <= 31) {
				angle -= 21;
			} else {
				angle = 42 - angle;
			}
		}
		return angle;
	}

	/**
	 * Sine is non-negative for steps 0 to 21, the first half of the 42 steps.
	 */
	private static boolean sinePositive(final int angle) {
		return angle < 22;
	}

	/**
	 * Cosine is negative from step 11 to step 31 inclusive.
	 */
	private static boolean cosinePositive(final int angle) {
		if (11 <= angle && angle <= 31) {
			return false;
		}
		return true;
	}

	/**
	 * radius is an index into GameEngine.radiusTable, not a length. The table value is multiplied
	 * by the sine with 16 fraction bits.
	 */
	public static int sinScaled(final int angle, final int radius) {
		return checked(GameEngine.multiply(checked(radiusOf(radius)), 16, checked(sineOf(angle))));
	}

	public static int cosScaled(final int angle, final int radius) {
		return checked(GameEngine.multiply(checked(radiusOf(radius)), 16, checked(cosineOf(angle))));
	}

	private static int radiusOf(final int index) {
		return fixedOf(GameEngine.radiusTable[index]);
	}

	private static int cosineOf(final int angle) {
		final int folded = foldAngle(angle);
		final boolean positive = cosinePositive(angle);
		final int value = fixedOf(GameEngine.cosTable[folded]);
		if (positive) {
			return value;
		}
		return negate(value);
	}

	private static int sineOf(final int angle) {
		final int folded = foldAngle(angle);
		final boolean positive = sinePositive(angle);
		final int value = fixedOf(GameEngine.sineTable[folded]);
		if (positive) {
			return value;
		}
		return negate(value);
	}

	public static int tiltConstant() {
		return fixedOf(3604);
	}

	// projects a point through a fixed rotation and perspective into packed screen coordinates
	public static int project3d(final int x, final int y, final int z) {
		// Camera transform: x is negated, y and z are mixed through the m11, m12, m21 and m22
		// terms, and z is shifted by tz. The perspective step divides px and py by pz and then by
		// focal. The result is halved and scaled by 2377 before it leaves fixed point.
		final int focal = fixedOf(14614);
		final int focalY = checked(focal);
		final int m00 = fixedOf(-65536);
		final int m10 = fixedOf(0);
		final int m20 = fixedOf(0);
		final int m01 = fixedOf(0);
		final int m11 = fixedOf(46361);
		final int m21 = fixedOf(-46361);
		final int m02 = fixedOf(0);
		final int m12 = fixedOf(46320);
		final int m22 = fixedOf(46320);
		final int tx = fixedOf(0);
		final int ty = fixedOf(0);
		final int tz = fixedOf(-693460);
		final int xTerm = GameEngine.multiply(m00, 16, x);
		final int xSum = GameEngine.add(GameEngine.multiply(m01, 16, y), xTerm);
		final int px = checked(GameEngine.add(tx, GameEngine.add(GameEngine.multiply(m02, 16, z), xSum)));
		final int yTerm = GameEngine.multiply(m10, 16, x);
		final int ySum = GameEngine.add(GameEngine.multiply(m11, 16, y), yTerm);
		final int py = checked(GameEngine.add(ty, GameEngine.add(GameEngine.multiply(m12, 16, z), ySum)));
		final int zTerm = GameEngine.multiply(m20, 16, x);
		final int zSum = GameEngine.add(GameEngine.multiply(m21, 16, y), zTerm);
		final int pz = checked(GameEngine.add(tz, GameEngine.add(GameEngine.multiply(m22, 16, z), zSum)));
		final int screenX = divideFixed(focal, 16, divideFixed(pz, 16, px));
		final int screenY = divideFixed(focalY, 16, divideFixed(pz, 16, py));
		final int halfX = divideFixed(fixedOf(131072), 16, screenX);
		final int pixelX = GameEngine.fromFixed(16, GameEngine.multiply(GameEngine.toFixed(2377, 16), 16, halfX));
		final int halfY = divideFixed(fixedOf(131072), 16, screenY);
		return packShorts((short) pixelX,
				(short) GameEngine.fromFixed(16, GameEngine.multiply(GameEngine.toFixed(2377, 16), 16, halfY)));
	}

	/**
	 * Takes channel 0 from the shared VolumeController and enables both the sound flag and the
	 * audio system.
	 */
	private void initSound() {
		soundChannel = soundManager().getChannel(0);
		soundOn = true;
		GameEngine.audio().setEnabled(true);
	}

	private static void initModeTwo() {
		GameEngine.screenMode = 2;
	}

	/**
	 * Both bank names share a prefix ending in a, followed by new TextBuffer(1, 4) or new
	 * TextBuffer(2, 4). Each bank gets its own new set of four slots.
	 */
	private void initBanks() {
		final TextBuffer prefix = new TextBuffer(newTextBuffer().concat(fromString("a")), 4);
		primaryBank = new StorageBank(prefix.concat(new TextBuffer(1, 4)), newSlots(), 4, 0);
		backupBank = new StorageBank(prefix.concat(new TextBuffer(2, 4)), newSlots(), 4, 0);
	}

	private static void clearRound() {
		GameEngine.round = null;
	}

	private void initBuffers() {
		itemKinds = new TextBuffer(1);
		shortcuts = new TextBuffer(1);
	}

	/**
	 * Slot 3 has no case in storeSlotImpl, so only slots 0 to 2 write anything. The bank is saved
	 * once after the loop.
	 */
	private void storeSlots() {
		for (int i = 0; i < 4; i++) {
			storeSlot(i);
		}
		saveBank();
	}

	private void applyBankSlots() {
		for (int i = 0; i < 4; i++) {
			applyBankSlot(i);
		}
	}

	/**
	 * The slot object comes from the menu controller's primary bank, whichever controller creates
	 * the round.
	 */
	private static void assignSlotImpl(final RoundState state, final int slot) {
		state.setSlot(App.menuController().slotEntry(slot));
	}

	private void playEffectOnce(final int id) {
		playEffect(id, false);
	}

	private void playEffectInternal(final int id, final boolean loop) {
		playEffectRelay(id, loop);
	}

	private boolean menuCommand(final int command) {
		return menuCommandImpl(command);
	}

	private void playEffectForward(final int id, final boolean loop) {
		playSoundDispatch(id, loop);
	}

	private void applyVolume(final int level) {
		if (isAudioOn()) {
			GameEngine.audio().setVolume(level);
		}
	}

	private View lookupPanel(final int panelId) {
		return buildPanel(panelId);
	}

	private boolean openStartScreensInternal() {
		return openStartScreensImpl();
	}

	/**
	 * Loads both banks, merges them into primaryBank, then restores the profile and level slots.
	 * It can run once per initBanks, because the merge sets backupBank to null.
	 */
	private int loadBanksImpl() {
		primaryBank.load(0);
		backupBank.load(0);
		mergeBanks();
		applyBanks();
		return 3;
	}

	private void runCommand(final int command) {
		handleCommand(command);
	}

	private static int screenModeValue() {
		return GameEngine.screenMode;
	}

	/**
	 * Pushes the meter panel only when the scene controller (id 29) is on top. The push is not
	 * shown here; the callers show or cover it.
	 */
	private boolean pushDetailPanel() {
		boolean pushed = false;
		final ViewState state = viewState;
		final View panel = panelOf(state);
		if (panel != null && panel.id == 29) {
			GameEngine.pushView(getPanel(-36), state);
			pushed = true;
		}
		return pushed;
	}

	/**
	 * Turning sound off stops the channel; turning it on resumes nothing. playSoundImpl ignores
	 * requests while soundOn is false.
	 */
	private void applySoundOn(final boolean enabled) {
		soundOn = enabled;
		if (!enabled) {
			soundChannel.stop();
		}
	}

	private View lookupExtraPanel(final int panelId) {
		return buildExtraPanel(panelId);
	}

	/**
	 * The order sets priority: state codes (-81, -91, -92) come first, then navigation, whose
	 * default opens any panel createPanel or createExtraPanel can build, and only then menu
	 * actions. No menu code is one of those panel codes, so each menu code reaches
	 * handleMenuCommand.
	 */
	private boolean processCommandChain(final int command) {
		boolean handled = tryStateCommand(command);
		if (!handled) {
			handled = tryNavigationCommand(command);
		}
		if (!handled) {
			handled = tryMenuCommand(command);
		}
		return handled;
	}

	/**
	 * Mode 3 blanks soft keys 26 and 27, and other modes give them 5 and 6. Soft key 12 gets 5 in
	 * every mode, and the previous mode is returned.
	 */
	private int applyScreenMode(final int newMode) {
		final int previousMode = GameEngine.screenMode;
		GameEngine.screenMode = newMode;
		final AppBase app = GameEngine.app();
		if (newMode == 3) {
			app.setSoftKey(26, 0);
			app.setSoftKey(27, 0);
		} else {
			app.setSoftKey(26, 5);
			app.setSoftKey(27, 6);
		}
		app.setSoftKey(12, 5);
		return previousMode;
	}

	private void goBackInternal() {
		goBackImpl();
	}

	private StorageSlot slotEntryForWriteImpl(final int index) {
		return primaryBank.slot(index, 1);
	}

	private boolean navigationCommand(final int command) {
		return navigationCommandImpl(command);
	}

	private void resetSoundImpl() {
		resetSoundInternal();
	}

	private boolean checkSecondSlot() {
		return primaryBank.load(1);
	}

	private void playSoundForward(final int id, final boolean loop) {
		playSoundDispatch(id, loop);
	}

	/**
	 * The id list ends at the 0 entry. Every panel after the first gets flag 8, and unregistered
	 * apps get the prompt pushed on top. Only the final top panel is shown, and true is returned
	 * in every case.
	 */
	private boolean pushStartScreens() {
		final int[] panelIds = new int[5];
		panelIds[0] = -32;
		panelIds[1] = -31;
		panelIds[2] = -24;
		panelIds[3] = -30;
		panelIds[4] = 0;
		for (int i = 0; panelIds[i] != 0; i++) {
			final View panel = getPanel(panelIds[i]);
			if (panel != null) {
				if (i > 0) {
					panel.setFlag(8);
				}
				GameEngine.pushView(panel, viewState);
			}
		}
		if (!App.isRegistered()) {
			final ViewState state = viewState;
			GameEngine.pushView(getPanel(-51), state);
		}
		showPanel(panelOf(viewState));
		return true;
	}

	/**
	 * Requests made while soundOn is false are dropped, not queued. Otherwise the sound for id,
	 * the loop flag and play all go to the one shared channel.
	 */
	private void playSoundImpl(final int id, final boolean loop) {
		if (soundOn) {
			this.soundChannel.setSound(GameEngine.soundFor(id));
			this.soundChannel.setLooping(loop);
			this.soundChannel.play();
		}
	}

	/**
	 * Writes all slots through the menu controller, which also saves its bank, then sets status 1
	 * on the top view when there is one.
	 */
	private void reloadAndRefresh() {
		App.menuController().storeAllSlots();
		final View top = ViewStack.top();
		if (top != null) {
			top.setStatus(1);
		}
	}

	private boolean goBackHandledImpl() {
		return goBackHandledInternal();
	}

	private static boolean audioFlag() {
		return GameEngine.audio().enabled;
	}

	private void bindStack(final ViewStack stack, final ViewState state) {
		viewStack = stack;
		viewState = state;
	}

	private void reshowPanelImpl() {
		reshowPanelInternal();
	}

	/**
	 * Slot 0 saves the profile and slot 1 the level, both into primaryBank's write form. Slot 2
	 * delegates to the primary controller's round update, which picks slot 2 or 3 itself. Other
	 * indexes do nothing.
	 */
	private void storeSlotImpl(final int index) {
		final StorageBank bank = primaryBank;
		switch (index) {
		case 0:
			App.profile().saveState(bank.slot(0, 1));
			return;
		case 1:
			App.level().saveState(bank.slot(1, 1));
			return;
		case 2:
			getPrimary().updateRoundSlot();
			break;
		default:
			break;
		}
	}

	private short soundIdImpl() {
		return soundChannel.soundId();
	}

	/**
	 * The mode setup codes share one pattern. −1 (solo), −4 (preset) and −10 (multi) set up the
	 * level and issue −96; −2, −5 and −11 pop the top view first. −3, −6 and −12 issue the same
	 * code through queueCommand, which runs it at once through handleCommand. −96 then opens the
	 * slot toggle (−41) for slot-based levels, or the level menu otherwise.
	 */
	private boolean handleMenuCommand(final int command) {
		final App app = GameEngine.app();
		final GameController controller = App.primaryController();
		final Level level = currentLevel();
		boolean handled = true;
		switch (command) {
		case -96:
			if (GameEngine.usesSlots(level)) {
				handleCommand(-41);
				break;
			}
			openLevel(level);
			break;
		case -85:
			App.restart();
			handleCommand(-77);
			break;
		case -84:
		case -82:
			// −84 and −82 build a new round on the primary controller and then open the scene with
			// a cleared state (−88); −9 resets the round instead of building one.
			controller.beginRound(level);
			handleCommand(-88);
			break;
		case -83:
			// −83, −22 and −14 first save the slot of an unfinished round. −22 then opens the
			// scroll panel with a cleared state, and −14 goes on to exit through −76.
			controller.updateRoundSlot();
			break;
		case -80:
			reloadSettings();
			break;
		case -76:
			app.exit();
			break;
		case -75:
			SettingsBridge.setLoopFlag(false);
			break;
		case -74:
			SettingsBridge.setLoopFlag(true);
			break;
		case -68:
			SettingsBridge.setEnabledFlag(false);
			break;
		case -67:
			SettingsBridge.setEnabledFlag(true);
			break;
		case -22:
			controller.updateRoundSlot();
			handleCommand(-87);
			break;
		case -18:
			GameEngine.popView(viewState);
			disableSlotUnlessPreset(level);
			openLevel(level);
			break;
		case -14:
			controller.updateRoundSlot();
			handleCommand(-76);
			break;
		case -12:
			queueCommand(-10);
			break;
		case -11:
			GameEngine.popView(viewState);
			handleCommand(-10);
			break;
		case -10:
			level.mode = 1;
			level.preset = false;
			handleCommand(-96);
			break;
		case -9:
			controller.resetRoundState();
			handleCommand(-88);
			break;
		case -6:
			queueCommand(-4);
			break;
		case -5:
			GameEngine.popView(viewState);
			handleCommand(-4);
			break;
		case -4:
			level.preset = true;
			handleCommand(-96);
			break;
		case -3:
			queueCommand(-1);
			break;
		case -2:
			GameEngine.popView(viewState);
			handleCommand(-1);
			break;
		case -1:
			level.mode = 0;
			level.preset = false;
			handleCommand(-96);
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	/**
	 * Finishes the current round when there is one, then disables the mode's slot unless the level
	 * is preset.
	 */
	private static void finishRoundImpl() {
		if (GameEngine.round != null) {
			GameEngine.round.finish();
		}
		disableSlotUnlessPreset(currentLevel());
	}

	/**
	 * Ignored when no element is active or the active one is not highlightable.
	 */
	private void applyHighlight(final boolean highlighted) {
		if (activeElement != null && activeElement.highlightable) {
			activeElement.setHighlighted(highlighted);
		}
	}

	private void setPlayMode(final int value) {
		playMode = (byte) value;
		if (value != 0) {
			return;
		}
	}

	private void stopSoundImpl() {
		stopSoundInternal();
	}

	/**
	 * The active element's first child must be a Label.
	 */
	private Label activeLabel() {
		return (Label) activeElement.child(0);
	}

	private StorageSlot slotEntryImpl(final int index) {
		return primaryBank.slot(index, 0);
	}

	private boolean stateCommand(final int command) {
		return stateCommandImpl(command);
	}

	/**
	 * Builds -43, -44 and the -47/-48 toggles here; -42 is an alias of -44. -49 and -50 try to
	 * open the service account's primary or secondary link and fall back to the scroll panel (-87)
	 * only when opening fails. On success they return null, so handleCommand reports them
	 * unhandled. Other codes give null.
	 */
	private View createExtraPanel(final int panelId) {
		View panel = null;
		final OnlineService service = App.onlineService();
		if (panelId == -43) {
			panel = new PanelLayout(16, 81930, 13, 14, 0, 8, -77, 6);
		} else if (panelId != -47 && panelId != -48) {
			if (panelId == -44) {
				panel = new ResizableFrame(17, 114702);
			} else if (panelId == -42) {
				panel = getExtraPanel(-44);
			} else if (panelId == -49) {
				final boolean secure = OnlineService.preferSecure();
				final TextBuffer link = new TextBuffer(OnlineService.primaryLink(service.account), 4);
				if (!linkOpener().open(link, secure)) {
					panel = getPanel(-87);
				}
			} else if (panelId == -50) {
				final boolean secure = OnlineService.preferSecure();
				final TextBuffer link = new TextBuffer(OnlineService.secondaryLink(service.account), 4);
				if (!linkOpener().open(link, secure)) {
					panel = getPanel(-87);
				}
			}
		} else {
			int target = -49;
			// -47 targets -49 and -48 targets -50, so each toggle leads to its matching link.
			if (panelId == -48) {
				target = -50;
			}
			panel = new ToggleButton(19, 90123, target, -77, 23);
		}
		return panel;
	}

	/**
	 * The result of itemKinds.findValue(key), taken modulo the shortcut count, picks the entry, so
	 * a result of 8 uses entry 2.
	 */
	private int shortcutForImpl(final int key) {
		final int index = itemKinds.findValue(key) % shortcuts.size();
		return shortcuts.getValue(index);
	}

	private boolean dispatchCommand(final int command) {
		if (playMode != 0) {
			return forwardCommand(command);
		}
		return routeCommand(command);
	}

	private void attachInternal(final ViewStack stack, final ViewState state) {
		attachImpl(stack, state);
	}

	private boolean tryPushDetailInternal() {
		return tryPushDetailImpl();
	}

	private void reloadSettingsInternal() {
		reloadSettingsImpl();
	}

	/**
	 * Only slots 0 (profile) and 1 (level) are restored; round slots are not applied here.
	 */
	private void applyBankSlotImpl(final int index) {
		final StorageBank bank = primaryBank;
		switch (index) {
		case 0:
			App.profile().loadState(bank.slot(0, 0));
			return;
		case 1:
			App.level().loadState(bank.slot(1, 0));
			break;
		default:
			break;
		}
	}

	private void setStackPanel(final View panel) {
		viewStack.show(panel);
	}

	/**
	 * Tag 0 hides and disables the element. The stored tag is cut to a byte, so 300 becomes 44.
	 */
	private void applyActiveTag(final int tag) {
		final boolean visible = tag != 0;
		setActiveVisible(visible);
		activeElement.tag = (short) (byte) tag;
	}

	private void saveBankImpl() {
		primaryBank.save();
	}

	/**
	 * itemKinds records each list item's kind by index. shortcuts gets six entries, all -1 at first.
	 * Kinds -18, -22 and -23 claim -35, -36 and -32 at slot index % 6.
	 */
	private void buildShortcutTableImpl(final ScenePanel panel) {
		final Carousel list = panel.list();
		final int count = list.itemCount();
		itemKinds.setLength(count);
		shortcuts.setLength(6);
		// The pool starts as -32 to -37, and claimed shortcuts leave it. Gaps are filled from the
		// pool's end.
		GameEngine.fill(shortcuts, -1, 0, shortcuts.size() - 1);
		final TextBuffer unused = new TextBuffer(1);
		unused.setLength(6);
		for (int i = 0; i < 6; i++) {
			unused.setValue(-32 - i, i);
		}
		for (int i = 0; i < count; i++) {
			final byte kind = list.item(i).kind;
			itemKinds.setValue(kind, i);
			int shortcut = -1;
			if (-18 == kind) {
				shortcut = -35;
			} else if (-22 == kind) {
				shortcut = -36;
			} else if (-23 == kind) {
				shortcut = -32;
			}
			if (shortcut != -1) {
				// Items six apart share a slot, and a later item overwrites an earlier claim.
				final int slot = i % shortcuts.size();
				shortcuts.setValue(shortcut, slot);
			}
		}
		for (int i = 0; i < shortcuts.size(); i++) {
			unused.removeValue(shortcuts.getValue(i));
		}
		final int size = shortcuts.size();
		// Example: kind −18 at item 0 and kind −23 at item 2 give [−35, −1, −32, −1, −1, −1],
		// leaving the pool as −33, −34, −36, −37. The gaps then take −37, −36, −34 and −33 from
		// its end.
		for (int i = 0; i < size; i++) {
			if (shortcuts.getValue(i) == -1) {
				final int last = unused.size() - 1;
				final int shortcut = unused.getValue(last);
				shortcuts.setValue(shortcut, i);
				unused.deleteValueAt(last);
			}
		}
	}

	/**
	 * The bank with the higher version becomes primaryBank after receiving the other bank's
	 * entries through setEntries; with equal versions the original primary is kept. backupBank
	 * ends up null either way.
	 */
	private void mergeBanksImpl() {
		if (backupBank.version() > primaryBank.version()) {
			backupBank.setEntries(primaryBank.entries());
			primaryBank = null;
			primaryBank = backupBank;
			backupBank = null;
			return;
		}
		primaryBank.setEntries(backupBank.entries());
		backupBank = null;
	}

	/**
	 * Only a round that exists, is not finished and reports needsSlot is written. Its slot is 2 or
	 * 3 by partner count, and the menu controller saves its bank straight after.
	 */
	private void updateRoundSlotImpl() {
		final RoundState round = GameEngine.round;
		if (round != null && !round.isFinished() && round.needsSlot()) {
			round.applySlot(App.menuController().slotEntryForWrite(slotCountForRound(round)));
			App.menuController().saveBank();
		}
	}

	private void resetSoundRelay() {
		resetSoundWrapper();
	}

	private void queueCommandInternal(final int command) {
		queueCommandImpl(command);
	}

	/**
	 * Pops the top view, then shows the new top; when the stack is empty nothing is shown.
	 */
	private void popPanel() {
		final ViewState state = viewState;
		GameEngine.popView(state);
		final View panel = panelOf(state);
		if (panel != null) {
			showPanel(panel);
		}
	}

	private boolean relayCommand(final int command) {
		return forwardCommand(command);
	}

	private void playSoundInternal(final int id, final boolean loop) {
		playSoundRelay(id, loop);
	}

	/**
	 * Enabled and visible always change together.
	 */
	private void applyActiveVisible(final boolean visible) {
		activeElement.setEnabled(visible);
		activeElement.setVisible(visible);
	}

	/**
	 * Same as newPairs: count arrays of two shorts each.
	 */
	public static short[][] newMatrices(final int count) {
		final short[][] matrices = new short[count][];
		for (int i = 0; i < count; i++) {
			matrices[i] = newPair();
		}
		return matrices;
	}

	public static Widget layoutRegistry() {
		return GameEngine.app();
	}

	/**
	 * Gives the same result as packShorts(coords[0], coords[1]): shifting by 16 pushes coords[0]'s
	 * sign extension out of the int, and the mask removes coords[1]'s.
	 */
	public static int layoutKey(final short[] coords) {
		return coords[0] << 16 | coords[1] & 0xFFFF;
	}
}
