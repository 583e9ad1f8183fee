package com.garmera.creative.mockup_editor;

import app.core.BinaryUtility;
import app.core.ErrorLogger;

import androidx.appcompat.app.c_2;

import com.garmera.creative.R;

import backpress.BackPressedCallback;

/**
 * Back handler that the editor registers in initializeClick. It reads the editor's package-private
 * fragmentState, mockupBitmap and activityState.
 */
class BackPressCallback extends BackPressedCallback {
    final MockupEditorActivity mockupActivity;

    BackPressCallback(MockupEditorActivity current, boolean enabled) {
        super(enabled);

        mockupActivity = current;
    }

    /**
     * In the text or background fragment, back is handed to executeBack. In the bottom menu,
     * leaving with a rendered mockup needs confirmation, asked only while activityState is 0 or 1.
     * With nothing rendered, the activity finishes at once.
     */
    @Override
    public void handleBackPress() {
        try {
            if (mockupActivity.fragmentState != 0 && mockupActivity.fragmentState != 1) {
                mockupActivity.executeBack();
            } else {
                if (mockupActivity.mockupBitmap != null) {
                    if (BinaryUtility.isZeroOrOne(mockupActivity.activityState)) {
                        c_2.a_2 dialog;

                        if (mockupActivity.settings.isDarkMode()) {
                            dialog = new c_2.a_2(mockupActivity, R.style.AppTheme_Dialog_Dark);
                        } else {
                            dialog = new c_2.a_2(mockupActivity, R.style.AppTheme_Dialog);
                        }

                        dialog.o(mockupActivity.getResources().getString(R.string.exit));
                        dialog.h(mockupActivity.getResources().getString(R.string.exit_message));
                        dialog.l(mockupActivity.getResources().getString(R.string.ok), (dialog1, which) -> {
                            try {
                                dialog1.dismiss();

                                // Confirming finishes with the stored resultCode, which is
                                // RESULT_OK only after a successful save.
                                mockupActivity.finishSetResult();
                            } catch (Exception e) {
                                new ErrorLogger().logError(mockupActivity, "MockupEditorActivity", "onClick", e.getMessage(), 2, true, mockupActivity.activityState);
                            }
                        });
                        dialog.i(mockupActivity.getResources().getString(R.string.cancel), (dialog1, which) -> {
                            try {
                                dialog1.dismiss();
                            } catch (Exception e) {
                                new ErrorLogger().logError(mockupActivity, "MockupEditorActivity", "onClick", e.getMessage(), 2, true, mockupActivity.activityState);
                            }
                        });
                        dialog.p();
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
