/**
 * Image leaf: draws one frame of its sheet at its position.
 */
public class ImageNode extends ViewLayout {
	/**
	 * Sheet to draw from; null draws nothing.
	 */
	public DrawTarget image;
	public int frame;
	public short posX, posY;

	/**
	 * Resizes to the current frame's size only when neither dimension is fixed. A null image
	 * leaves the size as it was.
	 */
	public final void setSource(DrawTarget image) {
		this.image = image;
		if (image != null && !fixedWidth && !fixedHeight) {
			setSize(image.frameWidth(frame), image.frameHeight(frame));
		}
	}

	/**
	 * Also records the position in posX and posY after the base class has applied it.
	 */
	public void setPosition(short x, short y) {
		super.setPosition(x, y);
		posX = x;
		posY = y;
	}

	public void handleCommand(int property, boolean apply, ValueBuffer values) {
	}

	public void paint(ClipRenderer renderer) {
		if (image != null) {
			image.drawFrame(frame, renderer, x, y, width, height, fixedWidth, fixedHeight);
		}
	}

	/**
	 * Reads the base fields, then the image chunk, then the frame index; the pack must hold them
	 * in this order.
	 */
	public void load(AssetReader reader) {
		super.readFields(reader);
		image = (DrawTarget) reader.readChunk((byte) -1, true, false);
		frame = reader.readInt();
	}

	/**
	 * Sends reads through load, so a subclass that overrides load changes how this node is read.
	 */
	public final void readFields(AssetReader reader) {
		load(reader);
	}
}
