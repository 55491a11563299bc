/** The wheel board's view; the tokens sit in the scene asset's seat containers. */
public final class ExtendedView extends ContentView {
}
