/**
 * The scene layer widget that MainScene and ShopPanel build on, with the lookups and status
 * rules the scene pages share.
 */
public class Screen extends Widget {
    public ViewLayout layout;
    public boolean autoHide = true;
    public Object root;

    /** Score thresholds from the best status line down, and percent thresholds from the lowest up. */
    public static final short[] scoreLevels = { 80, 60, 40, 20, 0 };
    public static final short[] percentLevels = { 0, 20, 40, 60, 80 };

    public void prepare(boolean shown) {
        setVisible(shown);
        if (layout != null) {
            layout.setVisible(shown);
        }
    }

    public void onEnter() {
        prepare(true);
    }

    public final void setRoot(Object root) {
        this.root = root;
        if (root instanceof ViewLayout) {
            ((ViewLayout) root).setParent(this);
        }
    }

    public final void clearLayers() {
        clear();
    }

    /** Opens the in-game menu over the scene. */
    public final void showMenu() {
        if (autoHide) {
            setVisible(false);
        }
        App.commandController().handleCommand(-81);
    }

    public static ViewLayout findLayout(AssetReader reader, int index) {
        return (ViewLayout) reader.field(index);
    }

    public static Label findLabel(AssetReader reader, int index) {
        return (Label) reader.field(index);
    }

    public static RoundState currentRound() {
        return GameController.currentRound();
    }

    public static EventQueue eventQueue() {
        return Dispatcher.getQueue();
    }

    public static int nextDelay() {
        return GameController.randomRange(1000, 3000);
    }

    public static int limit(int low, int value) {
        return value < low ? low : value;
    }

    /** 0 for the best scores down to 3 below the fourth level. */
    public static int modeForScore(short score) {
        int mode = 0;
        while (mode < 3 && score < scoreLevels[mode + 1]) {
            mode++;
        }
        return mode;
    }

    /** Replaces the placeholder "%n" (n = index) in text with value. */
    public static void setArgument(TextBuffer text, int index, TextBuffer value) {
        for (int i = text.indexOf((byte) 37, 0); i >= 0 && i + 1 < text.length(); i = text.indexOf((byte) 37, i + 1)) {
            if (text.charAt(i + 1) == 48 + index) {
                // insertRange replaces count bytes: the two of "%n".
                text.insertRange(i, value, 2);
                return;
            }
        }
    }
}
