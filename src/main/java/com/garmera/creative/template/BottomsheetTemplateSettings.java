/*
 * Shows a bottom-sheet menu of template options over TemplateActivity and turns each tap into a
 * change to that activity's shared state. Four rows (background, frame, border, button) seed the
 * activity's shared colorpicker with current colors, store a target code in activity.colorclick,
 * then open the ColorPicker activity. The other four rows (objects, reflection, notch, shadow)
 * flip an edit_* flag on activity.frame and call update_framescreenshot. Frame, border, reflection
 * and button first pass check_premium, which shows a purchase dialog for non-silver users.
 * onCreateView must run before any handler or check_premium, because it fills the activity,
 * settings and premium fields they all read.
 */
package com.garmera.creative.template;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsPremium;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.utility.ColorPicker;

/**
 * Fragment shown as a bottom sheet; its three fields stay null until onCreateView runs.
 */
public class BottomsheetTemplateSettings extends BottomSheetDialogFragment
{
    /**
     * Host activity cast in onCreateView; the handlers read its frame, bitmapframe and background
     * colors and write its colorpicker and colorclick.
     */
    private TemplateActivity activity;
    /**
     * Reads the status bar and night mode preferences that decide window flags and colors.
     */
    private ClsSettings settings;
    /**
     * Source of the silver flag that check_premium tests before the gated options run.
     */
    private ClsPremium premium;

    /**
     * Empty public no-argument constructor, which Android needs to recreate a fragment after a
     * configuration change or process restart.
     */
    public BottomsheetTemplateSettings()
    {

    }

