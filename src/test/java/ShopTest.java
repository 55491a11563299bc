/*
 * Tests the purchase gate, which answers product checks with navigation commands, and the shop
 * list built on it. A minimal MicroEmulator host serves app properties from a static table and
 * records any platform request. setUp installs a fresh host, Globals and do-nothing MIDlet, then
 * four products with different buy and catalogue links, and a gate that blocks "buy". Store.paid
 * stays false unless a test sets it. The state passed to setState selects how checkPurchase and
 * checkCode answer. openShop boots the whole app with one blocked product and opens an item list,
 * so the last two tests can press its controls and read which link was requested.
 */
import static org.junit.Assert.*;

import java.util.Hashtable;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;

public class ShopTest {
    /**
     * Read by Host.getAppProperty; setUp clears it before each test so properties do not carry
     * over, and openShop adds its own on top.
     */
    static final Hashtable PROPS = new Hashtable();
    /**
     * Last URL passed to platformRequest; tests compare it with the expected link and reset it to
     * null between checks.
     */
    static String opened;

    public static final class Host implements MicroEmulator {
        public RecordStoreManager getRecordStoreManager() { return null; }
        public Launcher getLauncher() { return null; }
        public String getAppProperty(String key) { return (String) PROPS.get(key); }
        public java.io.InputStream getResourceAsStream(String name) { return null; }
        public void notifyDestroyed(MIDletContext context) { }
        public void destroyMIDletContext(MIDletContext context) { }
        public int checkPermission(String permission) { return 1; }
        /**
         * Records the URL, then throws, so every request is seen by the caller as failed while the
         * tests can still read the URL from opened.
         */
        public boolean platformRequest(String url) { opened = url; throw new IllegalStateException(url); }
    }

    public static final class Phone extends javax.microedition.midlet.MIDlet {
        protected void startApp() { }
        protected void pauseApp() { }
        protected void destroyApp(boolean unconditional) { }
    }

    PurchaseGate gate;
    TextBuffer buy, cat, both, none;

    @Before
    public void setUp() {
        MIDletBridge.setMicroEmulator(new Host());
        GameEngine.globals = new Globals();
        GameEngine.globals.midlet = new Phone();
        PROPS.clear();
        // The spaces around " cat " are trimmed: in state two, allowList[1] matches "cat". With
        // the list reduced to buy, cat and both, index 1 is cat.
        PROPS.put("MG_PRODUCTS", "buy, cat ,both,none");
        PROPS.put("MG_BUYURI_buy", "http://localhost/b");
        PROPS.put("MG_BUYURI_both", "http://localhost/b2");
        PROPS.put("MG_CATURI_cat", "http://localhost/c");
        // "NULL" counts as no catalogue link: in state two, checkCode(both) gives 0 while
        // checkCode(cat) gives -50.
        PROPS.put("MG_CATURI_both", "NULL");
        Store.paid = false;
        gate = new PurchaseGate();
        // Only "buy" is blocked here; gateSwitchesOffWithoutABlockedProduct replaces the list with
        // a name that matches no product.
        gate.blockCount = 1;
        gate.blockList = new TextBuffer[] { Helpers.text("buy") };
        buy = Helpers.text("buy");
        cat = Helpers.text("cat");
        both = Helpers.text("both");
        none = Helpers.text("none");
    }

    @Test
    public void stateZeroGivesNothing() {
        gate.setState(0);
        assertEquals(0, gate.checkPurchase(buy));
        assertEquals(0, gate.checkCode(cat));
    }

    @Test
    public void stateOneSendsEveryCatalogueCheckToTheSelectPanel() {
        gate.setState(1);
        // State one keeps all four products and sends every catalogue check to -43, while purchase
        // checks give 0.
        assertEquals(4, gate.count);
        assertEquals(0, gate.checkPurchase(buy));
        assertEquals(-43, gate.checkCode(cat));
    }

