/** The table board's view: paints the table's squares in isometric steps; the seats' tokens are its children. */
public final class StandardView extends ContentView {
    /** The screen point of a square: its isometric point, a third of the way out from the middle of the table's corners. */
    public static int squareAt(StateRecord table, short pos) {
        final int p = GameController.isoProject(table.columnOf(pos), table.rowOf(pos));
        final int front = GameController.frontCorner(table), back = GameController.backCorner(table);
        return GameController.packShorts((short) (180 + ((p >> 16) - ((front >> 16) + (back >> 16)) / 2) / 3), (short) (250 + ((short) p - ((short) front + (short) back) / 2) / 3));
    }

    public void tick() {
        final DataModel model = ((MainScene) parent).model;
        for (int i = 0; model.tokens != null && i < model.tokens.length; i++) {
            final int p = squareAt(model.round.rules, model.round.getEntry(i).kind);
            model.tokens[i].moveTo((short) ((p >> 16) + i * 4), (short) p, (short) p);
        }
        super.tick();
    }

    public void paint(ClipRenderer renderer) {
        final RoundState round = ((MainScene) parent).model.round;
        ExtendedView.paintMoves(renderer, ((MainScene) parent).model);
        for (short s = 0; round != null && s < round.rules.getCount(); s++) {
            final int p = squareAt(round.rules, s), c = DrawTarget.placeholders[round.rules.getSlot(s)];
            renderer.fillRect((short) ((p >> 16) - 9), (short) ((short) p - 6), (short) 18, (short) 12, c >> 16, c >> 8 & 255, c & 255);
        }
        super.paint(renderer);
        if (round != null) {
            ExtendedView.paintQuestion(renderer, round);
        }
    }
}
