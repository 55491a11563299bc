/**
 * Keeps up to capacity ViewLayout items, the first count of them in use, inside a track widget
 * that scrolls along one axis. Arrow clicks and direction keys reach onEvent and go through
 * scrollByStep to moveSelection. moveSelection scrolls the track to the next or previous
 * selectable item and reports event -106. alignViewToItem snaps or centres the track and then
 * refreshes the arrows from the offsets of the first and last visible items. The scrolling flag,
 * set by key events, blocks arrow-click scrolling. readFields loads every field from an
 * AssetReader and aligns once loading is complete.
 */
public class ListSlider extends Widget {

	public Widget track;   //滚动的View
	public boolean horizontal = true; //此实例的滚动进行方向
	public boolean centered;
	public int count;
	
	public int capacity;		//最大容量
	public ViewLayout[] items;
	public Element prevArrow;
	public Element nextArrow;
	
	public boolean scrolling;
	
	public void updateArrows() {
		// Only nextArrow is null-checked, so prevArrow must be set whenever nextArrow is. An empty
		// list leaves both arrows as they were.
		if(nextArrow !=null && count>0){
			final short[] v = GameController.newPair();
			
			//判断第一个可视Item是否在可见区域内
			track.getOffset(v, firstVisibleItem(), false);
			//如果Item在可见区域左/上内,显示左/上按钮
			prevArrow.setActive((horizontal ? GameController.firstShort(v) : GameController.secondInt(v))<0);
			//顯示下/右按鈕
			track.getOffset(v, lastVisibleItem(), true);
			
			// The two arrows are decided independently, so both can be active at once. The next
			// arrow needs a positive far-edge offset on the scroll axis.
			nextArrow.setActive((horizontal ? GameController.firstShort(v) : GameController.secondInt(v))>0);
		}
		
	}

	public final void setArrowsEnabled(int enabled){
		if(null !=nextArrow){
			nextArrow.setEnabled(enabled!=0);
			prevArrow.setEnabled(enabled!=0);
		}
	}
	
	/**
	 * Sets visibility, not activity. Both arrows are hidden when the list is empty, or when the
	 * first item's near-edge offset and the last item's far-edge offset are zero on both axes;
	 * otherwise both are shown.
	 */
	public final void updateArrowEnabled(){
		if(null != nextArrow){
			boolean flag = false;
			if(count>0){
				final short[] v = GameController.newPair();
				track.getOffset(v, firstVisibleItem(), false);
				flag = GameController.secondInt(v)==0 
						&& GameController.firstShort(v)==0 ;
				track.getOffset(v, lastVisibleItem(), true);
				flag = !(flag && GameController.secondInt(v)==0 
						&& GameController.firstShort(v)==0);
			}
			nextArrow.setVisible( flag	);
			prevArrow.setVisible( flag	);
		}
	}
	
	public void scrollByStep(int step) {
		moveSelection(step, true);
	}
	
	/**
	 * Codes -109 and keys that yield a step return true, and -128 returns false. The -125 branch
	 * and unhandled codes fall through to super.onEvent.
	 */
	public boolean onEvent(ViewLayout src, int widgetCode, int eventCode) {
		if(-109 == widgetCode){
			alignViewToItem();
			return true;
		}else if(-128 == widgetCode){
			setArrowsEnabled(eventCode);
			return false;
		}else if(-125 == widgetCode){
			final boolean next = (null != nextArrow) && nextArrow.isSource(src);
			final boolean prev = (null != prevArrow) && prevArrow.isSource(src);
			// Arrow event codes 0 and 3 only report event -106 with value 1. Codes 1 and 2 scroll
			// one step, unless a key-driven scroll has set scrolling.
			if((0 == eventCode || 3 == eventCode) && (next|prev) ){
				sendEvent(this, -106, 1);
			}else if((1 == eventCode || 2 == eventCode) && !scrolling){
				if(next){
					scrollByStep(1);
				}else if(prev){
					scrollByStep(-1);
				}
			}
		}else if(-121 == widgetCode 
				|| -120 == widgetCode
				|| -119 == widgetCode){
			// Key direction depends on the axis: horizontal takes event codes 1 and 2, vertical
			// takes 3 and 4. Any other pairing leaves step 0 and goes to onScrollRequest. For
			// example, horizontal -119 with code 2 gives step 1.
			int step = 0;
			if(horizontal){
				if(1==eventCode){
					step = -1;
				}else if(2==eventCode){
					step = 1;
				}
			}else{
				if(3==eventCode){
					step =-1;
				}else if(4==eventCode){
					step=1;
				}
			}
			
			if(step != 0){
				if(count<=0){
					return true;
				}
				
				Element arrow = null;
				if(null != nextArrow){
					arrow = step==1?nextArrow:prevArrow;
					// scrolling becomes true for -120 and -119 and false for -121, and the arrow's
					// pressed state mirrors it. While it is true, arrow click codes 1 and 2 are
					// ignored.
					arrow.setPressed(scrolling=(-121 != widgetCode));
					
				}else if(-121 == widgetCode){
					sendEvent(this, -106, 1);
				}
				
				// Only -119 moves the list; -120 and -121 just update arrow state.
				if(-119 == widgetCode){
					scrollByStep(step);
				}
				
				return true;
			}
			
			if(onScrollRequest(widgetCode, eventCode)){
				return true;
			}
		}
		return super.onEvent(src, widgetCode, eventCode);
	}

