/**
 * Holds the state of one round played over a ring of Level entries: the current entry (index), the
 * move kind, the outcome, elapsed time, delay and fourteen work lists. variant chooses the
 * behaviour: 0 gives full turn resets and full save records; 1 switches canAct, canPlayKind,
 * isKindReady and isPlayable to their head-based checks. Most public methods are one-line
 * forwarders to private helpers. rules must be set and entries filled through beginSizedRound or
 * setPartnerCount before current(), rebuild or the checks run. readState must read what writeState
 * wrote, in the same order. The later fields track the saved slot, the finished flags and one
 * action per partner.
 */
public final class RoundState {
    public int elapsed;
    public boolean marked;
    /**
     * Neither constructor sets this; setRule or setMap must run before anything that reads the
     * default kind, slots or depths.
     */
    public StateRecord rules;
    public boolean wide;
    public boolean compact;
    /**
     * Number of filled lists in buffers, as computeResult returns; rotateEntries sets it to 1.
     */
    public int result;
    public int delay;
    public int side;
    /**
     * 0 means no outcome yet, 1 success and 2 failure, as setOutcome writes.
     */
    public int state;
    /**
     * -1 after initFields, so current() is unusable until rebuild or beginSized sets it to 0.
     */
    public int index;
    /**
     * 6 marks an unresolved kind; fetchKind resolves it through rules on first read.
     */
    public int kind;
    /**
     * Counts laps: advanceEntry raises it each time index comes back to 0.
     */
    public int counter;
    // 0 selects the full round logic, other values the reduced one
    public byte variant;
    public int offset;
    public SessionEvents events;
    public int tier;
    public int slot;
    public int depth;
    public int group;
    public boolean armed;
    public boolean held;
    public int count;
    public int phase;
    public Level[] entries;
    public TextBuffer[] buffers;
    public boolean done;

    public final StateRecord getRule() {
        return this.rules;
    }

    public final void setRule(StateRecord rule) {
        this.rules = rule;
    }

    private boolean isIdle() {
        return !isFirstSide();
    }

    private void resetRound() {
        initFields(0);
    }

    private void addElapsed(int n) {
        this.elapsed += n;
    }

    private boolean isHeadReady(short kind) {
        Level entry = currentEntry();
        boolean sameKind = (this.rules.getDefaultShort() == kind);
        boolean notDone = !entry.isDone();
        return sameKind && notDone;
    }

    private boolean isKindEight(short kind) {
        return castRuleB().getDepth(kind) == 8;
    }

    private static boolean checkRoom() {
        return Globals.isModeActive(Globals.getContext().getMode());
    }

    /**
     * Lists are scanned from last to first and each from its end down to position 1; if list 2 is
     * [a, x, k, y] and k is the default kind, j is 2, list 0 becomes [a, x, k] and result becomes
     * 1. Without a match result is left unchanged.
     */
    private void rotateEntries() {
        int len = getResult();
        TextBuffer[] arr = this.buffers;
        short kind = this.rules.getDefaultShort();

        for (int i = len - 1; i >= 0; i--) {
            TextBuffer buf = arr[i];
            int sz = Globals.sizeOf(buf);
            for (int j = sz - 1; j > 0; j--) {
                if (Globals.valueAt(j, buf) == kind) {
                    // copy the matching list into the first slot and cut it after the match
                    TextBuffer first = arr[0];
                    Engine.copyList(buf, first);
                    Globals.truncate(j + 1, first);
                    this.result = 1;
                    return;
                }
            }
        }
    }

    /**
     * The current entry's rate is the base; when this is not side 1, the entry is done and its
     * kind is primary or secondary, a roll below 1633 in 0 to 9999 swaps in the kind's value,
     * about one time in six.
     */
    private int computeCount() {
        Level head = currentEntry();
        short k = head.kind;
        int rate = head.rate();
        if (isActiveFlag() && head.isDone()) {
            if ((Globals.isPrimaryKind(k) || Globals.isSecondaryKind(k))) {
                int roll = Engine.randomInt(0, 9999);
                if (roll < 1633) {
                    rate = Globals.kindValue(k);
                }
            }
        }
        // The chosen rate is stored as the delay as well as returned.
        setDelay(rate);
        return rate;
    }

