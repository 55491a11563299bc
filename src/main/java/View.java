/**
 * A screen of the panel stack: the root widget of one panel, built from its resource.
 */
public class View extends Widget {
    public short id;
    public int resId;
    public byte state;
    public int flags;
    public int status;
    public AssetReader reader;

    public View(int id, int resId) {
        this.id = (short) id;
        this.resId = resId;
    }

    public final boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public final void setFlag(int flag) {
        flags |= flag;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void load() {
        reader = GameController.loadReader(resId);
    }

    public boolean isReady() {
        return reader != null;
    }

    /** Shown by ViewStack: loads the resource and puts its root layout (entry 0) under this view. */
    public void open() {
        if (!isReady()) {
            load();
        }
        ViewLayout root = (ViewLayout) reader.field(0);
        if (root.parent != this) {
            if (childCount() > 0) {
                child(0).setParent(null); // the root of a pack the cache has dropped
            }
            root.setParent(this);
        }
        setSize(GameEngine.app().width, GameEngine.app().height);
        layout();
    }

    public void close() {
    }

    public void update() {
    }

    /** Per-frame time hook: time now and the milliseconds since the last frame. */
    public void advance(int time, int delta) {
    }

    /** Abstract keys: 1 left, 2 right, 3 up, 4 down go to the focused element, 5 activates it, 6 is back. */
    public boolean handleKey(int key) {
        ViewLayout focus = focused(this);
        if (key == 6) {
            return onCommand(-77);
        }
        if (focus == null) {
            return false;
        }
        if (key == 5) {
            return focus.dispatch(focus, -127, 1);
        }
        if (key >= 1 && key <= 4) {
            focus.dispatch(focus, -120, key);
            return focus.dispatch(focus, -119, key);
        }
        return false;
    }

    public boolean keyReleased(int key) {
        ViewLayout focus = focused(this);
        return key >= 1 && key <= 4 && focus != null && focus.dispatch(focus, -121, key);
    }

    static ViewLayout focused(ViewLayout node) {
        if (node.focused && node.visible) {
            return node;
        }
        if (node instanceof Widget) {
            Widget widget = (Widget) node;
            for (int i = 0; i < widget.childCount(); i++) {
                ViewLayout found = focused(widget.child(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public boolean onCommand(int command) {
        return App.commandController().handleCommand(command);
    }

    public final void sendEvent(int command) {
        onCommand(command);
    }

    public boolean handleMessage(ViewLayout src, int code, int data) {
        GameController.handleElementEvent(this, src, code, data);
        return src instanceof Element && code == -127;
    }
}
