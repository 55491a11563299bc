import static org.junit.Assert.*;

import org.junit.Test;

public class SceneTest {
    @Test
    public void resultModeFallsWithTheShareOfPoints() {
        assertEquals(3, Engine.modeFor((short) 0, 0));
        assertEquals(3, Engine.modeFor((short) 0, 120));
        assertEquals(0, Engine.modeFor((short) 120, 120));
        assertTrue(Engine.modeFor((short) 60, 120) >= Engine.modeFor((short) 90, 120));
    }
}
