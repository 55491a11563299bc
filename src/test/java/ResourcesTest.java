import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import org.junit.Before;
import org.junit.Test;

public class ResourcesTest {
    @Before
    public void emptyStore() throws Exception {
        BootTest.boot();
        ((GameMIDlet) GameEngine.globals.midlet).loop = null;
        Thread.sleep(100);
        for (String name : new String[] {"a1", "a2"}) {
            try {
                RecordStore.deleteRecordStore(name);
            } catch (Exception e) {
            }
        }
    }

    /** The program's start sequence again, as a new start of the MIDlet runs it over the same record store. */
    static void restart() throws Exception {
        GameEngine.round = null;
        int[] steps = GameController.newStartupState();
        while (!GameController.advanceStartup(steps)) {
            Thread.sleep(10);
        }
    }

    @Test
    public void packEntriesReadBackAsTheScreensReadThem() {
        ArchiveReader archive = GameEngine.openArchive(GameController.fromString("18"));
        StreamReader reader = archive.stream;
        reader.archive = archive;
        assertEquals("Player %", new String(GameController.readText(reader, 156).bytes, 0, 8));
        assertSame(reader.field(15), reader.field(15));
        assertTrue(reader.field(86) instanceof Label);
    }

    @Test(timeout = 60000)
    public void progressSurvivesARestartAndTheNewerBankWins() throws Exception {
        restart();
        GameController commands = App.commandController();
        commands.handleCommand(-75);
        commands.handleCommand(-68);
        App.level().profile.career.records[3] = 7;
        commands.handleCommand(-1);
        commands.handleCommand(-82);
        // Save the round and exit; the record lands in "a2", the store that lost the tie at start.
        commands.handleCommand(-14);
        restart();
        assertFalse(SettingsBridge.isLoopFlag());
        assertFalse(SettingsBridge.isEnabledFlag());
        assertEquals(7, App.level().profile.career.records[3]);
        // Slot 2 holds the round, so Play offers to resume it (-41) and -84 builds it from there.
        App.commandController().handleCommand(-1);
        assertEquals(26, ViewStack.top().id);
        App.commandController().handleCommand(-84);
        assertEquals(29, ViewStack.top().id);
        assertEquals(2, GameEngine.round.count);
        // The next save goes to "a1" with a higher version, which now beats "a2".
        App.level().profile.career.records[3] = 8;
        App.commandController().handleCommand(-80);
        restart();
        assertEquals(8, App.level().profile.career.records[3]);
    }

    @Test(timeout = 60000)
    public void aMissingOrShortRecordLeavesDefaults() throws Exception {
        GameController.saveRecord(GameController.fromString("a1"), new byte[] {0, 0, 0, 9, 1, 0}, -1);
        restart();
        assertEquals(0, App.menuController().primaryBank.version());
        assertTrue(SettingsBridge.isLoopFlag());
        assertTrue(SettingsBridge.isEnabledFlag());
        assertEquals(-1, App.level().profile.career.records[3]);
        assertFalse(App.menuController().slotEntry(2).valid);
    }
}
