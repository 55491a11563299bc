import javax.microedition.midlet.MIDlet;

/**
 * Hands a link to the phone's browser; a secure request asks for it over https.
 */
public final class LinkOpener {
    public final boolean open(TextBuffer link, boolean secure) {
        String url = GameController.textOf(link);
        if (secure && url.startsWith("http:")) {
            url = "https:" + url.substring(5);
        }
        try {
            ((MIDlet) GameController.globals().midlet).platformRequest(url);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
