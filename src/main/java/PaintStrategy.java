/**
 * Contract for text painters. Subclasses report flags and priority, measure single bytes or
 * TextBuffer spans, and draw spans onto a DrawTarget. Depth defaults to 0.
 */
public abstract class PaintStrategy {
    public abstract byte getFlags();

    public int getDepth() {
        return 0;
    }

    public abstract byte getPriority();

    public abstract int measure(TileSet sheet, byte ch, boolean leading, boolean trailing, boolean narrow);

    public abstract int measureWithSlots(TileSet sheet, TextBuffer text, int start, int count, boolean narrow, boolean leading);

    public abstract void drawWithSlots(TileSet sheet, DrawTarget target, TextBuffer text, short x, short y, int start, int count);
}
