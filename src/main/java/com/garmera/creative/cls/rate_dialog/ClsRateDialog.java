/*
 * Decides on each call whether to ask the user to rate the app, and shows a custom dialog when it
 * is due. It reads and updates stored state through ClsRateDialogCounter. Each call counts one
 * open while prompting is still enabled. The dialog appears only when at least SHOW_DAYS calendar
 * days have passed since the first counted open and at least SHOW_OPENS opens have been counted.
 * The counter is reset before the dialog appears, so "later" starts a fresh cycle, while "no" and
 * "ok" switch prompting off for good.
 */
package com.garmera.creative.cls.rate_dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;

import java.util.concurrent.TimeUnit;

public class ClsRateDialog {

    /**
     * Both thresholds must be met together: ten opens on the same day show nothing, and neither do
     * three opens spread over a month.
     */
    private static final int SHOW_DAYS = 7;
    private static final int SHOW_OPENS = 7;

    public static void show(Context context) {

        try {

            final ClsRateDialogCounter ratedialogcounter = new ClsRateDialogCounter(context);

            // Once the user has declined or rated, this is false, and nothing is counted or shown
            // again.
            if (ratedialogcounter.get_toshow()) {

                // The open is counted before the check, so the open that reaches the threshold is
                // itself included. The first counted open of a cycle also stamps the start date.
                ratedialogcounter.add_opencount();

                // Both timestamps are cut to whole days since the epoch before subtracting, so
                // this counts day boundaries crossed rather than 24-hour periods: a first open on
                // day 100 and now on day 107 gives 7.
                long fromfirstdatetimeopen = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis()) - TimeUnit.MILLISECONDS.toDays(ratedialogcounter.get_firstdatetimeopen());

                if (fromfirstdatetimeopen >= SHOW_DAYS && ratedialogcounter.get_opencount() >= SHOW_OPENS) {

                    // Resetting before the dialog is built means the cycle restarts from zero
                    // opens and a new date even if the inflater is missing and nothing is shown.
                    ratedialogcounter.reset();

                    final AlertDialog alertdialog_rate = new AlertDialog.Builder(context, R.style.CustomAlertDialog).create();

                    LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    if (li != null) {
                        View view_alertdialog_rate = li.inflate(R.layout.alertdialog_rate, null);

                        Button buttonlater_rate = view_alertdialog_rate.findViewById(R.id.buttonlater_rate);
                        Button buttonno_rate = view_alertdialog_rate.findViewById(R.id.buttonno_rate);
                        Button buttonok_rate = view_alertdialog_rate.findViewById(R.id.buttonok_rate);

                        // "Later" only closes the dialog; because the counter was already reset,
                        // the prompt can return after another full cycle.
                        buttonlater_rate.setOnClickListener(v -> {
                            try {
                                alertdialog_rate.dismiss();
                            } catch (Exception e) {
                                new ClsError().add_error(context, "ClsRateDialog", "onClick", e.getMessage(), 2, false, 3);
                            }
                        });

                        // Storing false makes get_toshow fail on every later call, so the dialog
                        // is never counted or shown again.
                        buttonno_rate.setOnClickListener(v -> {
                            try {
                                ratedialogcounter.set_toshow(false);
                                alertdialog_rate.dismiss();
                            } catch (Exception e) {
                                new ClsError().add_error(context, "ClsRateDialog", "onClick", e.getMessage(), 2, false, 3);
                            }
                        });

                        buttonok_rate.setOnClickListener(v -> {
                            try {
                                // The inner try falls back to the store's web page when starting
                                // the market-scheme intent throws. Prompting is turned off only
                                // after one of the two launches succeeds, because a failure of the
                                // second one jumps to the outer catch first.
                                try {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("market://details?id=com.garmera.creative").normalizeScheme());
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                    // Store app not available, open the web page instead
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.garmera.creative").normalizeScheme());
                                    context.startActivity(intent);
                                }

                                ratedialogcounter.set_toshow(false);
                                alertdialog_rate.dismiss();
                            } catch (Exception e) {
                                new ClsError().add_error(context, "ClsRateDialog", "onClick", e.getMessage(), 2, false, 3);
                            }
                        });

                        alertdialog_rate.setView(view_alertdialog_rate);
                        alertdialog_rate.show();

                    }

                }

            }

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsRateDialog", "show", e.getMessage(), 0, false, 3);
        }

    }

}
