/**
 * A fixed-size byte region read and written in order (big-endian). valid is false when the region
 * holds no saved data, or once a read runs past its end; reads then give 0.
 */
public class SaveStream {
    public byte[] data;
    public int pos;
    public boolean valid;

    public final int readByte() { if(pos >= data.length) valid = false;
        return valid ? data[pos++] : 0; }

    public final boolean readBoolean() { return readByte() != 0; }

    public final short readShort() { return (short) (readByte() << 8 | readByte() & 255); }

    public final int readInt() { return readShort() << 16 | readShort() & 65535; }

    public final int readValue() { return readByte(); }

    public final void readInts(int[] values, int n) { for(int i = 0; i < n; i++) values[i] = readInt(); }

    public final void readShorts(short[] values, int n) { for(int i = 0; i < n; i++) values[i] = readShort(); }

    public final void writeByte(byte value) { data[pos++] = value; valid = true; }

    public final void writeBoolean(boolean value) { writeByte((byte) (value ? 1 : 0)); }

    public final void writeShort(short value) { writeByte((byte) (value >> 8)); writeByte((byte) value); }

    public final void writeInt(int value) { writeShort((short) (value >> 16)); writeShort((short) value); }

    public final void writeValue(int value) { writeByte((byte) value); }

    public final void writeInts(int[] values, int n) { for(int i = 0; i < n; i++) writeInt(values[i]); }

    public final void writeShorts(short[] values, int n) { for(int i = 0; i < n; i++) writeShort(values[i]); }

    /**
     * Closes a sub-record; nothing is written.
     */
    public final void endRecord(boolean last) { }

    public final void finish(boolean last) { endRecord(last); }
}
