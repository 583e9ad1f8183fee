/*
 * Binds a list of ClsCustomButton entries to rows that show an icon and a title, and turns each
 * tap into an action on the frame state held by the owning TemplateActivity. The tapped entry is
 * recognised by comparing its title with string resources. Color entries set activity.colorclick
 * to a code from 1 to 4, load the activity's shared colorpicker with the current colors and start
 * the ColorPicker activity. Add/remove entries flip an edit flag on activity.frame, ask the
 * activity to redraw the frame screenshot and relabel the row through inizialize_text. Several
 * entries must first pass check_premium, which shows a purchase dialog when the silver level is
 * missing, and every step logs exceptions through ClsError instead of throwing.
 */
package com.garmera.creative.template;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.cls.ClsCustomButton;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsPremium;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.utility.ColorPicker;

import java.util.List;

/**
 * Holds a reference to the activity itself, so every tap reads and writes the activity's current
 * frame, bitmapframe, colorpicker and color fields rather than values captured at construction.
 */
public class TemplateBottomAdapter extends RecyclerView.Adapter<TemplateBottomAdapter.ViewHolder> {

    //region Variable
    private TemplateActivity activity;
    /**
     * Row source; getItemCount reads its size directly, so it must not be null, and changes to it
     * reach the screen only once the adapter is notified.
     */
    private List<ClsCustomButton> list_custombutton;
    //endregion

    //region Costructor
    public TemplateBottomAdapter(TemplateActivity activity, List<ClsCustomButton> list_custombutton) {
        // The activity serves both as the context for inflating rows and reading resources and as
        // the owner of the state the click handlers change.
        this.activity = activity;
        this.list_custombutton = list_custombutton;
    }
    //endregion

    //region Class ViewHolder
    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout layout;
        private ImageView imageview;
        private TextView textviewtitle;
        private TextView textviewpro;

