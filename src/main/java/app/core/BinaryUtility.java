package app.core;

public abstract class BinaryUtility {

    /**
     * True only for exactly 0 or 1. Negative and larger values give false.
     */
    public static boolean isZeroOrOne(int check) {
        return check == 0 || check == 1;
    }

    // The same test under the names the screens use for an activity state (0 resumed, 1 paused).
    public static boolean isRunning(int check) { return isZeroOrOne(check); }
    public static boolean isActive(int check) { return isZeroOrOne(check); }
    public static boolean isActivityRunning(int check) { return isZeroOrOne(check); }
}
