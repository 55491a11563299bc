/**
 * The outcome of a finished round: 1 won, 3 lost.
 */
public final class RoundResult {
    public int kind;

    public RoundResult(int kind) {
        this.kind = kind;
    }
}
