/**
 * A value list read from a pack (type 90).
 */
public final class NodeTable extends DataBlock {
}
