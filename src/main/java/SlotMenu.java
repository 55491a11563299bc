/**
 * Runs a slot state machine: slots holds GameEngine handlers at the SLOT_ indexes, and index names
 * the current one. mode fixes the slot table, the array length (19 or 20) and the transition table
 * (advanceNext in panel mode, advancePrev otherwise). Key and pointer handlers forward to the
 * current slot; a result of 1 sets active and 2 means unhandled. pump advances through slots while
 * active is set or the current slot is done. Construction only resets, so restore must build slots
 * before any slot is reachable.
 */
public final class SlotMenu {
    private static final byte MODE_PANEL = 3;
    private static final byte MODE_MENU = 2;
    private static final byte MODE_GAME = 1;
    private final static int SLOT_ONE = 0;
    private final static int SLOT_TWO = 1;
    private final static int SLOT_THREE = 2;
    private final static int SLOT_FOUR = 3;
    private final static int SLOT_FIVE = 4;
    private final static int SLOT_SIX = 5;
    private final static int SLOT_SEVEN = 6;
    private final static int SLOT_EIGHT = 7;
    private final static int SLOT_NINE = 8;
    private final static int SLOT_TEN = 9;
    private final static int SLOT_ELEVEN = 10;
    private final static int SLOT_TWELVE = 11;
    private final static int SLOT_THIRTEEN = 12;
    private final static int SLOT_FOURTEEN = 13;
    private final static int SLOT_FIFTEEN = 14;
    private final static int SLOT_SIXTEEN = 15;
    private final static int SLOT_SEVENTEEN = 16;
    private final static int SLOT_EIGHTEEN = 17;
    private final static int SLOT_NINETEEN = 18;
    private final static int SLOT_TWENTY = 19;
    /**
     * -999 marks no current slot; hasActiveSlot treats any negative index as none.
     */
    private final static int SLOT_NONE = -999;
    public GameEngine[] slots;
    public int index;
    public boolean savedLoopFlag;
    public boolean active;
    public boolean paused;
    public byte mode;

    /**
     * Every branch ends in reset(), so a new instance has no slots and index SLOT_NONE. type is
     * kept as mode, and restore later treats 0 as its own case.
     */
    public SlotMenu(int type) {
        mode = (byte) type;
        switch (type) {
            case SlotMenu.MODE_MENU:
                reset();
                break;
            case 0:
                resetAll();
                break;
            default:
                init();
                break;
        }
    }

    private static int getCount() {
        // SLOT_FOUR, which advanceNext uses after SLOT_THREE.
        return SLOT_FOUR;
    }

    private boolean hasActiveSlot() {
        // A negative index, SLOT_NONE or the -1 of a transition with no entry, is no slot. Any
        // other index needs slots non-null.
        return ((index >= 0) && (slots[index] != null));
    }

    private GameEngine getCurrentSlot() {
        return slots[index];
    }

    private void storeSlot(int index, GameEngine c) {
        slots[index] = c;
    }

    private static int getFourCode() {
        return SLOT_FIVE;
    }

    private static int getThreeCode() {
        return SLOT_FOUR;
    }

    private void setPaused(boolean paused) {
        // In game mode pausing goes through applyMute, which also sets paused; in other modes only
        // the flag changes.
        if (mode != MODE_GAME) {
            this.paused = paused;
        } else {
            applyMute(paused);
        }
    }

    private void setActive(boolean active) {
        this.active = active;
    }

