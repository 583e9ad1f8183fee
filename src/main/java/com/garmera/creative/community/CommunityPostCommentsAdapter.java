/*
 * Shows the comments of a community post in a RecyclerView and pages in more of them from the
 * server as the user scrolls to the end. Each comment is paired with its author by index in two
 * parallel lists that the CommunityPost activity passes in. Binding the last row can start a
 * worker thread that posts a paged request and retries once after a pause. The JSON page is parsed
 * and appended on the main thread through a FutureTask while the worker waits, and the whole list
 * is then written to a cache file. A main-looper Handler takes the outcome, sets the retry flags
 * and asks the activity to reload all comments when a duplicate id came back.
 */
package com.garmera.creative.community;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.cls.ClsColorizeChars;
import com.garmera.creative.cls.ClsComment;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsServerControl;
import com.garmera.creative.cls.user.ClsUser;
import com.garmera.creative.search.SearchActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityPostCommentsAdapter extends RecyclerView.Adapter<CommunityPostCommentsAdapter.ViewHolder> {

    /**
     * The two lists are parallel: index i of list_comments is a comment and index i of
     * list_userscomments is its author. They are always appended together, and read by position in
     * onBindViewHolder and update_cachecomments. The adapter keeps the references it is given, so
     * the caller sees the rows that are appended here.
     */
    private final List<ClsComment> list_comments;
    private final List<ClsUser> list_userscomments;
    /**
     * The activity acts as Context for resources, inflation and starting activities, runs work on
     * the UI thread, and holds the shared flags running_inizializecomments and
     * running_updatecachecomments.
     */
    private final CommunityPost communitypost;

    /**
     * running blocks a second worker. failed suppresses one further trigger after an unsuccessful
     * page. duplicated is set when a page holds an id already in the list.
     */
    private boolean running_loadmorecomments, failed_loadmorecomments, duplicated_loadmorecomments;
    /**
     * Time in milliseconds when a page came back with fewer rows than the scroll limit. Paging
     * then waits serverurl_refresh ms unless a refresh stamp is newer.
     */
    private long lastresult_loadmorecomments;
    private Picasso picasso;

    CommunityPostCommentsAdapter(List<ClsComment> comments, List<ClsUser> userscomments, CommunityPost cpst) {

        list_comments = comments;
        list_userscomments = userscomments;
        communitypost = cpst;

        try {

            OkHttpClient okHttpClient = new OkHttpClient();
            // Each adapter builds its own Picasso instance on an OkHttp downloader, and destroy
            // shuts it down.
            picasso = new Picasso.Builder(cpst)
                    .downloader(new OkHttp3Downloader(okHttpClient))
                    .build();

            running_loadmorecomments = false;
            lastresult_loadmorecomments = 0;
            failed_loadmorecomments = false;
            duplicated_loadmorecomments = false;

        } catch (Exception e) {
            // A failure here is logged rather than thrown and leaves picasso null, which destroy
            // checks for.
            new ClsError().add_error(cpst, "CommunityPostCommentsAdapter", "CommunityPostCommentsAdapter", e.getMessage(), 0, true, cpst.activitystatus);
        }
    }

    public void destroy() {

        try {
            // Removing queued messages keeps a late page result from touching the adapter after
            // teardown. A worker thread that is already running is not stopped and can still post
            // afterwards.
            handler_loadmorecomments.removeCallbacksAndMessages(null);
            if (picasso != null) {
                picasso.shutdown();
            }
        } catch (Exception e) {
            new ClsError().add_error(communitypost, "CommunityPostCommentsAdapter", "destroy", e.getMessage(), 0, true, communitypost.activitystatus);
        }

    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        try {

            LayoutInflater inflater = LayoutInflater.from(communitypost);
            View view = inflater.inflate(R.layout.recycler_community_comments, parent, false);
            return new ViewHolder(view);

        } catch (Exception e) {
            new ClsError().add_error(communitypost, "CommunityPostCommentsAdapter", "CommunityPostCommentsAdapter", e.getMessage(), 0, true, communitypost.activitystatus);
            return null;
        }

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {

        try {

            // Paging is checked only when the last row binds, only when the size is a whole
            // multiple of the scroll limit, and only when no load or initial load is running. A
            // short final page ends paging. Example with a limit of 20: 40 comments and position
            // 39 give 40 % 20 == 0, so another page is considered; 47 comments give 7, so it is
            // not.
            if (position == list_comments.size() - 1 && list_comments.size() % communitypost.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0 && !running_loadmorecomments && !communitypost.running_inizializecomments) {

                // A request is made only when serverurl_refresh ms have passed since the last
                // end-of-list result, or when the post, comment or user refresh stamp is newer
                // than that result. While lastresult is 0, the time test passes.
                if ((System.currentTimeMillis() - lastresult_loadmorecomments > communitypost.getResources().getInteger(R.integer.serverurl_refresh)) ||
                        (communitypost.postrefresh.get_lasteditrefresh() > lastresult_loadmorecomments) ||
                        (communitypost.commentrefresh.get_lasteditrefresh() > lastresult_loadmorecomments) ||
                        (communitypost.userrefresh.get_lasteditrefresh() > lastresult_loadmorecomments)) {

                    // A failed page suppresses exactly one trigger, because the else branch clears
                    // the flag so the next qualifying bind tries again. The duplicated flag is
                    // cleared only when the runnable starts.
                    if (!failed_loadmorecomments && !duplicated_loadmorecomments) {
                        // The flag is set before the thread starts, so a bind that comes in
                        // meanwhile cannot start a second worker.
                        running_loadmorecomments = true;
                        new Thread(runnable_loadmorecomments).start();
                    } else {
                        failed_loadmorecomments = false;
                    }

                }

            }

            ClsComment comment = list_comments.get(position);
            ClsUser user = list_userscomments.get(position);

            communitypost.userutility.inizialize_picassophoto(user, picasso, viewHolder.imageviewuser);
            viewHolder.textviewuser.setText(communitypost.userutility.get_publicname(user));
            viewHolder.textviewnickname.setText(communitypost.userutility.get_publicnickname(user));

            if (comment.datetime != null && !comment.datetime.isEmpty()) {
                // datetime holds Unix seconds as text, so it is scaled to milliseconds:
                // "1700000000" becomes 1700000000000. Non-numeric text throws into the outer
                // catch, which leaves the rest of this row unbound.
                java.util.Date date = new java.util.Date(Long.parseLong(comment.datetime) * 1000);
                DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                viewHolder.textviewdatetime.setText(df.format(date));
            } else {
                // Cleared explicitly because holders are recycled, so a previous row's date would
                // otherwise stay visible.
                viewHolder.textviewdatetime.setText("");
            }

            if (comment.text != null && !comment.text.isEmpty()) {
                viewHolder.textview.setText(comment.text);
                viewHolder.linearlayout.setVisibility(LinearLayout.VISIBLE);
            } else {
                // A comment with no text hides its whole text block instead of showing an empty
                // one.
                viewHolder.linearlayout.setVisibility(LinearLayout.GONE);
            }

            // Listeners are replaced on every bind so that each captures this position's comment.
            // Tapping the avatar opens the author screen by user id.
            viewHolder.imageviewuser.setOnClickListener(view -> {
                try {

                    Intent intent = new Intent(communitypost, AuthorActivity.class);
                    intent.putExtra("id", comment.user);
                    communitypost.startActivity(intent);

                } catch (Exception e) {
                    new ClsError().add_error(communitypost, "CommunityPostCommentsAdapter", "onClick", e.getMessage(), 2, true, communitypost.activitystatus);
                }
            });

            viewHolder.imageviewmore.setOnClickListener(view -> {
                try {

                    // Hands the comment's fields to the bottom sheet under the same key names as
                    // the server JSON.
                    Bundle bundle_content = new Bundle();
                    bundle_content.putString("id", comment.id);
                    bundle_content.putString("user", comment.user);
                    bundle_content.putString("post", comment.reference);
                    bundle_content.putString("datetime", comment.datetime);
                    bundle_content.putString("text", comment.text);

                    BottomSheetDialogFragment bottomSheetDialogFragment = CommunityPostCommentsBottomsheet.newInstance();
                    bottomSheetDialogFragment.setArguments(bundle_content);
                    bottomSheetDialogFragment.show(communitypost.getSupportFragmentManager(), "");

                } catch (Exception e) {
                    new ClsError().add_error(communitypost, "CommunityPostCommentsAdapter", "onClick", e.getMessage(), 2, true, communitypost.activitystatus);
                }
            });

        } catch (Exception e) {
            new ClsError().add_error(communitypost, "CommunityPostCommentsAdapter", "onBindViewHolder", e.getMessage(), 0, true, communitypost.activitystatus);
        }

    }

    @Override
    public int getItemCount() {
        return list_comments.size();
    }

    /**
     * Inner class, so the link callback can reach communitypost.
     */
    public class ViewHolder extends RecyclerView.ViewHolder  {

        private LinearLayout linearlayout;
        private CircleImageView imageviewuser;
        private TextView textviewuser, textviewnickname, textviewdatetime, textview;
        private ImageView imageviewmore;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            try {

                linearlayout = (LinearLayout) itemView.findViewById(R.id.linearlayout_comments);
                imageviewuser = (CircleImageView) itemView.findViewById(R.id.imageviewuser_comments);
                textviewuser = (TextView) itemView.findViewById(R.id.textviewuser_comments);
                textviewnickname = (TextView) itemView.findViewById(R.id.textviewusernick_comments);
                textviewdatetime = (TextView) itemView.findViewById(R.id.textviewdatetime_post);
                imageviewmore = (ImageView) itemView.findViewById(R.id.imageviewmore_comments);
                textview = (TextView) itemView.findViewById(R.id.textview_comments);

                // The colorizer is attached once per holder, and its callback receives the tapped
                // token. "#" opens search on tab 1, "@" opens the author by nickname, and http or
                // https links open through ACTION_VIEW. replace strips every occurrence of the
                // marker, so "#a#b" searches "ab".
                new ClsColorizeChars(communitypost, textview, true, true, true, text -> {
                    try {

                        if (text.startsWith("#")) {

                            String main = text.replace("#", "");
                            Bundle bundle = new Bundle();
                            bundle.putString("search", main);
                            bundle.putInt("tab",1);
                            Intent intent = new Intent(communitypost, SearchActivity.class);
                            intent.putExtras(bundle);
                            communitypost.startActivity(intent);

                        } else if (text.startsWith("@")) {

                            String main = text.replace("@", "");
                            Intent intent = new Intent(communitypost, AuthorActivity.class);
                            intent.putExtra("creativenickname", main);
                            communitypost.startActivity(intent);

                        } else if (text.toLowerCase().startsWith("http://") || text.toLowerCase().startsWith("https://")) {

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
                            communitypost.startActivity(intent);

                        }

                    } catch (Exception e) {
                        new ClsError().add_error(communitypost, "CommunityPostCommentsAdapter", "ViewHolder", e.getMessage(), 0, true, communitypost.activitystatus);
                    }
                });

            } catch (Exception e) {
                new ClsError().add_error(communitypost, "CommunityPostCommentsAdapter", "ViewHolder", e.getMessage(), 0, true, communitypost.activitystatus);
            }

        }

    }

    /**
     * Runs on a worker thread and tries one page. If that fails without a duplicate, it sleeps
     * serverurl_sleep ms and retries once. It sends action 0 with the earlier size, or action 1.
     */
    private final Runnable runnable_loadmorecomments = new Runnable() {
        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                running_loadmorecomments = true;
                // Cleared at start so a duplicate from a previous run does not decide this one.
                duplicated_loadmorecomments = false;

                // With a null list no message is sent, and only the running flag is reset below.
                if (list_comments != null) {

                    // The size before loading lets the handler count how many rows the page added.
                    int commentssizebefore = list_comments.size();

                    if (run_loadmorecomments()) {
                        bundle.putInt("action",0);
                        bundle.putInt("commentssizebefore", commentssizebefore);
                    } else {

                        if (!duplicated_loadmorecomments) {

                            Thread.sleep(communitypost.getResources().getInteger(R.integer.serverurl_sleep));

                            if (run_loadmorecomments()) {
                                bundle.putInt("action",0);
                                bundle.putInt("commentssizebefore", commentssizebefore);
                            } else {
                                bundle.putInt("action",1);
                            }

                        } else {
                            bundle.putInt("action",1);
                        }

                    }

                    message.setData(bundle);
                    handler_loadmorecomments.sendMessage(message);

                }

            } catch (Exception e) {

                // Even after an exception, action 1 is sent so the handler still updates the flags
                // and the view.
                bundle.putInt("action",1);
                message.setData(bundle);
                handler_loadmorecomments.sendMessage(message);

                new ClsError().add_error(communitypost, "CommunityPostCommentsAdapter", "runnable_loadmorecomments", e.getMessage(), 1, false, communitypost.activitystatus);
            }

            // Reached on every path because the catch absorbs exceptions, so paging can be
            // triggered again.
            running_loadmorecomments = false;
        }
    };

    /**
     * Runs on the main looper, so flag changes and notifyDataSetChanged happen on the UI thread.
     */
    private final Handler handler_loadmorecomments = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message message) {

            try {

                Bundle bundle = message.getData();
                int status = bundle.getInt("action");
                // Assumes failure first. Only action 0 with a non-empty list clears the flag.
                failed_loadmorecomments = true;

                switch (status) {

                    case 0:

                        if (list_comments != null && list_comments.size() > 0) {
                            int commentssizebefore = bundle.getInt("commentssizebefore");
                            // Fewer new rows than the limit means the server had no more, so the
                            // time is stamped to pause paging. Example with a limit of 20 and 40
                            // rows before: 47 rows now gives 7 < 20 and stamps. 60 rows gives 20,
                            // which does not stamp, so binding row 59 can page again since 60 % 20
                            // == 0.
                            if (list_comments.size() - commentssizebefore < communitypost.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                lastresult_loadmorecomments = System.currentTimeMillis();
                            }

                            failed_loadmorecomments = false;
                        }

                        break;

                    case 1:

                        // On a duplicate, the activity reloads the comments. Any other failure is
                        // logged.
                        if (duplicated_loadmorecomments) {
                            communitypost.reinizialize_comments();
                        } else {
                            new ClsError().add_error(communitypost, "CommunityPostCommentsAdapter", "handler_loadmorecomment", "Handler received error from runnable", 1, true, communitypost.activitystatus);
                        }

                }

                // Called for every result, whether success or failure.
                notifyDataSetChanged();

            } catch (Exception e) {
                new ClsError().add_error(communitypost, "CommunityPostCommentsAdapter", "handler_loadmorecomment", e.getMessage(), 1, true, communitypost.activitystatus);
            }

            super.handleMessage(message);
        }

    };

    /**
     * Returns true only when a non-empty list had a parsed page appended with no duplicate. An
     * empty list, a network error or a parse error gives false. It blocks on network I/O and then
     * on the main-thread task.
     */
    private boolean run_loadmorecomments() {

        try {

            if (list_comments != null && list_comments.size() > 0) {

                //create serverurl post
                String serverurl_post = "control=" + Uri.encode(new ClsServerControl(communitypost).get_control()) + communitypost.SERVERPOST_COMMENTPOST +
                        "&lastlimit=" + list_comments.size() + "&limit=" + communitypost.getResources().getInteger(R.integer.serverurl_scrolllimit);

                //connect to server
                URL url = new URL(communitypost.SERVERURL_COMMENTPOST);
                // The form body is control, then the activity's fixed parameters, then lastlimit
                // as the current size used as an offset, and limit as the page size. Example: 40
                // comments with a limit of 20 send lastlimit=40&limit=20.
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                // The same resource value, in milliseconds, bounds both connecting and each read.
                httpURLConnection.setConnectTimeout(communitypost.getResources().getInteger(R.integer.serverurl_timeout)); //milliseconds
                httpURLConnection.setReadTimeout(communitypost.getResources().getInteger(R.integer.serverurl_timeout));
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);

                //send post
                httpURLConnection.setRequestMethod("POST");
                // Lines are joined without separators, which JSON parsing tolerates.
                StringBuilder stringBuilder = new StringBuilder();
                try {
                    try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(httpURLConnection.getOutputStream())) {
                        outputStreamWriter.write(serverurl_post);
                        outputStreamWriter.flush();
                    }

                    //get result stream
                    try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()))) {
                        String line;

                        //get result content
                        while ((line = bufferedReader.readLine()) != null) {
                            stringBuilder.append(line);
                        }
                    }
                } finally {
                    // Runs even when writing or reading throws, so the connection is always
                    // released.
                    httpURLConnection.disconnect();
                }

                //analyze received data
                // The page is parsed on the main thread, where the adapter reads the lists, and
                // the adapter is told of the new rows in the same step.
                FutureTask<Boolean> task_loadmore = new FutureTask<>(() -> {
                    boolean loaded = loadmore_commentsjsonarray(stringBuilder.toString());
                    notifyDataSetChanged();
                    return loaded;
                });
                communitypost.runOnUiThread(task_loadmore);
                // get blocks this worker until the main thread has run the task. An exception
                // inside the task arrives as ExecutionException and is caught below.
                boolean result = task_loadmore.get();

                //update cache data
                if (result) {
                    // Written from the worker thread, and only after a page was appended without a
                    // duplicate.
                    update_cachecomments();
                }

                return result;

            }

        } catch (Exception e) {
            new ClsError().add_error(communitypost, "PostCardcommentssAdapter", "run_loadmorecomments", e.getMessage(), 1, false, communitypost.activitystatus);
        }

        return false;
    }

    /**
     * Expects a JSON array of objects that each carry all the keys read below. A missing key
     * throws JSONException, which returns false. An empty array "[]" returns true and adds
     * nothing.
     */
    private boolean loadmore_commentsjsonarray(String jsonarray) {

        try {

            if (list_comments != null && list_userscomments != null && jsonarray != null && !jsonarray.isEmpty()) {

                JSONArray array = new JSONArray(jsonarray);
                for (int contcomments = 0; contcomments < array.length(); contcomments++) {

                    //get current json comment
                    JSONObject jsonObject = array.getJSONObject(contcomments);

                    //get comment properties
                    ClsComment comment = new ClsComment();
                    ClsUser user = new ClsUser(communitypost);
                    // The "user" value fills both the comment's user and the author's id.
                    comment.id = jsonObject.getString("id");
                    comment.user = jsonObject.getString("user");
                    comment.reference = jsonObject.getString("post");
                    comment.datetime = jsonObject.getString("datetime");
                    comment.text = jsonObject.getString("text");
                    user.set_id(jsonObject.getString("user"));
                    user.set_displayname(jsonObject.getString("displayname"));
                    user.set_familyname(jsonObject.getString("familyname"));
                    user.set_givenname(jsonObject.getString("givenname"));
                    user.set_photo(jsonObject.getString("photo"));
                    user.set_creativename(jsonObject.getString("creativename"));
                    user.set_creativephoto(jsonObject.getString("creativephoto"));
                    user.set_creativenickname(jsonObject.getString("creativenickname"));

                    //check for duplicated comment
                    for (int contcomment = 0; contcomment < list_comments.size(); contcomment++) {
                        // Each new id is compared against every row, including rows appended
                        // earlier from this same page.
                        if (list_comments.get(contcomment).id.equals(comment.id)) {
                            duplicated_loadmorecomments = true;
                        }
                    }

                    //return if found duplicated comment
                    if (duplicated_loadmorecomments) {
                        // Stops at the first duplicate. Rows appended before it in this page stay
                        // in the lists.
                        return false;
                    }

                    //add new comment and new user
                    list_comments.add(comment);
                    list_userscomments.add(user);

                }

                return true;

            }

        } catch (Exception e) {
            new ClsError().add_error(communitypost, "CommunityPostCommentsAdapter", "loadmore_commentjsonarray", e.getMessage(), 1, false, communitypost.activitystatus);
        }

        return false;
    }

    /**
     * Rewrites the cache file with every row, serialised as one JSON array that uses the same keys
     * the server page has.
     */
    private void update_cachecomments() {

        try {

            // If another update is running, this call is skipped rather than queued.
            if (!communitypost.running_updatecachecomments) {

                communitypost.running_updatecachecomments = true;

                if (list_comments != null && list_userscomments != null) {

                    //create cache json
                    JSONArray jsonarray = new JSONArray();
                    // Iterates by index and pairs each comment with the author at the same
                    // position.
                    for (int contcomment = 0; contcomment < list_comments.size(); contcomment++) {

                        JSONObject jsonobject = new JSONObject();
                        jsonobject.put("id", list_comments.get(contcomment).id);
                        jsonobject.put("user", list_comments.get(contcomment).user);
                        jsonobject.put("post", list_comments.get(contcomment).reference);
                        jsonobject.put("datetime", list_comments.get(contcomment).datetime);
                        jsonobject.put("text", list_comments.get(contcomment).text);
                        jsonobject.put("displayname", list_userscomments.get(contcomment).get_displayname());
                        jsonobject.put("familyname", list_userscomments.get(contcomment).get_familyname());
                        jsonobject.put("givenname", list_userscomments.get(contcomment).get_givenname());
                        jsonobject.put("photo", list_userscomments.get(contcomment).get_photo());
                        jsonobject.put("creativename", list_userscomments.get(contcomment).get_creativename());
                        jsonobject.put("creativephoto", list_userscomments.get(contcomment).get_creativephoto());
                        jsonobject.put("creativenickname", list_userscomments.get(contcomment).get_creativenickname());
                        jsonarray.put(jsonobject);

                    }

                    //create cache folder
                    File folder = new File(communitypost.CACHEFOLDERPATH_COMMENTPOST);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }

                    //delete old cache file
                    File file = new File(communitypost.CACHEFILEPATH_COMMENTSPOST);
                    if (file.exists()) {
                        // The old file is deleted first so that createNewFile can succeed. If it
                        // returns false, nothing is written.
                        file.delete();
                    }

                    //create cache file
                    if (file.createNewFile()) {
                        try (FileOutputStream fileOutputStream = new FileOutputStream(file);
                             OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream)) {
                            outputStreamWriter.append(jsonarray.toString());
                            outputStreamWriter.flush();
                        }
                    }

                }

                // Both the normal path and the catch clear the flag, so later updates are not
                // blocked.
                communitypost.running_updatecachecomments = false;

            }

        } catch (Exception e) {
            communitypost.running_updatecachecomments = false;
            new ClsError().add_error(communitypost, "CommunityAdapter", "update_cachecomment", e.getMessage(), 1, false, communitypost.activitystatus);
        }

    }

}
