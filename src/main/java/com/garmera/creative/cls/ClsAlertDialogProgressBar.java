/*
 * Builds a non-cancelable AlertDialog holding a progress spinner and a text line, themed dark or
 * light from settings.get_nightmode(). The constructor does all the setup, and callers then pair
 * show() with dismiss(). Because back presses and outside taps are blocked, dismiss() is the only
 * way the dialog closes. Exceptions are logged through ClsError and swallowed.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garmera.creative.R;

public class ClsAlertDialogProgressBar {

    private final Context context;
    /**
     * Stays null if the constructor fails before create(); show() and dismiss() then throw inside
     * their try and only log the error.
     */
    private AlertDialog alertdialog;

    public ClsAlertDialogProgressBar(Context context, ClsSettings settings){

        this.context = context;

        try {

            if (settings.get_nightmode()) {
                alertdialog = new AlertDialog.Builder(context, R.style.AppTheme_Dialog_Dark).create();
            } else {
                alertdialog = new AlertDialog.Builder(context, R.style.AppTheme_Dialog).create();
            }

            LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // If no inflater is available, the dialog still exists but shows no custom view.
            if (layoutinflater != null) {

                // The root is null because the dialog supplies the parent through setView below.
                View viewlayout = layoutinflater.inflate(R.layout.alertdialog_progressbar, null);

                RelativeLayout relativelayout = viewlayout.findViewById(R.id.layout_alertdialogprogressbar);

                ProgressBar progressbar = viewlayout.findViewById(R.id.progressbar_alertdialogprogressbar);
                // SRC_ATOP makes the tint list set below replace the spinner's own color.
                progressbar.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);

                TextView textview = viewlayout.findViewById(R.id.textview_alertdialogprogressbar);

                alertdialog.setCancelable(false);
                alertdialog.setView(viewlayout);

                // The same night-mode flag picks both the dialog theme above and these colors, so
                // they always match.
                if (settings.get_nightmode()) {

                    relativelayout.setBackgroundColor(context.getResources().getColor(R.color.backgroundDark));
                    progressbar.setIndeterminateTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorTertiaryDark)));
                    textview.setTextColor(context.getResources().getColor(R.color.colorOnSurfaceDark));

                } else {

                    relativelayout.setBackgroundColor(context.getResources().getColor(R.color.background));
                    progressbar.setIndeterminateTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorTertiary)));
                    textview.setTextColor(context.getResources().getColor(R.color.colorOnSurface));

                }

            }

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsAlertDialogProgressBar", "ClsAlertDialogProgressBar", e.getMessage(), 0, false, 3);
        }

    }

    public void show(){

        try {

            alertdialog.show();

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsAlertDialogProgressBar", "show", e.getMessage(), 0, false, 3);
        }

    }

    public void dismiss(){

        try {

            // Skips dismissing a dialog that was never shown or is already closed.
            if (alertdialog.isShowing()){
                alertdialog.dismiss();
            }

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsAlertDialogProgressBar", "dismiss", e.getMessage(), 0, false, 3);
        }

    }

}
