/*
 * Plays sounds through a MIDP Player. A playing channel points at a sound channel, and play()
 * builds a new Player from that sound's bytes: WAV for kind 2, MIDI otherwise. stop runs before
 * every play and every setSound, so a channel holds at most one Player. pause and resume swap the
 * playing and paused flags and stop or restart the Player. The volume field, 255 by default, goes
 * through GameController.volumePercent before it reaches the VolumeControl.
 */
import java.io.ByteArrayInputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Kind 0 is a playing channel (newChannels); kinds 1 (MIDI) and 2 (WAV) also carry a sound read
 * from a pack (readValue 36 and 83): an id, then its data. A channel plays the sound set on it.
 */
public final class SoundChannel {
    public byte kind;
    public short id = -1;
    public byte[] data;
    public SoundChannel sound;
    public Object next;
    public boolean playing;
    public boolean paused;
    public boolean looping;
    public short volume = 255;
    public int level;
    public Player player;

    public SoundChannel(int kind) {
        this.kind = (byte) kind;
    }

    public final void read(StreamReader reader) {
        id = reader.readShort();
        data = GameController.readBytes(reader);
        // A sound read from a pack points at itself, so it can be played directly.
        sound = this;
    }

    public final void setSound(Object value) {
        stop();
        sound = (SoundChannel) value;
    }

    public final void setNext(Object value) {
        next = value;
    }

    public final void setLooping(boolean loop) {
        looping = loop;
    }

    public final short soundId() {
        return sound == null ? -1 : sound.id;
    }

    public final boolean isPaused() {
        return paused;
    }

    public final void play() {
        stop();
        if (sound == null) {
            return;
        }
        playing = true;
        // playing is set even when audio is off or the data is empty; in those cases no Player is
        // made, and pause and resume change only the flags.
        if (SoundEngine.isEnabled() && sound.data != null && sound.data.length > 0) {
            try {
                player = Manager.createPlayer(new ByteArrayInputStream(sound.data), sound.kind == 2 ? "audio/x-wav" : "audio/midi");
                player.realize();
                // A loop count of -1 repeats forever; 1 plays once.
                player.setLoopCount(looping ? -1 : 1);
                // Volume is applied after realize and before start, so playback begins at the set
                // level.
                applyVolume();
                player.start();
            } catch (Exception e) {
                // Any failure leaves no Player while playing stays true.
                player = null;
            }
        }
    }

    public final void pause() {
        if (playing) {
            playing = false;
            paused = true;
            try {
                if (player != null) {
                    player.stop();
                }
            } catch (Exception e) {
            }
        }
    }

    public final void resume() {
        // Only a paused channel resumes, so a stopped channel stays silent.
        if (paused) {
            paused = false;
            playing = true;
            try {
                if (player != null) {
                    player.start();
                }
            } catch (Exception e) {
            }
        }
    }

    public final void stop() {
        playing = false;
        paused = false;
        if (player != null) {
            // close frees the Player; the null that follows makes pause, resume and applyVolume
            // skip it.
            player.close();
            player = null;
        }
    }

    public final void applyVolume() {
        level = GameController.volumePercent(volume);
        if (player != null) {
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(level);
            }
        }
    }
}
