/**
 * A value list read from a pack (type 85).
 */
public final class Handler extends DataBlock {
}
