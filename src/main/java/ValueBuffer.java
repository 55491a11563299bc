/**
 * Ints passed through a property command: the writer fills it, the reader takes them in order.
 */
public final class ValueBuffer {
	public int[] values = new int[4];
	public int count, position;

	public final void write(int[] source, int total) {
		for (int i = 0; i < total; i++) {
			if (count == values.length) {
				final int[] grown = new int[count * 2];
				System.arraycopy(values, 0, grown, 0, count);
				values = grown;
			}
			values[count++] = source[i];
		}
	}

	public final void read(int[] target, int total) {
		for (int i = 0; i < total; i++) {
			target[i] = values[position++];
		}
	}
}
