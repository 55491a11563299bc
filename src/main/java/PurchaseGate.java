/**
 * State 0 is inactive and 1 to 3 are active; states 2 and 3 consult the per-product rules. The
 * check methods return 0 or a negative command code.
 */
public final class PurchaseGate {

    public int catalogFilter;
    public int count;
    public Settings config;
    public int capacity;
    public TextBuffer[] blockList;
    public TextBuffer[] allowList = null;
    public int blockCount;
    public TextBuffer buffer;
    public int buyFilter;
    public int state;

    public PurchaseGate() {
        blockList = null;
        state = 0;
        buffer = new TextBuffer(4);
    }

    public final void setState(int value) {
        // validate value and ensure we don't re-apply the same value
        if ((value == 0 || value == 1 || value == 2 || value == 3) && state != value) {
            applyState(value);
        }
    }

    public final void setBuyFilter(int value) {
        if (value == 0 || value == 1 || value == 2) {
            buyFilter = value;
        }
    }

    public final void setCatalogFilter(int value) {
        if (value == 0 || value == 1 || value == 2) {
            catalogFilter = value;
        }
    }

    /**
     * The value is clamped to 0..capacity, then refresh re-applies the configured gate state
     * against the new count.
     */
    public final void setCount(int value) {
        if (value < 0) {
            count = 0;
        } else if (value > capacity) {
            count = capacity;
        } else {
            count = value;
        }

        refresh();
    }

    /**
     * Moves the first product to the end of the first count products.
     */
    public final void rotateProducts() {
        // Swapping forward bubbles the first product to position count - 1: with count 3, a b c
        // becomes b c a. A count of 0 or 1 changes nothing.
        int last = count - 1;
        for (int i = 0; i < last; i++) {
            TextBuffer item = allowList[i];
            allowList[i] = allowList[i + 1];
            allowList[i + 1] = item;
        }
    }

    private void loadLists() {
        // read all products (product ids are comma-separated)
        TextBuffer data = new TextBuffer(Helpers.getProperty(Helpers.text("MG_PRODUCTS")), 4);
        int allowCount = 0;

        // When the property is empty, "NULL" or "null", allowCount stays 0, so count and capacity
        // become 0.
        if (isValidUri(data)) {
            TextBuffer sep = new TextBuffer(Helpers.text(","), 4);
            Tokenizer tk = new Tokenizer(data, sep);

            allowCount = tk.count();
            allowList = readItems(tk, allowCount);
        }

        // in state 2 keep only the products that have a rule
        if (state == 2) {
            // Kept products are packed to the front, and slots past the kept count stay null.
            TextBuffer[] products = new TextBuffer[allowCount];
            int count = 0;

            for (int i = 0; i < allowCount; i++) {
                products[i] = null;
                TextBuffer uri = allowList[i];
                if (isBlockedUri(uri) || isAllowedUri(uri)) {
                    products[count++] = allowList[i];
                } else {
                    allowList[i] = null;
                }
            }

            allowList = null;
            allowList = products;
            allowCount = count;
        }

        // Both count and capacity become the number of products kept.
        count = allowCount;
        capacity = allowCount;
    }

    /**
     * Returns true if the module is active.
     */
    public final boolean isActive() {
        if (state != 0) {
            return true;
        }
        return false;
    }

    private void loadBlockList() {
        TextBuffer data = Helpers.toText(config.reader.field(0));

        TextBuffer sep = new TextBuffer(Helpers.text(","), 4);
        Tokenizer tk = new Tokenizer(data, sep);

        blockCount = tk.count();
        blockList = readItems(tk, blockCount);
    }

