package com.garmera.creative.activity;
import androidx.appcompat.app.AppCompatActivity;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.user.ClsUser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPSClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for one author; this part holds the ban routine, which does blocking network and FTP
 * work from start to finish.
 */
public class AuthorActivity extends AppCompatActivity {

    /**
     * Sent unchanged as the "control" form field on every request in the ban routine.
     */
    private String CONTROL;
    /**
     * The id goes out as "id" to ban_user.php and as "user" to every other script. The
     * creativephoto value decides whether a profile photo file is also removed.
     */
    public ClsUser author;
    /**
     * Passed through to every ClsError report; the ban routine never changes it.
     */
    private int activitystatus;

    /**
     * Bans the author: calls the server scripts in turn to ban the user and remove that user's
     * wallpapers, ringtones, homescreens, favorites, likes, followers and notifications, deleting
     * the matching files (and the user photo) over FTP. Any failure is reported through ClsError.
     */
    private boolean run_banuser() {
        // Every step here is blocking I/O. On Android the caller must run this off the main
        // thread, because network access on the main thread throws, and that exception ends in the
        // outer catch as a false return.
        try {

            // The ban itself runs first. None of the cleanup below starts unless this reply is
            // exactly "Ok".
            URL url1 = new URL(getResources().getString(R.string.serverurl_phpuser) + "ban_user.php");
            // Form values are joined without URL encoding. CONTROL and the id must not contain
            // characters with meaning in form encoding, such as '&', '=', '%' or '+', or they
            // arrive changed.
            String data1 = "control=" + CONTROL +
                    "&id=" + author.id;

            HttpURLConnection conn1 = (HttpURLConnection)url1.openConnection();
            conn1.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            conn1.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            conn1.setDoInput(true);
            // setDoOutput(true) is what allows getOutputStream() to send the form body. The same
            // settings repeat for every request below.
            conn1.setDoOutput(true);
            conn1.setRequestMethod("POST");

            // Closing the writer finishes the request body before the reply is read.
            OutputStreamWriter wr1 = new OutputStreamWriter(conn1.getOutputStream());
            wr1.write(data1);
            wr1.flush();
            wr1.close();

            // getInputStream() throws for HTTP error statuses. That skips every remaining step
            // through the outer catch and returns false.
            BufferedReader rd1 = new BufferedReader(new InputStreamReader(conn1.getInputStream()));
            String line1;
            StringBuffer sb1 = new StringBuffer();

            // readLine() drops line breaks, so "Ok" followed by a newline still compares equal
            // below. Any extra text or spaces around it do not.
            while ((line1 = rd1.readLine()) != null) {
                sb1.append(line1);
            }

            rd1.close();
            conn1.disconnect();

            // The comparison is exact and case-sensitive. Any other body is logged as the error
            // message in the matching else.
            if (sb1.toString().equals("Ok")) {

                // Wallpaper, ringtone and homescreen files are listed and deleted before any
                // remove_ban script runs, because the FTP paths come only from these list replies.
                URL url2 = new URL(getResources().getString(R.string.serverurl_phpwallpaper) + "get_userwallpaper.php");
                String data2 = "control=" + CONTROL +
                        "&user=" + author.id;

                HttpURLConnection conn2 = (HttpURLConnection)url2.openConnection();
                conn2.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                conn2.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                conn2.setDoInput(true);
                conn2.setDoOutput(true);
                conn2.setRequestMethod("POST");

                OutputStreamWriter wr2 = new OutputStreamWriter(conn2.getOutputStream());
                wr2.write(data2);
                wr2.flush();
                wr2.close();

                BufferedReader rd2 = new BufferedReader(new InputStreamReader(conn2.getInputStream()));
                String line2;
                StringBuffer sb2 = new StringBuffer();

                while ((line2 = rd2.readLine()) != null) {
                    sb2.append(line2);
                }

                rd2.close();
                conn2.disconnect();

                // The reply must be a JSON array. An empty array means there is nothing to delete,
                // and a body that is not an array throws into the outer catch.
                JSONArray ja2 = new JSONArray(sb2.toString());

                // Each row opens, logs in to and closes its own FTPS session, so N wallpapers cost
                // N logins.
                for (int i=0; i < ja2.length(); i++) {

                    JSONObject jo2 = ja2.getJSONObject(i);

                    String file = jo2.getString("url");
                    String thumb = jo2.getString("thumb");

                    // Keeps the path from the last "/wallpaper/" onward, e.g.
                    // ".../files/wallpaper/12/a.jpg" becomes "/wallpaper/12/a.jpg". If the URL has
                    // no "/wallpaper/", lastIndexOf gives -1 and substring throws. This happens
                    // outside the per-row try, so the whole ban ends with false.
                    file = file.substring(file.lastIndexOf("/wallpaper/"));
                    thumb = thumb.substring(thumb.lastIndexOf("/wallpaper/"));

                    // From here on, errors are logged per row and the loop moves on to the next
                    // row.
                    try {

                        // The false argument selects explicit FTPS: the connection starts plain
                        // and is then upgraded to TLS.
                        FTPSClient ftpsClient = new FTPSClient(getResources().getString(R.string.serverurl_ftpprotocol), false);
                        ftpsClient.connect(getResources().getString(R.string.serverurl_ftpserver), getResources().getInteger(R.integer.serverurl_ftpport));

                        // A rejected login logs "Ftp error" and returns false at once. The
                        // remaining rows and every remove_ban step are then skipped, although
                        // ban_user has already replied "Ok".
                        if (ftpsClient.login(getResources().getString(R.string.serverurl_ftpuser), getResources().getString(R.string.serverurl_ftppassword))) {

                            try {
                                // Passive mode makes the client open the data connection.
                                ftpsClient.enterLocalPassiveMode();
                                ftpsClient.setFileType(FTP.BINARY_FILE_TYPE);

                                // PBSZ 0 has to be sent before PROT. PROT "P" asks for an
                                // encrypted data channel in addition to the encrypted control
                                // channel.
                                ftpsClient.execPBSZ(0);
                                ftpsClient.execPROT("P");

                                // Only paths that pass the folder and ".." check are deleted; a
                                // rejected path is skipped without a log entry. The deleteFile
                                // result is not checked, so a file that is already gone does not
                                // stop the loop.
                                if (is_ftppath(file, "/wallpaper/")) {
                                    ftpsClient.deleteFile(file);
                                }
                                if (is_ftppath(thumb, "/wallpaper/")) {
                                    ftpsClient.deleteFile(thumb);
                                }

                                ftpsClient.logout();
                                ftpsClient.disconnect();

                            }catch (Exception e) {
                                new ClsError().add_error(this, "AuthorActivity", "run_banuser", e.getMessage(), 2, false, activitystatus);
                            }
                        }else {
                            new ClsError().add_error(this, "AuthorActivity", "run_banuser", "Ftp error", 2, false, activitystatus);
                            return false;
                        }

                    }catch (Exception e) {
                        // Connection errors, such as an unreachable host, land here and do not
                        // stop the loop.
                        new ClsError().add_error(this, "AuthorActivity", "run_banuser", e.getMessage(), 2, false, activitystatus);
                    }
                }

                // Same pattern for ringtones, which have one file per row and no thumbnail.
                URL url2r = new URL(getResources().getString(R.string.serverurl_phpringtones) + "get_userringtones.php");
                String data2r = "control=" + CONTROL +
                        "&user=" + author.id;

                HttpURLConnection conn2r = (HttpURLConnection)url2r.openConnection();
                conn2r.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                conn2r.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                conn2r.setDoInput(true);
                conn2r.setDoOutput(true);
                conn2r.setRequestMethod("POST");

                OutputStreamWriter wr2r = new OutputStreamWriter(conn2r.getOutputStream());
                wr2r.write(data2r);
                wr2r.flush();
                wr2r.close();

                BufferedReader rd2r = new BufferedReader(new InputStreamReader(conn2r.getInputStream()));
                String line2r;
                StringBuffer sb2r = new StringBuffer();

                while ((line2r = rd2r.readLine()) != null) {
                    sb2r.append(line2r);
                }

                rd2r.close();
                conn2r.disconnect();

                JSONArray ja2r = new JSONArray(sb2r.toString());

                for (int i=0; i < ja2r.length(); i++) {

                    JSONObject jo2r = ja2r.getJSONObject(i);

                    String file2r = jo2r.getString("url");
                    // Same -1 edge case as the wallpaper paths. A URL without "/ringtones/" throws
                    // outside the row try and ends the ban with false.
                    file2r = file2r.substring(file2r.lastIndexOf("/ringtones/"));

                    try {

                        FTPSClient ftpsClient = new FTPSClient(getResources().getString(R.string.serverurl_ftpprotocol), false);
                        ftpsClient.connect(getResources().getString(R.string.serverurl_ftpserver), getResources().getInteger(R.integer.serverurl_ftpport));

                        if (ftpsClient.login(getResources().getString(R.string.serverurl_ftpuser), getResources().getString(R.string.serverurl_ftppassword))) {

                            try {
                                ftpsClient.enterLocalPassiveMode();
                                ftpsClient.setFileType(FTP.BINARY_FILE_TYPE);

                                ftpsClient.execPBSZ(0);
                                ftpsClient.execPROT("P");

                                if (is_ftppath(file2r, "/ringtones/")) {
                                    ftpsClient.deleteFile(file2r);
                                }

                                ftpsClient.logout();
                                ftpsClient.disconnect();

                            }catch (Exception e) {
                                new ClsError().add_error(this, "AuthorActivity", "run_banuser", e.getMessage(), 2, false, activitystatus);
                            }
                        }else {
                            new ClsError().add_error(this, "AuthorActivity", "run_banuser", "Ftp error", 2, false, activitystatus);
                            return false;
                        }

                    }catch (Exception e) {
                        new ClsError().add_error(this, "AuthorActivity", "run_banuser", e.getMessage(), 2, false, activitystatus);
                    }
                }

                // A homescreen row can carry a launcher backup file as well as the image.
                URL url2h = new URL(getResources().getString(R.string.serverurl_phphomescreen) + "get_userhomescreen.php");
                String data2h = "control=" + CONTROL +
                        "&user=" + author.id;

                HttpURLConnection conn2h = (HttpURLConnection)url2h.openConnection();
                conn2h.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                conn2h.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                conn2h.setDoInput(true);
                conn2h.setDoOutput(true);
                conn2h.setRequestMethod("POST");

                OutputStreamWriter wr2h = new OutputStreamWriter(conn2h.getOutputStream());
                wr2h.write(data2h);
                wr2h.flush();
                wr2h.close();

                BufferedReader rd2h = new BufferedReader(new InputStreamReader(conn2h.getInputStream()));
                String line2h;
                StringBuffer sb2h = new StringBuffer();

                while ((line2h = rd2h.readLine()) != null) {
                    sb2h.append(line2h);
                }

                rd2h.close();
                conn2h.disconnect();

                JSONArray ja2h = new JSONArray(sb2h.toString());

                for (int i=0; i < ja2h.length(); i++) {

                    JSONObject jo2h = ja2h.getJSONObject(i);

                    String file2h = jo2h.getString("url");

                    // A URL without "/homescreen/" throws here, outside the row try, and ends the
                    // whole ban with false.
                    file2h = file2h.substring(file2h.lastIndexOf("/homescreen/"));

                    try {

                        FTPSClient ftpsClient = new FTPSClient(getResources().getString(R.string.serverurl_ftpprotocol), false);
                        ftpsClient.connect(getResources().getString(R.string.serverurl_ftpserver), getResources().getInteger(R.integer.serverurl_ftpport));

                        if (ftpsClient.login(getResources().getString(R.string.serverurl_ftpuser), getResources().getString(R.string.serverurl_ftppassword))) {

                            try {
                                ftpsClient.enterLocalPassiveMode();
                                ftpsClient.setFileType(FTP.BINARY_FILE_TYPE);

                                ftpsClient.execPBSZ(0);
                                ftpsClient.execPROT("P");

                                if (is_ftppath(file2h, "/homescreen/")) {
                                    ftpsClient.deleteFile(file2h);
                                }

                                // This is read inside the session. A missing "launcherbackup" key
                                // is therefore only logged for this row, after the image has
                                // already been deleted.
                                String file = jo2h.getString("launcherbackup");

                                // An empty value means the row has no backup file.
                                if (!file.isEmpty()) {

                                    // Unlike the image path, a backup URL without "/homescreen/"
                                    // throws inside the row try, so it is only logged.
                                    file = file.substring(file.lastIndexOf("/homescreen/"));
                                    if (is_ftppath(file, "/homescreen/")) {
                                        ftpsClient.deleteFile(file);
                                    }
                                }

                                ftpsClient.logout();
                                ftpsClient.disconnect();

                            }catch (Exception e) {
                                new ClsError().add_error(this, "AuthorActivity", "run_banuser", e.getMessage(), 2, false, activitystatus);
                            }
                        }else {
                            new ClsError().add_error(this, "AuthorActivity", "run_banuser", "Ftp error", 2, false, activitystatus);
                            return false;
                        }

                    }catch (Exception e) {
                        new ClsError().add_error(this, "AuthorActivity", "run_banuser", e.getMessage(), 2, false, activitystatus);
                    }
                }

                // From here on, each remove_ban script runs only after the previous one replied
                // "Ok". The first other reply is logged with its body and returns false, and the
                // later scripts never run.
                URL url3 = new URL(getResources().getString(R.string.serverurl_phpwallpaper) + "remove_banwallpaper.php");
                String data3 = "control=" + CONTROL +
                        "&user=" + author.id;

                HttpURLConnection conn3 = (HttpURLConnection)url3.openConnection();
                conn3.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                conn3.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                conn3.setDoInput(true);
                conn3.setDoOutput(true);
                conn3.setRequestMethod("POST");

                OutputStreamWriter wr3 = new OutputStreamWriter(conn3.getOutputStream());
                wr3.write(data3);
                wr3.flush();
                wr3.close();

                BufferedReader rd3 = new BufferedReader(new InputStreamReader(conn3.getInputStream()));
                String line3;
                StringBuffer sb3 = new StringBuffer();

                while ((line3 = rd3.readLine()) != null) {
                    sb3.append(line3);
                }

                rd3.close();
                conn3.disconnect();

                if (sb3.toString().equals("Ok")) {

                    // Ringtone rows are removed only after the wallpaper removal succeeded.
                    URL url7r = new URL(getResources().getString(R.string.serverurl_phpringtones) + "remove_banringtones.php");
                    String data7r = "control=" + CONTROL +
                            "&user=" + author.id;

                    HttpURLConnection conn7r = (HttpURLConnection)url7r.openConnection();
                    conn7r.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                    conn7r.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                    conn7r.setDoInput(true);
                    conn7r.setDoOutput(true);
                    conn7r.setRequestMethod("POST");

                    OutputStreamWriter wr7r = new OutputStreamWriter(conn7r.getOutputStream());
                    wr7r.write(data7r);
                    wr7r.flush();
                    wr7r.close();

                    BufferedReader rd7r = new BufferedReader(new InputStreamReader(conn7r.getInputStream()));
                    String line7r;
                    StringBuffer sb7r = new StringBuffer();

                    while ((line7r = rd7r.readLine()) != null) {
                        sb7r.append(line7r);
                    }

                    rd7r.close();
                    conn7r.disconnect();

                    if (sb7r.toString().equals("Ok")) {

                        // Homescreen rows come last among the three content types.
                        URL url7h = new URL(getResources().getString(R.string.serverurl_phphomescreen) + "remove_banhomescreen.php");
                        String data7h = "control=" + CONTROL +
                                "&user=" + author.id;

                        HttpURLConnection conn7h = (HttpURLConnection)url7h.openConnection();
                        conn7h.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                        conn7h.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                        conn7h.setDoInput(true);
                        conn7h.setDoOutput(true);
                        conn7h.setRequestMethod("POST");

                        OutputStreamWriter wr7h = new OutputStreamWriter(conn7h.getOutputStream());
                        wr7h.write(data7h);
                        wr7h.flush();
                        wr7h.close();

                        BufferedReader rd7h = new BufferedReader(new InputStreamReader(conn7h.getInputStream()));
                        String line7h;
                        StringBuffer sb7h = new StringBuffer();

                        while ((line7h = rd7h.readLine()) != null) {
                            sb7h.append(line7h);
                        }

                        rd7h.close();
                        conn7h.disconnect();

                        if (sb7h.toString().equals("Ok")) {

                            // Favorites are removed next, one call per content type, in the same
                            // wallpaper, ringtone, homescreen order.
                            URL url4 = new URL(getResources().getString(R.string.serverurl_phpfavorite) + "remove_banfavoritewallpaper.php");
                            String data4 = "control=" + CONTROL +
                                    "&user=" + author.id;

                            HttpURLConnection conn4 = (HttpURLConnection)url4.openConnection();
                            conn4.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                            conn4.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                            conn4.setDoInput(true);
                            conn4.setDoOutput(true);
                            conn4.setRequestMethod("POST");

                            OutputStreamWriter wr4 = new OutputStreamWriter(conn4.getOutputStream());
                            wr4.write(data4);
                            wr4.flush();
                            wr4.close();

                            BufferedReader rd4 = new BufferedReader(new InputStreamReader(conn4.getInputStream()));
                            String line4;
                            StringBuffer sb4 = new StringBuffer();

                            while ((line4 = rd4.readLine()) != null) {
                                sb4.append(line4);
                            }

                            rd4.close();
                            conn4.disconnect();

                            if (sb4.toString().equals("Ok")) {

                                URL url4r = new URL(getResources().getString(R.string.serverurl_phpfavorite) + "remove_banfavoriteringtones.php");
                                String data4r = "control=" + CONTROL +
                                        "&user=" + author.id;

                                HttpURLConnection conn4r = (HttpURLConnection)url4r.openConnection();
                                conn4r.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                conn4r.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                conn4r.setDoInput(true);
                                conn4r.setDoOutput(true);
                                conn4r.setRequestMethod("POST");

                                OutputStreamWriter wr4r = new OutputStreamWriter(conn4r.getOutputStream());
                                wr4r.write(data4r);
                                wr4r.flush();
                                wr4r.close();

                                BufferedReader rd4r = new BufferedReader(new InputStreamReader(conn4r.getInputStream()));
                                String line4r;
                                StringBuffer sb4r = new StringBuffer();

                                while ((line4r = rd4r.readLine()) != null) {
                                    sb4r.append(line4r);
                                }

                                rd4r.close();
                                conn4r.disconnect();

                                if (sb4r.toString().equals("Ok")) {

                                    URL url4h = new URL(getResources().getString(R.string.serverurl_phpfavorite) + "remove_banfavoritehomescreen.php");
                                    String data4h = "control=" + CONTROL +
                                            "&user=" + author.id;

                                    HttpURLConnection conn4h = (HttpURLConnection)url4h.openConnection();
                                    conn4h.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                    conn4h.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                    conn4h.setDoInput(true);
                                    conn4h.setDoOutput(true);
                                    conn4h.setRequestMethod("POST");

                                    OutputStreamWriter wr4h = new OutputStreamWriter(conn4h.getOutputStream());
                                    wr4h.write(data4h);
                                    wr4h.flush();
                                    wr4h.close();

                                    BufferedReader rd4h = new BufferedReader(new InputStreamReader(conn4h.getInputStream()));
                                    String line4h;
                                    StringBuffer sb4h = new StringBuffer();

                                    while ((line4h = rd4h.readLine()) != null) {
                                        sb4h.append(line4h);
                                    }

                                    rd4h.close();
                                    conn4h.disconnect();

                                    if (sb4h.toString().equals("Ok")) {

                                        // Likes and unlikes are separate calls for each content
                                        // type, with the like call first.
                                        URL url5 = new URL(getResources().getString(R.string.serverurl_phplike) + "remove_banlikewallpaper.php");
                                        String data5 = "control=" + CONTROL +
                                                "&user=" + author.id;

                                        HttpURLConnection conn5 = (HttpURLConnection)url5.openConnection();
                                        conn5.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                        conn5.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                        conn5.setDoInput(true);
                                        conn5.setDoOutput(true);
                                        conn5.setRequestMethod("POST");

                                        OutputStreamWriter wr5 = new OutputStreamWriter(conn5.getOutputStream());
                                        wr5.write(data5);
                                        wr5.flush();
                                        wr5.close();

                                        BufferedReader rd5 = new BufferedReader(new InputStreamReader(conn5.getInputStream()));
                                        String line5;
                                        StringBuffer sb5 = new StringBuffer();

                                        while ((line5 = rd5.readLine()) != null) {
                                            sb5.append(line5);
                                        }

                                        rd5.close();
                                        conn5.disconnect();

                                        if (sb5.toString().equals("Ok")) {

                                            URL url6 = new URL(getResources().getString(R.string.serverurl_phplike) + "remove_banunlikewallpaper.php");
                                            String data6 = "control=" + CONTROL +
                                                    "&user=" + author.id;

                                            HttpURLConnection conn6 = (HttpURLConnection)url6.openConnection();
                                            conn6.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                            conn6.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                            conn6.setDoInput(true);
                                            conn6.setDoOutput(true);
                                            conn6.setRequestMethod("POST");

                                            OutputStreamWriter wr6 = new OutputStreamWriter(conn6.getOutputStream());
                                            wr6.write(data6);
                                            wr6.flush();
                                            wr6.close();

                                            BufferedReader rd6 = new BufferedReader(new InputStreamReader(conn6.getInputStream()));
                                            String line6;
                                            StringBuffer sb6 = new StringBuffer();

                                            while ((line6 = rd6.readLine()) != null) {
                                                sb6.append(line6);
                                            }

                                            rd6.close();
                                            conn6.disconnect();

                                            if (sb6.toString().equals("Ok")) {

                                                URL url5r = new URL(getResources().getString(R.string.serverurl_phplike) + "remove_banlikeringtones.php");
                                                String data5r = "control=" + CONTROL +
                                                        "&user=" + author.id;

                                                HttpURLConnection conn5r = (HttpURLConnection)url5r.openConnection();
                                                conn5r.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                                conn5r.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                                conn5r.setDoInput(true);
                                                conn5r.setDoOutput(true);
                                                conn5r.setRequestMethod("POST");

                                                OutputStreamWriter wr5r = new OutputStreamWriter(conn5r.getOutputStream());
                                                wr5r.write(data5r);
                                                wr5r.flush();
                                                wr5r.close();

                                                BufferedReader rd5r = new BufferedReader(new InputStreamReader(conn5r.getInputStream()));
                                                String line5r;
                                                StringBuffer sb5r = new StringBuffer();

                                                while ((line5r = rd5r.readLine()) != null) {
                                                    sb5r.append(line5r);
                                                }

                                                rd5r.close();
                                                conn5r.disconnect();

                                                if (sb5r.toString().equals("Ok")) {

                                                    URL url6r = new URL(getResources().getString(R.string.serverurl_phplike) + "remove_banunlikeringtones.php");
                                                    String data6r = "control=" + CONTROL +
                                                            "&user=" + author.id;

                                                    HttpURLConnection conn6r = (HttpURLConnection)url6r.openConnection();
                                                    conn6r.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                                    conn6r.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                                    conn6r.setDoInput(true);
                                                    conn6r.setDoOutput(true);
                                                    conn6r.setRequestMethod("POST");

                                                    OutputStreamWriter wr6r = new OutputStreamWriter(conn6r.getOutputStream());
                                                    wr6r.write(data6r);
                                                    wr6r.flush();
                                                    wr6r.close();

                                                    BufferedReader rd6r = new BufferedReader(new InputStreamReader(conn6r.getInputStream()));
                                                    String line6r;
                                                    StringBuffer sb6r = new StringBuffer();

                                                    while ((line6r = rd6r.readLine()) != null) {
                                                        sb6r.append(line6r);
                                                    }

                                                    rd6r.close();
                                                    conn6r.disconnect();

                                                    if (sb6r.toString().equals("Ok")) {

                                                        URL url5h = new URL(getResources().getString(R.string.serverurl_phplike) + "remove_banlikehomescreen.php");
                                                        String data5h = "control=" + CONTROL +
                                                                "&user=" + author.id;

                                                        HttpURLConnection conn5h = (HttpURLConnection)url5h.openConnection();
                                                        conn5h.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                                        conn5h.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                                        conn5h.setDoInput(true);
                                                        conn5h.setDoOutput(true);
                                                        conn5h.setRequestMethod("POST");

                                                        OutputStreamWriter wr5h = new OutputStreamWriter(conn5h.getOutputStream());
                                                        wr5h.write(data5h);
                                                        wr5h.flush();
                                                        wr5h.close();

                                                        BufferedReader rd5h = new BufferedReader(new InputStreamReader(conn5h.getInputStream()));
                                                        String line5h;
                                                        StringBuffer sb5h = new StringBuffer();

                                                        while ((line5h = rd5h.readLine()) != null) {
                                                            sb5h.append(line5h);
                                                        }

                                                        rd5h.close();
                                                        conn5h.disconnect();

                                                        if (sb5h.toString().equals("Ok")) {

                                                            URL url6h = new URL(getResources().getString(R.string.serverurl_phplike) + "remove_banunlikehomescreen.php");
                                                            String data6h = "control=" + CONTROL +
                                                                    "&user=" + author.id;

                                                            HttpURLConnection conn6h = (HttpURLConnection)url6h.openConnection();
                                                            conn6h.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                                            conn6h.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                                            conn6h.setDoInput(true);
                                                            conn6h.setDoOutput(true);
                                                            conn6h.setRequestMethod("POST");

                                                            OutputStreamWriter wr6h = new OutputStreamWriter(conn6h.getOutputStream());
                                                            wr6h.write(data6h);
                                                            wr6h.flush();
                                                            wr6h.close();

                                                            BufferedReader rd6h = new BufferedReader(new InputStreamReader(conn6h.getInputStream()));
                                                            String line6h;
                                                            StringBuffer sb6h = new StringBuffer();

                                                            while ((line6h = rd6h.readLine()) != null) {
                                                                sb6h.append(line6h);
                                                            }

                                                            rd6h.close();
                                                            conn6h.disconnect();

                                                            if (sb6h.toString().equals("Ok")) {

                                                                // Followers and then notifications are the final
                                                                // server-side removals.
                                                                URL url7 = new URL(getResources().getString(R.string.serverurl_phpfollower) + "remove_banfollower.php");
                                                                String data7 = "control=" + CONTROL +
                                                                        "&user=" + author.id;

                                                                HttpURLConnection conn7 = (HttpURLConnection)url7.openConnection();
                                                                conn7.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                                                conn7.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                                                conn7.setDoInput(true);
                                                                conn7.setDoOutput(true);
                                                                conn7.setRequestMethod("POST");

                                                                OutputStreamWriter wr7 = new OutputStreamWriter(conn7.getOutputStream());
                                                                wr7.write(data7);
                                                                wr7.flush();
                                                                wr7.close();

                                                                BufferedReader rd7 = new BufferedReader(new InputStreamReader(conn7.getInputStream()));
                                                                String line7;
                                                                StringBuffer sb7 = new StringBuffer();

                                                                while ((line7 = rd7.readLine()) != null) {
                                                                    sb7.append(line7);
                                                                }

                                                                rd7.close();
                                                                conn7.disconnect();

                                                                if (sb7.toString().equals("Ok")) {

                                                                    URL url8 = new URL(getResources().getString(R.string.serverurl_phpnotification) + "remove_bannotification.php");
                                                                    String data8 = "control=" + CONTROL +
                                                                            "&user=" + author.id;

                                                                    HttpURLConnection conn8 = (HttpURLConnection)url8.openConnection();
                                                                    conn8.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                                                    conn8.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                                                    conn8.setDoInput(true);
                                                                    conn8.setDoOutput(true);
                                                                    conn8.setRequestMethod("POST");

                                                                    OutputStreamWriter wr8 = new OutputStreamWriter(conn8.getOutputStream());
                                                                    wr8.write(data8);
                                                                    wr8.flush();
                                                                    wr8.close();

                                                                    BufferedReader rd8 = new BufferedReader(new InputStreamReader(conn8.getInputStream()));
                                                                    String line8;
                                                                    StringBuffer sb8 = new StringBuffer();

                                                                    while ((line8 = rd8.readLine()) != null) {
                                                                        sb8.append(line8);
                                                                    }

                                                                    rd8.close();
                                                                    conn8.disconnect();

                                                                    // The photo step runs only after every server-side
                                                                    // removal has succeeded.
                                                                    if (sb8.toString().equals("Ok")) {

                                                                        // A null or empty photo value skips the deletion.
                                                                        if (author.creativephoto != null && !author.creativephoto.isEmpty()) {

                                                                            // Only photos under the user photo URL from
                                                                            // resources are deleted over FTP. Any other photo
                                                                            // URL is left alone.
                                                                            if (author.creativephoto.startsWith(getResources().getString(R.string.serverurl_httpuserphoto))) {

                                                                                try {

                                                                                    FTPSClient ftpsClient = new FTPSClient(getResources().getString(R.string.serverurl_ftpprotocol), false);
                                                                                    ftpsClient.connect(getResources().getString(R.string.serverurl_ftpserver), getResources().getInteger(R.integer.serverurl_ftpport));

                                                                                    // Unlike the list loops, this session has a single
                                                                                    // try. Any exception, whether before or after login,
                                                                                    // goes straight to the catch below.
                                                                                    if (ftpsClient.login(getResources().getString(R.string.serverurl_ftpuser), getResources().getString(R.string.serverurl_ftppassword))) {
                                                                                        ftpsClient.enterLocalPassiveMode();
                                                                                        ftpsClient.setFileType(FTP.BINARY_FILE_TYPE);

                                                                                        ftpsClient.execPBSZ(0);
                                                                                        ftpsClient.execPROT("P");

                                                                                        // Same slicing, e.g. ".../userphoto/5.jpg" becomes
                                                                                        // "/userphoto/5.jpg". Here a missing "/userphoto/"
                                                                                        // throws inside the try and is only logged.
                                                                                        String photo = author.creativephoto.substring(author.creativephoto.lastIndexOf("/userphoto/"));
                                                                                        if (is_ftppath(photo, "/userphoto/")) {
                                                                                            ftpsClient.deleteFile(photo);
                                                                                        }

                                                                                        ftpsClient.logout();
                                                                                        ftpsClient.disconnect();

                                                                                    }else {
                                                                                        // A rejected login returns false here, even though
                                                                                        // the ban and all removals have already succeeded.
                                                                                        new ClsError().add_error(this, "AuthorActivity", "run_banuser", "Ftp error", 2, false, activitystatus);
                                                                                        return false;
                                                                                    }

                                                                                }catch (Exception e) {
                                                                                    // A photo deletion error is only logged; the method
                                                                                    // still returns true.
                                                                                    new ClsError().add_error(this, "AuthorActivity", "run_banuser", e.getMessage(), 2, false, activitystatus);
                                                                                }
                                                                            }
                                                                        }

                                                                        // True means ban_user and all fourteen remove
                                                                        // scripts replied "Ok". It does not mean every file
                                                                        // was deleted, because per-row FTP errors and
                                                                        // skipped paths are only logged or silently passed
                                                                        // over.
                                                                        return true;
                                                                    }else {
                                                                        // The error text is the script's reply body; every
                                                                        // later else does the same with its own reply.
                                                                        new ClsError().add_error(this, "AuthorActivity", "run_banuser", sb8.toString(), 2, false, activitystatus);
                                                                        return false;
                                                                    }
                                                                }else {
                                                                    new ClsError().add_error(this, "AuthorActivity", "run_banuser", sb7.toString(), 2, false, activitystatus);
                                                                    return false;
                                                                }
                                                            }else {
                                                                new ClsError().add_error(this, "AuthorActivity", "run_banuser", sb6h.toString(), 2, false, activitystatus);
                                                                return false;
                                                            }
                                                        }else {
                                                            new ClsError().add_error(this, "AuthorActivity", "run_banuser", sb5h.toString(), 2, false, activitystatus);
                                                            return false;
                                                        }
                                                    }else {
                                                        new ClsError().add_error(this, "AuthorActivity", "run_banuser", sb6r.toString(), 2, false, activitystatus);
                                                        return false;
                                                    }
                                                }else {
                                                    new ClsError().add_error(this, "AuthorActivity", "run_banuser", sb5r.toString(), 2, false, activitystatus);
                                                    return false;
                                                }
                                            }else {
                                                new ClsError().add_error(this, "AuthorActivity", "run_banuser", sb6.toString(), 2, false, activitystatus);
                                                return false;
                                            }
                                        }else {
                                            new ClsError().add_error(this, "AuthorActivity", "run_banuser", sb5.toString(), 2, false, activitystatus);
                                            return false;
                                        }
                                    }else {
                                        new ClsError().add_error(this, "AuthorActivity", "run_banuser", sb4h.toString(), 2, false, activitystatus);
                                        return false;
                                    }
                                }else {
                                    new ClsError().add_error(this, "AuthorActivity", "run_banuser", sb4r.toString(), 2, false, activitystatus);
                                    return false;
                                }

                            }else {
                                new ClsError().add_error(this, "AuthorActivity", "run_banuser", sb4.toString(), 2, false, activitystatus);
                                return false;
                            }

                        }else {
                            new ClsError().add_error(this, "AuthorActivity", "run_banuser", sb7h.toString(), 2, false, activitystatus);
                            return false;
                        }

                    }else {
                        new ClsError().add_error(this, "AuthorActivity", "run_banuser", sb7r.toString(), 2, false, activitystatus);
                        return false;
                    }

                }else {
                    new ClsError().add_error(this, "AuthorActivity", "run_banuser", sb3.toString(), 2, false, activitystatus);
                    return false;
                }
            }else {
                // Nothing else has run at this point, so a refused ban leaves all content
                // untouched.
                new ClsError().add_error(this, "AuthorActivity", "run_banuser", sb1.toString(), 2, false, activitystatus);
                return false;
            }

        }catch (Exception e) {
            // Every exception not caught earlier ends here, including HTTP errors, JSON parse
            // errors and path slicing errors. e.getMessage() can be null.
            new ClsError().add_error(this, "AuthorActivity", "run_banuser", e.getMessage(), 2, false, activitystatus);
            return false;
        }
    }

    /**
     * Accepts a path only if it starts with folder and none of its segments is exactly "..".
     * Examples: "/wallpaper/a.jpg" is accepted; "/wallpaper/../x" and "/other/a.jpg" are rejected;
     * null is rejected.
     */
    private boolean is_ftppath(String path, String folder) {
        if (path == null || !path.startsWith(folder)) {
            return false;
        }
        // Splits on both '/' and '\', so "/wallpaper/a\..\b" also yields a ".." segment and is
        // rejected. Only whole segments count, so "/wallpaper/..a.jpg" passes.
        for (String segment : path.split("[/\\\\]")) {
            if (segment.equals("..")) {
                return false;
            }
        }
        // Empty segments from a doubled separator, as in "/wallpaper//a.jpg", are accepted.
        return true;
    }

}
