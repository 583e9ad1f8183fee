/*
 * Builds a fixed set of preset filter chains and returns them as one list. Each private builder
 * creates a FilterChain, adds filters with fixed arguments in a set order and returns the chain.
 * Any exception inside a builder's try is swallowed, so a failing step yields a chain holding just
 * the filters added before it. getFilterPacks calls every builder in a fixed order, passing the
 * Activity to the builders that create an OverlayFilter, and logs any exception that escapes a
 * builder.
 */
package app.settings;

import app.core.ErrorLogger;

import android.app.Activity;

import java.util.ArrayList;

import app.filter.FilterChain;
import app.filter.ImageFilter;
import app.image.filter.ContrastFilter;
import app.image.filter.CurveFilter;
import app.image.filter.FloatValueFilter;
import app.image.filter.IntValueFilter;
import app.image.filter.MultiValueFilter;
import app.image.filter.OverlayFilter;
import app.curve.ControlPoint;

/**
 * Abstract with only static members, so nothing here needs an instance.
 */
public abstract class FilterPacks {

    /**
     * One contrast step and nothing else; the Basic and Soft packs start with the same
     * ContrastFilter(-100f) and add more after it.
     */
    private static FilterChain buildDefaultPack()
    {
        // Created before the try in every builder, so an exception from this constructor is not
        // swallowed here and reaches the catch in getFilterPacks.
        FilterChain out = new FilterChain();

        try
        {
            // contrast
            ImageFilter filter = new ContrastFilter(-100f);
            out.addFilter(filter);
        }
        catch (Exception ignore){}

        // Reached both on success and after a swallowed exception; with a single filter, the
        // result is either that filter or an empty chain.
        return out;
    }

    /**
     * A saturation FloatValueFilter(1.2f) followed by a curve that fills only the last of the four
     * CurveFilter slots.
     */
    private static FilterChain buildWarmPack()
    {
        FilterChain out = new FilterChain();

        try
        {
            // points
            ControlPoint[] redPoints =
                    new ControlPoint[]{
                            new ControlPoint(0f, 0f),
                            new ControlPoint(11f, 40f),
                            new ControlPoint(36f, 99f),
                            new ControlPoint(86f, 151f),
                            new ControlPoint(167f, 209f),
                            new ControlPoint(255f, 255f)
                    };

            // saturation
            ImageFilter filter = new FloatValueFilter(1.2f);
            // The chain holds filters in the order of the addFilter calls, so moving a call
            // changes where that filter sits in the chain.
            out.addFilter(filter);

            // curves
            filter = new CurveFilter(null,null, null, redPoints);
            // This red array runs from (0,0) to (255,255) with a rising first coordinate; every
            // point array in this class shares those two end points, and null goes in each slot a
            // pack gives no points.
            out.addFilter(filter);
        }
        catch (Exception ignore){}

        return out;
    }

    /**
     * Takes the Activity only to build its OverlayFilter. Its red and green arrays match the
     * Bright pack's exactly, but Bright passes 1.9 saturation, 60 value and 200 overlay where this
     * passes 1.5, 5 and 150, and editing one pack does not change the other.
     */
    private static FilterChain buildVignettePack(Activity activity)
    {
        FilterChain out = new FilterChain();

        try
        {
            // points
            ControlPoint[] redPoints =
                    new ControlPoint[]{
                            new ControlPoint(0f, 0f),
                            new ControlPoint(39f, 70f),
                            new ControlPoint(150f, 200f),
                            new ControlPoint(255f, 255f)
                    };

            // Goes in the second CurveFilter slot, while the red array goes in the fourth.
            ControlPoint[] greenPoints =
                    new ControlPoint[]{
                            new ControlPoint(0f, 0f),
                            new ControlPoint(45f, 64f),
                            new ControlPoint(170f, 190f),
                            new ControlPoint(255f, 255f)
                    };

            // saturation
            ImageFilter filter = new FloatValueFilter(1.5f);
            out.addFilter(filter);

            // brightness
            filter = new IntValueFilter(5);
            out.addFilter(filter);

            // overlay
            filter = new OverlayFilter(activity, 150);
            // OverlayFilter needs the Activity as well as the 150 argument; if it throws, the
            // saturation and brightness filters stay in the chain and the curve is never added.
            out.addFilter(filter);

            // curves
            filter = new CurveFilter(null,greenPoints, null, redPoints);
            out.addFilter(filter);
        }
        catch (Exception ignore){}

        return out;
    }

