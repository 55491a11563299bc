import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

public class SceneTest {
    @BeforeClass
    public static void boot() throws Exception {
        BootTest.boot();
        BootTest.command(-77);
    }

    static void key(int key) throws Exception {
        BootTest.key(key, true);
        Thread.sleep(30);
        BootTest.key(key, false);
        Thread.sleep(40);
    }

    /** Opens the level's setup and starts a new round on it, as the setup panel's -82 does. */
    static RoundState start(int levelCommand) throws Exception {
        BootTest.command(levelCommand);
        BootTest.command(-82);
        assertEquals(29, ViewStack.top().id);
        return GameEngine.round;
    }

    /** Fire (roll, move, first answer) and 8 (wrong answer) in turn until the result page shows. */
    static boolean playToResult(int presses) throws Exception {
        for (int i = 0; i < presses && !(ViewStack.top() instanceof MeterPanel); i++) {
            key(i % 2 == 0 ? 12 : 8);
        }
        return ViewStack.top() instanceof MeterPanel;
    }

    @Test(timeout = 120000)
    public void soloRoundPlaysByKeysToTheResultPage() throws Exception {
        StatTable career = App.level().profile.career;
        int games = career.counters[0], wins = career.counters[1];
        RoundState round = start(-1);
        // Back pauses a running round: the in-game menu shows without the result page, and Resume returns.
        key(27);
        MeterPanel pause = (MeterPanel) ViewStack.top();
        assertNull(pause.page.parent);
        BootTest.command(-92);
        assertEquals(29, ViewStack.top().id);
        assertTrue(round.isNormal());
        assertEquals(2, round.entries.length);
        // The computer seat holds every marker, so it heads for the centre and wins there.
        round.getEntry(1).markers = 63;
        assertTrue(playToResult(600));
        assertTrue(round.isLost());
        assertEquals(games + 1, career.counters[0]);
        assertEquals(wins, career.counters[1]);
    }

    @Test(timeout = 120000)
    public void multiRoundPlaysByKeysToTheResultPage() throws Exception {
        int games = App.level().profile.career.counters[0];
        RoundState round = start(-10);
        short start = round.getEntry(0).kind;
        assertFalse(round.isNormal());
        assertTrue(playToResult(1200));
        assertTrue(round.isFinished());
        MeterPanel result = (MeterPanel) ViewStack.top();
        assertSame(result, result.page.parent);
        // Resume shows the finished board without recording the round again; back opens the menu.
        BootTest.command(-92);
        Thread.sleep(300);
        assertEquals(29, ViewStack.top().id);
        assertEquals(games + 1, App.level().profile.career.counters[0]);
        key(27);
        assertTrue(ViewStack.top() instanceof MeterPanel);
        // Restart (the pause menu's dialog, then OK) starts the round in play over and keeps the profile.
        BootTest.command(-52);
        BootTest.command(-85);
        assertSame(round, GameEngine.round);
        assertFalse(round.isFinished());
        assertEquals(start, round.getEntry(0).kind);
        assertEquals(0, round.getEntry(0).markers);
        assertEquals(games + 1, App.level().profile.career.counters[0]);
        // Resume shows the table again, and the round goes on to a result of its own.
        BootTest.command(-92);
        Thread.sleep(300);
        assertEquals(29, ViewStack.top().id);
        assertTrue(GameController.mainScene().view instanceof StandardView);
        paintBoard();
        assertTrue(playToResult(1200));
        assertEquals(games + 2, App.level().profile.career.counters[0]);
    }

    private static int sum(short[] values) {
        int sum = 0;
        for (short v : values) {
            sum += v;
        }
        return sum;
    }

    @Test(timeout = 120000)
    public void aRightAnswerKeepsTheSeatAndArmsAMarkerAWrongOnePassesIt() throws Exception {
        RoundState round = start(-1);
        Level seat = round.getEntry(0);
        StatTable career = App.level().profile.career, table = career.getActive();
        int answered = sum(table.attempts), right = sum(table.successes), laps = round.counter;
        // Fire answers with the first option, the right one: the seat keeps the turn until a marker is won.
        while (seat.markers == 0) {
            key(12);
        }
        int category = Integer.numberOfTrailingZeros(seat.markers);
        assertEquals(seat.markers, 1 << category);
        assertEquals(0, round.getIndex());
        assertEquals(laps, round.counter);
        int run = career.nested.records[2];
        assertTrue(run > 0 && career.nested.records[1] > 0);
        assertEquals(run, sum(table.successes) - right);
        assertEquals(run, sum(table.attempts) - answered);
        // Key 8 answers wrong: the run ends, the try is counted, and the turn passes on.
        while (career.nested.records[2] != 0) {
            key(8);
            key(12);
        }
        Thread.sleep(200);
        assertTrue(round.getIndex() == 1 || round.counter > laps);
        assertEquals(run + 1, sum(table.attempts) - answered);
        assertEquals(1 << category, seat.markers);
    }

