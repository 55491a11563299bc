/*
 * Runs the MIDlet lifecycle and the game loop. On first launch startApp builds the shared Globals
 * (a time-based seed, the app and the screen canvas); later calls resume a paused state and its
 * sound. Either way it shows the screen and starts the loop thread if none is running. run
 * advances the startup steps until App.started, then runs one frame per pass, repaints and sleeps;
 * clearing loop in destroyApp ends the thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet implements Runnable {
    /**
     * run keeps looping only while this field still names the running thread.
     */
    public Thread loop;

    protected final void startApp() {
        if (GameEngine.globals == null) {
            Globals globals = new Globals();
            GameEngine.globals = globals;
            globals.midlet = this;
            globals.seed = (int) System.currentTimeMillis();
            globals.app = GameController.createApp();
            globals.screen = new ScreenCanvas();
        } else if (App.state != null) {
            App.state.paused = false;
            GameController.soundManager().updateChannels();
        }
        Display.getDisplay(this).setCurrent(GameEngine.globals.screen);
        // A resume after pauseApp keeps the same thread, so only the first start creates one.
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    protected final void pauseApp() {
        if (App.state != null) {
            App.state.paused = true;
            GameController.soundManager().pauseChannels();
        }
    }

    protected final void destroyApp(boolean unconditional) {
        loop = null;
        if (App.started) {
            App.state.refreshAll();
        }
        if (App.loader != null) {
            App.loader.shutdown();
        }
    }

    public final void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    public final void run() {
        int[] steps = GameController.newStartupState();
        FrameClock clock = GameEngine.getClock();
        int last = GameController.nowMillis();
        while (loop == Thread.currentThread()) {
            int now = GameController.nowMillis();
            if (!App.started) {
                App.started = GameController.advanceStartup(steps);
            } else if (!App.state.paused) {
                App.frame(clock.time + now - last, now - last);
            }
            // last is updated even while paused, so a resume does not feed the length of the pause
            // into the next frame's delta.
            last = now;
            ScreenCanvas screen = GameEngine.globals.screen;
            screen.repaint();
            screen.serviceRepaints();
            try {
                // A 40 ms sleep per pass caps the loop at about 25 passes a second.
                Thread.sleep(40);
            } catch (InterruptedException e) {
            }
        }
    }
}
