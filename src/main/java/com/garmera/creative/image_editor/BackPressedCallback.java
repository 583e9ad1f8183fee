/*
 * Handles the system back press for ImageEditorActivity by reading its navigationDrawer,
 * bottomFragmentType, bitmap, lifecycleState and preferences fields directly. The Javadoc below
 * covers the main branches. The one case it leaves out is a loaded bitmap while
 * BinaryUtility.isZeroOrOne rejects lifecycleState: the press is consumed and nothing happens.
 */
package com.garmera.creative.image_editor;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;

import com.garmera.creative.R;

/**
 * Back first gives navigationDrawer.closeDrawer a chance. In the bottom bar with an image loaded,
 * it asks before leaving; with no image, it leaves at once. Inside an editor, it steps back through
 * activity.executeBack.
 */
class BackPressedCallback extends OnBackPressedCallback {

    final ImageEditorActivity activity;

    /**
     * enabled is passed to OnBackPressedCallback. The activity registers this callback with true,
     * and while it is enabled the dispatcher sends back presses here instead of using the default
     * handling.
     */
    BackPressedCallback(ImageEditorActivity activity, boolean enabled) {

        super(enabled);

        this.activity = activity;

    }

    @Override
    public void handleOnBackPressed() {

        try {

            // closeDrawer is checked first. When it returns true, the drawer uses up the press and
            // no dialog, finish or editor step follows.
            if (!activity.navigationDrawer.closeDrawer()) {

                // no fragment or the editor bottom bar
                if ((activity.bottomFragmentType == 0) || (activity.bottomFragmentType == 1)) {

                    if (activity.bitmap != null) {

                        // No dialog is built unless the state check passes, which keeps it off an
                        // activity whose state is destroyed. The press is still consumed.
                        if (BinaryUtility.isZeroOrOne(activity.lifecycleState)) {

                            AlertDialog.Builder builder;

                            if (activity.preferences.isDarkMode()) {
                                builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog_Dark);
                            } else {
                                builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
                            }

                            builder.setTitle(activity.getResources().getString(R.string.exit));
                            builder.setMessage(activity.getResources().getString(R.string.exit_message));

                            builder.setPositiveButton(activity.getResources().getString(R.string.ok), (dialog, id) -> {

                                try {

                                    dialog.dismiss();

                                    // The dialog is dismissed before finishToHome, so it is
                                    // already gone when the activity closes.
                                    FinishUtility.finishToHome(activity);

                                } catch (Exception e) {
                                    new ErrorLogger().logError(activity, "ImageEditorActivity", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                                }

                            });
                            builder.setNegativeButton(activity.getResources().getString(R.string.cancel), (dialog, id) -> {

                                try {

                                    dialog.dismiss();

                                } catch (Exception e) {
                                    new ErrorLogger().logError(activity, "ImageEditorActivity", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                                }

                            });

                            builder.show();

                        }

                    } else {

                        FinishUtility.finishToHome(activity);

                    }

                } else {

                    activity.executeBack();

                }

            }

        } catch (Exception e) {
            // Exceptions from any branch, including building and showing the dialog, are logged
            // and swallowed, so a back press never throws out of this callback.
            new ErrorLogger().logError(activity, "ImageEditorActivity", "handleOnBackPressed", e.getMessage(), 2, true, activity.lifecycleState);
        }

    }

}
