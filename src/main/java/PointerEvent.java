/**
 * A pointer position handed to handlePointer.
 */
public final class PointerEvent {
	public short x, y;

	public PointerEvent(short x, short y) {
		this.x = x;
		this.y = y;
	}

	public final short getX() { return x; }
	public final short getY() { return y; }
}
