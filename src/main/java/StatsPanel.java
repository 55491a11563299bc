/**
 * Fills a statistics page from the current StatTable. updateLayout attaches three carousels
 * (reader entries 4 to 6) and sizes two groups of six rows to the widest of labels 11 to 16. The
 * first group draws success-over-attempt bars with percent text. The second draws bars scaled
 * against per-category constants with score text. Best scores, wins and streak go to painters 54
 * to 58. Each row's two created Labels are kept in the slot arrays so clearSlots can detach them
 * later. Input goes to the carousel matching the selected entry before the base panel.
 */
public final class StatsPanel extends ScenePanel {
    public final void updateLayout() {
        AssetReader reader = this.reader;
        TileSet iconTiles = GameController.getTileSet(reader, 53);
        StatTable stats = GameController.getCurrent().stats();
        StatTable best = stats.getNested();
        StatTable record = stats.getActive();
        Carousel btnLabels = GameEngine.getBitmapAt(reader, 4);
        GameController.layoutList(btnLabels, 29, 0, true, true);
        this.attachBitmap(btnLabels);
        Carousel btnValues = GameEngine.getBitmapAt(reader, 5);
        GameController.layoutList(btnValues, 29, 0, true, true);
        this.attachBitmap(btnValues);

        // widest label of the first column
        short maxIconWidth = 0;
        int idx = 0;
        // Only labels 11 to 16 are measured, yet the second group's labels 29 to 34 are given the
        // same width further down.
        while (idx < 6) {
            Label p = GameEngine.getPainter(reader, 11 + idx);
            short w = p.textWidth();
            if (w > maxIconWidth) {
                maxIconWidth = w;
            }
            idx++;
        }

        this.setHeaderValue(record.getSuccessRate());

        idx = 0;
        while (idx < 6) {
            ViewLayout p = GameEngine.getPainter(reader, 11 + idx);
            p.setSize(maxIconWidth, p.height);
            Widget container = GameEngine.getWidget(reader, 17 + idx);
            // The container starts one past the label column and fills the rest of 235. For
            // example, a widest label of 80 gives x 81 and width 155, with height fixed at 38.
            container.setBounds((short)(maxIconWidth + 1), (short)0, (short)(235 - maxIconWidth), (short)38);

            Label label = new Label(2);
            this.iconSlots[idx] = label;
            label.setTileSet(iconTiles);
            label.setSize(container.width, container.height);
            label.setTarget(container);

            label = new Label(2);
            this.barFills[idx] = label;
            label.setTileSet(GameController.getTileSet(reader, 47 + idx));
            label.setTarget(container);

            int barWidth = 60;
            int ratioBar = 0;
            short successes = record.getSuccesses(idx);
            short needed = record.getAttempts(idx);
            if (needed > 0 && successes > 0) {
                // Multiplication comes before integer division. A container width of 200 with 3
                // successes out of 4 gives 60 + 3 * 140 / 4 = 165 and 75 percent. With zero
                // successes or attempts the bar stays at 60 and the ratio at 0.
                barWidth = 60 + successes * (container.width - 60) / needed;
                ratioBar = successes * 100 / needed;
            }
            label.setSize((short)barWidth, container.height);

            Label ratioPainter = GameEngine.getPainter(reader, 23 + idx);
            TextBuffer wrapper = new TextBuffer(ratioBar, 4);
            // append a '%' sign
            wrapper.insertByteAt(wrapper.length(), (byte)37);
            ratioPainter.setValue(wrapper);
            idx++;
        }

        idx = 0;
        while (idx < 6) {
            ViewLayout p = GameEngine.getPainter(reader, 29 + idx);
            p.setSize(maxIconWidth, p.height);
            Widget container = GameEngine.getWidget(reader, 35 + idx);
            container.setBounds((short)(maxIconWidth + 1), (short)0, (short)(235 - maxIconWidth), (short)38);

            Label label = new Label(2);
            this.valueSlots[idx] = label;
            label.setTileSet(iconTiles);
            label.setSize(container.width, container.height);
            label.setTarget(container);

            label = new Label(2);
            this.labelSlots[idx] = label;
            label.setTileSet(GameController.getTileSet(reader, 47 + idx));
            label.setTarget(container);

            int barWidth = 60;
            int category = GameController.categoryAt(idx);
            int lookupScore = StatsPanel.lookupScore(category);
            // Each row's constant comes from the category at idx, via lookupScore.
            int score = GameEngine.computeRatio(record.getAttempts(idx), lookupScore);
            if (score > 0) {
                // The bar scales score against lookupScore, which is the divisor here, so it must
                // be nonzero whenever score is positive.
                barWidth = 60 + score * (container.width - 60) / lookupScore;
            }
            label.setSize((short)barWidth, container.height);

            Label valuePainter = GameEngine.getPainter(reader, 41 + idx);
            valuePainter.setValue(new TextBuffer(score, 4));
            idx++;
        }

        Label painter5 = GameEngine.getPainter(reader, 54);
        int scoreA = best.getBestAt(3);
        painter5.setValue(new TextBuffer(scoreA, 4));

        Label painter6 = GameEngine.getPainter(reader, 55);
        int wins = stats.getWins();
        painter6.setValue(new TextBuffer(wins, 4));

        Label scoreRow1 = GameEngine.getPainter(reader, 56);
        int s1 = best.getBestAt(0);
        scoreRow1.setValue(new TextBuffer(s1, 4));

        Label scoreRow2 = GameEngine.getPainter(reader, 57);
        int s2 = best.getBestAt(1);
        scoreRow2.setValue(new TextBuffer(s2, 4));

        Label statLab = GameEngine.getPainter(reader, 58);
        int level = stats.getCurrentStreak();
        // -1 shows as 1, 24 as 25, everything else two higher
        int labelValue = level + 2;
        if (level == -1) {
            labelValue = 1;
        }
        else {
            if (level == 24) {
                labelValue = level + 1;
            }
        }
        statLab.setValue(new TextBuffer(labelValue, 4));

        Carousel viewBtnValues = GameEngine.getBitmapAt(reader, 6);
        GameController.layoutList(viewBtnValues, 24, 0, true, true);
        this.attachBitmap(viewBtnValues);
        bitmap.select(0);
        super.updateLayout();
    }

