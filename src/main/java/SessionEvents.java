/**
 * The event record of a round's turn (RoundState.events) and of a scene session: stage, timer lock,
 * answer state and the chosen category, saved with the round.
 */
public final class SessionEvents {
    public int stage;
    public boolean locked;
    public boolean dirty;
    public int state;
    public int selection;
    public boolean flagB;
    public boolean flagC;
    public int track;
    public int position;

    public final void clear() {
        stage = 0;
        locked = false;
        dirty = false;
        state = 0;
        selection = 0;
    }

    public final void write(SaveStream out) {
        out.writeValue(stage);
        out.writeBoolean(locked);
        out.writeValue(state);
        out.writeValue(selection);
        out.endRecord(true);
    }

    public final void read(SaveStream in) {
        stage = in.readValue();
        locked = in.readBoolean();
        state = in.readValue();
        selection = in.readValue();
    }
}
