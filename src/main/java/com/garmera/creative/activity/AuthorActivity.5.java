package com.garmera.creative.activity;

import android.widget.Button;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.user.ClsSignIn;
import com.garmera.creative.cls.user.ClsUser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import org.json.JSONArray;
import org.json.JSONObject;

// Loads the follower and following counts and the follow state of the author, from the server
// or from a local cache, and shows those values in the layout.
public class AuthorActivity extends AppCompatActivity {

    private String CONTROL;
    public ClsUser author;
    private ClsSignIn signin;
    private int activitystatus;
    private String CACHEFOLDERPATH_USER;
    private String CACHEFILEPATH_USERCOUNTFOLLOWERSINGLE;
    private String CACHEFILEPATH_USERCOUNTFOLLOWING;
    private String CACHEFILEPATH_USERCOUNTFOLLOWINGSINGLE;
    private String CACHEFILEPATH_USERFOLLOWER;

    private int countfollower, countfollowing;
    private ClsUser user_countfollowersingle, user_countfollowingsingle;
    private boolean authorfollower;

    private long refresh_inizializefollower, refresh_inizializecountfollowing;

    private TextView textviewfriends, textviewfans;
    private Button buttonaddremovefollow;

    private void inizialize_countfollowerlayout() {

        try {

            // Counts above 999 are shown in thousands with at most one decimal. For example, 1540
            // becomes "1.5 K" and 1000 becomes "1 K", while 999 stays "999".
            if (countfollower > 999) {
                double number = (double) countfollower / 1000;
                DecimalFormat df = new DecimalFormat("0.#");
                String value = df.format(number) + " K";
                textviewfans.setText(value);
            } else {
                textviewfans.setText(String.valueOf(countfollower));
            }

        } catch (Exception e) {
            new ClsError().add_error(this,"AuthorActivity", "inizialize_countfollowerlayout",e.getMessage(),0, true, activitystatus);
        }

    }

    private void inizialize_cachecountfollowersingle() {

        try {

            File file = new File(CACHEFILEPATH_USERCOUNTFOLLOWERSINGLE);

            if (file.exists()) {

                // The cached single follower is used only while the count is exactly one. For any
                // other count the file is removed, so countfollower must already hold the current
                // count when this runs.
                if (countfollower == 1) {
                    FileInputStream fis = new FileInputStream(file);
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
                    StringBuffer stringBuffer = new StringBuffer();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuffer.append(line);
                    }
                    bufferedReader.close();
                    fis.close();
                    String cache_data = stringBuffer.toString();

                    inizialize_countfollowersingleint(cache_data);
                } else {
                    file.delete();
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_cachecountfollowersingle", e.getMessage(), 1, false, activitystatus);
        }

    }

    /**
     * This blocks on network I/O, so it has to run off the main thread, where Android rejects
     * network calls. It returns true only when the response parsed as a JSON array, including an
     * empty one.
     */
    private boolean run_inizializecountfollowersingle() {

        boolean isok = false;

        try {

            String postURL = getResources().getString(R.string.serverurl_phpfollower) + "get_followersuser.php";
            // The form body is built by plain concatenation, so CONTROL and author.id are sent
            // exactly as they stand.
            String postData = "control=" + CONTROL + "&user=" + author.id ;

            HttpURLConnection conn;
            URL url = new URL(postURL);

            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            conn.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");

            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
            writer.write(postData);

            writer.flush();
            // Closing the writer ends the request body. getInputStream then sends the request and
            // throws on an error status, which lands in the outer catch and returns false.
            writer.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            StringBuffer stringBuffer = new StringBuffer();
            String line;

            // readLine drops line breaks, so a response split over several lines is joined into
            // one string before parsing.
            while ((line = reader.readLine()) != null) {
                stringBuffer.append(line);
            }

            reader.close();
            conn.disconnect();

            String server_data = stringBuffer.toString();
            isok = inizialize_countfollowersingleint(server_data);

            // Cache write failures are logged separately and do not change the returned result.
            try {

                // An empty server result sets the field to null, and then the old cache file is
                // deleted instead of rewritten. A later cache read therefore cannot bring back a
                // follower who is gone.
                if (user_countfollowersingle != null) {

                    File file_dir= new File(CACHEFOLDERPATH_USER);

                    if (!file_dir.exists()) {
                        file_dir.mkdirs();
                    }

                    File file_file= new File(CACHEFILEPATH_USERCOUNTFOLLOWERSINGLE);

                    if (file_file.exists()) {
                        file_file.delete();
                    }

                    file_file.createNewFile();

                    FileOutputStream fos = new FileOutputStream(file_file);
                    OutputStreamWriter osw = new OutputStreamWriter(fos);
                    // The raw response text is stored, so the cache is later parsed by the same
                    // method as live data.
                    osw.append(server_data);
                    osw.close();
                    fos.flush();
                    fos.close();
                } else {
                    File file= new File(CACHEFILEPATH_USERCOUNTFOLLOWERSINGLE);
                    if (file.exists()) {
                        file.delete();
                    }
                }

            } catch (Exception e) {
                new ClsError().add_error(this, "AuthorActivity", "run_inizializecountfollowersingle", e.getMessage(), 1, false, activitystatus);
            }

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "run_inizializecountfollowersingle", e.getMessage(), 1, false, activitystatus);
        }

        return isok;
    }

