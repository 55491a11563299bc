/**
 * A panel whose behaviour branches on a mode byte set at construction: mode 0 builds only an
 * eight-entry margin table and an inner layout widget, mode 1 adds a wrapping text label (hidden
 * at first) and a slider made from an asset sheet, and any other mode adds the label without the
 * slider. Placement sets the body sprite and geometry and can add a title overlay and title label;
 * the overlay sprite's height becomes the span reserved at the top. Measuring text sets a
 * preferred size capped at 353 by 576, and layout fits the inner widget inside the margins,
 * resizes the overlay and repositions the title. The sign of the span records whether the title
 * area is open.
 */
public class ChildPanel extends ImagePanel {

  public ChildPanel(int i) {
    super(1);
    mode = (byte) i;
    switch (i) {
      case 1:
        initialize();
        return;

      default:
        initFrame();
        return;

      case 0:
        initLayout();
        return;
    }
  }

  public final void initialize() {
    initFrame();
    // The sheet must be loaded before refreshShape, because createShape builds the slider from it.
    sheet = GameCore.loadAsset(122895);
    refreshShape();
    setFlagAll(false);
  }

  public final Widget getOverlay() {
    return overlay;
  }

  public final short getSpan() {
    return computeSpan();
  }

  /**
   * Each margin write triggers a full relayout, so initLayout's loop lays the panel out once per
   * entry.
   */
  public final void storeSize(int i, short value) {
    sizes[i] = value;
    relayout();
  }

  public final void relayoutCore() {
    layout();
  }

  public final Widget getLayout() {
    return layout;
  }

  public final void setMode(int i) {
    setStyle(i);
  }

  public final short computeSpan() {
    // A negative span (collapsed) gives a span of 0.
    return GameController.maxShort((short) 0, span);
  }

  public final short getSize(int i) {
    return readSize(i);
  }

  public final void markFirstState() {
    applyFirstState();
  }

  public final short readSize(int i) {
    return sizes[i];
  }

  public final boolean isOpen() {
    return checkOpen();
  }

  /**
   * Open only for a strictly positive span, so a panel that never got an overlay (span 0) reads as
   * closed.
   */
  public final boolean checkOpen() {
    return span > 0;
  }

  public final int getMeasure() {
    return measureNow();
  }

  public final void setReversed(boolean flag) {
    toggleSign(flag);
  }

  public final void dispose() {
    disposeNow();
  }

  public final void disposeNow() {
    disposeByMode();
  }

  public final void setEnabled(boolean flag) {
    applyEnabled(flag);
  }

  /**
   * Dereferences overlay and viewport, so the panel must have been placed with the overlay flag
   * set first.
   */
  public final void applyEnabled(boolean flag) {
    setReversed(flag);
    overlay.setShown(flag);
    viewport.setShown(flag);
  }

  /**
   * Asset sheet read in initialize for mode 1; createShape builds the slider from it.
   */
  public AssetReader sheet;

  /**
   * Height reserved for the title area: positive when open, negated while collapsed, 0 while no
   * overlay exists.
   */
  public short span;

  public ImagePanel overlay;

  public ListSlider shape;

  public Widget layout;

  public Label viewport;

  public byte mode;

  public Label frame;

  /**
   * Margins: 0 and 1 are left and right, 2 and 3 top and bottom, 4 and 5 the title label's side
   * insets, 6 an extra vertical offset for the title.
   */
  public short sizes[];

  public final void placeChildSimple(short x, short y, short width, short height, int i) {
    placeChildWith(x, y, width, height, i, null);
  }

  public final void placeChildAnimated(short x, short y, short width, short height, int i) {
    placeChildWith(x, y, width, height, i, null);
  }

  /**
   * Both branches end in configure with the overlay requested, and configure dispatches on mode
   * again.
   */
  public final void placeChildWith(short x, short y, short width, short height, int i, Object obj) {
    if (mode != 0) {
      placeAnimatedWith(x, y, width, height, i, obj);
      return;
    }
    placeSimpleWith(x, y, width, height, i, obj);
  }

  public final void placeSimpleWith(short x, short y, short width, short height, int i, Object obj) {
    configure(x, y, width, height, i, obj, true);
  }

  public final void placeAnimatedWith(short x, short y, short width, short height, int i, Object obj) {
    configure(x, y, width, height, i, obj, true);
  }

  public final void updateFrame(int i) {
    AssetReader assetReader = GameCore.loadAsset(122895);
    if (overlay != null) {
      // Style index i selects sprite 11 + i for the overlay and 5 + i for the body, so i = 2 uses
      // entries 13 and 7.
      overlay.replaceSprite(GameCore.getSprite(assetReader, 11 + i));
    }
    // The body sprite is replaced only for indexes below 6; the overlay still changes for larger
    // ones.
    if (i < 6) {
      replaceSprite(GameCore.getSprite(assetReader, 5 + i));
    }
  }

