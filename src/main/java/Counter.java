/**
 * Number display: the index graphic followed by the index in digit tiles.
 */
public final class Counter extends Widget {
	public TileSet digits, indexGraphics;
	public int index;

	public Counter(TileSet digits, TileSet indexGraphics) {
		this.digits = digits;
		this.indexGraphics = indexGraphics;
	}

	public final void setIndex(int index) {
		this.index = index;
		invalidate();
	}

	/**
	 * With both tile sets null, paint draws nothing.
	 */
	public final void dispose() {
		setParent(null);
		digits = null;
		indexGraphics = null;
	}

	/**
	 * Frame 0 of the index graphic comes first, then one digit frame per decimal digit. Each frame
	 * is vertically centred and moves left by its width; for index 42, frames 4 and 2 are drawn.
	 */
	public void paint(ClipRenderer renderer) {
		int left = x;
		if (indexGraphics != null) {
			indexGraphics.drawFrame(0, renderer, left, y, indexGraphics.frameWidth(0), height, false, true);
			left += indexGraphics.frameWidth(0);
		}
		final String number = String.valueOf(index);
		for (int i = 0; digits != null && i < number.length(); i++) {
			final int digit = number.charAt(i) - '0';
			digits.drawFrame(digit, renderer, left, y, digits.frameWidth(digit), height, false, true);
			left += digits.frameWidth(digit);
		}
	}
}
