/**
 * Side panel of the scene.
 */
public class Panel extends Widget {
}
