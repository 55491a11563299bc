/**
 * The state of the scene in play: ready once its settings are to be loaded, with its events.
 */
public final class Session {
    public boolean ready;
    public SessionEvents events = new SessionEvents();

    public final boolean isReady() {
        return ready;
    }

    public final SessionEvents getEvents() {
        return events;
    }
}
