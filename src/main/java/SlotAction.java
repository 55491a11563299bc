/**
 * A seat's token move on the board: from, to and the square's rule, committed before it is drawn.
 */
public final class SlotAction {
    public short from;
    public short to;
    public int anchor;
    public short shown;

    public final void setRange(short from, short to, int anchor) {
        this.from = from;
        this.to = to;
        this.anchor = anchor;
    }

    public final void commit() {
        shown = to;
    }
}
