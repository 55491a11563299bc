/**
 * A dialog: root widget (entry 0), body text slider (entry 1) and two soft-key buttons, content
 * (entry 2, select) and footer (entry 3, back), whose tags are the commands they send.
 */
public class BaseLayout extends View {
    public Widget root;
    public ListSlider layer;
    public ViewLayout size;
    public final GameController content = new GameController(0);
    public final GameController footer = new GameController(0);

    public BaseLayout(int id, int resId) {
        super(id, resId);
    }

    public void open() {
        super.open();
        root = (Widget) reader.field(0);
        layer = (ListSlider) reader.field(1);
        size = GameEngine.app();
        content.setActiveElement((Element) reader.field(2));
        footer.setActiveElement((Element) reader.field(3));
        layoutChildren();
        layout();
    }

    public void layoutChildren() {
        root.setSize(size.width, root.height);
    }

    /** A locked dialog ignores back unless its footer button is shown. */
    public boolean isLocked() {
        return true;
    }

    public boolean handleKey(int key) {
        Element target = key == 5 ? content.activeElement : key == 6 ? footer.activeElement : null;
        if (target != null && target.visible) {
            return target.dispatch(target, -127, 1);
        }
        if (key == 6 && !isLocked()) {
            return onCommand(-77);
        }
        return key != 6 && super.handleKey(key);
    }

    public void close() {
        content.releaseActiveElement();
        footer.releaseActiveElement();
    }
}
