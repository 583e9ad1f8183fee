package com.garmera.creative.account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import androidx.recyclerview.widget.RecyclerView;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsPost;
import com.garmera.creative.cls.ClsServerControl;
import com.garmera.creative.cls.user.ClsUser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter over the signed-in account's uploaded posts. list_post and list_user are parallel lists:
 * entry i of list_user belongs to entry i of list_post. Like changes run as background runnables,
 * which update the in-memory post and the file caches only after the server accepts them, and then
 * report to a handler.
 */
public class AccountUploadTab1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final AccountActivity accountactivity;
    private final AccountUploadTab1 accountuploadtab1;

    private final List<ClsPost> list_post;
    private final List<ClsUser> list_user;

    private boolean running_insertremovepostlike;

    /**
     * Builds the background task that removes a wallpaper like and posts the outcome to
     * handler_removewallpaperlike.
     */
    private Runnable runnable_removewallpaperlike(int position, String wallpaper) {
        return () -> {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                // The flag stays raised for the whole attempt, including the retry sleep. It is
                // lowered only after the handler message has been sent on either path.
                running_insertremovepostlike = true;

                // There are at most two attempts. If the first returns false, the thread waits
                // serverurl_sleep milliseconds and tries once more. "action" 0 reports success and
                // 1 reports failure, with "position" always set alongside it.
                if (run_removewallpaperlike(position, wallpaper)) {
                    bundle.putInt("action", 0);

                } else {
                    Thread.sleep(accountactivity.getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_removewallpaperlike(position, wallpaper)) {
                        bundle.putInt("action", 0);

                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putInt("position", position);
                message.setData(bundle);

                handler_removewallpaperlike.sendMessage(message);

            } catch (Exception e) {

                // When an exception ends the attempt, the handler still gets a failure message
                // carrying the same position, so the row always receives a reply.
                bundle.putInt("action", 1);
                bundle.putInt("position", position);
                message.setData(bundle);

                handler_removewallpaperlike.sendMessage(message);

                ClsError clserror = new ClsError();
                clserror.add_error(accountactivity, "AccountUploadTab1Adapter", "runnable_removewallpaperlike", e.getMessage(), 2, false, accountactivity.activitystatus);

            }

            running_insertremovepostlike = false;
        };
    }

    /**
     * Sends the remove request and, on an "Ok" reply, clears likeuser, lowers the count and
     * refreshes the caches. It returns false on a null or empty id, on any other reply, and on any
     * exception.
     */
    private boolean run_removewallpaperlike(int position, String wallpaper) {
        String result, string_url, string_data;
        HttpURLConnection httpurlconnection;
        URL url;
        OutputStreamWriter outputstreamwriter;
        BufferedReader bufferedreader;

        try {

            // A null or empty id sends no request and returns false. The caller then retries once
            // and reports failure.
            if (wallpaper != null && !wallpaper.isEmpty()) {

                string_url = accountactivity.getResources().getString(R.string.serverurl_phplike) + "remove_likewallpaper.php";
                // Each value goes through Uri.encode, so an "&" or "=" inside an id cannot split
                // the form body into extra fields.
                string_data = "control=" + Uri.encode(new ClsServerControl(accountactivity).get_control()) +
                        "&user=" + Uri.encode(accountactivity.signin.get_id()) +
                        "&wallpaper=" + Uri.encode(wallpaper);

                url = new URL(string_url);
                httpurlconnection = (HttpURLConnection) url.openConnection();
                // The same limit applies to connecting and to reading the reply. A timeout throws
                // and is logged, and the method returns false.
                httpurlconnection.setConnectTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                httpurlconnection.setReadTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);
                httpurlconnection.setRequestMethod("POST");

                // The body is written and the writer closed before getInputStream, which is when
                // the reply is read.
                outputstreamwriter = new OutputStreamWriter(httpurlconnection.getOutputStream());
                outputstreamwriter.write(string_data);
                outputstreamwriter.flush();
                outputstreamwriter.close();

                bufferedreader = new BufferedReader(new InputStreamReader(httpurlconnection.getInputStream()));

                StringBuilder stringbuilder = new StringBuilder();

                while ((result = bufferedreader.readLine()) != null) {
                    stringbuilder.append(result);
                }

                bufferedreader.close();
                httpurlconnection.disconnect();

                // readLine drops line breaks, so a body of "Ok" followed by a newline still
                // matches. Any other body, including an empty one, counts as failure and leaves
                // the list and caches untouched.
                if (stringbuilder.toString().equals("Ok")) {

                    // The list index comes from get_reallistposition, not from the adapter
                    // position itself.
                    list_post.get(get_reallistposition(position)).likeuser = 0;
                    list_post.get(get_reallistposition(position)).likes -= 1;

                    // This keeps the count from going negative when the local count was already 0.
                    // For example, 0 - 1 = -1 becomes 0.
                    if (list_post.get(get_reallistposition(position)).likes < 0) {
                        list_post.get(get_reallistposition(position)).likes = 0;
                    }

                    // The whole post list is rewritten first. Then the per-item count file gets
                    // the adjusted value, e.g. 5 likes before removal leaves "4" in the
                    // WALLPAPERLIKES_ file for that id.
                    update_cacheuserpost();

                    update_cachewallpaperlikes(wallpaper, list_post.get(get_reallistposition(position)).likes);
                    update_cachewallpaperlike(wallpaper, 0);

                    // The cache writers catch and log their own exceptions, so a failed cache
                    // write still returns true once the server has answered "Ok".
                    return true;

                } else {
                    return false;
                }

            }

        } catch (Exception e) {
            // An exception is logged and reported as false, so the runnable treats it the same as
            // a rejected reply and retries once.
            ClsError clserror = new ClsError();
            clserror.add_error(accountactivity, "AccountUploadTab1Adapter", "run_removewallpaperlike", e.getMessage(), 2, false, accountactivity.activitystatus);
        }

        return false;
    }

    /**
     * Builds the background task that adds a ringtones like, with the same retry and reply rules
     * as the wallpaper removal.
     */
    private Runnable runnable_insertringtoneslike(int position, String ringtones, ClsPost postringtones) {
        return () -> {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                running_insertremovepostlike = true;

                if (run_insertringtoneslike(position, ringtones, postringtones)) {
                    bundle.putInt("action", 0);

                } else {
                    Thread.sleep(accountactivity.getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_insertringtoneslike(position, ringtones, postringtones)) {
                        bundle.putInt("action", 0);

                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putInt("position", position);
                message.setData(bundle);

                handler_insertringtoneslike.sendMessage(message);

            } catch (Exception e) {

                bundle.putInt("action", 1);
                bundle.putInt("position", position);
                message.setData(bundle);

                handler_insertringtoneslike.sendMessage(message);

                ClsError clserror = new ClsError();
                clserror.add_error(accountactivity, "AccountUploadTab1Adapter", "runnable_insertringtoneslike", e.getMessage(), 2, false, accountactivity.activitystatus);

            }

            running_insertremovepostlike = false;
        };
    }

    /**
     * Sends the insert request. On "Ok" it sets likeuser to 1, raises the count by one and
     * refreshes the list and ringtones caches.
     */
    private boolean run_insertringtoneslike(int position, String ringtones, ClsPost postringtones) {
        String result, string_url, string_data;
        HttpURLConnection httpurlconnection;
        URL url;
        OutputStreamWriter outputstreamwriter;
        BufferedReader bufferedreader;
        ClsUser user;

        try {

            // The post object is needed for its owner id. If it is null, no request is made and
            // the method returns false.
            if (ringtones != null && !ringtones.isEmpty() && postringtones != null) {

                user = accountactivity.userutility.get_signinuser(accountactivity.signin);

                string_url = accountactivity.getResources().getString(R.string.serverurl_phplike) + "insert_likeringtones.php";
                // Besides the user and item ids, the insert sends the signed-in user's public name
                // and photo and the post owner's id. The remove request sends none of these.
                string_data = "control=" + Uri.encode(new ClsServerControl(accountactivity).get_control()) +
                        "&user=" + Uri.encode(accountactivity.signin.get_id()) +
                        "&ringtones=" + Uri.encode(ringtones) +
                        "&userdisplayname=" + Uri.encode(accountactivity.userutility.get_publicname(user)) +
                        "&userphoto=" + Uri.encode(accountactivity.userutility.get_publicphoto(user)) +
                        "&ringtonesuser=" + Uri.encode(postringtones.user);

                url = new URL(string_url);
                httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setConnectTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                httpurlconnection.setReadTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);
                httpurlconnection.setRequestMethod("POST");

                outputstreamwriter = new OutputStreamWriter(httpurlconnection.getOutputStream());
                outputstreamwriter.write(string_data);
                outputstreamwriter.flush();
                outputstreamwriter.close();

                bufferedreader = new BufferedReader(new InputStreamReader(httpurlconnection.getInputStream()));

                StringBuilder stringbuilder = new StringBuilder();

                while ((result = bufferedreader.readLine()) != null) {
                    stringbuilder.append(result);
                }

                bufferedreader.close();
                httpurlconnection.disconnect();

                if (stringbuilder.toString().equals("Ok")) {

                    list_post.get(get_reallistposition(position)).likeuser = 1;
                    // There is no upper clamp; the count just rises by one, e.g. 4 becomes 5.
                    list_post.get(get_reallistposition(position)).likes += 1;

                    update_cacheuserpost();

                    update_cacheringtoneslikes(ringtones, list_post.get(get_reallistposition(position)).likes);
                    update_cacheringtoneslike(ringtones, 1);

                    return true;

                } else {
                    return false;
                }

            }

        } catch (Exception e) {
            ClsError clserror = new ClsError();
            clserror.add_error(accountactivity, "AccountUploadTab1Adapter", "run_insertringtoneslike", e.getMessage(), 2, false, accountactivity.activitystatus);
        }

        return false;
    }

    /**
     * Builds the background task that removes a ringtones like and posts the outcome to
     * handler_removeringtoneslike.
     */
    private Runnable runnable_removeringtoneslike(int position, String ringtones) {
        return () -> {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                running_insertremovepostlike = true;

                if (run_removeringtoneslike(position, ringtones)) {
                    bundle.putInt("action", 0);

                } else {
                    Thread.sleep(accountactivity.getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_removeringtoneslike(position, ringtones)) {
                        bundle.putInt("action", 0);

                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putInt("position", position);
                message.setData(bundle);

                handler_removeringtoneslike.sendMessage(message);

            } catch (Exception e) {

                bundle.putInt("action", 1);
                bundle.putInt("position", position);
                message.setData(bundle);

                handler_removeringtoneslike.sendMessage(message);

                ClsError clserror = new ClsError();
                clserror.add_error(accountactivity, "AccountUploadTab1Adapter", "runnable_removeringtoneslike", e.getMessage(), 2, false, accountactivity.activitystatus);

            }

            running_insertremovepostlike = false;
        };
    }

    /**
     * Removes a ringtones like. On "Ok" it sets likeuser to 0 and lowers the count, never below 0,
     * before refreshing the caches.
     */
    private boolean run_removeringtoneslike(int position, String ringtones) {
        String result, string_url, string_data;
        HttpURLConnection httpurlconnection;
        URL url;
        OutputStreamWriter outputstreamwriter;
        BufferedReader bufferedreader;

        try {

            if (ringtones != null && !ringtones.isEmpty()) {

                string_url = accountactivity.getResources().getString(R.string.serverurl_phplike) + "remove_likeringtones.php";
                string_data = "control=" + Uri.encode(new ClsServerControl(accountactivity).get_control()) +
                        "&user=" + Uri.encode(accountactivity.signin.get_id()) +
                        "&ringtones=" + Uri.encode(ringtones);

                url = new URL(string_url);
                httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setConnectTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                httpurlconnection.setReadTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);
                httpurlconnection.setRequestMethod("POST");

                outputstreamwriter = new OutputStreamWriter(httpurlconnection.getOutputStream());
                outputstreamwriter.write(string_data);
                outputstreamwriter.flush();
                outputstreamwriter.close();

                bufferedreader = new BufferedReader(new InputStreamReader(httpurlconnection.getInputStream()));

                StringBuilder stringbuilder = new StringBuilder();

                while ((result = bufferedreader.readLine()) != null) {
                    stringbuilder.append(result);
                }

                bufferedreader.close();
                httpurlconnection.disconnect();

                if (stringbuilder.toString().equals("Ok")) {

                    list_post.get(get_reallistposition(position)).likeuser = 0;
                    list_post.get(get_reallistposition(position)).likes -= 1;

                    if (list_post.get(get_reallistposition(position)).likes < 0) {
                        list_post.get(get_reallistposition(position)).likes = 0;
                    }

                    update_cacheuserpost();

                    update_cacheringtoneslikes(ringtones, list_post.get(get_reallistposition(position)).likes);
                    update_cacheringtoneslike(ringtones, 0);

                    return true;

                } else {
                    return false;
                }

            }

        } catch (Exception e) {
            ClsError clserror = new ClsError();
            clserror.add_error(accountactivity, "AccountUploadTab1Adapter", "run_removeringtoneslike", e.getMessage(), 2, false, accountactivity.activitystatus);
        }

        return false;
    }

    /**
     * Builds the background task that adds a homescreen like, with the same one-retry rule as the
     * other tasks.
     */
    private Runnable runnable_inserthomescreenlike(int position, String homescreen, ClsPost posthomescreen) {
        return () -> {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                running_insertremovepostlike = true;

                if (run_inserthomescreenlike(position, homescreen, posthomescreen)) {
                    bundle.putInt("action", 0);

                } else {
                    Thread.sleep(accountactivity.getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_inserthomescreenlike(position, homescreen, posthomescreen)) {
                        bundle.putInt("action", 0);

                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putInt("position", position);
                message.setData(bundle);

                handler_inserthomescreenlike.sendMessage(message);

            } catch (Exception e) {

                bundle.putInt("action", 1);
                bundle.putInt("position", position);
                message.setData(bundle);

                handler_inserthomescreenlike.sendMessage(message);

                ClsError clserror = new ClsError();
                clserror.add_error(accountactivity, "AccountUploadTab1Adapter", "runnable_inserthomescreenlike", e.getMessage(), 2, false, accountactivity.activitystatus);

            }

            running_insertremovepostlike = false;
        };
    }

    /**
     * Sends the homescreen insert request. On "Ok" it sets likeuser to 1, raises the count by one
     * and refreshes the caches.
     */
    private boolean run_inserthomescreenlike(int position, String homescreen, ClsPost posthomescreen) {
        String result, string_url, string_data;
        HttpURLConnection httpurlconnection;
        URL url;
        OutputStreamWriter outputstreamwriter;
        BufferedReader bufferedreader;
        ClsUser user;

        try {

            if (homescreen != null && !homescreen.isEmpty() && posthomescreen != null) {

                user = accountactivity.userutility.get_signinuser(accountactivity.signin);

                string_url = accountactivity.getResources().getString(R.string.serverurl_phplike) + "insert_likehomescreen.php";
                string_data = "control=" + Uri.encode(new ClsServerControl(accountactivity).get_control()) +
                        "&user=" + Uri.encode(accountactivity.signin.get_id()) +
                        "&homescreen=" + Uri.encode(homescreen) +
                        "&userdisplayname=" + Uri.encode(accountactivity.userutility.get_publicname(user)) +
                        "&userphoto=" + Uri.encode(accountactivity.userutility.get_publicphoto(user)) +
                        "&homescreenuser=" + Uri.encode(posthomescreen.user);

                url = new URL(string_url);
                httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setConnectTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                httpurlconnection.setReadTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);
                httpurlconnection.setRequestMethod("POST");

                outputstreamwriter = new OutputStreamWriter(httpurlconnection.getOutputStream());
                outputstreamwriter.write(string_data);
                outputstreamwriter.flush();
                outputstreamwriter.close();

                bufferedreader = new BufferedReader(new InputStreamReader(httpurlconnection.getInputStream()));

                StringBuilder stringbuilder = new StringBuilder();

                while ((result = bufferedreader.readLine()) != null) {
                    stringbuilder.append(result);
                }

                bufferedreader.close();
                httpurlconnection.disconnect();

                if (stringbuilder.toString().equals("Ok")) {

                    list_post.get(get_reallistposition(position)).likeuser = 1;
                    list_post.get(get_reallistposition(position)).likes += 1;

                    update_cacheuserpost();

                    update_cachehomescreenlikes(homescreen, list_post.get(get_reallistposition(position)).likes);
                    update_cachehomescreenlike(homescreen, 1);

                    return true;

                } else {
                    return false;
                }

            }

        } catch (Exception e) {
            ClsError clserror = new ClsError();
            clserror.add_error(accountactivity, "AccountUploadTab1Adapter", "run_inserthomescreenlike", e.getMessage(), 2, false, accountactivity.activitystatus);
        }

        return false;
    }

    /**
     * Builds the background task that removes a homescreen like and posts the outcome to
     * handler_removehomescreenlike.
     */
    private Runnable runnable_removehomescreenlike(int position, String homescreen) {
        return () -> {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                running_insertremovepostlike = true;

                if (run_removehomescreenlike(position, homescreen)) {
                    bundle.putInt("action", 0);

                } else {
                    Thread.sleep(accountactivity.getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_removehomescreenlike(position, homescreen)) {
                        bundle.putInt("action", 0);

                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putInt("position", position);
                message.setData(bundle);

                handler_removehomescreenlike.sendMessage(message);

            } catch (Exception e) {

                bundle.putInt("action", 1);
                bundle.putInt("position", position);
                message.setData(bundle);

                handler_removehomescreenlike.sendMessage(message);

                ClsError clserror = new ClsError();
                clserror.add_error(accountactivity, "AccountUploadTab1Adapter", "runnable_removehomescreenlike", e.getMessage(), 2, false, accountactivity.activitystatus);

            }

            running_insertremovepostlike = false;
        };
    }

    /**
     * Removes a homescreen like. On "Ok" it sets likeuser to 0 and lowers the count, never below
     * 0, before refreshing the caches.
     */
    private boolean run_removehomescreenlike(int position, String homescreen) {
        String result, string_url, string_data;
        HttpURLConnection httpurlconnection;
        URL url;
        OutputStreamWriter outputstreamwriter;
        BufferedReader bufferedreader;

        try {

            if (homescreen != null && !homescreen.isEmpty()) {

                string_url = accountactivity.getResources().getString(R.string.serverurl_phplike) + "remove_likehomescreen.php";
                string_data = "control=" + Uri.encode(new ClsServerControl(accountactivity).get_control()) +
                        "&user=" + Uri.encode(accountactivity.signin.get_id()) +
                        "&homescreen=" + Uri.encode(homescreen);

                url = new URL(string_url);
                httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setConnectTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                httpurlconnection.setReadTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);
                httpurlconnection.setRequestMethod("POST");

                outputstreamwriter = new OutputStreamWriter(httpurlconnection.getOutputStream());
                outputstreamwriter.write(string_data);
                outputstreamwriter.flush();
                outputstreamwriter.close();

                bufferedreader = new BufferedReader(new InputStreamReader(httpurlconnection.getInputStream()));

                StringBuilder stringbuilder = new StringBuilder();

                while ((result = bufferedreader.readLine()) != null) {
                    stringbuilder.append(result);
                }

                bufferedreader.close();
                httpurlconnection.disconnect();

                if (stringbuilder.toString().equals("Ok")) {

                    list_post.get(get_reallistposition(position)).likeuser = 0;
                    list_post.get(get_reallistposition(position)).likes -= 1;

                    if (list_post.get(get_reallistposition(position)).likes < 0) {
                        list_post.get(get_reallistposition(position)).likes = 0;
                    }

                    update_cacheuserpost();

                    update_cachehomescreenlikes(homescreen, list_post.get(get_reallistposition(position)).likes);
                    update_cachehomescreenlike(homescreen, 0);

                    return true;

                } else {
                    return false;
                }

            }

        } catch (Exception e) {
            ClsError clserror = new ClsError();
            clserror.add_error(accountactivity, "AccountUploadTab1Adapter", "run_removehomescreenlike", e.getMessage(), 2, false, accountactivity.activitystatus);
        }

        return false;
    }

    /**
     * Rewrites the whole post list cache as one JSON array, merging each post with the user entry
     * at the same index. If either list is null, only the guard flag is toggled.
     */
    private void update_cacheuserpost() {
        JSONArray jsonarray;
        JSONObject jsonobject;
        File file, file_folder;
        FileOutputStream fileoutputstream;
        OutputStreamWriter outputstreamwriter;

        try {

            // A call made while another cache write is in progress does nothing, so the file can
            // lag behind the in-memory likes until the next write.
            if (!accountuploadtab1.running_updatecachepost) {

                // The flag is raised before the lists are read, so a second caller arriving during
                // a write returns without touching the file. It is lowered only after the write
                // path finishes.
                accountuploadtab1.running_updatecachepost = true;

                if (list_post != null && list_user != null) {

                    jsonarray = new JSONArray();

                    for (int i = 0; i < list_post.size(); i++) {
                        jsonobject = new JSONObject();
                        jsonobject.put("id", list_post.get(i).id);
                        jsonobject.put("user", list_post.get(i).user);
                        jsonobject.put("datetime", list_post.get(i).datetime);
                        jsonobject.put("editdatetime", list_post.get(i).editdatetime);
                        jsonobject.put("type", list_post.get(i).type);
                        jsonobject.put("text", list_post.get(i).text);
                        jsonobject.put("extra", list_post.get(i).extra);
                        jsonobject.put("tags", list_post.get(i).tags);
                        jsonobject.put("likes", list_post.get(i).likes);
                        jsonobject.put("comments", list_post.get(i).comments);
                        jsonobject.put("likeuser", list_post.get(i).likeuser);
                        jsonobject.put("shared", list_post.get(i).shared);
                        // list_user is read with the same index as list_post, so both lists must
                        // stay the same length and in the same order. A shorter list_user throws,
                        // and the whole write is abandoned and logged.
                        jsonobject.put("displayname", list_user.get(i).get_displayname());
                        jsonobject.put("familyname", list_user.get(i).get_familyname());
                        jsonobject.put("givenname", list_user.get(i).get_givenname());
                        jsonobject.put("photo", list_user.get(i).get_photo());
                        jsonobject.put("creativename", list_user.get(i).get_creativename());
                        jsonobject.put("creativephoto", list_user.get(i).get_creativephoto());
                        jsonobject.put("creativenickname", list_user.get(i).get_creativenickname());
                        jsonarray.put(jsonobject);
                    }

                    // The folder is created when missing so that createNewFile can succeed.
                    file_folder = new File(accountuploadtab1.CACHEFOLDERPATH_USERPOST);
                    if (!file_folder.exists()) {
                        file_folder.mkdirs();
                    }

                    // The existing file is deleted and then recreated, so the cache holds only
                    // this write. If createNewFile returns false, nothing is written and the old
                    // content is already gone.
                    file = new File(accountuploadtab1.CACHEFILEPATH_USERPOST);
                    if (file.exists()) {
                        file.delete();
                    }

                    if (file.createNewFile()) {
                        fileoutputstream = new FileOutputStream(file);
                        outputstreamwriter = new OutputStreamWriter(fileoutputstream);
                        outputstreamwriter.append(jsonarray.toString());
                        outputstreamwriter.close();
                        fileoutputstream.flush();
                        fileoutputstream.close();
                    }

                }

                accountuploadtab1.running_updatecachepost = false;

            }

        } catch (Exception e) {
            ClsError clserror = new ClsError();
            clserror.add_error(accountactivity, "AccountUploadTab1Adapter", "update_cacheuserpost", e.getMessage(), 1, false, accountactivity.activitystatus);
        }

    }

    /**
     * Writes a single post's cache file, skipping posts whose required fields are missing or
     * empty.
     */
    private void update_cachepost(ClsPost post) {
        JSONArray jsonarray;
        JSONObject jsonobject;
        File file;
        FileOutputStream fileoutputstream;
        OutputStreamWriter outputstreamwriter;

        try {

            // id, user, datetime and editdatetime must be non-empty. text, extra and tags need
            // only be non-null, so empty strings are cached as they are.
            if (post != null && post.id != null && !post.id.isEmpty() && post.user != null && !post.user.isEmpty() &&
                    post.datetime != null && !post.datetime.isEmpty() && post.editdatetime != null && !post.editdatetime.isEmpty() &&
                    post.text != null && post.extra != null && post.tags != null) {

                // There is one file per post, keyed by the signed-in user's id and the post id.
                String cachepath = accountuploadtab1.CACHEFOLDERPATH_POST + "POST_" + accountactivity.signin.get_id() + "_" + post.id;
                // Unlike the other writers, this one does not create the folder. If the folder is
                // missing, createNewFile throws and the failure is only logged.
                file = new File(cachepath);

                // The post is stored as a one-element array with the same post fields as the list
                // cache, but without the user fields.
                jsonarray = new JSONArray();

                jsonobject = new JSONObject();
                jsonobject.put("id", post.id);
                jsonobject.put("user", post.user);
                jsonobject.put("datetime", post.datetime);
                jsonobject.put("editdatetime", post.editdatetime);
                jsonobject.put("type", post.type);
                jsonobject.put("text", post.text);
                jsonobject.put("extra", post.extra);
                jsonobject.put("tags", post.tags);
                jsonobject.put("likes", post.likes);
                jsonobject.put("comments", post.comments);
                jsonobject.put("likeuser", post.likeuser);
                jsonobject.put("shared", post.shared);
                jsonarray.put(jsonobject);

                if (file.exists()) {
                    file.delete();
                }

                if (file.createNewFile()) {
                    fileoutputstream = new FileOutputStream(file);
                    outputstreamwriter = new OutputStreamWriter(fileoutputstream);
                    outputstreamwriter.append(jsonarray.toString());
                    outputstreamwriter.close();
                    fileoutputstream.flush();
                    fileoutputstream.close();
                }

            }

        } catch (Exception e) {
            ClsError clserror = new ClsError();
            clserror.add_error(accountactivity, "AccountUploadTab1Adapter", "update_cachepost", e.getMessage(), 1, false, accountactivity.activitystatus);
        }
    }

    /**
     * Replaces the like-count file for one wallpaper with the given count.
     */
    private void update_cachewallpaperlikes(String wallpaper, int likes) {
        File file, file_folder;
        FileOutputStream fileoutputstream;
        OutputStreamWriter outputstreamwriter;

        try {

            // The wallpaper id goes into the file name unchanged.
            String cachepath = accountuploadtab1.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERLIKES_" + wallpaper;

            file_folder = new File(accountuploadtab1.CACHEFOLDERPATH_WALLPAPER);
            if (!file_folder.exists()) {
                file_folder.mkdirs();
            }

            file = new File(cachepath);
            if (file.exists()) {
                file.delete();
            }

            if (file.createNewFile()) {
                fileoutputstream = new FileOutputStream(file);
                outputstreamwriter = new OutputStreamWriter(fileoutputstream);
                // The count is written as plain decimal text with no newline, e.g. 12 likes is the
                // two characters "12".
                outputstreamwriter.append(String.valueOf(likes));
                outputstreamwriter.close();
                fileoutputstream.flush();
                fileoutputstream.close();
            }

        } catch (Exception e) {
            ClsError clserror = new ClsError();
            clserror.add_error(accountactivity, "AccountUploadTab1Adapter", "update_cachewallpaperlikes", e.getMessage(), 1, false, accountactivity.activitystatus);
        }
    }

}