    /**
     * Same contrast, saturation and brightness arguments as the Basic pack, in the same order,
     * followed by one three-point curve in the second slot through (124, 138).
     */
    private static FilterChain buildSoftPack()
    {
        FilterChain out = new FilterChain();

        try
        {
            // points
            ControlPoint[] redPoints =
                    new ControlPoint[]{
                            new ControlPoint(0f,0f),
                            new ControlPoint(124f,138f),
                            new ControlPoint(255f,255f)
                    };

            // contrast
            ImageFilter filter = new ContrastFilter(-100f);
            out.addFilter(filter);

            // saturation
            filter = new FloatValueFilter(1.3f);
            out.addFilter(filter);

            // brightness
            filter = new IntValueFilter(20);
            out.addFilter(filter);

            // curves
            filter = new CurveFilter(null,redPoints, null, null);
            out.addFilter(filter);
        }
        catch (Exception ignore){}

        return out;
    }

    /**
     * A single CurveFilter with all four slots filled by the arrays in variable-name order rgb,
     * red, green, blue, and no other filter; Film fills its slots the same way.
     */
    private static FilterChain buildCoolPack()
    {
        FilterChain out = new FilterChain();

        try
        {
            // points
            ControlPoint[] rgbPoints =
                    new ControlPoint[]{
                            new ControlPoint(0f, 0f),
                            new ControlPoint(80f, 43f),
                            new ControlPoint(149f, 102f),
                            new ControlPoint(201f, 173f),
                            new ControlPoint(255f, 255f)
                    };

            ControlPoint[] redPoints =
                    new ControlPoint[]{
                            new ControlPoint(0f, 0f),
                            new ControlPoint(125f, 147f),
                            new ControlPoint(177f, 199f),
                            new ControlPoint(213f, 228f),
                            new ControlPoint(255f, 255f)
                    };

            ControlPoint[] greenPoints =
                    new ControlPoint[]{
                            new ControlPoint(0f, 0f),
                            new ControlPoint(57f, 76f),
                            new ControlPoint(103f, 130f),
                            new ControlPoint(167f, 192f),
                            new ControlPoint(211f, 229f),
                            new ControlPoint(255f, 255f)
                    };

            // Seven points, the most of these four arrays; it still starts at (0,0) and ends at
            // (255,255).
            ControlPoint[] bluePoints =
                    new ControlPoint[]{
                            new ControlPoint(0f, 0f),
                            new ControlPoint(38f, 62f),
                            new ControlPoint(75f, 112f),
                            new ControlPoint(116f, 158f),
                            new ControlPoint(171f, 204f),
                            new ControlPoint(212f, 233f),
                            new ControlPoint(255f, 255f)
                    };

            // curves
            ImageFilter filter = new CurveFilter(rgbPoints,redPoints, greenPoints, bluePoints);
            // With only this one filter, any exception leaves the pack an empty chain.
            out.addFilter(filter);
        }
        catch (Exception ignore){}

        return out;
    }

    /**
     * Adds its curve first and the brightness and saturation filters after it, the reverse of the
     * saturation-first order used by the Warm, Vignette and Muted packs.
     */
    private static FilterChain buildFadePack()
    {
        FilterChain out = new FilterChain();

        try
        {
            // points
            ControlPoint[] redPoints =
                    new ControlPoint[]{
                            new ControlPoint(0f, 0f),
                            new ControlPoint(86f, 34f),
                            new ControlPoint(117f, 41f),
                            new ControlPoint(146f, 80f),
                            new ControlPoint(170f, 151f),
                            new ControlPoint(200f, 214f),
                            new ControlPoint(225f, 242f),
                            new ControlPoint(255f, 255f)
                    };

            // curves
            ImageFilter filter = new CurveFilter(null, redPoints, null, null);
            out.addFilter(filter);

            // brightness
            filter = new IntValueFilter(30);
            out.addFilter(filter);

            // saturation
            filter = new FloatValueFilter(1f);
            out.addFilter(filter);
        }
        catch (Exception ignore){}

        return out;
    }

    /**
     * Saturation 1.5 and a brightness of -10, the only negative IntValueFilter argument in this
     * class, then a curve that fills the last three slots.
     */
    private static FilterChain buildMutedPack()
    {
        FilterChain out = new FilterChain();

        try
        {
            // points
            ControlPoint[] redPoints =
                    new ControlPoint[]{
                            new ControlPoint(0f, 0f),
                            new ControlPoint(56f, 68f),
                            new ControlPoint(196f, 206f),
                            new ControlPoint(255f, 255f)
                    };

            ControlPoint[] greenPoints =
                    new ControlPoint[]{
                            new ControlPoint(0f, 0f),
                            new ControlPoint(46f, 77f),
                            new ControlPoint(160f, 200f),
                            new ControlPoint(255f, 255f)
                    };

            ControlPoint[] bluePoints =
                    new ControlPoint[]{
                            new ControlPoint(0f, 0f),
                            new ControlPoint(33f, 86f),
                            new ControlPoint(126f, 220f),
                            new ControlPoint(255f, 255f)
                    };

            // saturation
            ImageFilter filter = new FloatValueFilter(1.5f);
            out.addFilter(filter);

            // brightness
            filter = new IntValueFilter(-10);
            out.addFilter(filter);

            // curves
            filter = new CurveFilter(null,redPoints, greenPoints, bluePoints);
            out.addFilter(filter);
        }
        catch (Exception ignore){}

        return out;
    }

