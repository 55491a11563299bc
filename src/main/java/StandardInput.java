/**
 * An InputListener built on the given settings that adds nothing of its own.
 */
public final class StandardInput extends InputListener {
    public StandardInput(GameSettings settings) {
        super(settings);
    }
}
