/**
 * Answers per-position queries in one of two modes. Mode 1 computes neighbours, counts and weights
 * from code arithmetic and static tables, while mode 3 reads them from a byte table and
 * substitutes cursor values for the dynamic kinds 7 and 8. Each public getter passes through one
 * or two private layers to a mode method that branches on mode; some of these test mode != 3 and
 * others test mode != 1. Mode 1 persists the shared counter, and mode 3 persists the cursor pair.
 */
public final class StateRecord {

    /**
     * Byte table of little-endian shorts, with header sizes at offsets 2 to 10 and an entry table
     * from 16. setPosition sets it to null.
     */
    public byte[] data;
    /**
     * Stands in for slot kind 7 and is saved with cursorX in mode 3. A value of 6 makes
     * checkComplete return false.
     */
    public int cursorY;
    /**
     * Stands in for slot kind 8. A value of 6 makes checkSettled return false.
     */
    public int cursorX;
    public byte mode;          // selects the behaviour (1 or 3)

    /**
     * Mode 3 draws from Globals.random(0, 16). Any other mode looks the value up by the code's row
     * and distance.
     */
    private int modeValue(short pos) {
        if (mode != 3) {
            return lookupValue(pos);
        }
        return randomValue();
    }

    public final int getValue(short pos) {
        return value(pos);
    }

    public final boolean isValid(short pos) {
        return checkValid(pos);
    }

    public final int getIndex(short pos) {
        return index(pos);
    }

    public final int getDepth(short pos) {
        return readDepth(pos);
    }

    public final int getSecondary(short pos) {
        return secondary(pos);
    }

    public final int getBase() {
        return getGlobalValue();
    }

    /**
     * Mode 3 always uses default code 1.
     */
    private short modeDefaultShort() {
        if (mode != 3) {
            return globalDefaultShort();
        }
        return fixedDefaultShort();
    }

    /**
     * Mode 3 never reports a position as open.
     */
    private boolean modeOpen(short pos) {
        if (mode != 3) {
            return typeAllowed(pos);
        }
        return noneAllowed();
    }

    /**
     * The first position index is 1 in mode 3 and 0 otherwise.
     */
    private int modeStartIndex() {
        if (mode != 3) {
            return getZero();
        }
        return getOne();
    }

    /**
     * Tests against 1 rather than 3: mode 1 has a fixed 73 entries, and other modes read the count
     * from the short at offset 2.
     */
    private int modeCount() {
        if (mode != 1) {
            return readCount();
        }
        return fixedCount();
    }

    /**
     * Mode 3 ignores pos and uses the global mirrored flag. Otherwise a position is ready when its
     * code type is not 2, the opposite of isSpecialType.
     */
    private boolean modeReady(short pos) {
        if (mode != 3) {
            return isPlainType(pos);
        }
        return globalReady();
    }

    private int modeSlot(short pos) {
        if (mode != 3) {
            return packedSlot(pos);
        }
        return resolvedSlot(pos);
    }

    /**
     * Mode 3 ignores pos and uses Helpers.isFlipped.
     */
    private boolean modeSpecial(short pos) {
        if (mode != 3) {
            return isSpecialType(pos);
        }
        return globalSpecial();
    }

    /**
     * Clears data and sets the cursor. The mode byte keeps only the low 8 bits of m.
     */
    public StateRecord(int x, int y, int m) {
        mode = (byte) m;
        setPosition(x, y);
    }

    /**
     * Mode 1 computes the neighbour from the code, and other modes read link x from the entry.
     */
    private short stepValue(short pos, int x) {
        if (mode != 1) {
            return storedNeighbor(pos, x);
        }
        return stepIndex(pos, x);
    }

    private boolean isComplete() {
        return checkComplete();
    }

    /**
     * Modes other than 1 and 3 read nothing; writeByMode likewise writes nothing for them.
     */
    private void readByMode(SaveStream stream) {
        switch (mode) {
            case 1:
                readGlobal(stream);
                break;
            case 3:
                readPosition(stream);
                break;
        }
    }

