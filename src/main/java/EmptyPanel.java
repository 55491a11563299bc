/**
 * Adds no members, so instances behave exactly as Panel.
 */
public class EmptyPanel extends BasePanel {
}
