import static org.junit.Assert.*;

import org.junit.Test;

public class SceneTest {
    @Test
    public void pointerDataReachesTheSlotMenuAsPackedCoordinates() {
        int data = GameEngine.eventCode(GameEngine.makeCoords((short) 123, (short) 456), (byte) 0);
        assertEquals(0, GameEngine.getInputFlag(data));
        short[] xy = GameController.asShorts(GameEngine.getKeyBuffer(data));
        assertEquals(GameController.packShorts((short) 123, (short) 456), GameController.packShorts(xy));
    }

    @Test
    public void clearedPointerKeepsNegativeCoordinates() {
        int data = GameEngine.eventCode(GameEngine.makeCoords((short) -1, (short) -1), (byte) 0);
        short[] xy = GameController.asShorts(GameEngine.getKeyBuffer(data));
        assertEquals(-1, xy[0]);
        assertEquals(-1, xy[1]);
    }

    @Test
    public void resultModeFallsWithTheShareOfPoints() {
        assertEquals(3, Engine.modeFor((short) 0, 0));
        assertEquals(3, Engine.modeFor((short) 0, 120));
        assertEquals(0, Engine.modeFor((short) 120, 120));
        assertTrue(Engine.modeFor((short) 60, 120) >= Engine.modeFor((short) 90, 120));
    }

    @Test
    public void sortKeyStaysWithinTheFourBitStatus() {
        assertEquals(0, GameCore.sortKey(-3));
        assertEquals(15, GameCore.sortKey(40));
        assertEquals(7, GameCore.sortKey(7));
    }
}
