/**
 * A statistics record whose layout depends on a kind byte: kind 0 is a root with four counters, 25
 * per-stage records and a nested kind 1 table; kind 1 holds four ints; any other kind holds six
 * success counts, six attempt counts and a failure count. load, save and resetByKind dispatch on
 * kind, and the root saves its nested table before its own arrays, so the stream order is nested
 * data, counters, then records. Round results are skipped for preset matches; otherwise they
 * update the nested table's run counts and the active profile's category counts. The success
 * queries pick the weakest or strongest category by per-mille rate.
 */
public final class StatTable {

  public final int getBestAt(int i) {
    return peekBest(i);
  }

  public final int getRecord(int i) {
    return readBest(i);
  }

  public final int getWins() {
    return readWins();
  }

  public final void resetStreak() {
    setStreakDefault();
  }

  public final int getCurrentStreak() {
    return getStreak();
  }

  public final void recordPlay(boolean flag) {
    countGame(flag);
  }

  public final void recordResult(int i, boolean flag, boolean flag1) {
    applyResult(i, flag, flag1);
  }

  public final StatTable getNested() {
    return nested;
  }

  public final int getConstant(int i) {
    return lookupConstant(i);
  }

  public final void notifyChild(TextBuffer text, int i) {
    forwardToChild(text, i);
  }

  public final void updateBest(int i, int j, boolean flag) {
    updateBestRecord(i, j, flag);
  }

  public final void addScore(TextBuffer text) {
    accumulate(text);
  }

  public final TextBuffer getSlot(int i) {
    return buildSlot(i);
  }

  public final void recordRound(boolean flag, int i, boolean flag1, int j, boolean flag2) {
    propagateRound(flag, i, flag1, j, flag2);
  }

  public final void recordOutcome(boolean flag, boolean flag1) {
    updateStreak(flag, flag1);
  }

  public final short getSuccesses(int i) {
    return readSuccesses(i);
  }

  public final short getAttempts(int i) {
    return readAttempts(i);
  }

  public final short getFailures() {
    return failures;
  }

  public final int getMaxStreak() {
    return readMaxStreak();
  }

  public final short getSuccessRate() {
    return computeSuccessRate();
  }

  public final int getMaxIndex() {
    return pickMaxIndex();
  }

  public final int getMinIndex() {
    return pickMinIndex();
  }

  public final short getTotalAttempts() {
    return sumAttempts();
  }

  public final void load(SaveStream stream) {
    // On an invalid stream every kind resets instead of reading, and the root resets only its own
    // arrays, not its nested table.
    if (kind != 1) {
      if (kind != 0) {
        loadCompact(stream);
      } else {
        loadAll(stream);
      }
    } else {
      loadBasic(stream);
    }
  }

  public final void save(SaveStream stream) {
    if (kind != 1) {
      if (kind != 0) {
        saveCompact(stream);
      } else {
        saveAll(stream);
      }
    } else {
      saveBasic(stream);
    }
  }

  public final void resetByKind() {
    if (kind != 1) {
      if (kind != 0) {
        clearCounts();
      } else {
        resetChildren();
      }
    } else {
      clearRecords();
    }
  }

  public final StatTable getActive() {
    return fetchActive();
  }

  private short sumAttempts() {
    // The sum is kept in a short, so totals above 32767 wrap.
    short total = 0;
    for (int i = 0; i < attempts.length; i++) {
      total += attempts[i];
    }
    return total;
  }

  private short sumSuccesses() {
    short total = 0;
    for (int i = 0; i < successes.length; i++) {
      total += successes[i];
    }
    return total;
  }

  private void accumulate(TextBuffer text) {
    // Adds one less than the parsed number: text parsed as 5 adds 4.
    records[0] += Helpers.parseNumber(text) - 1;
  }

  private TextBuffer buildSlot(int index) {
    // -1 marks an unset record and shows asset text 61; any other value is shown as Helpers.min of
    // it and 99.
    return records[index] != -1
        ? new TextBuffer(Helpers.min(records[index], 99), 4)
        : GameCore.getText(GameCore.loadAsset(122895), 61);
  }

