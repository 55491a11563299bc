import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The bytes of one resource file of the application, read whole (kind 1, the only kind used).
 */
public final class StreamReader extends AssetReader {
    public static boolean isAvailable() { return true; }

    public StreamReader(TextBuffer path, int kind) { stream = this;
        InputStream in = StreamReader.class.getResourceAsStream(new String(path.bytes, 0, path.length()));
        try { DataInputStream input = new DataInputStream(in);
            data = new byte[input.available()];
            input.readFully(data);
            input.close(); } catch(IOException e) { throw new RuntimeException(e.toString()); } }
}
