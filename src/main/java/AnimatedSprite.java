/**
 * Keeps four base values and four offsets in one array and reports them combined: when the
 * relative flag is set, each getter adds offset slot i+4 to base slot i, otherwise it returns the
 * base alone. The sprite is tied to an owner entity and an index. commitChange reports to that
 * owner through childChanged, using slots 8 to 11 to hold the offsets while the owner is notified.
 */
public abstract class AnimatedSprite extends Entity {
    // 0-3: base values
    // 4-7: offsets, added while relative
    // 8-11: scratch copy of the offsets used by commitChange
    public int[] frames = new int[12];

    /**
     * Nonzero means the offsets are added. setVisibility keeps it at 0 (visible) or 1, and
     * commitChange tests for exactly 1.
     */
    public byte relative;
    public Entity owner;
    public int ownerIndex;
    /**
     * While 0, the next commitChange sends an extra childChanged(false) first and then sets this
     * to 1. attach, setVisibility and markDirty reset it to 0.
     */
    public byte dirty;

    public abstract void advance(int time, int delta);

    public void load(AssetReader res) {
        this.owner = GameController.asEntity(res.readReference((byte) -1, true, false));
        this.ownerIndex = res.readInt();
        // Goes through setVisibility, so a change in the flag also resets dirty.
        setVisibility(res.readBoolean());
    }

    /**
     * Casts the sum to short, so it wraps: base 30000 with offset 5000 gives -30536, while
     * getLeftExact returns 35000.
     */
    public final short getLeft() {
        int[] frames = this.frames;
        if (relative != 0) {
            return (short)(frames[0] + frames[4]);
        }
        else {
            return (short)frames[0];
        }
    }

    public final short getTop() {
        int[] frames = this.frames;
        if (relative != 0) {
            return (short)(frames[1] + frames[5]);
        }
        else {
            return (short)frames[1];
        }
    }

    public final int getLeftExact() {
        int[] frames = this.frames;
        if (relative != 0) {
            return (frames[0] + frames[4]);
        }
        else {
            return frames[0];
        }
    }

    /**
     * Uses the unwrapped int position. A negative odd value leaves remainder -1, which is still
     * nonzero and counts as odd.
     */
    public final boolean isLeftOdd() {
        if(getLeftExact() % 2 != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final void setOffset(short x, short y) {
        frames[4] = x;
        frames[5] = y;
    }

    public final void setBounds(short left, short top, short right, short bottom) {
        int[] frames = this.frames;
        frames[4] = left;
        frames[5] = top;
        frames[6] = right;
        frames[7] = bottom;
    }

    /**
     * Passing true hides the sprite, which sets relative to 1 so the offsets are added.
     */
    public final void setRelativeFlag(boolean rel) {
        setVisibility(!rel);
    }

    public final void setOffsetX(int offsetX) {
        this.frames[4] = offsetX;
    }

    /**
     * Fills dst[0..count-1] with base plus offset for each slot when relative, and with the base
     * alone otherwise.
     */
    public final void copyFrameTo(int[] dst, int count) {
        for (int i = 0; i < count; i++) {
            dst[i] = this.frames[i];
            if(relative != 0) {
                dst[i] += this.frames[4 + i];
            }
        }
    }

    public final void setRelativeFrom(int[] src, int count) {
        for (int i = 0; i < count; i++) {
            this.frames[4 + i] = src[i];
        }
    }

    public final void attach(Entity owner, int index) {
        this.owner = owner;
        this.ownerIndex = index;
        this.dirty = 0;
    }

    public final void reattach(Entity owner) {
        attach(owner, this.ownerIndex);
    }

    /**
     * Acts only when the flag would actually change: visible maps to relative 0 and hidden maps to
     * 1.
     */
    public final void setVisibility(boolean visible) {
        if (visible != (relative == 0)) {
            relative = (byte) (visible ? 0 : 1);
            dirty = 0;
        }
    }

    public final void markDirty() {
        dirty = 0;
    }

    public final void commitChange() {
        if (owner == null) {
            return;
        }

        if (dirty == 0) {
            notifyOwner();
            dirty = 1;
        }

        // check if anything has actually changed
        boolean changed = false;
        // Save the current offsets into the scratch slots before the owner is notified.
        if (relative == 1) {
            copySlice(8, 4);
        }

        notifyOwner();

        // The expected value is the base plus the saved offset when relative, and the base alone
        // otherwise. Any difference from the current offset marks a change; for example, base 10
        // with saved offset 2 and current offset 12 is no change.
        for (int i = 0; i < 4; i++) {
            int pos = this.frames[i];
            if (relative == 1) {
                pos += this.frames[8 + i];
            }
            if (this.frames[4 + i] != pos) {
                changed = true;
            }
        }

        // Put the saved offsets back into slots 4 to 7.
        if (relative == 1) {
            copySlice(4, 8);
        }

        if (changed) {
            owner.childChanged(this.ownerIndex, true, this);
        }
    }

    public final void notifyOwner() {
        owner.childChanged(this.ownerIndex, false, this);
    }

    public final void copySlice(int dstOffset, int srcOffset) {
        for (int i = 0; i < 4; i++) {
            this.frames[dstOffset + i] = this.frames[srcOffset + i];
        }
    }

    public final short[] getBounds() {
        int[] frames = this.frames;
        if (relative != 0) {
            return GameController.newQuad((short)(frames[0] + frames[4]), (short)(frames[1] + frames[5]), (short)(frames[2] + frames[6]), (short)(frames[3] + frames[7]));
        }
        else {
            return GameController.newQuad((short)frames[0], (short)frames[1], (short)frames[2], (short)frames[3]);
        }
    }

    /**
     * Uses only the first three slots, and each sum is cast to byte before toUnits, so only its
     * low 8 bits are converted; for example, 300 becomes 44.
     */
    public final short[] getCoords() {
        int[] frames = this.frames;
        short[] coords = Globals.newVector();
        if (relative != 0) {
            Globals.setVectorX(Globals.toUnits((byte)(frames[0] + frames[4])), coords);
            GameController.setSecond(Globals.toUnits((byte)(frames[1] + frames[5])), coords);
            Globals.setVectorZ(Globals.toUnits((byte)(frames[2] + frames[6])), coords);
        }
        else {
            Globals.setVectorX(Globals.toUnits((byte)frames[0]), coords);
            GameController.setSecond(Globals.toUnits((byte)frames[1]), coords);
            Globals.setVectorZ(Globals.toUnits((byte)frames[2]), coords);
        }
        return coords;
    }

    /**
     * Writes the three vector components into offset slots 4 to 6, leaving slot 7 and the bases
     * unchanged.
     */
    public final void setCoords(short[] coords) {
        int[] frames = this.frames;
        frames[4] = GameController.firstShort(coords);
        frames[5] = GameController.secondInt(coords);
        frames[6] = Globals.vectorZ(coords);
    }
}
