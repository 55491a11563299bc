import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The Engine instance: packs by id, each opened once from its file (basePath + id & 0x1FFF) and
 * kept while held.
 */
public final class ResourceCache extends Engine {
    public final Hashtable packs = new Hashtable();

    public final Settings acquire(int id, short flags, int unused) { Integer key = new Integer(id);
        Settings pack = (Settings) packs.get(key);
        if(pack == null) { ArchiveReader archive = GameEngine.openArchive(new TextBuffer(id & 8191, 4));
            pack = new Settings();
            pack.reader = archive.stream;
            pack.reader.archive = archive;
            packs.put(key, pack); }
        pack.users++;
        return pack; }

    public final void release(Settings pack) { pack.users--; }

    public final Object[] slots = new Object[32];

    /**
     * Keeps count entries of a pack, from entry first on, in the slots from base on.
     */
    public final void load(AssetReader reader, int base, int first, int count) { for(int i = 0; i < count; i++) slots[base + i] = reader.field(first + i); }

    public final void unload(int base, int count) { for(int i = 0; i < count; i++) slots[base + i] = null; }

    /**
     * Drops the packs that nobody holds.
     */
    public final void clearCache() { for(Enumeration e = packs.keys(); e.hasMoreElements();) { Object key = e.nextElement();
            if(((Settings) packs.get(key)).users <= 0) packs.remove(key); } }

    /**
     * Drops the decoded entries of every pack; they are decoded again on their next read.
     */
    public final void clearImages() { for(Enumeration e = packs.elements(); e.hasMoreElements();) ((Settings) e.nextElement()).reader.values = null; }
}
