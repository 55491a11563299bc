/**
 * A tile entry of a pack; GameController.asTile only casts to it.
 */
public final class Tile {
}
