/**
 * After the base layout, sizes root and its first child to the frame. It insets the layer by 10 on
 * every side and centres the layer's second child horizontally while keeping its y. For example,
 * width 200 with a child 80 wide gives a layer width of 180 and x (180 - 80) / 2 = 50. Text 6 then
 * fills the layer.
 */
public final class ResizableFrame extends BaseLayout {
    public final boolean isLocked() {
        return false;
    }

    public ResizableFrame(int id, int resId) {
        super(id, resId);
    }

    public final void layoutChildren() {
        super.layoutChildren();
        ViewLayout root = this.root.getChild(0);
        ViewLayout widgetValue = (Widget)this.layer.getChild(1);
        short cW = this.size.width;
        short cH = this.size.height;
        short centerSize = (short)(cW - 20);
        short centerPos = (short)((centerSize - widgetValue.width) / 2);
        this.root.setSize(cW, cH);
        root.setSize(cW, cH);
        this.layer.setBounds((short)10, (short)10, centerSize, (short)(cH - 20));
        widgetValue.setPosition(centerPos, widgetValue.y);
        TextBuffer buffer = GameController.getAt(this.reader, 6);
        GameController.layoutTextList(this.layer, buffer);
    }
}
