/**
 * Hosts one side panel beside the scene, with one slot view per seat.
 */
public class PanelContainer extends Widget {
    public BasePanel panel;
    public SlotView[] slots;

    public PanelContainer(SlotView[] slots) {
        this.slots = slots;
    }

    public final void attachPanel(BasePanel panel) {
        if (this.panel != null) {
            this.panel.onDestroy();
        }
        this.panel = panel;
        if (panel != null) {
            setSize((short) panel.measure(width, height, panel.getDefaultWidth(), height), height);
            panel.onAttach(this);
        }
    }
}
