/**
 * List strategy handed to ScenePanel.setBehavior.
 */
public final class ListBehavior {
}
