/**
 * Holds two controllers with one level each, both starting at 13. setLevel does nothing for an
 * unchanged level; otherwise it sends that slot's controller the text of table 147474 entry 3 +
 * value.
 */
public final class SlotPair {
    public int[] levels;
    public GameController[] slots;

    private static TextBuffer lookupEntry(int i) { return GameController.asTextBuffer(GameController.loadTable(147474).entry(3 + i)); }

    public final void setLevel(int i, int value) { if(levels[i] != value) { TextBuffer text = lookupEntry(value);
        levels[i] = value;
        slots[i].setActiveText(text); } }

    public SlotPair(GameController first, GameController second) { slots = new GameController[2]; levels = new int[2];
        slots[0] = first; levels[0] = 13;
        slots[1] = second; levels[1] = 13; }
}
