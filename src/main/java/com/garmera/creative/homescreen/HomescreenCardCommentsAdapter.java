/*
 * Shows the comments of a home screen card in a RecyclerView and loads further pages of comments
 * from the server as the user scrolls. Binding the last row of a full page starts a background
 * thread that POSTs for the next page. The reply is parsed on the main thread into two parallel
 * lists, where the comment at index i belongs to the user at index i, and the whole list is then
 * written back to a JSON cache file. A main-looper Handler receives the outcome and updates four
 * paging flags, which decide whether the next bind may start another load.
 */
package com.garmera.creative.homescreen;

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
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both lists are owned by the card and shared with it, and this adapter appends to them. They must
 * stay the same length, because a bind reads the same position from each.
 */
public class HomescreenCardCommentsAdapter extends RecyclerView.Adapter<HomescreenCardCommentsAdapter.ViewHolder>  {

    private final HomescreenCard homescreencard;
    private final List<ClsComment> list_comments;
    private final List<ClsUser> list_userscomments;
    private Picasso picasso;

    /**
     * True while a page load is queued or running. It is set on the main thread before the thread
     * starts, so repeated binds of the last row start only one load.
     */
    private boolean running_loadmorecomments;
    /**
     * Time in milliseconds of the last load that returned less than a full page, or 0 before that.
     * A bind compares it with the refresh interval and with the card's refresh timestamps.
     */
    private long lastresult_loadmorecomments;
    /**
     * Set by the handler on every result and cleared only after a successful, non-empty load.
     * While it is set, the next qualifying bind clears it instead of loading, so one trigger is
     * skipped after a failure.
     */
    private boolean failed_loadmorecomments;
    /**
     * Set when a fetched comment id is already in the list. It blocks further loads until the
     * runnable clears it at its next start.
     */
    private boolean duplicated_loadmorecomments;

    /**
     * The lists are kept by reference, not copied, so rows the card adds to them show up here
     * after a notify. Picasso is built here with an OkHttp downloader and stopped in destroy.
     */
    HomescreenCardCommentsAdapter(List<ClsComment> comments, List<ClsUser> userscomments, HomescreenCard homescreencontext){
        this.list_comments = comments;
        this.list_userscomments = userscomments;
        this.homescreencard = homescreencontext;

        try {
            OkHttpClient okhttpclient = new OkHttpClient();
            this.picasso = new Picasso.Builder(this.homescreencard).downloader(new OkHttp3Downloader(okhttpclient)).build();

            this.running_loadmorecomments = false;
            this.lastresult_loadmorecomments = 0;
            this.failed_loadmorecomments = false;
            this.duplicated_loadmorecomments = false;
        }
        catch (Exception e) {
            new ClsError().add_error(this.homescreencard, "HomescreenCardCommentsAdapter", "HomescreenCardCommentsAdapter", e.getMessage(), 0, true, this.homescreencard.activitystatus) ;
        }
    }

