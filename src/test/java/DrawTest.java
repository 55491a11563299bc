/*
 * Checks glyph measuring, placement, clipping and line wrapping on a synthetic font and an
 * off-screen image, without booting the MIDlet. A device is installed once before the tests so
 * that images can be created. font builds 59 glyph records from code 32, each laid out side by
 * side in a strip. Each test draws onto a black image from screen and counts bright pixels by
 * column range with lit to see where ink landed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

public class DrawTest {
    @BeforeClass
    public static void device() throws Exception {
        // Reads the private context field of a fresh Headless instance through reflection. It is
        // used to build and register a device, which Image.createImage requires.
        java.lang.reflect.Field context = org.microemu.app.Headless.class.getDeclaredField("context");
        context.setAccessible(true);
        org.microemu.device.DeviceFactory.setDevice(org.microemu.device.impl.DeviceImpl.create((org.microemu.EmulatorContext) context.get(new org.microemu.app.Headless()),
                DrawTest.class.getClassLoader(), org.microemu.device.impl.DeviceImpl.DEFAULT_LOCATION, org.microemu.device.j2se.J2SEDevice.class));
    }

    // Codes 32..90 in 9 x 14 cells; advance and ink width 9, line height 11 + 3.
    private static TileSet font() {
        TextLayout layout = new TextLayout();
        layout.metrics = new short[59 * 8];
        for (int k = 0; k < 59; k++) {
            // Each glyph takes eight shorts, and the last holds its character code 32+k. So 'H'
            // (72) is record 40, whose first value is its strip x, 360.
            short[] m = {(short) (9 * k), 0, 9, 14, 0, 0, 9, (short) (32 + k)};
            System.arraycopy(m, 0, layout.metrics, k * 8, 8);
        }
        layout.lookup = new short[2 + 59];
        layout.flags = new byte[17];
        layout.flags[15] = 11;
        layout.flags[16] = 3;
        return new TileSet(layout);
    }

    /**
     * Counts pixels in columns fromX (inclusive) to toX (exclusive) over all rows whose low byte
     * exceeds 128. On the black background only drawn ink passes.
     */
    private static int lit(Image image, int fromX, int toX) {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        int n = 0;
        for (int i = 0; i < rgb.length; i++) {
            int x = i % image.getWidth();
            if (x >= fromX && x < toX && (rgb[i] & 0xFF) > 128) n++;
        }
        return n;
    }

    private static ClipRenderer screen(Image image) {
        ClipRenderer renderer = new ClipRenderer(new int[]{0, 0, image.getWidth(), image.getHeight()});
        renderer.graphics = image.getGraphics();
        // Filling black first means any bright pixel counted afterwards came from the drawing
        // under test.
        renderer.fillRect((short) 0, (short) 0, (short) image.getWidth(), (short) image.getHeight(), 0, 0, 0);
        renderer.graphics.setClip(0, 0, image.getWidth(), image.getHeight());
        return renderer;
    }

    @Test
    public void textIsMeasuredAndDrawnWhereItIsPlaced() {
        TileSet font = font();
        TextBuffer text = GameController.fromString("HI");
        // Two glyphs times an advance of 9 gives 18.
        assertEquals(18, font.stringWidth(text));
        assertEquals(14, font.getLineHeight());
        Image image = Image.createImage(40, 20);
        // Drawn at x=5, the 18 pixels of "HI" occupy columns 5 to 22, which is why ink is expected
        // only in 5..23.
        font.drawText(screen(image), text, 5, 2, 0, -1);
        assertTrue(lit(image, 5, 23) > 0);
        assertEquals(0, lit(image, 0, 5) + lit(image, 23, 40));
    }

    @Test
    public void drawingStaysInsideTheClipAndFollowsTheOffset() {
        TileSet font = font();
        Image image = Image.createImage(40, 20);
        ClipRenderer renderer = screen(image);
        renderer.offsetX = 3;
        // The clip is shifted by the renderer offset, so clipX becomes 0+3. Text at 2 lands at
        // column 5 and is cut at 13. The fill at 20 lands at 23, wholly outside the clip.
        renderer.setClip(0, 0, 10, 20);
        assertEquals(3, renderer.clipX);
        assertEquals(10, renderer.clipWidth);
        font.drawText(renderer, GameController.fromString("HI"), 2, 2, 0, -1);
        renderer.fillRect((short) 20, (short) 0, (short) 10, (short) 10, 255, 255, 255);
        assertTrue(lit(image, 5, 13) > 0);
        assertEquals(0, lit(image, 13, 40) + lit(image, 0, 5));
    }

    @Test
    public void textWrapsAtSpacesNewlinesAndInsideLongWords() {
        TileSet font = font();
        TextBuffer text = GameController.fromString("AB CD EF");
        // A width of 45 fits five 9-pixel glyphs, so "AB CD" ends at index 5. nextLine skips the
        // space to reach index 6, and "EF" ends at 8: two lines, 2*14=28 pixels high. "ABCDEFGH"
        // at width 27 breaks inside the word after three glyphs.
        assertEquals(5, font.lineEnd(text, 0, 45));
        assertEquals(6, font.nextLine(text, 5));
        assertEquals(8, font.lineEnd(text, 6, 45));
        assertEquals(2, font.lineCount(text, 45));
        assertEquals(2, font.lineEnd(GameController.fromString("AB\nC"), 0, 90));
        assertEquals(2, font.lineCount(GameController.fromString("AB\nC"), 90));
        assertEquals(3, font.lineEnd(GameController.fromString("ABCDEFGH"), 0, 27));
        assertEquals(28, Helpers.measureHeight(text, font, 45));
    }
}
