package com.garmera.creative.activity;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.cls.user.ClsSignIn;
import com.garmera.creative.cls.user.ClsUser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Screen for one author. It checks whether the signed-in user is banned and sends unban, VIP
 * add/remove and notification status requests as POSTs to the server scripts.
 */
public class AuthorActivity extends AppCompatActivity {

    public ClsUser author;

    private ClsSettings settings;
    private ClsSignIn signin;

    private String CONTROL;

    private AlertDialog alertdialogprogressbar;
    private TextView textviewprogress_alertdialogprogressbar;
    private TextView textviewmessage_alertdialogprogressbar;
    private CircularProgressView circularprogressbar_alertdialogprogressbar;

    private int activitystatus;

    /**
     * Shows the banned dialog only when the user is signed in, get_banned() returns 1 and
     * activitystatus is below 2. Exceptions are logged and not rethrown.
     */
    private void check_banned(){
        try {

            if(signin.get_signedin() && signin.get_banned() == 1 && activitystatus < 2) {

                AlertDialog.Builder builder;
                if (settings.get_nightmode()) {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                } else {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }

                builder.setTitle(getResources().getString(R.string.banned));
                builder.setMessage(getResources().getString(R.string.banned_message));
                // Both the button and any other dismissal call finish(), so closing the dialog in
                // any way also closes this screen.
                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {

                            finish();

                        } catch (Exception e) {
                            new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onClick", e.getMessage(), 2, true, activitystatus);
                        }
                    }
                });
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        try {

                            finish();

                        } catch (Exception e) {
                            new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onDismiss", e.getMessage(), 2, true, activitystatus);
                        }
                    }
                });
                builder.show();
            }

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "check_banned", e.getMessage(), 0, true, activitystatus);
        }
    }

    /**
     * The progress dialog is shown only while activitystatus is below 2, but the request thread
     * starts either way.
     */
    private void unban_user(){
        try {

            if (activitystatus < 2) {

                // The spinner is stopped and reset before it restarts, so a dialog reused from an
                // earlier request starts again in the indeterminate state.
                circularprogressbar_alertdialogprogressbar.stopAnimation();
                circularprogressbar_alertdialogprogressbar.resetAnimation();
                circularprogressbar_alertdialogprogressbar.setIndeterminate(true);
                circularprogressbar_alertdialogprogressbar.startAnimation();

                // Clears the progress text so a value from an earlier request does not show.
                textviewprogress_alertdialogprogressbar.setText("");
                textviewmessage_alertdialogprogressbar.setText(getResources().getString(R.string.progress));

                alertdialogprogressbar.show();
            }

            // The request runs off the main thread because Android throws
            // NetworkOnMainThreadException for network calls made on it.
            Thread thread = new Thread(runnable_unbanuser);
            thread.start();

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "unban_user", e.getMessage(), 2, true, activitystatus);
        }
    }

    /**
     * Returns true only when the response body is exactly "Ok". Any other body, including an empty
     * one, is logged with the body as the message. Exceptions are logged and give false.
     */
    private boolean run_unbanuser(){
        try {

            String serverurl = getResources().getString(R.string.serverurl_phpuser) + "unban_user.php";

            // A null CONTROL or author.id is sent as the text "null". A null author throws here
            // and ends in the catch below.
            String data = "control=" + CONTROL +
                    "&id=" + author.id;

            URL url = new URL(serverurl);

            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

            // The connect and read timeouts use the same resource value, in milliseconds. A
            // timeout throws and is handled as a failure.
            httpURLConnection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            httpURLConnection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod("POST");

            // The writer is closed before the response is read, so the whole body has been sent
            // first.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(httpURLConnection.getOutputStream());
            outputStreamWriter.write(data);
            outputStreamWriter.flush();
            outputStreamWriter.close();

            // getInputStream() throws for HTTP error statuses, so those also end in the catch.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            StringBuffer stringbuffer = new StringBuffer();
            String line;
            // readLine() strips line breaks and the lines are joined without separators, so "Ok\n"
            // still matches "Ok".
            while ((line = bufferedReader.readLine()) != null){
                stringbuffer.append(line);
            }
            bufferedReader.close();
            httpURLConnection.disconnect();

            if(stringbuffer.toString().equals("Ok")){

                return true;

            } else {
                new ClsError().add_error(this, "AuthorActivity", "run_unbanuser", stringbuffer.toString(), 2, false, activitystatus);
            }


        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "run_unbanuser", e.getMessage(), 2, false, activitystatus);
        }

        return false;
    }

    /**
     * Same flow as unban_user, but it starts the add-VIP request.
     */
    private void add_vipuser(){
        try {

            if (activitystatus < 2) {

                circularprogressbar_alertdialogprogressbar.stopAnimation();
                circularprogressbar_alertdialogprogressbar.resetAnimation();
                circularprogressbar_alertdialogprogressbar.setIndeterminate(true);
                circularprogressbar_alertdialogprogressbar.startAnimation();

                textviewprogress_alertdialogprogressbar.setText("");
                textviewmessage_alertdialogprogressbar.setText(getResources().getString(R.string.progress));

                alertdialogprogressbar.show();
            }

            Thread thread = new Thread(runnable_addvipuser);
            thread.start();

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "add_vipuser", e.getMessage(), 2, true, activitystatus);
        }
    }

    /**
     * Same contract as run_unbanuser: true only for a body of exactly "Ok", otherwise the result
     * is logged and false is returned.
     */
    private boolean run_addvipuser(){
        try {

            String serverurl = getResources().getString(R.string.serverurl_phpuser) + "add_vipuser.php";

            String data = "control=" + CONTROL +
                    "&id=" + author.id;

            URL url = new URL(serverurl);

            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

            httpURLConnection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            httpURLConnection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod("POST");

            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(httpURLConnection.getOutputStream());
            outputStreamWriter.write(data);
            outputStreamWriter.flush();
            outputStreamWriter.close();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            StringBuffer stringbuffer = new StringBuffer();
            String line;
            while ((line = bufferedReader.readLine()) != null){
                stringbuffer.append(line);
            }
            bufferedReader.close();
            httpURLConnection.disconnect();

            if(stringbuffer.toString().equals("Ok")){

                return true;

            } else {
                new ClsError().add_error(this, "AuthorActivity", "run_addvipuser", stringbuffer.toString(), 2, false, activitystatus);
            }


        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "run_addvipuser", e.getMessage(), 2, false, activitystatus);
        }

        return false;
    }

    /**
     * Same flow as unban_user, but it starts the remove-VIP request.
     */
    private void remove_vipuser(){
        try {

            if (activitystatus < 2) {

                circularprogressbar_alertdialogprogressbar.stopAnimation();
                circularprogressbar_alertdialogprogressbar.resetAnimation();
                circularprogressbar_alertdialogprogressbar.setIndeterminate(true);
                circularprogressbar_alertdialogprogressbar.startAnimation();

                textviewprogress_alertdialogprogressbar.setText("");
                textviewmessage_alertdialogprogressbar.setText(getResources().getString(R.string.progress));

                alertdialogprogressbar.show();
            }

            Thread thread = new Thread(runnable_removevipuser);
            thread.start();

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "remove_vipuser", e.getMessage(), 2, true, activitystatus);
        }
    }

    /**
     * Same contract as run_unbanuser, sent to the remove-VIP script.
     */
    private boolean run_removevipuser(){
        try {

            String serverurl = getResources().getString(R.string.serverurl_phpuser) + "remove_vipuser.php";

            String data = "control=" + CONTROL +
                    "&id=" + author.id;

            URL url = new URL(serverurl);

            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

            httpURLConnection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            httpURLConnection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod("POST");

            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(httpURLConnection.getOutputStream());
            outputStreamWriter.write(data);
            outputStreamWriter.flush();
            outputStreamWriter.close();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            StringBuffer stringbuffer = new StringBuffer();
            String line;
            while ((line = bufferedReader.readLine()) != null){
                stringbuffer.append(line);
            }
            bufferedReader.close();
            httpURLConnection.disconnect();

            if(stringbuffer.toString().equals("Ok")){

                return true;

            } else {
                new ClsError().add_error(this, "AuthorActivity", "run_removevipuser", stringbuffer.toString(), 2, false, activitystatus);
            }


        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "run_removevipuser", e.getMessage(), 2, false, activitystatus);
        }

        return false;
    }

    /**
     * Builds a fresh Runnable for each call that holds id, status and recipientiduser. If the
     * first attempt fails, it tries once more after serverurl_sleep milliseconds. The second
     * result is ignored, so at most two requests are sent.
     */
    private final Runnable runnable_updatestatusnotification(final int id, final int status, final String recipientiduser) {
        return new Runnable() {
            @Override
            public void run() {
                try {

                    // on failure, wait and try once more
                    if(!run_updatestatusnotification(id, status, recipientiduser)){
                        // The sleep runs on the worker thread. An interrupt throws
                        // InterruptedException, which is logged, and the retry is skipped.
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                        run_updatestatusnotification(id, status, recipientiduser);
                    }

                } catch (Exception e) {
                    new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "runnable_updatestatusnotification", e.getMessage(), 1, false, activitystatus);
                }
            }
        };
    }

    /**
     * Success here only means the request completed and the body was read. Unlike the other run_
     * methods, the body content is not checked.
     */
    private boolean run_updatestatusnotification(int id, int status, String recipientiduser){
        try {

            String serverurl = getResources().getString(R.string.serverurl_phpnotification) + "update_statusnotification.php";

            String data = "control=" + CONTROL +
                    "&id=" + id +
                    "&status=" + status +
                    "&recipientiduser=" + recipientiduser;

            URL url = new URL(serverurl);

            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

            httpURLConnection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            httpURLConnection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod("POST");

            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(httpURLConnection.getOutputStream());
            outputStreamWriter.write(data);
            outputStreamWriter.flush();
            outputStreamWriter.close();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            StringBuffer stringbuffer = new StringBuffer();
            String line;
            while ((line = bufferedReader.readLine()) != null){
                stringbuffer.append(line);
            }
            bufferedReader.close();
            httpURLConnection.disconnect();

            // Any body counts as success, including an empty one.
            return true;

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "run_updatestatusnotification", e.getMessage(), 1, false, activitystatus);
        }
        return false;
    }
}
