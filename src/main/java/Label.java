/**
 * Text leaf: draws its text in its font, wrapped to its width when wrap is set.
 */
public class Label extends ViewLayout {
	public TextBuffer text;
	public TileSet font;
	public short style;
	public byte alignment;
	public boolean wrap;
	/**
	 * Cached line count, recomputed whenever text, font, wrap or size changes; it is 0 without
	 * text or font.
	 */
	public int lineCount;

	public Label() {
	}

	public Label(int style) {
		this.style = (short) style;
	}

	/**
	 * Recounts lines at once, so lineCount matches the new text.
	 */
	public final void setText(TextBuffer text) {
		this.text = text;
		countLines();
	}
	public final void setValue(TextBuffer text) { setText(text); }
	public final void setFont(TileSet font) {
		this.font = font;
		countLines();
	}
	public final void setTileSet(TileSet font) { setFont(font); }
	public final void setFormat(TileSet font) { setFont(font); }
	public final void setStyle(short style) { this.style = style; }
	public final void setAlignment(byte alignment) { this.alignment = alignment; }
	public final void setWrap(boolean wrap) {
		this.wrap = wrap;
		countLines();
	}
	public final void setWrapping(boolean wrap) { setWrap(wrap); }
	public final void setTarget(Widget widget) { setParent(widget); }

	/**
	 * Recounts after resizing, because the wrapped line count depends on the width.
	 */
	public void setSize(short width, short height) {
		super.setSize(width, height);
		countLines();
	}

	public final short lineHeight() { return font == null ? 0 : (short) font.getLineHeight(); }
	public final short getStep() { return lineHeight(); }
	public final short textWidth() { return text == null || font == null ? 0 : (short) font.stringWidth(text); }

	/**
	 * Recounts lines for the same text, for when its contents changed in place.
	 */
	public final void flush() {
		setText(text);
	}

	private void countLines() {
		// Without wrapping the whole text counts as one line; with wrapping the font counts lines
		// at the current width.
		lineCount = text == null || font == null ? 0 : wrap ? font.lineCount(text, width) : 1;
	}

	public void paint(ClipRenderer renderer) {
		if (text == null || font == null) {
			return;
		}
		final int length = text.length();
		final int lineHeight = font.getLineHeight();
		int start = 0, top = y;
		// Each pass draws one line: it ends at the font's wrap point, or at the text end when wrap
		// is off, and nextLine gives the next start. Alignment 1 centres and 2 right-aligns; a
		// 60-wide line in a 100-wide label centres at x + 20.
		while (start < length) {
			final int end = wrap ? font.lineEnd(text, start, width) : length;
			final int lineWidth = font.charsWidth(text, start, end - start);
			final int left = x + (alignment == 1 ? (width - lineWidth) / 2 : alignment == 2 ? width - lineWidth : 0);
			font.drawText(renderer, text, left, top, start, end - start);
			top += lineHeight;
			start = font.nextLine(text, end);
		}
	}

	/**
	 * Fields are read in pack order: base fields, style, alignment, wrap, font, text. Text is set
	 * last so lineCount uses the font and wrap just read.
	 */
	public void readFields(AssetReader reader) {
		super.readFields(reader);
		style = reader.readShort();
		alignment = reader.readByte();
		wrap = reader.readBoolean();
		font = (TileSet) reader.readChunk((byte) -1, true, false);
		setText((TextBuffer) reader.readChunk((byte) -1, true, false));
	}
}
