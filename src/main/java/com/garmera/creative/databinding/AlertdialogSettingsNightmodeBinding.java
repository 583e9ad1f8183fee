/*
 * Binds a dialog layout of a ConstraintLayout root, an OK MaterialButton, a RadioGroup, three
 * RadioButtons and a title TextView. inflate builds the tree, optionally adds it to a parent, and
 * hands it to bind. bind resolves each child in declaration order and constructs the binding only
 * when all are found; otherwise it throws naming the first absent id. The binding stores
 * references only and holds no selection state.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.garmera.creative.R;

/**
 * This class was generated automatically, please don't modify.
 */

public final class AlertdialogSettingsNightmodeBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final MaterialButton buttonokNightmode;

    @NonNull
    public final ConstraintLayout layoutNightmode;

    /**
     * Resolved from the id name radioGroup2, which the home dialog binding also uses; the lookup
     * is limited to this binding's own tree.
     */
    @NonNull
    public final RadioGroup radioGroup2;

    @NonNull
    public final RadioButton radiobuttonautoNightmode;

    @NonNull
    public final RadioButton radiobuttondarkNightmode;

    @NonNull
    public final RadioButton radiobuttonlightNightmode;

    @NonNull
    public final TextView textviewtitleNightmode;

    /**
     * Private; bind is the only caller, and it supplies rootView and layoutNightmode as the same
     * object.
     */
    private AlertdialogSettingsNightmodeBinding(@NonNull ConstraintLayout rootView,
            @NonNull MaterialButton buttonokNightmode,
            @NonNull ConstraintLayout layoutNightmode,
            @NonNull RadioGroup radioGroup2,
            @NonNull RadioButton radiobuttonautoNightmode,
            @NonNull RadioButton radiobuttondarkNightmode,
            @NonNull RadioButton radiobuttonlightNightmode,
            @NonNull TextView textviewtitleNightmode) {
        this.rootView = rootView;
        this.buttonokNightmode = buttonokNightmode;
        this.layoutNightmode = layoutNightmode;
        this.radioGroup2 = radioGroup2;
        this.radiobuttonautoNightmode = radiobuttonautoNightmode;
        this.radiobuttondarkNightmode = radiobuttondarkNightmode;
        this.radiobuttonlightNightmode = radiobuttonlightNightmode;
        this.textviewtitleNightmode = textviewtitleNightmode;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AlertdialogSettingsNightmodeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The root is always inflated with attachToRoot false so the View returned is the layout root,
     * which bind needs. Adding it to parent afterwards gives the same attached result, with parent
     * required to be non-null in that case.
     */
    @NonNull
    public static AlertdialogSettingsNightmodeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.alertdialog_settings_nightmode, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AlertdialogSettingsNightmodeBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        missingId: {
            // The id is assigned before each search so that, if the search fails, the catch-all
            // message below reports this view.
            id = R.id.buttonok_nightmode;
            MaterialButton buttonokNightmode = ViewBindings.findChildViewById(rootView, id);
            if (buttonokNightmode == null) {
                break missingId;
            }

            // Casting here rather than first means a missing OK button is reported by id before
            // any ClassCastException from a wrong root type.
            ConstraintLayout layoutNightmode = (ConstraintLayout) rootView;

            // findChildViewById returns the found view typed to the target variable, so an element
            // with this id that is not a RadioGroup throws ClassCastException at this assignment
            // instead of breaking.
            id = R.id.radioGroup2;
            RadioGroup radioGroup2 = ViewBindings.findChildViewById(rootView, id);
            if (radioGroup2 == null) {
                break missingId;
            }

            id = R.id.radiobuttonauto_nightmode;
            RadioButton radiobuttonautoNightmode = ViewBindings.findChildViewById(rootView, id);
            if (radiobuttonautoNightmode == null) {
                break missingId;
            }

            id = R.id.radiobuttondark_nightmode;
            RadioButton radiobuttondarkNightmode = ViewBindings.findChildViewById(rootView, id);
            if (radiobuttondarkNightmode == null) {
                break missingId;
            }

            id = R.id.radiobuttonlight_nightmode;
            RadioButton radiobuttonlightNightmode = ViewBindings.findChildViewById(rootView, id);
            if (radiobuttonlightNightmode == null) {
                break missingId;
            }

            id = R.id.textviewtitle_nightmode;
            TextView textviewtitleNightmode = ViewBindings.findChildViewById(rootView, id);
            if (textviewtitleNightmode == null) {
                break missingId;
            }

            // Worked case: with all six children present, no break occurs and the method returns
            // here, so the code after the labeled block runs only when a lookup returned null.
            return new AlertdialogSettingsNightmodeBinding((ConstraintLayout) rootView,
                    buttonokNightmode, layoutNightmode, radioGroup2, radiobuttonautoNightmode,
                    radiobuttondarkNightmode, radiobuttonlightNightmode, textviewtitleNightmode);
        }
        // id still holds the first view not found, e.g.
        // "com.garmera.creative:id/radiobuttondark_nightmode" in the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Any catch for NullPointerException around bind will also catch this layout mismatch.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
