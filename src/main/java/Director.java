public final class Director {
    public static void setScene(SceneController scene) { App.state.animator = scene; }

    public static GameController getController() { return App.state.effectLayer; }

    public static SlotMenu getInput() { return App.state.animator.activeScene; }
}
