// Type 4 holds a zero-terminated byte string; any other type holds a growable int list.
public final class TextBuffer {
    public byte[] bytes;
    public byte type;
    public int[] values;
    public int count;
    public int minGrow;

    /**
     * Grows by at least minGrow. Example: capacity 32, need 33, minGrow 32 gives a 64-slot array.
     * Only the first count values are carried over.
     */
    private void ensureIntCapacity(int minSize) { int cap = capacity(); if(cap >= minSize) return;
        if(minSize - cap < minGrow) minSize = cap + minGrow;
        int[] grown = new int[minSize];
        for(int k = 0; k < count; k++) grown[k] = values[k];
        values = grown; }

    /**
     * Leaves a one-byte array holding just the terminator, so length() is 0.
     */
    private void setEmpty() { copyFrom(new byte[]{0}, 0, 0); }

    private void reset() { values = null; minGrow = 32; }

    /**
     * Searches only up to the terminator and returns -1 when from is at or past the length.
     */
    private int indexOfByte(byte value, int from) { int len = length();
        for( ; from < len; from++) if(bytes[from] == value) return from;
        return -1; }

    private void setValueAt(int value, int index) { values[index] = value; }

    private static int defaultType() { return 0; }

    /**
     * zeroOffset is always 0, so this equals count.
     */
    private int valueCount() { return intCount() - zeroOffset(); }

    private byte byteAt(int index) { return bytes[index]; }

    /**
     * Returns the index the value was stored at, which is the old count.
     */
    private int appendValue(int value) { int index = count; int newCount = index + 1;
        ensureCapacity(newCount);
        values[index] = value;
        count = newCount;
        return index; }

    /**
     * True only for another TextBuffer of type 4 with the same bytes up to the terminator.
     */
    private boolean sameContent(Object o) { if(o instanceof TextBuffer) if(GameEngine.equalsByte(((TextBuffer) o).type, (byte) 4)) return matches((TextBuffer) o);
        return false; }

    private void deleteAt(int index) { deleteBytes(index, 1); }

    /**
     * Rounds the room for minSize bytes plus terminator up past a multiple of 16. Example: minSize
     * 20 needs 21, giving ((21>>4)+1)<<4 = 32. An exact 32 gives 48.
     */
    private void growBytes(int minSize) { if(minSize + 1 > capacity()) { byte[] old = bytes;
        bytes = new byte[(minSize + 1 >> 4) + 1 << 4];
        GameEngine.copyBytes(bytes, old); } }

    /**
     * Copies the digit bytes from the returned start to the end of the 16-byte buffer. The byte,
     * short and int constructors therefore store the number as byte text whatever the type.
     */
    private void setFromInt(int value) { byte[] digits = new byte[16];
        int start = GameEngine.writeNumber(digits, value);
        copyFrom(digits, start, 16 - start); }

    private void setFromBytes(byte[] data) { copyFrom(data, 0, GameController.stringLength(data)); }

    private void truncate() { count = 0; }

    private void allocate(int size, int grow) { values = null; minGrow = grow; if(size != 0) values = new int[size]; }

    /**
     * Strips spaces, tabs, LF and CR from both ends. Example: "  ab " gives start 2, end 3 and
     * slice(2,2) = "ab". An all-blank string ends with start at the length, and the slice becomes
     * empty. An empty string is left alone.
     */
    private void trimWhitespace() { int len = length();
        int start = 0;
        int end = len - 1;
        for( ; start < len; start++) { byte ch = charAt(start); if(ch != 32 && ch != 9 && ch != 10 && ch != 13) break; }
        for( ; end > start; end--) { byte ch = charAt(end); if(ch != 32 && ch != 9 && ch != 10 && ch != 13) break; }
        if(start > 0 || end < len - 1) assign(slice(start, end - start + 1)); }

    private void insertByte(int index, byte value) { int len = length();
        // The shift starts at len + 1 so the terminator moves up too. An index past the length is
        // ignored.
        if(index <= len) { ensureByteCapacity(len + 1); for(int k = len + 1; k > index; k--) bytes[k] = bytes[k - 1]; bytes[index] = value; } }

    /**
     * True when the first byte is the terminator.
     */
    private boolean isEmptyString() { if(bytes[0] == 0) return true;
    	return false; }

    private void lowerCaseInPlace() { int len = length();
        // Only ASCII A–Z are changed; other bytes keep their value.
        for(int i = 0; i < len; i++) { byte ch = charAt(i); if(ch >= 65 && ch <= 90) setByte(i, (byte) (ch - 65 + 97)); } }

