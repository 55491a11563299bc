/**
 * The registration prompt pushed over everything while App.isRegistered() is false. It is locked:
 * back does not close it; only its own buttons (tags from its pack) act.
 */
public final class PromptPanel extends BaseLayout {
    public PromptPanel(int id, int resId) {
        super(id, resId);
    }

    public final void layoutChildren() {
        super.layoutChildren();
        GameController.layoutTextList(layer, GameController.getAt(reader, 4));
    }
}
