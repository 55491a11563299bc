/*
 * Builds small widget trees by hand, without booting the app, and checks their rules for
 * scrolling, event bubbling, tear-down, selection and layout. The list helper makes a horizontal
 * slider whose track is 100 by 20 and whose items are 40 wide and placed end to end from x 0, so
 * scroll offsets can be worked out by hand. Events go in through dispatch with a code and a data
 * value, and results are read back from fields such as offsetX, selected, active and parent.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class UiTest {

	/**
	 * Items get ids 1 upward and x positions i*40, so five items span 200 on a 100-wide track.
	 * Both arrows are created but not attached.
	 */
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
		// At offset 0, nothing lies to the left, so prev is inactive; items run past the track's
		// right edge, so next is active.
		list.alignViewToItem();
		assertFalse(list.prevArrow.active);
		assertTrue(list.nextArrow.active);
		// -119 with data 2 brings item 2 into view: it spans 80 to 120, so the track shifts by 120
		// - 100 = 20.
		assertTrue(list.dispatch(list, -119, 2));
		assertEquals(20, list.track.offsetX);
		assertTrue(list.prevArrow.active);
		list.nextArrow.setParent(list);
		// Once attached to the list, the next arrow receives the -117 press, but the offset stays
		// at 20.
		list.nextArrow.dispatch(null, -117, 0);
		assertEquals(20, list.track.offsetX);
		assertTrue(list.dispatch(list, -121, 2));
		list.nextArrow.dispatch(null, -117, 0);
		// After -121 with data 2, the same press on the next arrow moves the offset from 20 to 60.
		assertEquals(60, list.track.offsetX);
		assertTrue(list.dispatch(list, -119, 1));
		// -119 with data 1 brings item 1 (40 to 80) into view from offset 60: its left edge needs
		// offset 40.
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
		// The content starts at x 10 and is 100 wide inside a 40-wide target. The end of -70
		// equals the content's right edge, 110, less the target's width of 40.
		cursor.configure(0, 0, 10, 0, 0);
		cursor.attachTarget(target);
		assertEquals(-10, cursor.shift);
		assertEquals(-70, cursor.end);
		assertEquals(10, target.offsetX);
		// After 590 time units, the shift reaches the end; 10 more units bring it back to the
		// start of -10.
		Entity.updateAll(0, 590);
		assertEquals(-70, cursor.shift);
		assertEquals(70, target.offsetX);
		Entity.updateAll(0, 10);
		assertEquals(-10, cursor.shift);
		assertEquals(10, target.offsetX);
		// Detaching the cursor puts the target's offset back to 0.
		cursor.attachTarget(null);
		assertEquals(0, target.offsetX);
	}

	@Test
	public void eventsBubbleToTheFirstHandler() {
		final int[] seen = new int[1];
		// The root records every code that reaches it but handles only -127.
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
		// -106 bubbles up to the root, which refuses it, so dispatch returns false and seen holds
		// -106.
		assertFalse(button.dispatch(button, -106, 0));
		assertEquals(-106, seen[0]);
		// After detaching, the intermediate widget is left with no children, so the expression
		// yields 0.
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
		// Dispatching -111 from third, with first as the source, unlinks and detaches first and
		// second while third stays in host.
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
		// A click on a row of kind -7 in a view of state 0 leaves the selection at 0. In state 1,
		// it steps the selection from 2 down to 1. A row of kind -5 in state 0 steps it from 1 up
		// to 2.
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

	@Test
	public void aListCutBelowItsCountAndAColumnShowItsArrowsOnItsOwnAxis() {
		final ListSlider cut = list(5);
		// Cutting the capacity to 3 also cuts the count to 3, and aligning the list afterwards
		// must still work.
		cut.setCapacity(3);
		assertEquals(3, cut.count);
		cut.alignViewToItem();
		// A column of five rows 20 high in a track 40 high, one step down.
		final ListSlider column = list(5);
		column.horizontal = false;
		column.track.setSize((short) 100, (short) 40);
		for (int i = 0; i < 5; i++) {
			column.items[i].setBounds((short) 0, (short) (i * 20), (short) 100, (short) 20);
		}
		column.alignViewToItem();
		assertTrue(column.nextArrow.active);
		// In a column, -119 moves the track along y: offsetY becomes 20 and the prev arrow turns
		// active.
		assertTrue(column.dispatch(column, -119, 4));
		assertEquals(20, column.track.offsetY);
		assertTrue(column.prevArrow.active);
	}

	@Test
	public void theShortcutTableHandsOutEachShortcutOnce() {
		final GameController table = new GameController(5);
		final ScenePanel panel = new ScenePanel(1, 0, 0, false);
		panel.bitmap = new Carousel();
		panel.bitmap.capacity = 3;
		panel.bitmap.items = panel.bitmap.newItemArray();
		final byte[] kinds = {-18, 0, -22};
		for (int i = 0; i < 3; i++) {
			final Element item = new Element();
			item.kind = kinds[i];
			panel.bitmap.setItem(i, item);
		}
		panel.bitmap.count = 3;
		// Items of kinds -18 and -22 get shortcuts -35 and -36. The loop maps values -32 to -37
		// onto bits 0 to 5, so 63 proves that each of the six values was handed out exactly once.
		table.buildShortcutTable(panel);
		assertEquals(-35, table.shortcuts.getValue(0));
		assertEquals(-36, table.shortcuts.getValue(2));
		int seen = 0;
		for (int i = 0; i < 6; i++) {
			seen |= 1 << -32 - table.shortcuts.getValue(i);
		}
		assertEquals(63, seen);
	}

	@Test
	public void aSpriteTellsItsOwnerOfAMoveOnlyWhenItsPlaceChanged() {
		final boolean[] moved = new boolean[1];
		final Entity owner = new Entity() {
			public void advance(int time, int delta) {
			}

			public void childChanged(int index, boolean move, AnimatedSprite sprite) {
				moved[0] |= move;
			}
		};
		final AnimatedSprite sprite = new AnimatedSprite() {
			public void advance(int time, int delta) {
			}
		};
		sprite.attach(owner, 0);
		// Changing the bounds of a hidden sprite commits without reporting a move to its owner.
		sprite.setVisibility(false);
		sprite.setBounds((short) 1, (short) 2, (short) 3, (short) 4);
		sprite.commitChange();
		assertFalse(moved[0]);
		sprite.frames[1] = 5;
		sprite.commitChange();
		// Writing frames[1] and committing again reports a move. getTop then gives 7, which equals
		// y 2 plus the 5 written to frames[1].
		assertTrue(moved[0]);
		assertEquals(7, sprite.getTop());
	}

	@Test
	public void aPressedTokenKeepsItsPlaceAmongItsSiblings() {
		final Widget board = new Widget();
		final SlotView first = new SlotView(1), second = new SlotView(1);
		first.setParent(board);
		second.setParent(board);
		final int state = second.state;
		// A press at (50, 60) leaves the token's state and its index among its siblings unchanged,
		// and sets its x to 50 - 28 = 22.
		second.handlePointer(1, true, new PointerEvent((short) 50, (short) 60));
		assertEquals(state, second.state);
		assertSame(second, board.child(1));
		assertEquals(50 - 28, second.x);
	}

	@Test
	public void aResizeEventSizesTheLinkedTargetAndItsBuffer() {
		final LinkedSceneHandler handler = new LinkedSceneHandler();
		handler.target = new Widget();
		handler.target.setBounds((short) 5, (short) 7, (short) 10, (short) 10);
		handler.buffer = new Label();
		final Element resize = new Element();
		resize.kind = -11;
		resize.setSize((short) 30, (short) 40);
		// A resize element of kind -11 sets the target's size to 30 by 40 and keeps its y of 7,
		// and the buffer takes the same width.
		handler.handleLinkEvent(resize);
		assertEquals(7, handler.target.y);
		assertEquals(30, handler.target.width);
		assertEquals(40, handler.target.height);
		assertEquals(30, handler.buffer.width);
	}

	@Test
	public void aNumberBecomesTextWhateverTheBufferType() {
		// A TextBuffer built from the number 42 with type 1 renders as "42".
		assertEquals("42", GameController.textOf(new TextBuffer(42, 1)));
	}
}
