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

    /** Progress stored by the running program comes back after a fresh start on the same store. */
    @Test(timeout = 60000)
    public void progressSurvivesARestartAndTheNewerBankWins() throws Exception {
        new BootTest().startRunsThroughItsStepsToTheStartScreens();
        SettingsBridge.setEnabledFlag(false);
        App.level().profile.stats.records[3] = 7;
        App.level().current.stage = 2;
        App.menuController().storeAllSlots();
        App.menuController().storeAllSlots();
        App.level().profile.stats.records[3] = 0;
        App.level().current.stage = 0;
        SettingsBridge.setEnabledFlag(true);
        GameController restarted = new GameController(8);
        java.lang.reflect.Method load = GameController.class.getDeclaredMethod("loadBanks");
        load.setAccessible(true);
        load.invoke(restarted);
        assertEquals(2, restarted.primaryBank.version());
        assertFalse(SettingsBridge.isEnabledFlag());
        assertEquals(7, App.level().profile.stats.records[3]);
        assertEquals(2, App.level().current.stage);
    }

    @Test
    public void aShortSlotLeavesDefaults() {
        StorageSlot slot = new StorageSlot(2);
        slot.setEnabled(true);
        assertEquals(0, slot.readInt());
        assertFalse(slot.valid);
    }
}
