/**
 * Shows one frame of a frame sheet, chosen by pageIndex, and sizes the node to that frame unless a
 * dimension is fixed. load() reads the sheet and a starting index from the resource. showPage()
 * wraps the index by the frame count and resizes. Command 7 reads or writes the index through a
 * value buffer, and applyTable() draws the current frame.
 */
public final class PageSelector extends ImageNode {
    public int pageIndex;

    public DrawTarget pageTable;

    /**
     * Reused for every apply of command 7, so reading an index allocates nothing.
     */
    public int[] scratchIndex = new int[1];

    @Override
    public final void load(AssetReader res) {
        image = null;
        super.load(res);
        this.pageTable = Engine.loadSheet(res.readEntry((byte) -57, true, false));
        // The index is read after the sheet, so showPage can wrap it against that sheet's frame
        // count.
        this.pageIndex = res.readInt();
        showPage(pageIndex);
    }

    @Override
    public final void handleCommand(int cmd, boolean apply, ValueBuffer values) {
        switch (cmd) {
            case 7:
                if (apply) {
                    int[] index = this.scratchIndex;
                    values.read(index, 1);
                    showPage(index[0]);
                } else {
                    // The write side copies the current index into a new one-element array.
                    values.write(new int[]{this.pageIndex}, 1);
                }
                break;
            default:
                super.handleCommand(cmd, apply, values);
                break;
        }
    }

    public final void applyTable(DrawTarget target) {
        if (this.pageTable == null) {
            // Without a sheet nothing is drawn.
            return;
        }
        this.pageTable.drawFrame(this.pageIndex, target, this.posX, this.posY, this.width, this.height, this.fixedWidth, this.fixedHeight);
    }

    public final void setPageTable(DrawTarget table) {
        this.pageTable = table;
        // The current index is reapplied so it wraps and sizes against the new sheet.
        showPage(this.pageIndex);
    }

    public final void showPage(int index) {
        DrawTarget table = this.pageTable;
        if (table != null) {
            // An index of 7 on a 5-frame sheet becomes 2; a negative index stays negative, since
            // Java's % keeps the sign, and a sheet with zero frames would throw.
            index %= table.frameCount();
            this.pageIndex = index;
            short w = table.frameWidth(index);
            short h = table.frameHeight(index);
            // A fixed dimension keeps the node's own size instead of the frame's.
            if (this.fixedWidth) {
                w = this.width;
            }
            if (this.fixedHeight) {
                h = this.height;
            }
            setSize(w, h);
        }
    }
}