    private void pumpFrames() {
        boolean ready;
        // Ready means active is set or the current slot reports isDone. Each ready pass calls
        // advanceState, and setSlot takes active from the new slot's enter(), so slots that finish
        // at once are walked in one call. The first pass that is not ready ends the loop, after
        // draining animation unless paused.
        do {
            ready = isRunning()
                    || hasSlot() && slots[index].isDone();
            setActive(ready);
            if (ready) {
                advanceState();
            } else if (!isPaused()) {
                final FrameClock timer = GameEngine.getClock();
                int ltime = timer.time;
                // While the current slot animates, the clock moves forward in 2000 steps from the
                // time read once above, with paused held true around each advance. For example,
                // 5000 becomes 7000, then 9000.
                while (hasSlot()
                        && slots[index].isAnimating()) {
                    ltime += 2000;
                    timer.time = ltime;
                    setPaused(true);
                    timer.advance(ltime, 2000);
                    setPaused(false);
                }
            }
        } while (ready);
    }

    private void playSlotAt(int index, short position) {
        playSlot(index, position);
    }

    private void playSlot(int index, short position) {
        final RoundState t = GameEngine.getRound();

        final StateRecord rules = t.rules;
        // Rejects slot indexes outside 0 to t.count-1 and positions at or beyond the rule count.
        if (index < 0 || index >= t.count
                || position >= rules.getCount()) {
            return;
        }

        final int cindex = t.index;

        final SlotAction action = t.getAction(index);

        final boolean isCurrent = (index == cindex);
        final boolean onSlotFive = (this.index == SLOT_FIVE);

        // The round's current slot is replayed only while this menu sits on SLOT_FIVE. In that
        // case the round also refreshes and SLOT_FIVE is re-entered.
        if (isCurrent && !onSlotFive) {
            return;
        }

        action.setRange(position, position, t.getRule(position));
        action.commit();

        GameController.mainScene().controller.getPencil().draw(action, GameController.mapIndex(index));

        if (isCurrent && onSlotFive) {
            t.refresh();
            applyState(SLOT_FIVE);
        }
    }

    private int getDefaultCount() {
        return getCount();
    }

    private void advanceNext() {
        // Panel-mode transition table. Unlisted indexes such as SLOT_TWELVE, SLOT_TWENTY or
        // SLOT_NONE leave next at -1, which switches to no slot. In this mode SLOT_TEN goes
        // through getMenuCode to getStatusCode.
        int next = -1;
        final int cindex = index;
        if (cindex == SlotMenu.SLOT_ONE) {
            next = SLOT_TWO;
        } else if (cindex == SlotMenu.SLOT_TWO) {
            next = SLOT_THREE;
        } else if (cindex == SlotMenu.SLOT_THREE) {
            next = getDefaultCount();
        } else if (cindex == SlotMenu.SLOT_FOUR) {
            next = getCodeTwoAlt();
        } else if (cindex == SlotMenu.SLOT_SEVEN) {
            next = getDefaultSeven();
        } else if (cindex == SlotMenu.SLOT_EIGHT) {
            next = SLOT_NINE;
        } else if (cindex == SlotMenu.SLOT_NINE) {
            next = SLOT_TEN;
        } else if (cindex == SlotMenu.SLOT_TEN) {
            next = getMenuCode();
        } else if (cindex == SlotMenu.SLOT_FIVE) {
            next = SLOT_SIX;
        } else if (cindex == SlotMenu.SLOT_SIX) {
            next = SLOT_ELEVEN;
        } else if (cindex == SlotMenu.SLOT_ELEVEN) {
            next = getModeCode();
        } else if (cindex == SlotMenu.SLOT_FIFTEEN) {
            next = SLOT_EIGHT;
        } else if (cindex == SlotMenu.SLOT_THIRTEEN) {
            next = SLOT_FIVE;
        } else if (cindex == SlotMenu.SLOT_FOURTEEN) {
            next = SLOT_FIVE;
        } else if (cindex == SlotMenu.SLOT_SEVENTEEN) {
            next = getFallbackCodeAlt();
        } else if (cindex == SlotMenu.SLOT_NINETEEN) {
            next = getCodeFour();
        } else if (cindex == SlotMenu.SLOT_EIGHTEEN) {
            next = getCodeSix();
        } else if (cindex == SlotMenu.SLOT_SIXTEEN) {
            next = SLOT_EIGHT;
        }

        setCurrentIndex(next);
    }
    
    
    private void setCurrentIndex(int next){
    	// The target is written to the round's lastSlot before switching, so restoreState can
    	// return to it. Both transition tables and applyState pass through here.
    	GameEngine.getRound().lastSlot = next;
    	switchSlot(next);
    }

