import static org.junit.Assert.*;

import org.junit.Test;

public class UiTest {

	private static ListSlider list(int items) {
		final ListSlider list = new ListSlider();
		list.track = new Widget();
		list.track.setParent(list);
		list.track.setSize((short) 100, (short) 20);
		list.capacity = items;
		list.items = list.newItemArray();
		for (int i = 0; i < items; i++) {
			final Element item = new Element();
			item.id = (short) (i + 1);
			item.selectable = true;
			item.setBounds((short) (i * 40), (short) 0, (short) 40, (short) 20);
			item.setParent(list.track);
			list.setItem(i, item);
		}
		list.count = items;
		list.nextArrow = new Element();
		list.prevArrow = new Element();
		return list;
	}

	@Test
	public void listSliderScrollsByKeysAndArrows() {
		final ListSlider list = list(5);
		list.alignViewToItem();
		assertFalse(list.prevArrow.active);
		assertTrue(list.nextArrow.active);
		assertTrue(list.dispatch(list, -119, 2));
		assertEquals(20, list.track.offsetX);
		assertTrue(list.prevArrow.active);
		list.nextArrow.setParent(list);
		list.nextArrow.dispatch(null, -117, 0);
		assertEquals(20, list.track.offsetX);
		assertTrue(list.dispatch(list, -121, 2));
		list.nextArrow.dispatch(null, -117, 0);
		assertEquals(60, list.track.offsetX);
		assertTrue(list.dispatch(list, -119, 1));
		assertEquals(40, list.track.offsetX);
	}

	@Test
	public void segmentCursorRunsToEndAndRestarts() {
		final Widget target = new Widget();
		target.setSize((short) 40, (short) 20);
		final Label content = new Label();
		content.setBounds((short) 10, (short) 0, (short) 100, (short) 20);
		content.setParent(target);
		final SegmentCursor cursor = new SegmentCursor();
		cursor.configure(0, 0, 10, 0, 0);
		cursor.attachTarget(target);
		assertEquals(-10, cursor.shift);
		assertEquals(-70, cursor.end);
		assertEquals(10, target.offsetX);
		Entity.updateAll(0, 590);
		assertEquals(-70, cursor.shift);
		assertEquals(70, target.offsetX);
		Entity.updateAll(0, 10);
		assertEquals(-10, cursor.shift);
		assertEquals(10, target.offsetX);
		cursor.attachTarget(null);
		assertEquals(0, target.offsetX);
	}

	@Test
	public void eventsBubbleToTheFirstHandler() {
		final int[] seen = new int[1];
		final Widget root = new Widget() {
			public boolean handleMessage(ViewLayout src, int code, int data) {
				seen[0] = code;
				return code == -127;
			}
		};
		final Element button = new Element();
		button.setParent(new Widget());
		button.parent.setParent(root);
		assertTrue(button.dispatch(button, -127, 1));
		assertFalse(button.dispatch(button, -106, 0));
		assertEquals(-106, seen[0]);
		button.setParent(null);
		assertEquals(0, root.child(0) instanceof Widget ? ((Widget) root.child(0)).childCount() : -1);
	}

	@Test
	public void sentinelTearsDownTheChainUpToItself() {
		final Widget host = new Widget();
		final Sentinel first = new Sentinel(), second = new Sentinel(), third = new Sentinel();
		first.next = second;
		second.next = third;
		first.setParent(host);
		second.setParent(host);
		third.setParent(host);
		third.dispatch(first, -111, -1);
		assertNull(first.next);
		assertNull(second.next);
		assertNull(first.parent);
		assertNull(second.parent);
		assertSame(host, third.parent);
	}
	@Test
	public void scrollingRowsStepTheirOptionsOnClick() {
		final View view = new View(1, 0);
		final Element row = new Element();
		row.kind = -7;
		row.active = true;
		new Label().setParent(row);
		final Carousel options = new Carousel();
		options.track = new Widget();
		options.track.setParent(options);
		options.capacity = 3;
		options.items = options.newItemArray();
		for (int i = 0; i < 3; i++) {
			final Element option = new Element();
			option.setParent(options.track);
			options.setItem(i, option);
		}
		options.count = 3;
		options.setParent(row);
		row.setParent(view);
		row.dispatch(row, -127, 1);
		assertEquals(0, options.selected);
		view.state = 1;
		options.select(2, false);
		row.dispatch(row, -127, 1);
		assertEquals(1, options.selected);
		row.kind = -5;
		view.state = 0;
		row.dispatch(row, -127, 1);
		assertEquals(2, options.selected);
	}
}
