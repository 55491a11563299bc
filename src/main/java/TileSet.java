import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A font or tile set: a TextLayout over a glyph sheet. Its art is drawn at load time from the host's own font.
public final class TileSet extends DrawTarget {
    public short[] metrics;
    public PaintStrategy layout;

    public TileSet(TextLayout font) { super(sheetSize(font.metrics));
        metrics = font.metrics;
        layout = font;
        font.buildLookup(metrics, metrics.length >> 3);
        image = drawGlyphs(metrics, frames[2], frames[3]); }

    private static int[] sheetSize(short[] m) { int w = 1;
        int h = 1;
        for(int k = 0; k < m.length; k += 8) { w = Math.max(w, m[k] + m[k + 2]); h = Math.max(h, m[k + 1] + m[k + 3]); }
        return new int[]{0, 0, w, h}; }

    // White glyphs on a transparent sheet, one per metrics cell, from the character code in slot 7.
    private static Image drawGlyphs(short[] m, int w, int h) { Image sheet = Image.createImage(w, h);
        Graphics g = sheet.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        g.setColor(0xFFFFFF);
        g.setFont(Font.getDefaultFont());
        for(int k = 0; k < m.length; k += 8) { g.setClip(m[k], m[k + 1], m[k + 2], m[k + 3]); g.drawChar((char) (m[k + 7] & 0xFF), m[k], m[k + 1], Graphics.TOP | Graphics.LEFT); }
        int[] rgb = new int[w * h];
        sheet.getRGB(rgb, 0, w, 0, 0, w, h);
        for(int k = 0; k < rgb.length; k++) rgb[k] = (rgb[k] & 0xFF) << 24 | 0xFFFFFF;
        return Image.createRGBImage(rgb, w, h, true); }

    public static TileSet read(AssetReader reader) { TextLayout font = new TextLayout(); font.readFrom(reader); return new TileSet(font); }

    public final void drawGlyph(int glyph, DrawTarget target, short x, short y, short w, short h, boolean flipX, boolean flipY) { int base = glyph << 3;
        blit(target, x + metrics[base + 4], y + metrics[base + 5], metrics[base], metrics[base + 1], metrics[base + 2], metrics[base + 3]); }

    public final byte lineSpacing() { return layout.getPriority(); }

    public final int getLineHeight() { return layout.getDepth() + layout.getPriority(); }

    public final int charsWidth(TextBuffer text, int start, int count) { return layout.measureWithSlots(this, text, start, count, true, true); }

    public final int stringWidth(TextBuffer text) { return charsWidth(text, 0, -1); }

    public final void drawText(DrawTarget target, TextBuffer text, int x, int y, int start, int count) { layout.drawWithSlots(this, target, text, (short) x, (short) y, start, count); }

    /**
     * The end of the line that starts at start and fits maxWidth: a newline ends it, else the last
     * space that fits, else as many characters as fit, at least one.
     */
    public final int lineEnd(TextBuffer text, int start, int maxWidth) { int len = text.length();
        int space = -1;
        for(int end = start + 1; end <= len; end++) { byte ch = text.charAt(end - 1);
            if(ch == 10) return end - 1;
            if(ch == 32) space = end - 1;
            if(charsWidth(text, start, end - start) > maxWidth) { if(space > start) return space; return Math.max(start + 1, end - 1); } }
        return len; }

    // Skips the space or newline that ended a line.
    public final int nextLine(TextBuffer text, int end) { if(end < text.length() && (text.charAt(end) == 32 || text.charAt(end) == 10)) end++; return end; }

    public final int lineCount(TextBuffer text, int maxWidth) { int lines = 0;
        int len = text.length();
        for(int start = 0; start < len; lines++) start = nextLine(text, lineEnd(text, start, maxWidth));
        return lines; }
}