    /**
     * Builds the standard bottom-sheet dialog, then removes its dimming so the template behind
     * stays fully visible while options are chosen.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        try
        {
            Dialog dialog =  super.onCreateDialog(savedInstanceState);

            Window window = dialog.getWindow();
            // Without this flag cleared, the default window dim would darken the template preview.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            return dialog;
        }
        catch (Exception e)
        {
            // On any failure the error is logged through ClsError and null is returned instead of
            // a dialog.
            new ClsError().add_error(getActivity(), "BottomsheetTemplateSettings", "onCreateDialog", e.getMessage());
            return null;
        }
    }

    /**
     * Inflates the sheet, applies the status bar and night mode preferences, sets row labels from
     * the frame's current state and wires the eight row click handlers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            View view = inflater.inflate(R.layout.template_bottomsheet_settings, container, false);

            // Throws ClassCastException if the host is not a TemplateActivity; the outer catch
            // then logs it and returns null.
            activity = (TemplateActivity) getActivity();

            settings = new ClsSettings(activity);
            premium = new ClsPremium(activity);

            // With the status bar preference on, only API levels below M get an explicit color;
            // with it off, the fullscreen flag hides the status bar on the sheet's window.
            if (settings.get_statusbar() == true)
            {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                {
                    getDialog().getWindow().setStatusBarColor(getResources().getColor(R.color.darkColorPrimaryDark));
                }
            }
            else
            {
                getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            RelativeLayout linearlayout_background = view.findViewById(R.id.linearlayout_templatebackground);
            RelativeLayout linearlayout_border = view.findViewById(R.id.linearlayout_templateborder);
            RelativeLayout linearlayout_frame = view.findViewById(R.id.linearlayout_templateframe);
            RelativeLayout linearlayout_objects = view.findViewById(R.id.linearlayout_templateobjects);
            RelativeLayout linearlayout_reflection = view.findViewById(R.id.linearlayout_templatereflection);
            RelativeLayout linearlayout_notch = view.findViewById(R.id.linearlayout_templatenotch);
            RelativeLayout linearlayout_button = view.findViewById(R.id.linearlayout_templatebutton);
            RelativeLayout linearlayout_shadow = view.findViewById(R.id.linearlayout_templateshadow);

            TextView textview_objects = view.findViewById(R.id.textview_templateobjects);
            TextView textview_reflection = view.findViewById(R.id.textview_templatereflection);
            TextView textview_notch = view.findViewById(R.id.textview_templatenotch);
            TextView textview_background = view.findViewById(R.id.textview_templatebackground);
            TextView textview_framebox = view.findViewById(R.id.textview_templateframe);
            TextView textview_border = view.findViewById(R.id.textview_templateborder);
            TextView textview_button = view.findViewById(R.id.textview_templatebutton);
            TextView textview_shadow = view.findViewById(R.id.textview_templateshadow);

            // Each toggle row's label names the action a tap will take: remove if the edit flag is
            // already on, add if it is off. With no frame loaded, the labels keep whatever text
            // the layout sets.
            if (activity.frame != null)
            {
                if (activity.frame.edit_object == true) {textview_objects.setText(getResources().getString(R.string.templatesettings_removeobject));}
                else {textview_objects.setText(getResources().getString(R.string.templatesettings_addobject));}

                if (activity.frame.edit_reflection == true) {textview_reflection.setText(getResources().getString(R.string.templatesettings_removereflection));}
                else {textview_reflection.setText(getResources().getString(R.string.templatesettings_addreflection));}

                if (activity.frame.edit_notch == true) {textview_notch.setText(getResources().getString(R.string.templatesettings_removenotch));}
                else {textview_notch.setText(getResources().getString(R.string.templatesettings_addnotch));}

                if (activity.frame.edit_shadow == true) {textview_shadow.setText(getResources().getString(R.string.templatesettings_removeshadow));}
                else {textview_shadow.setText(getResources().getString(R.string.templatesettings_addshadow));}
            }

            // Night mode only recolors views: the scroll background becomes the dark primary color
            // and every icon and label gets the dark text color. The icons use an SRC_ATOP tint so
            // their shape is kept.
            if (settings.get_nightmode() == true)
            {
                ScrollView scrollview_bottomsheet = view.findViewById(R.id.scrollview_templatesettings);
                ImageView imageview_background = view.findViewById(R.id.imageview_templatebackground);
                ImageView imageview_reflection = view.findViewById(R.id.imageview_templatereflection);
                ImageView imageview_border = view.findViewById(R.id.imageview_templateborder);
                ImageView imageview_notch = view.findViewById(R.id.imageview_templatenotch);
                ImageView imageview_objects = view.findViewById(R.id.imageview_templateobjects);
                ImageView imageview_frame = view.findViewById(R.id.imageview_templateframe);
                ImageView imageview_button = view.findViewById(R.id.imageview_templatebutton);
                ImageView imageview_shadow = view.findViewById(R.id.imageview_templateshadow);

                scrollview_bottomsheet.setBackgroundColor(ContextCompat.getColor(activity, R.color.darkColorPrimary));

                imageview_background.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
                imageview_reflection.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
                imageview_border.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
                imageview_notch.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
                imageview_objects.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
                imageview_frame.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
                imageview_button.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
                imageview_shadow.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);

                textview_reflection.setTextColor(getResources().getColor(R.color.dark_text_color_primary));
                textview_notch.setTextColor(getResources().getColor(R.color.dark_text_color_primary));
                textview_objects.setTextColor(getResources().getColor(R.color.dark_text_color_primary));
                textview_background.setTextColor(getResources().getColor(R.color.dark_text_color_primary));
                textview_border.setTextColor(getResources().getColor(R.color.dark_text_color_primary));
                textview_button.setTextColor(getResources().getColor(R.color.dark_text_color_primary));
                textview_framebox.setTextColor(getResources().getColor(R.color.dark_text_color_primary));
                textview_shadow.setTextColor(getResources().getColor(R.color.dark_text_color_primary));
            }

            // Background row: it has no premium check and opens the color picker in gradient mode.
            linearlayout_background.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        // Both a frame and its bitmap must exist; otherwise a toast explains the
                        // error and the sheet stays open.
                        if (activity.frame != null && activity.bitmapframe != null)
                        {
                            // Target code 1 marks the picker request as the background; frame,
                            // border and button use 2, 3 and 4.
                            activity.colorclick = 1;
                            // The picker is reset before it is reconfigured, so no slider or color
                            // left over from an earlier target carries into this request.
                            activity.colorpicker.reset();

                            // Background is the only color target with the gradient layout and no
                            // alpha slider; it is seeded from the activity's current gradient type
                            // and its start and end colors.
                            activity.colorpicker.set_alphaslider(false);
                            activity.colorpicker.set_gradientlayout(true);
                            activity.colorpicker.set_gradient(activity.backgroundgradient);
                            activity.colorpicker.set_colorstart(activity.backgroundcolorstart);
                            activity.colorpicker.set_colorend(activity.backgroundcolorend);

                            Intent intent = new Intent(activity, ColorPicker.class);
                            // The picker activity is started first and the sheet is closed after,
                            // so a failure in startActivity is caught and logged while the sheet
                            // stays open.
                            startActivity(intent);
                            dismiss();
                        }
                        else
                        {
                            Toast.makeText(activity, getResources().getString(R.string.screenshoterror_template), Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception e)
                    {
                        new ClsError().add_error(activity, "BottomsheetTemplateSettings", "onClick", e.getMessage());
                    }
                }
            });

            // Frame row: premium-gated. If check_premium returns false, nothing else happens here
            // and the purchase dialog's buttons handle closing the sheet.
            linearlayout_frame.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        if (check_premium() == true)
                        {
                            if (activity.frame != null && activity.bitmapframe != null)
                            {
                                // The template must define a frame; otherwise a toast reports the
                                // error and the sheet stays open.
                                if (activity.frame.has_frame == true)
                                {
                                    // Code 2 identifies the frame color in the shared colorclick
                                    // field.
                                    activity.colorclick = 2;
                                    activity.colorpicker.reset();

                                    // Solid-color mode: alpha slider on, gradient layout off,
                                    // gradient 0, and start and end both set to edit_frame, so the
                                    // picker opens on one color.
                                    activity.colorpicker.set_alphaslider(true);
                                    activity.colorpicker.set_gradientlayout(false);
                                    activity.colorpicker.set_gradient(0);
                                    activity.colorpicker.set_colorstart(activity.frame.edit_frame);
                                    activity.colorpicker.set_colorend(activity.frame.edit_frame);

                                    Intent intent = new Intent(activity, ColorPicker.class);
                                    startActivity(intent);
                                    dismiss();
                                }
                                else
                                {
                                    Toast.makeText(activity, getResources().getString(R.string.templatesettings_error), Toast.LENGTH_SHORT).show();
                                }
                            }
                            else
                            {
                                Toast.makeText(activity, getResources().getString(R.string.screenshoterror_template), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        new ClsError().add_error(activity, "BottomsheetTemplateSettings", "onClick", e.getMessage());
                    }
                }
            });

            // Border row: the same premium, existence and has_border checks as the frame row, with
            // target code 3.
            linearlayout_border.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        if (check_premium() == true)
                        {
                            if (activity.frame != null && activity.bitmapframe != null)
                            {
                                if (activity.frame.has_border == true)
                                {
                                    activity.colorclick = 3;
                                    activity.colorpicker.reset();

                                    // Solid color with alpha, seeded from edit_border for both
                                    // ends, as in the frame row.
                                    activity.colorpicker.set_alphaslider(true);
                                    activity.colorpicker.set_gradientlayout(false);
                                    activity.colorpicker.set_gradient(0);
                                    activity.colorpicker.set_colorstart(activity.frame.edit_border);
                                    activity.colorpicker.set_colorend(activity.frame.edit_border);

                                    Intent intent = new Intent(activity, ColorPicker.class);
                                    startActivity(intent);
                                    dismiss();
                                }
                                else
                                {
                                    Toast.makeText(activity, getResources().getString(R.string.templatesettings_error), Toast.LENGTH_SHORT).show();
                                }
                            }
                            else
                            {
                                Toast.makeText(activity, getResources().getString(R.string.screenshoterror_template), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        new ClsError().add_error(activity, "BottomsheetTemplateSettings", "onClick", e.getMessage());
                    }
                }
            });

            // Objects row: not premium-gated. It toggles object display and always closes the
            // sheet, even after an error toast.
            linearlayout_objects.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        if (activity.frame != null && activity.bitmapframe != null)
                        {
                            // Only templates that define an object can toggle it; otherwise the
                            // template-settings error toast appears.
                            if (activity.frame.has_object == true)
                            {
                                // Flips the flag. For example, true becomes false, so the next
                                // time the sheet opens its label shows the add text.
                                activity.frame.edit_object = !activity.frame.edit_object;
                                // Redraws the frame screenshot so the flipped flag shows at once.
                                activity.update_framescreenshot();
                            }
                            else
                            {
                                Toast.makeText(activity, getResources().getString(R.string.templatesettings_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(activity, getResources().getString(R.string.screenshoterror_template), Toast.LENGTH_SHORT).show();
                        }
                        // Unlike the color rows, this dismiss runs on the success path and on both
                        // toast paths.
                        dismiss();
                    }
                    catch (Exception e)
                    {
                        new ClsError().add_error(activity, "BottomsheetTemplateSettings", "onClick", e.getMessage());
                    }
                }
            });

            // Reflection row: premium-gated toggle. The sheet closes only after the premium check
            // passes; otherwise it stays open under the purchase dialog.
            linearlayout_reflection.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        if (check_premium() == true)
                        {
                            if (activity.frame != null && activity.bitmapframe != null)
                            {
                                // Requires has_reflection; the toggle and redraw follow the same
                                // pattern as the objects row.
                                if (activity.frame.has_reflection == true)
                                {
                                    activity.frame.edit_reflection = !activity.frame.edit_reflection;
                                    activity.update_framescreenshot();
                                }
                                else
                                {
                                    Toast.makeText(activity, getResources().getString(R.string.templatesettings_error), Toast.LENGTH_SHORT).show();
                                }
                            }
                            else
                            {
                                Toast.makeText(activity, getResources().getString(R.string.screenshoterror_template), Toast.LENGTH_SHORT).show();
                            }
                            // Runs after the toggle or either toast, but only inside the premium
                            // branch.
                            dismiss();
                        }
                    }
                    catch (Exception e)
                    {
                        new ClsError().add_error(activity, "BottomsheetTemplateSettings", "onClick", e.getMessage());
                    }
                }
            });

            // Notch row: a free toggle of edit_notch, gated on has_notch, that always closes the
            // sheet.
            linearlayout_notch.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        if (activity.frame != null && activity.bitmapframe != null)
                        {
                            if (activity.frame.has_notch == true)
                            {
                                // Flips the notch flag, then redraws the screenshot so the change
                                // shows.
                                activity.frame.edit_notch = !activity.frame.edit_notch;
                                activity.update_framescreenshot();
                            }
                            else
                            {
                                Toast.makeText(activity, getResources().getString(R.string.templatesettings_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(activity, getResources().getString(R.string.screenshoterror_template), Toast.LENGTH_SHORT).show();
                        }
                        dismiss();
                    }
                    catch (Exception e)
                    {
                        new ClsError().add_error(activity, "BottomsheetTemplateSettings", "onClick", e.getMessage());
                    }
                }
            });

            // Button row: premium-gated color choice with target code 4, seeded from edit_button.
            linearlayout_button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        if (check_premium() == true)
                        {
                            if (activity.frame != null && activity.bitmapframe != null)
                            {
                                // Requires has_button; otherwise the template error toast appears
                                // and the sheet stays open.
                                if (activity.frame.has_button == true)
                                {
                                    activity.colorclick = 4;
                                    activity.colorpicker.reset();

                                    // Same solid-color setup as frame and border: alpha on, no
                                    // gradient, and edit_button for both ends.
                                    activity.colorpicker.set_alphaslider(true);
                                    activity.colorpicker.set_gradientlayout(false);
                                    activity.colorpicker.set_gradient(0);
                                    activity.colorpicker.set_colorstart(activity.frame.edit_button);
                                    activity.colorpicker.set_colorend(activity.frame.edit_button);

                                    Intent intent = new Intent(activity, ColorPicker.class);
                                    startActivity(intent);
                                    dismiss();
                                }
                                else
                                {
                                    Toast.makeText(activity, getResources().getString(R.string.templatesettings_error), Toast.LENGTH_SHORT).show();
                                }
                            }
                            else
                            {
                                Toast.makeText(activity, getResources().getString(R.string.screenshoterror_template), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        new ClsError().add_error(activity, "BottomsheetTemplateSettings", "onClick", e.getMessage());
                    }
                }
            });

            // Shadow row: a free toggle of edit_shadow, gated on has_shadow, that always closes
            // the sheet.
            linearlayout_shadow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        if (activity.frame != null && activity.bitmapframe != null)
                        {
                            if (activity.frame.has_shadow == true)
                            {
                                // Flips the shadow flag; the label on the next opening follows the
                                // new value.
                                activity.frame.edit_shadow = !activity.frame.edit_shadow;
                                activity.update_framescreenshot();
                            }
                            else
                            {
                                Toast.makeText(activity, getResources().getString(R.string.templatesettings_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(activity, getResources().getString(R.string.screenshoterror_template), Toast.LENGTH_SHORT).show();
                        }
                        // Closes the sheet whether the toggle ran or a toast was shown.
                        dismiss();
                    }
                    catch (Exception e)
                    {
                        new ClsError().add_error(activity, "BottomsheetTemplateSettings", "onClick", e.getMessage());
                    }
                }
            });

            // The view is returned only after every listener is attached.
            return view;
        }
        catch (Exception e)
        {
            // Any failure while building the view is logged and null is returned, so the sheet
            // shows no content.
            new ClsError().add_error(activity, "BottomsheetTemplateSettings", "onCreateView", e.getMessage());
            return null;
        }
    }

    /**
     * Returns true at once for silver users. Otherwise it shows a purchase dialog and returns
     * false right away, without waiting for the user's choice, so the caller skips its action.
     * Buying or cancelling never retries the tapped option.
     */
    private boolean check_premium()
    {
        try
        {
            if (premium.get_silver() == true) {return true;}
            else
            {
                AlertDialog.Builder alert;

                // The dialog theme follows the same night mode preference used for the sheet's
                // colors.
                if (settings.get_nightmode() == true)
                {alert = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog_Dark);}
                else
                {alert = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);}

                alert.setTitle(getResources().getString(R.string.premium));
                alert.setMessage(getResources().getString(R.string.purchase_limit));

                // Purchase opens the billing activity, then closes both the alert and this sheet.
                alert.setPositiveButton(getResources().getString(R.string.purchase),new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        try
                        {
                            Intent intent = new Intent(activity, InAppBillingActivity.class);
                            startActivity(intent);
                            dialogInterface.dismiss();
                            dismiss();
                        }
                        catch (Exception e) {new ClsError().add_error(activity, "BottomsheetTemplateSettings", "onClick", e.getMessage());}
                    }
                });
                // Cancel closes the alert and the sheet, so a refused premium option leaves no
                // menu open.
                alert.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        try
                        {
                            dialogInterface.dismiss();
                            dismiss();
                        }
                        catch (Exception e) {new ClsError().add_error(activity, "BottomsheetTemplateSettings", "onClick", e.getMessage());}
                    }
                });
                // show does not block, so the false below reaches the caller while the dialog is
                // still on screen.
                alert.show();

                // False tells the calling handler to skip its premium-only branch.
                return false;
            }
        }
        catch (Exception e)
        {
            // A failure while checking or building the dialog is logged and counts as not premium,
            // so the gated action does not run.
            new ClsError().add_error(activity, "BottomsheetTemplateSettings", "check_premium", e.getMessage());
            return false;
        }
    }
}
