/**
 * Keeps one layout slot, index 0, whose layout is resolved from a coordinate pair. It tells that
 * layout and every listener when the slot is entered (-117), left (-118), changed (-115 to the old
 * layout, -116 to the new) or cleared (-114). Every change does nothing unless active is true.
 * deactivate clears the slot, and refresh runs deactivate then activate. matrices[0] keeps the
 * last pair seen, so an update with the same pair sends nothing.
 */
public final class LayerSet {
    public ViewLayout[] layers;
    public short[][] matrices;
    public boolean active;
    public boolean enabled;
    public LayoutList listeners;

    public LayerSet() { layers = new ViewLayout[1];
        matrices = GameController.newMatrices(1);
        enabled = true;
        listeners = new LayoutList();
        for(int i = 0; i < 1; i++) layers[i] = null; }

    public final void disableBase(short[] coords) { disableLayer(coords, (byte) 0); }

    public final void updateBase(short[] coords) { updateLayer(coords, (byte) 0); }

    private void enableLayer(short[] coords, byte layer) { if(active) { short[] resolved = passThrough(coords);
            GameController.copyPairInto(resolved, matrices[layer]);
            layers[layer] = GameController.layoutRegistry().resolve(GameController.layoutKey(resolved), GameEngine.layoutIndex(resolved));
            notifyLayer(layers[layer], (byte) -117, GameEngine.eventCode(resolved, layer)); } }

    private void disableLayer(short[] coords, byte layer) { if(active) { short[] resolved = passThrough(coords);
            // The event is sent before the slot is nulled so the departing layout still receives
            // -118. matrices[layer] is left holding the old pair.
            notifyLayer(layers[layer], (byte) -118, GameEngine.eventCode(resolved, layer));
            layers[layer] = null; } }

    private void updateLayer(short[] coords, byte layer) { if(active) { short[] resolved = passThrough(coords);
            // If the resolved layout differs, only the previous layout gets -115 (mode 2). -116
            // then goes to the new layout and all listeners, even when the layout stayed the same
            // and only the pair changed.
            if(!GameController.samePair(resolved, matrices[layer])) { ViewLayout layout = GameController.layoutRegistry().resolve(GameController.layoutKey(resolved), GameEngine.layoutIndex(resolved));
                GameController.copyPairInto(resolved, matrices[layer]);
                ViewLayout previous = layers[layer];
                int index = GameEngine.eventCode(resolved, layer);
                if(layout != previous) { notifyLayers(previous, (byte) -115, index, (byte) 2); layers[layer] = layout; }
                notifyLayer(layout, (byte) -116, index); } } }

    private static short[] passThrough(short[] coords) { return coords; }

    public final void enableBase(short[] coords) { enableLayer(coords, (byte) 0); }

    public final void refresh() { if(active) { deactivate(); activate(); } }

    public final void deactivate() { active = false; clearLayers((byte) 0); }

    public final void activate() { active = true; }

    private void clearLayers(byte mode) { short[] coords = GameEngine.makeCoords((short) -1, (short) -1);
        // The event code is built from the pair (-1,-1). Modes 0 and 2 empty the slot, mode 1
        // keeps it. matrices is not reset, so a later update with the earlier pair is still
        // treated as unchanged.
        for(int i = 0; i < 1; i++) { notifyLayers(layers[i], (byte) -114, GameEngine.eventCode(coords, (byte) i), mode); if(mode == 0 || mode == 2) layers[i] = null; } }

    // Mode 0 notifies both the layer and the list, 1 only the list, 2 only the layer.
    private void notifyLayers(ViewLayout layout, byte event, int index, byte mode) { if((mode == 0 || mode == 2) && layout != null && enabled) layout.dispatch(null, event, index);
        if(mode == 0 || mode == 1) for(int k = LayoutList.firstIndex(); k < listeners.size(); k++) { listeners.get(k).dispatch(null, event, index); } }

    private void notifyLayer(ViewLayout layout, byte event, int index) { notifyLayers(layout, event, index, (byte) 0); }
}
