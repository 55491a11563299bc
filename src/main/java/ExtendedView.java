/**
 * The wheel board's view: paints the 73 squares in perspective and stands each seat's token, which
 * sits in the scene asset's seat container, on its square.
 */
public final class ExtendedView extends ContentView {
    public ExtendedView() {
        // Node 73 of the scene asset, the board bound to the model, holds the seat containers and the marker rows.
        add(GameCore.findControl(GameCore.loadAsset(172053), 73));
    }

    /** The screen points of the 73 squares, worked out on first use: the board never moves. */
    private static int[] squares;

    public static int squareAt(short pos) {
        if (squares == null) {
            squares = new int[73];
            for (short s = 0; s < 73; s++) {
                squares[s] = project(s);
            }
        }
        return squares[pos];
    }

    /** The screen point of a square: its direction on the 42-step circle and its distance out. */
    private static int project(short pos) {
        final int direction = Helpers.codeDirection(pos), distance = Globals.codeDistance(pos);
        final int p = GameController.project3d(GameController.cosScaled(direction, distance), GameController.sinScaled(direction, distance), 0);
        return GameController.packShorts((short) (180 + (p >> 16) / 20), (short) (250 + (short) p / 20));
    }

    public final int[] shown = { -1, -1, -1, -1 };

    public void tick() {
        final DataModel model = ((MainScene) parent).model;
        for (int i = 0; model.tokens != null && i < model.tokens.length; i++) {
            final Level seat = model.round.getEntry(i);
            final int p = squareAt(seat.kind);
            model.tokens[i].moveTo((short) ((p >> 16) + i * 4), (short) p, (short) p);
            if (seat.markers != shown[i]) {
                shown[i] = seat.markers;
                model.tokens[i].showMarkers(seat);
            }
        }
        super.tick();
    }

    public void paint(ClipRenderer renderer) {
        final RoundState round = ((MainScene) parent).model.round;
        paintMoves(renderer, ((MainScene) parent).model);
        for (short s = 0; round != null && s < 73; s++) {
            final int p = squareAt(s), c = DrawTarget.placeholders[round.rules.getSlot(s)];
            renderer.fillRect((short) ((p >> 16) - 5), (short) ((short) p - 4), (short) 10, (short) 8, c >> 16, c >> 8 & 255, c & 255);
        }
        super.paint(renderer);
        paintQuestion(renderer, round);
    }

    /** The verdict box at a screen point: 0 Right, 1 Wrong, -1 none. */
    public static int boxAt(int x, int y) {
        final int i = (x - 20) / 170;
        return x >= 20 && i < 2 && x < 170 + 170 * i && y >= 560 && y < 600 ? i : -1;
    }

    /** The round's current turn state, or null. */
    public static GameEngine state() {
        final SlotMenu menu = Director.getInput();
        return menu == null || menu.index < 0 ? null : menu.slots[menu.index];
    }

    /** The screen point of a square on the round's board: the wheel (map mode 1) or the table. */
    public static int pointOf(RoundState round, short pos) {
        return round.rules.mode == 1 ? squareAt(pos) : StandardView.squareAt(round.rules, pos);
    }

    /** The screen point of the square that candidate path i ends on. */
    private static int endOf(DataModel model, int i) {
        final TextBuffer path = model.layer.lists[i];
        return pointOf(model.round, GameEngine.shortAt(path.size() - 1, path));
    }

    /** The candidate path whose end square's mark holds a screen point, or -1. */
    public static int markAt(DataModel model, int x, int y) {
        for (int i = 0; i < model.layer.count; i++) {
            final int p = endOf(model, i);
            if (Math.abs(x - (p >> 16)) <= 11 && Math.abs(y - (short) p) <= 9) {
                return i;
            }
        }
        return -1;
    }

    /** While the local seat chooses its move, a frame behind each square a candidate path ends on, the chosen one white and last, as paths may share an end. */
    public static void paintMoves(ClipRenderer renderer, DataModel model) {
        final GameEngine state = state();
        for (int i = 1; i <= model.layer.count && state != null && state.kind == 29 && model.round.current().isChoosing(); i++) {
            final int k = (state.choice + i) % model.layer.count, p = endOf(model, k), v = state.choice == k ? 255 : 112;
            renderer.fillRect((short) ((p >> 16) - 11), (short) ((short) p - 9), (short) 22, (short) 18, v, v, v);
        }
    }

    public static void paintQuestion(ClipRenderer renderer, RoundState round) {
        // The question asked of the local player: its category's colour over the player's two verdicts, Right and Wrong, the selected one lit.
        final GameEngine state = state();
        if (state != null && state.isQuestion() && round.getEvents().state == 0) {
            final int c = DrawTarget.placeholders[round.getKind()];
            renderer.fillRect((short) 20, (short) 500, (short) 320, (short) 40, c >> 16, c >> 8 & 255, c & 255);
            for (int i = 0; i < 2; i++) {
                final int v = round.getEvents().selection == i ? 160 : 64;
                renderer.fillRect((short) (20 + 170 * i), (short) 560, (short) 150, (short) 40, v * 3 / 5, v * 3 / 5, v);
                GameEngine.getPainter(GameCore.loadAsset(147474), 157 + i).paint(renderer);
            }
        }
    }
}
