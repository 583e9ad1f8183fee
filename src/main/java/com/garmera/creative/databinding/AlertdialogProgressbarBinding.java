/*
 * Binds the alertdialog_progressbar layout, exposing its root, a progress bar and a text view.
 * inflate creates the views and passes the root to bind, which checks that the two children exist
 * before building the object.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class AlertdialogProgressbarBinding implements ViewBinding {

    /* ===== ROOT ===== */
    @NonNull
    private final RelativeLayout rootView;

    /* ===== FIELDS ===== */
    @NonNull
    public final RelativeLayout layoutAlertdialogprogressbar;

    /**
     * layoutAlertdialogprogressbar and rootView hold the same RelativeLayout, because bind passes
     * one object for both.
     */
    @NonNull
    public final ProgressBar progressbarAlertdialogprogressbar;

    @NonNull
    public final TextView textviewAlertdialogprogressbar;

    /* ===== CONSTRUCTOR ===== */
    private AlertdialogProgressbarBinding(
            @NonNull RelativeLayout rootView,
            @NonNull RelativeLayout layoutAlertdialogprogressbar,
            @NonNull ProgressBar progressbarAlertdialogprogressbar,
            @NonNull TextView textviewAlertdialogprogressbar) {

        this.rootView = rootView;
        this.layoutAlertdialogprogressbar = layoutAlertdialogprogressbar;
        this.progressbarAlertdialogprogressbar = progressbarAlertdialogprogressbar;
        this.textviewAlertdialogprogressbar = textviewAlertdialogprogressbar;
    }

    /* ===== FACTORY METHODS ===== */
    @NonNull
    public static AlertdialogProgressbarBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AlertdialogProgressbarBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {

        // Only the parent's layout parameters are used here; attachment, when asked for, is done
        // by the next lines.
        View root = inflater.inflate(R.layout.alertdialog_progressbar, parent, false);
        // A true attachToParent with a null parent fails at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /* ===== BIND ===== */
    @NonNull
    public static AlertdialogProgressbarBinding bind(
            @NonNull View rootView) {

        int id;

        // The cast comes before any lookup, so a root of the wrong type throws ClassCastException
        // before either child is searched for.
        RelativeLayout layoutRoot = (RelativeLayout) rootView;

        // Each failed lookup throws at once; if both children were absent, only
        // progressbar_alertdialogprogressbar would be named.
        id = R.id.progressbar_alertdialogprogressbar;
        ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
        if (progressbar == null) throw missing(rootView, id);

        id = R.id.textview_alertdialogprogressbar;
        TextView textview = ViewBindings.findChildViewById(rootView, id);
        if (textview == null) throw missing(rootView, id);

        // layoutRoot fills both the root and the layout field, so the layout is reached without a
        // separate id lookup.
        return new AlertdialogProgressbarBinding(
                layoutRoot,
                layoutRoot,
                progressbar,
                textview
        );
    }

    /* ===== VIEWBINDING CONTRACT ===== */
    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    /* ===== HELPERS ===== */
    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException(
                "Missing required view with ID: " + rootView.getResources().getResourceName(id)
        );
    }
}
