/**
 * Holds the sound channels and a volume clamped to 0 to 255, mirrored into mirrorVolume. The
 * constructor registers the instance with Helpers.audio() and creates the channels. Pause, resume
 * and stop hold the sound lock while acting on the first channel. Sound on and off is delegated to
 * the static SoundEngine flags.
 */
public final class VolumeController {

    public VolumeController() {
        volume = 255;
        player = new SoundEngine();
        mirrorVolume = volume;
        Helpers.audio().volumeController = this;
        channels = Helpers.createChannels(1);
    }

    public final SoundChannel getChannel(int id) {
        return channels[id];
    }

    public short mirrorVolume;
    public boolean pending;
    public short volume;
    public SoundEngine player;
    public boolean active;

    public SoundChannel[] channels = null;

    public final void setSoundEnabled(boolean enabled) {
        SoundEngine.setEnabled(enabled);
    }

    public final boolean isSoundEnabled() {
        return SoundEngine.isEnabled();
    }

    public final void pauseChannels() {
        synchronized (Helpers.soundLock()) {
            for (int i = 0; i < 1; i++) {
                channels[i].pause();
            }
        }
    }

    public final void updateChannels() {
        synchronized (Helpers.soundLock()) {
            for (int i = 0; i < 1; i++) {
                // Only a paused channel is resumed; others are left as they are.
                if (channels[i].isPaused()) {
                    channels[i].resume();
                }
            }
        }
    }

    public final void stopChannels() {
        synchronized (Helpers.soundLock()) {
            for (int i = 0; i < 1; i++) {
                channels[i].stop();
            }
        }
    }

    /**
     * Clamps first, so 300 is stored as 255 and -5 as 0, then has the channel apply it.
     */
    public final void setVolume(short volume) {
        if (volume > 255) {
            volume = 255;
        }

        if (volume < 0) {
            volume = 0;
        }

        this.volume = volume;
        mirrorVolume = this.volume;

        for (int i = 0; i < 1; i++) {
            channels[i].applyVolume();
        }
    }
}
