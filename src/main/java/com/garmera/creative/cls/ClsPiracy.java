/*
 * Runs a Google Play license check for users whose premium status reports silver. When the check
 * denies the app, it posts a device report to a server on a background thread. A boolean stored
 * under the key piracyreport in the "Piracy" preferences links the parts. check skips all work
 * once the flag is true, and a successful report sets it true. The report method sends a
 * form-encoded POST and counts only an exact reply of "Ok" as success. The runnable wraps it with
 * one delayed retry.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.github.javiersantos.piracychecker.PiracyChecker;
import com.github.javiersantos.piracychecker.callbacks.PiracyCheckerCallback;
import com.github.javiersantos.piracychecker.enums.PiracyCheckerError;
import com.github.javiersantos.piracychecker.enums.PirateApp;
import com.garmera.creative.R;
import com.garmera.creative.cls.premium.ClsPremium;
import com.garmera.creative.cls.user.ClsSignIn;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;

public class ClsPiracy {

    private Context context;
    /**
     * Preferences file that holds the piracyreport flag; get_piracyreport and set_piracyreport
     * both read and write it.
     */
    private SharedPreferences piracy;

    public ClsPiracy(Context context) {

        this.context = context;
        this.piracy = context.getSharedPreferences("Piracy", Context.MODE_PRIVATE);

    }// ClsPiracy

    /**
     * Started on a new thread from doNotAllow, so the network call and the sleep stay off the
     * caller's thread.
     */
    private final Runnable runnable_insertpiracy = new Runnable() {

        @Override
        public void run() {
            try {

                //ONE RETRY AFTER A PAUSE IF THE FIRST REPORT FAILS
                if (!run_insertpiracy()) {
                    // The pause length comes from the serverurl_sleep integer resource. The second
                    // attempt's result is discarded, so after two failures nothing more is tried
                    // until check runs again.
                    Thread.sleep(context.getResources().getInteger(R.integer.serverurl_sleep));
                    run_insertpiracy();
                }//if

            } catch (Exception e) {
                new ClsError().add_error(context, "ClsPiracy", "run", e.getMessage(), 0, false, 3);
            }//try catch
        }//run
    };//runnable_insertpiracy

    public void check() {
        try {

            // Both conditions must hold: no successful report is recorded yet, and ClsPremium
            // reports silver. After one report succeeds, later calls do nothing.
            if (!get_piracyreport() && new ClsPremium(context).get_silver()) {

                // The licensing key is read from the key_inappbilling string resource. start
                // begins the check, and the outcome arrives through doNotAllow, allow or onError.
                new PiracyChecker(context)
                        .enableGooglePlayLicensing(context.getResources().getString(R.string.key_inappbilling))
                        .callback(new PiracyCheckerCallback() {
                            @Override
                            public void doNotAllow(PiracyCheckerError piracyCheckerError, PirateApp pirateApp) {
                                try {

                                    //DO NOT ALLOW CALLBACK
                                    new Thread(runnable_insertpiracy).start();

                                } catch (Exception e) {
                                    new ClsError().add_error(context, "ClsPiracy", "doNotAllow", e.getMessage(), 3, false, 3);
                                }//try catch
                            }//doNotAllow

                            @Override
                            public void allow() {
                                try {

                                    //ALLOW CALLBACK
                                    set_piracyreport(false);

                                } catch (Exception e) {
                                    new ClsError().add_error(context, "ClsPiracy", "allow", e.getMessage(), 3, false, 3);
                                }//try catch
                            }//allow

                            @Override
                            public void onError(PiracyCheckerError piracyCheckerError) {
                                try {

                                    // An error is not treated as a denial: no report is sent and
                                    // the flag stays false, so the next check runs the license
                                    // check again.
                                    set_piracyreport(false);
                                    new ClsError().add_error(context, "ClsPiracy", "onError", piracyCheckerError.toString(), 3, false, 3);

                                } catch (Exception e) {
                                    new ClsError().add_error(context, "ClsPiracy", "onError", e.getMessage(), 3, false, 3);
                                }//try catch
                            }//onError
                        }).start();

            }//if

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsPiracy", "check", e.getMessage(), 0, false, 3);
        }//try catch
    }//check

    /**
     * Returns false both when the key is absent and when reading throws.
     */
    private boolean get_piracyreport() {
        boolean piracyreport = false;
        try {

            piracyreport = piracy.getBoolean("piracyreport", false);

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsPiracy", "get_piracyreport", e.getMessage(), 0, false, 3);
        }//try catch
        return piracyreport;
    }//get_piracyreport

    private void set_piracyreport(boolean piracyreport) {
        try {

            SharedPreferences.Editor prefeditor = piracy.edit();
            prefeditor.putBoolean("piracyreport", piracyreport);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            prefeditor.apply();

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsPiracy", "set_piracyreport", e.getMessage(), 0, false, 3);
        }//try catch
    }//set_piracyreport

    private boolean run_insertpiracy() {
        try {

            // The control value is the SHA-256 of the device's day of month as a decimal string.
            // On the 7th, for example, the string "7" is hashed.
            String control = new ClsSha256().get_sha256(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));

            String serverurl = context.getResources().getString(R.string.serverurl_phppiracy) + "report_piracy.php";

            ClsSignIn signin = new ClsSignIn(context);

            // Unavailable values become empty strings so URLEncoder never receives null. The user
            // id is sent only when ClsSignIn reports a signed-in user.
            String user = signin.get_signedin() ? signin.get_id() : "";
            String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
            String brand = Build.BRAND != null ? Build.BRAND : "";
            String product = Build.PRODUCT != null ? Build.PRODUCT : "";
            String model = Build.MODEL != null ? Build.MODEL : "";

            String locale = context.getResources().getConfiguration().locale.getISO3Country();

            // The free-text fields are URL-encoded as UTF-8. The control hash, version and SDK
            // level are appended without encoding.
            String dataparameters = "control=" + control + "&user=" + URLEncoder.encode(user, "UTF-8") + "&version=190&manufacturer=" +
                    URLEncoder.encode(manufacturer, "UTF-8") + "&brand=" + URLEncoder.encode(brand, "UTF-8") + "&product=" +
                    URLEncoder.encode(product, "UTF-8") + "&model=" + URLEncoder.encode(model, "UTF-8") + "&android=" + Build.VERSION.SDK_INT +
                    "&locale=" + URLEncoder.encode(locale, "UTF-8");

            URL url = new URL(serverurl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Both the connect and read timeouts use the serverurl_timeout integer resource.
            connection.setConnectTimeout(context.getResources().getInteger(R.integer.serverurl_timeout));
            connection.setReadTimeout(context.getResources().getInteger(R.integer.serverurl_timeout));
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");

            // The body is flushed and closed before the response is read. For an HTTP error
            // status, getInputStream throws, which lands in the catch and returns false.
            OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
            wr.write(dataparameters);
            wr.flush();
            wr.close();

            BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuffer sb = new StringBuffer();
            String line;
            // Lines are joined without separators, so a reply of "Ok" followed by a newline still
            // compares equal to "Ok".
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }//while
            rd.close();

            connection.disconnect();

            // Only the exact text "Ok" counts as success. Any other reply, such as "ok", returns
            // false and leads the runnable to retry once.
            if (sb.toString().equals("Ok")) {

                //DATA SUCCESSFULLY INSERTED
                set_piracyreport(true);
                return true;

            } else {
                return false;
            }//if

        } catch (Exception ignored) {
            // Every failure, including encoding, connection or read errors, returns false without
            // being logged.
            return false;
        }//try catch
    }//run_insertpiracy

}//ClsPiracy