    private void writeByMode(SaveStream stream) {
        switch (mode) {
            case 1:
                writeGlobal(stream);
                break;
            case 3:
                writePosition(stream);
                break;
        }
    }

    public final int getStartIndex() {
        return startIndex();
    }

    public final int getCount() {
        return count();
    }

    /**
     * Mode 1 derives the link count from the code type, and other modes read byte 6 of the entry.
     */
    private int modeWeight(short pos) {
        if (mode != 1) {
            return readWeight(pos);
        }
        return typeWeight(pos);
    }

    public final short getDefaultShort() {
        return defaultShort();
    }

    public final boolean isOpen(short pos) {
        return checkOpen(pos);
    }

    public final boolean isReady(short pos) {
        return checkReady(pos);
    }

    public final boolean isSpecial(short pos) {
        return checkSpecial(pos);
    }

    public final int getWeight(short pos) {
        return weight(pos);
    }

    public final short getStep(short pos, int x) {
        return step(pos, x);
    }

    public final int getResolvedSlot(short pos) {
        return resolvedSlotOf(pos);
    }

    public final int getSlot(short pos) {
        return slot(pos);
    }

    /**
     * Writes GlobalCounter.sharedCounter, which every record shares; a later construction overwrites it.
     */
    public StateRecord(int key, int m) {
        mode = (byte) m;
        setGlobal(key);
    }

    private int entryOffset(short pos) {
        return readEntryOffset(pos);
    }

    private int linkOffset(short pos, int x) {
        return computeLinkOffset(pos, x);
    }

    private int tailOffset(short pos) {
        return computeTailOffset(pos);
    }

    private byte byteAt(int offset) {
        return readByte(offset);
    }

    private short shortAt(int offset) {
        return readShort(offset);
    }

    private byte kindByte(short pos) {
        return readKind(pos);
    }

    private short primaryShort(short pos) {
        return readPrimary(pos);
    }

    private short secondaryShort(short pos) {
        return readSecondary(pos);
    }

    /**
     * The direction of the depth code selects the link. Direction 2 picks link 0 going forward and
     * link 1 going back, and direction 0 has no link (-1). Any other direction returns link 0 only
     * when the global forward flag equals forward.
     */
    private short findTarget(short pos, boolean forward) {
        int direction = Helpers.codeDirection(getDepth(pos));
        short target;
        if (direction == 2) {
            int link;
            if (forward) {
                link = 0;
            } else {
                link = 1;
            }
            target = tailLink(pos, link);
        } else if (direction == 0) {
            target = -1;
        } else if (Globals.isForward() == forward) {
            target = tailLink(pos, 0);
        } else {
            target = -1;
        }
        return target;
    }

    private void clearData() {
        data = null;
    }

    private byte readByte(int offset) {
        return data[offset];
    }

    private int slot(short pos) {
        return modeSlot(pos);
    }

    private int primary(short pos) {
        return primaryShort(pos);
    }

    private void writePosition(SaveStream stream) {
        stream.writeValue(cursorX);
        stream.writeValue(cursorY);
        stream.endRecord(true);
    }

    /**
     * Static: writes the counter shared by all records, not a per-record value.
     */
    private static void writeGlobal(SaveStream stream) {
        stream.writeInt(GlobalCounter.sharedCounter);
        stream.endRecord(true);
    }

    private int readSize10() {
        return shortAt(10);
    }

    // little-endian 16-bit value
    private short readShort(int offset) {
        // For example, bytes 0x34 then 0x12 give 0x1234. Results above 0x7fff come out negative
        // after the cast to short.
        return (short) ((data[offset + 0] & 0xff) << 0 | (data[offset + 1] & 0xff) << 8);
    }

    private int readSize4() {
        return shortAt(4);
    }

