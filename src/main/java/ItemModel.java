/**
 * Paged item data of a side panel.
 */
public final class ItemModel {
	public int page;

	public final void setPage(int page) { this.page = page; }
}
