public final class ItemListView extends Screen {
    public Cursor cursor;

    public Piece piece;

    public int itemCount;

    public ItemEntry[] itemArray;

    @Override
    public final void open() {
        super.open();
        attachCursor();
        ListBox box = list;
        ItemEntry[] items = this.itemArray;
        int cnt = this.itemCount;
        int total = box.size();
        int need = Globals.maxOf(cnt, total);
        int removed = 0;
        int i;
        // Walks the larger of entry count and row count: rows below the entry count get that
        // entry's palette, the rest are removed from the end. With 2 entries and 4 rows, rows 3
        // then 2 go.
        for (i = 0; i < need; ++i) {
            if (i < cnt) {
                ((FrameView) box.itemAt(i).childAt(0)).setSource(items[i].paletteRef);
            } else {
                Globals.removeItem(box, total - removed - 1);
                ++removed;
            }
        }
        box.setItemCount(cnt);
        Globals.resetList(Globals.listAt(layout, 4), 0, 0, false);
        box.select(selection, false);
    }

    @Override
    public final boolean onEvent(Component node, int evt, int param) {

        boolean eval = super.onEvent(node, evt, param);
        if ((evt == -127) && (param == 1)) {
            int idx = list.selectedIndex;
            // Only an event from the selected row selects its entry.
            if (idx != -1 && (node == list.itemAt(idx))) {
                selectItem(idx);
            }
        }

        return eval;
    }

    public ItemListView(int userId, int isShop) {
        super(userId, isShop, Globals.resolveLayout(-32), false);
        this.itemArray = null;
        this.cursor = new Cursor();
        this.piece = new Piece();
        setBehavior(new ListBehavior());
    }

    public final void close() {
        // Entries are dropped before the cursor piece leaves the layout.
        clearItems();
        detachCursor();
        super.close();
    }

    public final short getTitleId() {
        return 491;
    }

    public final short getStyleId() {
        return 120;
    }

    private static ItemEntry[] newEntries(int maxIndex) {
        return new ItemEntry[maxIndex];
    }

    private void clearItems() {
        int len = this.itemCount;
        ItemEntry[] data = this.itemArray;
        if (data != null) {
            for(int i=0; i<len; i++) {
                data[i] = null;
            }
        }
        this.itemArray = null;
        this.itemCount = 0;
    }

    private void buildItems() {
        LayoutData resource = layout;
        // The entry count comes from layout value 10; each reference kind has a block starting at
        // 11, 15, 19, 23 and 27, and entry idx reads offset idx within each block.
        int total = resource.intAt(10);

        itemArray = newEntries(total);
        this.itemCount = total;

        int idx;
        // One empty list is shared by every entry.
        ValueList emptyList = new ValueList(4);

        for(idx=0; idx<total; idx++) {

            ValueList idleArray = Engine.loadList(resource.refAt(11+idx));
            ValueList walkArray = Engine.loadList(resource.refAt(15+idx));
            ValueList hitArray = Engine.loadList(resource.refAt(19+idx));
            FrameSheet sheet = Engine.loadSprite(resource.refAt(27+idx)).sheet;
            ValueList costArray = Engine.loadList(resource.refAt(23+idx));

            itemArray[idx] = new ItemEntry(
                    idleArray,
                    hitArray,
                    costArray,
                    emptyList,
                    walkArray,
                    sheet
            );
        }

        // Store filtering runs last, so itemCount ends as the number of store matches, not the
        // layout count.
        filterItems();
    }

    /**
     * Keeps only the entries the store offers, in the store's order.
     */
    private void filterItems() {
        Store store = Services.getStore();
        ValueList items[] = store.items;
        int numItems = store.itemCount;
        // Sized to the full count so every match fits; kept follows store order, and a store item
        // with no entry is skipped.
        ItemEntry[] kept = newEntries(this.itemCount);
        int idx = 0;

        for (int i = 0; i < numItems; ++i) {
            ItemEntry itemPtr = findItem(this.itemArray, this.itemCount, items[i]);
            if (itemPtr != null) {
                kept[idx++] = itemPtr;
            }
        }

        // Old entries with no match in kept are cleared before the array is replaced.
        for (int i = 0; i < this.itemCount; ++i) {
            if (findItem(kept, this.itemCount, this.itemArray[i].idleFrames) == null) {
                this.itemArray[i] = null;
            }
        }

        itemArray = null;
        itemArray = kept;
        itemCount = idx;
    }

