/**
 * The status meter page. Fills in the current round's figures, picks a status
 * line and shows the portrait layer for the computed mode.
 */
public final class MeterPage extends ChildPanel {
    /**
     * Base id of the status strings; the chart index (0 to 5) is added to it, so the at-risk line
     * is 155 and the line for any round index other than 0 is 154.
     */
    private static final int CHART_BASE = 150;

    /**
     * Asset that every label, layout and string lookup on this page goes through; it is set once
     * in the constructor.
     */
    public AssetReader panel;

    public MeterPage() {
        super(0);
        setModal(true);
        AssetReader asset = Engine.loadAsset(147474);
        panel = asset;
        drawFrame = true;
        placeChild((short) 4, (short) 175, (short) 353, (short) 262, 3);
        ViewLayout view = Screen.findLayout(asset, 85);
        // Keeps layout 85's width but sets its height to 262, the same height passed to placeChild
        // above.
        view.setSize(view.width, (short) 262);
        view.setOwner(this);
    }

    public final void refresh() {
        Engine.setPhase(3);
        AssetReader panel = this.panel;
        RoundState state = Screen.currentRound();
        boolean normal = state.isNormal();
        int id = state.currentIndex();
        // The entry is read at the current index; the fallback below only changes which figures
        // are shown, while the qualification check further down still uses this entry.
        Level entry = state.entryAt(id);
        // An empty entry falls back to the first one for the figures shown.
        Level shown = entry;
        if (entry.isEmpty()) {
            shown = state.entryAt(0);
        }
        StatTable current = shown.getCurrent();
        StatTable totals = shown.getTotals();
        if (normal) {
            Screen.findLabel(panel, 86).setText(new TextBuffer(totals.getScore(), 4));
            Screen.findLabel(panel, 87).setText(new TextBuffer(totals.getPoints(), 4));
            Screen.findLabel(panel, 88).setText(new TextBuffer(current.valueAt(3), 4));
        } else {
            // The ratio is shown as a number with one decimal place.
            Screen.findLabel(panel, 90).setText(new TextBuffer(totals.getPoints(), 4));
            // A zero count leaves both parts at 0, so the label reads 0.0.
            short denom = totals.getCount();
            int num = current.valueAt(0);
            int quotient = 0;
            int fraction = 0;
            if (denom != 0) {
                quotient = num / denom;
                // The remainder is scaled by ten to give one decimal digit; for example num 37 and
                // denom 10 give quotient 3 and fraction (37 - 30) * 10 / 10 = 7, shown as 3.7.
                fraction = (num - quotient * denom) * 10 / denom;
            }
            TextBuffer value = new TextBuffer(quotient, 4);
            value.append(Engine.text("."));
            value.append(new TextBuffer(fraction, 4));
            Screen.findLabel(panel, 92).setText(value);
            Screen.findLabel(panel, 94).setText(new TextBuffer(current.valueAt(3), 4));
        }
        // Only one of layouts 97 and 98 is visible, matching the label set filled in above.
        Screen.findLayout(panel, 98).setVisible(!normal);
        Screen.findLayout(panel, 97).setVisible(normal);
        TextBuffer status;
        if (normal) {
            if (state.isShared()) {
                // String 156 gets the one-based round number as its first argument.
                status = new TextBuffer(loadString(156), 4);
                Screen.setArgument(status, 0, new TextBuffer(id + 1, 4));
            } else if (id == 0) {
                short score = totals.getScore();
                int chart = 0;
                // Takes the first of the five levels that the score reaches, scanning from index
                // 0; if none is reached the chart stays 0.
                for (int i = 0; i < 5; i++) {
                    if (score >= Screen.scoreLevels[i]) {
                        chart = i;
                        break;
                    }
                }
                status = loadString(CHART_BASE + chart);
            } else {
                status = loadString(CHART_BASE + 4);
            }
        } else {
            short points = totals.getPoints();
            int total = state.getTotal();
            // The at-risk line is chosen before the shared and index checks, but only when the
            // mode for these points is not 3.
            if (Engine.modeFor(points, total) != 3 && state.isAtRisk()) {
                status = loadString(CHART_BASE + 5);
            } else if (state.isShared()) {
                status = new TextBuffer(loadString(156), 4);
                Screen.setArgument(status, 0, new TextBuffer(id + 1, 4));
            } else if (id == 0) {
                // Points as a whole percentage of the total, for example 45 of 60 gives 75, which
                // then passes through Screen.limit with 1.
                int percent = (100 * points) / total;
                int ratio = Screen.limit(1, percent);
                int chart = 0;
                // Scans downward and takes the highest index whose level the ratio is strictly
                // above; none gives 0.
                for (int i = 4; i >= 0; i--) {
                    if (ratio > Screen.percentLevels[i]) {
                        chart = i;
                        break;
                    }
                }
                status = loadString(CHART_BASE + chart);
            } else {
                status = loadString(CHART_BASE + 4);
            }
        }
        paintStack(status);
        markFirstState();
        if (state.hasHistory()) {
            Screen.findLabel(panel, 96).setText(Engine.instance().formatter().format(state.getHistory()));
        }
        int mode;
        // An entry that is not qualified forces mode 3 whatever the score.
        if (state.isNormal()) {
            short score = totals.getScore();
            if (entry.isQualified()) {
                mode = Screen.modeForScore(score);
            } else {
                mode = 3;
            }
        } else {
            short points = totals.getPoints();
            int total = state.getTotal();
            mode = Engine.modeFor(points, total);
        }
        // Portrait layers are laid out by mode, so mode 2 shows layout 101.
        ViewLayout portrait = Engine.layoutAt(panel, (99 + mode));
        portrait.setOwner(this);
        portrait.show();
        applyMode(mode);
        invalidate(boundsX, boundsY, boundsWidth, this.boundsHeight);
        setActive(true);
    }

    public final void reset() {
        // Cancels event 12, which applyMode may have scheduled, before hiding the page.
        cancelTimer();
        setVisible(false);
    }

    /** Schedules event 12 for modes up to 2 and shows layer 15 unless the mode is 3. */
    private void applyMode(int mode) {
        EventQueue q = Screen.eventQueue();

        if (mode <= 2) {
            // Only modes 0 to 2 schedule event 12; higher modes leave the queue as it is.
            q.schedule(12, Screen.nextDelay(), true);
        }

        Screen.findLayout(panel, 15).setVisible(mode != 3);
    }

    private static void cancelTimer() {
        Screen.eventQueue().cancel(12);
    }

    private TextBuffer loadString(int i) {
        return Engine.loadText(panel, i);
    }
}
