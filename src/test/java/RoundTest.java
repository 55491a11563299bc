import static org.junit.Assert.*;

import org.junit.Test;

public class RoundTest {
    @Test
    public void timedRoundRateFallsWithElapsedTimeAndTimesOut() {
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
}
