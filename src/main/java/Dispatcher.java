/**
 * Gives the timed-event queue held in App's shared game state.
 */
public final class Dispatcher {
    public static EventQueue getQueue() { return App.state.eventQueue; }
}
