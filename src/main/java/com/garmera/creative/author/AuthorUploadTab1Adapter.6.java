package com.garmera.creative.author;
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
 * RecyclerView adapter for the author upload tab. It sends like and unlike requests for
 * wallpapers, ringtones and homescreens, reports each result through a handler and copies
 * confirmed changes into file caches.
 */
public class AuthorUploadTab1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final AuthorActivity authoractivity;
    private final AuthorUploadTab1 authoruploadtab1;
    /**
     * One flag shared by all like and unlike runnables of every content type. It is a single
     * boolean, not one per row.
     */
    private boolean running_insertremovepostlike;
    /**
     * list_post and list_user are read at the same index when the user post cache is written, so
     * they are kept as parallel lists.
     */
    private final List<ClsPost> list_post;
    private final List<ClsUser> list_user;

    /**
     * Builds the task for one wallpaper unlike. It blocks on the network and on Thread.sleep, so
     * it must run off the main thread.
     */
    private Runnable runnable_removewallpaperlike(int position, String idwallpaper) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                this.running_insertremovepostlike = true;

                // First attempt. On false the thread sleeps serverurl_sleep milliseconds and tries
                // exactly once more, so at most two requests are sent.
                if (this.run_removewallpaperlike(position, idwallpaper)) {
                    // "action" 0 means the server confirmed the change. 1 means both attempts
                    // failed or an exception occurred. The handler also gets the adapter position.
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(this.authoractivity.getResources().getInteger(R.integer.serverurl_sleep));
                    if (this.run_removewallpaperlike(position, idwallpaper)) {
                        bundle.putInt("action",0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putInt("position", position);
                message.setData(bundle);
                this.handler_removewallpaperlike.sendMessage(message);

            } catch(Exception e){
                // Reached mainly when the sleep is interrupted or a resource lookup fails, since
                // run_removewallpaperlike catches its own exceptions. The message is still sent
                // with action 1, so the handler hears back once per runnable.
                bundle.putInt("action",1);
                bundle.putInt("position", position);
                message.setData(bundle);
                this.handler_removewallpaperlike.sendMessage(message);
                new ClsError().add_error(this.authoractivity,"AuthorUploadTab1Adapter","runnable_removewallpaperlike", e.getMessage(), 2, false, this.authoractivity.activitystatus);
            }

            // Reached from both the normal and the exception path, so a failure never leaves the
            // flag set.
            this.running_insertremovepostlike = false;
        };
    }
    /**
     * Returns true only when the server answered Ok and the in-memory post and caches were
     * updated. It returns false for an empty id, any other reply or any exception.
     */
    private boolean run_removewallpaperlike(int position, String idwallpaper) {

        try {

            // A null or empty id skips the request and returns false. The runnable treats that
            // like a server failure, including the sleep and retry.
            if ((idwallpaper != null) && (!idwallpaper.isEmpty())) {

                String serverurl = this.authoractivity.getResources().getString(R.string.serverurl_phplike) + "remove_likewallpaper.php";

                // Each value is percent-encoded so an & or = inside an id or name cannot split the
                // form body. The encoded text is ASCII, so the writer's default charset does not
                // change what is sent.
                String urlParameters =
                        "control=" + Uri.encode(new ClsServerControl(this.authoractivity).get_control()) +
                        "&user=" + Uri.encode(authoractivity.signin.get_id()) +
                        "&wallpaper=" + Uri.encode(idwallpaper);

                HttpURLConnection connection = (HttpURLConnection) (new URL(serverurl)).openConnection();
                connection.setConnectTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                connection.setReadTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                // Writing the body before getInputStream is what sends the POST. Closing the
                // writer ends the request body.
                OutputStreamWriter outputstreamwriter = new OutputStreamWriter(connection.getOutputStream());
                outputstreamwriter.write(urlParameters);
                outputstreamwriter.flush();

                outputstreamwriter.close();

                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = bufferedreader.readLine()) != null) {
                    response.append(line);
                }

                bufferedreader.close();
                connection.disconnect();

                String str_response = response.toString();
                // The whole body, with lines joined and no separators, must equal "Ok" exactly and
                // case-sensitively. Any other text, including an empty body, counts as failure. An
                // error status of 400 or above makes getInputStream throw, and the catch below
                // turns that into false.
                if (str_response.equals("Ok")) {

                    // list_post is changed only after the server returned Ok. Every access maps
                    // the adapter position through get_reallistposition first.
                    this.list_post.get(this.get_reallistposition(position)).likeuser = 0;
                    this.list_post.get(this.get_reallistposition(position)).likes = this.list_post.get(this.get_reallistposition(position)).likes - 1;
                    // Clamped at zero so a stale count cannot go negative. With likes 0 the
                    // decrement gives -1, and 0 is stored and cached.
                    if (this.list_post.get(this.get_reallistposition(position)).likes < 0) {
                        this.list_post.get(this.get_reallistposition(position)).likes = 0;
                    }

                    // The caches are written after the in-memory change, so the count passed below
                    // is the value after the decrement and clamp.
                    this.update_cacheuserpost();
                    this.update_cachewallpaperlikes(idwallpaper, this.list_post.get(this.get_reallistposition(position)).likes);
                    this.update_cachewallpaperlike(idwallpaper, 0);

                    return true;

                } else {
                    return false;
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter", "run_removewallpaperlike", e.getMessage(), 2, false, this.authoractivity.activitystatus);
        }

        return false;
    }

    /**
     * Same attempt, one-retry and message pattern as runnable_removewallpaperlike, posting to
     * handler_insertringtoneslike.
     */
    private Runnable runnable_insertringtoneslike(int position, String idringtones, ClsPost post) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                this.running_insertremovepostlike = true;

                if (this.run_insertringtoneslike(position, idringtones, post)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(this.authoractivity.getResources().getInteger(R.integer.serverurl_sleep));
                    if (this.run_insertringtoneslike(position, idringtones, post)) {
                        bundle.putInt("action",0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putInt("position", position);
                message.setData(bundle);
                this.handler_insertringtoneslike.sendMessage(message);

            } catch(Exception e){
                bundle.putInt("action",1);
                bundle.putInt("position", position);
                message.setData(bundle);
                this.handler_insertringtoneslike.sendMessage(message);
                new ClsError().add_error(this.authoractivity,"AuthorUploadTab1Adapter","runnable_insertringtoneslike", e.getMessage(), 2, false, this.authoractivity.activitystatus);
            }

            this.running_insertremovepostlike = false;
        };
    }
    /**
     * Returns true only on an Ok reply. A null post or an empty id returns false without a
     * request.
     */
    private boolean run_insertringtoneslike(int position, String idringtones, ClsPost post) {

        try {

            if (((idringtones != null) && (!idringtones.isEmpty())) && (post != null)) {

                ClsUser user = this.authoractivity.userutility.get_signinuser(authoractivity.signin);

                String serverurl = this.authoractivity.getResources().getString(R.string.serverurl_phplike) + "insert_likeringtones.php";

                // Unlike removal, an insert also sends the liker's public name and photo and the
                // post owner, post.user. That is why post must be non-null.
                String urlParameters =
                        "control=" + Uri.encode(new ClsServerControl(this.authoractivity).get_control()) +
                        "&user=" + Uri.encode(authoractivity.signin.get_id()) +
                        "&ringtones=" + Uri.encode(idringtones) +
                        "&userdisplayname=" + Uri.encode(this.authoractivity.userutility.get_publicname(user)) +
                        "&userphoto=" + Uri.encode(this.authoractivity.userutility.get_publicphoto(user)) +
                        "&ringtonesuser=" + Uri.encode(post.user);

                HttpURLConnection connection = (HttpURLConnection) (new URL(serverurl)).openConnection();
                connection.setConnectTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                connection.setReadTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                OutputStreamWriter outputstreamwriter = new OutputStreamWriter(connection.getOutputStream());
                outputstreamwriter.write(urlParameters);
                outputstreamwriter.flush();

                outputstreamwriter.close();

                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = bufferedreader.readLine()) != null) {
                    response.append(line);
                }

                bufferedreader.close();
                connection.disconnect();

                String str_response = response.toString();
                if (str_response.equals("Ok")) {

                    this.list_post.get(this.get_reallistposition(position)).likeuser = 1;
                    // The count only moves up by one per confirmed reply and has no upper check.
                    this.list_post.get(this.get_reallistposition(position)).likes = this.list_post.get(this.get_reallistposition(position)).likes + 1;

                    this.update_cacheuserpost();
                    this.update_cacheringtoneslikes(idringtones, this.list_post.get(this.get_reallistposition(position)).likes);
                    this.update_cacheringtoneslike(idringtones, 1);

                    return true;

                } else {
                    return false;
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter", "run_insertringtoneslike", e.getMessage(), 2, false, this.authoractivity.activitystatus);
        }

        return false;
    }

    /**
     * Same attempt, one-retry and message pattern, posting to handler_removeringtoneslike.
     */
    private Runnable runnable_removeringtoneslike(int position, String idringtones) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                this.running_insertremovepostlike = true;

                if (this.run_removeringtoneslike(position, idringtones)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(this.authoractivity.getResources().getInteger(R.integer.serverurl_sleep));
                    if (this.run_removeringtoneslike(position, idringtones)) {
                        bundle.putInt("action",0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putInt("position", position);
                message.setData(bundle);
                this.handler_removeringtoneslike.sendMessage(message);

            } catch(Exception e){
                bundle.putInt("action",1);
                bundle.putInt("position", position);
                message.setData(bundle);
                this.handler_removeringtoneslike.sendMessage(message);
                new ClsError().add_error(this.authoractivity,"AuthorUploadTab1Adapter","runnable_removeringtoneslike", e.getMessage(), 2, false, this.authoractivity.activitystatus);
            }

            this.running_insertremovepostlike = false;
        };
    }
    /**
     * Returns true only on an Ok reply. A null or empty id returns false without a request.
     */
    private boolean run_removeringtoneslike(int position, String idringtones) {

        try {

            if ((idringtones != null) && (!idringtones.isEmpty())) {

                String serverurl = this.authoractivity.getResources().getString(R.string.serverurl_phplike) + "remove_likeringtones.php";

                String urlParameters =
                        "control=" + Uri.encode(new ClsServerControl(this.authoractivity).get_control()) +
                        "&user=" + Uri.encode(authoractivity.signin.get_id()) +
                        "&ringtones=" + Uri.encode(idringtones);

                HttpURLConnection connection = (HttpURLConnection) (new URL(serverurl)).openConnection();
                connection.setConnectTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                connection.setReadTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                OutputStreamWriter outputstreamwriter = new OutputStreamWriter(connection.getOutputStream());
                outputstreamwriter.write(urlParameters);
                outputstreamwriter.flush();

                outputstreamwriter.close();

                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = bufferedreader.readLine()) != null) {
                    response.append(line);
                }

                bufferedreader.close();
                connection.disconnect();

                String str_response = response.toString();
                if (str_response.equals("Ok")) {

                    this.list_post.get(this.get_reallistposition(position)).likeuser = 0;
                    this.list_post.get(this.get_reallistposition(position)).likes = this.list_post.get(this.get_reallistposition(position)).likes - 1;
                    // Same zero clamp as the wallpaper removal: -1 is reset to 0 before it is
                    // cached.
                    if (this.list_post.get(this.get_reallistposition(position)).likes < 0) {
                        this.list_post.get(this.get_reallistposition(position)).likes = 0;
                    }

                    this.update_cacheuserpost();
                    this.update_cacheringtoneslikes(idringtones, this.list_post.get(this.get_reallistposition(position)).likes);
                    this.update_cacheringtoneslike(idringtones, 0);

                    return true;

                } else {
                    return false;
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter", "run_removeringtoneslike", e.getMessage(), 2, false, this.authoractivity.activitystatus);
        }

        return false;
    }

    /**
     * Same attempt, one-retry and message pattern, posting to handler_inserthomescreenlike.
     */
    private Runnable runnable_inserthomescreenlike(int position, String idhomescreen, ClsPost post) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                this.running_insertremovepostlike = true;

                if (this.run_inserthomescreenlike(position, idhomescreen, post)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(this.authoractivity.getResources().getInteger(R.integer.serverurl_sleep));
                    if (this.run_inserthomescreenlike(position, idhomescreen, post)) {
                        bundle.putInt("action",0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putInt("position", position);
                message.setData(bundle);
                this.handler_inserthomescreenlike.sendMessage(message);

            } catch(Exception e){
                bundle.putInt("action",1);
                bundle.putInt("position", position);
                message.setData(bundle);
                this.handler_inserthomescreenlike.sendMessage(message);
                new ClsError().add_error(this.authoractivity,"AuthorUploadTab1Adapter","runnable_inserthomescreenlike", e.getMessage(), 2, false, this.authoractivity.activitystatus);
            }

            this.running_insertremovepostlike = false;
        };
    }
    /**
     * Returns true only on an Ok reply. A null post or an empty id returns false without a
     * request.
     */
    private boolean run_inserthomescreenlike(int position, String idhomescreen, ClsPost post) {

        try {

            if (((idhomescreen != null) && (!idhomescreen.isEmpty())) && (post != null)) {

                ClsUser user = this.authoractivity.userutility.get_signinuser(authoractivity.signin);

                String serverurl = this.authoractivity.getResources().getString(R.string.serverurl_phplike) + "insert_likehomescreen.php";

                String urlParameters =
                        "control=" + Uri.encode(new ClsServerControl(this.authoractivity).get_control()) +
                        "&user=" + Uri.encode(authoractivity.signin.get_id()) +
                        "&homescreen=" + Uri.encode(idhomescreen) +
                        "&userdisplayname=" + Uri.encode(this.authoractivity.userutility.get_publicname(user)) +
                        "&userphoto=" + Uri.encode(this.authoractivity.userutility.get_publicphoto(user)) +
                        "&homescreenuser=" + Uri.encode(post.user);

                HttpURLConnection connection = (HttpURLConnection) (new URL(serverurl)).openConnection();
                connection.setConnectTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                connection.setReadTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                OutputStreamWriter outputstreamwriter = new OutputStreamWriter(connection.getOutputStream());
                outputstreamwriter.write(urlParameters);
                outputstreamwriter.flush();

                outputstreamwriter.close();

                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = bufferedreader.readLine()) != null) {
                    response.append(line);
                }

                bufferedreader.close();
                connection.disconnect();

                String str_response = response.toString();
                if (str_response.equals("Ok")) {

                    this.list_post.get(this.get_reallistposition(position)).likeuser = 1;
                    this.list_post.get(this.get_reallistposition(position)).likes = this.list_post.get(this.get_reallistposition(position)).likes + 1;

                    this.update_cacheuserpost();
                    this.update_cachehomescreenlikes(idhomescreen, this.list_post.get(this.get_reallistposition(position)).likes);
                    this.update_cachehomescreenlike(idhomescreen, 1);

                    return true;

                } else {
                    return false;
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter", "run_inserthomescreenlike", e.getMessage(), 2, false, this.authoractivity.activitystatus);
        }

        return false;
    }

    /**
     * Same attempt, one-retry and message pattern, posting to handler_removehomescreenlike.
     */
    private Runnable runnable_removehomescreenlike(int position, String idhomescreen) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                this.running_insertremovepostlike = true;

                if (this.run_removehomescreenlike(position, idhomescreen)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(this.authoractivity.getResources().getInteger(R.integer.serverurl_sleep));
                    if (this.run_removehomescreenlike(position, idhomescreen)) {
                        bundle.putInt("action",0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putInt("position", position);
                message.setData(bundle);
                this.handler_removehomescreenlike.sendMessage(message);

            } catch(Exception e){
                bundle.putInt("action",1);
                bundle.putInt("position", position);
                message.setData(bundle);
                this.handler_removehomescreenlike.sendMessage(message);
                new ClsError().add_error(this.authoractivity,"AuthorUploadTab1Adapter","runnable_removehomescreenlike", e.getMessage(), 2, false, this.authoractivity.activitystatus);
            }

            this.running_insertremovepostlike = false;
        };
    }
    /**
     * Returns true only on an Ok reply. A null or empty id returns false without a request.
     */
    private boolean run_removehomescreenlike(int position, String idhomescreen) {

        try {

            if ((idhomescreen != null) && (!idhomescreen.isEmpty())) {

                String serverurl = this.authoractivity.getResources().getString(R.string.serverurl_phplike) + "remove_likehomescreen.php";

                String urlParameters =
                        "control=" + Uri.encode(new ClsServerControl(this.authoractivity).get_control()) +
                        "&user=" + Uri.encode(authoractivity.signin.get_id()) +
                        "&homescreen=" + Uri.encode(idhomescreen);

                HttpURLConnection connection = (HttpURLConnection) (new URL(serverurl)).openConnection();
                connection.setConnectTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                connection.setReadTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                OutputStreamWriter outputstreamwriter = new OutputStreamWriter(connection.getOutputStream());
                outputstreamwriter.write(urlParameters);
                outputstreamwriter.flush();

                outputstreamwriter.close();

                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = bufferedreader.readLine()) != null) {
                    response.append(line);
                }

                bufferedreader.close();
                connection.disconnect();

                String str_response = response.toString();
                if (str_response.equals("Ok")) {

                    this.list_post.get(this.get_reallistposition(position)).likeuser = 0;
                    this.list_post.get(this.get_reallistposition(position)).likes = this.list_post.get(this.get_reallistposition(position)).likes - 1;
                    // Same zero clamp: a count of 0 stays 0 after an unlike.
                    if (this.list_post.get(this.get_reallistposition(position)).likes < 0) {
                        this.list_post.get(this.get_reallistposition(position)).likes = 0;
                    }

                    this.update_cacheuserpost();
                    this.update_cachehomescreenlikes(idhomescreen, this.list_post.get(this.get_reallistposition(position)).likes);
                    this.update_cachehomescreenlike(idhomescreen, 0);

                    return true;

                } else {
                    return false;
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter", "run_removehomescreenlike", e.getMessage(), 2, false, this.authoractivity.activitystatus);
        }

        return false;
    }

    /**
     * Rewrites the whole user post cache file from list_post and list_user.
     */
    private void update_cacheuserpost() {
        try {

            // The flag lives on the tab, so every writer of this cache shares it. A call that
            // finds it set returns without writing, which means this update is dropped, not
            // queued.
            if (!this.authoruploadtab1.running_updatecachepost) {

                this.authoruploadtab1.running_updatecachepost = true;

                if ((this.list_post != null) && (this.list_user != null)) {

                    JSONArray jsonarray = new JSONArray();

                    // Entries keep list_post order. Each object merges the post fields with the
                    // user fields at the same index.
                    for(int i = 0; i < this.list_post.size(); i++) {
                        JSONObject jsonobject = new JSONObject();
                        jsonobject.put("id", this.list_post.get(i).id);
                        jsonobject.put("user", this.list_post.get(i).user);
                        jsonobject.put("datetime", this.list_post.get(i).datetime);
                        jsonobject.put("editdatetime", this.list_post.get(i).editdatetime);
                        jsonobject.put("type", this.list_post.get(i).type);
                        jsonobject.put("text", this.list_post.get(i).text);
                        jsonobject.put("extra", this.list_post.get(i).extra);
                        jsonobject.put("tags", this.list_post.get(i).tags);
                        jsonobject.put("likes", this.list_post.get(i).likes);
                        jsonobject.put("comments", this.list_post.get(i).comments);
                        jsonobject.put("likeuser", this.list_post.get(i).likeuser);
                        jsonobject.put("shared", this.list_post.get(i).shared);
                        // list_user must hold at least as many entries as list_post. A shorter
                        // list throws here, the exception is logged and no file is written.
                        jsonobject.put("displayname", this.list_user.get(i).get_displayname());
                        jsonobject.put("familyname", this.list_user.get(i).get_familyname());
                        jsonobject.put("givenname", this.list_user.get(i).get_givenname());
                        jsonobject.put("photo", this.list_user.get(i).get_photo());
                        jsonobject.put("creativename", this.list_user.get(i).get_creativename());
                        jsonobject.put("creativephoto", this.list_user.get(i).get_creativephoto());
                        jsonobject.put("creativenickname", this.list_user.get(i).get_creativenickname());
                        jsonarray.put(jsonobject);
                    }

                    // Folders are created on demand and the mkdirs result is ignored. A folder
                    // that still does not exist shows up as an exception from createNewFile, which
                    // is logged.
                    File cachefolder = new File(this.authoruploadtab1.CACHEFOLDERPATH_USERPOST);
                    if (!cachefolder.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        cachefolder.mkdirs();
                    }

                    File cachefile = new File(this.authoruploadtab1.CACHEFILEPATH_USERPOST);

                    // Delete then create: if the delete fails, createNewFile returns false and the
                    // old file is left as it was, without any logging.
                    if (cachefile.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        cachefile.delete();
                    }

                    if (cachefile.createNewFile()) {
                        FileOutputStream fileoutputstream = new FileOutputStream(cachefile);
                        OutputStreamWriter outputstreamwriter = new OutputStreamWriter(fileoutputstream);
                        outputstreamwriter.append(jsonarray.toString());
                        // Closing the writer flushes and closes fileoutputstream as well, so the
                        // flush and close after it have nothing left to do.
                        outputstreamwriter.close();
                        fileoutputstream.flush();
                        fileoutputstream.close();
                    }

                }

                // Also cleared when either list is null, so a later call can still write.
                this.authoruploadtab1.running_updatecachepost = false;

            }

        } catch (Exception e) {
            new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter","update_cacheuserpost", e.getMessage(), 1, false, this.authoractivity.activitystatus);
        }
    }

    private void update_cachepost(ClsPost clspost) {
        try {

            // id, user, datetime and editdatetime must be non-empty, while text, extra and tags
            // only need to be non-null. So a post with empty text is still cached. Posts failing
            // the check are skipped without logging.
            if ((clspost != null) && (clspost.id != null) && (!clspost.id.isEmpty()) && (clspost.user != null) && (!clspost.user.isEmpty()) && (clspost.datetime != null) && (!clspost.datetime.isEmpty()) && (clspost.editdatetime != null) && (!clspost.editdatetime.isEmpty()) && (clspost.text != null) && (clspost.extra != null) && (clspost.tags != null)) {

                // One file per signed-in user and post. For example, signin id "u1" and post id
                // "42" give CACHEFOLDERPATH_POST + "POST_u1_42". The folder is not created here,
                // so if it is missing createNewFile throws and the error is logged.
                String CACHEFILEPATH = this.authoruploadtab1.CACHEFOLDERPATH_POST + "POST_" + this.authoractivity.signin.get_id() + "_" + clspost.id;
                File cachefile = new File(CACHEFILEPATH);

                // A single post is still wrapped in a JSON array, the same top-level shape
                // update_cacheuserpost writes.
                JSONArray jsonarray = new JSONArray();
                JSONObject jsonobject = new JSONObject();
                jsonobject.put("id", clspost.id);
                jsonobject.put("user", clspost.user);
                jsonobject.put("datetime", clspost.datetime);
                jsonobject.put("editdatetime", clspost.editdatetime);
                jsonobject.put("type", clspost.type);
                jsonobject.put("text", clspost.text);
                jsonobject.put("extra", clspost.extra);
                jsonobject.put("tags", clspost.tags);
                jsonobject.put("likes", clspost.likes);
                jsonobject.put("comments", clspost.comments);
                jsonobject.put("likeuser", clspost.likeuser);
                jsonobject.put("shared", clspost.shared);
                jsonarray.put(jsonobject);

                // If the delete fails, createNewFile returns false and nothing is written.
                if (cachefile.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    cachefile.delete();
                }

                if (cachefile.createNewFile()) {
                    FileOutputStream fileoutputstream = new FileOutputStream(cachefile);
                    OutputStreamWriter outputstreamwriter = new OutputStreamWriter(fileoutputstream);
                    outputstreamwriter.append(jsonarray.toString());
                    outputstreamwriter.close();
                    fileoutputstream.flush();
                    fileoutputstream.close();
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter","update_cachepost", e.getMessage(), 1, false, this.authoractivity.activitystatus);
        }
    }

    private void update_cachewallpaperlikes(String idwallpaper, int likes) {
        try {

            // The file holds only the count as decimal text, for example 12 likes is written as
            // "12". idwallpaper is not checked here; the callers have already rejected null or
            // empty ids.
            String CACHEFILEPATH = this.authoruploadtab1.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERLIKES_" + idwallpaper;
            File cachefolder = new File(this.authoruploadtab1.CACHEFOLDERPATH_WALLPAPER);
            if (!cachefolder.exists()) {
                //noinspection ResultOfMethodCallIgnored
                cachefolder.mkdirs();
            }
            File cachefile = new File(CACHEFILEPATH);

            if (cachefile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                cachefile.delete();
            }

            if (cachefile.createNewFile()) {
                FileOutputStream fileoutputstream = new FileOutputStream(cachefile);
                OutputStreamWriter outputstreamwriter = new OutputStreamWriter(fileoutputstream);
                outputstreamwriter.append(String.valueOf(likes));
                outputstreamwriter.close();
                fileoutputstream.flush();
                fileoutputstream.close();
            }

        } catch (Exception e) {
            new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter","update_cachewallpaperlikes", e.getMessage(), 1, false, this.authoractivity.activitystatus);
        }
    }

}