    private void applyBuffer(Layer layer) {
        // The lists are rebuilt first, so the layer always gets the current entry's results.
        applyResultNow();
        int n = getResult();
        TextBuffer[] bufs = this.buffers;
        short kind = current().kind;
        Engine.renderLists(bufs, n, kind, layer);
    }

    private void initFull() {
        // A full reset is the partial one plus delay 6, both size flags off and event stage 3.
        resetPartial();
        setDelay(6);
        setWide(false);
        setCompact(false);
        getEvents().stage = 3;
    }

    private void resetPartial() {
        // Clears elapsed, sets kind back to 6, disarms and clears the outcome.
        zeroFields();
        resetFlags();
        setArmed(false);
        this.state = 0;
    }

    private void clearEntries() {
        Level[] ents = this.entries;
        if (ents != null) {
            for (int i = 0; i < ents.length; i++) {
                if (ents[i] != null) {
                    ents[i] = null;
                }
            }
        }
        this.entries = null;
    }

    private int fetchKind() {
        if (this.kind == 6) {
            this.kind = this.rules.getResolvedSlot(current().kind);
        }
        return this.kind;
    }

    private void applyKind(int n) {
        setKind(n);
    }

    private boolean hasNextPending() {
        return getDepth() != -1;
    }

    private int getGroupKind() {
        Level entry = current();
        return Globals.groupOf(entry.kind);
    }

    private void finishTurn(boolean result) {
        setModeFlag(result);
        Level entry = current();
        // The kind is resolved once here, so the entry, the career record and the tooltip all get
        // the same value.
        int idx = getKind();
        // A critical entry locks events, which stops exceedsThreshold from reporting the time
        // limit.
        if (entry.isCritical()) {
            getEvents().locked = true;
        }
        boolean armed = false;
        if (result) {
            // Arming needs both a success and the wait condition.
            if (shouldWaitNow()) {
                armed = true;
                setArmed(true);
            }
        }
        entry.resolve(armed, idx, result, containsEntry(entry));
        GameController.rootLevel().profile.career.recordRound(armed, idx, result, getIndex(), containsEntry(entry));
        GameController.mainScene().tooltip.setIndex(idx);
    }

    private void beginSized(int n) {
        // Old entries are dropped and a new array of n null slots is made; every slot must be
        // filled through setEntry before rebuild or hasMultipleActive reads them.
        clearEntriesAll();
        this.count = n;
        allocSized();
        this.index = 0;
    }

    private void beginEmpty() {
        rebuild();
        this.done = false;
    }

    private void rebuild() {
        setDepthValue(0);
        resetSlot();
        setIndex(0);
        this.counter = 0;
        resetTurn();
        this.marked = false;
        // events must already exist; initFields creates it.
        this.events.clear();
        int total = this.count;
        for (int i = 0; i < total; i++) {
            Level e = getEntry(i);
            // Each entry is reset with the shared offset and its spread position among total
            // entries.
            e.reset(this.offset, Engine.spread(total, i));
        }
    }

    private int countKindOf() {
        Level entry = current();
        short k = entry.kind;
        return castRuleB().getDepth(k);
    }

    private int evaluateRank() {
        int r = this.result;
        StateRecord rule = this.rules;
        TextBuffer[] bufs = this.buffers;
        // Side 1 ranks the lists without a candidate entry.
        if (isFirstSide()) {
            return Engine.rank(r, bufs, rule);
        }
        Level cand = current();
        return Engine.rank(r, bufs, rule, cand);
    }

    private void clearDepth() {
        setDepthValue(-1);
    }

    private void clearSlot() {
        setSlot(-1);
        this.result = 0;
    }

    private void writeFullState(SaveStream out) {
        // The full record is the core record followed by a second record holding phase, group and
        // the two flags; readFullState reads them in this order.
        writeCoreState(out);
        out.writeValue(this.phase);
        out.writeValue(this.group);
        out.writeBoolean(this.wide);
        out.writeBoolean(this.compact);
        out.endRecord(true);
    }

    /**
     * Level records follow the event queue, and their number is the count written earlier;
     * readCoreState relies on this order.
     */
    private void writeCoreState(SaveStream out) {
        out.writeValue(this.side);
        out.writeValue(this.depth);
        out.writeValue(this.count);
        out.writeInt(this.counter);
        out.writeValue(this.delay);
        out.writeValue(this.state);
        out.writeValue(this.offset);
        out.writeBoolean(this.marked);
        out.writeBoolean(this.armed);
        out.writeInt(this.elapsed);
        out.writeValue(this.kind);
        out.writeValue(this.tier);
        this.events.write(out);
        for (int i = 0; i < this.count; i++) {
            Level e = getEntry(i);
            e.write(out);
        }
        // Rules state follows the entries, matching readCoreState.
        this.rules.saveState(out);
        out.writeValue(this.index);
        out.endRecord(true);
    }

