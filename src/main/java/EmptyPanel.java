/**
 * Adds no members, so instances behave exactly as BasePanel.
 */
public class EmptyPanel extends BasePanel {
}
