/**
 * Holds a SlotView that onCreate places inside the panel widget read from asset 172053 (id 74) and
 * keeps hidden. setupPanel loads models 75 and 76 from the same asset and moves both to the given
 * page. It then loads 77, attaches the slot view for the current round, and writes preference key
 * 17, the key isEnabled tests, before showing the panel. onDestroy detaches and clears the view
 * before the base teardown.
 */
public final class PanelBar extends BasePanel {

    public SlotView panel;
    public StateRecord host;

    public PanelBar(StateRecord activity) {
        host = activity;
        panel = new SlotView((short) -30, (short) -671,
                8, 2);
    }

    @Override
    public final void onAttach(PanelContainer view) {
        super.onAttach(view);
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        final SlotView slotView = panel;
        final Widget panelView = findPanelView();
        panelView.setVisible(true);
        panelView.setChild(slotView);

        slotView.setPosition((short) 60, (short) 703);
        slotView.setListener(this);
        // Stays hidden until setupPanel shows it.
        slotView.setVisible(false);
    }

    @Override
    public final void onDestroy() {
        panel.setChild(null);
        panel.clear();
        super.onDestroy();
    }

    @Override
    public final int getLayoutId() {
        return 18;
    }

    public final void setPanelVisible(boolean v) {
        panel.setVisible(v);
    }

    public static boolean isEnabled() {
        return GameEngine.getPreferences().contains(17);
    }

    public final void setupPanel(int pageIndex) {
        final AssetReader reader = GameController.openAsset(172053);
        final ItemModel listItemModel = GameEngine.readModel(reader, 75);
        final ItemModel listNodeModel = GameEngine.readModel(reader, 76);
        // Model 77 is loaded but no reference to it is kept.
        GameController.loadModel(reader, 77);
        listItemModel.setPage(pageIndex);
        listNodeModel.setPage(pageIndex);

        // The slot shown follows the current round's index, not pageIndex.
        final SlotView slot = getSlotView(GameEngine.getRound().index);
        panel.setChild(slot);

        //初始化
        GameEngine.getPreferences().put(17, GameEngine.getStamp(), true);

        setPanelVisible(true);
    }

    @Override
    public final int getDefaultWidth() {
        return GameController.getPanelWidth();
    }

    @Override
    public final int measure(short w, short h, int widthSpec, int heightSpec) {
        return GameEngine.measure(host, w, h, widthSpec, heightSpec);
    }

    /**
     * Opens the asset again on every call.
     */
    private static Widget findPanelView() {
        return GameEngine.findWidget(GameController.openAsset(172053), 74);
    }

    /**
     * Sets the action on whichever slot view getSlotView returns for slotIndex.
     */
    public final void addItem(SlotAction action, int slotIndex) {
        getSlotView(slotIndex).setAction(action);
    }
}
