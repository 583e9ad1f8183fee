/*
 * Nearest multiple, halves rounded up: (12, 5) gives 2.4, then 2, then 10.
 */
package app.core;

public abstract class RoundingUtility {

    public static int roundToMultiple(int value, int multiple) {
        return Math.round((float) value / multiple) * multiple;
    }

}
