/**
 * A full-screen scene view: binds the scene layer (view), enters it when shown and tears it down
 * when it leaves; keys become scene actions, back pauses (-81).
 */
public class BaseScene extends View {
    public int phase;
    public Screen view;
    public int sceneWidth;
    public int sceneHeight;

    public BaseScene(int id, int resId) {
        super(id, resId);
    }

    public final MainScene mainScene() {
        return (MainScene) view;
    }

    /** The scene's content is its MainScene (view); entry 0 of its pack is the board data, no root. */
    public void open() {
        if (!isReady()) {
            load();
        }
        setSize(GameEngine.app().width, GameEngine.app().height);
        sceneWidth = width;
        sceneHeight = height;
        bindView();
        onEnter();
    }

    public void close() {
        cleanupAll();
        unbindView();
    }

    public void bindView() {
    }

    public void unbindView() {
    }

    public void onEnter() {
        if (view != null) {
            view.setParent(this);
        }
    }

    public void cleanupAll() {
        if (view != null) {
            view.setParent(null);
        }
    }

    public final void setPhase(int phase) {
        int old = this.phase;
        this.phase = phase;
        onPhaseChanged(old, phase);
    }

    public void onPhaseChanged(int oldPhase, int phase) {
    }

    public void onSizeChanged(int w, int h) {
        sceneWidth = w;
        sceneHeight = h;
    }

    public void onPostUpdate() {
    }

    public boolean isReadyToStart() {
        return true;
    }

    public boolean canSkipFrame() {
        return false;
    }

    public void advance(int time, int delta) {
        if (isReadyToStart() && !canSkipFrame()) {
            onPostUpdate();
            // Each frame in play (phase 6) runs the scene; phase 3 (results shown) stops it.
            if (phase != 3) {
                setPhase(6);
            }
        }
    }

    public boolean handleKey(int key) {
        return onKeyEvent(key);
    }

    public boolean onKeyEvent(int code) {
        return handleAction(code);
    }

    public boolean handleAction(int action) {
        if (action == 6) {
            return onCommand(-81);
        }
        return false;
    }
}
