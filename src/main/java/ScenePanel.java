/**
 * A menu screen built around one list (entry 1). Entry 2 is the caption that shows the selected
 * row, entry 3 the select soft key's label element.
 */
public class ScenePanel extends View {
    /**
     * The list taken from entry 1 on open; setStatus checks it for null because it stays unset
     * until open runs.
     */
    public Carousel bitmap;
    public DrawTarget palette;
    public int descriptor;
    /**
     * The list row that was selected when the panel last closed.
     */
    public int selection;
    /**
     * The index of the list row that the next attachBitmap call fills; updateLayout resets it to
     * 0.
     */
    public int attached;
    public Object behavior;
    /**
     * After open, selectKey holds no element and confirmKey holds entry 3; key 5 activates
     * selectKey's element when it has an enabled one.
     */
    public final GameController selectKey = new GameController(0);
    public final GameController confirmKey = new GameController(0);

    public ScenePanel(int id, int resId, int descriptor, boolean full) {
        super(id, resId);
        this.descriptor = descriptor;
        if (full) {
            setFlag(4);
        }
    }

    public final Carousel list() {
        return bitmap;
    }

    public final void setBehavior(Object behavior) {
        this.behavior = behavior;
    }

    public void open() {
        super.open();
        // This must follow super.open, which loads the reader, and come before updateLayout, which
        // uses the list.
        bitmap = (Carousel) reader.field(1);
        palette = GameEngine.palette;
        selectKey.setActiveElement(null);
        confirmKey.setActiveElement((Element) reader.field(3));
        updateLayout();
    }

    /** Status 1 asks for the figures to be laid out again. */
    public void setStatus(int status) {
        super.setStatus(status);
        if (status == 1 && bitmap != null) {
            updateLayout();
        }
    }

    public void updateLayout() {
        Carousel list = bitmap;
        // By default this keeps every bound of the list as it is, because the y and height come
        // back from the list itself; subclasses can override getSpacing or getMenuHeight to move
        // or resize it.
        list.setBounds(list.x, getSpacing(), list.width, getMenuHeight());
        list.setFocused(true);
        // Reset before refresh, so pages attach from the first row again.
        attached = 0;
        refresh();
        layout();
    }

    public short getMenuHeight() {
        return getTitleId();
    }

    public short getTitleId() {
        return bitmap.height;
    }

    public short getSpacing() {
        return getStyleId();
    }

    public short getStyleId() {
        return bitmap.y;
    }

    public void refresh() {
        Label caption = (Label) reader.field(2);
        if (caption != null) {
            renderItems(caption);
        }
    }

    public void renderItems(Label painter) {
    }

    /** Puts a page (a sub-list or a slider) into the next row of the main list, in call order. */
    public final void attachBitmap(Carousel page) {
        initSlider(page);
    }

    public final void initSlider(ListSlider slider) {
        slider.setParent(bitmap.item(attached++));
    }

    public void close() {
        // The row is saved before the keys release their elements.
        selection = bitmap.selected;
        clearSlots();
    }

    public void clearSlots() {
        selectKey.releaseActiveElement();
        confirmKey.releaseActiveElement();
    }

    public boolean handleKey(int key) {
        Element target = selectKey.activeElement;
        // When selectKey has no enabled element, key 5 falls back to the selected row; with no
        // selection (-1), target stays as it was.
        if (key == 5 && (target == null || !target.enabled) && bitmap.selected >= 0) {
            target = bitmap.item(bitmap.selected);
        }
        if (key == 5 && target != null) {
            return target.dispatch(target, -127, 1);
        }
        // A row's second child is its value control; rows with fewer than two children, or no
        // selection, give null.
        ViewLayout choice = bitmap.selected >= 0 && bitmap.item(bitmap.selected).childCount() > 1 ? bitmap.item(bitmap.selected).child(1) : null;
        // Example: a horizontal value control at 3 goes to 2 on key 1 and to 4 on key 2.
        if ((key == 1 || key == 2) && choice instanceof Carousel && ((Carousel) choice).horizontal) {
            ((Carousel) choice).select(((Carousel) choice).selected + (key == 1 ? -1 : 1)); // left and right pick the focused row's value
            return true;
        }
        return super.handleKey(key);
    }

    public boolean handleInput(ViewLayout src, int code, int data) {
        // Code -106 redraws the caption before the base handling runs.
        if (code == -106) {
            refresh();
        }
        return super.handleInput(src, code, data);
    }

    public void onSelect(Element element, int value) {
        // Only value 1 sends the element's tag as a command.
        if (value == 1) {
            sendEvent(element.tag);
        }
    }

    public boolean onCommand(int command) {
        // Commands go through handleMenuAction so that subclasses can intercept them.
        return handleMenuAction(command);
    }

    public boolean handleMenuAction(int command) {
        // This calls View.onCommand directly, skipping this class's onCommand, so the two never
        // call each other in a loop.
        return super.onCommand(command);
    }
}