    private int calcRate() {
        // Rate is 6 minus six times the elapsed share of the limit, never below 1; with limit
        // 12000 and 5000 elapsed, 30000 / 12000 is 2, giving 4, and from 10000 elapsed on it is 1.
        int num = 6 * getElapsed();
        int den = getLimit();
        int ratio = num / den;
        int pct = 6 - ratio;
        return (pct < 1) ? 1 : pct;
    }

    private int calcLimit() {
        // The limit doubles when wide: 12000 or 24000.
        return !isWide() ? 0x2EE0 : 0x5DC0;
    }

    private void readFullState(SaveStream in) {
        readCoreState(in);
        // If the stream is no longer valid after the core record, the extras keep their current
        // values.
        if (in.valid) {
            this.phase = in.readValue();
            this.group = in.readValue();
            this.wide = in.readBoolean();
            this.compact = in.readBoolean();
        }
    }

    private void readCoreState(SaveStream in) {
        if (in.valid) {
            this.side = in.readValue();
            this.depth = in.readValue();
            this.count = in.readValue();
            this.counter = in.readInt();
            setDelay(in.readValue());
            this.state = in.readValue();
            this.offset = in.readValue();
            this.marked = in.readBoolean();
            this.armed = in.readBoolean();
            this.elapsed = in.readInt();
            this.kind = in.readValue();
            this.tier = in.readValue();
            this.events.read(in);
            // Entries are allocated from the count just read, before their records are read into
            // them.
            beginSizedRound(this.count);
            for (int i = 0; i < this.count; i++) {
                Level e = new Level(in, 2);
                setEntry(e, i);
            }
            this.rules.restoreState(in);
            this.index = in.readValue();
        }
    }

    private void initFields(int initialSide) {
        // Fourteen fresh lists; entries are left null until beginSizedRound.
        this.buffers = Globals.newLists(14);
        this.entries = null;
        this.side = initialSide;
        this.depth = 0;
        this.state = 0;
        this.tier = 5;
        this.counter = 1;
        this.delay = 1;
        this.slot = -1;
        this.index = -1;
        this.offset = 6;
        this.kind = 6;
        this.events = new SessionEvents();
    }

    private static boolean alwaysFalse() {
        return false;
    }

    private boolean exceedsThreshold() {
        boolean flag = isWide();
        // Same limits as calcLimit: not wide with 12001 elapsed and unlocked events gives true.
        int base = !flag ? 0x2EE0 : 0x5DC0;
        if (getElapsed() > base) {
            if (!getEvents().locked) {
                return true;
            }
        }
        return false;
    }

    private boolean canPlayCurrent() {
        return isKindReady(current().kind);
    }

    private boolean isSpecial() {
        int status = getKindCount();
        // Needs room in the current mode, plus either a ready current kind or a kind count of 6 or
        // 9.
        if (hasRoom() && (isCurrentKindReady() || (status == 6) || (status == 9))) {
            return true;
        }
        return false;
    }

    private boolean isMatchingPair() {
        Level first = current();
        boolean match = rules.getDefaultShort() == first.kind;
        boolean isDone = first.isDone();
        // An armed round whose current entry is locked cannot act.
        boolean notArmedLocked = !(isArmed() && first.isLocked());
        return (isSuccess() && match && isDone && notArmedLocked);
    }

    private boolean isAdvancing() {
        return isSuccess() && canScoreNow();
    }

    private void clearKind() {
        kind = 6;
    }

    private boolean hasMultipleActive() {

        int num = 0;
        // Reads all count slots, so every entry must be set.
        for (int i = 0; i < this.count; i++) {
            Level entry = entries[i];
            if (!entry.isOut()) {
                num++;
            }
        }
        return num > 1;
    }

    private boolean succeeded() {
        return this.state == 1;
    }

    private void advanceEntry() {
        this.index = Globals.wrap(this.index + 1, 0, this.count - 1);
        // When the new index is 0 a lap is counted.
        if (this.index == 0) {
            this.counter++;
        }
    }

