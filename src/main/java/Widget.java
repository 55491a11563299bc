/**
 * Container node: holds children in paint order and scrolls them by offsetX/offsetY.
 */
public class Widget extends ViewLayout {
	/**
	 * Only the first childTotal slots are live, and the rest are null. Index order is paint order:
	 * index 0 is drawn first, underneath, and resolve scans from the last index down.
	 */
	public ViewLayout[] children = new ViewLayout[4];
	public int childTotal;
	/**
	 * Scroll position of the content. paint subtracts it from where the children are drawn, and
	 * resolve adds it to the probe point before testing children.
	 */
	public int offsetX, offsetY;
	public Object listener;
	public Object action;

	public final ViewLayout child(int index) { return children[index]; }
	public final ViewLayout getChild(int index) { return children[index]; }
	public final ViewLayout childAt(int index) { return children[index]; }
	public final int childCount() { return childTotal; }
	public final short getChildCount() { return (short) childTotal; }
	public final void setChild(ViewLayout node) {
		clear();
		if (node != null) {
			node.setParent(this);
		}
	}
	public final void add(ViewLayout node) { node.setParent(this); }

	/**
	 * Each setParent(null) calls back into removeChild on this widget, which lowers childTotal, so
	 * the loop ends. Taking the last child first means no elements shift.
	 */
	public final void clear() {
		while (childTotal > 0) {
			children[childTotal - 1].setParent(null);
		}
	}

	/**
	 * Grows the array to 2n+1 when it is full, for example 4 to 9 to 19. The index must lie in
	 * 0..childTotal. This method does not set node.parent; setParent does that before calling
	 * here, which keeps both links consistent.
	 */
	public final void insertChild(ViewLayout node, int index) {
		if (childTotal == children.length) {
			final ViewLayout[] grown = new ViewLayout[childTotal * 2 + 1];
			System.arraycopy(children, 0, grown, 0, childTotal);
			children = grown;
		}
		System.arraycopy(children, index, children, index + 1, childTotal - index);
		children[index] = node;
		childTotal++;
	}