    private int kindValue(short pos) {
        return kindByte(pos);
    }

    private static boolean globalSpecial() {
        return Helpers.isFlipped();
    }

    private static boolean isSpecialType(short pos) {
        if (Globals.codeType(pos) == 2) {
            return true;
        }
        return false;
    }

    private boolean checkSettled() {
        if (cursorX != 6) {
            return true;
        }
        return false;
    }

    private int startIndex() {
        return modeStartIndex();
    }

    private int readSize6() {
        return shortAt(6);
    }

    /**
     * The tail starts after the entry's weight links. A direction of -1 shifts it by one byte
     * before link x is read at two bytes per link.
     */
    private short readTailLink(short pos, int x) {
        int offset = tailOffset(pos);
        if (Helpers.codeDirection(getDepth(pos)) == -1) {
            offset++;
        }
        return shortAt(offset + x * 2);
    }

    private static int getOne() {
        return 1;
    }

    private static int getZero() {
        return 0;
    }

    private short readPrimary(short pos) {
        return shortAt(entryOffset(pos) + 0);
    }

    private int readSize8() {
        return shortAt(8);
    }

    private static boolean globalReady() {
        return Globals.isMirrored();
    }

    private static boolean isPlainType(short pos) {
        if (Globals.codeType(pos) != 2) {
            return true;
        }
        return false;
    }

    private static int fixedCount() {
        return 73;
    }

    private int readCount() {
        return shortAt(2);
    }

    private boolean checkReady(short pos) {
        return modeReady(pos);
    }

    /**
     * Kind 7 becomes cursorY and kind 8 becomes cursorX. Kind 6 is replaced by
     * Helpers.defaultKind, and other kinds pass through unchanged.
     */
    private int resolveKind(int kind) {
        int resolved;
        if (kind == 7) {
            resolved = getCursorY();
        } else if (kind == 8) {
            resolved = cursorX;
        } else {
            resolved = resolveDefault(kind);
        }
        return resolved;
    }

    private static int resolveDefault(int kind) {
        if (kind == 6) {
            kind = Helpers.defaultKind();
        }
        return kind;
    }

    private static int getGlobalValue() {
        return GlobalCounter.sharedCounter;
    }

    /**
     * Computes the neighbour code in mode 1. Position 0 maps to x*5+1, so x 0 gives 1 and x 2
     * gives 11. Kind 1 turns for x 0 or 1 and otherwise steps one closer. Kind 2, or kind 0 at
     * distance 6, only turns. Any other kind steps outward for x 0 and inward otherwise, and
     * distance 1 collapses to direction 0 at distance 0.
     */
    private short stepIndex(short pos, int x) {
        if (pos == 0) {
            return (short) (x * 5 + 1);
        }
        int kind = Globals.codeType(pos);
        int distance = Globals.codeDistance(pos);
        int direction = Helpers.codeDirection(pos);
        if (kind == 1) {
            if (x == 0) {
                direction = Globals.rotate(direction, 1);
            } else if (x == 1) {
                direction = Globals.rotate(direction, -1);
            } else {
                distance--;
            }
        } else if (kind == 2 || (kind == 0 && distance == 6)) {
            if (x == 0) {
                direction = Globals.rotate(direction, 1);
            } else {
                direction = Globals.rotate(direction, -1);
            }
        } else if (x == 0) {
            distance++;
        } else if (distance == 1) {
            distance = 0;
            direction = 0;
        } else {
            distance--;
        }
        return Helpers.makeCode(direction, distance);
    }

    private short storedNeighbor(short pos, int x) {
        return shortAt(linkOffset(pos, x));
    }

    private void storeState(SaveStream stream) {
        writeByMode(stream);
    }

    private int count() {
        return modeCount();
    }

    /**
     * In mode 3, getResolvedSlot passes this result on to resolveKind, which also maps kind 6.
     */
    private int resolvedSlot(short pos) {
        int kind = kind(pos);
        if (kind == 7) {
            kind = getCursorY();
        } else if (kind == 8) {
            kind = cursorX;
        }
        return kind;
    }