    private boolean canCurrent() {
        return canPlayKind(current().kind);
    }

    private int countOf(short kind) {
        int n = 0;
        int total = getCount();
        for (int i = total - 1; i >= 0; i--) {
            if (getEntry(i).kind == kind) {
                n++;
            }
        }
        return n;
    }

    private void allocEntries() {
        entries = new Level[count];
    }

    private boolean nonZeroFlag() {
        return this.state != 0;
    }

    private StateRecord castRule() {
        return this.rules;
    }

    private void initWithGroup(int phase, int group) {
        // Unlike resetRound, this starts on side 1 with delay 6.
        initFields(1);
        this.phase = phase;
        this.group = group;
        setDelay(6);
    }

    private void computeResult() {
        Level e = currentEntry();
        short kind = e.kind;
        short type = e.type;
        int amount = e.count;
        TextBuffer[] bufs = this.buffers;
        // All fourteen lists are cleared before buildResult fills them and returns how many it
        // used.
        Engine.clearLists(bufs, 14);
        this.result = Engine.buildResult(this.rules, kind, type, bufs, amount);
    }

    private boolean hasSlot() {
        return slot >= 0;
    }

    private boolean canScore(short kind) {
        Level head = currentEntry();
        boolean match = rules.getDefaultShort() == kind;
        boolean isDone = head.isDone();
        return match && isDone;
    }

    private boolean isKindFree(short kind) {
        // Free means rules give slot 6 for the kind and it is not ready.
        return castRuleB().getSlot(kind) == 6 && !isKindReady(kind);
    }

    private boolean hasGoodCount() {
        Level head = currentEntry();
        return containsEntry(head) && head.count > 0;
    }

    private boolean shouldWait() {
        Level cur = currentEntry();
        boolean open = rules.isOpen(cur.kind);
        boolean lacksKind = !cur.supports(kind);
        boolean headDone = containsEntry(cur) && cur.isDone();
        // Wait only when rules leave the kind open, the current entry does not support the round's
        // kind and that entry is not a finished head.
        return open && lacksKind && !headDone;
    }

    private boolean isOne() {
        return getSide() == 1;
    }

    private StateRecord castRuleB() {
        return rules;
    }

    private void setMode(boolean result) {
        setOutcome(result);
        int steps = 1;
        // Success sets the delay and the entry's count from getRate; failure uses 1.
        if (result) {
            steps = getRate();
        }
        setDelay(steps);
        current().count = steps;
    }

    private void setOutcome(boolean result) {
        this.state = result ? 1 : 2;
    }

    private void applyCurrentKind() {
        int k = getKind();
        current().applyKind(k);
    }

    private void setMarked() {
        marked = true;
    }

    private void clearElapsed() {
        elapsed = 0;
    }

    private void setRuleCounts(int phase, int group, int c, int d) {
        this.phase = phase;
        this.group = group;
        StateRecord rule = getRuleA();
        // These write the cursor fields of the shared rules record, not fields of this object.
        rule.cursorX = c;
        rule.cursorY = d;
    }

    public final void setEntry(Level entry, int position) {
        storeEntry(entry, position);
    }

    public final boolean containsEntry(Level e) {
        return matchesHead(e);
    }

    public final Level getEntry(int position) {
        return entryAt(position);
    }

    public final Level current() {
        return currentEntry();
    }

    private void storeEntry(Level entry, int position) {
        this.entries[position] = entry;
    }

    private Level currentEntry() {
        // Needs entries allocated and index within them.
        return this.entries[this.index];
    }

    private boolean matchesHead(Level entry) {
        return this.rules.getDefaultShort() == entry.kind;
    }

    public final Level entryAt(int position) {
        return this.entries[position];
    }

    public final void rebuildRound() {
        // Only variant 0 also clears done.
        if (variant != 0) {
            rebuild();
            return;
        }
        beginEmpty();
    }

    public final boolean hasWaiting() {
        return hasMultipleActive();
    }

    public RoundState(int phase, int group, int variant) {
        // variant is narrowed to a byte, so 256 behaves like 0.
        this.variant = (byte) variant;
        initWithGroup(phase, group);
    }

    public final boolean canAct() {
        if (variant != 1) {
            return isAdvancing();
        }
        return isMatchingPair();
    }

    public final boolean canPlayKind(short kind) {
        return (variant != 1) ? isKindFree(kind) : canScore(kind);
    }

