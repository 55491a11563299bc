/**
 * A rule of a fixed kind, with id, values, count and flag set together by init; the given values
 * array itself is kept.
 */
public final class Rule {
    public int kind;
    public int id;
    public int[] values;
    public int count;
    public int flag;

    public Rule(int kind) {
        this.kind = kind;
    }

    public final void init(int id, int[] values, int count, int flag) {
        this.id = id;
        this.values = values;
        this.count = count;
        this.flag = flag;
    }
}
