import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BootTest {
    /** Starts the MIDlet in MicroEmulator (no window, 360x640 as the README's start, records in memory) and waits for the start screens. */
    static void boot() throws Exception {
        if (GameEngine.globals != null) return;
        System.setProperty("java.awt.headless", "true");
        Thread host = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                        "--device", "org/microemu/device/resizable/device.xml", "--resizableDevice", "360", "640",
                        "--propertiesjad", "game.jad", "GameMIDlet"});
            }
        });
        host.setDaemon(true);
        host.start();
        while (!App.started) {
            Thread.sleep(50);
        }
    }

    /** Sends a command as a key would: under the lock the game loop's frames take. */
    static void command(int command) {
        synchronized (App.class) {
            App.commandController().handleCommand(command);
        }
    }

    /** A key of the app pressed or released, under the same lock. */
    static void key(int key, boolean pressed) {
        synchronized (App.class) {
            GameEngine.app().keyEvent(key, pressed);
        }
    }

    @Test(timeout = 60000)
    public void startRunsThroughItsStepsToTheStartScreens() throws Exception {
        boot();
        // The licence stand-in refuses, so the registration prompt (-51, view 20) shows above the
        // gallery, splash, default panel and main menu that pushStartScreens stacked.
        assertTrue(App.menuController().primaryBank != null);
        assertEquals(20, ViewStack.top().id);
        command(-77);
        assertEquals(6, ViewStack.top().id);
        command(-77);
        assertEquals(2, ViewStack.top().id);
        Thread.sleep(3500);
        assertEquals(9, ViewStack.top().id);
    }
}
