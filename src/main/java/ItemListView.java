/**
 * Shows a scrolling list of store entries, each built from animation lists and a sprite sheet, and
 * lets the user buy the selected one. load() runs the base load, then buildItems() reads the
 * entries from the resource and filterItems() keeps only those the store allows, in the store's
 * order. open() makes the carousel match the kept entries. A select event on the chosen carousel
 * item runs selectItem(), which fills the purchase-button list from the store's checks.
 * onCommand() turns a press of one of those buttons into a store request. close() drops the
 * entries, so isReady() stays false until the next load().
 */
public final class ItemListView extends ScenePanel {
    /**
     * Configured in attachCursor, pointed at piece by previewItem, and pointed at nothing by
     * detachCursor.
     */
    public SegmentCursor cursor;

    public SlidingWidget piece;

    /**
     * Number of valid entries at the front of itemArray; after filtering it can be smaller than
     * the array's length.
     */
    public int itemCount;

    public AnimationFrames[] itemArray;

    @Override
    public final void open() {
        super.open();
        attachCursor();
        Carousel box = bitmap;
        AnimationFrames[] items = this.itemArray;
        int cnt = this.itemCount;
        int total = box.size();
        // The loop runs over the larger of the two sizes, so the same pass both updates existing
        // nodes and trims surplus ones; with cnt 3 and total 5, indices 0 to 2 get new sources,
        // then index 4 and then index 3 are removed.
        int need = Globals.maxOf(cnt, total);
        int removed = 0;
        int i;
        for (i = 0; i < need; ++i) {
            if (i < cnt) {
                ((ImageNode) box.itemAt(i).childAt(0)).setSource(items[i].paletteRef);
            } else {
                // total - removed - 1 is always the current last item, so the surplus is taken
                // from the end one at a time.
                Globals.removeItem(box, total - removed - 1);
                ++removed;
            }
        }
        box.setItemCount(cnt);
        // List 4 is the button list that selectItem fills, so it starts empty until an entry is
        // chosen.
        Globals.resetList(Globals.listAt(reader, 4), 0, 0, false);
        // Reapplies the inherited selection now that the carousel holds the new item count.
        box.select(selection, false);
    }

    @Override
    public final boolean onEvent(ViewLayout node, int evt, int param) {

        boolean eval = super.onEvent(node, evt, param);
        // The base handler always runs first and its result is returned unchanged; only event -127
        // with param 1 on the selected carousel node also selects the entry.
        if ((evt == -127) && (param == 1)) {
            int idx = bitmap.selected;
            // A selected index of -1 means nothing is chosen, so itemAt is not reached.
            if (idx != -1 && (node == bitmap.itemAt(idx))) {
                selectItem(idx);
            }
        }

        return eval;
    }

    public ItemListView(int userId, int isShop) {
        super(userId, isShop, GameController.createBounds(-32), false);
        // Stays null until load() builds the entries, which keeps isReady() false before then.
        this.itemArray = null;
        this.cursor = new SegmentCursor();
        this.piece = new SlidingWidget();
        setBehavior(new ListBehavior());
    }

