/**
 * getDepth is the only member with a default (0). Everything else must be supplied by subclasses.
 */
public abstract class PaintStrategy {
    public abstract byte getFlags();

    public int getDepth() {
        return 0;
    }

    public abstract byte getPriority();

    public abstract int measure(TileSet tileSet, byte c, boolean flag, boolean flag2, boolean flag3);

    public abstract int measureWithSlots(TileSet tileSet, TextBuffer textBuffer, int i, int i2, boolean flag, boolean flag2);

    public abstract void drawWithSlots(TileSet tileSet, DrawTarget palette, TextBuffer textBuffer, short s, short s2, int index, int count);
}
