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
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter for the author's uploaded posts. It keeps list_post and list_user as parallel lists,
 * where the same index holds a post and its author. It also runs like and unlike requests for
 * those posts on worker threads.
 */
public class AuthorUploadTab1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final AuthorActivity authoractivity;
    private final AuthorUploadTab1 authoruploadtab1;
    private final List<ClsUser> list_user;
    private final List<ClsPost> list_post;
    /**
     * Set by loadmore_postjsonarray when a fetched post id is already in list_post. It is not
     * cleared anywhere in this method set, so once set it stays set after that call returns.
     */
    private boolean duplicated_loadmorepost = false;
    /**
     * True while a like or unlike runnable is in flight, including its retry. Each runnable resets
     * it after posting its result.
     */
    private boolean running_insertremovepostlike = false;

    /**
     * Overlays cached values onto post, reading each cache file only if it is newer than
     * authoruploadtab1.refresh_inizializepost. Each file is read in its own try block, so a
     * missing or malformed file skips only that field. The post is written back into list_post
     * only when text, likes, comments or shared came from the cache.
     */
    private void inizialize_cachehomescreen(int position, String post_id, ClsPost post) {

        boolean update = false;

        try {

            String filename = authoruploadtab1.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREEN_" + post_id;
            File file = new File(filename);
            // A file written at or before the last refresh is ignored, so a refresh always wins
            // over older cached values.
            if(file.exists() && file.lastModified() > authoruploadtab1.refresh_inizializepost) {

                FileInputStream fis = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder stringbuilder = new StringBuilder();
                String line;
                // Lines are joined without separators, so a trailing newline in a cached number
                // still parses.
                while ((line = reader.readLine()) != null)
                    stringbuilder.append(line);
                reader.close();
                fis.close();

                if(!stringbuilder.toString().isEmpty()) {

                    JSONArray arraypost = new JSONArray(stringbuilder.toString());
                    if(arraypost.length() > 0) {

                        String text = arraypost.getJSONObject(0).getString("text");
                        // An empty cached text is ignored so that it cannot blank out the text
                        // already on the post.
                        if(!text.isEmpty()) {
                            post.text = text;
                            update = true;
                        }

                    }

                }

            }

        } catch (Exception ignored) { }

        try {

            // The like flag is cached per signed-in user, so a different account does not see
            // another account's like state.
            String filename = authoruploadtab1.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENLIKE_" + authoractivity.signin.get_id() + "_" + post_id;
            File file = new File(filename);
            if(file.exists() && file.lastModified() > authoruploadtab1.refresh_inizializepost) {

                FileInputStream fis = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder stringbuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                    stringbuilder.append(line);
                reader.close();
                fis.close();

                // A non-numeric value throws inside this try block, and likeuser keeps its current
                // value.
                if(!stringbuilder.toString().isEmpty())
                    post.likeuser = Integer.parseInt(stringbuilder.toString());

            }

        } catch (Exception ignored) { }

        try {

            String filename = authoruploadtab1.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENLIKES_" + post_id;
            File file = new File(filename);
            if(file.exists() && file.lastModified() > authoruploadtab1.refresh_inizializepost) {

                FileInputStream fis = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder stringbuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                    stringbuilder.append(line);
                reader.close();
                fis.close();

                if(!stringbuilder.toString().isEmpty()) {
                    post.likes = Integer.parseInt(stringbuilder.toString());
                    update = true;
                }

            }

        } catch (Exception ignored) { }

        try {

            String filename = authoruploadtab1.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENCOMMENTS_" + post_id;
            File file = new File(filename);
            if(file.exists() && file.lastModified() > authoruploadtab1.refresh_inizializepost) {

                FileInputStream fis = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder stringbuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                    stringbuilder.append(line);
                reader.close();
                fis.close();

                if(!stringbuilder.toString().isEmpty()) {
                    post.comments = Integer.parseInt(stringbuilder.toString());
                    update = true;
                }

            }

        } catch (Exception ignored) { }

        try {

            String filename = authoruploadtab1.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENSHARED_" + post_id;
            File file = new File(filename);
            if(file.exists() && file.lastModified() > authoruploadtab1.refresh_inizializepost) {

                FileInputStream fis = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder stringbuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                    stringbuilder.append(line);
                reader.close();
                fis.close();

                if(!stringbuilder.toString().isEmpty()) {
                    post.shared = Integer.parseInt(stringbuilder.toString());
                    update = true;
                }

            }

        } catch (Exception ignored) { }

        try {

            // A single write-back after all five files, instead of one per file, keeps list_post
            // replaced at most once per call.
            if(update) {

                if(this.list_post != null && this.list_post.size() > 0) {

                    // The expected slot is found through get_reallistposition rather than the raw
                    // adapter position. The post is replaced there only when the ids match.
                    if(this.list_post.get(get_reallistposition(position)).id.equals(post.id))
                        this.list_post.set(get_reallistposition(position), post);
                    else {
                        // the post is no longer at its position, look it up by id
                        for(int i = 0; i < this.list_post.size(); i++) {
                            // Only the first post with a matching id is replaced.
                            if(this.list_post.get(i).id.equals(post.id)) {
                                this.list_post.set(i, post);
                                break;
                            }
                        }
                    }

                }

            }

        } catch (Exception e) { new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter","inizialize_cachehomescreen", e.getMessage(), 0, true, this.authoractivity.activitystatus); }

    }

    /**
     * Rebuilds the author from the cached USER_ file and puts it at the post's slot in list_user.
     * The file is used only if it is newer than the last post refresh.
     */
    private void inizialize_cacheuser(int position, String user_id) {

        try {

            String filename = this.authoractivity.CACHEFOLDERPATH_USER + "USER_" + user_id;
            File file = new File(filename);
            if(file.exists() && file.lastModified() > authoruploadtab1.refresh_inizializepost) {

                FileInputStream fis = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder stringbuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                    stringbuilder.append(line);
                reader.close();
                fis.close();

                if(!stringbuilder.toString().isEmpty()) {

                    JSONArray arraypost = new JSONArray(stringbuilder.toString());
                    if(arraypost.length() > 0) {

                        JSONObject jsonobject = arraypost.getJSONObject(0);
                        ClsUser user = new ClsUser(this.authoractivity);
                        user.set_id(jsonobject.getString("id"));
                        user.set_displayname(jsonobject.getString("displayname"));
                        user.set_familyname(jsonobject.getString("familyname"));
                        user.set_givenname(jsonobject.getString("givenname"));
                        user.set_photo(jsonobject.getString("photo"));
                        user.set_creativename(jsonobject.getString("creativename"));
                        user.set_creativephoto(jsonobject.getString("creativephoto"));
                        user.set_creativenickname(jsonobject.getString("creativenickname"));

                        if(this.list_user != null && this.list_user.size() > 0) {
                            // The user is replaced only if the slot already holds the same id, so
                            // a shifted list never gets a wrong author at that index.
                            if(this.list_user.get(get_reallistposition(position)).get_id().equals(user_id))
                                this.list_user.set(get_reallistposition(position), user);
                        }

                    }

                }

            }

        } catch (Exception e) { new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter","inizialize_cacheuser", e.getMessage(), 0, true, this.authoractivity.activitystatus); }

    }

    /**
     * Fetches the next page of posts after the ones already loaded. It returns true only when the
     * page was parsed, and only then rewrites the user-post cache. It does nothing and returns
     * false when the list is empty, nobody is signed in, or the author id is missing or empty.
     */
    private boolean run_loadmorepost() {

        try {

            if(this.list_post != null && this.list_post.size() > 0) {

                if(authoractivity.signin.get_signedin()) {

                    if (this.authoractivity.user != null && this.authoractivity.user.get_id() != null && !this.authoractivity.user.get_id().isEmpty()) {

                        ClsServerControl servercontrol = new ClsServerControl(this.authoractivity);
                        String control = Uri.encode(servercontrol.get_control());

                        // The current list size is sent as lastlimit. For example, with 20 posts
                        // loaded the request carries lastlimit=20, followed by the limit from
                        // R.integer.serverurl_scrolllimit.
                        String message = "control=" + control + authoruploadtab1.SERVERPOST_POST + "&lastlimit=" + this.list_post.size() + "&limit=" + this.authoractivity.getResources().getInteger(R.integer.serverurl_scrolllimit);

                        URL url = new URL(authoruploadtab1.SERVERURL_POST);
                        HttpURLConnection urlconnection = (HttpURLConnection) url.openConnection();
                        // The same timeout resource is used for both connecting and reading.
                        urlconnection.setConnectTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                        urlconnection.setReadTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                        urlconnection.setDoInput(true);
                        urlconnection.setDoOutput(true);
                        urlconnection.setRequestMethod("POST");

                        OutputStreamWriter writer = new OutputStreamWriter(urlconnection.getOutputStream());
                        writer.write(message);
                        writer.flush();
                        writer.close();

                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));
                        StringBuilder stringbuilder = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null)
                            stringbuilder.append(line);
                        reader.close();
                        urlconnection.disconnect();

                        // The cache is rewritten only after the new posts have been appended, so
                        // it holds the merged list.
                        boolean cacheuserpost = loadmore_postjsonarray(stringbuilder.toString());
                        if(cacheuserpost)
                            update_cacheuserpost();
                        return cacheuserpost;

                    }

                }

            }

        } catch (Exception e) {

            new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter","run_loadmorepost", e.getMessage(), 1, false, this.authoractivity.activitystatus);

        }

        return false;

    }

    /**
     * Appends each fetched post and its author to list_post and list_user in step, so their
     * indices stay aligned. An empty or null response adds nothing and still returns true. Any
     * missing JSON key throws, and the method returns false.
     */
    private boolean loadmore_postjsonarray(String jsonarray) {

        try {

            if(this.list_post != null && this.list_user != null) {

                if(jsonarray != null && !jsonarray.isEmpty()) {

                    JSONArray arraypost = new JSONArray(jsonarray);
                    for(int x = 0; x < arraypost.length(); x++) {

                        JSONObject jsonobject = arraypost.getJSONObject(x);
                        ClsPost post = new ClsPost();
                        ClsUser user = new ClsUser(this.authoractivity);

                        // Post and author come from the same JSON object. The author id is the
                        // post's "user" field.
                        post.id = jsonobject.getString("id");
                        post.user = jsonobject.getString("user");
                        post.datetime = jsonobject.getString("datetime");
                        post.editdatetime = jsonobject.getString("editdatetime");
                        post.type = jsonobject.getInt("type");
                        post.text = jsonobject.getString("text");
                        post.extra = jsonobject.getString("extra");
                        post.tags = jsonobject.getString("tags");
                        post.likes = jsonobject.getInt("likes");
                        post.comments = jsonobject.getInt("comments");
                        post.likeuser = jsonobject.getInt("likeuser");
                        post.shared = jsonobject.getInt("shared");

                        user.set_id(jsonobject.getString("user"));
                        user.set_displayname(jsonobject.getString("displayname"));
                        user.set_familyname(jsonobject.getString("familyname"));
                        user.set_givenname(jsonobject.getString("givenname"));
                        user.set_photo(jsonobject.getString("photo"));
                        user.set_creativename(jsonobject.getString("creativename"));
                        user.set_creativephoto(jsonobject.getString("creativephoto"));
                        user.set_creativenickname(jsonobject.getString("creativenickname"));

                        // The whole list is scanned for every fetched post, so the check costs the
                        // list size times the batch size.
                        for(int i = 0; i < this.list_post.size(); i++) {
                            if(this.list_post.get(i).id.equals(post.id))
                                duplicated_loadmorepost = true;
                        }

                        // It stops at the first duplicate. Posts from the same batch that were
                        // added before it stay in the lists.
                        if(duplicated_loadmorepost)
                            return false;
                        else {
                            this.list_post.add(post);
                            this.list_user.add(user);
                        }

                    }

                }

                return true;

            }

        } catch (Exception e) {

            new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter","loadmore_postjsonarray", e.getMessage(), 1, false, this.authoractivity.activitystatus);

        }

        return false;

    }

    /**
     * Builds the worker for a post like. It retries once after R.integer.serverurl_sleep
     * milliseconds, then reports through handler_insertpostlike with action 0 for success or 1 for
     * failure, plus the position.
     */
    private Runnable runnable_insertpostlike(int position, ClsPost post) {

        return () -> {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                running_insertremovepostlike = true;

                boolean likepost;
                likepost = run_insertpostlike(position, post);

                if(likepost) {

                    bundle.putInt("action", 0);

                } else {

                    // One retry only. A second failure is reported as action 1.
                    Thread.sleep(authoractivity.getResources().getInteger(R.integer.serverurl_sleep));
                    likepost = run_insertpostlike(position, post);

                    if (likepost) {

                        bundle.putInt("action", 0);

                    } else {

                        bundle.putInt("action", 1);

                    }

                }

                bundle.putInt("position", position);
                message.setData(bundle);
                // The position travels with the result so the handler can refresh that row.
                handler_insertpostlike.sendMessage(message);

            } catch (Exception e) {

                // An exception, including an interrupted sleep, is still reported as a failed
                // action, so the handler always receives a message.
                bundle.putInt("action", 1);
                bundle.putInt("position", position);
                message.setData(bundle);
                handler_insertpostlike.sendMessage(message);

                new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter", "runnable_insertpostlike", e.getMessage(), 2, false, this.authoractivity.activitystatus);

            }

            // This runs after both the success and the exception path.
            running_insertremovepostlike = false;

        };

    }

    /**
     * Sends the like for the signed-in user, with the public name and photo that go with it. Local
     * state changes only when the whole response, with lines joined, is exactly "Ok". Any other
     * reply leaves the list and caches untouched and returns false.
     */
    private boolean run_insertpostlike(int position, ClsPost post) {

        try {

            if(post.id != null && !post.id.isEmpty()) {

                ClsUser user = this.authoractivity.userutility.get_signinuser(this.authoractivity.signin);

                String serverurl = this.authoractivity.getResources().getString(R.string.serverurl_phplike) + "insert_likepost.php";
                ClsServerControl servercontrol = new ClsServerControl(this.authoractivity);
                String control = Uri.encode(servercontrol.get_control());
                // Every value is URI-encoded, so ids or names containing & or = cannot split the
                // form body.
                String message = "control=" + control + "&user=" + Uri.encode(this.authoractivity.signin.get_id()) + "&post=" + Uri.encode(post.id) + "&userdisplayname=" + Uri.encode(this.authoractivity.userutility.get_publicname(user)) + "&userphoto=" + Uri.encode(this.authoractivity.userutility.get_publicphoto(user)) + "&postuser=" + Uri.encode(post.user);

                URL url = new URL(serverurl);
                HttpURLConnection urlconnection = (HttpURLConnection) url.openConnection();
                urlconnection.setConnectTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlconnection.setReadTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlconnection.setDoInput(true);
                urlconnection.setDoOutput(true);
                urlconnection.setRequestMethod("POST");

                OutputStreamWriter writer = new OutputStreamWriter(urlconnection.getOutputStream());
                writer.write(message);
                writer.flush();
                writer.close();

                BufferedReader reader = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));
                StringBuilder stringbuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                    stringbuilder.append(line);
                reader.close();
                urlconnection.disconnect();

                if(stringbuilder.toString().equals("Ok")){

                    // The in-memory post is changed before either cache is written, so both caches
                    // see the new count.
                    this.list_post.get(get_reallistposition(position)).likeuser = 1;
                    // This counts on the server accepting the like exactly once. A post with 4
                    // likes shows 5 afterwards.
                    this.list_post.get(get_reallistposition(position)).likes = this.list_post.get(get_reallistposition(position)).likes + 1;
                    update_cacheuserpost();
                    update_cachepost(this.list_post.get(get_reallistposition(position)));
                    return true;

                }

            }

        } catch (Exception e) {

            new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter", "run_insertpostlike", e.getMessage(), 2, false, this.authoractivity.activitystatus);

        }

        return false;

    }

    /**
     * Builds the worker for an unlike. It has the same single retry and the same action codes as
     * the like worker, and reports through handler_removepostlike.
     */
    private Runnable runnable_removepostlike(int position, ClsPost post) {

        return () -> {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                running_insertremovepostlike = true;

                boolean likepost;
                likepost = run_removepostlike(position, post);

                if(likepost) {

                    bundle.putInt("action", 0);

                } else {

                    Thread.sleep(authoractivity.getResources().getInteger(R.integer.serverurl_sleep));
                    likepost = run_removepostlike(position, post);

                    if (likepost) {

                        bundle.putInt("action", 0);

                    } else {

                        bundle.putInt("action", 1);

                    }

                }

                bundle.putInt("position", position);
                message.setData(bundle);
                handler_removepostlike.sendMessage(message);

            } catch (Exception e) {

                bundle.putInt("action", 1);
                bundle.putInt("position", position);
                message.setData(bundle);
                handler_removepostlike.sendMessage(message);

                new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter", "runnable_removepostlike", e.getMessage(), 2, false, this.authoractivity.activitystatus);

            }

            running_insertremovepostlike = false;

        };

    }

    /**
     * Removes the signed-in user's like. Only user and post ids are sent, not the display name or
     * photo.
     */
    private boolean run_removepostlike(int position, ClsPost post) {

        try {

            if(post.id != null && !post.id.isEmpty()) {

                String serverurl = this.authoractivity.getResources().getString(R.string.serverurl_phplike) + "remove_likepost.php";
                ClsServerControl servercontrol = new ClsServerControl(this.authoractivity);
                String control = Uri.encode(servercontrol.get_control());
                String message = "control=" + control + "&user=" + Uri.encode(this.authoractivity.signin.get_id()) + "&post=" + Uri.encode(post.id);

                URL url = new URL(serverurl);
                HttpURLConnection urlconnection = (HttpURLConnection) url.openConnection();
                urlconnection.setConnectTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlconnection.setReadTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlconnection.setDoInput(true);
                urlconnection.setDoOutput(true);
                urlconnection.setRequestMethod("POST");

                OutputStreamWriter writer = new OutputStreamWriter(urlconnection.getOutputStream());
                writer.write(message);
                writer.flush();
                writer.close();

                BufferedReader reader = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));
                StringBuilder stringbuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                    stringbuilder.append(line);
                reader.close();
                urlconnection.disconnect();

                if(stringbuilder.toString().equals("Ok")){

                    this.list_post.get(get_reallistposition(position)).likeuser = 0;
                    // The count is decremented and then clamped. A post showing 0 likes goes to -1
                    // and back to 0, so it never shows a negative count.
                    this.list_post.get(get_reallistposition(position)).likes = this.list_post.get(get_reallistposition(position)).likes - 1;
                    if(this.list_post.get(get_reallistposition(position)).likes < 0)
                        this.list_post.get(get_reallistposition(position)).likes = 0;
                    update_cacheuserpost();
                    update_cachepost(this.list_post.get(get_reallistposition(position)));
                    return true;

                }

            }

        } catch (Exception e) {

            new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter", "run_removepostlike", e.getMessage(), 2, false, this.authoractivity.activitystatus);

        }

        return false;

    }

    /**
     * Builds the worker for a wallpaper like. It has the same retry and action codes as the
     * post-like worker, and reports through handler_insertwallpaperlike.
     */
    private Runnable runnable_insertwallpaperlike(int position, String wallpaper_id, ClsPost post) {

        return () -> {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                running_insertremovepostlike = true;

                boolean likewallpaper;
                likewallpaper = run_insertwallpaperlike(position, wallpaper_id, post);

                if(likewallpaper) {

                    bundle.putInt("action", 0);

                } else {

                    Thread.sleep(authoractivity.getResources().getInteger(R.integer.serverurl_sleep));
                    likewallpaper = run_insertwallpaperlike(position, wallpaper_id, post);

                    if (likewallpaper) {

                        bundle.putInt("action", 0);

                    } else {

                        bundle.putInt("action", 1);

                    }

                }

                bundle.putInt("position", position);
                message.setData(bundle);
                handler_insertwallpaperlike.sendMessage(message);

            } catch (Exception e) {

                bundle.putInt("action", 1);
                bundle.putInt("position", position);
                message.setData(bundle);
                handler_insertwallpaperlike.sendMessage(message);

                new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter", "runnable_insertwallpaperlike", e.getMessage(), 2, false, this.authoractivity.activitystatus);

            }

            running_insertremovepostlike = false;

        };

    }

    /**
     * Likes the wallpaper with id wallpaper_id. The count and flag are still stored on the post at
     * position. It requires a non-empty wallpaper_id and a non-null post, otherwise it returns
     * false.
     */
    private boolean run_insertwallpaperlike(int position, String wallpaper_id, ClsPost post) {

        try {

            if(wallpaper_id != null && !wallpaper_id.isEmpty() && post != null) {

                ClsUser user = this.authoractivity.userutility.get_signinuser(this.authoractivity.signin);

                String serverurl = this.authoractivity.getResources().getString(R.string.serverurl_phplike) + "insert_likewallpaper.php";
                ClsServerControl servercontrol = new ClsServerControl(this.authoractivity);
                String control = Uri.encode(servercontrol.get_control());
                // wallpaperuser is the post's author, not the signed-in user.
                String message = "control=" + control + "&user=" + Uri.encode(this.authoractivity.signin.get_id()) + "&wallpaper=" + Uri.encode(wallpaper_id) + "&userdisplayname=" + Uri.encode(this.authoractivity.userutility.get_publicname(user)) + "&userphoto=" + Uri.encode(this.authoractivity.userutility.get_publicphoto(user)) + "&wallpaperuser=" + Uri.encode(post.user);

                URL url = new URL(serverurl);
                HttpURLConnection urlconnection = (HttpURLConnection) url.openConnection();
                urlconnection.setConnectTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlconnection.setReadTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlconnection.setDoInput(true);
                urlconnection.setDoOutput(true);
                urlconnection.setRequestMethod("POST");

                OutputStreamWriter writer = new OutputStreamWriter(urlconnection.getOutputStream());
                writer.write(message);
                writer.flush();
                writer.close();

                BufferedReader reader = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));
                StringBuilder stringbuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                    stringbuilder.append(line);
                reader.close();
                urlconnection.disconnect();

                if(stringbuilder.toString().equals("Ok")){

                    this.list_post.get(get_reallistposition(position)).likeuser = 1;
                    this.list_post.get(get_reallistposition(position)).likes = this.list_post.get(get_reallistposition(position)).likes + 1;
                    update_cacheuserpost();
                    // The wallpaper caches get the new total and the like flag, instead of the
                    // post cache that update_cachepost writes for post likes.
                    update_cachewallpaperlikes(wallpaper_id, this.list_post.get(get_reallistposition(position)).likes);
                    update_cachewallpaperlike(wallpaper_id, 1);
                    return true;

                }

            }

        } catch (Exception e) {

            new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter", "run_insertwallpaperlike", e.getMessage(), 2, false, this.authoractivity.activitystatus);

        }

        return false;

    }

}