    /** The pack is decoded anew: layoutList resized the rows of the last open's tree to the page. */
    public final void open() {
        load();
        this.reader.values = null;
        super.open();
    }

    public final boolean handleInput(ViewLayout layout, int code, int keyData) {
        // Selection 0, 1 or 2 maps to carousel 4, 5 or 6 from the reader.
        boolean inputHandled = GameEngine.getBitmapAt(this.reader, 4 + this.bitmap.selected).onEvent(layout, code, keyData);
        if (!inputHandled) {
            inputHandled = super.handleInput(layout, code, keyData);
        }
        return inputHandled;
    }

    public StatsPanel(int id, int resId) {
        super(id, resId, GameController.createBounds(-36), false);
        this.valueSlots = new Label[6];
        this.barFills = new Label[6];
        this.labelSlots = new Label[6];
        // The iconSlots initializer runs before this body, so the array exists. Slot 0 staying
        // null marks that updateLayout has not filled the slots yet.
        this.iconSlots[0] = null;
    }

    public final void clearSlots() {
        int i;
        // updateLayout fills all four arrays in full inside its loops, so a set first icon slot
        // stands for all 24 labels.
        if (this.iconSlots[0] != null) {
            i = 0;
            for (; i < 6; ++i) {
                this.iconSlots[i].setTarget(null);
                this.valueSlots[i].setTarget(null);
                this.barFills[i].setTarget(null);
                this.labelSlots[i].setTarget(null);
            }
        }
        super.clearSlots();
    }

    public final short getMenuHeight() {
        return this.bitmap.height;
    }

    public final short getSpacing() {
        return 120;
    }

    public final void refresh() {
        super.refresh();
    }

    public final void renderItems(Label painter) {
        Carousel bitmap = this.bitmap;
        int pValue = GameEngine.computeIndex(bitmap.selected, 0);
        painter.setValue(bitmap.get(pValue));
        painter.flush();
    }

    /**
     * Copies text 10 from the reader, substitutes the rate as argument 0, and shows the result in
     * painter 9.
     */
    private void setHeaderValue(int successRate) {
        Label label = GameEngine.getPainter(this.reader, 9);
        TextBuffer copy = new TextBuffer(GameController.getAt(this.reader, 10), 4);
        Screen.setArgument(copy, 0, new TextBuffer(successRate, 4));
        label.setValue(copy);
    }

    public Label[] valueSlots;
    public Label[] iconSlots = new Label[6];
    public Label[] barFills;
    public Label[] labelSlots;

    /**
     * Reads the per-category constant from the current stats each time; nothing is cached.
     */
    private static int lookupScore(int scoreIndex) {
        return GameController.getCurrent().stats().getConstant(scoreIndex);
    }
}
