/**
 * An InputListener built from game settings that adds nothing of its own.
 */
public final class ExtendedInput extends InputListener {
    public ExtendedInput(GameSettings settings) {
        super(settings);
    }
}
