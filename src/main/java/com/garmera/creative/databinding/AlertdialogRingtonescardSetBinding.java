/*
 * Binds the alertdialog_ringtonescard_set layout, giving typed access to an OK button, a
 * RadioGroup, four radio buttons, a title text and the ConstraintLayout root. inflate builds the
 * view tree and hands its root to bind, which resolves each child by id in a fixed order and
 * throws a NullPointerException naming the first missing one. The root is kept as both rootView
 * and layoutRingtonescardset, and the radio buttons are found by their own ids rather than through
 * the group, so each field can be used without walking the hierarchy.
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

public final class AlertdialogRingtonescardSetBinding implements ViewBinding {

    /* ===== ROOT ===== */
    @NonNull
    private final ConstraintLayout rootView;

    /* ===== FIELDS ===== */
    @NonNull
    public final MaterialButton buttonokRingtonescardset;

    /**
     * Same object as rootView, set from the cast root in bind.
     */
    @NonNull
    public final ConstraintLayout layoutRingtonescardset;

    /**
     * Exposed alongside the four radio buttons; the buttons are looked up from the root, not from
     * the group, so this class does not assume they sit inside it.
     */
    @NonNull
    public final RadioGroup radioGroup;

    /**
     * The four radio buttons and the title are independent lookups, so checking or unchecking one
     * here changes no other field.
     */
    @NonNull
    public final RadioButton radiobuttonalarmRingtonescardset;

    @NonNull
    public final RadioButton radiobuttoncontactRingtonescardset;

    @NonNull
    public final RadioButton radiobuttonnotificationRingtonescardset;

    @NonNull
    public final RadioButton radiobuttonringtoneRingtonescardset;

    @NonNull
    public final TextView textviewtitleRingtonescardset;

    /* ===== CONSTRUCTOR ===== */
    private AlertdialogRingtonescardSetBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull MaterialButton buttonokRingtonescardset,
            @NonNull ConstraintLayout layoutRingtonescardset,
            @NonNull RadioGroup radioGroup,
            @NonNull RadioButton radiobuttonalarmRingtonescardset,
            @NonNull RadioButton radiobuttoncontactRingtonescardset,
            @NonNull RadioButton radiobuttonnotificationRingtonescardset,
            @NonNull RadioButton radiobuttonringtoneRingtonescardset,
            @NonNull TextView textviewtitleRingtonescardset) {

        this.rootView = rootView;
        this.buttonokRingtonescardset = buttonokRingtonescardset;
        this.layoutRingtonescardset = layoutRingtonescardset;
        this.radioGroup = radioGroup;
        this.radiobuttonalarmRingtonescardset = radiobuttonalarmRingtonescardset;
        this.radiobuttoncontactRingtonescardset = radiobuttoncontactRingtonescardset;
        this.radiobuttonnotificationRingtonescardset = radiobuttonnotificationRingtonescardset;
        this.radiobuttonringtoneRingtonescardset = radiobuttonringtoneRingtonescardset;
        this.textviewtitleRingtonescardset = textviewtitleRingtonescardset;
    }

    /* ===== FACTORY METHODS ===== */
    @NonNull
    public static AlertdialogRingtonescardSetBinding inflate(
            @NonNull LayoutInflater inflater) {
        // Uses no parent and no attach, so the root returns detached, as a dialog builder expects
        // for a custom view.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AlertdialogRingtonescardSetBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {

        // The inflater is never asked to attach; the parent only supplies layout parameters for
        // the root.
        View root = inflater.inflate(R.layout.alertdialog_ringtonescard_set, parent, false);
        if (attachToParent) {
            // Calls addView on parent without a check, so parent must be non-null when
            // attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    /* ===== BIND ===== */
    @NonNull
    public static AlertdialogRingtonescardSetBinding bind(
            @NonNull View rootView) {

        // One id variable serves every lookup so missing always reports the id that just failed.
        int id;

        // The button is resolved before the root is cast, so a layout lacking
        // buttonok_ringtonescardset reports that id even if its root is not a ConstraintLayout.
        id = R.id.buttonok_ringtonescardset;
        MaterialButton buttonokRingtonescardset = ViewBindings.findChildViewById(rootView, id);
        if (buttonokRingtonescardset == null) throw missing(rootView, id);

        // From here on the root type is fixed; a different top-level view type throws
        // ClassCastException before the RadioGroup is searched for.
        ConstraintLayout layoutRingtonescardset = (ConstraintLayout) rootView;

        id = R.id.radioGroup;
        RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
        if (radioGroup == null) throw missing(rootView, id);

        // The radio buttons are checked alarm, contact, notification, ringtone; if the contact and
        // ringtone buttons were both absent, only the contact id would be reported.
        id = R.id.radiobuttonalarm_ringtonescardset;
        RadioButton radiobuttonalarmRingtonescardset = ViewBindings.findChildViewById(rootView, id);
        if (radiobuttonalarmRingtonescardset == null) throw missing(rootView, id);

        id = R.id.radiobuttoncontact_ringtonescardset;
        RadioButton radiobuttoncontactRingtonescardset = ViewBindings.findChildViewById(rootView, id);
        if (radiobuttoncontactRingtonescardset == null) throw missing(rootView, id);

        id = R.id.radiobuttonnotification_ringtonescardset;
        RadioButton radiobuttonnotificationRingtonescardset = ViewBindings.findChildViewById(rootView, id);
        if (radiobuttonnotificationRingtonescardset == null) throw missing(rootView, id);

        id = R.id.radiobuttonringtone_ringtonescardset;
        RadioButton radiobuttonringtoneRingtonescardset = ViewBindings.findChildViewById(rootView, id);
        if (radiobuttonringtoneRingtonescardset == null) throw missing(rootView, id);

        id = R.id.textviewtitle_ringtonescardset;
        TextView textviewtitleRingtonescardset = ViewBindings.findChildViewById(rootView, id);
        if (textviewtitleRingtonescardset == null) throw missing(rootView, id);

        // The cast root fills two slots, the root and layoutRingtonescardset, and the remaining
        // arguments follow the constructor's order, which matches the field order.
        return new AlertdialogRingtonescardSetBinding(
                layoutRingtonescardset,
                buttonokRingtonescardset,
                layoutRingtonescardset,
                radioGroup,
                radiobuttonalarmRingtonescardset,
                radiobuttoncontactRingtonescardset,
                radiobuttonnotificationRingtonescardset,
                radiobuttonringtoneRingtonescardset,
                textviewtitleRingtonescardset
        );
    }

    /* ===== VIEWBINDING CONTRACT ===== */
    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        // Returns the root captured in bind without any new lookup.
        return rootView;
    }

    /* ===== HELPERS ===== */
    private static NullPointerException missing(View rootView, int id) {
        // The message carries the full resource name rather than the raw integer id.
        return new NullPointerException(
                "Missing required view with ID: " + rootView.getResources().getResourceName(id)
        );
    }
}
