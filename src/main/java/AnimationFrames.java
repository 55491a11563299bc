/**
 * Groups three TextBuffers, built with the argument 4 from buf1, buf3 and buf5, as the idle, walk
 * and hit frames, together with the palette DrawTarget that was passed in.
 */
public final class AnimationFrames {
    public AnimationFrames(TextBuffer buf1, TextBuffer buf2, TextBuffer buf3, TextBuffer buf4, TextBuffer buf5, DrawTarget palette) {
        this.idleFrames = new TextBuffer(buf1, 4);
        new TextBuffer(buf2, 4);
        this.hitFrames = new TextBuffer(buf5, 4);
        new TextBuffer(buf4, 4);
        this.walkFrames = new TextBuffer(buf3, 4);
        this.paletteRef = palette;
    }

    public TextBuffer idleFrames;
    public TextBuffer walkFrames;
    public TextBuffer hitFrames;
    public DrawTarget paletteRef;
}