    private void switchSlot(int index) {
        setSlot(index);
    }

    private void advancePrev() {
        // Transition table for the non-panel modes; SLOT_TWELVE and any unlisted index fall to -1.
        // Some entries differ from advanceNext, e.g. SLOT_FOUR goes to getCodeFifteen here but to
        // getCodeTwoAlt there.
        int index = -1;
        switch (this.index) {
            case SLOT_ONE:
                index = SLOT_TWO;
                break;
            case SLOT_TWO:
                index = SLOT_THREE;
                break;
            case SLOT_THREE:
                index = getCodeThree();
                break;
            case SLOT_FOUR:
                index = getCodeFifteen();
                break;
            case SLOT_EIGHTEEN:
                index = SLOT_NINETEEN;
                break;
            case SLOT_NINETEEN:
                index = SLOT_FIVE;
                break;
            case SLOT_FIVE:
                index = SLOT_SIX;
                break;
            case SLOT_SIX:
                index = getDefaultMode();
                break;
            case SLOT_SEVEN:
                index = SLOT_EIGHT;
                break;
            case SLOT_EIGHT:
                index = SLOT_NINE;
                break;
            case SLOT_NINE:
                index = SlotMenu.SLOT_TEN;
                break;
            case SLOT_TEN:
                index = getMenuCode();
                break;
            case SLOT_ELEVEN:
                index = getModeCode();
                break;
            case SLOT_TWENTY:
                index = SLOT_ELEVEN;
                break;
            case SLOT_THIRTEEN:
                index = SLOT_FOURTEEN;
                break;
            case SLOT_FOURTEEN:
                index = getMenuCode();
                break;
            case SLOT_FIFTEEN:
                index = getTypeCode();
                break;
            case SLOT_SIXTEEN:
                index = SLOT_SEVENTEEN;
                break;
            case SLOT_SEVENTEEN:
                index = SLOT_FIVE;
                break;
        }

        applyState(index);
    }

    private boolean isRunning() {
        return active;
    }

    private void stop() {
        stopAll();
    }

    private void applyState(int next) {
        setCurrentIndex(next);
    }

    private int getMenuCode() {
        final int code;
        // Non-panel modes choose SLOT_TWENTY or SLOT_ELEVEN from the round's active flag; panel
        // mode uses getStatusCode.
        if (mode != MODE_PANEL) {
            code = getPlainCode();
        } else {
            code = getPanelCode();
        }
        return code;
    }

    public final boolean handlePointer(int position) {
        return checkPointer(position);
    }

    private boolean checkPointer(int position) {
        boolean handled = false;
        if (hasSlot()) {
            // A result of 1 turns active on, but no result turns it off. A result of 2 reports the
            // event as unhandled, and with no slot the method returns false.
            final int result = getActiveSlot().handlePointerDown();
            setActive(active || result == 1);
            handled = result != 2;
        }
        return handled;
    }

    public final boolean handleRelease(int position) {
        return checkRelease(position);
    }

    private boolean checkRelease(int position) {
        boolean handled = false;
        if (hasSlot()) {
            final int result = getActiveSlot().handlePointerUp();
            active = (active
                    || result == 1);
            handled = result != 2;
        }
        return handled;
    }

    private boolean isPaused() {
        return paused;
    }

    private int getModeCode() {
        final int code;
        if (mode != MODE_PANEL) {
            code = getBasicCodeAlt();
        } else {
            code = getBasicCode();
        }
        return code;
    }

    private int getSpecialCode() {
        return getRunCode();
    }

