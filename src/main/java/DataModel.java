/**
 * The board a scene shows: the round and one token per seat. apply builds the tokens, draw hands a
 * seat's move to its token.
 */
public class DataModel {
    public RoundState round;
    public SlotView[] tokens;
    /** The candidate paths of the move being chosen (RoundState.refresh fills it). */
    public final Layer layer = new Layer();

    /** Style 0 is the wheel board (tokens go to their containers in 172053), 1 the table board. */
    public final void apply(RoundState round, int style) {
        this.round = round;
        int count = round.entries.length;
        tokens = new SlotView[count];
        for (int i = 0; i < count; i++) {
            SlotView token = new SlotView(style == 0 ? 2 : 1);
            token.bind(round.getEntry(i), i, style);
            if (style != 0) {
                GameController.mainScene().view.add(token);
            }
            tokens[i] = token;
        }
    }

    public final void draw(SlotAction action, int seat) {
        tokens[seat].setAction(action);
    }
}
