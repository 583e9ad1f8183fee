/*
 * Binds the alertdialog_notificationfilter layout, giving typed access to an OK button, two radio
 * buttons and a title text. inflate builds the view tree and hands its root to bind, which finds
 * the four children by id and throws a NullPointerException naming the first one missing. The
 * resulting object only holds references; it keeps no selection state of its own.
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

public final class AlertdialogNotificationfilterBinding implements ViewBinding {

    /* ===== ROOT ===== */
    @NonNull
    private final LinearLayout rootView;

    /* ===== FIELDS ===== */
    @NonNull
    public final Button buttonOk;

    /**
     * Nothing in this class links the two radio buttons, so which one is checked has to be read
     * from the buttons themselves.
     */
    @NonNull
    public final RadioButton radiobuttonAll;

    @NonNull
    public final RadioButton radiobuttonToread;

    @NonNull
    public final TextView textviewtitleFilterby;

    /* ===== CONSTRUCTOR ===== */
    private AlertdialogNotificationfilterBinding(
            @NonNull LinearLayout rootView,
            @NonNull Button buttonOk,
            @NonNull RadioButton radiobuttonAll,
            @NonNull RadioButton radiobuttonToread,
            @NonNull TextView textviewtitleFilterby) {

        this.rootView = rootView;
        this.buttonOk = buttonOk;
        this.radiobuttonAll = radiobuttonAll;
        this.radiobuttonToread = radiobuttonToread;
        this.textviewtitleFilterby = textviewtitleFilterby;
    }

    /* ===== FACTORY METHODS ===== */
    @NonNull
    public static AlertdialogNotificationfilterBinding inflate(
            @NonNull LayoutInflater inflater) {
        // Delegates with a null parent and no attach, so the root is returned free-standing.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AlertdialogNotificationfilterBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {

        // attachToParent is never passed to the inflater; the parent, when given, only shapes the
        // root's layout parameters.
        View root = inflater.inflate(R.layout.alertdialog_notificationfilter, parent, false);
        // parent must be non-null here, since addView is called on it without a check.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /* ===== BIND ===== */
    @NonNull
    public static AlertdialogNotificationfilterBinding bind(
            @NonNull View rootView) {

        int id;

        // The four lookups run in declaration order, so a layout missing both radio buttons
        // reports only radiobutton_all.
        id = R.id.button_ok;
        Button buttonOk = ViewBindings.findChildViewById(rootView, id);
        if (buttonOk == null) throw missing(rootView, id);

        id = R.id.radiobutton_all;
        RadioButton radiobuttonAll = ViewBindings.findChildViewById(rootView, id);
        if (radiobuttonAll == null) throw missing(rootView, id);

        id = R.id.radiobutton_toread;
        RadioButton radiobuttonToread = ViewBindings.findChildViewById(rootView, id);
        if (radiobuttonToread == null) throw missing(rootView, id);

        id = R.id.textviewtitle_filterby;
        TextView textviewtitleFilterby = ViewBindings.findChildViewById(rootView, id);
        if (textviewtitleFilterby == null) throw missing(rootView, id);

        // The root is cast to LinearLayout after all lookups succeed; a layout with another
        // top-level type throws ClassCastException instead of the missing-view error.
        return new AlertdialogNotificationfilterBinding(
                (LinearLayout) rootView,
                buttonOk,
                radiobuttonAll,
                radiobuttonToread,
                textviewtitleFilterby
        );
    }

    /* ===== VIEWBINDING CONTRACT ===== */
    @NonNull
    @Override
    public LinearLayout getRoot() {
        // Returns the root captured in bind; calling it repeatedly yields the same object.
        return rootView;
    }

    /* ===== HELPERS ===== */
    private static NullPointerException missing(View rootView, int id) {
        // getResourceName turns the integer id into its full resource name so the message points
        // at the layout entry that is missing.
        return new NullPointerException(
                "Missing required view with ID: " + rootView.getResources().getResourceName(id)
        );
    }
}