    private int getCodeFour() {
        return getFourCode();
    }

    private int getCodeThree() {
        return getThreeCode();
    }

    private boolean hasSlot() {
        return hasActiveSlot();
    }

    private GameEngine getCurrent() {
        return getCurrentSlot();
    }

    private GameEngine getActiveSlot() {
        return getSlot();
    }

    private int getTypeCode() {
        return getTypeCodeAlt();
    }

    public final void playCode(int code, int position) {
        playAction(code, position);
    }

    private int getCodeTwo() {
        return getSpecialCode();
    }

    /**
     * Resolves through getCodeTwo and getSpecialCode to getRunCode.
     */
    private int getCodeTwoAlt() {
        return getCodeTwo();
    }

    private int getCodeFive() {
        return getStageCode();
    }

    private int getCodeFifteen() {
        return getChoosingCode();
    }

    private int getCodeSix() {
        return getOverCode();
    }

    private void resetMenu() {
        resetSelection();
    }

    private void restoreState() {
        loadAndPlay();
        switchSlot(GameEngine.getRound().lastSlot);
    }

    private int getDefaultMode() {
        return pickMenuIndex();
    }

    private int getDefaultSeven() {
        return defaultIndex();
    }

    private void allocateSlots() {
        slots = new GameEngine[getSlotLimit()];
    }

    private void initDefaultSlots() {
        allocateSlots();
        putSlot(SLOT_ONE, new GameEngine(4));
        putSlot(SLOT_TWO, new GameEngine(12));
        putSlot(SLOT_THREE, new GameEngine(20));
        putSlot(SLOT_FOUR, new GameEngine(8));
        putSlot(SLOT_SEVEN, new GameEngine(7));
        putSlot(SLOT_FIVE, new GameEngine(29));
        putSlot(SLOT_EIGHT, new GameEngine(15));
        putSlot(SLOT_NINE, new GameEngine(3));
        putSlot(SLOT_TEN, new GameEngine(9));
        putSlot(SLOT_SIX, new GameEngine(19));
        putSlot(SLOT_ELEVEN, new GameEngine(18));
        putSlot(SLOT_TWELVE, new GameEngine(6));
        putSlot(SLOT_FOURTEEN, new GameEngine(27));
        putSlot(SLOT_FIFTEEN, new GameEngine(0));
        putSlot(SLOT_THIRTEEN, new GameEngine(13));
        putSlot(SLOT_SEVENTEEN, new GameEngine(25));
        putSlot(SLOT_NINETEEN, new GameEngine(21));
        putSlot(SLOT_EIGHTEEN, new GameEngine(14));
        putSlot(SLOT_SIXTEEN, new GameEngine(11));
    }

    /**
     * Game-mode table. It fills all twenty indexes, SLOT_TWENTY included, and several indexes get
     * different GameEngine arguments than in initDefaultSlots.
     */
    private void initAltSlots() {
        allocateSlots();
        putSlot(SLOT_ONE, new GameEngine(4));
        putSlot(SLOT_TWO, new GameEngine(12));
        putSlot(SLOT_THREE, new GameEngine(20));
        putSlot(SLOT_FOUR, new GameEngine(8));

        putSlot(SLOT_EIGHTEEN, new GameEngine(22));
        putSlot(SLOT_NINETEEN, new GameEngine(16));


        putSlot(SLOT_FIVE, new GameEngine(29));

        putSlot(SLOT_SEVEN, new GameEngine(7));
        putSlot(SLOT_EIGHT, new GameEngine(15));
        putSlot(SLOT_NINE, new GameEngine(24));
        putSlot(SLOT_TEN, new GameEngine(9));

        putSlot(SLOT_SIX, new GameEngine(19));

        putSlot(SLOT_THIRTEEN, new GameEngine(5));
        putSlot(SLOT_FOURTEEN, new GameEngine(2));
        putSlot(SLOT_FIFTEEN, new GameEngine(23));

        putSlot(SLOT_SIXTEEN, new GameEngine(28));
        putSlot(SLOT_SEVENTEEN, new GameEngine(26));

        putSlot(SLOT_ELEVEN, new GameEngine(18));
        putSlot(SLOT_TWELVE, new GameEngine(6));

        putSlot(SLOT_TWENTY, new GameEngine(10));
    }

