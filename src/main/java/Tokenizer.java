/**
 * Splits a text at a one-character separator; n separators give n + 1 tokens.
 */
public final class Tokenizer {
    public TextBuffer text;
    public byte separator;
    /**
     * The start of the next token; after the last token it is past the text's length, which makes
     * hasNext false.
     */
    public int from;

    public Tokenizer(TextBuffer text, TextBuffer separator) { this.text = text;
        this.separator = separator.charAt(0); }

    public final int count() { int n = 1;
        for(int at = text.indexOf(separator, 0); at >= 0; at = text.indexOf(separator, at + 1)) n++;
        return n; }

    public final boolean hasNext() { return from <= text.length(); }

    public final TextBuffer next() { int end = text.indexOf(separator, from);
        if(end < 0) end = text.length();
        TextBuffer token = new TextBuffer(text, from, end - from, 4);
        // Example: for "a," the tokens are "a" and then an empty one, which matches the 2 that
        // count() gives.
        from = end + 1;
        return token; }
}
