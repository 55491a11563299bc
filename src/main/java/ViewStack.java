/**
 * Presents one view at a time under the app root and sends it keys, frames and the pointer.
 */
public final class ViewStack {
    public static View shown;

    public static View top() {
        return shown;
    }

    public final void show(View view) {
        View previous = shown;
        if (previous != null) {
            previous.close();
            previous.setParent(null);
        }
        shown = view;
        view.open();
        view.setParent(GameEngine.app());
        GameController.updatePanelMode(view);
    }

    public static void tick(int time, int delta) {
        Dispatcher.getQueue().advance(Globals.now());
        View view = shown;
        if (view != null) {
            view.advance(time, delta);
            view.update();
            view.tick();
        }
    }
}
