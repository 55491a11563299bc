/*
 * Signals events through the MIDlet's display: overflow vibrates for 200 ms, and activity flashes
 * the backlight for 100 ms.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Alerts {
    private static Display display() { return Display.getDisplay((MIDlet) GameEngine.globals.midlet); }

    public static void signalOverflow() { display().vibrate(200); }

    public static void signalActive() { display().flashBacklight(100); }
}
