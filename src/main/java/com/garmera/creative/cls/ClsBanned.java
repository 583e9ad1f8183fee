/*
 * Shows a blocking notice to a signed-in user whose account is marked banned, then closes the
 * screen it was shown on. check() reads the sign-in state through ClsSignIn, picks a dark or light
 * dialog style from ClsSettings, and picks temporary or permanent wording from the temporary flag.
 * Both the OK button and any dismissal end the Activity behind context. Any failure is handed to
 * ClsError rather than thrown to the caller.
 */
package com.garmera.creative.cls;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.garmera.creative.R;
import com.garmera.creative.cls.user.ClsSignIn;

public class ClsBanned {

    /**
     * Used to build the dialog and, cast to Activity, to finish the screen, so it has to be an
     * Activity for the close to work.
     */
    private Context context;

    public ClsBanned(Context _context) {

        context = _context;

    }

    public void check() {

        try {

            ClsSignIn cls_signin = new ClsSignIn(context);

            // The dialog appears only when both hold: the user is signed in and the banned value
            // is exactly 1; any other value, such as 0 or 2, skips it.
            if (cls_signin.get_signedin() && cls_signin.get_banned() == 1) {

                AlertDialog.Builder builder = null;

                if (new ClsSettings(context).get_nightmode()) {

                    builder = new AlertDialog.Builder(context, R.style.AppTheme_Dialog_Dark);

                }
                else {

                    builder = new AlertDialog.Builder(context, R.style.AppTheme_Dialog);

                }


                // Checked only after the banned test passed, so a temporary flag on its own shows
                // nothing.
                if (cls_signin.get_temporarybanned()) {

                    builder.setTitle(context.getResources().getString(R.string.temporarybanned));
                    builder.setMessage(context.getResources().getString(R.string.temporarybanned_message));

                }
                else {

                    builder.setTitle(context.getResources().getString(R.string.banned));
                    builder.setMessage(context.getResources().getString(R.string.banned_message));

                }

                builder.setPositiveButton(context.getResources().getString(R.string.ok), (dialog1, which) -> {

                    // If context is not an Activity the cast throws ClassCastException, which is
                    // logged through ClsError instead of crashing the app.
                    try {

                        ((Activity)context).finish();

                    }
                    catch (Exception e) {

                        new ClsError().add_error(context, "ClsBanned", "onClick", e.getMessage(), 2, true, 0);

                    }

                });

                // Dismissal by back press or an outside tap also finishes the screen, so the user
                // cannot close the notice and stay where they were.
                builder.setOnDismissListener(dialog1 -> {

                    try {

                        ((Activity)context).finish();

                    }
                    catch (Exception e) {

                        new ClsError().add_error(context, "ClsBanned", "onDismiss", e.getMessage(), 0, true, 0);

                    }

                });

                builder.show();

            }

        }
        catch (Exception e) {

            new ClsError().add_error(context, "ClsBanned", "check", e.getMessage(), 0, false, 3);

        }

    }

}
