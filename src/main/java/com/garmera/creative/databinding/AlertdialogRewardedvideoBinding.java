/*
 * Binds the alertdialog_rewardedvideo layout, exposing three Material buttons, a title and a
 * message text, and its ConstraintLayout root. inflate builds the views and passes the root to
 * bind; bind resolves every child by id in a fixed order and throws a NullPointerException naming
 * the first absent one. The root is stored both as rootView and as layoutRewardedvideo, so either
 * field reaches the same container.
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

public final class AlertdialogRewardedvideoBinding implements ViewBinding {

    /* ===== ROOT ===== */
    @NonNull
    private final ConstraintLayout rootView;

    /* ===== FIELDS ===== */
    @NonNull
    public final MaterialButton buttonbuyRewardedvideo;

    @NonNull
    public final MaterialButton buttoncancelRewardedvideo;

    @NonNull
    public final MaterialButton buttonwatchRewardedvideo;

    /**
     * Holds the same view that getRoot returns.
     */
    @NonNull
    public final ConstraintLayout layoutRewardedvideo;

    @NonNull
    public final TextView textviewmessageRewardedvideo;

    @NonNull
    public final TextView textviewtitleRewardedvideo;

    /* ===== CONSTRUCTOR ===== */
    private AlertdialogRewardedvideoBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull MaterialButton buttonbuyRewardedvideo,
            @NonNull MaterialButton buttoncancelRewardedvideo,
            @NonNull MaterialButton buttonwatchRewardedvideo,
            @NonNull ConstraintLayout layoutRewardedvideo,
            @NonNull TextView textviewmessageRewardedvideo,
            @NonNull TextView textviewtitleRewardedvideo) {

        // The constructor is private; bind is the only path here that creates an instance, so
        // every field has passed a null check first.
        this.rootView = rootView;
        this.buttonbuyRewardedvideo = buttonbuyRewardedvideo;
        this.buttoncancelRewardedvideo = buttoncancelRewardedvideo;
        this.buttonwatchRewardedvideo = buttonwatchRewardedvideo;
        this.layoutRewardedvideo = layoutRewardedvideo;
        this.textviewmessageRewardedvideo = textviewmessageRewardedvideo;
        this.textviewtitleRewardedvideo = textviewtitleRewardedvideo;
    }

    /* ===== FACTORY METHODS ===== */
    @NonNull
    public static AlertdialogRewardedvideoBinding inflate(
            @NonNull LayoutInflater inflater) {
        // Null parent and no attach, so the root is handed back detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AlertdialogRewardedvideoBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {

        // attachToParent is not given to the inflater; the parent only shapes the root's layout
        // parameters.
        View root = inflater.inflate(R.layout.alertdialog_rewardedvideo, parent, false);
        if (attachToParent) {
            // parent must not be null when attachToParent is true, or addView fails.
            parent.addView(root);
        }
        return bind(root);
    }

    /* ===== BIND ===== */
    @NonNull
    public static AlertdialogRewardedvideoBinding bind(
            @NonNull View rootView) {

        int id;

        // Lookups stop at the first miss; with buttoncancel_rewardedvideo absent, the message
        // names it and the later buttons and texts are never searched.
        id = R.id.buttonbuy_rewardedvideo;
        MaterialButton buttonbuyRewardedvideo = ViewBindings.findChildViewById(rootView, id);
        if (buttonbuyRewardedvideo == null) throw missing(rootView, id);

        id = R.id.buttoncancel_rewardedvideo;
        MaterialButton buttoncancelRewardedvideo = ViewBindings.findChildViewById(rootView, id);
        if (buttoncancelRewardedvideo == null) throw missing(rootView, id);

        id = R.id.buttonwatch_rewardedvideo;
        MaterialButton buttonwatchRewardedvideo = ViewBindings.findChildViewById(rootView, id);
        if (buttonwatchRewardedvideo == null) throw missing(rootView, id);

        // Casting here, between the button and text lookups, means a non-ConstraintLayout root is
        // reported only once all three buttons were found.
        ConstraintLayout layoutRewardedvideo = (ConstraintLayout) rootView;

        id = R.id.textviewmessage_rewardedvideo;
        TextView textviewmessageRewardedvideo = ViewBindings.findChildViewById(rootView, id);
        if (textviewmessageRewardedvideo == null) throw missing(rootView, id);

        id = R.id.textviewtitle_rewardedvideo;
        TextView textviewtitleRewardedvideo = ViewBindings.findChildViewById(rootView, id);
        if (textviewtitleRewardedvideo == null) throw missing(rootView, id);

        // The single cast root is passed twice, filling rootView and layoutRewardedvideo.
        return new AlertdialogRewardedvideoBinding(
                layoutRewardedvideo,
                buttonbuyRewardedvideo,
                buttoncancelRewardedvideo,
                buttonwatchRewardedvideo,
                layoutRewardedvideo,
                textviewmessageRewardedvideo,
                textviewtitleRewardedvideo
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
        // The full resource name in the message identifies which required child the layout lacks.
        return new NullPointerException(
                "Missing required view with ID: " + rootView.getResources().getResourceName(id)
        );
    }
}
