import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BootTest {
    @Test(timeout = 60000)
    public void startRunsThroughItsStepsToTheStartScreens() throws Exception {
        System.setProperty("java.awt.headless", "true");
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
        // The licence stand-in refuses, so the registration prompt (-51, view 20) shows above the
        // gallery, splash, default panel and main menu that pushStartScreens stacked.
        assertTrue(App.menuController().primaryBank != null);
        assertEquals(20, ViewStack.top().id);
        assertEquals(20, App.commandController().mode.panel.id);
    }
}