    /**
     * Returns true if any block list entry matches one of the first count products.
     */
    private boolean hasMatch() {
        if (count > 0) {
            for (int i = 0; i < blockCount; i++) {
                TextBuffer block = blockList[i];
                for (int j = 0; j < count; j++) {
                    if (block.matches(allowList[j])) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private static boolean isSupported() {
        return true;
    }

    /**
     * Returns true if the feature is supported and the gate is in state 2 or 3.
     */
    private boolean isInActiveMode() {
        if (isSupported() && (state == 2 || state == 3)) {
            return true;
        }
        return false;
    }

    private void applyState(int newState) {
        state = newState;

        // disable the gate when none of the products matches the block list
        if (isActive()) {
            // The lists load once and are reused by later state changes.
            if (allowList == null) {
                loadLists();
            }
            if (blockList == null) {
                loadBlockList();
            }
            // With no match, or a count of 0, the gate switches itself off.
            if (!hasMatch()) {
                state = 0;
            }
        }
    }

    /**
     * Looks up the catalog rule for a certain product uri.
     * @param uri The product uri.
     * @return true if there was a rule and the catalog filter is not 2.
     */
    private boolean isAllowedUri(TextBuffer uri) {
        boolean found = isValidUri(Helpers.getProperty(buildCatUri(uri)));

        if (catalogFilter == 2) {
            found = false;
        }

        return found;
    }

    public static TextBuffer buildBuyUri(TextBuffer id) {
        return Helpers.text("MG_BUYURI_").append(id);
    }

    /**
     * Checks if a purchase should be handled based on a product uri.
     * @param uri The product uri.
     */
    public final int checkPurchase(TextBuffer uri) {
        // Returns 0 unless the state is 2 or 3 and the product has a buy rule. In that case it
        // returns -47 when the store is available, otherwise -49.
        int status = 0;

        if (isActive()) {
            if (isInActiveMode() && isBlockedUri(uri)) {
                if (isActivated()) {
                    status = -47;
                } else {
                    status = -49;
                }
            }
        }

        return status;
    }

    private static boolean isValidUri(TextBuffer uri) {
        // Empty text and the literals NULL and null all count as no rule.
        if (uri.length() > 0 && !uri.matches(Helpers.text("NULL")) && !uri.matches(Helpers.text("null"))) {
            return true;
        }
        return false;
    }

    private TextBuffer[] readItems(Tokenizer tk, int size) {
        TextBuffer[] items = null;

        // Zero tokens give null, not an empty array. The array is sized from tk.count(), so
        // hasNext must yield exactly that many tokens.
        if (size > 0) {
            items = new TextBuffer[size];
            int index = 0;
            while (tk.hasNext()) {
                items[index++] = new TextBuffer(Helpers.trimmed(tk.next()), 4);
            }
        }
        return items;
    }

    /**
     * Looks up the buy rule for a certain product uri.
     * @param uri The product uri.
     * @return true if there was a rule and the buy filter is not 2.
     */
    private boolean isBlockedUri(TextBuffer uri) {
        boolean found = isValidUri(Helpers.getProperty(buildBuyUri(uri)));

        if (buyFilter == 2) {
            found = false;
        }

        return found;
    }

    /**
     * Checks a product uri against the catalog rules and returns the command to execute.
     * @param uri The product URI as a text buffer.
     */
    public final int checkCode(TextBuffer uri) {
        // With a catalog rule in state 2 or 3, the result is -48 when the store is available, else
        // -50. Without one, state 2 gives 0 and states 1 and 3 give -43. State 0 always gives 0.
        int command = 0;

        if (isActive()) {
            if (isInActiveMode() && isAllowedUri(uri)) {
                if (isActivated()) {
                    command = -48;
                } else {
                    command = -50;
                }
            } else if (state == 2) {
                command = 0;
            } else {
                command = -43;
            }
        }

        return command;
    }

    public final void addToBuffer(TextBuffer str) {
        buffer.assign(str);
    }

    public static TextBuffer buildCatUri(TextBuffer id) {
        return Helpers.text("MG_CATURI_").append(id);
    }

    public final boolean isConfigured() {
        return Globals.isLoaded(config);
    }

    public final void loadConfig() {
        config = Helpers.loadSettings(16386);
    }

    /**
     * Updates the store before asking, so each call reflects the current store state.
     */
    public static boolean isActivated() {
        Helpers.updateStore();
        return Store.isAvailable();
    }

    public final void refresh() {
        applyState(Globals.purchaseConfig().gateState());
    }
}