	public final void setCapacity(int max) {
		capacity = max;
		final ViewLayout[] src = items;
		final ViewLayout[] des = newItemArray();
		
		// Only the first min(capacity, count) entries carry over, and count drops to match; e.g.
		// capacity 4 with count 6 copies 4. The rest of the new array stays null.
		final int kept = (capacity<count)?capacity:count;
		for(int i=0;i<kept;++i){
			des[i] = src[i];
		}
		
		items = des;
		count = kept;
	}
	
	public final void setItem(int idx, ViewLayout item) {
		items[idx] = item;
	}
	public final ViewLayout getItem(int idx) {
		return items[idx];
	}
	
	public final short getContentSize() {
		if(horizontal){
			return horizontalSpan();
		}
		return verticalSpan();
	}
	
	/**
	 * With items present, scrolls the track on the scroll axis only and keeps its current offset
	 * on the other axis. refresh runs even when the list is empty.
	 */
	public final void alignViewToItem(){
		if(count>0){
			final ViewLayout first = firstVisibleItem();
			final ViewLayout last = lastVisibleItem();
			
			final Widget v = track;
			final boolean scrollable = horizontal
					?(horizontalSpan() > v.width)
					:(verticalSpan()>v.height);
			
			int xOffset = v.offsetX, yOffset = v.offsetY;
			// Centering applies only when the items fit. Size 200, first edge 10 and last far edge
			// 150 give (10+150-200)/2 = -20.
			if(centered && !scrollable){
				if(horizontal){
					xOffset = (short)((first.x + last.getRight() - v.width)/2);
				}else{
					yOffset = (short)((first.y + last.getBottom() - v.height)/2);
				}
					
					
			}else{
				if(horizontal){
					xOffset = first.x;
				}else{
					yOffset = first.y;
				}
			}
			
			v.scrollTo((short)xOffset, (short)yOffset);
		}
		refresh();
	}
	
	public final ViewLayout[] newItemArray(){
		return new ViewLayout[capacity];
	}
	

	/**
	 * Returns the lowest-index selectable item whose id the track contains. If none matches it
	 * returns items[0], even when that item is unselectable, so at least one item is needed.
	 */
	public final ViewLayout firstVisibleItem(){
		final ViewLayout[] list = items;
		
		for(int i=0;i<count;++i){
			if(list[i].selectable
					&& track.containsId(list[i].id)){
				return list[i];
			}
		}
		
		return list[0];
	}
	
	public final ViewLayout lastVisibleItem(){
		final ViewLayout[] list = items;
		for(int i=count-1;i>=0;--i){
			if(list[i].selectable 
					&& track.containsId(list[i].id)){
				return list[i];
			}
		}
		
		return items[count-1];
	}
	
	public final short horizontalSpan(){
		final ViewLayout last = lastVisibleItem();
		final short x = last.getX();
		return (short)(last.width + x - firstVisibleItem().getX());
	}
	public final short verticalSpan(){
		final ViewLayout last = lastVisibleItem();
		final short y = last.getY();
		return (short)(last.height + y - firstVisibleItem().getY());
	}
	
	public final void refresh(){
		updateArrowEnabled();
		updateArrows();
	}
	
	// 按方向(1向后, 其他向前)滚动到下一个可选的Item
	public void moveSelection(int direction, boolean onlySelected){
		int select = -1;
		// Forward searches from the start for the first selectable item with a positive far-edge
		// offset. Backward searches from the end for the last selectable item with a negative
		// near-edge offset. No match means no scroll, no arrow update and no event.
		final short[] v = GameController.newPair();
		final ViewLayout[] list = items;
		if(direction==1){
			for(int i=0;i<count;++i){
				track.getOffset(v, list[i], true);
				if((horizontal ? (GameController.firstShort(v) > 0)
						: (GameController.secondInt(v) > 0)) 
						&& list[i].selectable) 
				{
					select = i;
					break;
				}
			}
		}else{
			for(int i=count-1;i>=0;--i){
				track.getOffset(v, list[i], false);
				if((horizontal ? (GameController.firstShort(v) < 0)
						: (GameController.secondInt(v) < 0)) 
						&& list[i].selectable) 
				{
					select = i;
					break;
				}
			}
		}
		if(select >= 0){
			if(list[select] instanceof Label){
				// A Label scrolls by its own step times direction instead of aligning to the
				// item.
				final int delta = direction*(((Label)list[select]).getStep())	;
				track.scrollBy((short) 0, (short)delta);
			}else{
				track.scrollToItem((items[select]), 1==direction);
			}
			
			updateArrows();
			
			sendEvent(this, -106, 0);
			
		}
		
	}
	
	public boolean onScrollRequest(int event, int way){
		//不处理
		return false;
	}
	
	/**
	 * The order of reads must match the stream: next arrow and previous arrow (tag 0x61), track
	 * (0x44), horizontal, centered, count, capacity, then count item chunks (0xC6).
	 */
	public void readFields(AssetReader reader) {
		super.readFields(reader);
		
		nextArrow = GameEngine.readArrow(reader.readChunk((byte) 0x61, true, false));
		prevArrow = GameEngine.readArrow(reader.readChunk((byte) 0x61, true, false));
		track = GameEngine.readWidget(reader.readChunk((byte) 0x44, true, false));

		horizontal = reader.readBoolean();
		centered = reader.readBoolean();
		
		count = reader.readInt();
		capacity = reader.readInt();
		// The array is sized from the capacity just read, so a count above capacity makes setItem
		// throw.
		items = newItemArray();
		
		for(int i=0;i<count;++i){
			setItem(i, GameEngine.readLayout(reader.readChunk((byte) 0xC6, true, false)));
		}
		
		if(AssetReader.isComplete()){
			alignViewToItem();
		}
	}
	

}
