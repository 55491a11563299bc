/** The table board's view; the seats' tokens are its children. */
public final class StandardView extends ContentView {
}
