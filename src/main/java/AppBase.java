/**
 * The root widget of the display: holds the shown view, the popup and overlay layers and the
 * soft-key table, and routes keys, the pointer and frames to the shown view.
 */
public class AppBase extends Widget {
    public PopupLayer popup;
    public boolean popupDismissed;
    public Sentinel overlay;
    public byte overlayMode;
    public final byte[] softKeys = new byte[32];
    public final LayerSet pointers = new LayerSet();

    public AppBase() {
        pointers.activate();
    }

    public final void setSoftKey(int key, int value) {
        softKeys[key] = (byte) value;
    }

    public final void hidePopup() {
        popupDismissed = false;
        invalidate();
    }

    public final void updateLayout() {
        layout();
    }

    /** key: 1 left, 2 right, 3 up, 4 down, 12 fire, 26/27 left/right soft; the soft-key table turns 12/26/27 into 5/6. */
    public final void keyEvent(int key, boolean pressed) {
        if (key >= 12) {
            key = softKeys[key];
        }
        View view = ViewStack.top();
        if (key != 0 && view != null) {
            if (pressed) {
                view.handleKey(key);
            } else {
                view.keyReleased(key);
            }
        }
    }

    /** code -117 pressed, -118 released, -116 dragged: LayerSet hit-tests and dispatches the event. */
    public final void pointerEvent(int code, int x, int y) {
        short[] coords = GameEngine.makeCoords((short) x, (short) y);
        if (code == -117) {
            pointers.enableBase(coords);
        } else if (code == -118) {
            pointers.disableBase(coords);
        } else {
            pointers.updateBase(coords);
        }
    }
}
