/**
 * updateLayout sets carousels 5, 6 and 7 to 5, 0 and 1. While sound is paused, it also parents
 * label 4 to the panel carousel and paints it. It then lays out the menu and applies the palette.
 * On action -82 the chosen volume and tempo are written into the Sound, and playback restarts
 * unless paused.
 */
public final class StatusPanel extends ScenePanel {
    public final void updateLayout() {
        AssetReader reader = this.reader;
        Carousel bitmap = this.bitmap;
        GameEngine.setBitmapValue(GameEngine.getBitmapAt(reader, 5), 5);
        GameEngine.setBitmapValue(GameEngine.getBitmapAt(reader, 6), 0);
        GameEngine.setBitmapValue(GameEngine.getBitmapAt(reader, 7), 1);
        if (GameController.getSound().paused) {
            GameController.getLabel(reader, 4).setParent(bitmap);
            GameEngine.paintBitmap(bitmap, 2);
        }
        GameController.layoutMenu(bitmap);
        GameEngine.applyPalette(bitmap, 0, this.palette);
        super.updateLayout();
    }

    public StatusPanel(int id, int resId) {
        super(id, resId, GameController.createBounds(-17), true);
    }

    public final boolean handleMenuAction(int action) {
        AssetReader reader = this.reader;
        if (action == -82) {
            Sound sound = GameController.getSound();
            Carousel soundVol = GameEngine.getBitmapAt(reader, 5);
            // The selection is zero-based, so entry 0 becomes volume 1.
            sound.volume = (byte) (soundVol.selected + 1);
            Carousel musicVol = GameEngine.getBitmapAt(reader, 6);
            sound.tempo = musicVol.selected;
            if (!sound.paused) {
                sound.rewind();
                Carousel mode = GameEngine.getBitmapAt(reader, 7);
                int bank = GameEngine.getMode(mode.selected);
                // Mode 3 passes 0 as the second argument, and any other mode passes 2.
                sound.play(1, bank == 3 ? 0 : 2, bank);
            }
        }
        return super.handleMenuAction(action);
    }
}
