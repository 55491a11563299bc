import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScreensTest {
    static GameController commands;

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        if (!App.started) {
            Thread host = new Thread(new Runnable() {
                public void run() {
                    org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                            "--propertiesjad", "game.jad", "GameMIDlet"});
                }
            });
            host.setDaemon(true);
            host.start();
            while (!App.started) {
                Thread.sleep(50);
            }
        }
        commands = App.commandController();
    }

    @Before
    public void mainMenu() {
        commands.handleCommand(-87);
        assertEquals(9, top());
    }

    private static int top() {
        return ViewStack.top().id;
    }

    @Test
    public void backKeyClosesTheDialogItOpened() {
        commands.handleCommand(-39);
        assertEquals(23, top());
        // The right soft key is back (6): the dialog's "no" button sends -77.
        GameEngine.app().keyEvent(27, true);
        assertEquals(9, top());
        assertEquals(9, commands.mode.panel.id);
    }

    @Test
    public void aDialogsYesAnswerSendsItsCommand() {
        commands.handleCommand(-38);
        commands.handleCommand(-20);
        assertEquals(25, top());
        // Fire is select (5): the "yes" button sends -87, which opens the main menu.
        GameEngine.app().keyEvent(12, true);
        assertEquals(9, top());
    }

    @Test
    public void optionsRowsSwitchMusicAndSoundAndShowTheChoice() {
        commands.handleCommand(-37);
        OptionsPanel options = (OptionsPanel) ViewStack.top();
        SoundChannel channel = AppContext.controller().soundChannel;
        SoundChannel clip = new SoundChannel(1);
        channel.setSound(clip);
        channel.play();
        GameEngine.app().keyEvent(3, true);
        GameEngine.app().keyEvent(2, true);
        assertFalse(SettingsBridge.isLoopFlag());
        assertFalse(channel.playing);
        assertTrue(GameEngine.getBitmapAt(options.reader, 4).item(1).checked);
        GameEngine.app().keyEvent(12, true);
        assertTrue(SettingsBridge.isLoopFlag());
        GameEngine.app().keyEvent(4, true);
        GameEngine.app().keyEvent(2, true);
        assertFalse(SettingsBridge.isEnabledFlag());
        GameEngine.app().keyEvent(1, true);
        assertTrue(SettingsBridge.isEnabledFlag());
        assertTrue(GameEngine.getBitmapAt(options.reader, 5).item(0).checked);
    }

    @Test
    public void levelChoicesReachTheResumeDialogOrTheLevelMenu() {
        Level level = GameController.currentLevel();
        commands.handleCommand(-1);
        assertEquals(0, level.mode);
        assertEquals(GameEngine.usesSlots(level) ? 26 : 32, top());
        commands.handleCommand(-87);
        commands.handleCommand(-4);
        assertTrue(level.preset);
        assertEquals(GameEngine.usesSlots(level) ? 26 : 34, top());
    }

    @Test
    public void inventoryLaysOutItsSlidersWithTheCapacity() {
        commands.handleCommand(-38);
        InventoryScreen screen = (InventoryScreen) ViewStack.top();
        ListSlider last = GameEngine.getListSlider(screen.reader, 16);
        String text = GameController.textOf(((Label) last.getItem(0)).text);
        assertTrue(text, text.indexOf(String.valueOf(GameController.getCapacity())) >= 0);
        assertEquals(0, screen.bitmap.selected);
    }

    @Test
    public void statisticsShowTheProfileFigures() {
        StatTable stats = App.level().profile.career;
        commands.handleCommand(-7);
        StatsPanel panel = (StatsPanel) ViewStack.top();
        assertEquals(String.valueOf(stats.getWins()), GameController.textOf(GameEngine.getPainter(panel.reader, 55).text));
        String ratio = GameController.textOf(GameEngine.getPainter(panel.reader, 23).text);
        assertTrue(ratio, ratio.endsWith("%"));
    }

    @Test
    public void stateCommandsComeBeforeNavigationAndMenuCommandsLast() {
        commands.handleCommand(-39);
        commands.handleCommand(-92);
        assertEquals(9, top());
        // -80 is neither a state command nor a panel, so the menu handles it and marks the top.
        commands.handleCommand(-80);
        assertEquals(1, ViewStack.top().status);
    }

    @Test
    public void pauseIsPushedOnlyOverTheScene() {
        int depth = commands.mode.views.size();
        commands.handleCommand(-81);
        assertEquals(9, top());
        assertEquals(depth, commands.mode.views.size());
    }

    @Test
    public void thePromptNeverStacksOnItself() {
        commands.handleCommand(-91);
        assertEquals(20, top());
        int depth = commands.mode.views.size();
        commands.handleCommand(-91);
        assertEquals(depth, commands.mode.views.size());
        assertEquals(20, top());
    }
}
