/**
 * Layouts told of every pointer event, whatever layout it hits.
 */
public final class LayoutList {
	public ViewLayout[] entries = new ViewLayout[0];

	public static int firstIndex() { return 0; }
	public final int size() { return entries.length; }
	public final ViewLayout get(int index) { return entries[index]; }
}
