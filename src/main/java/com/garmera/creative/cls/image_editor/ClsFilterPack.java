/*
 * Builds a fixed set of sixteen preset filters for the photofilters library. Each preset comes
 * from a private builder that creates a new Filter and adds sub-filters such as tone curves,
 * contrast, brightness, saturation, vignette and a colour overlay. get_filterpack calls the
 * builders in a set order and returns a new list of new Filter objects on every call. Four
 * builders take the Activity because VignetteSubFilter needs a Context; the same Activity is used
 * to log errors. A builder that fails partway returns its Filter holding only the sub-filters
 * added so far.
 */
package com.garmera.creative.cls.image_editor;

import android.app.Activity;

import com.garmera.creative.cls.ClsError;
import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ToneCurveSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.VignetteSubFilter;

import java.util.ArrayList;

public class ClsFilterPack {

    /**
     * The order of the add calls is the order of the returned list, so inserting or moving a
     * preset shifts the index of every preset after it.
     */
    public static ArrayList<Filter> get_filterpack(Activity activity) {

        ArrayList<Filter> get_filterpack = new ArrayList<>();

        try {

            get_filterpack.add(get_starlit());
            get_filterpack.add(get_bluemess());
            get_filterpack.add(get_awestruckvibe());
            get_filterpack.add(get_limestutter());
            get_filterpack.add(get_nightwhisper());

            get_filterpack.add(get_amazon());
            get_filterpack.add(get_adele());
            get_filterpack.add(get_cruz());
            get_filterpack.add(get_metropolis());
            get_filterpack.add(get_audrey());

            get_filterpack.add(get_rise(activity));
            get_filterpack.add(get_mars());
            get_filterpack.add(get_april(activity));
            get_filterpack.add(get_haan(activity));
            get_filterpack.add(get_oldman(activity));
            get_filterpack.add(get_clarendon());

        } catch (Exception e) {
            // The builders catch their own exceptions, so this catch sees only failures outside
            // them. The list is still returned, holding the presets added before the failure.
            new ClsError().add_error(activity, "ClsFilterPack", "get_filterpack", e.getMessage(), 0, false, 3);
        }

        return get_filterpack;
    }


    private static Filter get_starlit() {

        Filter get_starlit = new Filter();

        try {

            // Each Point is an (input, output) pair on a 0..255 curve. This composite curve pulls
            // shadows and midtones down (100 becomes 58) and lifts highlights (207 becomes 233).
            Point[] rgbKnots = {
                    new Point(0, 0),
                    new Point(34, 6),
                    new Point(69, 23),
                    new Point(100, 58),
                    new Point(150, 154),
                    new Point(176, 196),
                    new Point(207, 233),
                    new Point(255, 255)};

            // The null channel curves stay at the library's straight default, so only the
            // composite curve changes the image.
            get_starlit.addSubFilter(new ToneCurveSubFilter(rgbKnots, null, null, null));
        } catch (Exception e) {}

        return get_starlit;
    }

    private static Filter get_bluemess() {

        Filter get_bluemess = new Filter();

        try {

            Point[] rgbKnots = {
                    new Point(0, 0),
                    new Point(86, 34),
                    new Point(117, 41),
                    new Point(146, 80),
                    new Point(170, 151),
                    new Point(200, 214),
                    new Point(225, 242),
                    new Point(255, 255)};

            // Despite its name, the array goes in the second (red) slot, so this curve shapes only
            // the red channel.
            get_bluemess.addSubFilter(new ToneCurveSubFilter(null, rgbKnots, null, null));
            // Sub-filters are applied in the order they are added, so the +30 brightness acts on
            // the already curved red channel, and contrast comes last.
            get_bluemess.addSubFilter(new BrightnessSubFilter(30));
            get_bluemess.addSubFilter(new ContrastSubFilter(1.0f));
        } catch (Exception e) {}

        return get_bluemess;
    }

    private static Filter get_awestruckvibe() {

        Filter get_awestruckvibe = new Filter();

        try {

            Point[] rgbKnots = {
                    new Point(0, 0),
                    new Point(80, 43),
                    new Point(149, 102),
                    new Point(201, 173),
                    new Point(255, 255)};

            Point[] redRgbKnots = {
                    new Point(0, 0),
                    new Point(125, 147),
                    new Point(177, 199),
                    new Point(213, 228),
                    new Point(255, 255)};

            Point[] greenRgbKnots = {
                    new Point(0, 0),
                    new Point(57, 76),
                    new Point(103, 130),
                    new Point(167, 192),
                    new Point(211, 229),
                    new Point(255, 255)};

            Point[] blueRgbKnots = {
                    new Point(0, 0),
                    new Point(38, 62),
                    new Point(75, 112),
                    new Point(116, 158),
                    new Point(171, 204),
                    new Point(212, 233),
                    new Point(255, 255)};

            // All four curves are used here. The composite curve darkens midtones (149 becomes
            // 102), while the red, green and blue curves each lift their own channel (for example,
            // blue 75 becomes 112).
            get_awestruckvibe.addSubFilter(new ToneCurveSubFilter(rgbKnots, redRgbKnots, greenRgbKnots, blueRgbKnots));
        } catch (Exception e) {}

        return get_awestruckvibe;
    }

