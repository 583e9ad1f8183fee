/*
 * Handles the back gesture in the ringtone editor. The first back press closes an open navigation
 * drawer, and the screen is left only when no drawer was closed. If a source sound is set
 * (sourceUri non-null), leaving goes through a confirmation dialog themed to match the dark-theme
 * setting; otherwise the activity finishes to home at once. Exceptions are logged rather than
 * thrown, so a failing back press leaves the editor open.
 */
package com.garmera.creative.editor_ringtones;

import app.core.ErrorLogger;
import app.core.FinishUtility;

import androidx.appcompat.app.AlertDialog;

import com.garmera.creative.R;

import androidx.activity.OnBackPressedCallback;

class EditorRingtonesBackPressCallback extends OnBackPressedCallback {

    private final EditorRingtonesActivity activity;

    /**
     * enabled goes straight to OnBackPressedCallback; while it is false the dispatcher skips this
     * callback.
     */
    EditorRingtonesBackPressCallback(EditorRingtonesActivity activity, boolean enabled) {
        super(enabled);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        try {
            // closeDrawer returns true when it closed a drawer, and that alone consumes the back
            // press.
            if(!activity.navigationDrawer.closeDrawer()) {
                if (activity.sourceUri != null) {
                    AlertDialog.Builder builder;

                    // The dialog style follows the app's dark-theme setting, not the system theme.
                    if (activity.settings.isDarkTheme()) {
                        builder = new  AlertDialog.Builder(activity, R.style.AppTheme_Dialog_Dark);
                    } else {
                        builder = new  AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
                    }
                    builder.setTitle(activity.getResources().getString(R.string.exit));
                    builder.setMessage(activity.getResources().getString(R.string.exit_message));
                    // OK dismisses the dialog before finishing to home; a failure in either step
                    // is logged, not thrown.
                    builder.setPositiveButton(activity.getResources().getString(R.string.ok), (dialog, which) -> {
                        try {
                            dialog.dismiss();
                            FinishUtility.finishToHome(activity);
                        } catch (Exception e) {
                            new ErrorLogger().logError(activity, "EditorRingtonesActivity", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                        }
                    });
                    builder.setNegativeButton(activity.getResources().getString(R.string.cancel), (dialog, which) -> {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            new ErrorLogger().logError(activity, "EditorRingtonesActivity", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                        }
                    });
                    // Nothing is finished here: the editor closes only if the user picks OK, and
                    // Cancel just dismisses the dialog.
                    builder.show();
                } else {
                    FinishUtility.finishToHome(activity);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "EditorRingtonesActivity", "handleOnBackPressed", e.getMessage(), 2, true, activity.lifecycleState);
        }
    }
}
