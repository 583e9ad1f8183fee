/*
 * Float helpers. areAllEqual compares each element with the first: length 0 or 1 gives true, and a
 * NaN after index 0 gives false. distance is Math.hypot of the two deltas.
 */
package geometry;

public abstract class GeometryUtils {
    public static boolean areAllEqual(float[] array) {
        if (array.length <= 1) {
            return true;
        }
        float first = array[0];
        for (int i = 1; i < array.length; i++) {
            if (array[i] != first) {
                return false;
            }
        }
        return true;
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }
}
