/*
 * Builds a fixed list of photo filters from the Zomato photofilters library, each made in its own
 * static factory from sub-filters such as tone curves, brightness, contrast, saturation, vignette
 * and colour overlay. get_filterpack calls the sixteen factories in a set order and returns them
 * in one list, passing the activity only to the four factories that add a vignette. Each factory
 * wraps its building in a try with an empty catch, so a failure yields a Filter holding only the
 * sub-filters added before it. No state is shared between factories, and each call builds new
 * Filter objects.
 */
package com.garmera.creative.cls;

import android.app.Activity;

import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ToneCurveSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.VignetteSubFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields, so one instance can serve any number of calls.
 */
public class ClsFilterPack {

    /**
     * Returns sixteen filters in the order of the add calls below. Any caller that picks a filter
     * by index depends on that order, so inserting or moving a line shifts every later index.
     */
    public List<Filter> get_filterpack(Activity activity) {
        List<Filter> effectfilter = new ArrayList<>();
        try {
            effectfilter.add(get_starlit());
            effectfilter.add(get_bluemess());
            effectfilter.add(get_awestruckvibe());
            effectfilter.add(get_limestutter());
            effectfilter.add(get_nightwhisper());
            effectfilter.add(get_amazon());
            effectfilter.add(get_adele());
            effectfilter.add(get_cruz());
            effectfilter.add(get_metropolis());
            effectfilter.add(get_audrey());
            // get_rise, get_april, get_haan and get_oldman take the activity because their
            // VignetteSubFilter is built from it.
            effectfilter.add(get_rise(activity));
            effectfilter.add(get_mars());
            effectfilter.add(get_april(activity));
            effectfilter.add(get_haan(activity));
            effectfilter.add(get_oldman(activity));
            effectfilter.add(get_clarendon());

        } catch (Exception e) {
            // If an add throws, the remaining adds are skipped and the returned list holds only
            // the filters added so far. The error goes to ClsError with the exception message
            // instead of being thrown.
            new ClsError().add_error(activity, "ClsFilterPack", "get_filterpack", e.getMessage(), 0, false, 3);
        }

        return effectfilter;
    }


    /**
     * Puts one curve in the first, shared rgb, slot of ToneCurveSubFilter, so it acts on all three
     * channels. Its knots pull shadows down and lift highlights: 34 maps to 6 and 100 to 58, while
     * 176 maps to 196 and 207 to 233. This gives an S-shaped contrast boost with 0 and 255 held
     * fixed.
     */
    private static Filter get_starlit() {


        Filter filter = new Filter();

        try {

            Point[] rgbKnots;
            // Every knot array in this class starts at (0, 0), ends at (255, 255) and has rising x
            // values, so each curve leaves pure black and white in place.
            rgbKnots = new Point[8];
            rgbKnots[0] = new Point(0, 0);
            rgbKnots[1] = new Point(34, 6);
            rgbKnots[2] = new Point(69, 23);
            rgbKnots[3] = new Point(100, 58);
            rgbKnots[4] = new Point(150, 154);
            rgbKnots[5] = new Point(176, 196);
            rgbKnots[6] = new Point(207, 233);
            rgbKnots[7] = new Point(255, 255);

            // The four ToneCurveSubFilter arguments are the rgb, red, green and blue knot arrays,
            // in that order. Here only the rgb slot is filled.
            filter.addSubFilter(new ToneCurveSubFilter(rgbKnots,null,null,null));

        } catch (Exception e) {

        }

        return filter;

    }


    /**
     * Reshapes one channel with a curve, then applies brightness and contrast, in the order added.
     */
    private static Filter get_bluemess() {
        Filter filter = new Filter();

        try {
            Point[] rgbKnots;
            rgbKnots = new Point[8];
            rgbKnots[0] = new Point(0, 0);
            rgbKnots[1] = new Point(86, 34);
            rgbKnots[2] = new Point(117, 41);
            rgbKnots[3] = new Point(146, 80);
            rgbKnots[4] = new Point(170, 151);
            rgbKnots[5] = new Point(200, 214);
            rgbKnots[6] = new Point(225, 242);
            rgbKnots[7] = new Point(255, 255);

            // The array named rgbKnots sits in the second, red, slot, so it reshapes red only. Red
            // 86 drops to 34, while 200 rises to 214.
            filter.addSubFilter(new ToneCurveSubFilter(null, rgbKnots, null, null));
            // BrightnessSubFilter(30) and ContrastSubFilter(1.0f) run after the curve, so they act
            // on the curved pixels.
            filter.addSubFilter(new BrightnessSubFilter(30));
            filter.addSubFilter(new ContrastSubFilter(1.0f));

        } catch (Exception e) {

        }

        return filter;
    }

