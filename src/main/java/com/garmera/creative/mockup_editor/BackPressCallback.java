/*
 * Decides what back does in the mockup editor. When fragmentState is neither 0 nor 1, back goes to
 * executeBack and stays inside the editor. Otherwise the activity finishes at once if no composite
 * exists, and asks for confirmation first if one does.
 */
package com.garmera.creative.mockup_editor;

import app.core.BinaryUtility;
import app.core.ErrorLogger;

import androidx.appcompat.app.AlertDialog;

import com.garmera.creative.R;

import androidx.activity.OnBackPressedCallback;

class BackPressCallback extends OnBackPressedCallback {
    final MockupEditorActivity mockupActivity;

    BackPressCallback(MockupEditorActivity current, boolean enabled) {
        super(enabled);

        mockupActivity = current;
    }

    @Override
    public void handleOnBackPressed() {
        try {
            // States 0 and 1 are the outer level of the editor, where back can leave the screen;
            // any other state is a nested panel.
            if (mockupActivity.fragmentState != 0 && mockupActivity.fragmentState != 1) {
                mockupActivity.executeBack();
            } else {
                if (mockupActivity.mockupBitmap != null) {
                    // When isZeroOrOne(activityState) fails, back does nothing here: no dialog is
                    // shown and the activity stays open.
                    if (BinaryUtility.isZeroOrOne(mockupActivity.activityState)) {
                        AlertDialog.Builder dialog;

                        // The dialog theme follows the dark-mode setting.
                        if (mockupActivity.settings.isDarkMode()) {
                            dialog = new AlertDialog.Builder(mockupActivity, R.style.AppTheme_Dialog_Dark);
                        } else {
                            dialog = new AlertDialog.Builder(mockupActivity, R.style.AppTheme_Dialog);
                        }

                        dialog.setTitle(mockupActivity.getResources().getString(R.string.exit));
                        dialog.setMessage(mockupActivity.getResources().getString(R.string.exit_message));
                        dialog.setPositiveButton(mockupActivity.getResources().getString(R.string.ok), (dialog1, which) -> {
                            try {
                                dialog1.dismiss();

                                // finishSetResult sends the activity's resultCode, which is
                                // RESULT_OK only after a save has completed.
                                mockupActivity.finishSetResult();
                            } catch (Exception e) {
                                new ErrorLogger().logError(mockupActivity, "MockupEditorActivity", "onClick", e.getMessage(), 2, true, mockupActivity.activityState);
                            }
                        });
                        dialog.setNegativeButton(mockupActivity.getResources().getString(R.string.cancel), (dialog1, which) -> {
                            try {
                                dialog1.dismiss();
                            } catch (Exception e) {
                                new ErrorLogger().logError(mockupActivity, "MockupEditorActivity", "onClick", e.getMessage(), 2, true, mockupActivity.activityState);
                            }
                        });
                        dialog.show();
                    }
                } else {
                    mockupActivity.finishSetResult();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(mockupActivity, "MockupEditorActivity", "handleOnBackPressed", e.getMessage(), 2, true, mockupActivity.activityState);
        }
    }
}
