/*
 * Acts as the pattern editor's control panel inside the activity's bottom frame. Three option rows
 * each replace the content of framebottom_editorwallpaper with one of three tab fragments on the
 * back stack, and set activity.showfragment to "patternstab". Cancel and save both record a code
 * in activity.patternsclick (1 or 2) and then call activity.save_patterns(). Save does this only
 * when ClsPremium reports silver; otherwise it shows a dialog that can open InAppBillingActivity.
 * All listeners share the activity field set in onCreateView.
 */
package com.garmera.creative.image_editor_utility;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsPremium;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.image_editor.ImageEditorActivity;

public class ImageEditorPatterns extends Fragment {

    /**
     * This is assigned in onCreateView and read by every click listener when a click happens. If
     * onCreateView throws before the assignment, the error report receives null as its context.
     */
    private ImageEditorActivity activity;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        try {

            View view = inflater.inflate(R.layout.image_editor_patterns_activity, container, false);

            // The cast requires the host to be ImageEditorActivity. Otherwise the exception is
            // caught and no view is returned.
            activity = (ImageEditorActivity) getActivity();

            final LinearLayout linearlayout_decoration = view.findViewById(R.id.linearlayout_decoration);
            final LinearLayout linearlayout_settings = view.findViewById(R.id.linearlayout_settings);
            final LinearLayout linearlayout_effect = view.findViewById(R.id.linearlayout_effect);
            final TextView button_cancel = view.findViewById(R.id.button_cancel);
            final TextView button_save = view.findViewById(R.id.button_save);

            linearlayout_decoration.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        ImageEditorPatternsTab1 tab = new ImageEditorPatternsTab1();
                        // getFragmentManager returns the manager this fragment was added through.
                        // The tab is therefore placed in a container managed at the same level as
                        // this panel.
                        FragmentManager transactionmanager = getFragmentManager();
                        FragmentTransaction transaction = transactionmanager.beginTransaction();
                        // replace removes whatever fragment currently fills
                        // framebottom_editorwallpaper before adding the new tab.
                        transaction.replace(R.id.framebottom_editorwallpaper, tab);
                        // Adding to the back stack with no name lets Back undo the replace and
                        // restore the previous content of the frame.
                        transaction.addToBackStack(null);
                        // commit schedules the transaction rather than running it at once, so the
                        // tab appears on a later main-thread pass.
                        transaction.commit();

                        // All three tabs set the same value, so showfragment cannot tell which tab
                        // is open.
                        activity.showfragment = "patternstab";

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorPatterns", "onClick", e.getMessage());
                    }

                }
                public void citrus() {}
            });

            linearlayout_settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        ImageEditorPatternsTab2 tab = new ImageEditorPatternsTab2();
                        FragmentManager transactionmanager = getFragmentManager();
                        FragmentTransaction transaction = transactionmanager.beginTransaction();
                        transaction.replace(R.id.framebottom_editorwallpaper, tab);
                        transaction.addToBackStack(null);
                        transaction.commit();

                        activity.showfragment = "patternstab";

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorPatterns", "onClick", e.getMessage());
                    }

                }
                public void citrus() {}
            });

            linearlayout_effect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        ImageEditorPatternsTab3 tab = new ImageEditorPatternsTab3();
                        FragmentManager transactionmanager = getFragmentManager();
                        FragmentTransaction transaction = transactionmanager.beginTransaction();
                        transaction.replace(R.id.framebottom_editorwallpaper, tab);
                        transaction.addToBackStack(null);
                        transaction.commit();

                        activity.showfragment = "patternstab";

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorPatterns", "onClick", e.getMessage());
                    }

                }

                public void citrus() {}
            });

            button_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        // Cancel records 1 and save records 2 before calling the same
                        // save_patterns. The code must be set first, because it is the only thing
                        // telling the two buttons apart.
                        activity.patternsclick = 1;

                        activity.save_patterns();

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorPatterns", "onClick", e.getMessage());
                    }

                }

                public void citrus() {}
            });

            button_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        // The premium check runs on every tap with a new ClsPremium. A purchase
                        // made in the billing screen is therefore seen on the next tap without
                        // recreating the fragment.
                        if (new ClsPremium(activity).get_silver()){

                            activity.patternsclick = 2;

                            activity.save_patterns();

                        } else {

                            AlertDialog.Builder alert_dialog;

                            // The dialog theme follows the night-mode setting read at tap time.
                            if (new ClsSettings(activity).get_nightmode()){
                                alert_dialog = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog_Dark);
                            } else {
                                alert_dialog = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
                            }

                            alert_dialog.setTitle(getResources().getString(R.string.premium));
                            alert_dialog.setMessage(getResources().getString(R.string.purchase_limit));

                            alert_dialog.setPositiveButton(getResources().getString(R.string.purchase), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    try {

                                        Intent intent = new Intent(activity, InAppBillingActivity.class);
                                        // FLAG_ACTIVITY_NEW_TASK is added to the billing intent,
                                        // which is started through this fragment's startActivity.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);

                                        // The dialog is dismissed only after startActivity
                                        // returns. If that call throws, the dialog stays open and
                                        // the error is logged.
                                        dialog.dismiss();

                                    } catch (Exception e) {
                                        new ClsError().add_error(activity, "ImageEditorPatterns", "onClick", e.getMessage());
                                    }

                                }

                                public void citrus() {}

                            });

                            alert_dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    try {

                                        dialog.dismiss();

                                    } catch (Exception e) {
                                        new ClsError().add_error(activity, "ImageEditorPatterns", "onClick", e.getMessage());
                                    }

                                }

                                public void citrus() {}

                            });

                            // Dismissing the dialog without a choice leaves patternsclick
                            // unchanged and does not call save_patterns.
                            alert_dialog.show();

                        }

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorPatterns", "onClick", e.getMessage());
                    }

                }

                public void citrus() {}
            });

            return view;

        } catch (Exception e) {
            new ClsError().add_error(activity, "ImageEditorTextActivity", "onCreateView", e.getMessage());
        }

        // This is reached only after an exception, leaving the panel with no view.
        return null;

    }

    public void citrus() {}

}
