/**
 * The bar under the board, held in container 15 of the HUD asset.
 */
public final class Footer extends Widget {
    public final void dispose() {
        Helpers.dispose(this);
    }
}