    private void putSlot(int index, GameEngine c) {
        storeSlot(index, c);
    }

    private void initAll() {
        initByMode();
    }

    private void initByMode() {
        switch (mode) {
            case MODE_PANEL:
                initDefaultSlots();
                break;
            case MODE_GAME:
                initAltSlots();
                break;
            // Modes other than panel and game get an all-null array, so hasSlot stays false and
            // every input handler returns false.
            default:
                allocateSlots();
                break;
        }
    }

    private void loadAndPlay() {

        // Rebuilds the slot array without leaving the current slot or changing index. It then
        // reapplies the controller layout to the round and marks the main view dirty.
        initAll();

        final MainScene activity = GameController.mainScene();
        final Controller c = activity.controller;
        c.layout.apply(GameEngine.getRound(), c.getStyle());
        activity.view.setDirty(true);

    }

    private void clearAll() {
        clearSlots();
    }

    private void clearSlots() {
        final GameEngine[] cs = slots;

        if (cs != null) {
            // mode is set only in the constructor, so this length equals the one used at
            // allocation.
            final int len = getSlotLimit();
            for (int i = 0; i < len; i++) {
                if (cs[i] != null) {
                    cs[i] = null;
                }
            }
            slots = null;
        }
    }

    private boolean handleMenuKey(int id) {

        // In game mode, key 4 flags a menu request on the round when its current entry is choosing
        // and the current slot allows the menu. The key still goes on to handleAction.
        if (id == 4) {
            final RoundState t = GameEngine.getRound();
            if (t.current().isChoosing() && hasSlot() && getActiveSlot().isMenuEnabled()) {
                t.menuRequested = true;
            }
        }

        return handleAction(id);
    }

    public final boolean handleKey(int id) {
        return checkKey(id);
    }

    private boolean checkKey(int id) {
        boolean handled = false;
        if (hasSlot()) {
            // Key-up results follow the same rules as pointer results.
            final int result = getActiveSlot().handleKeyUp(id);
            setActive(active || result == 1);
            handled = result != 2;
        }
        return handled;
    }

    public final boolean handleKeyPress(int id) {
        // Only game mode takes the key-4 menu check; every mode ends in handleAction.
        if (mode != MODE_GAME) {
            return handleAction(id);
        }
        return handleMenuKey(id);
    }

    private static int defaultIndex() {
        return SLOT_EIGHT;
    }

    private int pickMenuIndex() {
        final RoundState t = GameEngine.getRound();

        // Checks run in priority order: choosing gives SLOT_FIFTEEN, list type 2 gives
        // SLOT_EIGHTEEN, a playable round gives SLOT_SEVEN, and anything else gives SLOT_EIGHT.
        final short listId = t.current().listId;
        int matched;

        if (t.current().isChoosing()) {
            matched = SLOT_FIFTEEN;
        } else if (GameEngine.getListType(listId) == 2) {
            matched = SLOT_EIGHTEEN;
        } else if (t.isPlayable()) {
            matched = SLOT_SEVEN;
        } else {
            matched = SLOT_EIGHT;
        }

        return matched;
    }

