/**
 * Keeps a buffer label sized to a target layout loaded from the settings.
 */
public final class LinkedSceneHandler {
    /**
     * Only Element layouts of kind -10, -11, -12 or -13 are handled. The target takes their width
     * and height but keeps its own x and y, and the buffer is resized to match. Neither target nor
     * buffer is null-checked, so attach and createBuffer must have run first.
     */
    public final void handleLinkEvent(ViewLayout layout) {
        if (layout instanceof Element) {
            byte id = ((Element)layout).kind;
            if (id == -10 || id == -11 || id == -12 || id == -13) {
                ViewLayout target = this.target;
                short width = layout.getWidth();
                short height = layout.height;
                target.setBounds(target.x, target.y, width, height);
                this.buffer.setSize(width, height);
            }
        }
    }

    public LinkedSceneHandler() {
        this(6);
    }

    /**
     * A second call changes nothing, since buffer and settings are already null. The target is
     * hidden and detached only while the settings report loaded.
     */
    public final void release() {
        if (this.buffer != null) {
            this.buffer.setTarget(null);
        }
        this.buffer = null;
        Settings settings = this.settings;
        if (settings != null) {
            if (settings.isLoaded()) {
                this.setActive(false);
                this.setTarget(null);
            }
            GameController.releaseSettings(this.settings);
            this.settings = null;
        }
    }

    public final boolean isLoaded() {
        return GameEngine.checkSettings(this.settings);
    }

    /**
     * mode selects the tile set that attach reads at index 1 + mode. The no-argument constructor
     * passes 6, giving tile set 7.
     */
    public LinkedSceneHandler(int mode) {
        this.mode = mode;
    }

    /**
     * Before attach sets target, this method, tick and setTarget all do nothing.
     */
    public final void setActive(boolean shown) {
        if (this.target != null) {
            this.target.setActive(shown);
        }
    }

    public final void load() {
        this.settings = GameController.loadSettings(8193);
    }

    /**
     * Needs load to run first, because settings.reader is read without a null check. createBuffer
     * then relies on the target and tileSet set here.
     */
    public final void attach() {
        AssetReader reader = this.settings.reader;
        this.target = GameEngine.getLayout(reader, 0);
        this.tileSet = GameController.getTileSet(reader, 1 + this.mode);
    }

    public final void tick() {
        if (this.target != null) {
            this.target.tick();
        }
    }

    public final void setTarget(Widget child) {
        ViewLayout target = this.target;
        if (target != null) {
            target.setOwner(child);
        }
    }

    /**
     * Requires attach to have run first, for tileSet and target.
     */
    public final void createBuffer() {
        Label label = new Label(2);
        this.buffer = label;
        label.setTileSet(this.tileSet);
        label.setTarget((Widget) this.target);
        label.setSize(this.target.width, this.target.height);
    }

    /**
     * Width comes from w, while height stays the target's own. For example, w.width 240 with a
     * target height of 50 gives bounds 0, 0, 240, 50.
     */
    public final void moveTo(Widget w) {
        ViewLayout target = this.target;
        ViewLayout buffer = this.buffer;
        short width = w.width;
        short height = target.height;
        target.setBounds((short)0, (short)0, width, height);
        if (buffer != null) {
            buffer.setSize(width, height);
        }
    }

    public TileSet tileSet;
    public Settings settings;
    public ViewLayout target;
    public Label buffer;
    public int mode;
}
