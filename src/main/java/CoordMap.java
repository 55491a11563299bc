/**
 * Cells numbered row by row on a grid of columns: a cell's position is x in the high short and y
 * in the low short.
 */
public final class CoordMap {
    public short columns;

    public final int position(short cell) { return cell % columns << 16 | cell / columns; }
}