    // 按键处理, 返回按键是否被当前Slot接收
    private boolean handleAction(int id) {
        boolean handled = false;
        if (hasSlot()) {
            // With option 15 enabled, key 1 runs markFinished and key 0 selects the round's
            // selection plus one, clamped to 0..5; selection 5 gives 5. Either step may switch
            // slots first.
            final OptionEntry[] codes = GameEngine.getOptions();
            if (id == 1
                    && GameController.findOption(15, codes).enabled) {
                handleNext();
            } else if (id == 0
                    && GameController.findOption(15, codes).enabled) {
                selectSlot(GameEngine.clamp((GameEngine.getRound()).events.selection + 1, 0, 5));
            }

            // The slot is read after that step, so the key-down goes to whichever slot
            // markFinished or selectIndex left current.
            final int result = getActiveSlot().handleKeyDown(id);
            active = (active
                    || result == 1);
            handled = result != 2;
        }

        return handled;
    }

    /**
     * Shares its rule with getBasicCodeAlt: a pending round gives SLOT_TWELVE, otherwise
     * SLOT_THREE.
     */
    private int getBasicCode() {
        final RoundState t = GameEngine.getRound();
        int code = SLOT_THREE;
        if (t.pending) {
            code = SLOT_TWELVE;
        }
        return code;
    }

    private int getBasicCodeAlt() {
        int code = SLOT_THREE;
        if (GameEngine.getRound().pending) {
            code = SLOT_TWELVE;
        }
        return code;
    }

    /**
     * Reads GameEngine.getCurrentRound rather than getRound; a started round gives SLOT_SEVENTEEN.
     */
    private int getRunCode() {
        final RoundState t = GameEngine.getCurrentRound();
        int code = SLOT_EIGHT;
        if (t.isStarted()) {
            code = SLOT_SEVENTEEN;
        }
        return code;
    }

    /**
     * The default is SLOT_FIVE. A started round that is not over gives SLOT_EIGHTEEN when
     * advancing and SLOT_NINETEEN otherwise. Scoring with advancing or waiting overrides both with
     * SLOT_ELEVEN, e.g. started, not over, not advancing and scoring with waiting gives
     * SLOT_ELEVEN.
     */
    private int getStatusCode() {
        final RoundState t = GameEngine.getCurrentRound();
        int code = SLOT_FIVE;
        boolean winning = t.isAdvancingNow();
        if (t.isStarted()
                && !t.isOver()) {
            code = winning ? SLOT_EIGHTEEN : SLOT_NINETEEN;
        }
        if (t.isScoring()
                && (winning
                || t.hasWaiting())) {
            code = SLOT_ELEVEN;
        }
        return code;
    }

    /**
     * A finished current round gives SLOT_EIGHTEEN, otherwise SLOT_EIGHT.
     */
    private static int getFallbackCode() {
        if (GameEngine.getCurrentRound().isOver()) {
            return SLOT_EIGHTEEN;
        }
        return SLOT_EIGHT;
    }

    private int getFallbackCodeAlt() {
        return getFallbackCode();
    }

    private int getPlainCode() {
        int code;
        if (GameEngine.getRound().active) {
            code = SLOT_TWENTY;
        } else {
            code = SLOT_ELEVEN;
        }
        return code;
    }

    private int getPanelCode() {
        return getResultCode();
    }

    private int getResultCode() {
        return getStatusCode();
    }

    /**
     * Stage 4 gives SLOT_FOURTEEN, stage 3 gives SLOT_THIRTEEN, and every other stage gives
     * SLOT_FIVE.
     */
    private int getStageCode() {
        final int n = GameEngine.getCurrentRound().getStage();
        int code = SLOT_FIVE;
        if (n == 4) {
            code = SLOT_FOURTEEN;
        } else if (n == 3) {
            code = SLOT_THIRTEEN;
        }
        return code;
    }

    /**
     * SLOT_SIXTEEN while the round's current entry is choosing, else SLOT_EIGHTEEN.
     */
    private int getChoosingCode() {
        int code = SLOT_EIGHTEEN;
        if (GameEngine.getRound().current().isChoosing()) {
            code = SLOT_SIXTEEN;
        }
        return code;
    }

