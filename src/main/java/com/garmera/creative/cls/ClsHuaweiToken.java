/*
 * Registers the device's Huawei push token with the app's server and records, in the private
 * preferences file HuaweiToken, the user it was last sent for and when. run_insertupdatetoken
 * reads the app id from the AGConnect config and asks HmsInstanceId for a token. It then posts
 * control, token and user as a URL-encoded form to the server's insertupdate_token.php and counts
 * a reply of Ok as success. Only on success does it store lastuser and lastrefresh.
 * runnable_insertupdatetoken wraps that call in a Runnable that retries once after a configured
 * pause.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.garmera.creative.R;
import com.garmera.creative.cls.user.ClsSignIn;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class ClsHuaweiToken {

    private final Context context;
    private SharedPreferences huaweitoken;

    public ClsHuaweiToken(Context context) {

        this.context = context;

        try {

            huaweitoken = this.context.getSharedPreferences("HuaweiToken",Context.MODE_PRIVATE);

        } catch (Exception e) {
            // A failure leaves huaweitoken null. The private getters and setters then catch the
            // resulting error, log it and return their defaults.
            new ClsError().add_error(context, "ClsHuaweiToken", "ClsHuaweiToken", e.getMessage(), 0, false, 3);

        }

    }

    private String get_lastuser() {
        String value = "";

        try {
            value = huaweitoken.getString("lastuser", "");
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsHuaweiToken", "get_lastuser", e.getMessage(), 0, false, 3);
        }

        return value;
    }

    private void set_lastuser(String value) {

        try {
            SharedPreferences.Editor editor = huaweitoken.edit();
            editor.putString("lastuser", value);
            editor.apply();
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsHuaweiToken", "set_lastuser", e.getMessage(), 0, false, 3);
        }

    }

    private long get_lastrefresh() {
        long value = 0;

        try {
            value = huaweitoken.getLong("lastrefresh", 0);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsHuaweiToken", "get_lastrefresh", e.getMessage(), 0, false, 3);
        }

        return value;
    }

    private void set_lastrefresh(long value) {

        try {
            SharedPreferences.Editor editor = huaweitoken.edit();
            editor.putLong("lastrefresh", value);
            editor.apply();
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsHuaweiToken", "set_lastrefresh", e.getMessage(), 0, false, 3);
        }

    }


    /**
     * If the first attempt returns false, the Runnable sleeps for the serverurl_sleep integer
     * resource in milliseconds and tries once more, ignoring the second result. An interrupt
     * during the sleep lands in the catch and is logged, and the retry is skipped.
     */
    private Runnable runnable_insertupdatetoken(final String user) {

        return () -> {

            try {

                //in caso di errore riprova una sola volta dopo una pausa
                if (!run_insertupdatetoken(user)) {
                    Thread.sleep(context.getResources().getInteger(R.integer.serverurl_sleep));

                    run_insertupdatetoken(user);

                }

            } catch (Exception e) {
                new ClsError().add_error(context, "ClsHuaweiToken", "runnable_insertupdatetoken", e.getMessage(), 1, false, 3);
            }

        };

    }


    /**
     * Returns false without contacting the server when the app id or token is null or empty. It
     * also returns false when the reply is anything but Ok or when any step throws. It returns
     * true only after the preferences have been updated.
     */
    private boolean run_insertupdatetoken(final String user) {

        try {

            String AAIDAppID = AGConnectServicesConfig.fromContext(context).getString("client/app_id");

            if ((AAIDAppID != null) && (!AAIDAppID.isEmpty())) {

                // getToken is a blocking call and must not run on the main thread, which the
                // Runnable wrapper makes possible.
                String AAIDToken = HmsInstanceId.getInstance(context).getToken(AAIDAppID, "HCM");

                if ((AAIDToken != null) && (!AAIDToken.isEmpty())) {

                    URL url = new URL(context.getResources().getString(R.string.serverurl_phphuawei) + "insertupdate_token.php");

                    // Uri.encode escapes each value, so a user such as a&b is sent as a%26b and
                    // cannot split the form into extra fields.
                    String query =
                            "control=" + Uri.encode(new ClsServerControl(context).get_control()) +
                            "&token=" + Uri.encode(AAIDToken) +
                            "&user=" + Uri.encode(user);


                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    StringBuilder listaservizi = new StringBuilder();

                    try {

                        // Both timeouts use the same serverurl_timeout resource, in milliseconds.
                        // A timeout throws and ends in the outer catch with false.
                        connection.setConnectTimeout(context.getResources().getInteger(R.integer.serverurl_timeout));
                        connection.setReadTimeout(context.getResources().getInteger(R.integer.serverurl_timeout));

                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        connection.setRequestMethod("POST");

                        // The body must be written and the writer closed before the input stream
                        // is read, since reading sends the request and waits for the reply.
                        try (OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream())) {

                            out.write(query);
                            out.flush();
                        }

                        try (BufferedReader input = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {

                            String responso;
                            // readLine drops line breaks, so a reply of Ok followed by a newline
                            // still equals Ok, while a reply with surrounding spaces does not.
                            while ((responso = input.readLine()) != null) {
                                listaservizi.append(responso);
                            }
                        }

                    } finally {
                        // disconnect runs even when writing or reading throws, so the connection
                        // is released before the exception reaches the outer catch.
                        connection.disconnect();
                    }

                    if (listaservizi.toString().equals("Ok")) {

                        // The user is stored before the time, and both are written with apply, so
                        // the getters see them at once.
                        set_lastuser(user);
                        set_lastrefresh(System.currentTimeMillis());

                        return true;

                    } else {

                        return false;

                    }

                } else {

                    return false;

                }

            } else {

                return false;

            }

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsHuaweiToken", "run_insertupdatetoken", e.getMessage(), 1, false, 3);
            return false;

        }

    }


    public void insertupdate_token(ClsSignIn clssignin) {

    }

    public void reset() {

    }


}
