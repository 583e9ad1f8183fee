package app.curve;

/**
 * One knot of a tone curve: input level x mapped to output level y, both 0..255. CurveFilter
 * sorts knots by moving their x values, so both stay writable.
 */
public class ControlPoint {

    public float x;
    public float y;

    public ControlPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