    public final boolean isKindReady(short kind) {
        return (variant != 1) ? isKindEight(kind) : isHeadReady(kind);
    }

    public final boolean isPlayable() {
        return (variant != 1) ? exceedsThreshold() : alwaysFalse();
    }

    public final int getKindValue() {
        return getGroupKind();
    }

    public final int getSide() {
        return this.side;
    }

    public final boolean isActiveFlag() {
        return isIdle();
    }

    public final boolean isFirstSide() {
        return isOne();
    }

    public final void setDepthValue(int v) {
        depth = v;
    }

    public final int getDepth() {
        return depth;
    }

    public final int getIndex() {
        return index;
    }

    public final void advanceIndex() {
        advanceEntry();
    }

    public final int getCount() {
        return count;
    }

    public final int nextCount() {
        return computeCount();
    }

    public final int getDelay() {
        return delay;
    }

    public final void setSlot(int v) {
        slot = v;
    }

    public final void resetSlot() {
        clearSlot();
    }

    public final boolean isSlotSet() {
        return hasSlot();
    }

    public final int getResult() {
        return result;
    }

    private void applyResultNow() {
        computeResult();
    }

    public final void rotate() {
        rotateEntries();
    }

    public final void applyBufferPublic(Layer layer) {
        applyBuffer(layer);
    }

    public final int getRank() {
        return evaluateRank();
    }

    private void setModeFlag(boolean flag) {
        // Variant 0 also sets delay and the entry's count through setMode.
        if (variant != 0) {
            setOutcome(flag);
        } else {
            setMode(flag);
        }
    }

    public final boolean isSuccess() {
        return succeeded();
    }

    public final boolean hasNonZero() {
        return nonZeroFlag();
    }

    public final int getKind() {
        return fetchKind();
    }

    private void resetFlags() {
        clearKind();
    }

    public final void setKind(int v) {
        kind = v;
    }

    public final void endTurn(boolean correct) {
        finishTurn(correct);
    }

    public final void addElapsedTime(int delta) {
        addElapsed(delta);
    }

    public final int getElapsed() {
        return elapsed;
    }

    private void zeroFields() {
        clearElapsed();
    }

    public final int getOffset() {
        return offset;
    }

    public final void mark() {
        setMarked();
    }

    public final void applyKindToEntry() {
        applyCurrentKind();
    }

    public final void setPhaseFlag(int n) {
        applyKind(n);
    }

    private void setArmed(boolean armed) {
        this.armed = armed;
    }

    public final boolean isArmed() {
        return armed;
    }

    public final SessionEvents getEvents() {
        return events;
    }

    public final int countOfKind(short kind) {
        return countOf(kind);
    }

    public final boolean canPlayCurrentKind() {
        return canCurrent();
    }

    public final boolean isCurrentKindReady() {
        return canPlayCurrent();
    }

    public final void resetTurn() {
        // Other variants skip the delay, flags and event stage that initFull sets.
        if (variant != 0) {
            resetPartial();
            return;
        }
        initFull();
    }

    public final void setDelay(int v) {
        delay = v;
    }

    private boolean shouldWaitNow() {
        return shouldWait();
    }

    public final boolean hasDepth() {
        return hasNextPending();
    }

    private void setIndex(int n) {
        index = n;
    }

    public final void beginSizedRound(int size) {
        beginSized(size);
    }

    public final void setOffset(int v) {
        offset = v;
    }

    private void allocSized() {
        allocEntries();
    }

    private void clearEntriesAll() {
        clearEntries();
    }

    public final void resetDepth() {
        clearDepth();
    }

    public final TextBuffer[] getBuffers() {
        return buffers;
    }

    public final TextBuffer getCurrentBuffer() {
        return currentBuffer();
    }

    private TextBuffer currentBuffer() {
        // slot must be set to a real index first; isSlotSet reports whether it is.
        return buffers[slot];
    }

    public final int getRate() {
        return calcRate();
    }

    public final int getLimit() {
        return calcLimit();
    }

    public final void setRules(int a, int b, int c, int d) {
        setRuleCounts(a, b, c, d);
    }

    public final int getKindCount() {
        return countKindOf();
    }

    public final boolean isWide() {
        return wide;
    }

    public final void setWide(boolean w) {
        wide = w;
    }

    public final void setCompact(boolean c) {
        compact = c;
    }

    public final int getPhase() {
        return phase;
    }

