/**
 * Base node of the widget tree: geometry relative to the parent, focus chain and bubbling events.
 */
public class ViewLayout {
	/**
	 * Coordinates are relative to the parent's content area. getRight and getBottom narrow the sum
	 * back to short, so an edge past 32767 wraps to a negative value.
	 */
	public short x, y, width, height;
	public short id;
	public boolean visible = true, enabled = true, selectable, focused, active, fixedWidth, fixedHeight;
	public ViewLayout next;
	public Widget parent;

	public final short getX() { return x; }
	public final short getY() { return y; }
	public final short getWidth() { return width; }
	public final short getRight() { return (short) (x + width); }
	public final short getBottom() { return (short) (y + height); }

	public void setPosition(short x, short y) { this.x = x; this.y = y; }
	public final void moveTo(short x, short y) { setPosition(x, y); }
	public void setSize(short width, short height) { this.width = width; this.height = height; }
	public void setBounds(short x, short y, short width, short height) { setPosition(x, y); setSize(width, height); }

	public void setVisible(boolean visible) { this.visible = visible; }
	public final void setShown(boolean visible) { setVisible(visible); }
	public final void show() { setVisible(true); }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public void setActive(boolean active) { this.active = active; }
	public void setFocused(boolean focused) { this.focused = focused; }

	/**
	 * Detaches from the old parent before attaching, so a node sits in at most one child array. It
	 * is appended at index childCount(), which makes it paint last, on top, and resolve tests it
	 * first. Calling this again with the same parent moves the node to the end. Passing null only
	 * detaches it.
	 */
	public void setParent(Widget widget) {
		if (parent != null) {
			parent.removeChild(this);
		}
		parent = widget;
		if (widget != null) {
			widget.insertChild(this, widget.childCount());
		}
	}
	public final void attachTo(Widget widget) { setParent(widget); }
	public final void setOwner(Widget widget) { setParent(widget); }
	public final void attach(Widget widget) { setParent(widget); }

	/** Offers the event to this node, then to each parent; the first that takes it stops it. */
	public final boolean dispatch(ViewLayout src, int code, int data) {
		// Walks up the parent chain starting at this node. The first onEvent that returns true
		// ends the walk with true. If the root is reached without a taker, the result is false.
		for (ViewLayout node = this; node != null; node = node.parent) {
			if (node.onEvent(src, code, data)) {
				return true;
			}
		}
		return false;
	}
	public final boolean sendEvent(ViewLayout src, int code, int data) { return dispatch(src, code, data); }
	public final boolean postMessage(ViewLayout src, int code, int data) { return dispatch(src, code, data); }

	/**
	 * Unlike dispatch, offers the event to this node alone and never bubbles to parents.
	 */
	public final boolean dispatchEvent(ViewLayout src, int code, int data) { return onEvent(src, code, data); }

	/**
	 * Calls pass down through handleInput, handleEvent and dispatchInput to handleMessage. A
	 * subclass may override any link to take events. The base answer false lets dispatch go on to
	 * the parent.
	 */
	public boolean onEvent(ViewLayout src, int code, int data) { return handleInput(src, code, data); }
	public boolean handleInput(ViewLayout src, int code, int data) { return handleEvent(src, code, data); }
	public boolean handleEvent(ViewLayout src, int code, int data) { return dispatchInput(src, code, data); }
	public boolean dispatchInput(ViewLayout src, int code, int data) { return handleMessage(src, code, data); }
	public boolean handleMessage(ViewLayout src, int code, int data) { return false; }

	public void tick() {
	}

	public void paint(ClipRenderer renderer) {
	}

	public void read(StreamReader reader) {
		readFields(reader);
	}

	/**
	 * The read order (id, x, y, width, height, visible, selectable) must match the asset layout.
	 * Subclasses call this first and then read their own fields after it.
	 */
	public void readFields(AssetReader reader) {
		id = reader.readShort();
		x = reader.readShort();
		y = reader.readShort();
		width = reader.readShort();
		height = reader.readShort();
		visible = reader.readBoolean();
		selectable = reader.readBoolean();
	}
}
