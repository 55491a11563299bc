/**
 * A board marker of a kind (GameController.newMarkers makes kind 2).
 */
public final class Marker {
    public byte kind;

    public Marker(int kind) { this.kind = (byte) kind; }
}
