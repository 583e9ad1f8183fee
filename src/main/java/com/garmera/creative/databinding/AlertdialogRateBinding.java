/*
 * Binds the alertdialog_rate layout, giving typed access to three Material buttons, two text views
 * and the ConstraintLayout root. inflate turns the layout into views and hands the root to bind,
 * which looks up each child by id and throws a NullPointerException naming the first one that is
 * missing. The root is stored twice, as rootView and as layoutRate, since bind passes the same
 * object for both.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.garmera.creative.R;

public final class AlertdialogRateBinding implements ViewBinding {

    /* ===== ROOT ===== */
    @NonNull
    private final ConstraintLayout rootView;

    /* ===== FIELDS ===== */
    @NonNull
    public final MaterialButton buttonlaterRate;

    @NonNull
    public final MaterialButton buttonnoRate;

    @NonNull
    public final MaterialButton buttonokRate;

    /**
     * Same object as rootView; changing its constraints or visibility affects the whole dialog
     * content.
     */
    @NonNull
    public final ConstraintLayout layoutRate;

    @NonNull
    public final TextView textviewmessageRate;

    @NonNull
    public final TextView textviewtitleRate;

    /* ===== CONSTRUCTOR ===== */
    private AlertdialogRateBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull MaterialButton buttonlaterRate,
            @NonNull MaterialButton buttonnoRate,
            @NonNull MaterialButton buttonokRate,
            @NonNull ConstraintLayout layoutRate,
            @NonNull TextView textviewmessageRate,
            @NonNull TextView textviewtitleRate) {

        this.rootView = rootView;
        this.buttonlaterRate = buttonlaterRate;
        this.buttonnoRate = buttonnoRate;
        this.buttonokRate = buttonokRate;
        this.layoutRate = layoutRate;
        this.textviewmessageRate = textviewmessageRate;
        this.textviewtitleRate = textviewtitleRate;
    }

    /* ===== FACTORY METHODS ===== */
    @NonNull
    public static AlertdialogRateBinding inflate(
            @NonNull LayoutInflater inflater) {
        // Passes a null parent and no attach, so the caller receives an unattached root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AlertdialogRateBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {

        // The parent only supplies layout parameters; the inflater never attaches, so the optional
        // attach below happens exactly once.
        View root = inflater.inflate(R.layout.alertdialog_rate, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    /* ===== BIND ===== */
    @NonNull
    public static AlertdialogRateBinding bind(
            @NonNull View rootView) {

        int id;

        // The three buttons are searched for first; a layout lacking buttonno_rate fails here
        // after buttonlater_rate is found, and the root is never cast.
        id = R.id.buttonlater_rate;
        MaterialButton buttonlaterRate = ViewBindings.findChildViewById(rootView, id);
        if (buttonlaterRate == null) throw missing(rootView, id);

        id = R.id.buttonno_rate;
        MaterialButton buttonnoRate = ViewBindings.findChildViewById(rootView, id);
        if (buttonnoRate == null) throw missing(rootView, id);

        id = R.id.buttonok_rate;
        MaterialButton buttonokRate = ViewBindings.findChildViewById(rootView, id);
        if (buttonokRate == null) throw missing(rootView, id);

        // The cast sits between the button and text lookups, so a wrong root type is reported only
        // after all three buttons were found, and before the text views are checked.
        ConstraintLayout layoutRate = (ConstraintLayout) rootView;

        id = R.id.textviewmessage_rate;
        TextView textviewmessageRate = ViewBindings.findChildViewById(rootView, id);
        if (textviewmessageRate == null) throw missing(rootView, id);

        id = R.id.textviewtitle_rate;
        TextView textviewtitleRate = ViewBindings.findChildViewById(rootView, id);
        if (textviewtitleRate == null) throw missing(rootView, id);

        // layoutRate appears twice because it fills both the root slot and the layoutRate field.
        return new AlertdialogRateBinding(
                layoutRate,
                buttonlaterRate,
                buttonnoRate,
                buttonokRate,
                layoutRate,
                textviewmessageRate,
                textviewtitleRate
        );
    }

    /* ===== VIEWBINDING CONTRACT ===== */
    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /* ===== HELPERS ===== */
    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException(
                "Missing required view with ID: " + rootView.getResources().getResourceName(id)
        );
    }
}
