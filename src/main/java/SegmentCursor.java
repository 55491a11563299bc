/**
 * Moves a widget step by step along one axis and restarts it once it has reached its end.
 */
public final class SegmentCursor extends Entity {

    public short shift; // the current offset applied to the target
    public short end; // the offset at which the movement restarts

    public Widget target; // the widget to move
    public int span; // delay added when a run starts or ends
    public int limit; // time per step
    public int remaining; // time left

    /*
     * Bit 0: axis
     * Bit 1: reversed flag
     * Bits 2 and up: count used when reversed
     */
    public int flags;

    private boolean isReversed() {
        if (getDirectionBit() == 1) {
            return true;
        }
        return false;
    }

    public final int getBaseIndex() {
        return Globals.axisIndex((flags >> 0) & 0x1);
    }

    private int getDirectionBit() {
        return (flags >> 1) & 0x1;
    }

    private int getCountBits() {
        return (flags >> 2) & 0x1fffffff; // 29 bits only
    }

    /**
     * Only the low 16 of the 29 count bits survive.
     */
    private short getCountShort() {
        return (short) getCountBits();
    }

    public final void configure(int axis, int reversed, int limit, int span, int count) {
        this.limit = limit;
        this.span = span;

        // axis and reversed must be 0 or 1, since they are ORed in unmasked and would spill
        // into higher bits.
        flags = 0 | axis << 0 | reversed << 1 | count << 2;

        target = null;
        shift = 0;
    }

    public final void attachTarget(Widget seg) {
        int baseIdx = getBaseIndex();
        boolean reversed = isReversed();

        // If a target is already attached, move it back and release it
        if (target != null) {
            // Undoes the previous shift so the old widget returns to where it started.
            Globals.moveBy(target, baseIdx, (short) -shift);
            shift = 0;
            stopUpdates();

            if (reversed) {
                SlidingWidget oldSeg = (SlidingWidget) target;
                oldSeg.setHorizontal(false);
                oldSeg.setVertical(false);
                oldSeg.stopUpdates();
            }
        }

        if (reversed) {
            if (seg != null) {
                SlidingWidget b = (SlidingWidget) seg;
                b.setHorizontal(false);
                b.setVertical(false);
            }
        }

        target = seg;

        if (seg == null) {
            return;
        }

        int coord = Globals.rangeOf(seg, baseIdx);

        short start = Globals.rangeStart(coord);
        int length = Helpers.rangeEnd(coord) - start;
        short visible = Helpers.visibleSize(seg, baseIdx);

        // Nothing to move when the widget fits
        if (length <= visible) {
            return;
        }

        if (reversed) {
            SlidingWidget b = (SlidingWidget) seg;
            b.setHorizontal(baseIdx == 0);
            b.setVertical(baseIdx != 0);
            b.startUpdates();
        }

        // Move the segment to its start position
        Globals.moveBy(seg, baseIdx, (short) -start);

        shift = (short) -start;

        // Example: range 10..110 with 40 visible gives shift -10 and end -10 - 100 + 40 = -70, the
        // point where the far edge comes into view. When reversed, end is -110 minus the count
        // instead.
        int opposite = -start - length;

        if (reversed) {
            opposite -= getCountShort();
        } else {
            opposite += visible;
        }

        end = (short) opposite;

        // The first step waits span time.
        remaining = span;

        startUpdates();
    }

    /**
     * Moves the target a step further each time the timer runs out and restarts it at its end.
     */
    public final void advance(int x, int delta) {
        // Does nothing until the timer has run out.
        remaining -= delta;
        if (remaining > 0) {
            return;
        }

        Widget seg = target;

        // the segment has reached its end: restart it
        if (shift == end) {
            // Detaching moves the widget back, and reattaching restarts from the start with
            // remaining set to span. Reversed mode overrides that with limit.
            attachTarget(null);
            attachTarget(seg);

            if (isReversed()) {
                remaining = limit;
                return;
            }
        } else {
            // remaining is 0 or less here, and limit must be nonzero. Division truncates toward
            // zero: limit 50 and remaining -120 give -2 - 1 = -3 steps, leaving 30. The shift
            // moves toward the negative end.
            int steps = remaining / limit - 1; // steps covered by the elapsed time
            remaining -= steps * limit;

            // clamp at the end
            if (shift + steps <= end) {
                // Example: with shift -68 and end -70, three steps would pass the end, so only -2
                // are taken. The next run then waits span more, or nothing when reversed.
                steps = end - shift;

                if (isReversed()) {
                    remaining = 0;
                } else {
                    remaining += span;
                }
            }

            Globals.moveBy(seg, getBaseIndex(), (short) steps);

            shift += steps;
        }
    }
}
