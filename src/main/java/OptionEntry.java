/**
 * Pairs an option id with whether it is enabled, both fixed at construction.
 */
public final class OptionEntry {
    public int id;
    public boolean enabled;

    public OptionEntry(int id, boolean enabled) {
        this.id = id;
        this.enabled = enabled;
    }
}
