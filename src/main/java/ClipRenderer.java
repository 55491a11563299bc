/*
 * Fills solid-colour rectangles and copies image regions onto a MIDP Graphics. Fills are shifted
 * by the inherited offsetX/offsetY and cut to the inherited clip rectangle. Before each fill or
 * sprite draw, the Graphics clip is set to exactly the area being touched, so the clip left on the
 * Graphics is that of the last draw.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ClipRenderer extends DrawTarget {
    public Graphics graphics;

    private void setClipRect(int x, int y, int width, int height) { graphics.setClip(x, y, width, height); }

    public final void fillRect(short x, short y, short width, short height, int red, int green, int blue) { graphics.setColor(red, green, blue); fillClipped((short) (x + offsetX), (short) (y + offsetY), width, height); }

    public ClipRenderer(int[] values) { super(values); }

    // Intersects the rectangle with the current clip bounds before filling it.
    private void fillClipped(short x, short y, short width, short height) { int rightLimit = clipX + clipWidth;
        int x2 = x + width;
        int bottomLimit = clipY + clipHeight;
        int y2 = y + height;
        if(clipX > x) x = clipX;
        if(clipY > y) y = clipY;
        if(rightLimit < x2) x2 = rightLimit;
        if(bottomLimit < y2) y2 = bottomLimit;
        short clippedWidth = (short) (x2 - x);
        short clippedHeight = (short) (y2 - y);
        setClipRect(x, y, clippedWidth, clippedHeight);
        graphics.fillRect(x, y, clippedWidth, clippedHeight); }

    public final void drawSprite(DrawTarget source, int x, int y, int srcX, int srcY, int w, int h, byte flip) {
        Image image = source.getImage();
        setClipRect(x, y, w, h);
        // Anchor 20 is Graphics.TOP | LEFT, and flip is passed as the drawRegion transform.
        // Without a flip, the whole image is placed so that srcX,srcY lands on x,y, and the clip
        // set above keeps only the w×h region.
        if(flip != 0) graphics.drawRegion(image, srcX, srcY, w, h, flip, x, y, 20);
        else graphics.drawImage(image, x - srcX, y - srcY, 20); }
}
