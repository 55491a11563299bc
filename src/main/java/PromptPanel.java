/**
 * The registration prompt pushed over everything while App.isRegistered() is false; its OK button
 * (tag from its pack) closes it.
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