    public final void close() {
        // Entries are dropped before the cursor leaves its container and before the base close
        // runs.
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

    private static AnimationFrames[] newEntries(int maxIndex) {
        return new AnimationFrames[maxIndex];
    }

    private void clearItems() {
        int len = this.itemCount;
        AnimationFrames[] data = this.itemArray;
        if (data != null) {
            for(int i=0; i<len; i++) {
                data[i] = null;
            }
        }
        this.itemArray = null;
        this.itemCount = 0;
    }

    private void buildItems() {
        AssetReader resource = reader;
        // Int 10 holds the entry count, and each kind of reference sits in a block starting four
        // apart: entry 1 reads idle 12, walk 16, hit 20, cost 24 and sheet 28.
        int total = resource.intAt(10);

        itemArray = newEntries(total);
        this.itemCount = total;

        int idx;
        // One empty list is shared by every entry as its fourth list.
        TextBuffer emptyList = new TextBuffer(4);

        for(idx=0; idx<total; idx++) {

            TextBuffer idleArray = Engine.loadList(resource.refAt(11+idx));
            TextBuffer walkArray = Engine.loadList(resource.refAt(15+idx));
            TextBuffer hitArray = Engine.loadList(resource.refAt(19+idx));
            DrawTarget sheet = Engine.loadSprite(resource.refAt(27+idx)).image;
            TextBuffer costArray = Engine.loadList(resource.refAt(23+idx));

            // The constructor order differs from the load order: idle, hit, cost, empty, walk,
            // then the sheet.
            itemArray[idx] = new AnimationFrames(
                    idleArray,
                    hitArray,
                    costArray,
                    emptyList,
                    walkArray,
                    sheet
            );
        }

        filterItems();
    }

    /**
     * Keeps only the entries the store offers, in the store's order.
     */
    private void filterItems() {
        PurchaseGate store = Services.getStore();
        TextBuffer items[] = store.allowList;
        int numItems = store.count;
        // Entries are matched by their idle list; kept fills from the front, so its slots past idx
        // stay null.
        AnimationFrames[] kept = newEntries(this.itemCount);
        int idx = 0;

        for (int i = 0; i < numItems; ++i) {
            AnimationFrames itemPtr = findItem(this.itemArray, this.itemCount, items[i]);
            if (itemPtr != null) {
                kept[idx++] = itemPtr;
            }
        }

        // Every original that found no place in kept is cleared from the old array before that
        // array is replaced.
        for (int i = 0; i < this.itemCount; ++i) {
            if (findItem(kept, this.itemCount, this.itemArray[i].idleFrames) == null) {
                this.itemArray[i] = null;
            }
        }

        itemArray = null;
        itemArray = kept;
        // From here on only the first idx slots are used, and they follow the allow list's order.
        itemCount = idx;
    }

    private void selectItem(int index){
        AnimationFrames item = this.itemArray[index];
        AssetReader resource = reader;

        previewItem(item);
        // Component 9 shows the selected entry's hit list.
        Globals.componentAt(resource, 9).setText(new TextBuffer(item.hitFrames, 4));
        Carousel buttons	= Globals.listAt(resource, 4);
        Element firstButton	= Engine.buttonAt(resource, 5);
        Element secondButton	= Engine.buttonAt(resource, 6);
        PurchaseGate store = Services.getStore();
        int slot = 0;

        // Any button still listed from a previous selection is removed; index 0 is used twice
        // because the list shifts after each removal.
        if(firstButton.inList)
            Globals.removeItem(buttons, 0);
        if(secondButton.inList)
            Globals.removeItem(buttons, 0);

        int tmp = store.checkPurchase(item.idleFrames);
        // The check result is narrowed to its low byte with sign, so 200 would become -56;
        // onCommand compares commands against this tag.
        firstButton.tag = (short)(byte)tmp;
        if (tmp!= 0) {
            // slot counts the buttons already placed, so the second button goes after the first,
            // or at 0 when the first is absent.
            slot++;
            Engine.insertButton(buttons, firstButton, 0);
        }
        tmp = store.checkCode(item.idleFrames);
        secondButton.tag = (short)(byte)tmp;
        if(tmp != 0) {
            Engine.insertButton(buttons, secondButton, slot);
        }

        // With at least one button, focus moves from the carousel to the buttons and the first is
        // highlighted; with none, both soft keys are hidden.
        if(buttons.size() > 0) {
            buttons.select(0, false);
            buttons.itemAt(0).setHighlighted(true);
            if (buttons.size() > 1) {
                buttons.itemAt(1).setHighlighted(false);
            }
            buttons.relayout();
            bitmap.setFocused(false);
            buttons.setFocused(true);
            selectKey.setActiveElement(buttons.itemAt(0));
            selectKey.setActiveVisible(true);
            confirmKey.setActiveVisible(true);
        } else {
            selectKey.setActiveVisible(false);
            confirmKey.setActiveVisible(false);
        }

    }

    private void attachCursor() {
        SlidingWidget cp = this.piece;
        this.cursor.configure(1, 1, 46, 1500, 42);
        // The piece gets fixed dimensions and is put into container 8, the same container
        // detachCursor removes it from.
        cp.setup(false, false, (short)42, (short)42);
        cp.fixedWidth = true;
        cp.setSize((short)289, (short)56);
        Widget ib = Globals.containerAt(reader, 8);

        Engine.attachPiece(ib, cp);
        cp.setParent(ib);
    }

    private void detachCursor() {
        this.cursor.attachTarget(null);
        SlidingWidget cp = this.piece;
        // reader can be null by the time close runs; the piece is then only unparented.
        if (reader != null) {
            Engine.detachPiece(cp, Globals.containerAt(reader, 8));
        }
        cp.setParent(null);
    }

    public final boolean onCommand(int idx) {
        boolean rv = false;
        Element firstButton	= Engine.buttonAt(reader, 5);
        Element secondButton	= Engine.buttonAt(reader, 6);
        // 0 is excluded because a button whose store check returned 0 keeps tag 0 and is never
        // listed, so 0 must not count as a press.
        if (idx != 0 && (idx == -59 || idx == firstButton.tag || idx == secondButton.tag)) {
            // The selected entry's idle list is sent to the store before the base command runs.
            Services.getStore().addToBuffer(itemArray[bitmap.selected].idleFrames);
            Carousel nl = Globals.listAt(reader, 4);
            Services.getEngine().clearCache();
            // The tag of the selected button in list 4 is forwarded; with an empty list the
            // command returns false.
            if (nl.size() > 0)
                rv = super.onCommand(nl.itemAt(nl.selected).tag);
        } else {
            rv = super.onCommand(idx);
        }
        return rv;
    }

    private void previewItem(AnimationFrames item) {
        // The cursor is detached while component 7's text changes to the walk list, then attached
        // to the piece again.
        cursor.attachTarget(null);
        Globals.componentAt(reader, 7).setText(new TextBuffer(item.walkFrames, 4));

        cursor.attachTarget(piece);
    }

    /**
     * Linear search of the first max slots; null slots are skipped and the first entry whose idle
     * list matches id is returned, or null.
     */
    private AnimationFrames findItem(AnimationFrames[] arr, int max, TextBuffer id) {
        AnimationFrames rv = null;
        for (int i = 0; i < max; ++i) {
            AnimationFrames p = arr[i];
            if ((p != null) && (p.idleFrames.matches(id))) {
                rv = p;
                break;
            }
        }
        return rv;
    }

    public final boolean isReady() {
        // close() drops the entries, so a view shown again loads them anew.
        return super.isReady() && itemArray != null;
    }

    public final void load() {
        // The entries are built from the resource the base load fetches.
        super.load();
        buildItems();
    }
}
