/**
 * Reads and sets the scene controller, its active scene and the sound controller in App.state.
 */
public final class Director {
    public static void setScene(SceneController scene) { App.state.sceneController = scene; }

    public static GameController getController() { return App.state.soundController; }

    public static SlotMenu getInput() { return App.state.sceneController.activeScene; }
}
