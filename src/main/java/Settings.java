/**
 * A pack held in the ResourceCache: its reader and how many hold it.
 */
public final class Settings {
    public StreamReader reader;
    public int users;

    public final boolean isLoaded() { return reader != null; }
}