    /**
     * For a finished round, playable gives SLOT_SEVEN, stage 6 gives SLOT_FIFTEEN, stage 9 gives
     * SLOT_SIXTEEN, and anything else gives SLOT_EIGHT. An unfinished round defers to
     * getStageCode.
     */
    private int getOverCode() {
        final RoundState t = GameEngine.getCurrentRound();
        int code = SLOT_EIGHT;
        final int n = t.getStage();
        if (t.isOver()) {
            if (t.isPlayable()) {
                code = SLOT_SEVEN;
            } else if (n == 6) {
                code = SLOT_FIFTEEN;
            } else if (n == 9) {
                code = SLOT_SIXTEEN;
            }
        } else {
            code = getCodeFive();
        }
        return code;
    }

    private static int getMaxCode() {
        return 19;
    }

    private static int getAltMaxCode() {
        return 20;
    }

    /**
     * Panel mode allocates 19 entries, indexes 0 to 18, and initDefaultSlots fills every one of
     * them. The other modes allocate 20, which only game mode fills.
     */
    private int getSlotLimit() {
        int limit;
        if (mode != MODE_PANEL) {
            limit = getAltMaxCode();
        } else {
            limit = getMaxCode();
        }
        return limit;
    }

    private void advanceState() {
        // Panel mode walks advanceNext; game, menu and mode 0 walk advancePrev.
        if (mode != MODE_PANEL) {
            advancePrev();
        } else {
            advanceNext();
        }
    }

    public final void pump() {
        pumpFrames();
    }

    /**
     * List type 2 wins over playability and gives SLOT_SIXTEEN. Otherwise a playable round gives
     * SLOT_THIRTEEN, else SLOT_FOURTEEN.
     */
    private int getTypeCodeAlt() {
        int type;
        final RoundState t = GameEngine.getRound();
        if (GameEngine.getListType(t.current().listId) == 2) {
            type = SLOT_SIXTEEN;
        } else if (t.isPlayable()) {
            type = SLOT_THIRTEEN;
        } else {
            type = SLOT_FOURTEEN;
        }
        return type;
    }

    public final void update() {
        closeSlot();
    }

    private void closeSlot() {
        if (hasSlot()) {
            // The leaving slot gets the negation of active. Afterwards the array is dropped and
            // index is SLOT_NONE, so no slot is reachable until restore rebuilds them.
            getCurrent().leave(!active);
        }
        clearAll();
        index = SLOT_NONE;
    }

    private void setSlot(int index) {
        // The old slot leaves first, then active is taken from the new slot's enter(), or false
        // with no new slot.
        if (hasSlot()) {
            GameEngine cs = getSlot();
            cs.leave(!isRunning());
        }
        this.index = index;
        setActive(hasSlot() && getCurrentSlot().enter());
    }

    private GameEngine getSlot() {
        return getCurrent();
    }

    private void setForcedRoll(int position) {
        final RoundState t = GameEngine.getRound();
        // The forced roll applies only on SLOT_FIVE and only for positions 1 to 6. The round then
        // refreshes and SLOT_FIVE is re-entered so its enter() runs again.
        if (index == SlotMenu.SLOT_FIVE) {
            if (position > 0 && position <= 6) {
                t.current().forcedRoll = position;
                t.refresh();
                applyState(SLOT_FIVE);
            }
        }
    }

    private void markFinished() {
        final RoundState t = GameEngine.getRound();
        int index = this.index;
        // From SLOT_EIGHT or SLOT_NINE this marks the round's events dirty and re-enters
        // SLOT_EIGHT; other slots ignore it.
        if (index == SlotMenu.SLOT_EIGHT
                || index == SlotMenu.SLOT_NINE) {
            t.events.dirty = true;
            applyState(SLOT_EIGHT);
        }
    }

