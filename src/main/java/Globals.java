import javax.microedition.midlet.MIDlet;

public final class Globals {
    // <<boot>>
    // <</boot>>
    // <<ui>>
    // <</ui>>
    // <<draw>>
    // <</draw>>
    // <<screens>>
    // <</screens>>
    // <<res>>
    // <</res>>
    // <<round>>
    // <</round>>
    // <<scene>>
    // <</scene>>
    // <<soundshop>>
    // <</soundshop>>
}