    /**
     * Removes pending load results so the handler does not touch the lists or views after
     * teardown, then shuts down this adapter's Picasso.
     */
    public void destroy() {
        try {
            this.handler_loadmorecomments.removeCallbacksAndMessages(null);
            this.picasso.shutdown();
        }
        catch (Exception e) {
            new ClsError().add_error(this.homescreencard, "HomescreenCardCommentsAdapter", "destroy", e.getMessage(), 0, true, this.homescreencard.activitystatus);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout linearlayout;
        private CircleImageView imageviewuser;
        private TextView textviewuser;
        private TextView textviewnickname;
        private TextView textviewdatetime;
        private ImageView imageviewmore;
        private TextView textview;

        public ViewHolder(View itemview) {
            super(itemview);

            try {
                this.linearlayout = (LinearLayout) itemview.findViewById(R.id.linearlayout_comments);
                this.imageviewuser = (CircleImageView) itemview.findViewById(R.id.imageviewuser_comments);
                this.textviewuser = (TextView) itemview.findViewById(R.id.textviewuser_comments);
                this.textviewnickname = (TextView) itemview.findViewById(R.id.textviewusernick_comments);
                this.textviewdatetime = (TextView) itemview.findViewById(R.id.textviewdatetime_post);
                this.imageviewmore = (ImageView) itemview.findViewById(R.id.imageviewmore_comments);
                this.textview = (TextView) itemview.findViewById(R.id.textview_comments);

                // The callback receives the tapped token of the comment text. replace removes
                // every '#' or '@' in the token, not only the first, so "#art#x" becomes "artx". A
                // tag opens SearchActivity on tab 4, a mention opens AuthorActivity by nickname,
                // and an http or https link opens the system viewer. Any other token is ignored.
                new ClsColorizeChars(homescreencard, this.textview, true, true, true, selectedtext -> {
                    try {
                        if (selectedtext.startsWith("#")) {
                            String keyword = selectedtext.replace("#", "");

                            Bundle bundle = new Bundle();
                            bundle.putString("search", keyword);
                            bundle.putInt("tab", 4);
                            Intent in = new Intent(homescreencard, SearchActivity.class);
                            in.putExtras(bundle);
                            homescreencard.startActivity(in);
                        }
                        else if (selectedtext.startsWith("@")) {
                            String keyword = selectedtext.replace("@", "");

                            Intent in = new Intent(homescreencard, AuthorActivity.class);
                            in.putExtra("creativenickname", keyword);
                            homescreencard.startActivity(in);
                        }
                        else if (selectedtext.toLowerCase().startsWith("http://") || selectedtext.toLowerCase().startsWith("https://")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedtext));
                            homescreencard.startActivity(intent);
                        }
                    }
                    catch (Exception e) {
                        new ClsError().add_error(homescreencard, "HomescreenCardCommentsAdapter", "ViewHolder", e.getMessage(), 0, true, homescreencard.activitystatus );
                    }
                });
            }
            catch (Exception e) {
                new ClsError().add_error(homescreencard, "HomescreenCardCommentsAdapter", "ViewHolder", e.getMessage(), 0, true, homescreencard.activitystatus );
            }
        }
    }

    /**
     * Returns null if inflation throws. The error is only logged.
     */
    @Override
    public HomescreenCardCommentsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HomescreenCardCommentsAdapter.ViewHolder viewholder = null;

        try {
            View view = LayoutInflater.from(this.homescreencard).inflate(R.layout.recycler_community_comments,parent,false);
            viewholder = new HomescreenCardCommentsAdapter.ViewHolder(view);
        }
        catch (Exception e) {
            new ClsError().add_error(this.homescreencard, "HomescreenCardCommentsAdapter", "HomescreenCardCommentsAdapter", e.getMessage(), 0, true, this.homescreencard.activitystatus);
        }
        return viewholder;
    }

    /**
     * Besides filling the row, this is where paging starts. It fires only when the last row is
     * bound and the list size is an exact multiple of the scroll limit. With a limit of 20, a size
     * of 40 bound at position 39 qualifies, while a size of 35 means the last page was short and
     * no load is tried.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewholder, int position) {

        try {
            if (position == this.list_comments.size() - 1 && this.list_comments.size()  % this.homescreencard.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0){
                // Stays out of the way of a running load and of the card's own first load of
                // comments.
                if (!this.running_loadmorecomments && !this.homescreencard.running_inizializecomments) {
                    // A load may run when the refresh interval has passed since the last short
                    // page, or when any of the card's home screen, comment or user refresh
                    // timestamps is newer than that result. When lastresult is 0, any positive
                    // interval passes.
                    if ((System.currentTimeMillis() - this.lastresult_loadmorecomments > this.homescreencard.getResources().getInteger(R.integer.serverurl_refresh)) || (this.homescreencard.homescreenrefresh.get_lasteditrefresh() > this.lastresult_loadmorecomments) || (this.homescreencard.commentrefresh.get_lasteditrefresh() > this.lastresult_loadmorecomments) || (this.homescreencard.userrefresh.get_lasteditrefresh() > this.lastresult_loadmorecomments)) {
                        // A set duplicated flag is not cleared here, so loads stay blocked while
                        // it remains set. A set failed flag costs exactly one skipped trigger.
                        if (!this.failed_loadmorecomments && !this.duplicated_loadmorecomments) {
                            // The flag is set before the thread starts because the thread is not
                            // scheduled at once, and another bind of the last row could otherwise
                            // start a second load.
                            this.running_loadmorecomments = true;
                            Thread thread = new Thread(this.runnable_loadmorecomments);
                            thread.start();
                        } else {
                            this.failed_loadmorecomments = false;
                        }
                    }
                }
            }

            ClsComment comment = this.list_comments.get(position);
            ClsUser userscomments = this.list_userscomments.get(position);

            this.homescreencard.userutility.inizialize_picassophoto(userscomments, this.picasso, viewholder.imageviewuser);
            viewholder.textviewuser.setText(this.homescreencard.userutility.get_publicname(userscomments));
            viewholder.textviewnickname.setText(this.homescreencard.userutility.get_publicnickname(userscomments));
            if (comment.datetime != null && !comment.datetime.isEmpty()) {
                // The server sends datetime as seconds since the epoch as a decimal string, so it
                // is multiplied by 1000 for Date. A value that is not a number throws. The outer
                // catch then logs it and the click listeners below are not attached.
                Date date = new Date(Long.parseLong(comment.datetime) * 1000);
                DateFormat formatdatetime = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                viewholder.textviewdatetime.setText(formatdatetime.format(date));
            } else {
                viewholder.textviewdatetime.setText("");
            }
            // A comment with empty text hides its whole row layout rather than showing an empty
            // bubble.
            if (comment.text != null && !comment.text.isEmpty()) {
                viewholder.textview.setText(comment.text);
                viewholder.linearlayout.setVisibility(View.VISIBLE);
            } else {
                viewholder.linearlayout.setVisibility(View.GONE);
            }

            // The lambdas capture this bind's comment, so a recycled holder opens the comment it
            // was last bound to.
            viewholder.imageviewuser.setOnClickListener(v -> {
                try {
                    Intent in = new Intent(this.homescreencard, AuthorActivity.class);
                    in.putExtra("id", comment.user);
                    this.homescreencard.startActivity(in);
                }
                catch (Exception e){
                    new ClsError().add_error(this.homescreencard, "HomescreenCardCommentsAdapter", "onClick", e.getMessage(), 2,true, this.homescreencard.activitystatus);
                }
            });

            viewholder.imageviewmore.setOnClickListener(v -> {

                try {
                    // The bundle keys are the same field names the server page and the cache use.
                    Bundle bundle = new Bundle();
                    bundle.putString("id", comment.id);
                    bundle.putString("user", comment.user);
                    bundle.putString("homescreen", comment.reference);
                    bundle.putString("datetime", comment.datetime);
                    bundle.putString("text", comment.text);

                    BottomSheetDialogFragment bottomsheet = HomescreenCardCommentsBottomsheet.newInstance();
                    bottomsheet.setArguments(bundle);
                    bottomsheet.show(this.homescreencard.getSupportFragmentManager(), "");
                }
                catch (Exception e) {
                    new ClsError().add_error(this.homescreencard, "HomescreenCardCommentsAdapter", "onClick", e.getMessage(), 2,true, this.homescreencard.activitystatus);
                }
            });
        }
        catch (Exception e) {
            new ClsError().add_error(this.homescreencard, "HomescreenCardCommentsAdapter", "onBindViewHolder", e.getMessage(), 0,true, this.homescreencard.activitystatus);
        }
    }

    @Override
    public int getItemCount() {
        return this.list_comments.size();
    }

    /**
     * Runs on a worker thread. It tries one page, and after a failure that was not a duplicate it
     * waits serverurl_sleep milliseconds and tries once more. Then it posts a single message:
     * action 0 with the size before loading, or action 1. If the list is null, no message is
     * posted and only the running flag is reset.
     */
    private final Runnable runnable_loadmorecomments = new Runnable() {
        @Override
        public void run() {
            final Bundle bundle = new Bundle();
            final Message message = Message.obtain();

            try {
                running_loadmorecomments = true;
                // Cleared at the start so that only a duplicate found in this run routes the
                // handler to reinitialize.
                duplicated_loadmorecomments = false;

                if (list_comments != null){
                    int size = list_comments.size();

                    if (run_loadmorecomments()) {
                        bundle.putInt("action", 0);
                        // The handler compares this pre-load size with the new size to learn how
                        // many rows arrived.
                        bundle.putInt("commentssizebefore", size);
                    }
                    else {
                        // A duplicate is not retried, because the same page would hold the same
                        // ids again.
                        if (!duplicated_loadmorecomments) {
                            Thread.sleep(homescreencard.getResources().getInteger(R.integer.serverurl_sleep));
                            if (run_loadmorecomments()) {
                                bundle.putInt("action", 0);
                                bundle.putInt("commentssizebefore", size);
                            }
                            else {
                                bundle.putInt("action", 1);
                            }
                        }
                        else {
                            bundle.putInt("action", 1);
                        }
                    }
                    message.setData(bundle);
                    handler_loadmorecomments.sendMessage(message);
                }
            }
            catch (Exception e) {
                // Even on an exception the handler is still told of the failure, so the paging
                // flags are updated on the main thread.
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_loadmorecomments.sendMessage(message);

                new ClsError().add_error(homescreencard, "HomescreenCardCommentsAdapter", "runnable_loadmorecomments", e.getMessage(), 1,false, homescreencard.activitystatus);
            }
            // Reset after posting, so a bind that runs between the post and this line still sees a
            // load in progress.
            running_loadmorecomments = false;
        }
    };

    /**
     * Bound to the main looper, so the flag updates, the reinitialize call and
     * notifyDataSetChanged run on the UI thread.
     */
    private final Handler handler_loadmorecomments = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {

            try{
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");
                // Assumed failed until a successful, non-empty result proves otherwise.
                failed_loadmorecomments = true;

                switch (action) {
                    case 0:
                        if (list_comments != null) {
                            if (list_comments.size() > 0) {
                                int size = bundle.getInt("commentssizebefore");
                                // Fewer new rows than the scroll limit means the server has no
                                // more for now, so a timestamp is stored to throttle the next try.
                                // For example, from 40 to 52 rows with a limit of 20 gives 12, and
                                // the timestamp is set.
                                if (list_comments.size() - size < homescreencard.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                    lastresult_loadmorecomments = System.currentTimeMillis();
                                }
                                failed_loadmorecomments = false;
                            }
                        }
                        break;
                    case 1:
                        if (duplicated_loadmorecomments) {
                            // A duplicate id means the server data moved under the current offset,
                            // so the card rebuilds its comments instead of an error being logged.
                            homescreencard.reinizialize_comments();
                        }
                        else {
                            new ClsError().add_error(homescreencard, "HomescreenCardCommentsAdapter", "handler_loadmorecomment", "Handler received error from runnable", 1, true, homescreencard.activitystatus);
                        }
                        break;
                }
                // Called for every action, so the list redraws after both success and failure.
                notifyDataSetChanged();
            }
            catch (Exception e) {
                new ClsError().add_error(homescreencard, "HomescreenCardCommentsAdapter", "handler_loadmorecomment", e.getMessage(), 1, true, homescreencard.activitystatus);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Fetches one page and appends it. It returns true only when the page parsed fully with no
     * duplicate, and false when the list is empty or null, on any I/O or parse error, or when a
     * duplicate is found.
     */
    private boolean run_loadmorecomments() {
        try {
            if (list_comments != null){
                if (list_comments.size() > 0) {
                    ClsServerControl servercontrol = new ClsServerControl(homescreencard);

                    // The body is form-encoded. lastlimit is the number of rows already held and
                    // limit is the page size, so with 40 rows and a limit of 20 it asks for rows
                    // 40 to 59. SERVERPOST_COMMENTHOMESCREEN is joined in between as it stands.
                    String param = "control=" + Uri.encode(servercontrol.get_control())
                            + homescreencard.SERVERPOST_COMMENTHOMESCREEN
                            + "&lastlimit=" + list_comments.size()
                            + "&limit=" + homescreencard.getResources().getInteger(R.integer.serverurl_scrolllimit);

                    URL url = new URL(homescreencard.SERVERURL_COMMENTHOMESCREEN);
                    HttpURLConnection httpurlconnection = (HttpURLConnection) url.openConnection();
                    StringBuilder stringbuilder = new StringBuilder();
                    try {
                        httpurlconnection.setConnectTimeout(homescreencard.getResources().getInteger(R.integer.serverurl_timeout));
                        httpurlconnection.setReadTimeout(homescreencard.getResources().getInteger(R.integer.serverurl_timeout));
                        httpurlconnection.setDoInput(true);
                        httpurlconnection.setDoOutput(true);

                        httpurlconnection.setRequestMethod("POST");

                        OutputStreamWriter bufferwritepost = new OutputStreamWriter(httpurlconnection.getOutputStream());
                        bufferwritepost.write(param);

                        bufferwritepost.flush();
                        bufferwritepost.close();

                        try (BufferedReader bufferreaderget = new BufferedReader(new InputStreamReader(httpurlconnection.getInputStream()))) {
                            String returnstring;

                            // Lines are joined with no separators, which is enough for a JSON
                            // array but would merge lines of multi-line text.
                            while ((returnstring = bufferreaderget.readLine()) != null) {
                                stringbuilder.append(returnstring);
                            }
                        }
                    }
                    finally {
                        httpurlconnection.disconnect();
                    }

                    // The cache is rewritten only when the page parsed without error or duplicate.
                    // The page is parsed on the main thread, where the adapter reads the lists,
                    // and the adapter is told of the new rows in the same step.
                    FutureTask<Boolean> task_loadmore = new FutureTask<>(() -> {
                        boolean loaded = loadmore_commentsjsonarray(stringbuilder.toString());
                        notifyDataSetChanged();
                        return loaded;
                    });
                    homescreencard.runOnUiThread(task_loadmore);
                    // Blocks the worker until the main thread has parsed and notified. If the
                    // parse throws inside the task, get throws, and the outer catch logs it and
                    // returns false.
                    boolean result = task_loadmore.get();
                    if (result) {
                        update_cachecomments();
                    }
                    return result;
                }
            }
        }
        catch (Exception e) {
            new ClsError().add_error(homescreencard, "HomescreenCardcommentssAdapter", "run_loadmorecomments", e.getMessage(), 1,false, homescreencard.activitystatus);
        }
        return false;
    }

    /**
     * Parses a JSON array page and appends each comment and its user to the two lists in the same
     * step, keeping their indexes aligned. Each object must hold every key read below. A missing
     * key throws, and the method returns false.
     */
    private boolean loadmore_commentsjsonarray(String stringjsonarray) {

        try {
            if (list_comments != null){
                if (list_userscomments != null){
                    if (stringjsonarray != null && !stringjsonarray.isEmpty()) {

                        JSONArray jsonarray = new JSONArray(stringjsonarray);

                        for (int counter = 0; counter < jsonarray.length(); counter++) {
                            JSONObject jsonobject = jsonarray.getJSONObject(counter);
                            ClsComment comment = new ClsComment();
                            ClsUser user = new ClsUser(this.homescreencard);

                            comment.id = jsonobject.getString("id");
                            comment.user = jsonobject.getString("user");
                            comment.reference = jsonobject.getString("homescreen");
                            comment.datetime = jsonobject.getString("datetime");
                            comment.text = jsonobject.getString("text");

                            // The user id comes from the comment's user key, because the page
                            // carries no separate user id field.
                            user.set_id(jsonobject.getString("user"));
                            user.set_displayname(jsonobject.getString("displayname"));
                            user.set_familyname(jsonobject.getString("familyname"));
                            user.set_givenname(jsonobject.getString("givenname"));
                            user.set_photo(jsonobject.getString("photo"));
                            user.set_creativename(jsonobject.getString("creativename"));
                            user.set_creativephoto(jsonobject.getString("creativephoto"));
                            user.set_creativenickname(jsonobject.getString("creativenickname"));

                            // Each id is checked against the whole current list, including rows
                            // added earlier from this same page.
                            for (int counter2 = 0; counter2 < list_comments.size(); counter2++){
                                if (list_comments.get(counter2).id.equals(comment.id)){
                                    this.duplicated_loadmorecomments = true;
                                }
                            }
                            if (this.duplicated_loadmorecomments){
                                // Returns on the first duplicate. Rows of this page that were
                                // parsed before it stay in the lists.
                                return false;
                            }
                            list_comments.add(comment);
                            list_userscomments.add(user);
                        }
                        return true;
                    }
                    else {
                        // An empty or null reply counts as a failure, not as an empty page.
                        return false;
                    }
                }
                else {
                    return false;
                }
            }
            else {
                return false;
            }
        }
        catch (Exception e) {
            new ClsError().add_error(this.homescreencard, "HomescreenCardCommentsAdapter", "loadmore_commentjsonarray", e.getMessage(), 1, false, this.homescreencard.activitystatus);
            return false;
        }
    }

    /**
     * Writes the whole comment list, not only the new page, to the card's cache file as a JSON
     * array with the same keys the page parser reads. The card's running_updatecachecomments flag
     * is shared with other writers. If a write is already under way, this call does nothing at all
     * rather than wait.
     */
    private void update_cachecomments() {
        try {
            if (!this.homescreencard.running_updatecachecomments){
                this.homescreencard.running_updatecachecomments = true;

                if (this.list_comments != null){
                    if (this.list_userscomments != null){
                        JSONArray jsonarray = new JSONArray();

                        for (int counter = 0; counter < this.list_comments.size(); counter++) {
                            JSONObject jsonobject = new JSONObject();
                            jsonobject.put("id", this.list_comments.get(counter).id);
                            jsonobject.put("user", this.list_comments.get(counter).user);
                            jsonobject.put("homescreen", this.list_comments.get(counter).reference);
                            jsonobject.put("datetime", this.list_comments.get(counter).datetime);
                            jsonobject.put("text", this.list_comments.get(counter).text);

                            jsonobject.put("displayname", this.list_userscomments.get(counter).get_displayname());
                            jsonobject.put("familyname", this.list_userscomments.get(counter).get_familyname());
                            jsonobject.put("givenname", this.list_userscomments.get(counter).get_givenname());
                            jsonobject.put("photo", this.list_userscomments.get(counter).get_photo());
                            jsonobject.put("creativename", this.list_userscomments.get(counter).get_creativename());
                            jsonobject.put("creativephoto", this.list_userscomments.get(counter).get_creativephoto());
                            jsonobject.put("creativenickname", this.list_userscomments.get(counter).get_creativenickname());

                            jsonarray.put(jsonobject);
                        }

                        File localfolder = new File(this.homescreencard.CACHEFOLDERPATH_COMMENTHOMESCREEN);
                        if (!localfolder.exists()) {
                            localfolder.mkdirs();
                        }

                        // The old file is deleted and a new one created. If createNewFile returns
                        // false, nothing is written and the flag is still reset below.
                        File localfile = new File(this.homescreencard.CACHEFILEPATH_COMMENTSHOMESCREEN);
                        if (localfile.exists()) {
                            localfile.delete();
                        }

                        if (localfile.createNewFile()) {
                            try (FileOutputStream fileoutputstream = new FileOutputStream(localfile)) {
                                OutputStreamWriter outputdatafile = new OutputStreamWriter(fileoutputstream);
                                outputdatafile.append(jsonarray.toString());
                                outputdatafile.close();
                                fileoutputstream.flush();
                                fileoutputstream.close();
                            }
                        }
                    }
                }
                // Reset on both the normal path and the exception path, because a flag left set
                // would block every later cache write.
                this.homescreencard.running_updatecachecomments = false;
            }
        }
        catch (Exception e) {
            this.homescreencard.running_updatecachecomments = false;
            new ClsError().add_error(this.homescreencard, "CommunityAdapter", "update_cachecomment", e.getMessage(), 1,false, this.homescreencard.activitystatus);
        }
    }
}
