/**
 * One mutable static int shared program-wide, starting at zero.
 */
public final class GlobalCounter {
    public static int sharedCounter;
}
