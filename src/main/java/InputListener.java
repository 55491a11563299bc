/**
 * Takes the scene's key and pointer input once started and hands it to the active SlotMenu.
 */
public class InputListener {
    public GameSettings settings;
    public boolean started;

    public InputListener(GameSettings settings) {
        this.settings = settings;
    }

    public final void start() {
        started = true;
    }

    public final boolean handleKey(int key) {
        SceneController scene = GameController.sceneController();
        return started && scene.activeScene != null && scene.activeScene.handleKeyPress(key);
    }
}
