/** The table board's side panel. */
public final class StandardSidePanel extends SidePanel {
}
