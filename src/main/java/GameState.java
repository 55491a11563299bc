/**
 * Builds and holds the shared game objects. These are several GameControllers, a view stack and
 * view state wired into the command controller, a sound, an event queue, a store, and a DataTable
 * loaded with four values. Construction order matters where one object feeds another:
 * commandController.attach needs viewStack and viewState, and initRules fills cellTables with
 * fourteen Rule objects. refreshAll later calls three of these controllers in a fixed sequence.
 * All fields are public, so other code reads and replaces them directly.
 */
public final class GameState {
    public SettingsBridge settings;
    public DataTable mapData;
    public Timer scriptRunner;

    public GameState() {
        // Each controller gets its own int argument (2, 3, 8, 9, 5 here, and 4 for entityList).
        // Only commandController takes a second argument.
        modeController = new GameController(2);
        commandController = new GameController(0, 10);
        viewStack = new ViewStack();
        soundController = new GameController(3);
        settings = new SettingsBridge();
        scriptRunner = new Timer();
        bankController = new GameController(8);
        paletteIndexes = GameController.createPaletteIndexes();
        viewState = GameEngine.createViewState();
        // Must come after viewStack and viewState are created above, since both are passed in
        // here.
        commandController.attach(viewStack, viewState);
        // cellTables has to exist before initRules runs, because every addRule call
        // below adds into it.
        cellTables = GameEngine.createCellTables();
        mapData = new DataTable();
        
        int[] vals = new int[4];
        vals[0] = 7;
        vals[1] = 14;
        vals[2] = 15;
        vals[3] = 16;
        mapData.setValues(vals, vals.length);
        initRules();
        store = new PurchaseGate();
        roundController = new GameController(9);
        eventQueue = new EventQueue();
        sound = new Sound(0);
        shortcutController = new GameController(5);
    }

    /**
     * Saves the banks, then flushes the sound, then finishes the round, in that order.
     */
    public final void refreshAll() {
        bankController.clearAll();
        sound.flush();
        roundController.finishRound();
    }

    /**
     * Each block builds a fresh value array and a Rule, calls init with an id, the array, its
     * length and a final int, then registers the rule. The constructor argument is 1 for the first
     * eight rules, 2 for the ninth and 3 for the last five. The ids run 14 to 22 and then 9 to 13,
     * with none repeated.
     */
    private void initRules() {
        int[] vals0 = new int[4];
        vals0[0] = 12;
        vals0[1] = 11;
        vals0[2] = 12;
        vals0[3] = 12;
        Rule rule0 = new Rule(1);
        rule0.init(14, vals0, vals0.length, 0);
        GameController.addRule(rule0, cellTables);

        int[] vals1 = new int[1];
        vals1[0] = 7;
        Rule rule1 = new Rule(1);
        rule1.init(15, vals1, vals1.length, 0);
        GameController.addRule(rule1, cellTables);

        int[] vals2 = new int[1];
        vals2[0] = 11;
        Rule rule2 = new Rule(1);
        rule2.init(16, vals2, vals2.length, 1);
        GameController.addRule(rule2, cellTables);

        int[] vals3 = new int[1];
        vals3[0] = 13;
        Rule rule3 = new Rule(1);
        rule3.init(17, vals3, vals3.length, 4);
        GameController.addRule(rule3, cellTables);

        int[] vals4 = new int[1];
        vals4[0] = 14;
        Rule rule4 = new Rule(1);
        rule4.init(18, vals4, vals4.length, 0);
        GameController.addRule(rule4, cellTables);

        int[] vals5 = new int[1];
        vals5[0] = 16;
        Rule rule5 = new Rule(1);
        rule5.init(19, vals5, vals5.length, 0);
        GameController.addRule(rule5, cellTables);

        int[] vals6 = new int[2];
        vals6[0] = 8;
        vals6[1] = 9;
        Rule rule6 = new Rule(1);
        rule6.init(20, vals6, vals6.length, 1);
        GameController.addRule(rule6, cellTables);

        int[] vals7 = new int[2];
        vals7[0] = 8;
        vals7[1] = 10;
        Rule rule7 = new Rule(1);
        rule7.init(21, vals7, vals7.length, 1);
        GameController.addRule(rule7, cellTables);

        int[] vals8 = new int[3];
        vals8[0] = 15;
        vals8[1] = 13;
        vals8[2] = 12;
        Rule rule8 = new Rule(2);
        rule8.init(22, vals8, vals8.length, 0);
        GameController.addRule(rule8, cellTables);

        // The four rules that follow share the prefix 15, 14, 15 and differ only in their last
        // value, 11 to 14, all with final argument 1. The rule after them switches to 15, 14, 16,
        // 9 with a final argument of 0.
        int[] vals9 = new int[4];
        vals9[0] = 15;
        vals9[1] = 14;
        vals9[2] = 15;
        vals9[3] = 11;
        Rule rule9 = new Rule(3);
        rule9.init(9, vals9, vals9.length, 1);
        GameController.addRule(rule9, cellTables);

        int[] vals10 = new int[4];
        vals10[0] = 15;
        vals10[1] = 14;
        vals10[2] = 15;
        vals10[3] = 12;
        Rule rule10 = new Rule(3);
        rule10.init(10, vals10, vals10.length, 1);
        GameController.addRule(rule10, cellTables);

        int[] vals11 = new int[4];
        vals11[0] = 15;
        vals11[1] = 14;
        vals11[2] = 15;
        vals11[3] = 13;
        Rule rule11 = new Rule(3);
        rule11.init(11, vals11, vals11.length, 1);
        GameController.addRule(rule11, cellTables);

        int[] vals12 = new int[4];
        vals12[0] = 15;
        vals12[1] = 14;
        vals12[2] = 15;
        vals12[3] = 14;
        Rule rule12 = new Rule(3);
        rule12.init(12, vals12, vals12.length, 1);
        GameController.addRule(rule12, cellTables);

        int[] vals13 = new int[4];
        vals13[0] = 15;
        vals13[1] = 14;
        vals13[2] = 16;
        vals13[3] = 9;
        Rule rule13 = new Rule(3);
        rule13.init(13, vals13, vals13.length, 0);
        GameController.addRule(rule13, cellTables);
    }

    /**
     * Field initializers run before the constructor body, so entityList exists before any
     * constructor statement executes.
     */
    public GameController entityList = new GameController(4);
    /**
     * Nothing in this class assigns this field, so it stays null until other code sets it.
     */
    public SceneController sceneController;
    public ViewState viewState;
    public PurchaseGate store;
    public int[] paletteIndexes;
    /**
     * Never written here, so it keeps Java's default of false.
     */
    public boolean paused;
    public EventQueue eventQueue;
    public Sound sound;
    public GameController modeController;
    public GameController commandController;
    public ViewStack viewStack;
    public GameController soundController;
    public GameController bankController;
    public GameController shortcutController;
    public GameController roundController;
    public Rule[] cellTables;
}
