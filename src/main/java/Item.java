/**
 * Root layout of a settings resource (readValue type 53).
 */
public class Item extends Widget {
}