  /**
   * Mode 1 detaches the slider, then the frame label, then the panel itself; other nonzero modes
   * skip the slider; mode 0 has no frame label and is disposed directly.
   */
  public final void disposeByMode() {
    if (mode != 0) {
      if (mode != 1) {
        detachFrame();
        return;
      }
      detachSelf();
      return;
    }
    detach();
  }

  public final void updateAndPlace(int i) {
    updateSlot(i);
    Helpers.applyStyle(shape, i);
  }

  public final void updateSlot(int i) {
    updateFrame(i);
    if (i < 6) {
      setData(GameCore.formatFor(i));
    }
  }

  public final void setDataPlain(TileSet format) {
    frame.setFormat(format);
  }

  public final void setDataWithSlot(TileSet format) {
    setDataPlain(format);
    ((Label) shape.getItem(0)).setFormat(format);
  }

  public final void placeChildShown(short x, short y, short width, short height, int i, Object obj, boolean flag) {
    AssetReader assetReader = GameCore.loadAsset(122895);
    super.setSprite(GameCore.getSprite(assetReader, 5 + i));
    setGeometry(x, y, width, height);
    userData = obj;
    // Without the flag no overlay or title label exists and span keeps its previous value.
    if (flag) {
      ImagePanel panel = new ImagePanel(2);
      DrawTarget sprite = GameCore.getSprite(assetReader, 11 + i);
      // The overlay sprite height becomes span, the height that later layout reserves at
      // the top.
      span = sprite.frameHeight(0);
      panel.setSprite(sprite);
      // The overlay spans the full width at the top, exactly span pixels tall.
      panel.setBounds((short) 0, (short) 0, width, span);
      panel.attachTo(this);
      overlay = panel;
      TileSet format = Helpers.loadFormat(assetReader, 4);
      Label label = new Label();
      label.setFormat(format);
      label.attachTo(this);
      viewport = label;
      updateLayout();
    }
  }

  public final void placeChildVisible(short x, short y, short width, short height, int i, Object obj, boolean flag) {
    placeChildShown(x, y, width, height, i, obj, flag);
    if (flag) {
      // With an overlay the top margin grows by the span so content starts below the title: a
      // margin of 6 and a span of 20 give 26.
      setSize(2, (short) (getSpan() + getSize(2)));
      layout();
    }
    setData(GameCore.formatFor(i));
    // The frame label built in initFrame is first attached here, inside the inner layout widget.
    frame.attachTo(layout);
  }

  public final void updateLayout() {
    if (mode != 0) {
      // Frame modes also stretch the text label across the inner layout's width after positioning
      // the title.
      updateAndPosition();
    } else {
      positionFrame();
    }
  }

  public final void placeChild(short x, short y, short width, short height, int i) {
    if (mode != 0) {
      placeChildAnimated(x, y, width, height, i);
      return;
    }
    placeChildSimple(x, y, width, height, i);
  }

  public final void createShape() {
    shape = Helpers.createSlider(sheet, 18);
  }

  public final boolean handleSliderEvent(ViewLayout node, int i, int j) {
    boolean handled = false;
    // The slider gets the event first only while the panel is active; if it declines, the base
    // handler decides.
    if (active) {
      handled = shape.dispatchEvent(node, i, j);
    }
    if (!handled && !super.handleEvent(node, i, j)) {
      return false;
    }
    return true;
  }

  public final void refreshShape() {
    createShape();
  }

  public final void relayout() {
    relayoutCore();
  }

  public final void initLayout() {
    sizes = new short[8];
    layout = new Widget();
    for (int i = 0; i < 8; i++) {
      setSize(i, (short) Helpers.panelMargins[i]);
    }
    // The inner widget is attached only after all eight margins have been seeded from
    // Helpers.panelMargins.
    layout.attachTo(this);
  }

  public final void setVisible(boolean flag) {
    setVisibleBase(flag);
  }

  public final void setSize(int i, short value) {
    storeSize(i, value);
  }

  public final void initFrame() {
    initLayout();
    frame = new Label();
    frame.setWrapping(true);
  }

  /**
   * Routes to applyStyle, which picks the sprite and format updates that fit the mode.
   */
  public final void setStyle(int i) {
    applyStyle(i);
  }

  public final void configure(short x, short y, short width, short height, int i, Object obj, boolean flag) {
    if (mode != 0) {
      placeChildVisible(x, y, width, height, i, obj, flag);
      return;
    }
    placeChildShown(x, y, width, height, i, obj, flag);
  }

  public final void setData(TileSet format) {
    if (mode != 1) {
      setDataPlain(format);
      return;
    }
    setDataWithSlot(format);
  }

  public final boolean handleEvent(ViewLayout node, int i, int j) {
    if (mode != 1) {
      return super.handleEvent(node, i, j);
    } else {
      return handleSliderEvent(node, i, j);
    }
  }

  public final void setFrameFlag(boolean flag) {
    frame.setShown(flag);
  }

  public final void setFlagAll(boolean flag) {
    setFrameFlag(flag);
  }

  public final void paintMeasured(TextBuffer text) {
    measureAndPlace(text);
  }

