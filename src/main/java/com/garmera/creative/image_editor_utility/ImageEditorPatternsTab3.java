/*
 * Edits the shadow of the image editor's patterns: its strength, its x and y offsets and its solid
 * or gradient color. onCreateView loads the current values from the host activity's patterns
 * object into three seek bars and their labels, then wires the seek bars, the step buttons and the
 * color label. Every seek bar change writes its value back into activity.patterns and calls
 * activity.inizialize_patterns() to redraw. Tapping the color label loads the current colors into
 * a ClsColorPicker and starts the ColorPicker activity. The colorclick flag makes onResume copy
 * the picked colors back only after that round trip.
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
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.image_editor.ImageEditorActivity;
import com.garmera.creative.utility.ColorPicker;

public class ImageEditorPatternsTab3 extends Fragment {

    /**
     * Host editor, cast in onCreateView; its patterns object is the shared state that every
     * control here reads from and writes to.
     */
    private ImageEditorActivity activity;

    /**
     * Colors are handed to the ColorPicker activity through this object before it starts and read
     * back in onResume; it is reset on creation, after each read and in onDestroy.
     */
    private ClsColorPicker colorpicker;

    private SeekBar seekbarshadow;

    private TextView textviewshadow;

    /**
     * 1 only between a tap on the color label and the next onResume, 0 the rest of the time, so
     * only that resume applies picker results.
     */
    private int colorclick;

    private SeekBar seekbarshadowx;

    private TextView textviewshadowx;

    private SeekBar seekbarshadowy;

    private TextView textviewshadowy;

    private TextView textviewcolor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //view
        View view = null;

        try {

            // Passing false leaves attaching the view to the fragment framework, which adds the
            // returned view to the container itself.
            view = inflater.inflate(R.layout.image_editor_patterns_tab3, container, false);

            // If the host is not an ImageEditorActivity the cast throws, the catch below logs it
            // and the fragment returns a null view.
            activity = (ImageEditorActivity) getActivity();

            colorpicker = new ClsColorPicker(activity);
            colorpicker.reset();

            seekbarshadow = view.findViewById(R.id.seekbar_shadow);

            textviewshadow = view.findViewById(R.id.textview_shadow);

            ImageButton buttonlowershadow = view.findViewById(R.id.button_lower_shadow);
            ImageButton buttongreatershadow = view.findViewById(R.id.button_greater_shadow);

            seekbarshadowx = view.findViewById(R.id.seekbar_shadow_x);

            textviewshadowx = view.findViewById(R.id.textview_shadow_x);

            ImageButton buttonlowershadowx = view.findViewById(R.id.button_lower_shadow_x);
            ImageButton buttongreatershadowx = view.findViewById(R.id.button_greater_shadow_x);

            seekbarshadowy = view.findViewById(R.id.seekbar_shadow_y);

            textviewshadowy = view.findViewById(R.id.textview_shadow_y);

            ImageButton buttonlowershadowy = view.findViewById(R.id.button_lower_shadow_y);
            ImageButton buttongreatershadowy = view.findViewById(R.id.button_greater_shadow_y);

            textviewcolor = (TextView) view.findViewById(R.id.textview_shadow_color);

            //night mode
            if (new ClsSettings(activity).get_nightmode() == true) {
                ImageView imageviewshadow = view.findViewById(R.id.imageview_shadow);
                ImageView imageviewx = view.findViewById(R.id.imageview_x);
                ImageView imageviewy = view.findViewById(R.id.imageview_y);
                ImageView imageviewshadowcolor = view.findViewById(R.id.imageview_shadow_color);
                imageviewshadow.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
                imageviewx.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
                imageviewy.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
                imageviewshadowcolor.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
            }

            colorclick = 0;

            // Shadow strength runs from 0 to 25 and maps one to one onto the seek bar progress.
            seekbarshadow.setMax(25);

            // The x and y offset range is -50 to +50, matching the +50 shift used below.
            seekbarshadowx.setMax(50 + 50);
            seekbarshadowy.setMax(50 + 50);

            // Raised while the stored values are pushed into the controls and lowered again once
            // the labels are filled in.
            activity.inizializetextlayout = true;

            // The listeners are attached only further down, so these initial setProgress calls do
            // not write back or trigger a redraw.
            seekbarshadow.setProgress(activity.patterns.shadow);

            String stringshadow = String.valueOf(activity.patterns.shadow);

            textviewshadow.setText(stringshadow);

            // The offset is shifted into the bar's 0 to 100 range, e.g. shadowx -12 gives progress
            // 38 and +20 gives 70.
            seekbarshadowx.setProgress(activity.patterns.shadowx + 50);

            String stringshadowx = String.valueOf(activity.patterns.shadowx);

            // Positive offsets get an explicit plus sign, negatives show a minus and zero shows
            // plain "0", e.g. 7 gives "+7" and -7 gives "-7".
            if (activity.patterns.shadowx > 0) {
                stringshadowx = "+" + String.valueOf(activity.patterns.shadowx);
            } else if (activity.patterns.shadowx < 0) {
                stringshadowx = "-" + String.valueOf(Math.abs(activity.patterns.shadowx));
            }

            textviewshadowx.setText(stringshadowx);

            seekbarshadowy.setProgress(activity.patterns.shadowy + 50);

            String stringshadowy = String.valueOf(activity.patterns.shadowy);

            if (activity.patterns.shadowy > 0) {
                stringshadowy = "+" + String.valueOf(activity.patterns.shadowy);
            } else if (activity.patterns.shadowy < 0) {
                stringshadowy = "-" + String.valueOf(Math.abs(activity.patterns.shadowy));
            }

            textviewshadowy.setText(stringshadowy);

            // The label shows the start color alone, or "start - end" when shadowgradient is above
            // 0.
            String stringcolor = get_hexcolor(activity.patterns.shadowcolorstart);

            if (activity.patterns.shadowgradient > 0) {

                String stringcolorend = get_hexcolor(activity.patterns.shadowcolorend);

                stringcolor = stringcolor + " - " + stringcolorend;
            }

            textviewcolor.setText(stringcolor);

            activity.inizializetextlayout = false;

            // Fires both for drags and for the setProgress calls made by the step buttons, so each
            // path updates the label, the model and the preview the same way.
            seekbarshadow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    try {

                        String string = String.valueOf(progress);

                        textviewshadow.setText(string);

                        activity.patterns.shadow = progress;

                        // Redraws the patterns with the new strength straight away, once per
                        // progress step while dragging.
                        activity.inizialize_patterns();

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorPatternsTab3", "onProgressChanged", e.getMessage());
                    }
                }

                public void citrus() {}

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            buttonlowershadow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {

                        // One step down; ProgressBar clamps to 0..max, so at 0 the value stays put
                        // and no change event fires.
                        int progress = (seekbarshadow.getProgress() - 1);

                        seekbarshadow.setProgress(progress);

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorPatternsTab3", "onClick", e.getMessage());
                    }
                }

                public void citrus() {}
            });

            buttongreatershadow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {

                        // One step up, clamped at the maximum of 25, so a tap at the top changes
                        // nothing.
                        int progress = (seekbarshadow.getProgress() + 1);

                        seekbarshadow.setProgress(progress);

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorPatternsTab3", "onClick", e.getMessage());
                    }
                }

                public void citrus() {}
            });

            seekbarshadowx.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // Progress is shifted back to a signed offset: 0 gives -50, 50 gives 0 and 63
                    // gives +13.
                    int getprogress = progress - 50;

                    try {

                        String string = String.valueOf(getprogress);

                        if (getprogress > 0) {
                            string = "+" + String.valueOf(getprogress);
                        } else if (getprogress < 0) {
                            string = "-" + String.valueOf(Math.abs(getprogress));
                        }

                        textviewshadowx.setText(string);

                        // The signed offset is stored, not the raw progress, so the shift on load
                        // and here must stay symmetric.
                        activity.patterns.shadowx = getprogress;

                        activity.inizialize_patterns();

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorPatternsTab3", "onProgressChanged", e.getMessage());
                    }
                }

                public void citrus() {}

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            buttonlowershadowx.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {

                        // Moves the x offset one unit left through the seek bar, whose listener
                        // then updates the label and the model.
                        int progress = (seekbarshadowx.getProgress() - 1);

                        seekbarshadowx.setProgress(progress);

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorPatternsTab3", "onClick", e.getMessage());
                    }
                }

                public void citrus() {}
            });

            buttongreatershadowx.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {

                        int progress = (seekbarshadowx.getProgress() + 1);

                        seekbarshadowx.setProgress(progress);

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorPatternsTab3", "onClick", e.getMessage());
                    }
                }

                public void citrus() {}
            });

            seekbarshadowy.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // Same shift as the x bar: progress 20 becomes an offset of -30.
                    int getprogress = progress - 50;

                    try {

                        String string = String.valueOf(getprogress);

                        if (getprogress > 0) {
                            string = "+" + String.valueOf(getprogress);
                        } else if (getprogress < 0) {
                            string = "-" + String.valueOf(Math.abs(getprogress));
                        }

                        textviewshadowy.setText(string);

                        activity.patterns.shadowy = getprogress;

                        activity.inizialize_patterns();

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorPatternsTab3", "onProgressChanged", e.getMessage());
                    }
                }

                public void citrus() {}

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            buttonlowershadowy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {

                        // Steps the y offset through the seek bar so the listener handles the
                        // label, the model and the redraw.
                        int progress = (seekbarshadowy.getProgress() - 1);

                        seekbarshadowy.setProgress(progress);

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorPatternsTab3", "onClick", e.getMessage());
                    }
                }

                public void citrus() {}
            });

            buttongreatershadowy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {

                        int progress = (seekbarshadowy.getProgress() + 1);

                        seekbarshadowy.setProgress(progress);

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorPatternsTab3", "onClick", e.getMessage());
                    }
                }

                public void citrus() {}
            });

            textviewcolor.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {

                        //the color picker is opened from here, so onResume applies the picked colors
                        colorclick = 1;

                        // Cleared first so nothing from an earlier session leaks in, then loaded
                        // with the current shadow colors, the gradient setting and the alpha and
                        // gradient controls enabled.
                        colorpicker.reset();
                        colorpicker.set_alphaslider(true);
                        colorpicker.set_gradientlayout(true);
                        colorpicker.set_gradient(activity.patterns.shadowgradient);
                        colorpicker.set_colorstart(activity.patterns.shadowcolorstart);
                        colorpicker.set_colorend(activity.patterns.shadowcolorend);

                        // Starting the picker pauses this fragment; onResume runs when the user
                        // comes back and picks up the result.
                        Intent intent = new Intent().setClass(getActivity(), ColorPicker.class);
                        startActivity(intent);

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorPatternsTab3", "onClick", e.getMessage());
                    }
                }

                public void citrus() {}
            });

        } catch (Exception e) {
            new ClsError().add_error(activity, "ImageEditorPatternsTab3", "onCreateView", e.getMessage());
            // On any failure during setup the fragment returns no view rather than a half-wired
            // one.
            view = null;
        }

        return view;
    }

    @Override
    public void onDestroy() {

        try {

            // Clears the picker state so values from this tab are not left behind for the next
            // user of the picker.
            colorpicker.reset();

        } catch (Exception e) {
            new ClsError().add_error(activity, "ImageEditorPatternsTab3", "onDestroy", e.getMessage());
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {

        try {

            // Any other resume, such as the first display or a return from elsewhere, leaves the
            // stored colors untouched.
            if (colorclick == 1) {

                // All three values are read before reset() below, which clears them from the
                // picker.
                activity.patterns.shadowgradient = colorpicker.get_gradient();
                activity.patterns.shadowcolorstart = colorpicker.get_colorstart();
                activity.patterns.shadowcolorend = colorpicker.get_colorend();

                colorpicker.reset();

                String stringcolor = get_hexcolor(activity.patterns.shadowcolorstart);

                if (activity.patterns.shadowgradient > 0) {

                    String stringcolorend = get_hexcolor(activity.patterns.shadowcolorend);

                    stringcolor = stringcolor + " - " + stringcolorend;
                }

                // Rebuilt with the same start or "start - end" rule as in onCreateView so the
                // label matches the new colors.
                textviewcolor.setText(stringcolor);

                activity.inizialize_patterns();
            }

            // Cleared on every resume so a later resume does not apply picker values a second
            // time.
            colorclick = 0;

        } catch (Exception e) {
            new ClsError().add_error(activity, "ImageEditorPatternsTab3", "onResume", e.getMessage());
        }

        super.onResume();
    }

    /**
     * Formats a color int as "#" plus eight uppercase hex digits, or returns an empty string if
     * formatting throws.
     */
    private String get_hexcolor(int color) {

        String hexcolor = "";

        try {

            // toHexString drops leading zeros and prints negative ints as unsigned, e.g.
            // 0xFF112233 gives "FF112233" and 0x0000FF00 gives "FF00".
            hexcolor = Integer.toHexString(color).toUpperCase();

            // Left-pads to eight digits, so "FF00" becomes "0000FF00" and the result is
            // "#0000FF00".
            switch (hexcolor.length()) {
                case 1:
                    hexcolor = "0000000" + hexcolor;
                    break;
                case 2:
                    hexcolor = "000000" + hexcolor;
                    break;
                case 3:
                    hexcolor = "00000" + hexcolor;
                    break;
                case 4:
                    hexcolor = "0000" + hexcolor;
                    break;
                case 5:
                    hexcolor = "000" + hexcolor;
                    break;
                case 6:
                    hexcolor = "00" + hexcolor;
                    break;
                case 7:
                    hexcolor = "0" + hexcolor;
                    break;
                case 8:
                    break;
                default:
                    hexcolor = "00000000";
            }

            hexcolor = "#" + hexcolor;

        } catch (Exception e) {
            new ClsError().add_error(activity, "ImageEditorPatternsTab3", "get_hexcolor", e.getMessage());
        }

        return hexcolor;
    }

    public void citrus() {}

}