    /**
     * Fills all four curve slots. The shared curve darkens midtones (149 to 102), while the red,
     * green and blue curves each lift them (blue 116 to 158), so shared and per-channel curves
     * pull in opposite directions.
     */
    private static Filter get_awestruckvibe() {
        Filter filter = new Filter();

        try {
            Point[] rgbKnots;
            rgbKnots = new Point[5];
            rgbKnots[0] = new Point(0, 0);
            rgbKnots[1] = new Point(80, 43);
            rgbKnots[2] = new Point(149, 102);
            rgbKnots[3] = new Point(201, 173);
            rgbKnots[4] = new Point(255, 255);

            Point[] redKnots;
            redKnots = new Point[5];
            redKnots[0] = new Point(0, 0);
            redKnots[1] = new Point(125, 147);
            redKnots[2] = new Point(177, 199);
            redKnots[3] = new Point(213, 228);
            redKnots[4] = new Point(255, 255);

            Point[] greenKnots;
            greenKnots = new Point[6];
            greenKnots[0] = new Point(0, 0);
            greenKnots[1] = new Point(57, 76);
            greenKnots[2] = new Point(103, 130);
            greenKnots[3] = new Point(167, 192);
            greenKnots[4] = new Point(211, 229);
            greenKnots[5] = new Point(255, 255);

            Point[] blueKnots;
            blueKnots = new Point[7];
            blueKnots[0] = new Point(0, 0);
            blueKnots[1] = new Point(38, 62);
            blueKnots[2] = new Point(75, 112);
            blueKnots[3] = new Point(116, 158);
            blueKnots[4] = new Point(171, 204);
            blueKnots[5] = new Point(212, 233);
            blueKnots[6] = new Point(255, 255);

            filter.addSubFilter(new ToneCurveSubFilter(rgbKnots, redKnots, greenKnots, blueKnots));

        } catch (Exception e) {

        }

        return filter;
    }


    /**
     * Single blue curve through (165, 114): blue at 165 falls to 114, so mid and upper blues are
     * cut while 0 and 255 stay put.
     */
    private static Filter get_limestutter() {
        Filter filter = new Filter();

        try {

            Point[] blueKnots;
            blueKnots = new Point[3];
            blueKnots[0] = new Point(0, 0);
            blueKnots[1] = new Point(165, 114);
            blueKnots[2] = new Point(255, 255);

            filter.addSubFilter(new ToneCurveSubFilter(null, null, null, blueKnots));

        } catch (Exception e) {

        }

        return filter;

    }


    /**
     * Darkens through the shared curve (174 to 109) while lifting lower red, green and blue
     * values, for example red 70 to 114.
     */
    private static Filter get_nightwhisper() {
        Filter filter = new Filter();

        try {

            Point[] rgbKnots;
            rgbKnots = new Point[3];
            rgbKnots[0] = new Point(0, 0);
            rgbKnots[1] = new Point(174, 109);
            rgbKnots[2] = new Point(255, 255);

            Point[] redKnots;
            redKnots = new Point[4];
            redKnots[0] = new Point(0, 0);
            redKnots[1] = new Point(70, 114);
            redKnots[2] = new Point(157, 145);
            redKnots[3] = new Point(255, 255);

            Point[] greenKnots;
            greenKnots = new Point[3];
            greenKnots[0] = new Point(0, 0);
            greenKnots[1] = new Point(109, 138);
            greenKnots[2] = new Point(255, 255);

            Point[] blueKnots;
            blueKnots = new Point[3];
            blueKnots[0] = new Point(0, 0);
            blueKnots[1] = new Point(113, 152);
            blueKnots[2] = new Point(255, 255);

            // Contrast is added before the curves, so the curves act on already contrasted pixels.
            // Swapping these two addSubFilter calls would change the result.
            filter.addSubFilter(new ContrastSubFilter(1.5f));
            filter.addSubFilter(new ToneCurveSubFilter(rgbKnots, redKnots, greenKnots, blueKnots));

        } catch (Exception e) {

        }

        return filter;
    }