    // three bits per slot, ten slots per int
    private static int packedSlot(short pos) {
        // For example, pos 23 reads packedSlots[2], shifts it right by 9 and masks the result to 0
        // to 7. The ten slots use bits 0 to 29 of each word.
        return Globals.packedSlots[pos / 10] >> pos % 10 * 3 & 7;
    }

    private boolean hasDynamicSlot() {
        boolean found = false;
        // Scans every entry from last to first without stopping early. The count comes from
        // getCount, so mode 1 scans 73 entries.
        for (short pos = (short) (getCount() - 1); pos >= 0; pos--) {
            int kind = kind(pos);
            if (kind == 7 || kind == 8) {
                found = true;
            }
        }
        return found;
    }

    private void loadState(SaveStream stream) {
        readByMode(stream);
    }

    private int weight(short pos) {
        return modeWeight(pos);
    }

    private static void setGlobal(int value) {
        GlobalCounter.sharedCounter = value;
    }

    private byte readKind(short pos) {
        return byteAt(entryOffset(pos) + 5);
    }

    private int resolvedSlotOf(short pos) {
        return modeResolve(getSlot(pos));
    }

    private int readType(short pos) {
        return byteAt(entryOffset(pos) + 4);
    }

    private boolean checkOpen(short pos) {
        return modeOpen(pos);
    }

    private static int randomIndex() {
        return Globals.random(0, 16);
    }

    private static int lookupIndex(short pos) {
        return Helpers.indexAt(Globals.codeRow(pos), Globals.codeDistance(pos));
    }

    private boolean checkSpecial(short pos) {
        return modeSpecial(pos);
    }

    private short step(short pos, int x) {
        return stepValue(pos, x);
    }

    private static short fixedDefaultShort() {
        return 1;
    }

    private static short globalDefaultShort() {
        return Helpers.defaultCode();
    }

    // the entry table starts at offset 16
    private int readEntryOffset(short pos) {
        // Each entry's offset is a short at 16 + 2*pos. Within an entry: primary short at +0,
        // secondary short at +2, type byte at +4, kind at +5, weight at +6, and two-byte links
        // from +7.
        return shortAt(16 + pos * 2);
    }

    private static int randomValue() {
        return Globals.random(0, 16);
    }

    private static int lookupValue(short pos) {
        return Helpers.valueAt(Globals.codeRow(pos), Globals.codeDistance(pos));
    }

    private int value(short pos) {
        return modeValue(pos);
    }

    /**
     * Checks the depth, so the kind 7 and 8 overrides from readDepth apply here too.
     */
    private boolean checkValid(short pos) {
        return Globals.isValidCode(getDepth(pos));
    }

    private void setPosition(int x, int y) {
        clearData();
        cursorX = x;
        cursorY = y;
    }

    private short readSecondary(short pos) {
        return shortAt(entryOffset(pos) + 2);
    }

    private int index(short pos) {
        return modeIndex(pos);
    }

    /**
     * The depth is the entry's type byte, overridden to 2 for kind 7 while cursorY is 6 and to 8
     * for kind 8 while cursorX is 6.
     */
    private int readDepth(short pos) {
        int size = typeField(pos);
        int slotType = kind(pos);
        if (slotType == 7 && !isComplete()) {
            size = 2;
        } else if (slotType == 8 && !isSettled()) {
            size = 8;
        }
        return size;
    }

    /**
     * Leaves the cursor unchanged when the stream is not valid.
     */
    private void readPosition(SaveStream stream) {
        if (stream.valid) {
            cursorX = stream.readValue();
            cursorY = stream.readValue();
        }
    }

    private static void readGlobal(SaveStream stream) {
        if (stream.valid) {
            GlobalCounter.sharedCounter = stream.readInt();
        }
    }

