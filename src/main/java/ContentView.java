/**
 * The board area of the scene. A dirty view is laid out and drawn again on the next frame.
 */
public class ContentView extends Widget {
    public boolean dirty;

    public final void setDirty(boolean dirty) {
        this.dirty = dirty;
        if (dirty) {
            invalidate();
        }
    }

    public final void teardown() {
        clear();
        dirty = false;
    }
}
