/**
 * A side panel of the scene, hosted by a PanelContainer that owns the seats' slot views.
 */
public class BasePanel {
    public PanelContainer container;

    public void onAttach(PanelContainer container) {
        this.container = container;
        onCreate();
    }

    public void onCreate() {
    }

    public void onDestroy() {
        container = null;
    }

    public int getLayoutId() {
        return 0;
    }

    public int getDefaultWidth() {
        return 0;
    }

    public int measure(short w, short h, int widthSpec, int heightSpec) {
        return getDefaultWidth();
    }

    public final SlotView getSlotView(int seat) {
        return container.slots[seat];
    }
}
