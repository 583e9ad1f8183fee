/*
 * Binds a dialog layout made of a ConstraintLayout root, an OK MaterialButton, a RadioGroup, five
 * RadioButtons and a title TextView to final public fields. inflate creates the view tree and
 * passes it to bind, which finds each view by id in a fixed order and then calls the private
 * constructor, or throws naming the first view it could not find. Only references are stored:
 * which RadioButton is checked is neither read nor set here.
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

public final class AlertdialogSettingsHomeBinding implements ViewBinding {
    /**
     * Holds the root passed to bind; layoutHome refers to the same ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final MaterialButton buttonokHome;

    @NonNull
    public final ConstraintLayout layoutHome;

    @NonNull
    public final RadioGroup radioGroup2;

    @NonNull
    public final RadioButton radiobuttoncommunityHome;

    @NonNull
    public final RadioButton radiobuttonhomescreenHome;

    @NonNull
    public final RadioButton radiobuttonmockupHome;

    @NonNull
    public final RadioButton radiobuttonringtonesHome;

    @NonNull
    public final RadioButton radiobuttonwallpaperHome;

    @NonNull
    public final TextView textviewtitleHome;

    private AlertdialogSettingsHomeBinding(@NonNull ConstraintLayout rootView,
            @NonNull MaterialButton buttonokHome,
            @NonNull ConstraintLayout layoutHome,
            @NonNull RadioGroup radioGroup2,
            @NonNull RadioButton radiobuttoncommunityHome,
            @NonNull RadioButton radiobuttonhomescreenHome,
            @NonNull RadioButton radiobuttonmockupHome,
            @NonNull RadioButton radiobuttonringtonesHome,
            @NonNull RadioButton radiobuttonwallpaperHome,
            @NonNull TextView textviewtitleHome) {
        this.rootView = rootView;
        this.buttonokHome = buttonokHome;
        this.layoutHome = layoutHome;
        this.radioGroup2 = radioGroup2;
        this.radiobuttoncommunityHome = radiobuttoncommunityHome;
        this.radiobuttonhomescreenHome = radiobuttonhomescreenHome;
        this.radiobuttonmockupHome = radiobuttonmockupHome;
        this.radiobuttonringtonesHome = radiobuttonringtonesHome;
        this.radiobuttonwallpaperHome = radiobuttonwallpaperHome;
        this.textviewtitleHome = textviewtitleHome;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The convenience form with no parent, so the root is neither attached nor given LayoutParams
     * from a container.
     */
    @NonNull
    public static AlertdialogSettingsHomeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AlertdialogSettingsHomeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.alertdialog_settings_home, parent, false);
        // parent is marked Nullable, but when attachToParent is true it must be non-null, because
        // addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AlertdialogSettingsHomeBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        missingId: {
            // The first lookup, so a layout without this button reports buttonok_home no matter
            // what else is missing.
            id = R.id.buttonok_home;
            MaterialButton buttonokHome = ViewBindings.findChildViewById(rootView, id);
            if (buttonokHome == null) {
                break missingId;
            }

            // The root is cast between lookups, so a tree that lacks the button reports the
            // missing id first, while a tree that has it but a non-ConstraintLayout root fails
            // here with ClassCastException.
            ConstraintLayout layoutHome = (ConstraintLayout) rootView;

            // The nightmode binding looks up the same id name. Because the search is confined to
            // this root's descendants, each binding finds the group in its own tree.
            id = R.id.radioGroup2;
            RadioGroup radioGroup2 = ViewBindings.findChildViewById(rootView, id);
            if (radioGroup2 == null) {
                break missingId;
            }

            id = R.id.radiobuttoncommunity_home;
            RadioButton radiobuttoncommunityHome = ViewBindings.findChildViewById(rootView, id);
            if (radiobuttoncommunityHome == null) {
                break missingId;
            }

            id = R.id.radiobuttonhomescreen_home;
            RadioButton radiobuttonhomescreenHome = ViewBindings.findChildViewById(rootView, id);
            if (radiobuttonhomescreenHome == null) {
                break missingId;
            }

            id = R.id.radiobuttonmockup_home;
            RadioButton radiobuttonmockupHome = ViewBindings.findChildViewById(rootView, id);
            if (radiobuttonmockupHome == null) {
                break missingId;
            }

            id = R.id.radiobuttonringtones_home;
            RadioButton radiobuttonringtonesHome = ViewBindings.findChildViewById(rootView, id);
            if (radiobuttonringtonesHome == null) {
                break missingId;
            }

            id = R.id.radiobuttonwallpaper_home;
            RadioButton radiobuttonwallpaperHome = ViewBindings.findChildViewById(rootView, id);
            if (radiobuttonwallpaperHome == null) {
                break missingId;
            }

            id = R.id.textviewtitle_home;
            TextView textviewtitleHome = ViewBindings.findChildViewById(rootView, id);
            if (textviewtitleHome == null) {
                break missingId;
            }

            // rootView is cast again for the first argument, so it and layoutHome are the same
            // instance.
            return new AlertdialogSettingsHomeBinding((ConstraintLayout) rootView, buttonokHome,
                    layoutHome, radioGroup2, radiobuttoncommunityHome, radiobuttonhomescreenHome,
                    radiobuttonmockupHome, radiobuttonringtonesHome, radiobuttonwallpaperHome,
                    textviewtitleHome);
        }
        // id is the last value assigned before the break, i.e. the first missing view, e.g.
        // "com.garmera.creative:id/radioGroup2".
        String missingId = rootView.getResources().getResourceName(id);
        // Worked trace: if radiobuttonmockup_home is absent, id was set to that value, the null
        // check broke out, and the message ends with its resource name. radiobuttonringtones_home
        // and the lookups after it are never searched.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
