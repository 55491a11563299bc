/**
 * The state of the scene in play: ready once its settings are to be loaded, with its events.
 */
public final class Session {
    public boolean ready;
    public SessionEvents events = new SessionEvents();
    public GameSettings settings = new GameSettings();

    /** The wheel scene (pack 172053) of Level mode 0; the table scene (188439) is the basic one. */
    public final boolean isExtended() {
        return GameController.currentLevel().mode == 0;
    }

    public final boolean isReady() {
        return ready;
    }

    public final SessionEvents getEvents() {
        return events;
    }
}