    private void writeByte(int index, byte value) { bytes[index] = value; }

    private void appendByte(byte value) { assignIntValue(value); }

    private int byteCapacity() { return bytes.length; }

    private int intCapacity() { if(values == null) return 0; return values.length; }

    private void appendShort(short value) { assignIntValue(value); }

    private void setCount(int n) { ensureCapacity(n); count = n; }

    /**
     * Copies forward until the terminator itself has moved. Example: "abcd", index 1, by 1 gives
     * "acd".
     */
    private void shiftBytesLeft(int index, int by) { do { bytes[index] = bytes[index + by]; } while(bytes[index++] != 0); }

    /**
     * Removes only the first matching value.
     */
    private void removeFirstValue(int value) { int idx = findValue(value); if(idx >= 0) deleteValueAt(idx); }

    private int valueAt(int index) { return values[index]; }

    private int byteLength() { return GameController.stringLength(bytes); }

    private int indexOfValue(int value) { for(int k = 0; k < count; k++) if(values[k] == value) return k; return -1; }

    private void readFrom(AssetReader reader) { short len = reader.readShort(); bytes = null; bytes = reader.readBytes(len); }

    /**
     * The new array is exactly len + 1 bytes with a trailing 0. If src is this buffer's own array,
     * nothing changes.
     */
    private void copyBytesFrom(byte[] src, int from, int len) { if(bytes == src) return; bytes = null; bytes = new byte[len + 1]; GameController.copyBytes(bytes, src, 0, from, len); bytes[byteCapacity() - 1] = 0; }

    /**
     * An out-of-range index is ignored. Later values shift down one place.
     */
    private void removeValueAt(int index) { if(index < 0 || index >= count) return;
        if(count > 0) count--;
        for( ; index < count; index++) values[index] = values[index + 1]; }

    private void writeInt(int value) { assignIntValue(value); }

    public final void setValue(int value, int index) { setValueAt(value, index); }

    private void ensureCapacity(int minSize) { ensureIntCapacity(minSize); }

    private int zeroOffset() { return defaultType(); }

    public final int size() { return valueCount(); }

    public final int add(int value) { return appendValue(value); }

    /**
     * Non-text buffers compare by identity through Object.equals.
     */
    public final boolean equals(Object o) { if(type != 4) return super.equals(o); return sameContent(o); }

    public final void clear() { truncate(); }

    public TextBuffer(byte[] data, int t) { type = (byte) t; setFromBytes(data); }

    public TextBuffer(int size, int grow, int t) { type = (byte) t; allocate(size, grow); }

    private int intCount() { return count; }

    public TextBuffer(byte value, int t) { type = (byte) t; appendByte(value); }

    public TextBuffer(short value, int t) { type = (byte) t; appendShort(value); }

    public final void setLength(int n) { setCount(n); }

    public final void removeValue(int value) { removeFirstValue(value); }

    public final int getValue(int index) { return valueAt(index); }

    public final int findValue(int value) { return indexOfValue(value); }

    public final void deleteValueAt(int index) { removeValueAt(index); }

    public TextBuffer(int value, int t) { type = (byte) t; writeInt(value); }

    public final TextBuffer concat(TextBuffer other) { return concatText(other); }

    public final boolean matches(TextBuffer other) { return sameBytes(other); }

    private TextBuffer slice(int start, int len) { return copySlice(start, len); }

    public final void insertRange(int index, TextBuffer src, int count) { insertText(index, src, count); }

    /**
     * Type 4 copies the other buffer's string. Any other type copies its int list and minGrow
     * through assignState.
     */
    public TextBuffer(TextBuffer other, int t) { type = (byte) t; if(t != 4) setFrom(other); else copyFromText(other); }

    private TextBuffer concatBytes(byte[] data) { return copyOfBytes(data); }

    private TextBuffer appendBytes(byte[] data) { return appendBytesInPlace(data); }

    public final TextBuffer append(TextBuffer other) { return appendText(other); }

    /**
     * The branch is chosen by this buffer's type, not the other's.
     */
    public final TextBuffer assign(TextBuffer other) { if(type != 4) return assignState(other); else return assignBytes(other); }

    public TextBuffer(TextBuffer other, int from, int len, int t) { type = (byte) t; assignRange(other, from, len); }

