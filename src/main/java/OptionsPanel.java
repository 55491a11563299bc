/**
 * The options: entry 4 lists music on/off (rows send -74/-75), entry 5 sound on/off (-67/-68);
 * each shows the current setting checked.
 */
public final class OptionsPanel extends ScenePanel {
    public OptionsPanel(int id, int resId) {
        super(id, resId, 0, false);
    }

    public final void updateLayout() {
        showSetting(4, SettingsBridge.isLoopFlag());
        showSetting(5, SettingsBridge.isEnabledFlag());
        bitmap.select(bitmap.selected, false);
        super.updateLayout();
    }

    private void showSetting(int entry, boolean on) {
        Carousel options = GameEngine.getBitmapAt(reader, entry);
        options.selected = on ? 0 : 1;
        options.item(0).setChecked(on);
        options.item(1).setChecked(!on);
    }

    /** Left picks On, right Off, select the other choice of the focused row; the screen then shows the new setting. */
    public final boolean handleKey(int key) {
        if (key != 1 && key != 2 && key != 5) {
            return super.handleKey(key);
        }
        Carousel options = (Carousel) bitmap.item(bitmap.selected).child(1);
        return onCommand(options.item(key == 5 ? 1 - options.selected : key - 1).tag);
    }

    public final boolean handleMenuAction(int command) {
        boolean handled = super.handleMenuAction(command);
        updateLayout();
        return handled;
    }
}
