import static org.junit.Assert.*;

import org.junit.Test;

public class ResourcesTest {
    @Test
    public void packEntriesReadBackAsTheScreensReadThem() {
        ArchiveReader archive = GameEngine.openArchive(GameController.fromString("18"));
        StreamReader reader = archive.cache;
        reader.archive = archive;
        assertEquals("Player %", new String(GameController.readText(reader, 156).bytes, 0, 8));
        assertSame(reader.field(15), reader.field(15));
        assertTrue(reader.field(86) instanceof Label);
    }

    @Test
    public void statisticsSurviveASaveAndAFreshLoad() {
        StorageBank bank = new StorageBank(GameController.fromString("a1"), new StorageSlot[] { new StorageSlot(285) }, 1, 0);
        StatTable saved = new StatTable(0);
        saved.records[3] = 42;
        saved.save(bank.slot(0, 1));
        StatTable loaded = new StatTable(0);
        loaded.load(bank.slot(0, 0));
        assertEquals(42, loaded.records[3]);
    }

    @Test
    public void aShortSlotLeavesDefaults() {
        StorageSlot slot = new StorageSlot(2);
        slot.setEnabled(true);
        assertEquals(0, slot.readInt());
        assertFalse(slot.valid);
    }
}
