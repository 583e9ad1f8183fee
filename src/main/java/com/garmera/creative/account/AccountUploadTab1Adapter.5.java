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
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * RecyclerView adapter for the account upload tab. It keeps list_post and list_user in step, one
 * user per post at the same index, and pushes like changes to the server and the local cache
 * files.
 */
public class AccountUploadTab1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final AccountActivity accountactivity;
    private final AccountUploadTab1 accountuploadtab1;
    /**
     * Parallel to list_user: loadmore_postjsonarray always appends to both together, so an index
     * into one is valid for the other.
     */
    private final List<ClsPost> list_post;
    private final List<ClsUser> list_user;
    /**
     * Set when a fetched post id is already in list_post. While it is true, loadmore_postjsonarray
     * returns false at the first item of every batch.
     */
    private boolean duplicated_loadmorepost;
    /**
     * Shared by the insert and remove post-like and insert wallpaper-like runnables. It is true
     * from the start of a runnable until after its handler message has been sent.
     */
    private boolean running_insertremovepostlike;

    /**
     * Overlays cached values onto post from files in CACHEFOLDERPATH_HOMESCREEN that are newer
     * than refresh_inizializepost. Each file is read in its own try, so a missing or unreadable
     * file leaves that field as it was and does not stop the rest.
     */
    private void inizialize_cachehomescreen(int position, String postid, ClsPost post) {
        String FILEPATH_HOMESCREEN;
        String RESPONSE_HOMESCREEN;
        String post_text;

        try {
            // Only text, likes, comments and shared set this flag. A cached likeuser on its own
            // does not trigger the write-back into list_post.
            boolean executecheck = false;

            //POST TEXT
            try {
                //HOMESCREEN
                FILEPATH_HOMESCREEN = accountuploadtab1.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREEN_" + postid;

                File FILEHOMESCREEN = new File(FILEPATH_HOMESCREEN);

                // Files modified at or before refresh_inizializepost are ignored, so cache written
                // before the last refresh is never applied.
                if (FILEHOMESCREEN.exists() && FILEHOMESCREEN.lastModified() > accountuploadtab1.refresh_inizializepost) {
                    FileInputStream homescreenfileinputstream = new FileInputStream(FILEHOMESCREEN);
                    BufferedReader homescreenbufferedreader = new BufferedReader(new InputStreamReader(homescreenfileinputstream));
                    StringBuilder homescreenstringbuilder = new StringBuilder();
                    String homescreenline;
                    // readLine drops line breaks, so a file split over several lines is joined
                    // into one string before parsing.
                    while ((homescreenline = homescreenbufferedreader.readLine()) != null) {
                        homescreenstringbuilder.append(homescreenline);
                    }
                    homescreenbufferedreader.close();

                    homescreenfileinputstream.close();

                    RESPONSE_HOMESCREEN = homescreenstringbuilder.toString();

                    homescreenstringbuilder.setLength(0);

                    if (!RESPONSE_HOMESCREEN.isEmpty()) {
                        JSONArray jsonarray = new JSONArray(RESPONSE_HOMESCREEN);
                        if (jsonarray.length() > 0) {
                            // Only the first array element's "text" is used. An empty text keeps
                            // the post's current text and does not set executecheck.
                            post_text = jsonarray.getJSONObject(0).getString("text");
                            if (!post_text.isEmpty()) {
                                post.text = post_text;
                                executecheck = true;
                            }
                        }
                    }
                }
            } catch (Exception ignored) { }

            //LIKE USER
            try {
                //HOMESCREENLIKE
                FILEPATH_HOMESCREEN = accountuploadtab1.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENLIKE_" + accountactivity.signin.get_id() + "_" + postid;

                File HOMESCREENLIKE = new File(FILEPATH_HOMESCREEN);

                if (HOMESCREENLIKE.exists() && HOMESCREENLIKE.lastModified() > accountuploadtab1.refresh_inizializepost) {
                    FileInputStream homescreenlikefileinputstream = new FileInputStream(HOMESCREENLIKE);
                    BufferedReader homescreenlikebufferedreader = new BufferedReader(new InputStreamReader(homescreenlikefileinputstream));
                    StringBuilder homescreenlikestringbuilder = new StringBuilder();
                    String homescreenlikeline;
                    while ((homescreenlikeline = homescreenlikebufferedreader.readLine()) != null) {
                        homescreenlikestringbuilder.append(homescreenlikeline);
                    }
                    homescreenlikebufferedreader.close();

                    homescreenlikefileinputstream.close();

                    RESPONSE_HOMESCREEN = homescreenlikestringbuilder.toString();

                    homescreenlikestringbuilder.setLength(0);

                    if (!RESPONSE_HOMESCREEN.isEmpty()) {
                        // A non-numeric file makes parseInt throw. The catch below leaves likeuser
                        // unchanged.
                        post.likeuser = Integer.parseInt(RESPONSE_HOMESCREEN);
                    }
                }
            } catch (Exception ignored) { }

            //LIKES
            try {
                //HOMESCREENLIKES
                FILEPATH_HOMESCREEN = accountuploadtab1.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENLIKES_" + postid;

                File HOMESCREENLIKES = new File(FILEPATH_HOMESCREEN);

                if (HOMESCREENLIKES.exists() && HOMESCREENLIKES.lastModified() > accountuploadtab1.refresh_inizializepost) {
                    FileInputStream homescreenlikesfileinputstream = new FileInputStream(HOMESCREENLIKES);
                    BufferedReader homescreenlikesbufferedreader = new BufferedReader(new InputStreamReader(homescreenlikesfileinputstream));
                    StringBuilder homescreenlikesstringbuilder = new StringBuilder();
                    String homescreenlikesline;
                    while ((homescreenlikesline = homescreenlikesbufferedreader.readLine()) != null) {
                        homescreenlikesstringbuilder.append(homescreenlikesline);
                    }
                    homescreenlikesbufferedreader.close();

                    homescreenlikesfileinputstream.close();

                    RESPONSE_HOMESCREEN = homescreenlikesstringbuilder.toString();

                    homescreenlikesstringbuilder.setLength(0);

                    if (!RESPONSE_HOMESCREEN.isEmpty()) {
                        post.likes = Integer.parseInt(RESPONSE_HOMESCREEN);
                        executecheck = true;
                    }
                }
            } catch (Exception ignored) { }

            //COMMENTS
            try {
                //HOMESCREENCOMMENTS
                FILEPATH_HOMESCREEN = accountuploadtab1.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENCOMMENTS_" + postid;

                File HOMESCREENCOMMENTS = new File(FILEPATH_HOMESCREEN);

                if (HOMESCREENCOMMENTS.exists() && HOMESCREENCOMMENTS.lastModified() > accountuploadtab1.refresh_inizializepost) {
                    FileInputStream homescreencommentsfileinputstream = new FileInputStream(HOMESCREENCOMMENTS);
                    BufferedReader homescreencommentsbufferedreader = new BufferedReader(new InputStreamReader(homescreencommentsfileinputstream));
                    StringBuilder homescreencommentsstringbuilder = new StringBuilder();
                    String homescreencommentsline;
                    while ((homescreencommentsline = homescreencommentsbufferedreader.readLine()) != null) {
                        homescreencommentsstringbuilder.append(homescreencommentsline);
                    }
                    homescreencommentsbufferedreader.close();

                    homescreencommentsfileinputstream.close();

                    RESPONSE_HOMESCREEN = homescreencommentsstringbuilder.toString();

                    homescreencommentsstringbuilder.setLength(0);

                    if (!RESPONSE_HOMESCREEN.isEmpty()) {
                        post.comments = Integer.parseInt(RESPONSE_HOMESCREEN);
                        executecheck = true;
                    }
                }
            } catch (Exception ignored) { }

            //SHARED
            try {
                //HOMESCREENSHARED
                FILEPATH_HOMESCREEN = accountuploadtab1.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENSHARED_" + postid;

                File HOMESCREENSHARED = new File(FILEPATH_HOMESCREEN);

                if (HOMESCREENSHARED.exists() && HOMESCREENSHARED.lastModified() > accountuploadtab1.refresh_inizializepost) {
                    FileInputStream homescreensharedfileinputstream = new FileInputStream(HOMESCREENSHARED);
                    BufferedReader homescreensharedbufferedreader = new BufferedReader(new InputStreamReader(homescreensharedfileinputstream));
                    StringBuilder homescreensharedstringbuilder = new StringBuilder();
                    String homescreensharedline;
                    while ((homescreensharedline = homescreensharedbufferedreader.readLine()) != null) {
                        homescreensharedstringbuilder.append(homescreensharedline);
                    }
                    homescreensharedbufferedreader.close();

                    homescreensharedfileinputstream.close();

                    RESPONSE_HOMESCREEN = homescreensharedstringbuilder.toString();

                    homescreensharedstringbuilder.setLength(0);

                    if (!RESPONSE_HOMESCREEN.isEmpty()) {
                        post.shared = Integer.parseInt(RESPONSE_HOMESCREEN);
                        executecheck = true;
                    }
                }
            } catch (Exception ignored) { }

            // The mapped index is tried first. If the post there has a different id, for example
            // because the list shifted, the whole list is scanned by id and the first match is
            // replaced.
            if (executecheck) {
                if (list_post != null && list_post.size() > 0) {
                    if (list_post.get(get_reallistposition(position)).id.equals(post.id)) {
                        list_post.set(get_reallistposition(position), post);
                    } else {
                        for (int i = 0; i < list_post.size(); i++) {
                            if (list_post.get(i).id.equals(post.id)) {
                                list_post.set(i, post);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "inizialize_cachehomescreen", e.getMessage(), 0,true, accountactivity.activitystatus);
        }
    }

    /**
     * Replaces the user at the mapped index with one built from the cached USER_ file, if that
     * file is newer than refresh_inizializepost. Unlike the post cache, there is no fallback scan:
     * if the user at that index has a different id, nothing is replaced.
     */
    private void inizialize_cacheuser(int position, String userid) {
        String FILEPATH_USER;
        String FILERESULT_USER;

        try {
            FILEPATH_USER = accountactivity.CACHEFOLDERPATH_USER + "USER_" + userid;

            File FILEUSER = new File(FILEPATH_USER);

            if (FILEUSER.exists() && FILEUSER.lastModified() > accountuploadtab1.refresh_inizializepost) {
                FileInputStream fileinputstream = new FileInputStream(FILEUSER);
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                StringBuilder stringbuilder = new StringBuilder();
                String line;
                while ((line = bufferedreader.readLine()) != null) {
                    stringbuilder.append(line);
                }
                bufferedreader.close();

                fileinputstream.close();

                FILERESULT_USER = stringbuilder.toString();

                stringbuilder.setLength(0);

                if (!FILERESULT_USER.isEmpty()) {
                    JSONArray jsonarray = new JSONArray(FILERESULT_USER);
                    if (jsonarray.length() > 0) {
                        JSONObject jsonobject = jsonarray.getJSONObject(0);

                        // Every key is read with getString, so one missing field throws before the
                        // user is stored. No partially filled user reaches list_user.
                        ClsUser user = new ClsUser(accountactivity);
                        user.set_id(jsonobject.getString("id"));
                        user.set_displayname(jsonobject.getString("displayname"));
                        user.set_familyname(jsonobject.getString("familyname"));
                        user.set_givenname(jsonobject.getString("givenname"));
                        user.set_photo(jsonobject.getString("photo"));
                        user.set_creativename(jsonobject.getString("creativename"));
                        user.set_creativephoto(jsonobject.getString("creativephoto"));
                        user.set_creativenickname(jsonobject.getString("creativenickname"));

                        if (list_user != null && list_user.size() > 0) {
                            if (list_user.get(get_reallistposition(position)).get_id().equals(userid)) {
                                list_user.set(get_reallistposition(position), user);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "inizialize_cacheuser", e.getMessage(), 0,true, accountactivity.activitystatus);
        }
    }

    /**
     * Fetches the next page of posts and appends it. Nothing is requested when list_post is empty
     * or no user is signed in, so the first page must come from elsewhere. Returns true only when
     * the response parsed without a duplicate.
     */
    private boolean run_loadmorepost() {
        HttpURLConnection urlConnection;
        BufferedReader bufferedReader;
        OutputStreamWriter outputStreamWriter;
        String RESPONSE_LOADMOREPOST;
        boolean execution;

        try {
            if (list_post != null && list_post.size() > 0 && accountactivity.signin.get_signedin()) {
                // SERVERPOST_POST is appended as-is between the encoded control value and
                // lastlimit, so it must carry its own leading "&" and encoding.
                String postData = "control=" + Uri.encode(new ClsServerControl(accountactivity).get_control()) +
                        accountuploadtab1.SERVERPOST_POST +
                        "&lastlimit=" + list_post.size() +
                        "&limit=" + accountactivity.getResources().getInteger(R.integer.serverurl_scrolllimit);

                URL url = new URL(accountuploadtab1.SERVERURL_POST);

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setReadTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setDoInput(true);

                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");

                outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStreamWriter.write(postData);
                outputStreamWriter.flush();
                outputStreamWriter.close();

                bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                StringBuilder resultLoadMorePost = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    resultLoadMorePost.append(line);
                }
                bufferedReader.close();
                urlConnection.disconnect();

                RESPONSE_LOADMOREPOST = resultLoadMorePost.toString();

                resultLoadMorePost.setLength(0);

                // The cache is updated only when parsing succeeded. A duplicate or parse error
                // leaves it untouched, even though earlier items of the batch may already be in
                // the lists.
                execution = (loadmore_postjsonarray(RESPONSE_LOADMOREPOST));

                if (execution) {
                    update_cacheuserpost();
                }

                return execution;
            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "run_loadmorepost", e.getMessage(), 1,false, accountactivity.activitystatus);
        }

        return false;
    }

    /**
     * Appends each post in the JSON array, with its user, to list_post and list_user. A null or
     * empty response adds nothing and still returns true. It returns false on the first duplicate
     * id or on any missing or mistyped key, but items added before that point stay in both lists.
     */
    private boolean loadmore_postjsonarray(String result_onpostexecute) {
        String ARRAY_JSON_ID;
        String ARRAY_JSON_USER;
        String ARRAY_JSON_DATETIME;
        String ARRAY_JSON_EDITDATETIME;
        int ARRAY_JSON_TYPE;
        String ARRAY_JSON_TEXT;
        String ARRAY_JSON_EXTRA;
        String ARRAY_JSON_TAGS;
        int ARRAY_JSON_LIKES;
        int ARRAY_JSON_COMMENTS;
        int ARRAY_JSON_LIKEUSER;
        int ARRAY_JSON_SHARED;

        try {
            if (list_post != null && list_user != null) {
                if (result_onpostexecute != null && !result_onpostexecute.isEmpty()) {
                    JSONArray jsonArray = new JSONArray(result_onpostexecute);
                    // getString and getInt throw when a key is absent or has the wrong type. The
                    // catch then returns false for the whole call.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        ClsPost post = new ClsPost();
                        ClsUser user = new ClsUser(accountactivity);

                        ARRAY_JSON_ID = jsonObject.getString("id");
                        ARRAY_JSON_USER = jsonObject.getString("user");
                        ARRAY_JSON_DATETIME = jsonObject.getString("datetime");
                        ARRAY_JSON_EDITDATETIME = jsonObject.getString("editdatetime");
                        ARRAY_JSON_TYPE = jsonObject.getInt("type");
                        ARRAY_JSON_TEXT = jsonObject.getString("text");
                        ARRAY_JSON_EXTRA = jsonObject.getString("extra");
                        ARRAY_JSON_TAGS = jsonObject.getString("tags");
                        ARRAY_JSON_LIKES = jsonObject.getInt("likes");
                        ARRAY_JSON_COMMENTS = jsonObject.getInt("comments");
                        ARRAY_JSON_LIKEUSER = jsonObject.getInt("likeuser");
                        ARRAY_JSON_SHARED = jsonObject.getInt("shared");

                        /*USER PARSING*/
                        user.set_id(jsonObject.getString("user"));
                        user.set_displayname(jsonObject.getString("displayname"));
                        user.set_familyname(jsonObject.getString("familyname"));
                        user.set_givenname(jsonObject.getString("givenname"));
                        user.set_photo(jsonObject.getString("photo"));
                        user.set_creativename(jsonObject.getString("creativename"));
                        user.set_creativephoto(jsonObject.getString("creativephoto"));
                        user.set_creativenickname(jsonObject.getString("creativenickname"));

                        //CHECK PRESENCE IN LIST POST (BY ID)
                        for (int j = 0; j < list_post.size(); j++) {
                            if (list_post.get(j).id.equals(ARRAY_JSON_ID)) {
                                duplicated_loadmorepost = true;
                            }
                        }

                        //IF EXIST STOP
                        if (duplicated_loadmorepost) {
                            // Returning here rather than skipping means posts after a duplicate in
                            // the same response are never added.
                            return false;
                        }

                        /*POST INFO*/
                        post.id = ARRAY_JSON_ID;
                        post.user = ARRAY_JSON_USER;
                        post.datetime = ARRAY_JSON_DATETIME;
                        post.editdatetime = ARRAY_JSON_EDITDATETIME;
                        post.type = ARRAY_JSON_TYPE;
                        post.text = ARRAY_JSON_TEXT;
                        post.extra = ARRAY_JSON_EXTRA;
                        post.tags = ARRAY_JSON_TAGS;
                        post.likes = ARRAY_JSON_LIKES;
                        post.comments = ARRAY_JSON_COMMENTS;
                        post.likeuser = ARRAY_JSON_LIKEUSER;
                        post.shared = ARRAY_JSON_SHARED;

                        // Both adds must stay together. Adding to only one list would misalign
                        // every later index between posts and users.
                        list_post.add(post);
                        list_user.add(user);
                    }
                }

                return true;
            }

        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "loadmore_postjsonarray", e.getMessage(), 1,false, accountactivity.activitystatus);
        }

        return false;
    }

    /**
     * Builds the background task that likes a post. It makes two attempts with a serverurl_sleep
     * pause between them, then always sends handler_insertpostlike a message with "position" and
     * "action" (0 on success, 1 on failure), including when an exception is thrown.
     */
    private Runnable runnable_insertpostlike(final int position, ClsPost post) {
        return () -> {
            Bundle bundledata = new Bundle();
            Message messagecallback = Message.obtain();

            try {
                running_insertremovepostlike = true;

                if (run_insertpostlike(position, post)) {
                    bundledata.putInt("action", 0);
                    //OK EXECUTED
                } else {
                    // Thread.sleep blocks the calling thread, so this must not run on the main
                    // thread. An interrupt throws, and the catch reports action 1.
                    Thread.sleep(accountactivity.getResources().getInteger(R.integer.serverurl_sleep));
                    //SECOND TRY
                    if (run_insertpostlike(position, post)) {
                        bundledata.putInt("action", 0);
                        //OK EXECUTED SECOND TRY
                    } else {
                        bundledata.putInt("action", 1);
                        //NOT EXECUTED AFTER SECOND TRY
                    }
                }

                bundledata.putInt("position", position);

                messagecallback.setData(bundledata);
                handler_insertpostlike.sendMessage(messagecallback);

            } catch (Exception e) {
                bundledata.putInt("action", 1);
                bundledata.putInt("position", position);

                messagecallback.setData(bundledata);
                handler_insertpostlike.sendMessage(messagecallback);

                new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "runnable_insertpostlike", e.getMessage(), 2,false, accountactivity.activitystatus);
            }

            // The flag is cleared only after sendMessage, so the handler can already be running
            // while it is still true.
            running_insertremovepostlike = false;
        };
    }

    /**
     * Sends the like to insert_likepost.php. Only a body of exactly "Ok" counts as success. A post
     * with a null or empty id sends nothing and returns false. A null post throws and is logged.
     */
    private boolean run_insertpostlike(final int position, ClsPost post) {
        HttpURLConnection urlConnection;
        BufferedReader bufferedReader;
        OutputStreamWriter outputStreamWriter;
        String RESPONSE_INSERTPOSTLIKE;

        try {
            if (post.id != null && !post.id.isEmpty()) {
                ClsUser user = accountactivity.userutility.get_signinuser(accountactivity.signin);

                String URL_INSERTPOSTLIKE = accountactivity.getResources().getString(R.string.serverurl_phplike) + "insert_likepost.php";

                // The public name and photo of the signed-in user are sent with the like, along
                // with post.user as the owner.
                String postData = "control=" + Uri.encode(new ClsServerControl(accountactivity).get_control()) +
                        "&user=" + Uri.encode(accountactivity.signin.get_id()) +
                        "&post=" + Uri.encode(post.id) +
                        "&userdisplayname=" + Uri.encode(accountactivity.userutility.get_publicname(user)) +
                        "&userphoto=" + Uri.encode(accountactivity.userutility.get_publicphoto(user)) +
                        "&postuser=" + Uri.encode(post.user);

                URL insertpostlike_url = new URL(URL_INSERTPOSTLIKE);

                urlConnection = (HttpURLConnection) insertpostlike_url.openConnection();
                urlConnection.setConnectTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setReadTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setDoInput(true);

                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");

                outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStreamWriter.write(postData);
                outputStreamWriter.flush();
                outputStreamWriter.close();

                bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                StringBuilder resultPostLike = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    resultPostLike.append(line);
                }
                bufferedReader.close();
                urlConnection.disconnect();

                RESPONSE_INSERTPOSTLIKE = resultPostLike.toString();

                resultPostLike.setLength(0);

                // The comparison is exact and case-sensitive. Because readLine drops line breaks,
                // a body of "Ok" followed by a newline still matches.
                if (RESPONSE_INSERTPOSTLIKE.equals("Ok")) {
                    // The list entry at the mapped position is updated, not the post argument.
                    // likes is incremented locally without re-reading the server count.
                    list_post.get(get_reallistposition(position)).likeuser = 1;
                    list_post.get(get_reallistposition(position)).likes++;
                    // The cache is written after the in-memory change so the cached count and flag
                    // match what the list shows.
                    update_cacheuserpost();
                    update_cachepost(list_post.get(get_reallistposition(position)));
                    return true;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "run_insertpostlike", e.getMessage(), 2,false, accountactivity.activitystatus);
        }

        return false;
    }

    /**
     * Same two-attempt flow as the insert runnable, reporting to handler_removepostlike with the
     * same "action" and "position" keys.
     */
    private Runnable runnable_removepostlike(final int position, ClsPost post) {
         return () -> {
            Bundle bundledata = new Bundle();
            Message messagecallback = Message.obtain();

            try {
                running_insertremovepostlike = true;

                if (run_removepostlike(position, post)) {
                    bundledata.putInt("action", 0);
                    //OK EXECUTED
                } else {
                    Thread.sleep(accountactivity.getResources().getInteger(R.integer.serverurl_sleep));
                    //SECOND TRY
                    if (run_removepostlike(position, post)) {
                        bundledata.putInt("action", 0);
                        //OK EXECUTED SECOND TRY
                    } else {
                        bundledata.putInt("action", 1);
                        //NOT EXECUTED AFTER SECOND TRY
                    }
                }

                bundledata.putInt("position", position);

                messagecallback.setData(bundledata);
                handler_removepostlike.sendMessage(messagecallback);

            } catch (Exception e) {
                bundledata.putInt("action", 1);
                bundledata.putInt("position", position);

                messagecallback.setData(bundledata);
                handler_removepostlike.sendMessage(messagecallback);

                new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "runnable_removepostlike", e.getMessage(), 2,false, accountactivity.activitystatus);
            }

            running_insertremovepostlike = false;
        };
    }

    /**
     * Sends the unlike to remove_likepost.php. Only "Ok" counts as success. Unlike insert, only
     * user and post ids are sent.
     */
    private boolean run_removepostlike(final int position, ClsPost post) {
        HttpURLConnection urlConnection;
        BufferedReader bufferedReader;
        OutputStreamWriter outputStreamWriter;
        String RESPONSE_REMOVEPOSTLIKE;

        try {
            if (post.id != null && !post.id.isEmpty()) {
                String URL_REMOVEPOSTLIKE = accountactivity.getResources().getString(R.string.serverurl_phplike) + "remove_likepost.php";

                String postData = "control=" + Uri.encode(new ClsServerControl(accountactivity).get_control()) +
                        "&user=" + Uri.encode(accountactivity.signin.get_id()) +
                        "&post=" + Uri.encode(post.id);

                URL removepostlike_url = new URL(URL_REMOVEPOSTLIKE);

                urlConnection = (HttpURLConnection) removepostlike_url.openConnection();
                urlConnection.setConnectTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setReadTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setDoInput(true);

                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");

                outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStreamWriter.write(postData);
                outputStreamWriter.flush();
                outputStreamWriter.close();

                bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                StringBuilder resultRemovePostLike = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    resultRemovePostLike.append(line);
                }
                bufferedReader.close();
                urlConnection.disconnect();

                RESPONSE_REMOVEPOSTLIKE = resultRemovePostLike.toString();

                resultRemovePostLike.setLength(0);

                if (RESPONSE_REMOVEPOSTLIKE.equals("Ok")) {
                    list_post.get(get_reallistposition(position)).likeuser = 0;
                    list_post.get(get_reallistposition(position)).likes--;
                    // Clamps at zero so a local count that was already 0, e.g. stale from cache,
                    // does not become -1 after an unlike.
                    if (list_post.get(get_reallistposition(position)).likes < 0) {
                        list_post.get(get_reallistposition(position)).likes = 0;
                    }
                    update_cacheuserpost();
                    update_cachepost(list_post.get(get_reallistposition(position)));
                    return true;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "run_removepostlike", e.getMessage(), 2, false, accountactivity.activitystatus);
        }

        return false;
    }

    /**
     * Same two-attempt flow as the post-like runnables, reporting to handler_insertwallpaperlike
     * and sharing running_insertremovepostlike with them.
     */
    private Runnable runnable_insertwallpaperlike(final int position, final String wallpaperid, ClsPost post) {
        return () -> {
            Bundle bundledata = new Bundle();
            Message messagecallback = Message.obtain();

            try {
                running_insertremovepostlike = true;

                if (run_insertwallpaperlike(position, wallpaperid, post)) {
                    bundledata.putInt("action", 0);
                    //OK EXECUTED
                } else {
                    Thread.sleep(accountactivity.getResources().getInteger(R.integer.serverurl_sleep));
                    //SECOND TRY
                    if (run_insertwallpaperlike(position, wallpaperid, post)) {
                        bundledata.putInt("action", 0);
                        //OK EXECUTED SECOND TRY
                    } else {
                        bundledata.putInt("action", 1);
                        //NOT EXECUTED AFTER SECOND TRY
                    }
                }

                bundledata.putInt("position", position);

                messagecallback.setData(bundledata);
                handler_insertwallpaperlike.sendMessage(messagecallback);

            } catch (Exception e) {
                bundledata.putInt("action", 1);
                bundledata.putInt("position", position);

                messagecallback.setData(bundledata);
                handler_insertwallpaperlike.sendMessage(messagecallback);

                new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "runnable_insertwallpaperlike", e.getMessage(), 2,false, accountactivity.activitystatus);
            }

            running_insertremovepostlike = false;
        };
    }

    /**
     * Likes a wallpaper identified by wallpaperid, which is passed separately from post.id. post
     * supplies only the owner sent as wallpaperuser. Here a null post is rejected up front and
     * returns false without a request.
     */
    private boolean run_insertwallpaperlike(final int position, final String wallpaperid, ClsPost post) {
        HttpURLConnection urlConnection;
        BufferedReader bufferedReader;
        OutputStreamWriter outputStreamWriter;
        String RESPONSE_INSERTWALLPAPERLIKE;

        try {
            if (wallpaperid != null && !wallpaperid.isEmpty() && post != null) {
                ClsUser user = accountactivity.userutility.get_signinuser(accountactivity.signin);

                String URL_INSERTWALLPAPERLIKE = accountactivity.getResources().getString(R.string.serverurl_phplike) + "insert_likewallpaper.php";

                String postData = "control=" + Uri.encode(new ClsServerControl(accountactivity).get_control()) +
                        "&user=" + Uri.encode(accountactivity.signin.get_id()) +
                        "&wallpaper=" + Uri.encode(wallpaperid) +
                        "&userdisplayname=" + Uri.encode(accountactivity.userutility.get_publicname(user)) +
                        "&userphoto=" + Uri.encode(accountactivity.userutility.get_publicphoto(user)) +
                        "&wallpaperuser=" + Uri.encode(post.user);

                URL insertwallpaperlike_url = new URL(URL_INSERTWALLPAPERLIKE);

                urlConnection = (HttpURLConnection) insertwallpaperlike_url.openConnection();
                urlConnection.setConnectTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setReadTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setDoInput(true);

                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");

                outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStreamWriter.write(postData);
                outputStreamWriter.flush();
                outputStreamWriter.close();

                bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                StringBuilder resultInsertWallpaperLike = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    resultInsertWallpaperLike.append(line);
                }
                bufferedReader.close();
                urlConnection.disconnect();

                RESPONSE_INSERTWALLPAPERLIKE = resultInsertWallpaperLike.toString();

                resultInsertWallpaperLike.setLength(0);

                // The post in the list is updated as for a post like, but the cache goes to the
                // wallpaper entries: the new likes count and a like flag of 1 for this wallpaper
                // id.
                if (RESPONSE_INSERTWALLPAPERLIKE.equals("Ok")) {
                    list_post.get(get_reallistposition(position)).likeuser = 1;
                    list_post.get(get_reallistposition(position)).likes++;
                    update_cacheuserpost();
                    // The count written is the value after the increment, e.g. 4 likes before the
                    // request caches 5.
                    update_cachewallpaperlikes(wallpaperid, (list_post.get(get_reallistposition(position)).likes));
                    update_cachewallpaperlike(wallpaperid, 1);
                    return true;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "run_insertwallpaperlike", e.getMessage(), 2,false, accountactivity.activitystatus);
        }

        return false;
    }

}
