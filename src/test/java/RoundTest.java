/*
 * Tests RoundState timing, path finding, win conditions and saving. Some tests build rounds
 * directly with seats. Others boot the full MIDlet through SceneTest and drive it by commands and
 * keys, so those tests share the running game's state and record store.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class RoundTest {
    @Test
    public void timedRoundRateFallsWithElapsedTimeAndTimesOut() {
        // The assertions pin the rate to elapsed time: 4 and not playable after 4000 ms, then 1
        // and playable after 12001 ms. Widening raises the limit to 24000 and the rate back to 3.
        RoundState round = new RoundState(4, 4, 0);
        round.addElapsedTime(4000);
        assertEquals(4, round.getRate());
        assertFalse(round.isPlayable());
        round.addElapsedTime(8001);
        assertEquals(1, round.getRate());
        assertTrue(round.isPlayable());
        round.setWide(true);
        assertEquals(24000, round.getLimit());
        assertEquals(3, round.getRate());
        assertFalse(round.isPlayable());
    }

    private static short last(TextBuffer path) {
        // The last value in a path buffer is the square that path ends on.
        return (short) path.getValue(path.size() - 1);
    }

    @Test(timeout = 60000)
    public void pathsNeverStepBackAreCutAtTheGoalAndTheFullSeatHeadsForIt() throws Exception {
        SceneTest.boot();
        RoundState round = SceneTest.start(-1);
        Level seat = round.current();
        // Three steps from square 2, come from 3: through 1 and the centre to the five other spokes.
        seat.kind = 2;
        seat.type = 3;
        seat.count = 3;
        round.applyBufferPublic(null);
        // Five candidate paths before rotate and one after. The remaining path has three entries
        // ending at square 0, the goal.
        assertEquals(5, round.getResult());
        round.rotate();
        assertEquals(1, round.getResult());
        assertEquals(3, round.buffers[0].size());
        assertEquals(0, last(round.buffers[0]));
        // The scene's overlay keeps the one path left.
        round.refresh();
        assertEquals(1, GameController.mainScene().model.layer.count);
        // Five steps from the ring junction 31: a seat with every marker takes the spoke inwards.
        seat.kind = 31;
        seat.type = 32;
        seat.count = 5;
        // 63 sets all six low bits, which is every marker.
        seat.markers = 63;
        round.applyBufferPublic(null);
        assertTrue(round.getResult() > 1);
        assertEquals(1, last(round.buffers[round.getRank()]));
    }

    @Test(timeout = 60000)
    public void classicWinNeedsTheCentreEveryMarkerAndARightAnswer() throws Exception {
        SceneTest.boot();
        RoundState round = SceneTest.start(-1);
        Level seat = round.current();
        seat.kind = 0;
        // 62 lacks bit 0. canAct needs the full set together with state 1, so both 62 with state 1
        // and 63 with state 2 refuse.
        seat.markers = 62;
        round.state = 1;
        assertFalse(round.canAct());
        seat.markers = 63;
        round.state = 2;
        assertFalse(round.canAct());
        round.state = 1;
        assertTrue(round.canAct());
        round.finish();
        assertTrue(round.isWon());
        assertFalse(round.isLost());
    }

    @Test
    public void timedWinNeedsTheGoalSquareAndARightAnswer() {
        RoundState round = seats(1);
        Level seat = round.getEntry(0);
        seat.kind = 1;
        seat.count = 2;
        round.state = 1;
        assertTrue(round.canAct());
        seat.kind = 2;
        assertFalse(round.canAct());
        seat.kind = 1;
        round.state = 2;
        assertFalse(round.canAct());
    }

    @Test(timeout = 120000)
    public void aRoundSavedMidwayResumesWhereItStood() throws Exception {
        SceneTest.boot();
        RoundState round = SceneTest.start(-1);
        // Fire and key 8 alternate until at least one lap has passed and the first seat is off
        // square 0. This gives a position that differs from a fresh round.
        while (round.counter < 1 || round.getEntry(0).kind == 0) {
            SceneTest.key(12);
            SceneTest.key(8);
        }
        short at = round.getEntry(0).kind;
        int markers = round.getEntry(0).markers, index = round.getIndex();
        // Save and back to the menu (the answer yes to -40), then a new start on the same record store.
        BootTest.command(-22);
        ResourcesTest.restart();
        BootTest.command(-1);
        assertEquals(26, ViewStack.top().id);
        BootTest.command(-84);
        assertEquals(29, ViewStack.top().id);
        // Gives the game loop time to rebuild the resumed round before GameEngine.round is read.
        Thread.sleep(300);
        round = GameEngine.round;
        assertEquals(at, round.getEntry(0).kind);
        assertEquals(markers, round.getEntry(0).markers);
        assertEquals(index, round.getIndex());
    }

    private static RoundState seats(int n) {
        RoundState round = new RoundState(6, 6, 0);
        // A 6x6 round with a map record, holding n partners, each a Level(0,0,0,2).
        round.setMap(new StateRecord(6, 6, 3));
        round.setPartnerCount(n);
        for (int i = 0; i < n; i++) {
            round.setPartner(new Level(0, 0, 0, 2), i);
        }
        return round;
    }

    @Test
    public void aSavedRoundLoadsOverARoundWithFewerSeats() {
        SaveStream stream = new SaveStream();
        stream.data = new byte[1024];
        seats(2).writeState(stream);
        // Rewinds to the start so readState reads what writeState wrote. Loading two seats into a
        // one-seat round grows entries to two.
        stream.pos = 0;
        RoundState round = seats(1);
        round.readState(stream);
        assertEquals(2, round.count);
        assertEquals(2, round.entries.length);
    }
}
