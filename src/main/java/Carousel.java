/**
 * Selectable list over ListSlider: keys and arrows move the selection, which is scrolled into view.
 */
public class Carousel extends ListSlider {
	/**
	 * Index of the highlighted item; select keeps it within 0..count-1.
	 */
	public int selected;
	public boolean cyclic;
	public int scrollRange;

	public final Element item(int index) { return (Element) items[index]; }
	public final Element itemAt(int index) { return (Element) items[index]; }
	public final int itemCount() { return count; }
	public final int size() { return count; }
	public final TextBuffer get(int index) { return ((Label) item(index).child(0)).text; }
	public final void setCyclic(boolean cyclic) { this.cyclic = cyclic; }
	public final void setScrollRange(int range) { scrollRange = range; }
	/**
	 * An empty list reports 0 rather than its vertical span.
	 */
	public final short contentHeight() { return count > 0 ? verticalSpan() : 0; }

	/**
	 * Capacity only grows. Lowering count leaves the later items in the array, but they are
	 * outside the list.
	 */
	public final void setItemCount(int total) {
		if (total > capacity) {
			setCapacity(total);
		}
		count = total;
	}

	public final void select(int index) { select(index, true); }
	public final void selectIndex(int index) { select(index, true); }

	/**
	 * Does nothing on an empty list. Cyclic lists wrap: with 5 items, -1 becomes 4 and 7 becomes
	 * 2. Other lists clamp, so -1 becomes 0 and 7 becomes 4. Every item's highlight is reset, so
	 * only the chosen one stays lit.
	 */
	public final void select(int index, boolean notify) {
		if (count <= 0) {
			return;
		}
		if (cyclic) {
			index = (index % count + count) % count;
		} else {
			index = index < 0 ? 0 : index >= count ? count - 1 : index;
		}
		selected = index;
		for (int i = 0; i < count; i++) {
			item(i).setHighlighted(i == index);
		}
		track.scrollToItem(items[index], false);
		track.scrollToItem(items[index], true);
		refresh();
		if (notify) {
			// -106 tells listeners the selection changed; relayout passes notify false to skip it.
			sendEvent(this, -106, 0);
		}
	}

	public void scrollByStep(int step) {
		select(selected + step, true);
	}

	/** A pressed row becomes the selection. */
	public boolean onEvent(ViewLayout src, int code, int data) {
		// Only an Element's press report (-125 with data 1) selects. The event is still passed on
		// to ListSlider.
		for (int i = 0; code == -125 && data == 1 && i < count; i++) {
			if (items[i] == src) {
				select(i);
			}
		}
		return super.onEvent(src, code, data);
	}

	public void layout() {
		alignViewToItem();
	}

	public final void relayout() {
		layout();
		// Reselecting after layout clamps or wraps selected to the current count without
		// notifying.
		select(selected, false);
	}

	public void readFields(AssetReader reader) {
		super.readFields(reader);
		selected = reader.readInt();
	}
}
