/**
 * A yes/no dialog: body text entry text of the shared dialog pack, select sends yes, back sends no.
 */
public final class ToggleButton extends BaseLayout {
    public int yes;
    public int no;
    public int text;

    public ToggleButton(int id, int resId, int yes, int no, int text) {
        super(id, resId);
        this.yes = yes;
        this.no = no;
        this.text = text;
    }

    public final void layoutChildren() {
        super.layoutChildren();
        GameController.layoutTextList(layer, GameController.getAt(reader, text));
        content.setActiveTag(yes);
        footer.setActiveTag(no);
    }
}