  private static int lookupConstant(int index) {
    return Helpers.scoreTable[index];
  }

  private void reset() {
    int i = 0;
    int[] values = counters;
    for (i = 0; i < 4; i++) {
      values[i] = 0;
    }

    // Records start at -1 so any first result counts as a best.
    int[] best = records;
    for (i = 0; i < 25; i++) {
      best[i] = -1;
    }

    // Counter 2 starts at -1 so stage 0 can become the highest stage reached.
    values[2] = -1;
    values[3] = -1;
  }

  // Picks the category with the lowest (flag) or highest success ratio.
  private int searchIndex(boolean flag) {
    int result = GameCore.defaultCategory();
    int bestRate = 0;
    // Starts at 1000 (the top per-mille rate) when searching for the lowest rate, at 0 for the
    // highest.
    bestRate = flag ? 1000 : 0;
    for (int i = 5; i >= 0; i--) {
      int category = GameCore.categoryAt(i);
      short tries = getAttempts(category);
      short hits = getSuccesses(category);
      if (tries > 0) {
        // Per-mille ratio: 3 hits in 4 tries gives 750.
        int rate = (hits * 1000) / tries;
        // Ties go to the later-visited, lower position; categories without attempts are skipped,
        // and if all are, the default category is returned.
        if (flag && rate <= bestRate || !flag && rate >= bestRate) {
          result = category;
          bestRate = rate;
        }
      }
    }
    return result;
  }

  public StatTable(int index) {
    kind = (byte) index;
    switch (index) {
      case 1:
        initRecords();
        return;

      default:
        initCounts();
        return;

      case 0:
        initRoot();
        return;
    }
  }

  private int pickMaxIndex() {
    return searchIndex(false);
  }

  private void initRecords() {
    records = new int[4];
    // Kind 1 starts with zeros rather than the -1 markers the root uses.
    resetByKind();
  }

  private int pickMinIndex() {
    return searchIndex(true);
  }

  private void initRoot() {
    counters = new int[4];
    records = new int[25];
    // The root owns a kind 1 table, which it saves, loads and resets along with itself.
    nested = new StatTable(1);
    resetState();
  }

  private void initCounts() {
    successes = new short[6];
    attempts = new short[6];
    resetByKind();
  }

  private int peekBest(int i) {
    return records[i];
  }

  private static StatTable fetchActive() {
    // Static: reads the root level's profile, independent of the table it is called on.
    return GameCore.rootLevel().profile.stats;
  }

  private void clearRecords() {
    for (int i = 0; i < 4; i++) {
      records[i] = 0;
    }
  }

  private void resetChildren() {
    nested.resetByKind();
    resetState();
  }

  private int readMaxStreak() {
    return counters[3];
  }

  private void clearCounts() {
    for (int i = 0; i < 6; i++) {
      successes[i] = 0;
      attempts[i] = 0;
    }
    failures = 0;
  }

  private void countGame(boolean flag) {
    int[] values = counters;
    // Games played go to counter 0 and wins to counter 1; preset matches count toward neither.
    if (!GameCore.getMatch().preset) {
      values[0]++;
      if (flag) {
        values[1]++;
      }
    }
  }

  private void applyResult(int index, boolean flag, boolean flag1) {
    StatTable statTable = this;
    if (flag) {
      statTable.successes[index]++;
    }
    statTable.attempts[index]++;
    if (!flag1) {
      // A failure is counted whenever the third argument is false, independent of success.
      statTable.failures++;
    }
  }

  private void forwardToChild(TextBuffer text, int i) {
    if (!GameCore.getMatch().preset && i == 0) {
      nested.addScore(text);
    }
  }

  private void updateBestRecord(int stage, int len, boolean flag) {
    StatTable statTable = this;
    int[] best = statTable.records;
    // A lower length beats the stored best, and an unset -1 always takes the new value: stored 12
    // and length 9 give 9.
    if (len < best[stage] || best[stage] == -1) {
      best[stage] = Helpers.min(len, 99);
    }
    int[] values = statTable.counters;
    // Counter 2 tracks the highest flagged stage; counter 3 is set to the flagged stage whether or
    // not it is larger.
    if (stage > values[2] && flag) {
      values[2] = stage;
    }
    if (flag) {
      updateMaxStreak(stage);
    }
  }

