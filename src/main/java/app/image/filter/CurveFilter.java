/*
 * Applies tone curves to a bitmap, given as control points: one curve for all channels and one
 * each for red, green and blue. Each null point array becomes the straight line from (0,0) to
 * (255,255). On apply, each array is sorted by x, then CurveUtils.toLut turns it into a lookup
 * table, and the four tables go to ImageFilters.applyCurves. The tables are built on the first
 * apply and kept.
 */
package app.image.filter;

import app.filter.ImageFilter;
import app.filter.ImageFilters;

import android.graphics.Bitmap;

import app.curve.ControlPoint;
import app.curve.CurveUtils;

public class CurveFilter implements ImageFilter {

    private ControlPoint[] rgbPoints, redPoints, greenPoints, bluePoints;
    private int[] rgbLut, redLut, greenLut, blueLut;

    public CurveFilter(final ControlPoint[] rgbPoints, final ControlPoint[] redPoints, final ControlPoint[] greenPoints, final ControlPoint[] bluePoints){
        // One array is shared by every null channel; its points are already in x order, so sorting
        // it in place leaves it unchanged.
        final ControlPoint[] firstPoints = new ControlPoint[] {new ControlPoint(0.0F, 0.0F), new ControlPoint(255.0F, 255.0F)};
        if(rgbPoints == null){
            this.rgbPoints = firstPoints;
        } else {
            this.rgbPoints = rgbPoints;
        }

        if(redPoints == null){
            this.redPoints = firstPoints;
        } else {
            this.redPoints = redPoints;
        }

        if(greenPoints == null){
            this.greenPoints = firstPoints;
        } else {
            this.greenPoints = greenPoints;
        }

        if(bluePoints == null){
            this.bluePoints = firstPoints;
        } else {
            this.bluePoints = bluePoints;
        }
    }


    @Override
    public Bitmap apply(Bitmap bitmap) {

        // The arrays from the constructor are stored by reference, so this in-place sort also
        // reorders the caller's arrays.
        this.rgbPoints = sortControlPoints(this.rgbPoints);
        this.redPoints = sortControlPoints(this.redPoints);
        this.greenPoints = sortControlPoints(this.greenPoints);
        this.bluePoints = sortControlPoints(this.bluePoints);

        // A table is built only while null, so later apply calls reuse it even if the point arrays
        // have changed since.
        if (this.rgbLut == null){
            this.rgbLut = CurveUtils.toLut(this.rgbPoints);
        }
        if (this.redLut == null){
            this.redLut = CurveUtils.toLut(this.redPoints);
        }
        if (this.greenLut == null){
            this.greenLut = CurveUtils.toLut(this.greenPoints);
        }
        if (this.blueLut == null){
            this.blueLut = CurveUtils.toLut(this.bluePoints);
        }

        return ImageFilters.applyCurves(this.rgbLut, this.redLut, this.greenLut, this.blueLut, bitmap);

    }

    /**
     * Mutates and returns the same array, and returns null for null. Whole points move, so each y
     * stays with its x.
     */
    public ControlPoint[] sortControlPoints(final ControlPoint[] points) {
        if (points == null){
            return null;
        }

        // Sorts in place by swapping neighbouring points
        for (int i = 1; i < points.length; i++){
            // Each pass carries the largest remaining x to the end, and length minus one passes
            // are enough; for x values 200,0,100 the first pass gives 0,100,200.
            for (int j = 0; j <= points.length - 2; j++){
                ControlPoint point1 = points[j];
                float x1 = point1.x;

                ControlPoint point2 = points[j+1];
                float x2 = point2.x;

                // Strict greater-than leaves points with equal x in their given order.
                if (x1 > x2){
                    points[j] = point2;
                    points[j+1] = point1;
                }
            }
        }

        return points;
    }
}
