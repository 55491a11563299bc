/**
 * A tile entry of a pack; the fragment only casts to it.
 */
public final class Tile {
}