    private void selectItem(int index){
        ItemEntry item = this.itemArray[index];
        LayoutData resource = layout;

        previewItem(item);
        Globals.componentAt(resource, 9).setValues(new ValueList(item.hitFrames, 4));
        ListBox buttons	= Globals.listAt(resource, 4);
        ActionButton firstButton	= Engine.buttonAt(resource, 5);
        ActionButton secondButton	= Engine.buttonAt(resource, 6);
        Store store = Services.getStore();
        int slot = 0;

        // Both buttons are removed at position 0, since removing the first shifts the second down;
        // each is re-added only for a nonzero action.
        if(firstButton.inList)
            Globals.removeItem(buttons, 0);
        if(secondButton.inList)
            Globals.removeItem(buttons, 0);

        int tmp = store.primaryAction(item.idleFrames);
        // Only the low byte of the action is kept, sign-extended.
        firstButton.commandId = (short)(byte)tmp;
        if (tmp!= 0) {
            slot++;
            Engine.insertButton(buttons, firstButton, 0);
        }
        tmp = store.secondaryAction(item.idleFrames);
        secondButton.commandId = (short)(byte)tmp;
        if(tmp != 0) {
            // Lands after the first button when that one was inserted, otherwise at the top.
            Engine.insertButton(buttons, secondButton, slot);
        }

        // With no buttons the select key is disabled and the confirm key hidden.
        if(buttons.size() > 0) {
            buttons.select(0, false);
            buttons.itemAt(0).setHighlighted(true);
            if (buttons.size() > 1) {
                buttons.itemAt(1).setHighlighted(false);
            }
            buttons.relayout();
            selectKey.setTarget((Component) buttons.itemAt(0));
            selectKey.setEnabled(true);
            confirmKey.setVisible(true);
        } else {
            selectKey.setEnabled(false);
            confirmKey.setVisible(false);
        }

    }

    private void attachCursor() {
        Piece cp = this.piece;
        this.cursor.configure(1, 1, 46, 1500, 42);
        cp.setup(false, false, (short)42, (short)42);
        cp.fixedWidth = true;
        cp.setSize((short)289, (short)56);
        Container ib = Globals.containerAt(layout, 8);

        Engine.attachPiece(ib, cp);
        cp.setParent(ib);
    }

    private void detachCursor() {
        this.cursor.setTarget(null);
        Piece cp = this.piece;
        // The layout may already be gone at close; the piece still loses its parent.
        if (layout != null) {
            Engine.detachPiece(cp, Globals.containerAt(layout, 8));
        }
        cp.setParent((Container)null);
    }

    public final boolean onCommand(int idx) {
        boolean rv = false;
        ActionButton firstButton	= Engine.buttonAt(layout, 5);
        ActionButton secondButton	= Engine.buttonAt(layout, 6);
        // Command 0 never buys; -59 or either button's command buys the selected entry, then the
        // selected button's command is passed on if any button is shown.
        if (idx != 0 && (idx == -59 || idx == firstButton.commandId || idx == secondButton.commandId)) {
            Services.getStore().purchase(itemArray[list.selectedIndex].idleFrames);
            ListBox nl = Globals.listAt(layout, 4);
            Services.getEngine().clearCache();
            if (nl.size() > 0)
                rv = super.onCommand(nl.itemAt(nl.selectedIndex).commandId);
        } else {
            rv = super.onCommand(idx);
        }
        return rv;
    }

    private void previewItem(ItemEntry item) {
        // The target is cleared while the walk list is swapped, then pointed back at the piece.
        cursor.setTarget(null);
        Globals.componentAt(layout, 7).setValues(new ValueList(item.walkFrames, 4));

        cursor.setTarget(piece);
    }

    /**
     * Matches on idle frames, skips null slots, and returns the first hit or null.
     */
    private ItemEntry findItem(ItemEntry[] arr, int max, ValueList id) {
        ItemEntry rv = null;
        for (int i = 0; i < max; ++i) {
            ItemEntry p = arr[i];
            if ((p != null) && (p.idleFrames.matches(id))) {
                rv = p;
                break;
            }
        }
        return rv;
    }

    public final boolean isReady() {
        return super.isReady();
    }

    public final void load() {
        // Entries must exist before the base load runs.
        buildItems();
        super.load();
    }
}