    public final int getGroup() {
        return group;
    }

    public final boolean hasRoom() {
        return checkRoom();
    }

    public final boolean canScoreNow() {
        return hasGoodCount();
    }

    public final boolean isDone() {
        return done;
    }

    public final boolean isSpecialNow() {
        return isSpecial();
    }

    public RoundState(int variant) {
        this.variant = (byte) variant;
        resetRound();
    }

    public final void readState(SaveStream in) {
        if (variant != 0) {
            readCoreState(in);
        } else {
            readFullState(in);
        }
    }

    public final void writeState(SaveStream out) {
        if (variant != 0) {
            writeCoreState(out);
        } else {
            writeFullState(out);
        }
    }

    public final StateRecord getRuleA() {
        return castRuleB();
    }

    public final StateRecord getRuleB() {
        return castRule();
    }

    /**
     * Saved after the round state by applySlot and read back by setSlot.
     */
    public int lastSlot;
    public boolean pending;
    public boolean active;
    public boolean menuRequested;
    public int stage;
    public SlotAction[] actions;
    public TextBuffer history = new TextBuffer(8, 8, 0);

    public final void setMap(StateRecord map) {
        setRule(map);
    }

    public final void setStage(int stage) {
        this.stage = stage;
    }

    public final void setPartnerCount(int n) {
        // Entries and actions get the same size, so getAction(i) matches entry i.
        beginSizedRound(n);
        newActions(n);
    }

    private void newActions(int n) {
        actions = new SlotAction[n];
        for (int i = 0; i < n; i++) {
            actions[i] = new SlotAction();
        }
    }

    public final void setPartner(Level seat, int i) {
        setEntry(seat, i);
    }

    public final int partnerCount() {
        return getSide();
    }

    public final int saveId() {
        return GameController.slotCountFor(GameController.currentLevel());
    }

    public final Level owner() {
        return GameController.rootLevel().profile;
    }

    public final int maxScore() {
        return 100;
    }

    public final boolean isWon() {
        // Won needs finish() to have set both flags, the current entry choosing and canAct true.
        return done && pending && current().isChoosing() && canAct();
    }

    public final boolean isLost() {
        // Any finished round that is not won counts as lost.
        return done && !isWon();
    }

    public final boolean isFinished() {
        return isDone();
    }

    public final void finish() {
        done = true;
        pending = true;
    }

    public final boolean needsSlot() {
        return count > 0;
    }

    public final SlotAction getAction(int seat) {
        return actions[seat];
    }

    public final int getRule(short pos) {
        return rules.getResolvedSlot(pos);
    }

    /** The scene's layer gets the candidate paths; a path cut at the goal is the only one left. */
    public final void refresh() {
        final Layer layer = GameController.mainScene().model.layer;
        applyBufferPublic(layer);
        rotate();
        // The count is read after rotate, so a path cut at the goal reports 1.
        layer.count = getResult();
    }

    public final boolean isStarted() {
        return marked;
    }

    public final boolean isAdvancingNow() {
        return canAct();
    }

    public final boolean isOver() {
        return isPlayable();
    }

    public final boolean isScoring() {
        return canScoreNow();
    }

    public final int getStage() {
        return events.stage;
    }

    public final boolean isNormal() {
        return variant == 1;
    }

    public final int currentIndex() {
        return getIndex();
    }

    public final boolean isShared() {
        return count > 1;
    }

    public final int getTotal() {
        return counter;
    }

    public final boolean isAtRisk() {
        return isPlayable();
    }

    public final boolean hasHistory() {
        return history.size() > 0;
    }

    public final TextBuffer getHistory() {
        return history;
    }

    public final boolean isExtended() {
        return isWide();
    }

    public final int elapsed() {
        return getElapsed();
    }

    public final void reset() {
        rebuildRound();
        done = false;
        pending = false;
        lastSlot = 0;
    }

    public final void setSlot(StorageSlot slot) {
        readState(slot);
        // lastSlot falls back to 0 when the stream is no longer valid.
        lastSlot = slot.valid ? slot.readValue() : 0;
        // Actions are rebuilt for the count just loaded.
        newActions(count);
    }

    public final void applySlot(StorageSlot slot) {
        writeState(slot);
        // Written in the order setSlot reads it: round state first, then lastSlot.
        slot.writeValue(lastSlot);
        slot.finish(true);
    }
}
