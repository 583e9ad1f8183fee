/*
 * Binds a dialog layout of a ConstraintLayout root, one MaterialButton and five TextViews. inflate
 * produces the view tree and bind looks up each child by id, stopping at the first that is absent
 * and throwing with its resource name, or else building the binding from all of them. Each binding
 * built by bind keeps references to one inflated tree.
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

/**
 * This class was generated automatically, please don't modify.
 */

public final class AlertdialogSettingsLegalBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Looked up by the same id, dialogButton_developer, as the button in the developer dialog
     * binding. Each lookup is scoped to the root it is given, so the two bindings do not interfere
     * as long as each receives its own tree.
     */
    @NonNull
    public final MaterialButton dialogButtonDeveloper;

    @NonNull
    public final ConstraintLayout legalLayout;

    @NonNull
    public final TextView textPrivacy;

    @NonNull
    public final TextView textTextviewTerms;

    @NonNull
    public final TextView textviewFaq;

    @NonNull
    public final TextView textviewRules;

    @NonNull
    public final TextView textviewTitleDeveloper;

    private AlertdialogSettingsLegalBinding(@NonNull ConstraintLayout rootView,
            @NonNull MaterialButton dialogButtonDeveloper,
            @NonNull ConstraintLayout legalLayout,
            @NonNull TextView textPrivacy,
            @NonNull TextView textTextviewTerms,
            @NonNull TextView textviewFaq,
            @NonNull TextView textviewRules,
            @NonNull TextView textviewTitleDeveloper) {
        this.rootView = rootView;
        this.dialogButtonDeveloper = dialogButtonDeveloper;
        this.legalLayout = legalLayout;
        this.textPrivacy = textPrivacy;
        this.textTextviewTerms = textTextviewTerms;
        this.textviewFaq = textviewFaq;
        this.textviewRules = textviewRules;
        this.textviewTitleDeveloper = textviewTitleDeveloper;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AlertdialogSettingsLegalBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is false, parent only supplies LayoutParams and may be null; when it is
     * true, parent must be non-null, because addView is called on it.
     */
    @NonNull
    public static AlertdialogSettingsLegalBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.alertdialog_settings_legal, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AlertdialogSettingsLegalBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        missingId: {
            // The button is looked up before the root is cast, so a tree missing it fails with the
            // named-id exception rather than a cast error.
            id = R.id.dialogButton_developer;
            MaterialButton dialogButtonDeveloper = ViewBindings.findChildViewById(rootView, id);
            if (dialogButtonDeveloper == null) {
                break missingId;
            }

            // legalLayout is not looked up by id; it is the root itself, and it makes the root's
            // type a precondition of bind.
            ConstraintLayout legalLayout = (ConstraintLayout) rootView;

            id = R.id.text_privacy;
            TextView textPrivacy = ViewBindings.findChildViewById(rootView, id);
            if (textPrivacy == null) {
                break missingId;
            }

            id = R.id.text_textview_terms;
            TextView textTextviewTerms = ViewBindings.findChildViewById(rootView, id);
            if (textTextviewTerms == null) {
                break missingId;
            }

            id = R.id.textview_faq;
            TextView textviewFaq = ViewBindings.findChildViewById(rootView, id);
            if (textviewFaq == null) {
                break missingId;
            }

            id = R.id.textview_rules;
            TextView textviewRules = ViewBindings.findChildViewById(rootView, id);
            if (textviewRules == null) {
                break missingId;
            }

            // This id is shared with the developer dialog's title lookup, and it is resolved
            // within this tree only.
            id = R.id.textview_title_developer;
            TextView textviewTitleDeveloper = ViewBindings.findChildViewById(rootView, id);
            if (textviewTitleDeveloper == null) {
                break missingId;
            }

            // Reached after all six lookups succeed. The root, passed cast, and legalLayout are
            // the same instance, so getRoot() == legalLayout for every binding made here.
            return new AlertdialogSettingsLegalBinding((ConstraintLayout) rootView,
                    dialogButtonDeveloper, legalLayout, textPrivacy, textTextviewTerms, textviewFaq,
                    textviewRules, textviewTitleDeveloper);
        }
        // Full resource name of the first missing view, e.g. "com.garmera.creative:id/textview_faq".
        String missingId = rootView.getResources().getResourceName(id);
        // The exception carries no cause and names only the first missing view, even if later
        // views are also absent.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
