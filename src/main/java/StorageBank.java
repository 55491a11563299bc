/**
 * Slots saved as one record in a record store: int version, then per slot a flag byte and its
 * bytes. Saving writes to the store named by entries() with the version raised by one.
 */
public final class StorageBank {
    public TextBuffer name;
    public TextBuffer target;
    public StorageSlot[] slots;
    public int count;
    public int version;

    public StorageBank(TextBuffer name, StorageSlot[] slots, int count, int version) { this.name = name;
        target = name;
        this.slots = slots;
        this.count = count;
        this.version = version; }

    private int size() { int size = 4;
        for(int i = 0; i < count; i++) size += 1 + slots[i].data.length;
        return size; }

    /**
     * Mode 0 takes the stored record into the slots; mode 1 only asks whether there is one. A
     * missing or short record changes nothing.
     */
    public final boolean load(int mode) { byte[] record = GameController.accessRecordStore(name, null, -1, false);
        if(record == null || record.length < size()) return false;
        if(mode == 0) { StorageSlot in = new StorageSlot(0);
            in.data = record;
            in.valid = true;
            version = in.readInt();
            for(int i = 0; i < count; i++) { StorageSlot slot = slots[i];
                slot.valid = in.readBoolean();
                System.arraycopy(record, in.pos, slot.data, 0, slot.data.length);
                in.pos += slot.data.length; } }
        return true; }

    public final void save() { StorageSlot out = new StorageSlot(size());
        out.writeInt(++version);
        for(int i = 0; i < count; i++) { StorageSlot slot = slots[i];
            out.writeBoolean(slot.valid);
            System.arraycopy(slot.data, 0, out.data, out.pos, slot.data.length);
            out.pos += slot.data.length; }
        GameController.saveRecord(target, out.data, -1); }

    /**
     * Variant 0 rewinds slot i for reading, variant 1 for writing.
     */
    public final StorageSlot slot(int i, int variant) { StorageSlot slot = slots[i];
        slot.pos = 0;
        return slot; }

    public final int version() { return version; }

    public final TextBuffer entries() { return name; }

    public final void setEntries(TextBuffer store) { target = store; }
}
