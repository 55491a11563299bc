/**
 * The settings pack of the scene in play; data is the pack's entry MainScene decodes.
 */
public final class GameSettings {
    public Object data;
}