  public final void paintStack(TextBuffer text) {
    paintViewport(text);
  }

  public final void paintMarked(TextBuffer text) {
    paintWithMark(text);
  }

  public final void paintWithMark(TextBuffer text) {
    paintStack(text);
    markFirstState();
  }

  public final void paintViewport(TextBuffer text) {
    viewport.setText(text);
  }

  public final void drawFrame(TextBuffer text) {
    frame.setText(text);
  }

  public final void drawBounded(TextBuffer text, short x, short y, short width, short height) {
    drawInBounds(text, x, y, width, height);
  }

  public final void drawInBounds(TextBuffer text, short x, short y, short width, short height) {
    ListSlider slider = shape;
    slider.attachTo(this);
    slider.setBounds(x, y, width, height);
    ((Widget) slider.getChild(0)).setSize(width, height);
    Widget child = (Widget) slider.getChild(1);
    child.setPosition((short) ((width - child.width) / 2), child.y);
    GameController.layoutTextList(slider, new TextBuffer(text, 4));
  }

  public final void setVisibleBase(boolean flag) {
    super.setVisible(flag);
  }

  public final void applyStyle(int i) {
    if (mode != 0) {
      if (mode != 1) {
        updateSlot(i);
        return;
      }
      updateAndPlace(i);
      return;
    }
    updateFrame(i);
  }

  public final void applyFirstState() {
    viewport.setAlignment((byte) 1);
  }

  public final void updateAndPosition() {
    positionFrame();
    frame.setBounds((short) 0, (short) 0, layout.width, frame.height);
  }

  public final void positionFrame() {
    short lineHeight = (short) viewport.font.getLineHeight();
    // Centres the line in the title span, then adds margin 6: span 30, line height 14 and offset 2
    // give top 10. A collapsed panel uses span 0 here.
    short top = (short) ((getSpan() - lineHeight) / 2 + sizes[6]);
    // Width leaves out both title insets, margins 4 and 5.
    viewport.setBounds(sizes[4], top, (short) (width - sizes[4] - sizes[5]), lineHeight);
  }

  public final void paint(TextBuffer text) {
    drawFrame(text);
  }

  public final void paintContent(TextBuffer text) {
    paintBorder(text);
  }

  public final void paintBorder(TextBuffer text) {
    paintMeasured(text);
    // Text sits inside the side margins and below the top margin plus the title span; its height
    // loses the span and both vertical margins.
    drawBounded(text, getSize(0), (short) (getSize(2) + getSpan()), (short) (width - getSize(0) - getSize(1)), (short) (height - getSpan() - getSize(2) - getSize(3)));
  }

  public final int measureNow() {
    return viewport.font.stringWidth(viewport.text);
  }

  // A negative span keeps the overlay height while the panel is collapsed.
  public final void toggleSign(boolean flag) {
    // Negates only when the current state differs from the flag, so repeating a call changes
    // nothing; a zero span stays zero and never reads as open.
    if (isOpen() != flag) {
      span = (short) -span;
    }
  }

  public final void measureAndPlace(TextBuffer text) {
    short span = getSpan();
    // The title needs its text width plus 8, counted only while open.
    int titleWidth = isOpen() ? getMeasure() + 8 : 0;
    int textWidth = frame.font.stringWidth(text);
    int panelWidth = Math.max(textWidth + getSize(0) + getSize(1), titleWidth);
    // Wider content is clamped to 353 and the text then wraps to that width less the side margins:
    // text 400 with margins 6 and 6 gives 412, clamped to 353 with wrap width 341.
    if (panelWidth > 353) {
      panelWidth = 353;
      textWidth = 353 - getSize(0) - getSize(1);
    }
    // Height adds the wrapped text height, both vertical margins and the clamped span, then is
    // capped at 576.
    int panelHeight = Helpers.measureHeight(text, frame.font, textWidth) + getSize(2) + getSize(3) + span;
    if (panelHeight > 576) {
      panelHeight = 576;
    }
    setPreferredSize((short) panelWidth, (short) panelHeight);
    updateLayout();
  }

  public final void doLayout() {
    // The base layout runs first so width and height are current before the inner widget is fitted
    // to the margins.
    super.layout();
    short left = getSize(0);
    short top = getSize(2);
    int layoutWidth = width - getSize(1) - left;
    int layoutHeight = height - getSize(3) - top;
    layout.setBounds(left, top, (short) layoutWidth, (short) layoutHeight);
    if (overlay != null) {
      // The overlay is never taller than the panel. While span is negative, its current height is
      // kept.
      overlay.setSize(width, GameController.minShort(height, GameController.maxShort(overlay.height, span)));
      updateLayout();
    }
  }

  public final void layout() {
    doLayout();
  }

  public final void detach() {
    Helpers.dispose(this);
  }

  public final void detachSelf() {
    shape.attachTo(null);
    detachFrame();
  }

  public final void detachFrame() {
    frame.attachTo(null);
    detach();
  }

}
