/**
 * Lays out six list sliders from the reader. Sliders 11 to 15 get texts 4 to 8. Slider 16 gets
 * text 9, the GameController.getCapacity number and text 10, joined into one buffer. The first
 * carousel entry is then selected before the base layout runs. Input goes first to the slider for
 * the selected entry, then to the base panel.
 */
public final class InventoryScreen extends ScenePanel {
    public final void renderItems(Label painter) {
        Carousel bitmap = this.bitmap;
        int pValue = GameEngine.computeIndex(bitmap.selected, 0);
        painter.setValue(bitmap.get(pValue));
        painter.flush();
    }

    public final void updateLayout() {
        AssetReader reader = this.reader;
        int i = 0;
        for (; i < 5; ++i) {
            ListSlider label = GameEngine.getListSlider(reader, 11 + i);
            GameController.layoutTextList(label, GameController.getAt(reader, 4 + i));
            this.initSlider(label);
        }
        ListSlider slider = GameEngine.getListSlider(reader, 16);
        TextBuffer newBuffer = new TextBuffer(4);
        newBuffer.append(GameController.getAt(reader, 9));
        newBuffer.append(new TextBuffer(GameController.getCapacity(), 4));
        newBuffer.append(GameController.getAt(reader, 10));
        GameController.layoutTextList(slider, newBuffer);
        this.initSlider(slider);
        bitmap.select(0);
        super.updateLayout();
    }

    public InventoryScreen(int id, int resId) {
        super(id, resId, GameController.createBounds(-25), false);
    }

    public final boolean handleInput(ViewLayout layout, int code, int keyData) {
        boolean inputHandled = false;
        int pIndex = this.bitmap.selected;
        // A negative selection skips straight to the base handler. Selection 2, for example,
        // routes to slider 13.
        if (pIndex >= 0) {
            inputHandled = GameEngine.getListSlider(this.reader, 11 + pIndex).onEvent(layout, code, keyData);
        }
        if (!inputHandled) {
            inputHandled = super.handleInput(layout, code, keyData);
        }
        return inputHandled;
    }

    public final short getMenuHeight() {
        return 491;
    }
}
