/**
 * A board cell of a kind (GameController.newCells makes kind 1).
 */
public final class Cell {
    public byte kind;

    public Cell(int kind) { this.kind = (byte) kind; }
}