        public ViewHolder(View view) {
            super(view);

            // If a lookup or cast throws, the error is logged and the fields after it stay null;
            // the later bind then fails inside its own try block and is logged there.
            try {

                layout = (RelativeLayout) view.findViewById(R.id.layout_bottom);
                imageview = (ImageView) view.findViewById(R.id.imageview_bottom);
                textviewtitle = (TextView) view.findViewById(R.id.textviewtitle_bottom);
                textviewpro = (TextView) view.findViewById(R.id.textviewpro_bottom);

            } catch (Exception e) {
                new ClsError().add_error( activity, "TemplateBottomAdapter", "ViewHolder", e.getMessage());
            }
        }
    }
    //endregion

    //region OnCreateViewHolder
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {

            // The parent is passed only for layout parameters; attachToRoot is false because
            // RecyclerView adds the row view itself.
            View view = LayoutInflater.from(activity).inflate(R.layout.recycler_template_bottom, parent, false);
            return new ViewHolder(view);

        } catch (Exception e) {
            new ClsError().add_error( activity, "TemplateBottomAdapter", "onCreateViewHolder", e.getMessage());
        }

        // Reached only when inflation or holder creation threw and the error was logged.
        return null;
    }
    //endregion

    //region OnBindViewHolder
    @Override
    public void onBindViewHolder(@NonNull TemplateBottomAdapter.ViewHolder holder, int position) {
        try {

            // The holder may be recycled from another row, so the title is first reset to the
            // entry's stored title and then corrected for toggle entries by inizialize_text.
            ClsCustomButton custombutton = list_custombutton.get(position);
            holder.imageview.setImageResource(custombutton.icon);
            holder.textviewtitle.setText(custombutton.title);

            // For toggle entries the stored title is replaced by the wording that matches the
            // frame's current flag; for example, with edit_shadow true the row shows the
            // remove-shadow text even if the entry was built with the add-shadow title.
            inizialize_text(custombutton, holder);

            if (custombutton.pro) {
                holder.textviewpro.setVisibility(View.GONE);
            } else {
                holder.textviewpro.setVisibility(View.GONE);
            }

            // The night-mode setting is read again on each bind; SRC_ATOP keeps the icon's alpha
            // shape but paints it in the dark-surface color, and the title gets the same color.
            if (new ClsSettings(activity).get_nightmode()) {
                holder.imageview.setColorFilter(this.activity.getResources().getColor(R.color.colorOnSurfaceDark), PorterDuff.Mode.SRC_ATOP);
                holder.textviewtitle.setTextColor(this.activity.getResources().getColor(R.color.colorOnSurfaceDark));
            }

            // A new listener is attached on each bind and captures this position's custombutton
            // and holder, so a tap acts on the entry last bound into this row.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // The branch is chosen by title text, so the comparisons follow the
                        // current locale's strings; toggle branches accept both the add and the
                        // remove wording because the stored title keeps whichever variant the list
                        // was built with.
                        if (custombutton.title.equals(activity.getResources().getString(R.string.templatesettings_backgroundcolor))) {

                            // Both the frame model and its bitmap must exist before any edit;
                            // otherwise the screenshot error toast is shown and nothing changes.
                            if (activity.frame != null && activity.bitmapframe != null) {

                                // colorclick gets a distinct code for each color target (1
                                // background, 2 frame, 3 border, 4 button) and is set before the
                                // picker is launched.
                                activity.colorclick = 1;

                                // The picker object is shared between targets, so it is reset
                                // first to clear what a previous target set; the background allows
                                // gradients but no alpha slider and starts from the activity's
                                // stored gradient and its two end colors.
                                activity.colorpicker.reset();
                                activity.colorpicker.set_alphaslider(false);
                                activity.colorpicker.set_gradientlayout(true);
                                activity.colorpicker.set_gradient(activity.backgroundgradient);
                                activity.colorpicker.set_colorstart(activity.backgroundcolorstart);
                                activity.colorpicker.set_colorend(activity.backgroundcolorend);

                                // No extras are put on the intent; the only setup for the picker
                                // is what was written into the shared colorpicker object above.
                                Intent intent = new Intent(activity, ColorPicker.class);
                                activity.startActivity(intent);

                            } else
                                Toast.makeText(activity, activity.getResources().getString(R.string.screenshoterror_template), Toast.LENGTH_SHORT).show();

                        } else if (custombutton.title.equals(activity.getResources().getString(R.string.templatesettings_framecolor))) {

                            // When check_premium returns false it has already shown the purchase
                            // dialog, so no toast is added here and the frame is left unchanged.
                            if (check_premium()) {

                                if (activity.frame != null && activity.bitmapframe != null) {

                                    // has_frame tells whether this template has a frame to
                                    // recolor; without it the generic settings error toast is
                                    // shown instead.
                                    if (activity.frame.has_frame) {

                                        // Solid-color setup: alpha slider on, gradient layout off,
                                        // gradient 0, and start and end both set to the current
                                        // edit_frame color so the picker opens on that single
                                        // color.
                                        activity.colorclick = 2;

                                        activity.colorpicker.reset();
                                        activity.colorpicker.set_alphaslider(true);
                                        activity.colorpicker.set_gradientlayout(false);
                                        activity.colorpicker.set_gradient(0);
                                        activity.colorpicker.set_colorstart(activity.frame.edit_frame);
                                        activity.colorpicker.set_colorend(activity.frame.edit_frame);

                                        Intent intent = new Intent(activity, ColorPicker.class);
                                        activity.startActivity(intent);

                                    } else
                                        Toast.makeText(activity, activity.getResources().getString(R.string.templatesettings_error), Toast.LENGTH_SHORT).show();

                                } else
                                    Toast.makeText(activity, activity.getResources().getString(R.string.screenshoterror_template), Toast.LENGTH_SHORT).show();

                            }

                        } else if (custombutton.title.equals(activity.getResources().getString(R.string.templatesettings_bordercolor))) {

                            // Border color runs the same premium, existence and capability checks
                            // as frame color, with code 3 and edit_border as the starting color.
                            if (check_premium()) {

                                if (activity.frame != null && activity.bitmapframe != null) {

                                    if (activity.frame.has_border) {

                                        activity.colorclick = 3;

                                        activity.colorpicker.reset();
                                        activity.colorpicker.set_alphaslider(true);
                                        activity.colorpicker.set_gradientlayout(false);
                                        activity.colorpicker.set_gradient(0);
                                        activity.colorpicker.set_colorstart(activity.frame.edit_border);
                                        activity.colorpicker.set_colorend(activity.frame.edit_border);

                                        Intent intent = new Intent(activity, ColorPicker.class);
                                        activity.startActivity(intent);

                                    } else
                                        Toast.makeText(activity, activity.getResources().getString(R.string.templatesettings_error), Toast.LENGTH_SHORT).show();

                                } else
                                    Toast.makeText(activity, activity.getResources().getString(R.string.screenshoterror_template), Toast.LENGTH_SHORT).show();

                            }

                        } else if (custombutton.title.equals(activity.getResources().getString(R.string.templatesettings_addnotch)) ||
                                custombutton.title.equals(activity.getResources().getString(R.string.templatesettings_removenotch))) {

                            // Notch toggling has no premium check; only the frame/bitmap test and
                            // has_notch must pass.
                            if (activity.frame != null && activity.bitmapframe != null) {

                                if (activity.frame.has_notch) {

                                    // The order is flip, redraw, relabel: update_framescreenshot
                                    // runs after the flag changes, and inizialize_text reads the
                                    // new value, so false becomes true and the label moves from
                                    // add-notch to remove-notch.
                                    activity.frame.edit_notch = !activity.frame.edit_notch;
                                    activity.update_framescreenshot();
                                    inizialize_text(custombutton, holder);

                                } else
                                    Toast.makeText(activity, activity.getResources().getString(R.string.templatesettings_error), Toast.LENGTH_SHORT).show();

                            } else
                                Toast.makeText(activity, activity.getResources().getString(R.string.screenshoterror_template), Toast.LENGTH_SHORT).show();

                        } else if (custombutton.title.equals(activity.getResources().getString(R.string.templatesettings_addobject)) ||
                                custombutton.title.equals(activity.getResources().getString(R.string.templatesettings_removeobject))) {

                            // Object toggling follows the notch path, also without a premium
                            // check, gated by has_object.
                            if (activity.frame != null && activity.bitmapframe != null) {

                                if (activity.frame.has_object) {

                                    activity.frame.edit_object = !activity.frame.edit_object;
                                    activity.update_framescreenshot();
                                    inizialize_text(custombutton, holder);

                                } else
                                    Toast.makeText(activity, activity.getResources().getString(R.string.templatesettings_error), Toast.LENGTH_SHORT).show();

                            } else
                                Toast.makeText(activity, activity.getResources().getString(R.string.screenshoterror_template), Toast.LENGTH_SHORT).show();

                        } else if (custombutton.title.equals(activity.getResources().getString(R.string.templatesettings_addreflection)) ||
                                custombutton.title.equals(activity.getResources().getString(R.string.templatesettings_removereflection))) {

                            // Reflection is the only toggle behind check_premium; edit_reflection
                            // is flipped only after the silver check passes.
                            if (check_premium()) {

                                if (activity.frame != null && activity.bitmapframe != null) {

                                    if (activity.frame.has_reflection) {

                                        activity.frame.edit_reflection = !activity.frame.edit_reflection;
                                        activity.update_framescreenshot();
                                        inizialize_text(custombutton, holder);

                                    } else
                                        Toast.makeText(activity, activity.getResources().getString(R.string.templatesettings_error), Toast.LENGTH_SHORT).show();

                                } else
                                    Toast.makeText(activity, activity.getResources().getString(R.string.screenshoterror_template), Toast.LENGTH_SHORT).show();

                            }

                        } else if (custombutton.title.equals(activity.getResources().getString(R.string.templatesettings_colorbutton))) {

                            // Button color follows the frame color path with code 4, gated by
                            // has_button and starting from edit_button.
                            if (check_premium()) {

                                if (activity.frame != null && activity.bitmapframe != null) {

                                    if (activity.frame.has_button) {

                                        activity.colorclick = 4;

                                        activity.colorpicker.reset();
                                        activity.colorpicker.set_alphaslider(true);
                                        activity.colorpicker.set_gradientlayout(false);
                                        activity.colorpicker.set_gradient(0);
                                        activity.colorpicker.set_colorstart(activity.frame.edit_button);
                                        activity.colorpicker.set_colorend(activity.frame.edit_button);

                                        Intent intent = new Intent(activity, ColorPicker.class);
                                        activity.startActivity(intent);

                                    } else
                                        Toast.makeText(activity, activity.getResources().getString(R.string.templatesettings_error), Toast.LENGTH_SHORT).show();

                                } else
                                    Toast.makeText(activity, activity.getResources().getString(R.string.screenshoterror_template), Toast.LENGTH_SHORT).show();

                            }

                        } else if (custombutton.title.equals(activity.getResources().getString(R.string.templatesettings_addshadow)) ||
                                custombutton.title.equals(activity.getResources().getString(R.string.templatesettings_removeshadow))) {

                            // Shadow toggling is free like notch and object, gated by has_shadow,
                            // with the same flip, redraw, relabel order.
                            if (activity.frame != null && activity.bitmapframe != null) {

                                if (activity.frame.has_shadow) {

                                    activity.frame.edit_shadow = !activity.frame.edit_shadow;
                                    activity.update_framescreenshot();
                                    inizialize_text(custombutton, holder);

                                } else
                                    Toast.makeText(activity, activity.getResources().getString(R.string.templatesettings_error), Toast.LENGTH_SHORT).show();

                            } else
                                Toast.makeText(activity, activity.getResources().getString(R.string.screenshoterror_template), Toast.LENGTH_SHORT).show();

                        }

                    } catch (Exception e) {
                        // Any exception from the branches above is logged under onClick and the
                        // tap ends without further action.
                        new ClsError().add_error( activity, "TemplateBottomAdapter", "onClick", e.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            new ClsError().add_error( activity, "TemplateBottomAdapter", "onBindViewHolder", e.getMessage());
        }
    }
    //endregion

    //region GetItemCount
    @Override
    public int getItemCount() {
        return list_custombutton.size();
    }
    //endregion

    //region Inizialize_Text
    private void inizialize_text(ClsCustomButton custombutton, TemplateBottomAdapter.ViewHolder holder) {
        // Sets the row label to the action the next tap would perform for the four toggle entries;
        // the other entries keep the title set in onBindViewHolder.
        try {

            // With no frame loaded yet, the label stays as the stored title, since there is no
            // flag to read.
            if (activity.frame != null) {

                // Both wordings are matched because the stored title may be either variant while
                // the shown text may already be the other one.
                if (custombutton.title.equals(activity.getResources().getString(R.string.templatesettings_addobject)) ||
                        custombutton.title.equals(activity.getResources().getString(R.string.templatesettings_removeobject))) {

                    // A set flag gives the remove wording and a cleared flag the add wording; for
                    // example, after one tap turns edit_object from false to true the row reads
                    // remove-object.
                    if (activity.frame.edit_object) {
                        holder.textviewtitle.setText(activity.getResources().getString(R.string.templatesettings_removeobject));
                    } else {
                        holder.textviewtitle.setText(activity.getResources().getString(R.string.templatesettings_addobject));
                    }

                } else if (custombutton.title.equals(activity.getResources().getString(R.string.templatesettings_addreflection)) ||
                        custombutton.title.equals(activity.getResources().getString(R.string.templatesettings_removereflection))) {

                    if (activity.frame.edit_reflection) {
                        holder.textviewtitle.setText(activity.getResources().getString(R.string.templatesettings_removereflection));
                    } else {
                        holder.textviewtitle.setText(activity.getResources().getString(R.string.templatesettings_addreflection));
                    }

                } else if (custombutton.title.equals(activity.getResources().getString(R.string.templatesettings_addnotch)) ||
                        custombutton.title.equals(activity.getResources().getString(R.string.templatesettings_removenotch))) {

                    if (activity.frame.edit_notch) {
                        holder.textviewtitle.setText(activity.getResources().getString(R.string.templatesettings_removenotch));
                    } else {
                        holder.textviewtitle.setText(activity.getResources().getString(R.string.templatesettings_addnotch));
                    }

                } else if (custombutton.title.equals(activity.getResources().getString(R.string.templatesettings_addshadow)) ||
                        custombutton.title.equals(activity.getResources().getString(R.string.templatesettings_removeshadow))) {

                    if (activity.frame.edit_shadow) {
                        holder.textviewtitle.setText(activity.getResources().getString(R.string.templatesettings_removeshadow));
                    } else {
                        holder.textviewtitle.setText(activity.getResources().getString(R.string.templatesettings_addshadow));
                    }

                }

            }

        } catch (Exception e) {
            new ClsError().add_error(activity, "TemplateBottomAdapter", "inizialize_text", e.getMessage());
        }
    }
    //endregion

    //region Check_Premium
    private boolean check_premium() {
        // Returns true at once for silver users; otherwise it shows the purchase dialog and
        // returns false right away, so the caller's action is skipped for this tap whichever
        // button the user then presses.
        try {

            if (new ClsPremium(activity).get_silver()) {
                return true;
            } else {

                AlertDialog.Builder builder;
                // The dialog theme follows the night-mode setting, in step with the row tinting
                // done in onBindViewHolder.
                if (new ClsSettings(activity).get_nightmode()) {
                    builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog_Dark);
                } else {
                    builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
                }
                builder.setTitle(activity.getResources().getString(R.string.premium));
                builder.setMessage(activity.getResources().getString(R.string.purchase_limit));
                builder.setPositiveButton(activity.getResources().getString(R.string.purchase), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        try {

                            // Opens the billing screen first and then dismisses the dialog; the
                            // original tap is not replayed afterwards.
                            Intent intent = new Intent(activity, InAppBillingActivity.class);
                            activity.startActivity(intent);
                            di.dismiss();

                        } catch (Exception e) {
                            new ClsError().add_error(activity, "TemplateBottomAdapter", "onClick", e.getMessage());
                        }
                    }
                });
                builder.setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        try {

                            di.dismiss();

                        } catch (Exception e) {
                            new ClsError().add_error(activity, "TemplateBottomAdapter", "onClick", e.getMessage());
                        }
                    }
                });
                builder.show();
                // Returned as soon as show() is called, before the user has pressed either button.
                return false;

            }

        } catch (Exception e) {
            new ClsError().add_error( activity, "TemplateBottomAdapter", "check_premium", e.getMessage());
            // A failure while checking the premium level or building the dialog counts as not
            // premium, so the caller skips its action.
            return false;
        }
    }
    //endregion
}
