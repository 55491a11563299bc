/**
 * Reads one pack: entries by number, each a type byte and its payload, decoded once and kept. Every
 * read goes through stream, the StreamReader that holds the pack's bytes (big-endian).
 */
public class AssetReader {
    public ArchiveReader archive;
    public short entryIndex;
    public StreamReader stream;
    public byte[] data;
    public int pos;
    public Object[] values;

    public static boolean isComplete() { return StreamReader.isAvailable(); }

    public final byte readByte() { StreamReader s = stream; return s.data[s.pos++]; }

    public final short readShort() { return (short) (readByte() << 8 | readByte() & 255); }

    public final int readInt() { return readShort() << 16 | readShort() & 65535; }

    public final boolean readBoolean() { return readByte() != 0; }

    public final byte[] readBytes(int n) { StreamReader s = stream; byte[] bytes = new byte[n];
        System.arraycopy(s.data, s.pos, bytes, 0, n);
        s.pos += n;
        return bytes; }

    public final short[] readShorts(int n) { short[] values = new short[n];
        for(int i = 0; i < n; i++) values[i] = readShort();
        return values; }

    /**
     * Type 0 is null, 1 a reference to another entry of the pack (short index), 0xA7 an int array
     * (int count, then the ints); any other type is decoded by GameController.readValue.
     */
    public final Object readObject(byte expected, boolean shared, boolean unused) { byte type = readByte();
        if(type == 0) return null;
        if(type == 1) return field(readShort());
        if(type == (byte) 0xA7) { int[] ints = new int[readInt()];
            for(int i = 0; i < ints.length; i++) ints[i] = readInt();
            return ints; }
        return GameController.readValue(stream, type); }

    public final Object readReference(byte expected, boolean shared, boolean unused) { return readObject(expected, shared, unused); }

    public final Object readChunk(byte expected, boolean shared, boolean unused) { return readObject(expected, shared, unused); }

    public final Object readBlock(byte expected, boolean shared, boolean unused) { return readObject(expected, shared, unused); }

    public final Object readEntry(byte expected, boolean shared, boolean unused) { return readObject(expected, shared, unused); }

    /**
     * Entry n of the pack, decoded on first use; later calls return the same object.
     */
    public final Object field(int n) { StreamReader s = stream;
        if(s.values == null) s.values = new Object[s.archive.offsets.length];
        if(s.values[n] == null) { int at = s.pos;
            s.pos = s.archive.offsets[n];
            s.values[n] = GameController.readValue(s, s.readByte());
            s.pos = at; }
        return s.values[n]; }

    public final int intField(int n) { return ((Integer) field(n)).intValue(); }

    public final Object getEntry(int n) { return field(n); }

    public final Object entry(int n) { return field(n); }

    public final Object refAt(int n) { return field(n); }

    public final int intAt(int n) { return intField(n); }
}