    /**
     * Contrast, saturation and brightness with the same arguments and order as the first three
     * steps of the Soft pack, but without its curve.
     */
    private static FilterChain buildBasicPack()
    {
        FilterChain out = new FilterChain();

        try
        {
            // contrast
            ImageFilter filter = new ContrastFilter(-100f);
            out.addFilter(filter);

            // saturation
            filter = new FloatValueFilter(1.3f);
            out.addFilter(filter);

            // brightness
            filter = new IntValueFilter(20);
            out.addFilter(filter);
        }
        catch (Exception ignore){}

        return out;
    }

    /**
     * Each builder's chain goes in at the next index, so with no failure the list holds 16 chains,
     * with Faded at index 0 and Muted at 15; inserting or moving a call shifts the index of every
     * pack after it.
     */
    public static ArrayList getFilterPacks(Activity activity)
    {

        // Every element added is a FilterChain, so each item can be cast to that type.
        ArrayList out = new ArrayList<>();

        // If an exception escapes a builder, the builders after it are skipped and the list keeps
        // only the packs added before it.
        try {
            // add filters
            out.add(buildFadedPack());
            out.add(buildFadePack());
            out.add(buildCoolPack());
            out.add(buildCinemaPack());
            out.add(buildFilmPack());
            out.add(buildWarmPack());
            out.add(buildDefaultPack());
            out.add(buildBasicPack());
            out.add(buildContrastPack());
            out.add(buildSoftPack());
            out.add(buildBrightPack(activity));
            out.add(buildSharpPack());
            out.add(buildVignettePack(activity));
            out.add(buildPortraitPack(activity));
            out.add(buildGrainPack(activity));
            out.add(buildMutedPack());
        }
        catch(Exception ex)
        {
            // Logs through ErrorLogger with the Activity as context, the exception message and
            // fixed arguments; the partly filled list is still returned below.
            ErrorLogger err = new ErrorLogger();
            err.logError(activity,"ClsFilterPack", "get_filterpack", ex.getMessage(),0,false, 3);
        }

        return out;
    }

    /**
     * Saturation 1.3, then brightness 60 and an overlay at 200, both shared with the Bright pack,
     * then a curve whose only interior point, (113, 142), goes in the third slot.
     */
    private static FilterChain buildPortraitPack(Activity activity)
    {
        FilterChain out = new FilterChain();

        try
        {
            // points
            ControlPoint[] bluePoints =
                    new ControlPoint[]{
                            new ControlPoint(0f, 0f),
                            new ControlPoint(113f, 142f),
                            new ControlPoint(255f, 255f)
                    };

            // saturation
            ImageFilter filter = new FloatValueFilter(1.3f);
            out.addFilter(filter);

            // brightness
            filter = new IntValueFilter(60);
            out.addFilter(filter);

            // overlay
            filter = new OverlayFilter(activity, 200);
            out.addFilter(filter);

            // curves
            filter = new CurveFilter(null,null,bluePoints, null);
            out.addFilter(filter);
        }
        catch (Exception ignore){}

        return out;
    }

    /**
     * One curve with a single interior point at (165, 114) in the fourth slot; nothing else is
     * added, so a failure yields an empty chain.
     */
    private static FilterChain buildCinemaPack()
    {
        FilterChain out = new FilterChain();

        try
        {
            // points
            ControlPoint[] bluePoints =
                    new ControlPoint[]{
                            new ControlPoint(0f, 0f),
                            new ControlPoint(165f, 114f),
                            new ControlPoint(255f, 255f)
                    };

            // curves
            ImageFilter filter = new CurveFilter(null,null,null,bluePoints);
            out.addFilter(filter);
        }
        catch (Exception ignore){}

        return out;
    }

    /**
     * Two filters, saturation 1.5 then brightness 10, with no curve, overlay or contrast step.
     */
    private static FilterChain buildSharpPack()
    {
        FilterChain out = new FilterChain();

        try
        {
            // saturation
            ImageFilter filter = new FloatValueFilter(1.5f);
            out.addFilter(filter);

            // brightness
            filter = new IntValueFilter(10);
            out.addFilter(filter);
        }
        catch (Exception ignore){}

        return out;
    }

    /**
     * Passes -1f to ContrastFilter where Default, Basic and Soft pass -100f and Grain passes 0.8f.
     * It follows with saturation 1.7 and brightness 70, the largest IntValueFilter argument in
     * this class.
     */
    private static FilterChain buildContrastPack()
    {
        FilterChain out = new FilterChain();

        try
        {
            // contrast
            ImageFilter filter = new ContrastFilter(-1f);
            out.addFilter(filter);

            // saturation
            filter = new FloatValueFilter(1.7f);
            out.addFilter(filter);

            // brightness
            filter = new IntValueFilter(70);
            out.addFilter(filter);
        }
        catch (Exception ignore){}

        return out;
    }

