/*
 * Gives typed, non-null references to every view in a dialog layout whose root is a
 * ConstraintLayout holding one MaterialButton, two LinearLayouts and five TextViews. Callers
 * either inflate the layout through one of the two inflate methods, which both end in bind, or
 * call bind on a view tree they already have. bind resolves each view by id once, in a fixed
 * order, and either builds the object from all of them or throws on the first one it cannot find,
 * so an instance never holds only some of its views. The fields are final and never change after
 * construction.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

public final class AlertdialogSettingsDeveloperBinding implements ViewBinding {
    /**
     * The same object as developerLayout, because bind passes the cast rootView for both
     * arguments; it is reachable from outside only through getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout developerLayout;

    @NonNull
    public final MaterialButton dialogButtonDeveloper;

    @NonNull
    public final LinearLayout linearlayoutMorgan;

    @NonNull
    public final LinearLayout linearlayoutWalter;

    @NonNull
    public final TextView textMorgan;

    @NonNull
    public final TextView textMorganInfo;

    @NonNull
    public final TextView textWalter;

    @NonNull
    public final TextView textWalterInfo;

    @NonNull
    public final TextView textviewTitleDeveloper;

    /**
     * Private, so instances come only from bind, which has already checked every view argument for
     * null before calling here.
     */
    private AlertdialogSettingsDeveloperBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout developerLayout,
            @NonNull MaterialButton dialogButtonDeveloper,
            @NonNull LinearLayout linearlayoutMorgan,
            @NonNull LinearLayout linearlayoutWalter,
            @NonNull TextView textMorgan,
            @NonNull TextView textMorganInfo,
            @NonNull TextView textWalter,
            @NonNull TextView textWalterInfo,
            @NonNull TextView textviewTitleDeveloper) {
        this.rootView = rootView;
        this.developerLayout = developerLayout;
        this.dialogButtonDeveloper = dialogButtonDeveloper;
        this.linearlayoutMorgan = linearlayoutMorgan;
        this.linearlayoutWalter = linearlayoutWalter;
        this.textMorgan = textMorgan;
        this.textMorganInfo = textMorganInfo;
        this.textWalter = textWalter;
        this.textWalterInfo = textWalterInfo;
        this.textviewTitleDeveloper = textviewTitleDeveloper;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AlertdialogSettingsDeveloperBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AlertdialogSettingsDeveloperBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets the inflater build LayoutParams for the root from parent
        // without adding it. Attaching is done separately below so that bind always receives the
        // inflated root itself; with attachToRoot true, inflate would return parent instead.
        View root = inflater.inflate(R.layout.alertdialog_settings_developer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AlertdialogSettingsDeveloperBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        missingId: {
            // This is an unchecked cast, so a root that is not a ConstraintLayout throws
            // ClassCastException here, before any child lookup runs.
            ConstraintLayout developerLayout = (ConstraintLayout) rootView;

            // Each lookup stores its id in id before searching, so at a break id names exactly the
            // view that was not found. The order of these blocks decides which view is reported
            // when several are absent. findChildViewById searches below rootView rather than
            // rootView itself, and because its return type is generic, a view of another class
            // with this id fails with ClassCastException at the assignment.
            id = R.id.dialogButton_developer;
            MaterialButton dialogButtonDeveloper = ViewBindings.findChildViewById(rootView, id);
            if (dialogButtonDeveloper == null) {
                break missingId;
            }

            id = R.id.linearlayout_morgan;
            LinearLayout linearlayoutMorgan = ViewBindings.findChildViewById(rootView, id);
            if (linearlayoutMorgan == null) {
                break missingId;
            }

            id = R.id.linearlayout_walter;
            LinearLayout linearlayoutWalter = ViewBindings.findChildViewById(rootView, id);
            if (linearlayoutWalter == null) {
                break missingId;
            }

            id = R.id.text_morgan;
            TextView textMorgan = ViewBindings.findChildViewById(rootView, id);
            if (textMorgan == null) {
                break missingId;
            }

            id = R.id.text_morgan_info;
            TextView textMorganInfo = ViewBindings.findChildViewById(rootView, id);
            if (textMorganInfo == null) {
                break missingId;
            }

            id = R.id.text_walter;
            TextView textWalter = ViewBindings.findChildViewById(rootView, id);
            if (textWalter == null) {
                break missingId;
            }

            id = R.id.text_walter_info;
            TextView textWalterInfo = ViewBindings.findChildViewById(rootView, id);
            if (textWalterInfo == null) {
                break missingId;
            }

            id = R.id.textview_title_developer;
            TextView textviewTitleDeveloper = ViewBindings.findChildViewById(rootView, id);
            if (textviewTitleDeveloper == null) {
                break missingId;
            }

            // Reached only when all eight lookups returned non-null. If, for example, the button
            // were missing, the first check would break out and skip the seven later lookups.
            return new AlertdialogSettingsDeveloperBinding((ConstraintLayout) rootView,
                    developerLayout, dialogButtonDeveloper, linearlayoutMorgan,
                    linearlayoutWalter, textMorgan, textMorganInfo, textWalter, textWalterInfo,
                    textviewTitleDeveloper);
        }
        // Turns the numeric id into its full resource name, e.g.
        // "com.garmera.creative:id/textview_title_developer", so the message names the layout entry.
        String missingId = rootView.getResources().getResourceName(id);
        // The type is NullPointerException even though nothing was dereferenced, so a catch for
        // that type also catches this layout mismatch. The message is the fixed prefix joined to
        // the resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
