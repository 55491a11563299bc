/**
 * Creates and releases drawing surfaces kept in two global arrays: three board slots and one input
 * slot. The constructor replaces both arrays with empty ones. initBuffers() and initLoad() create
 * surfaces only when the first slot is empty. loadResources() releases the input surface, and
 * shutdown() clears the engine caches and then every board slot.
 */
public final class ResourceLoader {
    public final void loadResources() {
        releaseBuffers(Globals.inputBuffers, 1);
    }

    public ResourceLoader() {
        Globals.boardBuffers = new Settings[3];
        Globals.inputBuffers = new Settings[1];
    }

    private void releaseBuffers(Settings[] buffers, int count) {
        for (int i = 0; i < count; i++) {
            // Empty slots are skipped and released slots are nulled, so releasing twice is
            // harmless.
            if (buffers[i] != null) {
                Engine.releaseSurface(buffers[i]);
                buffers[i] = null;
            }
        }
    }

    public final void initBuffers() {
        Settings[] buffers = Globals.boardBuffers;
        // Slot 0 alone guards both creations; slot 2 is never filled here.
        if (buffers[0] == null) {
            buffers[0] = Engine.createSurface(0x20010);
            buffers[1] = Engine.createSurface(8193);
        }
    }

    public final void shutdown() {
        Engine engine = Services.getEngine();
        engine.clearCache();
        engine.clearImages();
        releaseBuffers(Globals.boardBuffers, 3);
    }

    public final void initLoad() {
        Settings[] buffers = Globals.inputBuffers;
        if (buffers[0] == null) {
            buffers[0] = Engine.createSurface(Engine.defaultSurfaceFlags());
        }
    }
}