    private boolean sameBytes(TextBuffer other) { int len = length();
        if(other.length() != len) return false;
        byte[] otherBytes = other.bytes;
        for(int i = 0; i < len; i++) if(bytes[i] != otherBytes[i]) return false; return true; }

    private void assignRange(TextBuffer other, int from, int len) { copyFrom(other.bytes, from, len); }

    /**
     * The new array matches the other's capacity. When that capacity is 0 the array stays null,
     * and only count values are copied.
     */
    private TextBuffer assignState(TextBuffer other) { count = 0; minGrow = other.minGrow; values = null;
        if(other.capacity() > 0) values = new int[other.capacity()];
        for(int i = 0; i < other.count; i++) { values[i] = other.getValue(i); count++; }
        return this; }

    private TextBuffer assignBytes(TextBuffer other) { copyFrom(other.bytes, 0, other.length()); return this; }

    /**
     * A start at or past the end gives an empty string, and a negative or too-long len is cut to
     * what remains. Example: length 5, slice(3, 10) gives 2 bytes.
     */
    private TextBuffer copySlice(int start, int len) { int total = length();
        if(start >= total) return new TextBuffer(4);
        int rest = total - start;
        if(len < 0 || len > rest) len = rest;
        return new TextBuffer(this, start, len, 4); }

    private void setFrom(TextBuffer other) { values = null; minGrow = 32; assign(other); }

    private void copyFromText(TextBuffer other) { copyFrom(other.bytes, 0, other.length()); }

    /**
     * Builds a new buffer from this string and appends to that copy, so this buffer is unchanged.
     * append, by contrast, changes this buffer.
     */
    private TextBuffer copyOfBytes(byte[] data) { TextBuffer copy = new TextBuffer(bytes, 4);
        copy.appendBytes(data);
        return copy; }

    /**
     * Replaces count bytes at index with src. Example: "hello", index 1, count 3, src "XY"
     * overwrites to "hXYlo" and then deletes one byte, giving "hXYo". A longer src overwrites
     * count bytes and inserts the rest, which grows the array.
     */
    private void insertText(int index, TextBuffer src, int count) { int srcLen = src.length();
        if(srcLen < count) {
            for(int i = 0; i < srcLen; i++) setByte(index + i, src.charAt(i));
            deleteBytes(index + srcLen, count - srcLen);
        }
        else { for(int i = 0; i < count; i++) setByte(index + i, src.charAt(i));
            for(int i = count; i < srcLen; i++) insertByteAt(index + i, src.charAt(i)); } }

    private TextBuffer concatText(TextBuffer other) { return concatBytes(other.bytes); }

    private TextBuffer appendText(TextBuffer other) { return appendBytes(other.bytes); }

    /**
     * extra + 1 bytes are copied so the terminator comes along. Appending the buffer's own array
     * returns it unchanged.
     */
    private TextBuffer appendBytesInPlace(byte[] data) { if(bytes == data) return this;
        int len = length();
        int extra = GameController.stringLength(data);
        ensureByteCapacity(len + extra);
        GameController.copyBytes(bytes, data, len, 0, extra + 1);
        return this; }

    /**
     * Type 4 starts as an empty string. Other types start with no array and minGrow 32.
     */
    public TextBuffer(int t) { type = (byte) t; if(t != 4) reset(); else setEmpty(); }

    public final byte charAt(int index) { return byteAt(index); }

    public final int length() { return byteLength(); }

    public final boolean isEmpty() { return isEmptyString(); }

    public final int indexOf(byte value, int from) { return indexOfByte(value, from); }

    private void assignIntValue(int value) { setFromInt(value); }

    public final void lowerCase() { lowerCaseInPlace(); }

    public final void trim() { trimWhitespace(); }

    private void deleteBytes(int index, int by) { shiftBytesLeft(index, by); }

    public final void insertByteAt(int index, byte value) { insertByte(index, value); }

    private void setByte(int index, byte value) { writeByte(index, value); }

    public final void copyFrom(byte[] data, int from, int len) { copyBytesFrom(data, from, len); }

    private void ensureByteCapacity(int minSize) { growBytes(minSize); }

    /**
     * For type 4 this is the byte array length, terminator slot included.
     */
    public final int capacity() { if(type != 4) return intCapacity(); return byteCapacity(); }

    public final void removeAt(int index) { deleteAt(index); }

    public final void readFromStream(AssetReader reader) { readFrom(reader); }
}
