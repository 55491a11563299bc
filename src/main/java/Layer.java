/**
 * The board overlay that shows the candidate paths of a move (Engine.renderLists).
 */
public final class Layer {
    public TextBuffer[] lists;
    public int count;
    public short origin;
}
