/*
 * Runs the game full-screen on a MIDP Canvas. Each size change installs the new screen rectangle,
 * resizes the app and points the palette at the canvas renderer. Each paint clears to black and
 * then draws the app. Key and pointer events go to App with a phase code: 0 pressed, 1 released, 2
 * repeated or dragged.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The phone's screen: paints the root widget through the ClipRenderer and hands keys and the pointer to the App.
public final class ScreenCanvas extends Canvas {
    public ScreenCanvas() { setFullScreenMode(true); sizeChanged(getWidth(), getHeight()); }

    protected final void sizeChanged(int w, int h) { GameController.installCanvas(new int[]{0, 0, w, h}); GameEngine.app().setSize((short) w, (short) h); GameEngine.palette = GameEngine.canvas; }

    protected final void paint(Graphics g) { ClipRenderer renderer = (ClipRenderer) GameEngine.canvas;
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        renderer.graphics = g;
        // Each frame starts with no offset and a clip that covers the whole renderer.
        renderer.offsetX = renderer.offsetY = renderer.clipX = renderer.clipY = 0;
        renderer.clipWidth = renderer.width();
        renderer.clipHeight = renderer.height();
        // Until the globals and their app exist, the frame stays plain black.
        if(GameEngine.globals != null && GameEngine.globals.app != null) GameEngine.app().paint(renderer); }

    protected final void keyPressed(int keyCode) { App.key(keyCode, getGameAction(keyCode), 0); }

    protected final void keyReleased(int keyCode) { App.key(keyCode, getGameAction(keyCode), 1); }

    protected final void keyRepeated(int keyCode) { App.key(keyCode, getGameAction(keyCode), 2); }

    protected final void pointerPressed(int x, int y) { App.pointer(x, y, 0); }

    protected final void pointerReleased(int x, int y) { App.pointer(x, y, 1); }

    protected final void pointerDragged(int x, int y) { App.pointer(x, y, 2); }
}
