/*
 * Lets the user edit the pattern overlay of the host ImageEditorActivity: its transparency, its
 * color or two-color gradient, its rotation and its horizontal and vertical mirroring. Every
 * control writes straight into activity.patterns and then calls activity.inizialize_patterns() so
 * the overlay is redrawn with the new value. Picking a color takes a round trip through the
 * separate ColorPicker activity. Clicking the color label loads the current values into the
 * ClsColorPicker and sets colorclick before launching it, and onResume reads the values back from
 * that same object only while colorclick is 1. The seek bar shows opacity, so its progress is
 * always 255 minus patterns.trasparent.
 */
package com.garmera.creative.image_editor_utility;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsColorPicker;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsHexColor;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.image_editor.ImageEditorActivity;
import com.garmera.creative.utility.ColorPicker;

public class ImageEditorPatternsTab2 extends Fragment
{
    /**
     * Pending-pick flag: 1 between launching the color picker from this tab and the next onResume,
     * otherwise 0, so resumes that did not come from a pick leave the pattern colors alone.
     */
    private int colorclick;
    /**
     * Progress runs 0 to 255 and is the inverse of patterns.trasparent.
     */
    private SeekBar seekbartrasparent;
    private TextView textviewtrasparent;
    private TextView textviewcolor;
    /**
     * The same instance is filled before the picker launches and read again in onResume, which is
     * how chosen colors come back to this tab.
     */
    private ClsColorPicker colorpicker;
    private ClsHexColor hexcolor;
    /**
     * Host activity cast in onCreateView; it owns the patterns state that every control here reads
     * and writes.
     */
    private ImageEditorActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Any failure while building the view is logged and null is returned, so the tab then
        // shows no content.
        try
        {
            View v = inflater.inflate(R.layout.image_editor_patterns_tab2, container, false);
            // The cast needs this fragment to be hosted by ImageEditorActivity; any other host
            // throws here, the error is caught below and activity stays null.
            activity = (ImageEditorActivity) getActivity();

            colorpicker = new ClsColorPicker(activity);
            // Reset here, before each picker launch, after picked values are read back, and in
            // onDestroy.
            colorpicker.reset();

            hexcolor = new ClsHexColor();

            seekbartrasparent = v.findViewById(R.id.seekbar_trasparent);
            textviewtrasparent = v.findViewById(R.id.textview_trasparent);
            ImageButton lowertrasparentbutton = v.findViewById(R.id.imagebutton_lower_trasparent);
            ImageButton greatertrasparentbutton = v.findViewById(R.id.imagebutton_greater_trasparent);
            textviewcolor = v.findViewById(R.id.textview_color);
            ImageButton rotateleftbutton = v.findViewById(R.id.imagebutton_rotate_left);
            ImageButton rotaterightbutton = v.findViewById(R.id.imagebutton_rotate_right);
            ImageButton reflectionhorizontalbutton = v.findViewById(R.id.imagebutton_reflection_horizontal);
            ImageButton reflectionverticalbutton = v.findViewById(R.id.imagebutton_reflection_vertical);

            ClsSettings settings = new ClsSettings(activity);
            // In night mode the three section icons are tinted with the dark theme's primary text
            // color; SRC_ATOP keeps each icon's shape and alpha but replaces its color.
            if (settings.get_nightmode())
            {
                ImageView trasparentimageview = v.findViewById(R.id.imageview_trasparent);
                ImageView colorimageview = v.findViewById(R.id.imageview_color);
                ImageView rotationimageview = v.findViewById(R.id.imageview_rotation);

                trasparentimageview.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
                colorimageview.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
                rotationimageview.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
            }

            // A freshly built view has no pick pending.
            colorclick = 0;

            // 255 matches the 8-bit alpha range, for example trasparent 55 puts the bar at 200.
            seekbartrasparent.setMax(255);
            // The value is set before the listener is attached, so opening the tab does not
            // trigger a redraw.
            seekbartrasparent.setProgress(255 - activity.patterns.trasparent);
            textviewtrasparent.setText(String.valueOf(seekbartrasparent.getProgress()));

            // The flag is raised only while the color label is first filled in and is lowered
            // straight after.
            activity.inizializepatternslayout = true;
            String text = hexcolor.get_hexcolor(activity.patterns.colorstart);
            // A gradient above 0 shows both ends as "start - end"; otherwise only the start color
            // is shown.
            if (activity.patterns.gradient > 0)
            {
                text += " - " + hexcolor.get_hexcolor(activity.patterns.colorend);
            }
            textviewcolor.setText(text);
            activity.inizializepatternslayout = false;

            // The listener also fires for programmatic setProgress calls, so the minus and plus
            // buttons reach the pattern through this same path.
            seekbartrasparent.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(SeekBar seekbar, int progress, boolean fromuser)
                {
                    try
                    {
                        textviewtrasparent.setText(String.valueOf(progress));

                        // Converts opacity back to transparency, for example progress 200 stores
                        // 55.
                        activity.patterns.trasparent = 255 - progress;

                        activity.inizialize_patterns();
                    }
                    catch (Exception e)
                    {
                        new ClsError().add_error(activity, "ImageEditorPatternsTab2", "onProgressChanged", e.getMessage());
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {

                }
            });

            lowertrasparentbutton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        // Steps one unit down; SeekBar clamps progress to 0..max, so at 0 the
                        // press changes nothing and no redraw happens.
                        int progress = seekbartrasparent.getProgress();
                        progress = progress - 1;
                        seekbartrasparent.setProgress(progress);
                    }
                    catch (Exception e)
                    {
                        new ClsError().add_error(activity, "ImageEditorPatternsTab2", "onClick", e.getMessage());
                    }
                }
            });

            greatertrasparentbutton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        // Steps one unit up; at 255 the clamp makes the press a no-op.
                        int progress = seekbartrasparent.getProgress();
                        progress = progress + 1;
                        seekbartrasparent.setProgress(progress);
                    }
                    catch (Exception e)
                    {
                        new ClsError().add_error(activity, "ImageEditorPatternsTab2", "onClick", e.getMessage());
                    }
                }
            });

            textviewcolor.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        // Set before the launch so that the onResume that follows the picker's
                        // return applies the chosen colors.
                        colorclick = 1;

                        colorpicker.reset();
                        colorpicker.set_alphaslider(true);
                        colorpicker.set_gradientlayout(true);
                        // Loads the current gradient and both colors so the picker opens on what
                        // the pattern already uses.
                        colorpicker.set_gradient(activity.patterns.gradient);
                        colorpicker.set_colorstart(activity.patterns.colorstart);
                        colorpicker.set_colorend(activity.patterns.colorend);

                        // While the picker activity is in front this fragment is paused, and
                        // onResume runs when the user comes back.
                        Intent intent = new Intent(getActivity(), ColorPicker.class);
                        startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        new ClsError().add_error(activity, "ImageEditorPatternsTab2", "onClick", e.getMessage());
                    }
                }
            });

            rotateleftbutton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        // Rotate-left cycle: 0 to -90 to -180 to 90 to 0; 180 also goes to 90 and
                        // any other stored value becomes -90.
                        switch (activity.patterns.rotate)
                        {
                            case 0:
                                activity.patterns.rotate = -90;
                                break;
                            case -90:
                                activity.patterns.rotate = -180;
                                break;
                            case 90:
                                activity.patterns.rotate = 0;
                                break;
                            case 180:
                                activity.patterns.rotate = 90;
                                break;
                            case -180:
                                activity.patterns.rotate = 90;
                                break;
                            default:
                                activity.patterns.rotate = -90;
                                break;
                        }

                        // Redraws the pattern with the new angle.
                        activity.inizialize_patterns();
                    }
                    catch (Exception e)
                    {
                        new ClsError().add_error(activity, "ImageEditorPatternsTab2", "onClick", e.getMessage());
                    }
                }
            });

            rotaterightbutton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        // Rotate-right cycle: 0 to 90 to 180 to -90 to 0; -180 also goes to -90
                        // and any other stored value becomes 90, so 180 and -180 are each
                        // reachable from only one direction.
                        switch (activity.patterns.rotate)
                        {
                            case 0:
                                activity.patterns.rotate = 90;
                                break;
                            case 90:
                                activity.patterns.rotate = 180;
                                break;
                            case -90:
                                activity.patterns.rotate = 0;
                                break;
                            case 180:
                                activity.patterns.rotate = -90;
                                break;
                            case -180:
                                activity.patterns.rotate = -90;
                                break;
                            default:
                                activity.patterns.rotate = 90;
                                break;
                        }

                        activity.inizialize_patterns();
                    }
                    catch (Exception e)
                    {
                        new ClsError().add_error(activity, "ImageEditorPatternsTab2", "onClick", e.getMessage());
                    }
                }
            });

            reflectionhorizontalbutton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        // Toggles between 1 and -1; any other value, such as 0, becomes 1, so a
                        // single press always yields one of the two valid states.
                        switch (activity.patterns.reflectionhorizontal)
                        {
                            case 1:
                                activity.patterns.reflectionhorizontal = -1;
                                break;
                            case -1:
                                activity.patterns.reflectionhorizontal = 1;
                                break;
                            default:
                                activity.patterns.reflectionhorizontal = 1;
                                break;
                        }

                        activity.inizialize_patterns();
                    }
                    catch (Exception e)
                    {
                        new ClsError().add_error(activity, "ImageEditorPatternsTab2", "onClick", e.getMessage());
                    }
                }
            });

            reflectionverticalbutton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        // Same toggle as the horizontal case: 1 and -1 swap, anything else becomes
                        // 1.
                        switch (activity.patterns.reflectionvertical)
                        {
                            case 1:
                                activity.patterns.reflectionvertical = -1;
                                break;
                            case -1:
                                activity.patterns.reflectionvertical = 1;
                                break;
                            default:
                                activity.patterns.reflectionvertical = 1;
                                break;
                        }

                        activity.inizialize_patterns();
                    }
                    catch (Exception e)
                    {
                        new ClsError().add_error(activity, "ImageEditorPatternsTab2", "onClick", e.getMessage());
                    }
                }
            });

            return v;
        }
        catch (Exception e)
        {
            // On failure the error is logged under this class and method name, and null means the
            // tab is shown without a view.
            new ClsError().add_error(activity, "ImageEditorPatternsTab2", "onCreateView", e.getMessage());
            return null;
        }
    }

    @Override
    public void onDestroy()
    {
        try
        {
            // Resets the picker state when the fragment is destroyed; a failure is logged and
            // super.onDestroy still runs.
            colorpicker.reset();
        }
        catch (Exception e)
        {
            new ClsError().add_error(activity, "ImageEditorPatternsTab2", "onDestroy", e.getMessage());
        }

        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        try
        {
            // onResume also runs on first display and on any other return to the app, so the
            // picker's values are copied only when this tab launched it.
            if (colorclick == 1)
            {
                // All three values are read before the reset on the next step.
                activity.patterns.gradient = colorpicker.get_gradient();
                activity.patterns.colorstart = colorpicker.get_colorstart();
                activity.patterns.colorend = colorpicker.get_colorend();

                colorpicker.reset();

                // Rebuilds the label with the same rule as in onCreateView, so a gradient shows
                // both colors.
                String text = hexcolor.get_hexcolor(activity.patterns.colorstart);
                if (activity.patterns.gradient > 0)
                {
                    text += " - " + hexcolor.get_hexcolor(activity.patterns.colorend);
                }
                textviewcolor.setText(text);

                // A single redraw after all three color fields are updated.
                activity.inizialize_patterns();
            }

            // Cleared so that later resumes do not apply the picker values again.
            colorclick = 0;
        }
        catch (Exception e)
        {
            new ClsError().add_error(activity, "ImageEditorPatternsTab2", "onResume", e.getMessage());
        }

        // super.onResume is called only after the picked values have been applied.
        super.onResume();
    }

}