    @Test
    public void stateTwoKeepsOnlyProductsWithRules() {
        gate.setState(2);
        assertEquals(3, gate.count);
        assertTrue(gate.allowList[1].matches(cat));
        // Buy has a buy link, so it gives -49; cat has none, so it gives 0; cat's catalogue link
        // gives -50.
        assertEquals(-49, gate.checkPurchase(buy));
        assertEquals(0, gate.checkPurchase(cat));
        assertEquals(-50, gate.checkCode(cat));
        assertEquals(0, gate.checkCode(both));
    }

    @Test
    public void stateThreeAnswersByTheStore() {
        gate.setState(3);
        // With an unpaid store, state three answers -49 for a product with a buy link and -43 for
        // one with no links. Once paid, it answers -47 and -48. After both filters are set to 2,
        // the paid answers return to 0 and -43.
        assertEquals(-49, gate.checkPurchase(both));
        assertEquals(-43, gate.checkCode(none));
        Store.paid = true;
        assertEquals(-47, gate.checkPurchase(buy));
        assertEquals(-48, gate.checkCode(cat));
        gate.setBuyFilter(2);
        gate.setCatalogFilter(2);
        assertEquals(0, gate.checkPurchase(buy));
        assertEquals(-43, gate.checkCode(cat));
    }

    @Test
    public void gateSwitchesOffWithoutABlockedProduct() {
        gate.blockList = new TextBuffer[] { Helpers.text("other") };
        gate.setState(3);
        // The only blocked name matches no listed product, so state three leaves the gate
        // inactive.
        assertFalse(gate.isActive());
    }

    @Test
    public void unopenedLinkLeadsToTheMainMenu() {
        // The host throws on every platform request, so open reports false. The primary link of
        // buy is its MG_BUYURI value.
        assertFalse(GameController.linkOpener().open(OnlineService.primaryLink(buy), OnlineService.preferSecure()));
        assertTrue(OnlineService.primaryLink(buy).matches(Helpers.text("http://localhost/b")));
    }

    /**
     * Builds the whole app with the single product "full", blocks it and sets the store to state
     * three so that the shop has one item, then opens a list view with ids 6 and 98316.
     */
    static ItemListView openShop() throws Exception {
        DrawTest.device();
        MIDletBridge.setMicroEmulator(new Host());
        PROPS.put("MG_PRODUCTS", "full");
        PROPS.put("MG_BUYURI_full", "http://localhost/full");
        PROPS.put("MG_CATURI_full", "http://localhost/cat");
        GameEngine.globals.app = GameController.createApp();
        App.startupInit();
        App.online.start();
        App.state.store.blockList = new TextBuffer[] { Helpers.text("full") };
        App.state.store.blockCount = 1;
        App.state.store.setState(3);
        ItemListView view = new ItemListView(6, 98316);
        view.open();
        return view;
    }

    @Test
    public void shopListFilledAndItemChosen() throws Exception {
        ItemListView view = openShop();
        view.close();
        view.open(); // shown again, as after a panel above it closes
        // Reopening must not add the item again: there is still one item and one entry in the
        // carousel.
        assertEquals(1, view.itemCount);
        assertEquals(1, view.bitmap.size());
        // Event -127 on entry 0 picks the item, and command -59 then stores the item's name in the
        // store buffer and requests its link.
        view.onEvent(view.bitmap.itemAt(0), -127, 1);
        view.onCommand(-59);
        assertTrue(App.state.store.buffer.matches(view.itemArray[0].idleFrames));
        assertEquals("http://localhost/full", opened); // -49: the picked product's buy link
    }

    @Test
    public void eachButtonOfTheItemPageSendsItsOwnLink() throws Exception {
        ItemListView view = openShop();
        view.handleKey(5); // the item
        Carousel buttons = (Carousel) view.reader.field(4);
        // On the item page, key 4 then key 5 requests the catalogue link.
        view.handleKey(4);
        view.handleKey(5);
        assertEquals("http://localhost/cat", opened);
        for (int i = 0; i < 2; i++) { // a pointer press and release on each button
            buttons.itemAt(i).onEvent(null, -117, 0);
            buttons.itemAt(i).onEvent(null, -118, 0);
            assertEquals(i == 0 ? "http://localhost/full" : "http://localhost/cat", opened);
            // Cleared so the next button's assertion cannot pass on a link left over from this
            // one.
            opened = null;
        }
    }
}