    /**
     * Contrast 1.2, then a steep blue curve that lifts dark blues most: 11 maps to 40 and 36 to
     * 99.
     */
    private static Filter get_amazon() {
        Filter filter = new Filter();

        try {

            Point[] blueKnots;
            blueKnots = new Point[6];
            blueKnots[0] = new Point(0, 0);
            blueKnots[1] = new Point(11, 40);
            blueKnots[2] = new Point(36, 99);
            blueKnots[3] = new Point(86, 151);
            blueKnots[4] = new Point(167, 209);
            blueKnots[5] = new Point(255, 255);

            filter.addSubFilter(new ContrastSubFilter(1.2f));
            filter.addSubFilter(new ToneCurveSubFilter(null, null, null, blueKnots));

        } catch (Exception e) {

        }

        return filter;
    }


    /**
     * Single saturation step. get_cruz and get_audrey start with the same
     * SaturationSubFilter(-100f).
     */
    private static Filter get_adele() {
        Filter filter = new Filter();

        try {

            filter.addSubFilter(new SaturationSubFilter(-100f));

        } catch (Exception e) {

        }

        return filter;
    }


    /**
     * Uses the same saturation step as get_adele, followed by contrast 1.3 and brightness 20.
     * get_audrey repeats these three steps and adds a curve.
     */
    private static Filter get_cruz() {
        Filter filter = new Filter();

        try {

            filter.addSubFilter(new SaturationSubFilter(-100f));
            filter.addSubFilter(new ContrastSubFilter(1.3f));
            filter.addSubFilter(new BrightnessSubFilter(20));

        } catch (Exception e) {

        }

        return filter;
    }


    /**
     * Saturation, contrast and brightness in the same order as get_cruz, but with its own values
     * (-1.0f, 1.7f, 70).
     */
    private static Filter get_metropolis() {
        Filter filter = new Filter();

        try {

            filter.addSubFilter(new SaturationSubFilter(-1.0f));
            filter.addSubFilter(new ContrastSubFilter(1.7f));
            filter.addSubFilter(new BrightnessSubFilter(70));

        } catch (Exception e) {

        }

        return filter;
    }


    /**
     * Copies the three steps of get_cruz and appends a curve. The array named blueKnots is passed
     * in the red slot, so red 124 becomes 138.
     */
    private static Filter get_audrey() {
        Filter filter = new Filter();

        try {

            Point[] blueKnots;
            blueKnots = new Point[3];
            blueKnots[0] = new Point(0, 0);
            blueKnots[1] = new Point(124, 138);
            blueKnots[2] = new Point(255, 255);

            filter.addSubFilter(new SaturationSubFilter(-100f));
            filter.addSubFilter(new ContrastSubFilter(1.3f));
            filter.addSubFilter(new BrightnessSubFilter(20));
            filter.addSubFilter(new ToneCurveSubFilter(null, blueKnots, null, null));

        } catch (Exception e) {

        }

        return filter;
    }


    /**
     * Builds the same two knot arrays as get_april. The two differ only in contrast, brightness
     * and vignette: 1.9, 60 and 200 here against 1.5, 5 and 150 there. The array named rgbKnots
     * goes in the red slot and blueKnots in the blue slot.
     */
    private static Filter get_rise(Activity activity) {
        Filter filter = new Filter();

        try {
            Point[] blueKnots;
            blueKnots = new Point[4];
            blueKnots[0] = new Point(0, 0);
            blueKnots[1] = new Point(39, 70);
            blueKnots[2] = new Point(150, 200);
            blueKnots[3] = new Point(255, 255);

            Point[] rgbKnots;
            rgbKnots = new Point[4];
            rgbKnots[0] = new Point(0, 0);
            rgbKnots[1] = new Point(45, 64);
            rgbKnots[2] = new Point(170, 190);
            rgbKnots[3] = new Point(255, 255);

            filter.addSubFilter(new ContrastSubFilter(1.9f));
            filter.addSubFilter(new BrightnessSubFilter(60));
            // The vignette is built from the activity passed down by get_filterpack. The curve is
            // added after it, so the curve acts after contrast, brightness and vignette.
            filter.addSubFilter(new VignetteSubFilter(activity, 200));
            filter.addSubFilter(new ToneCurveSubFilter(null, rgbKnots, null, blueKnots));

        } catch (Exception e) {

        }

        return filter;

    }