    /**
     * Saturation 1.5 first, then one CurveFilter filling all four slots in the same variable order
     * as the Cool pack.
     */
    private static FilterChain buildFilmPack()
    {
        FilterChain out = new FilterChain();

        try
        {
            // points
            ControlPoint[] rgbPoints =
                    new ControlPoint[]{
                            new ControlPoint(0f, 0f),
                            new ControlPoint(174f,109f),
                            new ControlPoint(255f,255f)
                    };

            ControlPoint[] redPoints =
                    new ControlPoint[]{
                            new ControlPoint(0f, 0f),
                            new ControlPoint(70f,114f),
                            new ControlPoint(157f, 145f),
                            new ControlPoint(255f,255f)
                    };

            ControlPoint[] greenPoints =
                    new ControlPoint[]{
                            new ControlPoint(0f, 0f),
                            new ControlPoint(109f,138f),
                            new ControlPoint(255f,255f)
                    };

            ControlPoint[] bluePoints =
                    new ControlPoint[]{
                            new ControlPoint(0f, 0f),
                            new ControlPoint(113f,152f),
                            new ControlPoint(255f,255f)
                    };

            // saturation
            ImageFilter filter = new FloatValueFilter(1.5f);
            out.addFilter(filter);

            // curves
            filter = new CurveFilter(rgbPoints,redPoints,greenPoints,bluePoints);
            out.addFilter(filter);
        }
        catch (Exception ignore){}

        return out;
    }

    /**
     * The only pack that starts with brightness and the only one with a MultiValueFilter, which is
     * added last, after the overlay at 100.
     */
    private static FilterChain buildGrainPack(Activity activity)
    {
        FilterChain out = new FilterChain();

        try
        {
            // brightness
            ImageFilter filter = new IntValueFilter(30);
            out.addFilter(filter);

            // contrast
            filter = new ContrastFilter(0.8f);
            out.addFilter(filter);

            // saturation
            filter = new FloatValueFilter(1.3f);
            out.addFilter(filter);

            // overlay
            filter = new OverlayFilter(activity, 100);
            out.addFilter(filter);

            // multi value
            filter = new MultiValueFilter(100,0.2f,0.2f,0.1f);
            // If this constructor throws, the four earlier filters stay in the chain.
            out.addFilter(filter);
        }
        catch(Exception ignore){}

        return out;
    }

    /**
     * Same red and green arrays in the same CurveFilter slots as the Vignette pack; its saturation
     * of 1.9 is the highest FloatValueFilter argument in this class.
     */
    private static FilterChain buildBrightPack(Activity activity)
    {
        FilterChain out = new FilterChain();

        try
        {
            // points
            ControlPoint[] redPoints =
                    new ControlPoint[]{
                            new ControlPoint(0f, 0f),
                            new ControlPoint(39f, 70f),
                            new ControlPoint(150f, 200f),
                            new ControlPoint(255f, 255f)
                    };

            ControlPoint[] greenPoints =
                    new ControlPoint[]{
                            new ControlPoint(0f, 0f),
                            new ControlPoint(45f, 64f),
                            new ControlPoint(170f, 190f),
                            new ControlPoint(255f, 255f)
                    };

            // saturation
            ImageFilter filter = new FloatValueFilter(1.9f);
            out.addFilter(filter);

            // value
            filter = new IntValueFilter(60);
            out.addFilter(filter);

            // overlay
            filter = new OverlayFilter(activity, 200);
            out.addFilter(filter);

            // curves
            filter = new CurveFilter(null,greenPoints, null, redPoints);
            out.addFilter(filter);
        }
        catch (Exception ignore){}

        return out;
    }

    /**
     * An eight-point curve in the first slot only, with no other filter; this array and the Fade
     * pack's red array are the longest point lists here.
     */
    private static FilterChain buildFadedPack()
    {
        FilterChain out = new FilterChain();

        try
        {
            // points
            ControlPoint[] rgbPoints =
                    new ControlPoint[]{
                            new ControlPoint(0f, 0f),
                            new ControlPoint(34f,6f),
                            new ControlPoint(69f,23f),
                            new ControlPoint(100f,58f),
                            new ControlPoint(150f,154f),
                            new ControlPoint(176f,196f),
                            new ControlPoint(207f,233f),
                            new ControlPoint(255f,255f)
                    };

            // curves
            ImageFilter filter = new CurveFilter(rgbPoints,null,null,null);
            out.addFilter(filter);
        }
        catch (Exception ignore){}

        return out;
    }
}
