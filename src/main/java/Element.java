/**
 * Interactive node: a button, arrow or list row. kind decides what a click does, tag is its
 * command. A press reports -125 about itself, a release -125 then the click -127.
 */
public class Element extends Widget {
	public byte kind;
	public short tag;
	/**
	 * With highlightable false, highlighted stays false whatever is set. Engine.insertButton sets
	 * inList.
	 */
	public boolean highlightable = true, highlighted, checked, inList;

	public final boolean isSource(ViewLayout src) { return src == this; }
	public final void setHighlighted(boolean highlighted) { this.highlighted = highlighted && highlightable; }
	public final void setPressed(boolean pressed) { setHighlighted(pressed); }
	public final void setChecked(boolean checked) { this.checked = checked; }

	public void setFocused(boolean focused) {
		super.setFocused(focused);
		setHighlighted(focused);
	}

	/**
	 * Only source-less pointer events on an enabled element are handled here. A press lights the
	 * element and reports -125 with 1. A release counts as a click only if the element is still
	 * lit: it reports -125 with 0, then -127. -115 and -114 unlight it and report -125 with 3.
	 */
	public boolean onEvent(ViewLayout src, int code, int data) {
		if (src == null && enabled) {
			if (code == -117) {
				setPressed(true);
				dispatch(this, -125, 1);
				return true;
			}
			if (code == -118 && highlighted) {
				setPressed(false);
				dispatch(this, -125, 0);
				dispatch(this, -127, 1);
				return true;
			}
			if (code == -115 || code == -114) {
				setPressed(false);
				dispatch(this, -125, 3);
				return true;
			}
		}
		return super.onEvent(src, code, data);
	}

	public void paint(ClipRenderer renderer) {
		// The highlight colour wins over the checked colour.
		if (highlighted) {
			renderer.fillRect(x, y, width, height, 96, 96, 160);
		} else if (checked) {
			renderer.fillRect(x, y, width, height, 64, 128, 64);
		}
		super.paint(renderer);
	}

	/**
	 * In the pack, kind (byte) and tag (short) follow the Widget fields.
	 */
	public void readFields(AssetReader reader) {
		super.readFields(reader);
		kind = reader.readByte();
		tag = reader.readShort();
	}
}
