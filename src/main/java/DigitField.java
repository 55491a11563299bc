/**
 * Where a number stands in a digit array: its slot and how many digits it has.
 */
public final class DigitField {
    public int index, digits;

    public final int index() { return index; }

    public final int digits() { return digits; }
}
