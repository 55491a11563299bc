import javax.microedition.lcdui.Image;

// An image with frames (4 ints each: x, y, width, height) that draws onto a target; frame 0 is its bounds.
public class DrawTarget {
    public short offsetX;
    public short offsetY;
    public short clipX;
    public short clipY;
    public short clipWidth;
    public short clipHeight;
    public Image image;
    public int[] frames;

    public DrawTarget(int[] values) { frames = values; clipX = left(); clipY = top(); clipWidth = width(); clipHeight = height(); }

    public DrawTarget(Image img, int[] values) { this(values); image = img; }

    public final Image getImage() { return image; }

    public final short left() { return (short) frames[0]; }

    public final short top() { return (short) frames[1]; }

    public final short width() { return (short) frames[2]; }

    public final short height() { return (short) frames[3]; }

    public final short[] bounds() { return new short[]{left(), top(), width(), height()}; }

    public final void refresh() { ScreenCanvas screen = Globals.getDisplay(); if(screen != null) screen.repaint(); }

    public final int frameCount() { return frames.length >> 2; }

    public final short frameWidth(int i) { return (short) frames[(i << 2) + 2]; }

    public final short frameHeight(int i) { return (short) frames[(i << 2) + 3]; }

    // Narrows the clip to the rectangle, given relative to the current offset.
    public final void setClip(int x, int y, int w, int h) { x += offsetX; y += offsetY;
        int right = Math.min(clipX + clipWidth, x + w);
        int bottom = Math.min(clipY + clipHeight, y + h);
        if(x > clipX) clipX = (short) x;
        if(y > clipY) clipY = (short) y;
        clipWidth = (short) Math.max(0, right - clipX);
        clipHeight = (short) Math.max(0, bottom - clipY); }

    public final void drawFrame(int i, DrawTarget target, int x, int y, int w, int h, boolean centerX, boolean centerY) { int base = i << 2;
        if(centerX) x += (w - frames[base + 2]) / 2;
        if(centerY) y += (h - frames[base + 3]) / 2;
        blit(target, x, y, frames[base], frames[base + 1], frames[base + 2], frames[base + 3]); }

    // Draws the source rectangle at (x, y) in the target's offset, cut to the target's clip.
    public final void blit(DrawTarget target, int x, int y, int srcX, int srcY, int w, int h) { x += target.offsetX; y += target.offsetY;
        int cut = target.clipX - x;
        if(cut > 0) { x += cut; srcX += cut; w -= cut; }
        cut = target.clipY - y;
        if(cut > 0) { y += cut; srcY += cut; h -= cut; }
        w = Math.min(w, target.clipX + target.clipWidth - x);
        h = Math.min(h, target.clipY + target.clipHeight - y);
        if(w > 0 && h > 0 && image != null) ((ClipRenderer) target).drawSprite(this, x, y, srcX, srcY, w, h, (byte) 0); }

    // Placeholder colours: a sheet's frames by their column of 16 pixels, the board's squares by category (6 = none).
    public static final int[] placeholders = {0xD03030, 0x3060D0, 0x30A040, 0xE0C020, 0xA040C0, 0xE07020, 0x808080, 0xF0F0F0, 0x40C0C0, 0x906030};

    // A sheet from a pack: short n, then n frames of four shorts; its art is a placeholder, each frame a filled rectangle.
    public static DrawTarget read(AssetReader reader) { int n = reader.readShort();
        int[] values = new int[n << 2];
        int w = 1;
        int h = 1;
        for(int k = 0; k < values.length; k++) values[k] = reader.readShort();
        for(int k = 0; k < n; k++) { w = Math.max(w, values[k << 2] + values[(k << 2) + 2]); h = Math.max(h, values[(k << 2) + 1] + values[(k << 2) + 3]); }
        int[] pixels = new int[w * h];
        for(int k = 0; k < values.length; k += 4) for(int y = values[k + 1]; y < values[k + 1] + values[k + 3]; y++)
            java.util.Arrays.fill(pixels, y * w + values[k], y * w + values[k] + values[k + 2], 0xFF000000 | placeholders[values[k] / 16 % 10]);
        return new DrawTarget(Image.createRGBImage(pixels, w, h, true), values); }
}
