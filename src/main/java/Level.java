/**
 * The root career object (App.level()), a level set-up (current) and a seat of a round (kind 2):
 * Entry and Participant are this class.
 */
public final class Level {
    /**
     * The kind passed to the four-argument constructor: 1 builds profile tables, 2 builds seat
     * tables, and any other value builds set-up defaults.
     */
    public byte role;
    public Level current;
    public Level profile;
    public StatTable stats;
    public StatTable career;
    public TextBuffer board;
    public int mode;
    public int stage;
    public int mapSize;
    public int rows = 6;
    public int columns = 6;
    public boolean preset;
    public int[] values = new int[4];
    public int[] partners = new int[4];
    public int[] behaviors = new int[4];
    public int saveId;
    public int score;
    public int behavior;
    public short kind;
    public short type;
    public int count;
    public int markers;
    public short listId;
    public int forcedRoll;
    public StatTable currentStats;
    public StatTable totals;

    /**
     * The root object holds a profile (kind 1) and a current set-up (kind 3); its stats is the
     * profile's career table, not a table of its own.
     */
    public Level() {
        board = new TextBuffer(8, 8, 0);
        profile = new Level(0, 0, 0, 1);
        current = new Level(0, 0, 0, 3);
        stats = profile.career;
    }

    /**
     * Only kind 1 gets stats and career, and only kind 2 gets currentStats and totals. Any other
     * kind fills set-up defaults: values[3] 2, partners 1 and 2, and behaviors[1] 1.
     */
    public Level(int id, int order, int behavior, int kind) {
        this.role = (byte) kind;
        this.saveId = id;
        this.score = order;
        this.behavior = behavior;
        if (kind == 1) {
            stats = new StatTable(2);
            career = new StatTable(0);
        } else if (kind == 2) {
            currentStats = new StatTable(1);
            totals = new StatTable(2);
        } else {
            values[3] = 2;
            partners[0] = 1;
            partners[1] = 2;
            behaviors[1] = 1;
        }
    }

    /**
     * Reads a seat in the same order write uses. kind must be 2, because only that kind creates
     * the tables that the last two loads fill.
     */
    public Level(SaveStream in, int kind) {
        this(0, 0, 0, kind);
        saveId = in.readValue();
        score = in.readValue();
        behavior = in.readValue();
        this.kind = (short) in.readValue();
        type = (short) in.readValue();
        count = in.readValue();
        markers = in.readValue();
        currentStats.load(in);
        totals.load(in);
    }

    /**
     * Writes the seven values and both tables in the order the reading constructor expects.
     */
    public final void write(SaveStream out) {
        out.writeValue(saveId);
        out.writeValue(score);
        out.writeValue(behavior);
        out.writeValue(kind);
        out.writeValue(type);
        out.writeValue(count);
        out.writeValue(markers);
        currentStats.save(out);
        totals.save(out);
        out.endRecord(true);
    }

    public final StatTable stats() {
        return stats;
    }

    public final int score() {
        return stats.getSuccessRate();
    }

    public final StatTable getCurrent() {
        return currentStats;
    }

    public final TextBuffer board() {
        return board;
    }

    public final int valueAt(int i) {
        return values[i];
    }

    public final int partnerAt(int i) {
        return partners[i];
    }

    public final int behaviorAt(int i) {
        return behaviors[i];
    }

    /**
     * Saves the current set-up's mode, stage and preset, then the profile's career and stats
     * tables; loadState reads them back in the same order.
     */
    public final void saveState(StorageSlot slot) {
        slot.writeValue(current.mode);
        slot.writeValue(current.stage);
        slot.writeBoolean(current.preset);
        profile.career.save(slot);
        profile.stats.save(slot);
        slot.finish(true);
    }

    public final void loadState(StorageSlot slot) {
        // Loads only when the slot holds saved data; otherwise the defaults from construction
        // stay.
        if (slot.valid) {
            current.mode = slot.readValue();
            current.stage = slot.readValue();
            current.preset = slot.readBoolean();
            profile.career.load(slot);
            profile.stats.load(slot);
        }
    }

    // seat (kind 2)
    public final int rate() {
        // A forced roll from 1 to 6 replaces the random one; 0 or any other value leaves the roll
        // to GameController.randomRange(1, 6).
        if (forcedRoll > 0 && forcedRoll <= 6) {
            return forcedRoll;
        }
        return GameController.randomRange(1, 6);
    }

    public final boolean isDone() {
        // 63 means all six category bits 0 to 5 are set.
        return markers == 63;
    }

    /**
     * Tests the category's bit in markers. Categories outside 0 to 5 are never supported.
     */
    public final boolean supports(int category) {
        return category >= 0 && category < 6 && (markers >> category & 1) != 0;
    }

    public final void applyKind(int category) {
        // Sets the category's bit, so applyKind(2) ORs in 4; out-of-range categories are ignored,
        // and repeats change nothing.
        if (category >= 0 && category < 6) {
            markers |= 1 << category;
        }
    }

    /**
     * The armed or correct outcome is always recorded; the per-category total is recorded only for
     * categories 0 to 5.
     */
    public final void resolve(boolean armed, int category, boolean correct, boolean atGoal) {
        currentStats.recordOutcome(armed, correct);
        if (category >= 0 && category < 6) {
            totals.recordResult(category, correct, atGoal);
        }
    }

    /**
     * behavior 0 marks a choosing seat, a negative value one that is out, and anything else a
     * critical seat.
     */
    public final boolean isChoosing() {
        return behavior == 0;
    }

    public final boolean isCritical() {
        return !isChoosing();
    }

    public final boolean isLocked() {
        return isDone() && !isChoosing();
    }

    public final boolean isOut() {
        return behavior < 0;
    }

    public final boolean isEmpty() {
        return isOut();
    }

    public final boolean hasController() {
        return isDone();
    }

    public final boolean isAlly(int category) {
        return supports(category);
    }

    public final boolean isQualified() {
        // A seat qualifies once it is not out and its totals show at least one attempt.
        return !isOut() && totals.getTotalAttempts() > 0;
    }

    public final StatTable getTotals() {
        return totals;
    }

    /**
     * Starts a new round for the seat: kind and listId take start, type becomes -1, and count,
     * markers and forcedRoll clear. Both tables are replaced, and currentStats.records[0] is
     * seeded with offset.
     */
    public final void reset(int offset, int start) {
        kind = (short) start;
        type = -1;
        count = 0;
        markers = 0;
        forcedRoll = 0;
        listId = (short) start;
        currentStats = new StatTable(1);
        totals = new StatTable(2);
        currentStats.records[0] = offset;
    }
}
