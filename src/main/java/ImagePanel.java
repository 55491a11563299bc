/**
 * Widget framed by a sprite; mode is kept for the callers that build it.
 */
public class ImagePanel extends Widget {
	public byte mode;
	public DrawTarget sprite;
	public Object userData;
	/**
	 * modal makes onEvent report every event as handled; drawFrame lets the sprite frame be
	 * switched off while children still paint.
	 */
	public boolean modal, drawFrame = true;
	public short boundsX, boundsY, boundsWidth, boundsHeight;

	public ImagePanel(int mode) {
		this.mode = (byte) mode;
	}

	public final void setSprite(DrawTarget sprite) {
		this.sprite = sprite;
		invalidate();
	}
	public final void replaceSprite(DrawTarget sprite) { setSprite(sprite); }
	public final void setGeometry(short x, short y, short width, short height) { setBounds(x, y, width, height); }
	public final void setModal(boolean modal) { this.modal = modal; }

	/**
	 * Lays out straight after resizing, so children match the new size.
	 */
	public void setPreferredSize(short width, short height) {
		setSize(width, height);
		layout();
	}

	/**
	 * Keeps a copy of the last bounds set, in addition to the base class's geometry.
	 */
	public void setBounds(short x, short y, short width, short height) {
		super.setBounds(x, y, width, height);
		boundsX = x;
		boundsY = y;
		boundsWidth = width;
		boundsHeight = height;
	}

	/**
	 * Ignores the rectangle and invalidates the whole panel.
	 */
	public final void invalidate(short x, short y, short width, short height) {
		invalidate();
	}

	/**
	 * The base class gets the event first; a modal panel then reports it handled even when the
	 * base did not take it.
	 */
	public boolean onEvent(ViewLayout src, int code, int data) {
		return super.onEvent(src, code, data) || modal;
	}

	/**
	 * Stretches frame 0 of the sprite over the full bounds first, so children paint on top of it.
	 */
	public void paint(ClipRenderer renderer) {
		if (sprite != null && drawFrame) {
			sprite.drawFrame(0, renderer, x, y, width, height, true, true);
		}
		super.paint(renderer);
	}
}