    /**
     * This parses the first element of a JSON array into user_countfollowersingle and ignores any
     * further elements. An empty array means no follower: the field becomes null and true is still
     * returned. A missing key or a wrong type throws and yields false.
     */
    private boolean inizialize_countfollowersingleint(String data) {

        boolean isok = false;

        try {

            // Text that is not a JSON array, an empty string included, throws here.
            JSONArray jsonArray = new JSONArray(data);

            if (jsonArray.length() > 0) {

                JSONObject jsonObject = jsonArray.getJSONObject(0);
                user_countfollowersingle = new ClsUser();
                user_countfollowersingle.id = jsonObject.getString("id");
                user_countfollowersingle.displayname = jsonObject.getString("displayname");
                user_countfollowersingle.familyname = jsonObject.getString("familyname");
                user_countfollowersingle.givenname = jsonObject.getString("givenname");
                user_countfollowersingle.email = jsonObject.getString("email");
                user_countfollowersingle.photo = jsonObject.getString("photo");
                user_countfollowersingle.country = jsonObject.getString("country");
                user_countfollowersingle.bio = jsonObject.getString("bio");
                user_countfollowersingle.playstore = jsonObject.getString("playstore");
                user_countfollowersingle.instagram = jsonObject.getString("instagram");
                user_countfollowersingle.twitter = jsonObject.getString("twitter");
                user_countfollowersingle.facebook = jsonObject.getString("facebook");
                user_countfollowersingle.googleplus = jsonObject.getString("googleplus");
                user_countfollowersingle.web = jsonObject.getString("web");
                user_countfollowersingle.authorization = jsonObject.getInt("authorization");
                user_countfollowersingle.banned = jsonObject.getInt("banned");
                user_countfollowersingle.backgroundgradient = jsonObject.getInt("backgroundgradient");
                user_countfollowersingle.backgroundcolorstart = jsonObject.getInt("backgroundcolorstart");
                user_countfollowersingle.backgroundcolorend = jsonObject.getInt("backgroundcolorend");
                user_countfollowersingle.creativename = jsonObject.getString("creativename");
                user_countfollowersingle.creativephoto = jsonObject.getString("creativephoto");
            } else {
                user_countfollowersingle = null;
            }

            isok = true;

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_countfollowersingleint", e.getMessage(), 1, false, activitystatus);
            isok = false;
        }

        return isok;
    }

