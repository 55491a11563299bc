/**
 * The music settings of a game (GameController.getSound()): volume and tempo chosen on the setup
 * screen, and the track, loop mode and bank that play(...) starts from the beginning.
 */
public final class Sound {
    public byte kind;
    public byte volume;
    public int tempo;
    public boolean paused;
    public boolean playing;
    public int track;
    public int loops;
    public int bank;
    public int position;

    public Sound(int kind) {
        this.kind = (byte) kind;
    }

    public final void rewind() {
        position = 0;
    }

    public final void play(int track, int loops, int bank) {
        this.track = track;
        this.loops = loops;
        this.bank = bank;
        playing = true;
    }

    public final boolean isPlaying(int track) {
        return playing && this.track == track;
    }

    /** Resumes the session's track at a saved position. */
    public final void applyValue(int track, int position) {
        this.track = track;
        this.position = position;
    }

    public final void flush() {
        playing = false;
        position = 0;
    }
}
