/**
 * Marquee widget: while updating, its content is drawn a second time after itself plus a gap on the
 * sliding axis, so a cursor scrolling it past its end sees it wrap round.
 */
public class SlidingWidget extends Widget {
	public boolean horizontal, vertical, running;
	public short gapX, gapY;

	public final void setup(boolean horizontal, boolean vertical, short gapX, short gapY) {
		this.horizontal = horizontal;
		this.vertical = vertical;
		this.gapX = gapX;
		this.gapY = gapY;
	}
	public final void setHorizontal(boolean horizontal) { this.horizontal = horizontal; }
	public final void setVertical(boolean vertical) { this.vertical = vertical; }
	public final void startUpdates() { running = true; }
	public final void stopUpdates() { running = false; }

	public void paint(ClipRenderer renderer) {
		super.paint(renderer);
		if (running && (horizontal || vertical)) {
			final int axis = horizontal ? 0 : 1;
			final int range = Globals.rangeOf(this, axis);
			final int step = Helpers.rangeEnd(range) - Globals.rangeStart(range) + (horizontal ? gapX : gapY);
			renderer.offsetX += horizontal ? step : 0;
			renderer.offsetY += vertical ? step : 0;
			super.paint(renderer);
			renderer.offsetX -= horizontal ? step : 0;
			renderer.offsetY -= vertical ? step : 0;
		}
	}
}