    /**
     * The cached following count is shown at once, before any server response, and the file time
     * is kept for later refresh decisions.
     */
    private void inizialize_cachecountfollowing() {

        try {

            File file = new File(CACHEFILEPATH_USERCOUNTFOLLOWING);

            if (file.exists()) {

                FileInputStream fis = new FileInputStream(file);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
                StringBuffer stringBuffer = new StringBuffer();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuffer.append(line);
                }
                bufferedReader.close();
                fis.close();
                String cache_data = stringBuffer.toString();

                inizialize_countfollowingint(cache_data);
                inizialize_countfollowinglayout();

                // lastModified gives milliseconds since the epoch, or 0 when the time cannot be
                // read.
                refresh_inizializecountfollowing = file.lastModified();

            }

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_cachecountfollowing", e.getMessage(), 1, false, activitystatus);
        }

    }

    /**
     * This uses the same blocking rule as the other run_ methods. Whenever a response arrives, the
     * cache file is rewritten with that response.
     */
    private boolean run_inizializecountfollowing() {

        boolean isok = false;

        try {

            String postURL = getResources().getString(R.string.serverurl_phpfollower) + "check_countfollowing.php";
            String postData = "control=" + CONTROL + "&user=" + author.id;

            HttpURLConnection conn;
            URL url = new URL(postURL);

            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            conn.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");

            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
            writer.write(postData);

            writer.flush();
            writer.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            StringBuffer stringBuffer = new StringBuffer();
            String line;

            while ((line = reader.readLine()) != null) {
                stringBuffer.append(line);
            }

            reader.close();
            conn.disconnect();

            String server_data = stringBuffer.toString();
            isok = inizialize_countfollowingint(server_data);

            try {

                File file_dir= new File(CACHEFOLDERPATH_USER);
                if (!file_dir.exists()) {
                    file_dir.mkdirs();
                }

                File file_file= new File(CACHEFILEPATH_USERCOUNTFOLLOWING);
                if (file_file.exists()) {
                    file_file.delete();
                }

                file_file.createNewFile();

                FileOutputStream fos = new FileOutputStream(file_file);
                OutputStreamWriter osw = new OutputStreamWriter(fos);
                osw.append(server_data);
                osw.close();
                fos.flush();
                fos.close();

            } catch (Exception e) {
                new ClsError().add_error(this, "AuthorActivity", "run_inizializecountfollowing", e.getMessage(), 1, false, activitystatus);
            }

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "run_inizializecountfollowing", e.getMessage(), 1, false, activitystatus);
        }

        return isok;
    }

    /**
     * The whole text must be a decimal integer such as "42". Spaces, an empty string or a value
     * beyond int range throw, leave countfollowing unchanged and return false.
     */
    private boolean inizialize_countfollowingint(String data) {

        boolean isok = false;

        try {

            countfollowing = Integer.parseInt(data);
            isok = true;

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_countfollowingint", e.getMessage(), 1, false, activitystatus);
            isok = false;
        }

        return isok;
    }

    private void inizialize_countfollowinglayout() {

        try {

            // The same thousands rule as the follower count applies, so 12345 shows as "12.3 K".
            if (countfollowing > 999) {
                double number = (double) countfollowing / 1000;
                DecimalFormat df = new DecimalFormat("0.#");
                String value = df.format(number) + " K";
                textviewfriends.setText(value);
            } else {
                textviewfriends.setText(String.valueOf(countfollowing));
            }

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_countfollowinglayout", e.getMessage(), 0, true, activitystatus);
        }

    }

    private void inizialize_cachecountfollowingsingle() {

        try {

            File file = new File(CACHEFILEPATH_USERCOUNTFOLLOWINGSINGLE);

            if (file.exists()) {

                // The cached single followed user is used only while countfollowing is exactly
                // one. For any other count the file is removed, so the count must be loaded first.
                if (countfollowing == 1) {
                    FileInputStream fis = new FileInputStream(file);
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
                    StringBuffer stringBuffer = new StringBuffer();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuffer.append(line);
                    }
                    bufferedReader.close();
                    fis.close();
                    String cache_data = stringBuffer.toString();

                    inizialize_countfollowingsingleint(cache_data);
                } else {
                    file.delete();
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_cachecountfollowingsingle", e.getMessage(), 1, false, activitystatus);
        }

    }

    private boolean run_inizializecountfollowingsingle() {

        boolean isok = false;

        try {

            String postURL = getResources().getString(R.string.serverurl_phpfollower) + "get_followingsuser.php";
            String postData = "control=" + CONTROL + "&user=" + author.id ;

            HttpURLConnection conn;
            URL url = new URL(postURL);

            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            conn.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");

            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
            writer.write(postData);

            writer.flush();
            writer.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            StringBuffer stringBuffer = new StringBuffer();
            String line;

            while ((line = reader.readLine()) != null) {
                stringBuffer.append(line);
            }

            reader.close();
            conn.disconnect();

            String server_data = stringBuffer.toString();
            isok = inizialize_countfollowingsingleint(server_data);

            try {

                // A null field after parsing means the server returned an empty array, so the
                // stale cache file is removed rather than kept.
                if (user_countfollowingsingle != null) {

                    File file_dir= new File(CACHEFOLDERPATH_USER);
                    if (!file_dir.exists()) {
                        file_dir.mkdirs();
                    }

                    File file_file= new File(CACHEFILEPATH_USERCOUNTFOLLOWINGSINGLE);

                    if (file_file.exists()) {
                        file_file.delete();
                    }

                    file_file.createNewFile();

                    FileOutputStream fos = new FileOutputStream(file_file);
                    OutputStreamWriter osw = new OutputStreamWriter(fos);
                    osw.append(server_data);
                    osw.close();
                    fos.flush();
                    fos.close();
                } else {
                    File file= new File(CACHEFILEPATH_USERCOUNTFOLLOWINGSINGLE);
                    if (file.exists()) {
                        file.delete();
                    }
                }

            } catch (Exception e) {
                new ClsError().add_error(this, "AuthorActivity", "run_inizializecountfollowingsingle", e.getMessage(), 1, false, activitystatus);
            }

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "run_inizializecountfollowingsingle", e.getMessage(), 1, false, activitystatus);
        }

        return isok;
    }

    /**
     * This uses the same rules as the follower version: only element 0 is read, an empty array
     * gives null and true, and a missing key gives false.
     */
    private boolean inizialize_countfollowingsingleint(String data) {

        boolean isok = false;

        try {

            JSONArray jsonArray = new JSONArray(data);

            if (jsonArray.length() > 0) {

                JSONObject jsonObject = jsonArray.getJSONObject(0);
                user_countfollowingsingle = new ClsUser();
                user_countfollowingsingle.id = jsonObject.getString("id");
                user_countfollowingsingle.displayname = jsonObject.getString("displayname");
                user_countfollowingsingle.familyname = jsonObject.getString("familyname");
                user_countfollowingsingle.givenname = jsonObject.getString("givenname");
                user_countfollowingsingle.email = jsonObject.getString("email");
                user_countfollowingsingle.photo = jsonObject.getString("photo");
                user_countfollowingsingle.country = jsonObject.getString("country");
                user_countfollowingsingle.bio = jsonObject.getString("bio");
                user_countfollowingsingle.playstore = jsonObject.getString("playstore");
                user_countfollowingsingle.instagram = jsonObject.getString("instagram");
                user_countfollowingsingle.twitter = jsonObject.getString("twitter");
                user_countfollowingsingle.facebook = jsonObject.getString("facebook");
                user_countfollowingsingle.googleplus = jsonObject.getString("googleplus");
                user_countfollowingsingle.web = jsonObject.getString("web");
                user_countfollowingsingle.authorization = jsonObject.getInt("authorization");
                user_countfollowingsingle.banned = jsonObject.getInt("banned");
                user_countfollowingsingle.backgroundgradient = jsonObject.getInt("backgroundgradient");
                user_countfollowingsingle.backgroundcolorstart = jsonObject.getInt("backgroundcolorstart");
                user_countfollowingsingle.backgroundcolorend = jsonObject.getInt("backgroundcolorend");
                user_countfollowingsingle.creativename = jsonObject.getString("creativename");
                user_countfollowingsingle.creativephoto = jsonObject.getString("creativephoto");
            } else {
                user_countfollowingsingle = null;
            }

            isok = true;

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_countfollowingsingleint", e.getMessage(), 1, false, activitystatus);
            isok = false;
        }

        return isok;
    }

    /**
     * The cached follow state is shown on the button right away.
     */
    private void inizialize_cachefollower() {

        try {

            // If CACHEFILEPATH_USERFOLLOWER is still null, the File constructor throws
            // NullPointerException and the error is only logged.
            File file = new File(CACHEFILEPATH_USERFOLLOWER);

            if (file.exists()) {

                FileInputStream fis = new FileInputStream(file);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
                StringBuffer stringBuffer = new StringBuffer();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuffer.append(line);
                }
                bufferedReader.close();
                fis.close();
                String cache_data = stringBuffer.toString();

                inizialize_followerint(cache_data);
                inizialize_followerlayout();

                // The modification time of the follow-state cache file is kept in
                // refresh_inizializefollower.
                refresh_inizializefollower = file.lastModified();

            }

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_cachefollower", e.getMessage(), 1, false, activitystatus);
        }

    }

    private boolean run_inizializefollower() {

        boolean isok = false;

        try {

            // When no one is signed in, no request is made and no cache is written. The author
            // counts as not followed and true is returned.
            if (signin.get_signedin()) {

                String postURL = getResources().getString(R.string.serverurl_phpfollower) + "check_follower.php";
                // This asks whether the signed-in user follows the author, so both ids are sent.
                String postData = "control=" + CONTROL + "&user=" + signin.get_id() + "&userfollowing=" + author.id;

                HttpURLConnection conn;
                URL url = new URL(postURL);

                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                conn.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");

                OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                writer.write(postData);

                writer.flush();
                writer.close();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                StringBuffer stringBuffer = new StringBuffer();
                String line;

                while ((line = reader.readLine()) != null) {
                    stringBuffer.append(line);
                }

                reader.close();
                conn.disconnect();

                String server_data = stringBuffer.toString();
                isok = inizialize_followerint(server_data);

                try {

                    // The path is filled in on first use from the viewer and author ids, so each
                    // pair gets its own file named "USERFOLLOWER_" + viewer id + "_" + author id.
                    // It is appended directly, so CACHEFOLDERPATH_USER must end with a separator.
                    if (CACHEFILEPATH_USERFOLLOWER == null || CACHEFILEPATH_USERFOLLOWER.isEmpty()) {
                        CACHEFILEPATH_USERFOLLOWER = CACHEFOLDERPATH_USER + "USERFOLLOWER_" + signin.get_id() + "_" + author.id;
                    }

                    File file_dir= new File(CACHEFOLDERPATH_USER);

                    if (!file_dir.exists()) {
                        file_dir.mkdirs();
                    }

                    File file_file= new File(CACHEFILEPATH_USERFOLLOWER);

                    if (file_file.exists()) {
                        file_file.delete();
                    }

                    file_file.createNewFile();

                    FileOutputStream fos = new FileOutputStream(file_file);
                    OutputStreamWriter osw = new OutputStreamWriter(fos);
                    osw.append(server_data);
                    osw.close();
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    new ClsError().add_error(this, "AuthorActivity", "run_inizializefollower", e.getMessage(), 1, false, activitystatus);
                }
            } else {
                authorfollower = false;
                isok = true;
            }

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "run_inizializefollower", e.getMessage(), 1, false, activitystatus);
        }

        return isok;
    }

    /**
     * Any value above zero means the signed-in user follows the author, and zero or less means
     * not. On a parse failure authorfollower keeps its previous value.
     */
    private boolean inizialize_followerint(String data) {

        boolean isok = false;

        try {

            int follower =  Integer.parseInt(data);

            if (follower > 0) {
                authorfollower = true;
            } else {
                authorfollower = false;
            }

            isok = true;

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_followerint", e.getMessage(), 1, false, activitystatus);
            isok = false;
        }

        return isok;
    }

    private void inizialize_followerlayout() {

        try {

            // The button names the action that is available, so a followed author shows the
            // unfollow text.
            if (authorfollower) {
                buttonaddremovefollow.setText(getResources().getString(R.string.unfollowing));
            } else {
                buttonaddremovefollow.setText(getResources().getString(R.string.follow));
            }

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_followerlayout", e.getMessage(), 0, true, activitystatus);
        }

    }

}
