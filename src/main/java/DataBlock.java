/**
 * A pack entry that holds a list of values: short count, then each value as readObject reads it.
 */
public class DataBlock {
    public Object[] values;

    public void read(StreamReader reader) { values = new Object[reader.readShort()];
        for(int i = 0; i < values.length; i++) values[i] = reader.readObject((byte) -1, true, false); }
}