  private void updateMaxStreak(int index) {
    setMaxStreak(index);
  }

  private void setMaxStreak(int value) {
    counters[3] = value;
  }

  private short readSuccesses(int i) {
    return successes[i];
  }

  private short readAttempts(int i) {
    return attempts[i];
  }

  private int readBest(int i) {
    return records[i];
  }

  private int readWins() {
    return counters[1];
  }

  private void saveBasic(SaveStream stream) {
    stream.writeInts(records, 4);
    stream.endRecord(true);
  }

  private void loadBasic(SaveStream stream) {
    if (!stream.valid) {
      resetByKind();
    } else {
      stream.readInts(records, 4);
    }
  }

  private void saveCompact(SaveStream stream) {
    stream.writeShorts(successes, 6);
    stream.writeShorts(attempts, 6);
    stream.writeShort(failures);
  }

  private void loadCompact(SaveStream stream) {
    if (!stream.valid) {
      resetByKind();
    } else {
      stream.readShorts(successes, 6);
      stream.readShorts(attempts, 6);
      failures = stream.readShort();
    }
  }

  private void saveAll(SaveStream stream) {
    // The nested table is written first, and loadAll reads in the same order, so the two must
    // change together.
    nested.save(stream);
    stream.writeInts(counters, 4);
    stream.writeInts(records, 25);
    stream.endRecord(true);
  }

  private void loadAll(SaveStream stream) {
    if (!stream.valid) {
      resetState();
    } else {
      nested.load(stream);
      stream.readInts(counters, 4);
      stream.readInts(records, 25);
    }
  }

  private void setStreakDefault() {
    counters[2] = 24;
  }

  private int getStreak() {
    return counters[2];
  }

  private void updateStreak(boolean flag, boolean flag1) {
    int[] values = records;
    // On the nested table, record 2 is the current run and record 3 its best: run 4, best 4, then
    // a success gives 5 and 5; a miss resets the run to 0.
    if (flag1) {
      values[2]++;
      if (values[2] > values[3]) {
        values[3] = values[2];
      }
      if (values[2] > values[3]) {
        values[3] = values[2];
      }
    } else {
      values[2] = 0;
    }
    if (flag) {
      // Record 1 counts outcomes with the first flag set.
      values[1]++;
    }
  }

  private short getSuccessTotal() {
    return sumSuccesses();
  }

  private short computeSuccessRate() {
    short total = getTotalAttempts();
    short hits = getSuccessTotal();
    // Integer percentage: 7 hits in 9 attempts gives 77; no attempts gives 0 rather than dividing
    // by zero.
    return total != 0 ? (short) ((hits * 100) / total) : 0;
  }

  private void propagateRound(boolean flag, int i, boolean flag1, int j, boolean flag2) {
    StatTable statTable = this;
    // Only rounds with j equal to 0 outside preset matches are recorded, to both the nested table
    // and the active profile's table.
    if (!GameCore.getMatch().preset && j == 0) {
      statTable.nested.recordOutcome(flag, flag1);
      statTable.getActive().recordResult(i, flag1, flag2);
    }
  }

  public short[] successes;

  public short[] attempts;

  public short failures;

  /**
   * Root counters: 0 games, 1 wins, 2 highest flagged stage, 3 the stage set by setMaxStreak.
   */
  public int counters[];

  /**
   * Root: best length per stage, -1 when unset; kind 1: four values, of which 1 to 3 hold the
   * outcome count and the runs.
   */
  public int records[];

  public byte kind;

  public StatTable nested;

  private void resetState() {
    reset();
  }
  public final int trust() {
    return getMaxIndex();
  }
  public final int respect() {
    return getMinIndex();
  }
  public final short getScore() {
    return getSuccessRate();
  }
  public final short getPoints() {
    return getSuccessTotal();
  }
  public final int valueAt(int i) {
    return getRecord(i);
  }
  public final short getCount() {
    return getTotalAttempts();
  }
}
