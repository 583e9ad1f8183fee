/*
 * Handles back presses on the frame screen. An open navigation drawer is closed first. For
 * fragmentType 0 or 1 the activity is left, through a confirmation dialog when a resultBitmap
 * exists and directly otherwise. Any other fragment type calls executeBack. Exceptions are logged
 * rather than thrown.
 */
package com.garmera.creative.frame;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;

import androidx.appcompat.app.AlertDialog;

import com.garmera.creative.R;

import androidx.activity.OnBackPressedCallback;

class FrameBackPressCallback extends OnBackPressedCallback {

    private final FrameActivity activity;

    /**
     * enabled goes straight to OnBackPressedCallback and decides whether the dispatcher calls this
     * callback.
     */
    FrameBackPressCallback(FrameActivity activity, boolean enabled) {
        super(enabled);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        try {
            // closeDrawer returns true when it closed a drawer, and that alone consumes the press.
            if(!activity.navigationDrawer.closeDrawer()) {
                // Other fragment types step back inside the activity
                if (activity.fragmentType == 0 || activity.fragmentType == 1) {
                    // A result bitmap means the exit asks for confirmation; with none, the screen
                    // finishes to home at once.
                    if (activity.resultBitmap != null) {
                        // When isZeroOrOne(lifecycleState) is false, the press is consumed with no
                        // dialog and no finish.
                        if (BinaryUtility.isZeroOrOne(activity.lifecycleState)) {
                            AlertDialog.Builder builder;

                            // The dialog style follows the app's dark-theme setting.
                            if (activity.settings.isDarkTheme()) {
                                builder = new  AlertDialog.Builder(activity, R.style.AppTheme_Dialog_Dark);
                            } else {
                                builder = new  AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
                            }
                            builder.setTitle(activity.getResources().getString(R.string.exit));
                            builder.setMessage(activity.getResources().getString(R.string.exit_message));
                            // OK dismisses the dialog and then finishes to home, while Cancel only
                            // dismisses it and leaves the frame screen as it was.
                            builder.setPositiveButton(activity.getResources().getString(R.string.ok), (dialog, which) -> {
                                try {
                                    dialog.dismiss();
                                    FinishUtility.finishToHome(activity);
                                } catch (Exception e) {
                                    new ErrorLogger().logError(activity, "FrameActivity", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                                }
                            });
                            builder.setNegativeButton(activity.getResources().getString(R.string.cancel), (dialog, which) -> {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    new ErrorLogger().logError(activity, "FrameActivity", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                                }
                            });
                            builder.show();
                        }
                    } else {
                        FinishUtility.finishToHome(activity);
                    }
                } else {
                    // Every fragmentType other than 0 or 1 lands here, with no confirmation step.
                    activity.executeBack();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "FrameActivity", "handleOnBackPressed", e.getMessage(), 2, true, activity.lifecycleState);
        }
    }
}
