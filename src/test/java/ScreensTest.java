/*
 * Drives the booted app through its command and key entry points and checks which view ends up on
 * top of the view stack and what its controls show. The class setup boots once and keeps the
 * command controller. Before every test, -87 must leave view 9 (the main menu) on top, so no test
 * depends on what an earlier one left open. Tests read the top view's id through a small helper,
 * and some compare the stack depth before and after a command to prove that a view was not pushed
 * a second time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScreensTest {
    /**
     * Set once in start and shared by every test, so its viewState carries whatever the previous
     * test left until mainMenu resets it.
     */
    static GameController commands;

    @BeforeClass
    public static void start() throws Exception {
        BootTest.boot();
        commands = App.commandController();
    }

    @Before
    public void mainMenu() {
        // The assertion makes a test fail at once if the reset did not reach view 9, rather than
        // failing later on a misleading check.
        BootTest.command(-87);
        assertEquals(9, top());
    }

    /**
     * Id of the view on top of ViewStack, compared by the tests with panel ids such as 9, 23 and
     * 25.
     */
    private static int top() {
        return ViewStack.top().id;
    }

    @Test
    public void backKeyClosesTheDialogItOpenedAfterBackOnTheRoot() {
        // Back on the main menu keeps it as the root of the history.
        BootTest.key(27, true);
        // Back on the root neither pops nor changes the current panel, which stays 9.
        assertEquals(9, commands.viewState.panel.id);
        BootTest.command(-39);
        assertEquals(23, top());
        View dialog = ViewStack.top();
        // Field 3 must lie more than 100 units to the right of field 2, so the two fields are laid
        // out side by side rather than stacked.
        assertTrue(((Element) dialog.reader.field(3)).x > ((Element) dialog.reader.field(2)).x + 100);
        // The right soft key is back (6): the dialog's "no" button sends -77.
        BootTest.key(27, true);
        // The back key closed only the dialog: the menu is again both the top view and the current
        // panel.
        assertEquals(9, top());
        assertEquals(9, commands.viewState.panel.id);
    }

    @Test
    public void aDialogsYesAnswerSendsItsCommand() {
        BootTest.command(-38);
        // -38 leaves the inventory screen on top, as inventoryLaysOutItsSlidersWithTheCapacity
        // shows, and -20 opens dialog 25 over it.
        BootTest.command(-20);
        assertEquals(25, top());
        // Fire is select (5): the "yes" button sends -87, which opens the main menu.
        BootTest.key(12, true);
        assertEquals(9, top());
    }

    @Test
    public void optionsRowsSwitchMusicAndSoundAndShowTheChoice() {
        BootTest.command(-37);
        OptionsPanel options = (OptionsPanel) ViewStack.top();
        // A real clip is set and played so the test can see the music switch stop a channel that
        // is actually playing.
        SoundChannel channel = AppContext.controller().soundChannel;
        SoundChannel clip = new SoundChannel(1);
        channel.setSound(clip);
        channel.play();
        // Keys 3 and then 2 turn the loop flag off, stop the channel and check the second choice
        // of row 4; fire (12) then turns the flag back on.
        BootTest.key(3, true);
        BootTest.key(2, true);
        assertFalse(SettingsBridge.isLoopFlag());
        assertFalse(channel.playing);
        assertTrue(GameEngine.getBitmapAt(options.reader, 4).item(1).checked);
        BootTest.key(12, true);
        assertTrue(SettingsBridge.isLoopFlag());
        // Keys 4 and then 2 turn the enabled flag off; key 1 turns it on again and checks the
        // first choice of row 5.
        BootTest.key(4, true);
        BootTest.key(2, true);
        assertFalse(SettingsBridge.isEnabledFlag());
        BootTest.key(1, true);
        assertTrue(SettingsBridge.isEnabledFlag());
        assertTrue(GameEngine.getBitmapAt(options.reader, 5).item(0).checked);
    }

    @Test
    public void levelChoicesReachTheResumeDialogOrTheLevelMenu() {
        Level level = GameController.currentLevel();
        BootTest.command(-1);
        assertEquals(0, level.mode);
        // The expected view depends on GameEngine.usesSlots for this level: 26 when it uses slots,
        // otherwise 32.
        assertEquals(GameEngine.usesSlots(level) ? 26 : 32, top());
        BootTest.command(-87);
        BootTest.command(-4);
        // -4 marks the level as preset, and without slots it leads to view 34 instead of 32.
        assertTrue(level.preset);
        assertEquals(GameEngine.usesSlots(level) ? 26 : 34, top());
    }

    @Test
    public void inventoryLaysOutItsSlidersWithTheCapacity() {
        BootTest.command(-38);
        InventoryScreen screen = (InventoryScreen) ViewStack.top();
        ListSlider last = GameEngine.getListSlider(screen.reader, 16);
        String text = GameController.textOf(((Label) last.getItem(0)).text);
        // The text is passed as the failure message, so a missing capacity shows what the label
        // held.
        assertTrue(text, text.indexOf(String.valueOf(GameController.getCapacity())) >= 0);
        assertEquals(0, screen.bitmap.selected);
    }

    @Test
    public void statisticsShowTheProfileFigures() {
        StatTable stats = App.level().profile.career;
        BootTest.command(-7);
        BootTest.command(-87);
        BootTest.command(-7);
        // Opened again, the rows are laid out as the pack holds them, not as the last open resized them.
        StatsPanel panel = (StatsPanel) ViewStack.top();
        Carousel rows = GameEngine.getBitmapAt(panel.reader, 4);
        // Row 0 must have a height and row 5 must sit below it, which fails if a later open reused
        // row sizes from an earlier open.
        assertTrue(rows.item(0).height > 0 && rows.item(5).y > rows.item(0).y);
        // Painter 55 must show the career win count, and painter 23 a ratio ending in "%".
        assertEquals(String.valueOf(stats.getWins()), GameController.textOf(GameEngine.getPainter(panel.reader, 55).text));
        String ratio = GameController.textOf(GameEngine.getPainter(panel.reader, 23).text);
        assertTrue(ratio, ratio.endsWith("%"));
    }

    @Test
    public void stateCommandsComeBeforeNavigationAndMenuCommandsLast() {
        BootTest.command(-39);
        // -92 on the dialog opened by -39 leads back to the main menu.
        BootTest.command(-92);
        assertEquals(9, top());
        // -80 is neither a state command nor a panel, so the menu handles it and marks the top.
        BootTest.command(-80);
        // A status of 1 on the top view shows that the menu was the handler that took the command.
        assertEquals(1, ViewStack.top().status);
    }

    @Test
    public void pauseIsPushedOnlyOverTheScene() {
        int depth = commands.viewState.views.size();
        // -81 on the main menu pushes nothing and leaves the menu on top, because no scene is
        // showing.
        BootTest.command(-81);
        assertEquals(9, top());
        assertEquals(depth, commands.viewState.views.size());
    }

    @Test
    public void thePromptNeverStacksOnItself() {
        BootTest.command(-91);
        assertEquals(20, top());
        int depth = commands.viewState.views.size();
        // A second -91 while the prompt is already on top leaves the depth unchanged and prompt 20
        // on top.
        BootTest.command(-91);
        assertEquals(depth, commands.viewState.views.size());
        assertEquals(20, top());
    }
}
