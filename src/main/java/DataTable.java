/**
 * A table of ints: set in code, or read from a pack as short count and that many ints.
 */
public final class DataTable {
    public int[] values = new int[0];

    public final void setValues(int[] source, int count) { values = new int[count];
        System.arraycopy(source, 0, values, 0, count); }

    public final void read(StreamReader reader) { values = new int[reader.readShort()];
        for(int i = 0; i < values.length; i++) values[i] = reader.readInt(); }
}
