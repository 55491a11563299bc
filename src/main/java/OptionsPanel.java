/**
 * The options: entry 4 lists music on/off (rows send -74/-75), entry 5 sound on/off (-67/-68);
 * each shows the current setting checked and selected.
 */
public final class OptionsPanel extends ScenePanel {
    public OptionsPanel(int id, int resId) {
        super(id, resId, 0, false);
    }

    public final void updateLayout() {
        showSetting(4, SettingsBridge.isLoopFlag());
        showSetting(5, SettingsBridge.isEnabledFlag());
        super.updateLayout();
    }

    private void showSetting(int entry, boolean on) {
        Carousel options = GameEngine.getBitmapAt(reader, entry);
        options.select(on ? 0 : 1);
        options.item(0).setChecked(on);
        options.item(1).setChecked(!on);
    }
}
