/**
 * Joins a scene's model and input: the model lays the round out, and is the pencil that draws the
 * seats' moves.
 */
public final class Controller extends Widget {
    public DataModel layout;
    public InputListener listener;

    public Controller(DataModel model, InputListener listener) {
        this.layout = model;
        this.listener = listener;
    }

    public final int getStyle() {
        return layout instanceof ExtendedModel ? 0 : 1;
    }

    public final DataModel getPencil() {
        return layout;
    }

    public final void shutdown() {
        listener.started = false;
        layout.tokens = null;
        layout.round = null;
    }
}
