/**
 * Measures and draws single-byte text with a TileSet glyph sheet. Each byte is mapped by mapChar
 * and turned into a glyph index through the lookup range table. Metrics come from 8-short records
 * in sheet.metrics: short 4 is the lead, 6 the advance, 2 the trailing width used when narrow, and
 * 7 the character code. When flags[0] is above 3, the kerning pairs loaded by readFrom add to the
 * gap between neighbouring characters. buildLookup must fill the table after readFrom; until then
 * lookupIndex returns 255 for every byte.
 */
public final class TextLayout extends PaintStrategy {
    public byte[] flags;
    public short[] metrics;
    public int[][] pairs;
    public short[] lookup;
    public short entryCount;

    private byte firstFlag() { return flags[0]; }

    public TextLayout() { super(); lookup = null; flags = null; pairs = null; }

    public final byte getFlags() { return flags[1]; }

    public final int measure(TileSet sheet, byte ch, boolean leading, boolean trailing, boolean narrow) { short[] table = sheet.metrics;
        int idx = lookupIndex(mapChar(ch, trailing));
        int width;
        if(idx == 255) width = 0;
        else { int base = idx << 3;
            if(trailing && narrow) width = table[base + 2];
            else width = table[base + 6];
            if(!leading) width += table[base + 4]; }
        return width; }

    public final int measureWithSlots(TileSet sheet, TextBuffer text, int start, int count, boolean narrow, boolean leading) { int total = 0;
        if(count < 0) count = text.length() - start;
        if(count > 0) { byte last;
            // Trailing bytes that are 255, newline or without a glyph are dropped from count
            // before summing.
            do last = text.charAt(start + count - 1); while((last == -1 || last == 10 || lookupIndex(last) == 255) && --count > 0);
            int next = start + 1;
            byte cur = text.charAt(start);
            while(count-- > 1) { byte prev = cur; cur = text.charAt(next++);
                total += measure(sheet, prev, leading, false, narrow);
                // A matching kerning pair adds the third value of its entry. The next character
                // counts as last only on the final step, which affects how 173 maps.
                if(firstFlag() > 3) { short prevCode = mapChar(prev, false); boolean isLast = count == 1;
                    int pair = findPair(prevCode, mapChar(cur, isLast));
                    if(pair != -1) total += (short) GameController.thirdOf(pairs[pair]); }
                leading = false; }
            total += measure(sheet, cur, leading, true, narrow); }
        return total; }

    public final int getDepth() { return flags[15] + flags[16]; }

    public final byte getPriority() { return flags[2]; }

    private short drawChar(TileSet sheet, DrawTarget target, int glyph, short x, short y, boolean firstChar) { short[] table = sheet.metrics;
        int base = glyph << 3;
        short advance = table[base + 6];
        short lead = table[base + 4];
        // The first glyph is pulled left by its lead, and the returned x adds advance plus lead.
        // Example: x 10, lead 2, advance 5 draws at 8 and returns 15 when first; when not first it
        // draws at 10 and returns 17.
        if(firstChar) x -= lead;
        sheet.drawGlyph(glyph, target, x, y, advance, table[base + 7], false, false);
        return (short) (x + advance + lead); }

    public final void drawWithSlots(TileSet sheet, DrawTarget target, TextBuffer text, short x, short y, int start, int count) { if(count == 0) return;
        if(count < 0) count = text.length() - start;
        int pos = start;
        boolean firstChar = true;
        if(firstFlag() > 3) { int next = start + 1;
            byte ch = text.charAt(start);
            boolean isLast = count == 1;
            byte mapped = mapChar(ch, isLast);
            while(count > 1) { byte prev = mapped;
                byte cur = text.charAt(next++);
                boolean isLastChar = count == 2;
                mapped = mapChar(cur, isLastChar);
                if(prev != 0) { int idx = lookupIndex(prev);
                    if(idx != 255) { x = drawChar(sheet, target, idx, x, y, firstChar);
                        firstChar = false;
                        int pair = findPair(prev, mapped);
                        if(pair != -1) x += GameController.thirdOf(pairs[pair]); } }
                count--; }
            if(mapped != 0) { int idx = lookupIndex(mapped);
                if(idx != 255) { drawChar(sheet, target, idx, x, y, firstChar); return; } } }
        else { do { byte ch = text.charAt(pos++);
            boolean isLast = count == 1;
            byte mapped = mapChar(ch, isLast);
            if(mapped != 0) { int idx = lookupIndex(mapped);
                if(idx != 255) { x = drawChar(sheet, target, idx, x, y, firstChar); firstChar = false; } } }
            while(--count != 0); } }

    /**
     * Reads, in order: the metrics block, the lookup size, 17 flag bytes, then the pair count and
     * pairs only when flags[0] > 3. The new lookup array is all zeros, so buildLookup sees
     * lookup[1] == 0 and fills it.
     */
    public final PaintStrategy readFrom(AssetReader reader) { metrics = GameController.asShorts(reader.readBlock((byte) 52, false, false));
        lookup = new short[reader.readInt()];
        flags = reader.readBytes(17);
        if(firstFlag() > 3) { entryCount = reader.readShort();
            if(entryCount > 0) pairs = new int[entryCount][];
            for(int i = 0; i < entryCount; i++) pairs[i] = GameEngine.toIntArray(reader.readBlock((byte) -89, false, false)); }
        return this; }

    // lookup[0] holds the first character code, lookup[1] the range size, then one glyph index per code.
    public final void buildLookup(short[] glyphs, int count) { if(lookup[1] == 0) { int first = glyphs[7] & 0xFF;
            int last = glyphs[((count - 1) << 3) + 7] & 0xFF;
            short[] table = lookup;
            for(int k = first; k <= last; k++) table[2 + k - first] = -1;
            for(int k = 0; k < count; k++) table[2 + (glyphs[(k << 3) + 7] & 0xFF) - first] = (short) k;
            table[0] = (short) first;
            table[1] = (short) (last - first + 1); } }

    /**
     * Example: lookup[0] = 32 and byte 65 give offset 33, so the index is read from lookup[35].
     */
    private int lookupIndex(byte ch) { short offset = (short) ((ch & 0xFF) - (lookup[0] & 0xFF));
        if(offset >= 0 && offset < (lookup[1] & 0xFF)) return lookup[2 + offset] & 0xFF;
        return 255; }

    /**
     * Codes 10, 13, 29, 31 and 255 map to 0 and are not drawn, while 160 and 30 become a space.
     * 173 becomes '-' only when isLast marks the last character; otherwise it becomes 0.
     */
    private byte mapChar(byte ch, boolean isLast) { int code = ch & 0xFF;
        if(code == 10 || code == 13 || code == 31 || code == 29 || code == 255) ch = 0;
        else if(code == 160 || code == 30) ch = 32;
        else if(code == 173) { if(isLast) ch = 45; else ch = 0; }
        return ch; }

    // Binary search over the sorted character pairs.
    private int findPair(short first, short second) { int key = second & 0xFFFF | first << 16 & ~0xFFFF;
        int lo = 0;
        int hi = entryCount - 1;
        while(lo <= hi) { int mid = lo + hi >> 1;
            int candidate = GameEngine.pairKey(pairs[mid]);
            if(key == candidate) return mid;
            if(key < candidate) hi = mid - 1; else lo = mid + 1; }
        return -1; }
}
