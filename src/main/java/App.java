/*
 * Holds the app's shared objects in static fields and exposes GameState's controllers through
 * static accessors. startupInit must run before any accessor is used. The synchronized key,
 * pointer and frame entry points turn platform input into engine codes. Key and pointer input
 * reaches the app widget only while started is true.
 */
import javax.microedition.lcdui.Canvas;

public final class App extends AppBase {
    public static GameState state;
    public static ResourceCache cache;
    public static ResourceLoader loader;
    public static Level rootLevel;
    public static OnlineService online;
    public static GameController startup;
    public static boolean started;

    /**
     * state is built before startup because startup comes from state's entity list. The config
     * load runs last, after every field is assigned.
     */
    public static void startupInit() {
        cache = new ResourceCache();
        state = new GameState();
        startup = state.entityList.newDefault();
        loader = new ResourceLoader();
        rootLevel = new Level();
        online = new OnlineService();
        state.store.loadConfig();
    }

    public static GameController primaryController() { return state.roundController; }

    public static GameController secondaryController() { return state.shortcutController; }

    public static GameController menuController() { return state.bankController; }

    public static GameController modeController() { return state.modeController; }

    public static GameController commandController() { return state.commandController; }

    public static GameController startupController() { return startup; }

    public static SceneController sceneController() { return state.sceneController; }

    public static ResourceCache resourceCache() { return cache; }

    public static Level level() { return rootLevel; }

    public static SettingsBridge profile() { return state.settings; }

    public static OnlineService onlineService() { return online; }

    /**
     * Asks LicenceServer on each call; the answer is not cached.
     */
    public static boolean isRegistered() { return LicenceServer.verify(); }

    public static void restart() {
        GameEngine.round.reset();
    }

    public final void onShortcutKey() { commandController().handleCommand(-90); }

    public final void exit() {
        GameMIDlet midlet = (GameMIDlet) GameEngine.globals.midlet;
        midlet.exit();
    }

    public static synchronized void key(int keyCode, int gameAction, int type) {
        // keyCode is tested first, so the soft keys -6 and -7 become 26 and 27 whatever their game
        // action. Otherwise FIRE maps to 12 and the arrows to 1 to 4. Any other key gives 0 and is
        // dropped. For example, RIGHT gives 2.
        int key = keyCode == -6 ? 26 : keyCode == -7 ? 27 : gameAction == Canvas.FIRE ? 12 : gameAction == Canvas.LEFT ? 1
                : gameAction == Canvas.RIGHT ? 2 : gameAction == Canvas.UP ? 3 : gameAction == Canvas.DOWN ? 4 : 0;
        // A type of 1 is sent as a release; any other type is sent as a press.
        if (started && key != 0) GameEngine.app().keyEvent(key, type != 1);
    }

    public static synchronized void pointer(int x, int y, int type) {
        // Type 0 becomes a press (-117), type 1 a release (-118), and any other type a drag
        // (-116).
        if (started) GameEngine.app().pointerEvent(type == 0 ? -117 : type == 1 ? -118 : -116, x, y);
    }

    /**
     * All three entry points are static synchronized on App, so a frame never runs in the middle
     * of key or pointer handling.
     */
    public static synchronized void frame(int time, int delta) {
        GameEngine.getClock().advance(time, delta);
        ViewStack.tick(time, delta);
    }
}
