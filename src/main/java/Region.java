/**
 * A value list read from a pack (type 86).
 */
public final class Region extends DataBlock {
}