    /**
     * The tail lies after weight links, so with weight 3 it starts at entry offset + 7 + 6, which
     * is +13.
     */
    private int computeTailOffset(short pos) {
        return linkOffset(pos, getWeight(pos));
    }

    private int computeLinkOffset(short pos, int x) {
        return entryOffset(pos) + 7 + x * 2;
    }

    private static boolean noneAllowed() {
        return false;
    }

    private static boolean typeAllowed(short pos) {
        int type = Globals.codeType(pos);
        boolean allowed;
        // While the shared counter is 0 only type 1 is open; otherwise types 0, 1 and 3 are.
        if (GlobalCounter.sharedCounter == 0) {
            if (type == 1) {
                allowed = true;
            } else {
                allowed = false;
            }
        } else if (type != 0 && type != 1 && type != 3) {
            allowed = false;
        } else {
            allowed = true;
        }
        return allowed;
    }

    private int secondary(short pos) {
        return secondaryShort(pos);
    }

    private boolean checkComplete() {
        if (cursorY != 6) {
            return true;
        }
        return false;
    }

    private static int typeWeight(short pos) {
        return Helpers.countFor(Globals.codeType(pos));
    }

    private int readWeight(short pos) {
        return byteAt(entryOffset(pos) + 6);
    }

    private short defaultShort() {
        return modeDefaultShort();
    }

    public final short getTarget(short pos, boolean forward) {
        return findTarget(pos, forward);
    }

    public final int getPrimary(short pos) {
        return primary(pos);
    }

    public final int getSize10() {
        return readSize10();
    }

    public final int getSize4() {
        return readSize4();
    }

    private int kind(short pos) {
        return kindValue(pos);
    }

    private boolean isSettled() {
        return checkSettled();
    }

    public final int getSize6() {
        return readSize6();
    }

    private short tailLink(short pos, int x) {
        return readTailLink(pos, x);
    }

    public final int getSize8() {
        return readSize8();
    }

    /**
     * Mode 3 maps kinds 6, 7 and 8, while other modes map only kind 6.
     */
    private int modeResolve(int kind) {
        if (mode != 3) {
            return resolveDefault(kind);
        }
        return resolveKind(kind);
    }

    public final void saveState(SaveStream stream) {
        storeState(stream);
    }

    /**
     * Checks whether any entry has kind 7 or 8.
     */
    public final boolean hasDynamicSlotAlt() {
        return hasDynamicSlot();
    }

    public final void restoreState(SaveStream stream) {
        loadState(stream);
    }

    private int typeField(short pos) {
        return readType(pos);
    }

    public final int getCursorY() {
        return cursorY;
    }

    /**
     * Mode 3 draws a random index, independent of the value drawn by modeValue.
     */
    private int modeIndex(short pos) {
        if (mode != 3) {
            return lookupIndex(pos);
        }
        return randomIndex();
    }

    public final short neighbor(short pos, int x) {
        return getStep(pos, x);
    }

    /**
     * Same as getWeight: in mode 1 the per-type count, and otherwise the entry's weight byte.
     */
    public final int neighborCount(short pos) {
        return getWeight(pos);
    }

    public final boolean isOccupied(short pos) {
        return isOpen(pos);
    }

    public final int ownerOf(short pos) {
        return getResolvedSlot(pos);
    }

    public final int rowOf(short pos) {
        return getPrimary(pos);
    }

    public final int columnOf(short pos) {
        return getSecondary(pos);
    }

    public final int layerOf(short pos) {
        return getDepth(pos);
    }

    /**
     * The four bounds are the header shorts at offsets 4, 6, 8 and 10 of data, read the same way
     * in every mode.
     */
    public final int minRow() {
        return getSize4();
    }

    public final int maxRow() {
        return getSize6();
    }

    public final int minColumn() {
        return getSize8();
    }

    public final int maxColumn() {
        return getSize10();
    }
}
