package app.curve;

/**
 * Turns the knots of a tone curve into its 256-entry lookup table: a smooth curve through the
 * knots (monotone cubic, so it does not overshoot between them), flat beyond the first and last.
 */
public abstract class CurveUtils {

    /**
     * The knots must be sorted by x (CurveFilter sorts them first); null or no knots give null.
     */
    public static int[] toLut(ControlPoint[] k) {
        if (k == null || k.length == 0) {
            return null;
        }
        int n = k.length;
        float[] delta = new float[Math.max(n - 1, 0)];
        for (int i = 0; i < n - 1; i++) {
            float dx = k[i + 1].x - k[i].x;
            delta[i] = dx == 0 ? 0 : (k[i + 1].y - k[i].y) / dx;
        }
        float[] m = new float[n];
        for (int i = 0; i < n; i++) {
            if (i == 0) {
                m[i] = n > 1 ? delta[0] : 0;
            } else if (i == n - 1) {
                m[i] = delta[n - 2];
            } else if (delta[i - 1] * delta[i] <= 0) {
                m[i] = 0;
            } else {
                m[i] = (delta[i - 1] + delta[i]) / 2;
            }
        }
        for (int i = 0; i < n - 1; i++) {
            if (delta[i] == 0) {
                m[i] = 0;
                m[i + 1] = 0;
            } else {
                float a = m[i] / delta[i];
                float b = m[i + 1] / delta[i];
                float s = a * a + b * b;
                if (s > 9) {
                    float t = 3 / (float) Math.sqrt(s);
                    m[i] = t * a * delta[i];
                    m[i + 1] = t * b * delta[i];
                }
            }
        }
        int[] lut = new int[256];
        int seg = 0;
        for (int x = 0; x < 256; x++) {
            float y;
            if (x <= k[0].x) {
                y = k[0].y;
            } else if (x >= k[n - 1].x) {
                y = k[n - 1].y;
            } else {
                while (x > k[seg + 1].x) {
                    seg++;
                }
                float h = k[seg + 1].x - k[seg].x;
                float t = (x - k[seg].x) / h;
                float t2 = t * t;
                float t3 = t2 * t;
                y = (2 * t3 - 3 * t2 + 1) * k[seg].y + (t3 - 2 * t2 + t) * h * m[seg]
                        + (-2 * t3 + 3 * t2) * k[seg + 1].y + (t3 - t2) * h * m[seg + 1];
            }
            lut[x] = Math.max(0, Math.min(255, Math.round(y)));
        }
        return lut;
    }
}