    private static Filter get_limestutter() {

        Filter get_limestutter = new Filter();

        try {

            Point[] blueRgbKnots = {
                    new Point(0, 0),
                    new Point(165, 114),
                    new Point(255, 255)};

            // Only the blue channel is curved, and it is lowered in the midtones (165 becomes
            // 114).
            get_limestutter.addSubFilter(new ToneCurveSubFilter(null, null, null, blueRgbKnots));
        } catch (Exception e) {}

        return get_limestutter;
    }

    private static Filter get_nightwhisper() {

        Filter get_nightwhisper = new Filter();

        try {

            Point[] rgbKnots = {
                    new Point(0, 0),
                    new Point(174, 109),
                    new Point(255, 255)};

            Point[] redRgbKnots = {
                    new Point(0, 0),
                    new Point(70, 114),
                    new Point(157, 145),
                    new Point(255, 255)};

            Point[] greenRgbKnots = {
                    new Point(0, 0),
                    new Point(109, 138),
                    new Point(255, 255)};

            Point[] blueRgbKnots = {
                    new Point(0, 0),
                    new Point(113, 152),
                    new Point(255, 255)};

            // Contrast 1.5f is added before the curves, so they act on the already stretched
            // image. The red curve bends both ways: 70 rises to 114 while 157 drops to 145.
            get_nightwhisper.addSubFilter(new ContrastSubFilter(1.5f));
            get_nightwhisper.addSubFilter(new ToneCurveSubFilter(rgbKnots, redRgbKnots, greenRgbKnots, blueRgbKnots));
        } catch (Exception e) {}

        return get_nightwhisper;
    }

    private static Filter get_amazon() {

        Filter get_amazon = new Filter();

        try {

            Point[] blueRgbKnots = {
                    new Point(0, 0),
                    new Point(11, 40),
                    new Point(36, 99),
                    new Point(86, 151),
                    new Point(167, 209),
                    new Point(255, 255)};

            get_amazon.addSubFilter(new ContrastSubFilter(1.2f));
            // The blue curve lifts shadows strongly: 11 becomes 40 and 36 becomes 99.
            get_amazon.addSubFilter(new ToneCurveSubFilter(null, null, null, blueRgbKnots));
        } catch (Exception e) {}

        return get_amazon;
    }

    private static Filter get_adele() {

        Filter get_adele = new Filter();

        try {
            get_adele.addSubFilter(new SaturationSubFilter(-100.0f));
        } catch (Exception e) {}

        return get_adele;
    }

    private static Filter get_cruz() {

        Filter get_cruz = new Filter();

        try {
            // Uses the same saturation as get_adele, followed by contrast 1.3f and brightness +20.
            // get_audrey repeats these three steps and adds a curve.
            get_cruz.addSubFilter(new SaturationSubFilter(-100.0f));
            get_cruz.addSubFilter(new ContrastSubFilter(1.3f));
            get_cruz.addSubFilter(new BrightnessSubFilter(20));
        } catch (Exception e) {}

        return get_cruz;
    }

    private static Filter get_metropolis() {

        Filter get_metropolis = new Filter();

        try {
            // Saturation here is -1.0f, not the -100.0f used by get_adele, get_cruz and
            // get_audrey.
            get_metropolis.addSubFilter(new SaturationSubFilter(-1.0f));
            get_metropolis.addSubFilter(new ContrastSubFilter(1.7f));
            get_metropolis.addSubFilter(new BrightnessSubFilter(70));
        } catch (Exception e) {}

        return get_metropolis;
    }

    private static Filter get_audrey() {

        Filter get_audrey = new Filter();

        try {

            Point[] blueRgbKnots = {
                    new Point(0, 0),
                    new Point(124, 138),
                    new Point(255, 255)};

            get_audrey.addSubFilter(new SaturationSubFilter(-100.0f));
            get_audrey.addSubFilter(new ContrastSubFilter(1.3f));
            get_audrey.addSubFilter(new BrightnessSubFilter(20));
            // The array named blueRgbKnots goes in the red slot, so it lifts red midtones (124
            // becomes 138) after the desaturation above.
            get_audrey.addSubFilter(new ToneCurveSubFilter(null, blueRgbKnots, null, null));
        } catch (Exception e) {}

        return get_audrey;
    }

