package com.garmera.creative.activity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.user.ClsSignIn;
import com.garmera.creative.cls.user.ClsUser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AuthorActivity extends AppCompatActivity {

    public ClsUser author;

    private ClsSignIn signin;
    private boolean authorfollower;

    private String CACHEFOLDERPATH_USER, CACHEFILEPATH_USERFOLLOWER;

    private String CONTROL;

    private AlertDialog alertdialogprogressbar;
    private TextView textviewprogress_alertdialogprogressbar, textviewmessage_alertdialogprogressbar;
    private CircularProgressView circularprogressbar_alertdialogprogressbar;

    private int activitystatus;

    /**
     * Sends a follow request for the author and, on an "Ok" reply, records follower state "1" in
     * memory and in the cache file. Returns true when no one is signed in (nothing is sent and
     * authorfollower is cleared). Returns false on any other reply or on a request error.
     * Otherwise it returns the result of inizialize_followerint.
     */
    private boolean run_insertfollower() {

        try {

            if (signin.get_signedin()) {

                String phpfile_url = this.getResources().getString(R.string.serverurl_phpfollower) + "insert_follower.php";            //php file url
                // Only the three values in this string are sent. CONTROL and both ids go in as
                // they are, without URL encoding.
                String phpfile_postdata = "control=" + this.CONTROL + "&user=" + this.signin.get_id() + "&userfollowing=" + this.author.id;            //php parameters
                URL phpfile = new URL(phpfile_url);            //php url

                HttpURLConnection connection = (HttpURLConnection) phpfile.openConnection();            //create http connection to the php file
                connection.setConnectTimeout(this.getResources().getInteger(R.integer.serverurl_timeout));         //set the connect timeout
                connection.setReadTimeout(this.getResources().getInteger(R.integer.serverurl_timeout));        //set the read timeout
                connection.setDoInput(true);            //the connection can read the result
                connection.setDoOutput(true);           //the connection can send parameters
                connection.setRequestMethod("POST");            //set method to post

                //send parameters to php file
                OutputStreamWriter outputstreamwriter = new OutputStreamWriter(connection.getOutputStream());
                outputstreamwriter.write(phpfile_postdata);
                outputstreamwriter.flush();
                outputstreamwriter.close();

                //read back result
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                StringBuffer sb = new StringBuffer();
                // Lines are joined with no separator, so a reply of "Ok" followed by a line break
                // still matches the check below.
                while ((line = bufferedreader.readLine()) != null) {            //until there is something to read
                    sb.append(line);           //transfer result to String Buffer
                }
                bufferedreader.close();
                connection.disconnect();

                // The match is exact and case-sensitive. Any other body, including an empty one,
                // counts as failure and leaves the state and cache untouched.
                if (sb.toString().equals("Ok")) {           //if php api returns Ok
                    // The in-memory state is updated before the cache is written, so a failed
                    // cache write cannot undo it.
                    boolean success = inizialize_followerint("1");          //update the follower state

                    try {

                        //create/update local user follower cache

                        if (this.CACHEFILEPATH_USERFOLLOWER == null || this.CACHEFILEPATH_USERFOLLOWER.isEmpty()) {
                            // The folder path is joined with no separator, so it must already end
                            // with one for the file to land inside that folder.
                            this.CACHEFILEPATH_USERFOLLOWER = this.CACHEFOLDERPATH_USER + "USERFOLLOWER_" + this.signin.get_id() + "_" + this.author.id;
                        }

                        File directory_userfollower = new File(this.CACHEFOLDERPATH_USER);         //take the folder using the path
                        if (!directory_userfollower.exists()) {          //if the folder doesn't exist
                            directory_userfollower.mkdirs();            //create the folder
                        }

                        File file_userfollower = new File(this.CACHEFILEPATH_USERFOLLOWER);
                        // The old file is deleted and recreated so that it holds exactly one
                        // character, "1" or "0", with no leftover content.
                        if (file_userfollower.exists()) {           //if the local cache file already exists
                            file_userfollower.delete();            //delete local cache file
                        }

                        file_userfollower.createNewFile();          //create the new local cache file
                        FileOutputStream stream = new FileOutputStream(file_userfollower);          //take the stream of local cache file
                        OutputStreamWriter streamwriter = new OutputStreamWriter(stream);           //create the stream writer of local cache file
                        streamwriter.append("1");            //write follower state
                        streamwriter.close();            //close the stream writer
                        stream.flush();          //flush the stream
                        stream.close();          //close the stream

                    } catch (Exception err) {
                        new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "run_insertfollower", err.getMessage(), 1, false, this.activitystatus);
                    }
                    return success;

                } else {
                    return false;
                }

            } else {
                // When signed out, the method reports success without contacting the server.
                this.authorfollower = false;
            }

            return true;

        } catch (Exception err) {
            new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "run_insertfollower", err.getMessage(), 2, false, this.activitystatus);
            return false;
        }
    }

    /**
     * Mirror of run_insertfollower for unfollowing. It uses remove_follower.php and writes state
     * "0" to the same cache file. Its return rules are the same.
     */
    private boolean run_removefollower() {

        try {

            if (this.signin.get_signedin()) {

                String phpfile_url = this.getResources().getString(R.string.serverurl_phpfollower) + "remove_follower.php";            //php file url
                String phpfile_postdata = "control=" + this.CONTROL + "&user=" + this.signin.get_id() + "&userfollowing=" + this.author.id;            //php parameters
                URL phpfile = new URL(phpfile_url);            //php url

                HttpURLConnection connection = (HttpURLConnection) phpfile.openConnection();            //create http connection to the php file
                connection.setConnectTimeout(this.getResources().getInteger(R.integer.serverurl_timeout));         //set the connect timeout
                connection.setReadTimeout(this.getResources().getInteger(R.integer.serverurl_timeout));        //set the read timeout
                connection.setDoInput(true);            //the connection can read the result
                connection.setDoOutput(true);           //the connection can send parameters
                connection.setRequestMethod("POST");            //set method to post

                //send parameters to php file
                OutputStreamWriter outputstreamwriter = new OutputStreamWriter(connection.getOutputStream());
                outputstreamwriter.write(phpfile_postdata);
                outputstreamwriter.flush();
                outputstreamwriter.close();

                //read back result
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                StringBuffer sb = new StringBuffer();
                while ((line = bufferedreader.readLine()) != null) {            //until there is something to read
                    sb.append(line);           //transfer result to String Buffer
                }
                bufferedreader.close();
                connection.disconnect();

                // Only an exact "Ok" reply updates the state and cache; anything else returns
                // false.
                if (sb.toString().equals("Ok")) {           //if php api returns Ok
                    boolean success = inizialize_followerint("0");          //update the follower state

                    try {

                        //create/update local user follower cache

                        if (this.CACHEFILEPATH_USERFOLLOWER == null || this.CACHEFILEPATH_USERFOLLOWER.isEmpty()) {
                            // The file name is the same as in run_insertfollower, so follow and
                            // unfollow overwrite one shared file per user and author pair.
                            this.CACHEFILEPATH_USERFOLLOWER = this.CACHEFOLDERPATH_USER + "USERFOLLOWER_" + this.signin.get_id() + "_" + this.author.id;
                        }

                        File directory_userfollower = new File(this.CACHEFOLDERPATH_USER);         //take the folder using the path
                        if (!directory_userfollower.exists()) {          //if the folder doesn't exist
                            directory_userfollower.mkdirs();            //create the folder
                        }

                        File file_userfollower = new File(this.CACHEFILEPATH_USERFOLLOWER);
                        if (file_userfollower.exists()) {           //if the local cache file already exists
                            file_userfollower.delete();            //delete local cache file
                        }

                        file_userfollower.createNewFile();          //create the new local cache file
                        FileOutputStream stream = new FileOutputStream(file_userfollower);          //take the stream of local cache file
                        OutputStreamWriter streamwriter = new OutputStreamWriter(stream);           //create the stream writer of local cache file
                        streamwriter.append("0");            //write follower state
                        streamwriter.close();            //close the stream writer
                        stream.flush();          //flush the stream
                        stream.close();          //close the stream

                    } catch (Exception err) {
                        new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "run_removefollower", err.getMessage(), 1, false, this.activitystatus);
                    }
                    return success;

                } else {
                    return false;
                }

            } else {
                this.authorfollower = false;
            }

            return true;

        } catch (Exception err) {
            new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "run_removefollower", err.getMessage(), 2, false, this.activitystatus);
            return false;
        }
    }

    /**
     * Wraps the notification call for use on a background thread. It retries exactly once, after
     * waiting serverurl_sleep milliseconds. The second result is ignored, so a notification that
     * still fails is dropped.
     */
    private Runnable runnable_insertnotificationfollower(final int type) {
        return new Runnable() {
            @Override
            public void run() {
                try {

                    if (!run_insertnotificationfollower(type)) {            //if insertion fails
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));         //set standby
                        run_insertnotificationfollower(type);              //make another call to the function
                    }

                } catch (Exception err) {
                    new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "runnable_insertnotificationfollower", err.getMessage(), 1, false, activitystatus);
                }
            }
        };
    }

    /**
     * Posts a follower notification of the given type to the author. Returns true without sending
     * anything when no one is signed in or when the signed-in user is the author, so users never
     * notify themselves.
     */
    private boolean run_insertnotificationfollower(int type) {

        try {

            if (signin.get_signedin() && !this.signin.get_id().equals(this.author.id)) {

                // The sender name is the first value that is neither null nor empty, in this
                // order: creative name, display name, family name, given name. If none qualify, it
                // is "".
                String senderdisplaynameuser = null;
                if (this.signin.get_creativename() != null && !this.signin.get_creativename().isEmpty()) {
                    senderdisplaynameuser = this.signin.get_creativename();
                }
                if (senderdisplaynameuser == null && this.signin.get_displayname() != null && !this.signin.get_displayname().isEmpty()) {
                    senderdisplaynameuser = this.signin.get_displayname();
                }
                if (senderdisplaynameuser == null && this.signin.get_familyname() != null && !this.signin.get_familyname().isEmpty()) {
                    senderdisplaynameuser = this.signin.get_familyname();
                }
                if (senderdisplaynameuser == null && this.signin.get_givenname() != null && !this.signin.get_givenname().isEmpty()) {
                    senderdisplaynameuser = this.signin.get_givenname();
                }
                if (senderdisplaynameuser == null) {
                    senderdisplaynameuser = "";
                }

                boolean found = false;
                String senderphotouser = "";

                // A creative photo of the literal string "null" means the photo was removed. In
                // that case no photo is sent and there is no fall back to the account photo.
                if (this.signin.get_creativephoto() != null) {
                    if (!this.signin.get_creativephoto().equals("null")) {
                        // The value "photo" or an empty value is treated as unset, so the account
                        // photo below is used instead.
                        if (!this.signin.get_creativephoto().equals("photo") && !this.signin.get_creativephoto().isEmpty()) {
                            found = true;
                            senderphotouser = this.signin.get_creativephoto();
                        }
                    } else {            //creative photo explicitly removed: send no photo
                        found = true;
                        senderphotouser = "";
                    }
                }
                if (!found) {
                    // The account photo is used only when it is non-null, not "null" and not
                    // empty; otherwise the photo stays "".
                    if (this.signin.get_photo() != null && !this.signin.get_photo().equals("null") && !this.signin.get_photo().isEmpty()) {
                        senderphotouser = this.signin.get_photo();
                    }
                }

                // message and extra are always sent empty.
                String message = "";
                String extra = "";

                String phpfile_url = this.getResources().getString(R.string.serverurl_phpnotification) + "insert_notification.php";            //php file url
                // Only the display name and photo are URL-encoded, as UTF-8.
                String phpfile_postdata = "control=" + this.CONTROL + "&type=" + type + "&message=" + message + "&extra=" + extra +
                        "&senderiduser=" + this.signin.get_id() + "&senderdisplaynameuser=" + URLEncoder.encode(senderdisplaynameuser, "UTF-8") + "&senderphotouser=" + URLEncoder.encode(senderphotouser, "UTF-8") + "&recipientiduser=" + this.author.id;            //php parameters
                URL phpfile = new URL(phpfile_url);            //php url

                HttpURLConnection connection = (HttpURLConnection) phpfile.openConnection();            //create http connection to the php file
                connection.setConnectTimeout(this.getResources().getInteger(R.integer.serverurl_timeout));         //set the connect timeout
                connection.setReadTimeout(this.getResources().getInteger(R.integer.serverurl_timeout));        //set the read timeout
                connection.setDoInput(true);            //the connection can read the result
                connection.setDoOutput(true);           //the connection can send parameters
                connection.setRequestMethod("POST");            //set method to post

                //send parameters to php file
                OutputStreamWriter outputstreamwriter = new OutputStreamWriter(connection.getOutputStream());
                outputstreamwriter.write(phpfile_postdata);
                outputstreamwriter.flush();
                outputstreamwriter.close();

                //read back result
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                StringBuffer sb = new StringBuffer();
                while ((line = bufferedreader.readLine()) != null) {            //until there is something to read
                    sb.append(line);           //transfer result to String Buffer
                }
                bufferedreader.close();
                connection.disconnect();

            } else {
                return true;
            }

        } catch (Exception err) {
            // Only an exception makes the method return false, and that is what triggers the
            // single retry in the runnable.
            new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "run_insertnotificationfollower", err.getMessage(), 1, false, this.activitystatus);
            return false;
        }

        return true;
    }

    /**
     * Shows the progress dialog when allowed and then starts runnable_banuser on a new thread.
     */
    private void ban_user()
    {

        try {

            // The dialog is shown only when activitystatus is below 2. The ban thread is started
            // either way.
            if (this.activitystatus < 2) {

                //show alert dialog progressbar
                this.circularprogressbar_alertdialogprogressbar.stopAnimation();             //clear any previous animation
                this.circularprogressbar_alertdialogprogressbar.resetAnimation();            //clear any previous animation
                this.circularprogressbar_alertdialogprogressbar.setIndeterminate(true);            //set indeterminate
                this.circularprogressbar_alertdialogprogressbar.startAnimation();            //start circle animation
                this.textviewprogress_alertdialogprogressbar.setText("");
                this.textviewmessage_alertdialogprogressbar.setText(this.getResources().getString(R.string.progress));
                this.alertdialogprogressbar.show();          //show alert dialog
            }

            //execute asynchronous external function using thread
            Thread threadban = new Thread(runnable_banuser);        //take thread
            // The thread is started after the dialog is shown, so the dialog is already visible
            // before the background work begins.
            threadban.start();          //start thread

        } catch (Exception err) {
            new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "ban_user", err.getMessage(), 2, true, this.activitystatus);
        }

    }

}