	public final int indexOf(ViewLayout node) {
		for (int i = 0; i < childTotal; i++) {
			if (children[i] == node) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Shifts the tail left by one and nulls the slot that is freed. It does nothing if the node is
	 * absent. The node's parent field is left unchanged.
	 */
	public final void removeChild(ViewLayout node) {
		final int index = indexOf(node);
		if (index >= 0) {
			childTotal--;
			System.arraycopy(children, index + 1, children, index, childTotal - index);
			children[childTotal] = null;
		}
	}

	/**
	 * The removal happens first, so indexOf(other) is taken on the already-shifted array. other
	 * must be a child of this widget.
	 */
	public final void moveBefore(ViewLayout node, ViewLayout other) {
		removeChild(node);
		insertChild(node, indexOf(other));
	}

	public final void moveAfter(ViewLayout node, ViewLayout other) {
		removeChild(node);
		insertChild(node, indexOf(other) + 1);
	}

	public void layout() {
		invalidate();
	}

	public void invalidate() {
		if (GameEngine.globals != null && GameEngine.globals.screen != null) {
			GameEngine.globals.screen.repaint();
		}
	}

	public final void setListener(Object listener) { this.listener = listener; }
	public final void bind(Object source) { listener = source; }
	public final void register(ViewLayout target) { listener = target; }
	public final void setAction(Object action) { this.action = action; }

	public final void scrollTo(short x, short y) {
		offsetX = x;
		offsetY = y;
		invalidate();
	}

	public final void scrollBy(short dx, short dy) {
		scrollTo((short) (offsetX + dx), (short) (offsetY + dy));
	}

	/**
	 * v[0]/v[1]: how far the item's leading (or trailing) edge lies outside the visible area on
	 * each axis, 0 when that edge is in view.
	 */
	public final void getOffset(short[] v, ViewLayout item, boolean trailing) {
		// Converts the item's position into this widget's content space. It adds each ancestor's
		// position minus its scroll, stopping at this widget, and then subtracts this widget's own
		// scroll. Example for trailing: item.x=50, width 20, this width 60, offsetX 0 gives
		// v[0]=max(0,70-60)=10. Example for leading: item.x=5 with offsetX 10 gives ix=-5, so
		// v[0]=-5.
		int ix = item.x, iy = item.y;
		for (Widget w = item.parent; w != null && w != this; w = w.parent) {
			ix += w.x - w.offsetX;
			iy += w.y - w.offsetY;
		}
		ix -= offsetX;
		iy -= offsetY;
		if (trailing) {
			v[0] = (short) Math.max(0, ix + item.width - width);
			v[1] = (short) Math.max(0, iy + item.height - height);
		} else {
			v[0] = (short) Math.min(0, ix);
			v[1] = (short) Math.min(0, iy);
		}
	}

	public final void scrollToItem(ViewLayout item, boolean trailing) {
		final short[] v = new short[2];
		getOffset(v, item, trailing);
		scrollBy(v[0], v[1]);
	}

	public final boolean containsId(short id) {
		for (int i = 0; i < childTotal; i++) {
			final ViewLayout node = children[i];
			if (node.id == id || node instanceof Widget && ((Widget) node).containsId(id)) {
				return true;
			}
		}
		return false;
	}

	/** The topmost visible node under the point key (x << 16 | y, in this widget's parent space). */
	public final ViewLayout resolve(int key, int index) {
		// The x half uses an arithmetic shift and the y half a short cast, so both keep their
		// sign. Example: key 30<<16|40 on a widget at (10,20) gives px=20, py=20.
		final int px = (key >> 16) - x, py = (short) key - y;
		if (!visible || px < 0 || py < 0 || px >= width || py >= height) {
			return null;
		}
		// Child widgets receive the point in content space, repacked with y masked to 16 bits, and
		// check their own visibility. Plain children are box-tested only if visible. If no child
		// is hit, the widget itself is returned, because the point lies inside it.
		for (int i = childTotal - 1; i >= 0; i--) {
			final ViewLayout node = children[i];
			final ViewLayout hit = node instanceof Widget
					? ((Widget) node).resolve((px + offsetX) << 16 | (py + offsetY) & 0xFFFF, index)
					: node.visible && px + offsetX >= node.x && py + offsetY >= node.y
							&& px + offsetX < node.getRight() && py + offsetY < node.getBottom() ? node : null;
			if (hit != null) {
				return hit;
			}
		}
		return this;
	}

	public void handlePointer(int type, boolean pressed, PointerEvent event) {
	}

	public void tick() {
		for (int i = 0; i < childTotal; i++) {
			children[i].tick();
		}
	}

	public void paint(ClipRenderer renderer) {
		// Does not check its own visible flag; a parent's loop checks it before calling. The clip
		// is saved here and restored at the end, so the track clip below never leaks to siblings.
		final int dx = x - offsetX, dy = y - offsetY;
		final short clipX = renderer.clipX, clipY = renderer.clipY, clipWidth = renderer.clipWidth, clipHeight = renderer.clipHeight;
		if (parent instanceof ListSlider && ((ListSlider) parent).track == this) {
			renderer.setClip(x, y, width, height); // a slider's track shows only the items scrolled into it
		}
		renderer.offsetX += dx;
		renderer.offsetY += dy;
		for (int i = 0; i < childTotal; i++) {
			if (children[i].visible) {
				children[i].paint(renderer);
			}
		}
		renderer.offsetX -= dx;
		renderer.offsetY -= dy;
		renderer.clipX = clipX;
		renderer.clipY = clipY;
		renderer.clipWidth = clipWidth;
		renderer.clipHeight = clipHeight;
	}

	/**
	 * Reads the base fields, then a child count. Each child chunk is built by
	 * GameEngine.readLayout and attached in turn, so the child order matches the asset order.
	 */
	public void readFields(AssetReader reader) {
		super.readFields(reader);
		final int total = reader.readInt();
		for (int i = 0; i < total; i++) {
			GameEngine.readLayout(reader.readChunk((byte) -1, true, false)).setParent(this);
		}
	}
}