    private static Filter get_rise(Activity activity) {

        Filter get_rise = new Filter();

        try {

            Point[] blueRgbKnots = {
                    new Point(0, 0),
                    new Point(39, 70),
                    new Point(150, 200),
                    new Point(255, 255)};

            Point[] greenRgbKnots = {
                    new Point(0, 0),
                    new Point(45, 64),
                    new Point(170, 190),
                    new Point(255, 255)};

            // get_april uses the same green and blue knots as this preset. The two differ in
            // contrast (1.9f vs 1.5f), brightness (60 vs 5) and vignette alpha (200 vs 150).
            get_rise.addSubFilter(new ContrastSubFilter(1.9f));
            get_rise.addSubFilter(new BrightnessSubFilter(60));
            // VignetteSubFilter takes the Activity as its Context, plus an alpha of 200 here.
            get_rise.addSubFilter(new VignetteSubFilter(activity, 200));
            // greenRgbKnots goes into the red slot and blueRgbKnots into the blue slot, so the
            // green channel keeps the default curve.
            get_rise.addSubFilter(new ToneCurveSubFilter(null, greenRgbKnots, null, blueRgbKnots));
        } catch (Exception e) {}

        return get_rise;
    }

    private static Filter get_mars() {

        Filter get_mars = new Filter();

        try {
            get_mars.addSubFilter(new ContrastSubFilter(1.5f));
            get_mars.addSubFilter(new BrightnessSubFilter(10));
        } catch (Exception e) {}

        return get_mars;
    }

    private static Filter get_april(Activity activity) {

        Filter get_april = new Filter();

        try {

            Point[] blueRgbKnots = {
                    new Point(0, 0),
                    new Point(39, 70),
                    new Point(150, 200),
                    new Point(255, 255)};

            Point[] greenRgbKnots = {
                    new Point(0, 0),
                    new Point(45, 64),
                    new Point(170, 190),
                    new Point(255, 255)};

            get_april.addSubFilter(new ContrastSubFilter(1.5f));
            get_april.addSubFilter(new BrightnessSubFilter(5));
            get_april.addSubFilter(new VignetteSubFilter(activity, 150));
            // Uses the same slot layout as get_rise: the green-named knots shape red, and the
            // blue-named ones shape blue.
            get_april.addSubFilter(new ToneCurveSubFilter(null, greenRgbKnots, null, blueRgbKnots));
        } catch (Exception e) {}

        return get_april;
    }

    private static Filter get_haan(Activity activity) {

        Filter get_haan = new Filter();

        try {

            Point[] redRgbKnots = {
                    new Point(0, 0),
                    new Point(113, 142),
                    new Point(255, 255)};

            get_haan.addSubFilter(new ContrastSubFilter(1.3f));
            get_haan.addSubFilter(new BrightnessSubFilter(60));
            get_haan.addSubFilter(new VignetteSubFilter(activity, 200));
            // redRgbKnots is passed in the third (green) slot, so it lifts green midtones (113
            // becomes 142).
            get_haan.addSubFilter(new ToneCurveSubFilter(null, null, redRgbKnots, null));
        } catch (Exception e) {}

        return get_haan;
    }

    private static Filter get_oldman(Activity activity) {

        Filter get_oldman = new Filter();

        try {
            get_oldman.addSubFilter(new BrightnessSubFilter(30));
            get_oldman.addSubFilter(new SaturationSubFilter(0.8f));
            get_oldman.addSubFilter(new ContrastSubFilter(1.3f));
            get_oldman.addSubFilter(new VignetteSubFilter(activity, 100));
            // The overlay has depth 100 and colour weights 0.2, 0.2 and 0.1. It is added last, so
            // it sits on top of the vignette.
            get_oldman.addSubFilter(new ColorOverlaySubFilter(100, .2f, .2f, .1f));
        } catch (Exception e) {}

        return get_oldman;
    }

    private static Filter get_clarendon() {

        Filter get_clarendon = new Filter();

        try {

            Point[] redRgbKnots = {
                    new Point(0, 0),
                    new Point(56, 68),
                    new Point(196, 206),
                    new Point(255, 255)};

            Point[] greenRgbKnots = {
                    new Point(0, 0),
                    new Point(46, 77),
                    new Point(160, 200),
                    new Point(255, 255)};

            Point[] blueRgbKnots = {
                    new Point(0, 0),
                    new Point(33, 86),
                    new Point(126, 220),
                    new Point(255, 255)};

            // This is the only preset with negative brightness. Its three channel curves go in
            // their matching slots, and each lifts shadows, blue most of all (33 becomes 86).
            get_clarendon.addSubFilter(new ContrastSubFilter(1.5f));
            get_clarendon.addSubFilter(new BrightnessSubFilter(-10));
            get_clarendon.addSubFilter(new ToneCurveSubFilter(null, redRgbKnots, greenRgbKnots, blueRgbKnots));
        } catch (Exception e) {}

        return get_clarendon;
    }

}
