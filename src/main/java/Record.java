/**
 * A value list of one kind (1 for type 43, 0 for type 91).
 */
public final class Record extends DataBlock {
    public byte kind;

    public Record(int kind) { this.kind = (byte) kind; }
}
