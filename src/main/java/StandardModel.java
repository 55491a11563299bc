/**
 * The table board's model; its settings carry the table data read from the current pack.
 */
public final class StandardModel extends DataModel {
    public GameSettings settings;

    public StandardModel(GameSettings settings) {
        this.settings = settings;
        GameEngine.getRound().rules.data = (byte[]) settings.data;
    }
}
