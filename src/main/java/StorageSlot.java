/**
 * One slot of a StorageBank: capacity bytes and whether they hold saved data.
 */
public final class StorageSlot extends SaveStream {
    public StorageSlot(int capacity) { data = new byte[capacity]; }

    public final void setEnabled(boolean enabled) { valid = enabled; }
}
