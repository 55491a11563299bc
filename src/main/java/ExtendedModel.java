/**
 * The wheel board's model.
 */
public final class ExtendedModel extends DataModel {
}
