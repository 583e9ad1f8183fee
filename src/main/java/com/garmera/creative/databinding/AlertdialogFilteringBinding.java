/*
 * Wraps the alertdialog_filtering layout so callers reach its button, five radio buttons and title
 * text through typed final fields instead of repeated view lookups. Both inflate overloads end in
 * bind, and a caller holding an already inflated view can call bind directly. bind looks up each
 * required child in a fixed order and throws on the first one that is absent, so an instance
 * exists only when every field holds a view.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class AlertdialogFilteringBinding implements ViewBinding {

    /* ===== ROOT ===== */
    @NonNull
    private final LinearLayout rootView;

    /* ===== FIELDS ===== */
    @NonNull
    public final Button dialogButton;

    /**
     * The five radio buttons are looked up independently by id, and nothing in this class groups
     * them or records which one is checked.
     */
    @NonNull
    public final RadioButton radiobuttonallcontents;

    @NonNull
    public final RadioButton radiobuttonhomescreen;

    @NonNull
    public final RadioButton radiobuttonmockup;

    @NonNull
    public final RadioButton radiobuttonringtones;

    @NonNull
    public final RadioButton radiobuttonwallpaper;

    @NonNull
    public final TextView textviewtitle;

    /* ===== CONSTRUCTOR ===== */
    private AlertdialogFilteringBinding(
            @NonNull LinearLayout rootView,
            @NonNull Button dialogButton,
            @NonNull RadioButton radiobuttonallcontents,
            @NonNull RadioButton radiobuttonhomescreen,
            @NonNull RadioButton radiobuttonmockup,
            @NonNull RadioButton radiobuttonringtones,
            @NonNull RadioButton radiobuttonwallpaper,
            @NonNull TextView textviewtitle) {

        // Every argument comes from bind, which has already rejected nulls, so the @NonNull fields
        // hold for the life of the object.
        this.rootView = rootView;
        this.dialogButton = dialogButton;
        this.radiobuttonallcontents = radiobuttonallcontents;
        this.radiobuttonhomescreen = radiobuttonhomescreen;
        this.radiobuttonmockup = radiobuttonmockup;
        this.radiobuttonringtones = radiobuttonringtones;
        this.radiobuttonwallpaper = radiobuttonwallpaper;
        this.textviewtitle = textviewtitle;
    }

    /* ===== FACTORY METHODS ===== */
    @NonNull
    public static AlertdialogFilteringBinding inflate(
            @NonNull LayoutInflater inflater) {
        // Same as passing no parent and no attach: the root comes back detached, ready for the
        // caller to place, for example as a dialog's content view.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AlertdialogFilteringBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {

        // The inflater is never told to attach; the parent is passed only so the root's layout
        // parameters are built for it, and attaching happens by hand below.
        View root = inflater.inflate(R.layout.alertdialog_filtering, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /* ===== BIND ===== */
    @NonNull
    public static AlertdialogFilteringBinding bind(
            @NonNull View rootView) {

        // One variable is reused for every lookup so that, on failure, missing reports the id that
        // was just searched for.
        int id;

        // Lookups run in field order; if radiobuttonmockup were absent, the button and the first
        // two radio buttons would be found, then the exception would name radiobuttonmockup and no
        // later ids would be checked.
        id = R.id.dialogButton;
        Button dialogButton = ViewBindings.findChildViewById(rootView, id);
        if (dialogButton == null) throw missing(rootView, id);

        id = R.id.radiobuttonallcontents;
        RadioButton radiobuttonallcontents = ViewBindings.findChildViewById(rootView, id);
        if (radiobuttonallcontents == null) throw missing(rootView, id);

        id = R.id.radiobuttonhomescreen;
        RadioButton radiobuttonhomescreen = ViewBindings.findChildViewById(rootView, id);
        if (radiobuttonhomescreen == null) throw missing(rootView, id);

        id = R.id.radiobuttonmockup;
        RadioButton radiobuttonmockup = ViewBindings.findChildViewById(rootView, id);
        if (radiobuttonmockup == null) throw missing(rootView, id);

        id = R.id.radiobuttonringtones;
        RadioButton radiobuttonringtones = ViewBindings.findChildViewById(rootView, id);
        if (radiobuttonringtones == null) throw missing(rootView, id);

        id = R.id.radiobuttonwallpaper;
        RadioButton radiobuttonwallpaper = ViewBindings.findChildViewById(rootView, id);
        if (radiobuttonwallpaper == null) throw missing(rootView, id);

        id = R.id.textviewtitle;
        TextView textviewtitle = ViewBindings.findChildViewById(rootView, id);
        if (textviewtitle == null) throw missing(rootView, id);

        // The cast expects the layout's top element to be a LinearLayout; any other root type
        // fails here with a ClassCastException, but only after all seven child lookups have
        // passed.
        return new AlertdialogFilteringBinding(
                (LinearLayout) rootView,
                dialogButton,
                radiobuttonallcontents,
                radiobuttonhomescreen,
                radiobuttonmockup,
                radiobuttonringtones,
                radiobuttonwallpaper,
                textviewtitle
        );
    }

    /* ===== VIEWBINDING CONTRACT ===== */
    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /* ===== HELPERS ===== */
    private static NullPointerException missing(View rootView, int id) {
        // getResourceName gives the full name, e.g. "com.garmera.creative:id/textviewtitle", so the
        // message names the view rather than a raw integer.
        return new NullPointerException(
                "Missing required view with ID: " + rootView.getResources().getResourceName(id)
        );
    }
}
