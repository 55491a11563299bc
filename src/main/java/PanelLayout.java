/**
 * Stores six reader indexes and, after the base layout, fills painter 4 with text slotA, the layer
 * list with text slotB, and content and footer with texts slotC and slotD tagged by their offsets.
 * The constructor takes each offset before its text index.
 */
public final class PanelLayout extends BaseLayout {
    public final void layoutChildren() {
        super.layoutChildren();
        AssetReader reader = this.reader;
        TextBuffer text = GameController.getAt(reader, this.slotA);
        GameEngine.getPainter(reader, 4).setValue(text);
        GameController.layoutTextList(layer, GameController.getAt(reader, this.slotB));
        this.content.setActiveText(GameController.getAt(reader, this.slotC));
        this.content.setActiveTag(this.slotCOffset);
        this.footer.setActiveText(GameController.getAt(reader, this.slotD));
        this.footer.setActiveTag(this.slotDOffset);
    }

    public PanelLayout(int x, int y, int slotA, int slotB, int slotCOffset, int slotC, int slotDOffset, int slotD) {
        super(x, y);
        this.slotA = slotA;
        this.slotB = slotB;
        this.slotCOffset = slotCOffset;
        this.slotC = slotC;
        this.slotDOffset = slotDOffset;
        this.slotD = slotD;
    }

    public int slotB;
    public int slotD;
    public int slotC;
    public int slotA;
    public int slotDOffset;
    public int slotCOffset;
}
