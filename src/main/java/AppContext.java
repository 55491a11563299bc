/**
 * Gives the sound controller held in App's shared game state.
 */
public final class AppContext {
    public static GameController controller() { return App.state.soundController; }
}
