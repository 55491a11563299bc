public final class ArchiveReader {
    public StreamReader stream;
    public int[] offsets = null;
    public TextBuffer path;

    public final AssetReader newReader(int index) { AssetReader reader = new AssetReader();
        reader.archive = this;
        reader.entryIndex = (short) index;
        return reader; }

    /**
     * Two leading ints are skipped. offsets has one slot more than the entry count, and that last
     * slot stays 0.
     */
    private void readOffsets() { AssetReader reader = new AssetReader();
        reader.stream = stream;
        reader.readInt(); reader.readInt();
        short count = reader.readShort();
        offsets = new int[count + 1];
        for(int i = 0; i < count; i++) offsets[i] = reader.readInt(); }

    private static byte zeroValue() { return 0; }

    /**
     * The stream and offsets are loaded only on the first call.
     */
    public final void ensureLoaded() { if(stream == null) { stream = new StreamReader(path, 1); loadIfNeeded(); } }

    private void loadIfNeeded() { if(zeroValue() == 0) readOffsets(); }

    /**
     * The path is copied into a new type-4 buffer, so later changes to the given path do not reach it.
     */
    public ArchiveReader(TextBuffer path) { super(); this.path = new TextBuffer(path, 4); ensureLoaded(); }
}