    /**
     * Contrast and brightness only, with no curve and no activity needed.
     */
    private static Filter get_mars() {
        Filter filter = new Filter();

        try {

            filter.addSubFilter(new ContrastSubFilter(1.5f));
            filter.addSubFilter(new BrightnessSubFilter(10));

        } catch (Exception e) {

        }

        return filter;
    }


    /**
     * Matches get_rise with milder values. Each factory builds its own arrays, so editing knots in
     * one does not change the other.
     */
    private static Filter get_april(Activity activity) {
        Filter filter = new Filter();

        try {

            Point[] blueKnots;
            blueKnots = new Point[4];
            blueKnots[0] = new Point(0, 0);
            blueKnots[1] = new Point(39, 70);
            blueKnots[2] = new Point(150, 200);
            blueKnots[3] = new Point(255, 255);

            Point[] rgbKnots;
            rgbKnots = new Point[4];
            rgbKnots[0] = new Point(0, 0);
            rgbKnots[1] = new Point(45, 64);
            rgbKnots[2] = new Point(170, 190);
            rgbKnots[3] = new Point(255, 255);

            filter.addSubFilter(new ContrastSubFilter(1.5f));
            filter.addSubFilter(new BrightnessSubFilter(5));
            filter.addSubFilter(new VignetteSubFilter(activity, 150));
            filter.addSubFilter(new ToneCurveSubFilter(null, rgbKnots, null, blueKnots));

        } catch (Exception e) {

        }

        return filter;
    }


    /**
     * Green curve only (113 to 142), added after contrast 1.3, brightness 60 and a vignette of
     * 200, the same vignette value as get_rise.
     */
    private static Filter get_haan(Activity activity) {
        Filter filter = new Filter();

        try {

            Point[] greenKnots;
            greenKnots = new Point[3];
            greenKnots[0] = new Point(0, 0);
            greenKnots[1] = new Point(113, 142);
            greenKnots[2] = new Point(255, 255);

            filter.addSubFilter(new ContrastSubFilter(1.3f));
            filter.addSubFilter(new BrightnessSubFilter(60));
            filter.addSubFilter(new VignetteSubFilter(activity, 200));
            filter.addSubFilter(new ToneCurveSubFilter(null, null, greenKnots, null));

        } catch (Exception e) {

        }

        return filter;
    }


    /**
     * The only factory with a ColorOverlaySubFilter, added last after brightness, saturation,
     * contrast and vignette. The activity parameter feeds the vignette.
     */
    private static Filter get_oldman(Activity activity) {
        Filter filter = new Filter();

        try {

            filter.addSubFilter(new BrightnessSubFilter(30));
            filter.addSubFilter(new SaturationSubFilter(0.8f));
            filter.addSubFilter(new ContrastSubFilter(1.3f));
            filter.addSubFilter(new VignetteSubFilter(activity, 100));
            // The arguments are the overlay depth followed by red, green and blue factors.
            filter.addSubFilter(new ColorOverlaySubFilter(100, 0.2f, 0.2f, 0.1f));

        } catch (Exception e) {

        }

        return filter;
    }


    /**
     * Contrast 1.5, then brightness -10 darkens, then curves in three slots. rgbKnots goes in the
     * red slot, redKnots in the green slot and blueKnots in the blue slot, and the shared rgb slot
     * is left null. Blue 33 rises to 86.
     */
    private static Filter get_clarendon() {
        Filter filter = new Filter();

        try {

            Point[] rgbKnots;
            rgbKnots = new Point[4];
            rgbKnots[0] = new Point(0, 0);
            rgbKnots[1] = new Point(56, 68);
            rgbKnots[2] = new Point(196, 206);
            rgbKnots[3] = new Point(255, 255);

            Point[] redKnots;
            redKnots = new Point[4];
            redKnots[0] = new Point(0, 0);
            redKnots[1] = new Point(46, 77);
            redKnots[2] = new Point(160, 200);
            redKnots[3] = new Point(255, 255);

            Point[] blueKnots;
            blueKnots = new Point[4];
            blueKnots[0] = new Point(0, 0);
            blueKnots[1] = new Point(33, 86);
            blueKnots[2] = new Point(126, 220);
            blueKnots[3] = new Point(255, 255);

            filter.addSubFilter(new ContrastSubFilter(1.5f));
            filter.addSubFilter(new BrightnessSubFilter(-10));
            filter.addSubFilter(new ToneCurveSubFilter(null, rgbKnots, redKnots, blueKnots));

        } catch (Exception e) {

        }

        return filter;
    }

}
