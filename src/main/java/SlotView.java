/**
 * A widget that places itself at a base point plus a stored offset and keeps one packed state
 * integer: the upper bits form a sort key and the low four bits a status. Whenever the state
 * changes, it moves itself among its parent's children so its place follows the state values.
 * Binding loads its content from asset entries, sets its status from a participant's score and, in
 * mode 0, switches offset, joins a per-slot container and shows a marker per category. A type 1
 * press moves it to the pointer position.
 */
public final class SlotView extends Widget {

  public SlotView(int kind) {
    this.kind = (byte) kind;
    // Kind 1 gets the small offset; every other kind gets the larger offset with status flags 9
    // and no slot index yet.
    if (kind != 1) {
      initLarge();
      return;
    }
    initSmall();
  }

  public SlotView(short x, short y, int flags, int kind) {
    this.kind = (byte) kind;
    setPositionAndFlags(x, y, flags);
  }

  private void applyContent(ViewLayout node) {
    setSize(node.width, node.height);
    node.attachTo(this);
  }

  private void initSmall() {
    setPositionAndFlags((short) -28, (short) -37, 0);
  }

  private void initLarge() {
    setPositionAndFlags((short) -28, (short) -45, 9);
    // Stays -1 until bind sets the slot, so markers depend on bind having run.
    index = -1;
  }

  private short computeBaseY() {
    return (short) (y - offsetY);
  }

  private void disposeNow() {
    Helpers.dispose(this);
  }

  private void destroyNow() {
    destroyByKind();
  }

  private void applyMarker(int category, boolean shown) {
    // Six marker nodes per slot start at 82: slot 2, category 3 gives node 82 + 12 + 3 = 97.
    GameCore.findNode(GameCore.loadAsset(172053), 82 + index * 6 + category).setShown(shown);
  }

  private short computeBaseX() {
    return (short) (x - offsetX);
  }

  private int lowNibble() {
    return state & 0xf;
  }

  private void storeOffset(short x, short y) {
    offsetX = x;
    offsetY = y;
  }

  private void loadFrame(int entry) {
    loadEntry(GameCore.loadAsset(172053), entry);
  }

  private void applyEntry(AssetReader reader, int entry) {
    setContent(Helpers.createNode(reader.getEntry(entry)));
  }

  // The high bits of the state order the slot among its siblings, the low four bits hold its status.
  private void storeState(int high, int low) {
    int previous = state;
    int next = high << 4 | low;
    state = next;
    // Reordering runs only on a real change, so setting the same state leaves the child order
    // untouched.
    if (previous != next) {
      reorder(previous, next);
    }
  }

  private int highNibble() {
    return state >> 4;
  }

  private void moveNow(short x, short y, int high) {
    setNibbles(high, getLowNibble());
    // Screen position is base plus offset: base (100, 200) with offset (-28, -45) gives (72, 155).
    short newX = (short) (x + offsetX);
    short newY = (short) (y + offsetY);
    if (newX != x || newY != y) {
      setPosition(newX, newY);
    }
  }

  private void applyFrame(int frame, int mode) {
    if (mode == 0) {
      // Mode 0 switches to the offset that bind also uses for mode 0.
      setOffset((short) -30, (short) -46);
    }
    loadFrameNow(37 + frame);
    // Status restarts at 0 while the sort key is kept.
    setStatus(0);
  }

  private void applyStatus(int low) {
    setNibbles(getHighNibble(), low);
  }

  private void dispatchPointer(int type, boolean pressed, PointerEvent event) {
    if (pressed && type == 1) {
      // The press point becomes the new base point and the sort key is kept.
      moveTo(event.getX(), event.getY(), getHighNibble());
      return;
    }
    super.handlePointer(type, pressed, event);
  }

  private void reorderChildren(int previous, int next) {
    Widget container = parent;
    if (container == null) {
      return;
    }
    short count = container.getChildCount();
    int position;
    // Scans from the end for this widget's index, stopping at 0 if it is not found.
    for (position = count - 1; container.getChild(position) != this && position > 0; position--) {}
    // A lower state moves it before the first earlier sibling with a larger state; a higher one
    // moves it after the last later sibling with a smaller state. Siblings are all cast to
    // SlotView.
    if (next < previous) {
      for (int i = 0; i < position; i++) {
        SlotView other = (SlotView) container.getChild(i);
        if (other.getState() > next) {
          container.moveBefore(this, other);
          return;
        }
      }
    } else {
      for (int i = count - 1; i > position; i--) {
        SlotView other = (SlotView) container.getChild(i);
        if (other.getState() < next) {
          container.moveAfter(this, other);
          return;
        }
      }
    }
  }

  private void setPositionAndFlags(short x, short y, int flags) {
    offsetX = x;
    offsetY = y;
    setNibbles(67108864, flags);
  }

  private short getBaseY() {
    return computeBaseY();
  }

  private void destroyByKind() {
    // Kind 2 is left alone by destroy.
    if (kind != 2) {
      disposeNow();
    }
  }

  private int getState() {
    return state;
  }

  private void showMarker(int category, boolean shown) {
    applyMarker(category, shown);
  }

  public final void setContent(ViewLayout node) {
    applyContent(node);
  }

  public final void destroy() {
    destroyNow();
  }

  private short getBaseX() {
    return computeBaseX();
  }

  private int getLowNibble() {
    return lowNibble();
  }

  private void setOffset(short x, short y) {
    storeOffset(x, y);
  }

  private void loadFrameNow(int entry) {
    loadFrame(entry);
  }

  private void loadEntry(AssetReader reader, int entry) {
    applyEntry(reader, entry);
  }

  private void setNibbles(int high, int low) {
    storeState(high, low);
  }

  private int getHighNibble() {
    return highNibble();
  }

  public final void moveTo(short x, short y, int high) {
    moveNow(x, y, high);
  }

  public final void showFrame(int frame, int mode) {
    applyFrame(frame, mode);
  }

  public final void setStatus(int low) {
    applyStatus(low);
  }

  private void reorder(int previous, int next) {
    reorderChildren(previous, next);
  }

  public final void copyFrom(SlotView other) {
    copyNow(other);
  }

  private void copyNow(SlotView other) {
    // Recovers the other's base point by subtracting its offset, then applies this widget's own
    // offset and takes the other's sort key.
    moveTo(other.getBaseX(), other.getBaseY(), other.getHighNibble());
  }

  public final void handlePointer(int type, boolean pressed, PointerEvent event) {
    dispatchPointer(type, pressed, event);
  }

  public final void showMarkers(Level participant) {
    applyMarkers(participant);
  }

  public final void bind(Level participant, int slot, int mode) {
    bindNow(participant, slot, mode);
  }

  private void bindNow(Level participant, int slot, int mode) {
    this.index = slot;
    // Content comes from entry 33 + slot, whereas showFrame uses 37 + frame.
    loadFrameNow(33 + slot);
    // The score's sort key becomes the low status bits, so it must fit in four bits.
    setStatus(GameCore.sortKey(participant.score));
    if (mode == 0) {
      setOffset((short) -30, (short) -46);
      Helpers.findContainer(GameCore.loadAsset(172053), 78 + slot).add(this);
      showMarkers(participant);
    }
  }

  private void applyMarkers(Level participant) {
    // Walks the six category positions, showing or hiding each marker by whether the participant
    // supports it.
    for (int i = 5; i >= 0; i--) {
      int category = GameCore.categoryAt(i);
      showMarker(category, participant.supports(category));
    }
  }

  public int index;
  public int state;
  public short offsetY;
  public byte kind;
  public short offsetX;
}
