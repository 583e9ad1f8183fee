/*
 * Keeps one static tracker, set to a NoOpTracker when the class loads.
 */
package ads.identifier;

public abstract class TrackerHolder {
    private static volatile Tracker instance;

    public static void flush() {
    }

    public static void setLevel(int level) {
    }

    static {
        instance = new NoOpTracker();
    }
}
