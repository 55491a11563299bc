/*
 * Checks how the settings flags and volume reach the controller's sound channel. Each test starts
 * from fresh Globals and GameState, then sets a one-clip sound with id 7 on the controller's
 * channel, so currentSoundId has a known value. Tests switch the loop and enabled flags through
 * SettingsBridge and read whether the channel is playing or paused. One test saves both flags to a
 * StorageSlot and loads them back.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class SoundTest {
    GameController sound;
    SoundChannel channel;

    @Before
    public void setUp() {
        GameEngine.globals = new Globals();
        App.state = new GameState();
        sound = AppContext.controller();
        channel = sound.soundChannel;
        SoundChannel clip = new SoundChannel(1);
        clip.id = 7;
        channel.setSound(clip);
    }

    @Test
    public void soundToggleStopsTheChannelAndTurnsBackOn() {
        channel.play();
        assertTrue(channel.playing);
        assertEquals(7, sound.currentSoundId());
        // Turning the loop flag off stops a playing channel. Turning it on again does not restart
        // the channel, so the test calls play itself.
        SettingsBridge.setLoopFlag(false);
        assertFalse(SettingsBridge.isLoopFlag());
        assertFalse(channel.playing);
        SettingsBridge.setLoopFlag(true);
        assertTrue(SettingsBridge.isLoopFlag());
        channel.play();
        assertTrue(channel.playing);
    }

    @Test
    public void audioSwitchPausesAndResumesTheChannel() {
        channel.play();
        // Turning the enabled flag off pauses the channel instead of stopping it, and turning it
        // on resumes play.
        SettingsBridge.setEnabledFlag(false);
        assertFalse(SettingsBridge.isEnabledFlag());
        assertTrue(channel.isPaused());
        SettingsBridge.setEnabledFlag(true);
        assertTrue(channel.playing);
    }

    @Test
    public void volumeIsClampedAndAppliedToTheChannel() {
        // 300 is clamped to 255, which gives a channel level of 99; -4 is clamped to 0, which
        // gives level 0. raiseVolume from 0 gives 51. While audio is disabled, setVolume(200)
        // leaves the volume at 51.
        sound.setVolume(300);
        assertEquals(255, GameController.soundManager().volume);
        assertEquals(99, channel.level);
        sound.setVolume(-4);
        assertEquals(0, GameController.soundManager().volume);
        assertEquals(0, channel.level);
        GameController.raiseVolume();
        assertEquals(51, GameController.soundManager().volume);
        sound.setAudioEnabled(false);
        sound.setVolume(200);
        assertEquals(51, GameController.soundManager().volume);
    }

    @Test
    public void settingsRecordKeepsBothFlags() {
        SettingsBridge.setLoopFlag(false);
        SettingsBridge.setEnabledFlag(true);
        StorageSlot slot = new StorageSlot(22);
        App.state.settings.saveState(slot);
        SettingsBridge.setLoopFlag(true);
        SettingsBridge.setEnabledFlag(false);
        // The slot is rewound to position 0 so that loadState reads from the start of what
        // saveState wrote.
        slot.pos = 0;
        App.state.settings.loadState(slot);
        assertFalse(SettingsBridge.isLoopFlag());
        assertTrue(SettingsBridge.isEnabledFlag());
        // Loading again after setEnabled(false) on the slot still leaves the enabled flag on.
        slot.setEnabled(false);
        App.state.settings.loadState(slot);
        assertTrue(SettingsBridge.isEnabledFlag());
    }
}
