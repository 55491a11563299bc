/**
 * The audio switch the controllers use (GameEngine.audio(), Helpers.audio()); it holds the
 * volume controller that registers itself here and hands on to it.
 */
public final class SoundPlayer {
    public static SoundPlayer instance;
    public VolumeController volumeController;
    public boolean enabled;

    public static SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    public final void setEnabled(boolean value) {
        enabled = value;
        volumeController.setSoundEnabled(value);
        if (value) {
            volumeController.updateChannels();
        } else {
            volumeController.pauseChannels();
        }
    }

    public final void refresh() {
        volumeController.updateChannels();
    }

    public final void setVolume(int level) {
        volumeController.setVolume((short) level);
    }
}