    static int[] paintBoard() {
        Image image = Image.createImage(360, 640);
        ClipRenderer renderer = new ClipRenderer(new int[] {0, 0, 360, 640});
        renderer.graphics = image.getGraphics();
        renderer.graphics.setClip(0, 0, 360, 640);
        synchronized (App.class) {
            GameController.mainScene().view.paint(renderer);
        }
        int[] rgb = new int[360 * 640];
        image.getRGB(rgb, 0, 360, 0, 0, 360, 640);
        return rgb;
    }

    static void press(int x, int y) {
        synchronized (App.class) {
            GameEngine.app().pointerEvent(-117, x, y);
            GameEngine.app().pointerEvent(-118, x, y);
        }
    }

    @Test(timeout = 120000)
    public void theQuestionTakesTheBoxPickedByThePointerOnABoardThatKeepsItsColours() throws Exception {
        RoundState round = start(-1);
        SlotMenu menu = Director.getInput();
        for (int i = 0; i < 100 && !(round.getIndex() == 0 && round.getEvents().state == 0 && ",2,3,24,".contains("," + menu.slots[menu.index].kind + ",")); i++) {
            key(12);
        }
        assertArrayEquals(paintBoard(), paintBoard());
        assertTrue(GameEngine.getPainter(GameCore.loadAsset(147474), 157).text.matches(Helpers.text("Right")));
        assertTrue(GameEngine.getPainter(GameCore.loadAsset(147474), 158).text.matches(Helpers.text("Wrong")));
        press(180, 300); // the board: no verdict
        Thread.sleep(100);
        assertEquals(0, round.getEvents().state);
        int laps = round.counter;
        press(265, 580); // Wrong, though fire would pick Right
        assertEquals(2, round.getEvents().state);
        Thread.sleep(300);
        assertTrue(round.getIndex() == 1 || round.counter > laps);
    }

    /** The move state once the local seat has its candidate paths, reached by pressing key. */
    static GameEngine move(RoundState round, int key) throws Exception {
        SlotMenu menu = Director.getInput();
        for (int i = 0; i < 100 && !(round.getIndex() == 0 && menu.slots[menu.index].kind == 29); i++) {
            key(key);
        }
        return menu.slots[menu.index];
    }

    static short end(Layer layer, int i) {
        return (short) layer.lists[i].getValue(layer.lists[i].size() - 1);
    }

    /** A white pixel in the mark around the square that path i ends on. */
    static boolean lit(int[] rgb, RoundState round, Layer layer, int i) {
        int p = ExtendedView.pointOf(round, end(layer, i)), found = 0;
        for (int y = (short) p - 9; y < (short) p + 9; y++) {
            for (int x = (p >> 16) - 11; x < (p >> 16) + 11; x++) {
                found |= rgb[y * 360 + x] == 0xFFFFFFFF ? 1 : 0;
            }
        }
        return found != 0;
    }

    static void press(RoundState round, short square) {
        int p = ExtendedView.pointOf(round, square);
        press(p >> 16, (short) p);
    }

    @Test(timeout = 120000)
    public void theMoveMarksTheSquaresTheRollReachesAndTakesTheOnePickedByKeysOrPointer() throws Exception {
        RoundState round = start(-1);
        GameEngine move = move(round, 12);
        Layer layer = GameController.mainScene().model.layer;
        // From the centre each spoke is a path, each ending on its own square.
        assertTrue(layer.count >= 6);
        assertEquals(round.getResult(), layer.count);
        int[] rgb = paintBoard();
        assertTrue(lit(rgb, round, layer, 0));
        assertFalse(lit(rgb, round, layer, 1));
        key(2);
        assertEquals(1, move.choice);
        rgb = paintBoard();
        assertFalse(lit(rgb, round, layer, 0));
        assertTrue(lit(rgb, round, layer, 1));
        Level seat = round.current();
        press(20, 620); // off the marks
        Thread.sleep(100);
        assertEquals(0, seat.kind);
        press(round, end(layer, 2));
        assertEquals(end(layer, 2), seat.kind);
        // The table board, after a wrong answer (the run of right ones stays 0): a press on a mark moves there too.
        round = start(-10);
        move(round, 8);
        short square = end(layer = GameController.mainScene().model.layer, layer.count - 1);
        press(round, square);
        assertEquals(square, round.getEntry(0).kind);
    }

    @Test(timeout = 120000)
    public void theSceneAndItsTurnStatesBearHavingNoCurrentState() throws Exception {
        RoundState round = start(-1);
        int last = round.lastSlot;
        synchronized (App.class) {
            // No state yet: a pump and the menu key, while the seat is choosing, do nothing.
            SlotMenu idle = new SlotMenu(1);
            idle.pump();
            assertTrue(round.current().isChoosing());
            assertFalse(idle.handleKeyPress(4));
            // The round-over state has no next one: when it finishes, none is current.
            idle.slots = new GameEngine[20];
            idle.slots[11] = new GameEngine(6);
            idle.index = 11;
            idle.active = true;
            idle.pump();
            assertEquals(-1, idle.index);
            assertFalse(idle.active);
            round.lastSlot = last;
            // A scene not entered yet still opens the menu for -19.
            SceneController scene = new SceneController(29, 0);
            scene.view = GameController.mainScene();
            assertTrue(scene.handleAction(-19));
        }
        assertTrue(ViewStack.top() instanceof MeterPanel);
        BootTest.command(-92);
    }
}