    private void selectIndex(int position) {
        int index = this.index;
        final RoundState t = GameEngine.getRound();
        // SLOT_EIGHT is re-entered even when the kind is rejected. A kind is applied only if
        // isAllowed passes and the position is below 6.
        if (index == SlotMenu.SLOT_EIGHT
                || index == SlotMenu.SLOT_NINE) {
            if (GameEngine.isAllowed(position) && position < 6) {
                t.setKind(position);
                t.events.dirty = true;
            }
            applyState(SlotMenu.SLOT_EIGHT);
        }
    }

    private void applyMute(boolean mute) {
        if (mute) {
            // On mute, savedLoopFlag remembers whether the loop flag was on (or unsupported) so
            // unmute can restore it. Sound is not re-enabled here.
            savedLoopFlag = SettingsBridge.isUnsupported() || SettingsBridge.isLoopFlag();
            SoundPlayer.getInstance().setEnabled(false);
        } else {
            // Unmute restores the remembered loop flag; paused follows mute in both branches.
            SettingsBridge.setLoopFlag(savedLoopFlag);
        }
        this.paused = mute;
    }

    private void playAction(int key, int position) {
        // Keys 14, 16, 18 and 19 go to local handlers, and 20 and 21 go to GameEngine; other keys
        // do nothing.
        if (key == 14) {
            stop();
        } else if (key == 17) {
            // The thousands digit carries the slot and the last three digits the position. For
            // example, 12045 gives (2045/1000)-1 = 1, mapped through mapIndex, and position 45.
            playSlotAt(GameController.mapIndex((position % 10000 / 1000) - 1), (short) (position % 1000));
        } else if (key == 16) {
            forceRoll(position);
        } else if (key == 18) {
            handleFinish();
        } else if (key == 19) {
            resetMenu();
        } else if (key == 20) {
            GameEngine.runCommand(position);
        } else if (key == 21) {
            GameEngine.runAction(position);
        }

    }

    private void resetSelection() {
        final RoundState t = GameEngine.getRound();
        int index = this.index;
        if (index == SlotMenu.SLOT_NINE) {
            // Only on SLOT_NINE: events state 0 presses key 7 and any other state presses key 6,
            // through the full handleKeyPress path.
            int p = t.events.state == 0 ? 7 : 6;
            handleKeyPress(p);
        }
    }

    private void selectSlot(int index) {
        selectIndex(index);
    }

    private void forceRoll(int position) {
        setForcedRoll(position);
    }

    private void handleFinish() {
        updateSlotState();
    }

    private void updateSlotState() {
        int index = this.index;
        final RoundState t = GameEngine.getRound();

        if (index == SlotMenu.SLOT_NINE) {
            int p = 6;
            // State 1 maps to key 7, state 2 to key 8, and every other state to key 6. Unlike
            // resetSelection, state 0 gives 6 here.
            switch (t.events.state) {
                case 1:
                    p = 7;
                    break;
                case 2:
                    p = 8;
                    break;
            }
            handleKeyPress(p);
        }
    }

    private void handleNext() {
        markFinished();
    }

    private void stopAll() {

        // The round is finished before SLOT_ELEVEN is entered.
        GameEngine.getRound().finish();

        applyState(SLOT_ELEVEN);
    }

    public final void restore() {
        // MODE_MENU only allocates an all-null array, and mode 0 rebuilds slots and layout. Game
        // and panel modes also switch back to the round's lastSlot.
        switch (mode) {
            case MODE_MENU:
                initAll();
                break;
            case 0:
                loadAndPlay();
                break;
            default:
                restoreState();
                break;
        }
    }

    private void reset() {
        slots = null;
        index = SlotMenu.SLOT_NONE;
        paused = false;
    }

    private void resetAll() {
        reset();
    }

    private void init() {
        resetAll();
    }

    public final boolean handleInput(int key) {
        return handleKeyPress(key);
    }

    /**
     * Forwards to handleKey, so the result says whether the current slot accepted a key-up.
     */
    public final boolean isSlotDone(int key) {
        return handleKey(key);
    }
}
