/*
 * Shows the comments of a ringtone card in a list and pages in more of them from the server as the
 * user scrolls to the end. Binding the last row may start a background thread that posts a paged
 * request, parses the reply on the main thread into the two parallel lists of comments and authors
 * held with the card, and rewrites the comment cache file. The thread reports back through a
 * main-thread handler, which records whether the load failed, stopped on a duplicate or returned a
 * short page. The running, failed and duplicated flags and the last-result time together decide
 * whether the next bind may start another load.
 */
package com.garmera.creative.ringtones;

import android.annotation.SuppressLint;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class RingtonesCardCommentsAdapter extends RecyclerView.Adapter<RingtonesCardCommentsAdapter.ViewHolder> {

    /**
     * Parallel to list_userscomments: new rows are appended to both in the same step, so index i
     * pairs a comment with its author.
     */
    private final List<ClsComment> list_comments;
    private final List<ClsUser> list_userscomments;
    private final RingtonesCard ringtonescard;
    /**
     * Own Picasso instance with an OkHttp downloader, handed to the user utility to load author
     * photos.
     */
    private Picasso picasso;

    /**
     * Set by the loading thread while it runs, so binds in that time do not start a second load.
     */
    private boolean running_loadmorecomments;
    /**
     * Time in milliseconds of the last short page; it starts at 0, which lets the first load pass
     * the refresh check.
     */
    private long lastresult_loadmorecomments;
    /**
     * Set by every handler message and cleared only by a successful load into a non-empty list;
     * while set, the next end-of-list bind clears it instead of loading, so one trigger is skipped
     * before a retry.
     */
    private boolean failed_loadmorecomments;
    /**
     * Set when a fetched page holds a comment id already in the list, and reset when a loading
     * thread starts.
     */
    private boolean duplicated_loadmorecomments;

    RingtonesCardCommentsAdapter(List<ClsComment> comments, List<ClsUser> userscomments, RingtonesCard ringtonescard) {

        this.list_comments = comments;
        this.list_userscomments = userscomments;
        this.ringtonescard = ringtonescard;

        try {

            OkHttpClient client = new OkHttpClient();
            picasso = new Picasso.Builder(ringtonescard).downloader(new OkHttp3Downloader(client)).build();

            this.running_loadmorecomments = false;
            this.lastresult_loadmorecomments = 0;
            this.failed_loadmorecomments = false;
            this.duplicated_loadmorecomments = false;

        } catch (Exception e) {
            new ClsError().add_error(ringtonescard, "RingtonesCardCommentsAdapter", "RingtonesCardCommentsAdapter", e.getMessage(), 0, true, ringtonescard.activitystatus);

        }

    }

    /**
     * Removes queued result messages so the handler does not change flags or notify the view after
     * the card is torn down.
     */
    public void destroy() {

        try {

            handler_loadmorecomments.removeCallbacksAndMessages(null);

        } catch (Exception e) {
            new ClsError().add_error(ringtonescard, "RingtonesCardCommentsAdapter", "destroy", e.getMessage(), 0, true, ringtonescard.activitystatus);

        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        try {

            View view = LayoutInflater.from(ringtonescard).inflate(R.layout.recycler_community_comments, parent, false);
            return new ViewHolder(view);

        } catch (Exception e) {
            new ClsError().add_error(ringtonescard, "RingtonesCardCommentsAdapter", "RingtonesCardCommentsAdapter", e.getMessage(), 0, true, ringtonescard.activitystatus);

        }

        return null;

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        try {

            // Loading is tried only when the last row is bound and the list size is a whole
            // multiple of the page size: with a limit of 20, 40 rows mean every page so far was
            // full, while 37 means the last page was short.
            if (position == (list_comments.size() - 1)) {

                if (list_comments.size() % ringtonescard.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {

                    if (!running_loadmorecomments && !ringtonescard.running_inizializecomments) {

                        // Passes when the refresh interval has run since the last short page, or
                        // when ringtone, comment or user data was edited after it.
                        if (System.currentTimeMillis() - lastresult_loadmorecomments > ringtonescard.getResources().getInteger(R.integer.serverurl_refresh) || ringtonescard.ringtonesrefresh.get_lasteditrefresh() > lastresult_loadmorecomments || ringtonescard.commentrefresh.get_lasteditrefresh() > lastresult_loadmorecomments || ringtonescard.userrefresh.get_lasteditrefresh() > lastresult_loadmorecomments) {

                            // A failed or duplicate state blocks the load; only the failed flag is
                            // cleared here, so the following end-of-list bind can try again.
                            if (!failed_loadmorecomments && !duplicated_loadmorecomments)
                                new Thread(runnable_loadmorecomments).start();
                            else
                                failed_loadmorecomments = false;

                        }

                    }

                }

            }

            // Both lists are read at the same index, relying on their being appended in pairs.
            ClsComment comment = list_comments.get(position);
            ClsUser user = list_userscomments.get(position);

            ringtonescard.userutility.inizialize_picassophoto(user, picasso, holder.imageviewuser);

            holder.textviewuser.setText(ringtonescard.userutility.get_publicname(user));

            holder.textviewnickname.setText(ringtonescard.userutility.get_publicnickname(user));

            if (comment.datetime != null && !comment.datetime.isEmpty()) {

                // The stored value is seconds since the epoch, and times 1000 gives milliseconds,
                // so "120" becomes 120000; a non-numeric value throws to the outer catch and
                // leaves the rest of the row unbound.
                Date datetime = new Date(Long.parseLong(comment.datetime) * 1000);
                DateFormat formatteddate = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                String datevalue = formatteddate.format(datetime);
                holder.textviewdatetime.setText(datevalue);

            } else {

                holder.textviewdatetime.setText("");

            }

            // A null or empty text hides the whole comment body block rather than showing an empty
            // line.
            if (comment.text != null && !comment.text.isEmpty()) {

                holder.textview.setText(comment.text);

                holder.linearlayout.setVisibility(View.VISIBLE);

            } else

                holder.linearlayout.setVisibility(View.GONE);

            // The listener captures this row's comment, so a rebind replaces it with the new row's
            // author id.
            holder.imageviewuser.setOnClickListener(view -> {

                try {

                    Intent author = new Intent(ringtonescard, AuthorActivity.class);
                    author.putExtra("id", comment.user);
                    ringtonescard.startActivity(author);

                } catch (Exception e) {
                    new ClsError().add_error(ringtonescard, "RingtonesCardCommentsAdapter", "onClick", e.getMessage(), 2, true, ringtonescard.activitystatus);

                }

            });

            holder.imageviewmore.setOnClickListener(view -> {

                try {

                    // The comment's fields go to the bottom sheet as arguments, with the reference
                    // stored under the key ringtones as in the server reply.
                    Bundle bundle = new Bundle();
                    bundle.putString("id", comment.id);
                    bundle.putString("user", comment.user);
                    bundle.putString("ringtones", comment.reference);
                    bundle.putString("datetime", comment.datetime);
                    bundle.putString("text", comment.text);

                    BottomSheetDialogFragment bottomSheetDialogFragment = RingtonesCardCommentsBottomsheet.newInstance();
                    bottomSheetDialogFragment.setArguments(bundle);
                    bottomSheetDialogFragment.show(ringtonescard.getSupportFragmentManager(), "");

                } catch (Exception e) {
                    new ClsError().add_error(ringtonescard, "RingtonesCardCommentsAdapter", "onClick", e.getMessage(), 2, true, ringtonescard.activitystatus);

                }

            });

        } catch (Exception e) {
            new ClsError().add_error(ringtonescard, "RingtonesCardCommentsAdapter", "onBindViewHolder", e.getMessage(), 0, true, ringtonescard.activitystatus);

        }

    }

    @Override
    public int getItemCount() {

        return list_comments.size();

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout linearlayout;
        private CircleImageView imageviewuser;
        private TextView textviewuser;
        private TextView textviewnickname;
        private TextView textviewdatetime;
        private ImageView imageviewmore;
        private TextView textview;

        public ViewHolder(View itemView) {

            super(itemView);

            try {

                linearlayout = itemView.findViewById(R.id.linearlayout_comments);
                imageviewuser = itemView.findViewById(R.id.imageviewuser_comments);
                textviewuser = itemView.findViewById(R.id.textviewuser_comments);
                textviewnickname = itemView.findViewById(R.id.textviewusernick_comments);
                textviewdatetime = itemView.findViewById(R.id.textviewdatetime_post);
                imageviewmore = itemView.findViewById(R.id.imageviewmore_comments);
                textview = itemView.findViewById(R.id.textview_comments);

                // Handles taps on highlighted tokens in the comment text: a # tag opens the search
                // screen on tab 3, an @ name opens the author page by nickname, and an http or
                // https link opens in a browser; other tokens do nothing.
                new ClsColorizeChars(ringtonescard, textview, true, true, true, html -> {

                    try {

                        if (html.startsWith("#")) {

                            // replace removes every #, not only the leading one, so "#a#b" is
                            // searched as "ab"; the @ branch below strips the same way.
                            html = html.replace("#", "");

                            Bundle bundle = new Bundle();
                            bundle.putString("search", html);
                            bundle.putInt("tab", 3);
                            Intent search = new Intent(ringtonescard, SearchActivity.class);
                            search.putExtras(bundle);
                            ringtonescard.startActivity(search);

                        } else if (html.startsWith("@")) {

                            html = html.replace("@", "");
                            Intent author = new Intent(ringtonescard, AuthorActivity.class);
                            author.putExtra("creativenickname", html);
                            ringtonescard.startActivity(author);

                        } else if (html.toLowerCase().startsWith("http://") || html.toLowerCase().startsWith("https://")) {

                            Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(html));
                            ringtonescard.startActivity(browser);

                        }

                    } catch (Exception e) {
                        new ClsError().add_error(ringtonescard, "RingtonesCardCommentsAdapter", "ViewHolder", e.getMessage(), 0, true, ringtonescard.activitystatus);

                    }

                });

            } catch (Exception e) {
                new ClsError().add_error(ringtonescard, "RingtonesCardCommentsAdapter", "ViewHolder", e.getMessage(), 0, true, ringtonescard.activitystatus);

            }

        }

    }

    /**
     * Runs on the main looper, the same thread that binds rows, so flag and list changes made here
     * are seen in order by onBindViewHolder. Action 0 reports a successful load, action 1 a
     * failure or a duplicate.
     */
    private final Handler handler_loadmorecomments = new Handler(Looper.getMainLooper()) {

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                // Assumed failed until case 0 finds a non-empty list; an unknown action leaves it
                // set.
                failed_loadmorecomments = true;

                switch (action) {

                    case 0:

                        if (list_comments != null && list_comments.size() > 0) {

                            int commentssizebefore = bundle.getInt("commentssizebefore");

                            // A page with fewer new rows than the limit marks the end for now: 40
                            // rows before and 52 after give 12, below a limit of 20, so the time
                            // is stored and further loads wait for the refresh interval or a newer
                            // edit.
                            if ((list_comments.size() - commentssizebefore) < ringtonescard.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                lastresult_loadmorecomments = System.currentTimeMillis();
                            }

                            failed_loadmorecomments = false;

                        }

                        break;

                    case 1:

                        // A page that repeated a known comment leads to a full reload of the
                        // card's comments; any other failure is only logged.
                        if (duplicated_loadmorecomments) {

                            ringtonescard.reinizialize_comments();

                        } else {

                            new ClsError().add_error(ringtonescard, "RingtonesCardCommentsAdapter", "handler_loadmorecomment", "Handler received error from runnable", 1, true, ringtonescard.activitystatus);

                        }

                        break;

                }

                // Runs for every action, because the page appends rows straight into the shared
                // lists and the view must be told.
                notifyDataSetChanged();

            } catch (Exception e) {
                new ClsError().add_error(ringtonescard, "RingtonesCardCommentsAdapter", "handler_loadmorecomment", e.getMessage(), 1, true, ringtonescard.activitystatus);

            }

            super.handleMessage(msg);

        }

    };

    /**
     * Runs on its own thread: it tries one page and, if that fails without a duplicate, sleeps for
     * the configured pause and tries once more, then posts action 0 with the list size from before
     * the load, or action 1.
     */
    private final Runnable runnable_loadmorecomments = new Runnable() {

        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try {

                running_loadmorecomments = true;
                // Cleared before the attempts so only a duplicate found by this run leads to a
                // reload.
                duplicated_loadmorecomments = false;

                // With no list, no message is sent and only the running flag is reset below.
                if (list_comments != null) {

                    int commentssizebefore = list_comments.size();

                    if (run_loadmorecomments()) {

                        bundle.putInt("action", 0);
                        bundle.putInt("commentssizebefore", commentssizebefore);

                    } else {

                        if (!duplicated_loadmorecomments) {

                            // The pause blocks only this loading thread, not the interface.
                            Thread.sleep(ringtonescard.getResources().getInteger(R.integer.serverurl_sleep));

                            if (run_loadmorecomments()) {

                                bundle.putInt("action", 0);
                                bundle.putInt("commentssizebefore", commentssizebefore);

                            } else {

                                bundle.putInt("action", 1);

                            }

                        } else {

                            bundle.putInt("action", 1);

                        }


                    }

                    msg.setData(bundle);
                    handler_loadmorecomments.sendMessage(msg);

                }

            } catch (Exception e) {

                // An exception still posts action 1 so the handler updates its flags and notifies
                // the view.
                bundle.putInt("action", 1);
                msg.setData(bundle);
                handler_loadmorecomments.sendMessage(msg);

                new ClsError().add_error(ringtonescard, "RingtonesCardCommentsAdapter", "runnable_loadmorecomments", e.getMessage(), 1, false, ringtonescard.activitystatus);

            }

            // Cleared after the message is sent, so a bind between the two still sees a load
            // running.
            running_loadmorecomments = false;

        }

    };

    /**
     * Posts one page request and returns true only when the reply was parsed into rows without a
     * duplicate; it asks for limit rows after the current list size, so with 40 rows and a limit
     * of 20 it sends lastlimit=40 and limit=20.
     */
    private boolean run_loadmorecomments() {

        try {

            if (list_comments != null && list_comments.size() > 0) {

                // The control value is URL-encoded and leads the form body; the card's post
                // constant is appended to it unchanged.
                String serverdata = "control=" + Uri.encode(new ClsServerControl(ringtonescard).get_control());
                serverdata += ringtonescard.SERVERPOST_COMMENTRINGTONES;
                serverdata += "&lastlimit=" + list_comments.size();
                serverdata += "&limit=" + ringtonescard.getResources().getInteger(R.integer.serverurl_scrolllimit);

                URL url = new URL(ringtonescard.SERVERURL_COMMENTRINGTONES);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(ringtonescard.getResources().getInteger(R.integer.serverurl_timeout));
                connection.setReadTimeout(ringtonescard.getResources().getInteger(R.integer.serverurl_timeout));
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");

                OutputStreamWriter streamwriter = new OutputStreamWriter(connection.getOutputStream());
                streamwriter.write(serverdata);
                streamwriter.flush();
                streamwriter.close();

                BufferedReader streamreader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder content = new StringBuilder();
                String line;

                // readLine drops line breaks, so the body is joined without them, which JSON
                // parsing does not need.
                while ((line = streamreader.readLine()) != null) {
                    content.append(line);
                }

                streamreader.close();
                connection.disconnect();

                // The page is parsed on the main thread, where the adapter reads the lists, and
                // the adapter is told of the new rows in the same step.
                FutureTask<Boolean> task_loadmore = new FutureTask<>(() -> {
                    boolean loaded = loadmore_commentsjsonarray(content.toString());
                    notifyDataSetChanged();
                    return loaded;
                });
                ringtonescard.runOnUiThread(task_loadmore);
                // get blocks this background thread until the main thread has run the parse, so
                // the result and the updated lists are seen here in order.
                if (task_loadmore.get()) {

                    // The cache is rewritten only after a load that returned true.
                    update_cachecomments();

                    return true;

                }

            }

        } catch (Exception e) {
            new ClsError().add_error(ringtonescard, "RingtonesCardcommentssAdapter", "run_loadmorecomments", e.getMessage(), 1, false, ringtonescard.activitystatus);

        }

        return false;

    }

    /**
     * Appends each element of the JSON array as a comment and its author. Returns false for null
     * or empty input, a duplicate id or a parse error; an empty array returns true with nothing
     * added.
     */
    private boolean loadmore_commentsjsonarray(String json) {

        try {

            boolean iscompleted = false;

            if (list_comments != null && list_userscomments != null) {

                if (json != null && !json.isEmpty()) {

                    JSONArray array = new JSONArray(json);

                    iscompleted = true;

                    for (int i = 0; i < array.length(); i++) {

                        // getString throws on a missing key, which ends the loop with the rows
                        // appended so far kept and returns false through the catch.
                        JSONObject elements = array.getJSONObject(i);

                        ClsComment comment = new ClsComment();
                        comment.id = elements.getString("id");
                        comment.user = elements.getString("user");
                        comment.reference = elements.getString("ringtones");
                        comment.datetime = elements.getString("datetime");
                        comment.text = elements.getString("text");

                        ClsUser user = new ClsUser(ringtonescard);
                        user.set_id(elements.getString("user"));
                        user.set_displayname(elements.getString("displayname"));
                        user.set_familyname(elements.getString("familyname"));
                        user.set_givenname(elements.getString("givenname"));
                        user.set_photo(elements.getString("photo"));
                        user.set_creativename(elements.getString("creativename"));
                        user.set_creativephoto(elements.getString("creativephoto"));
                        user.set_creativenickname(elements.getString("creativenickname"));

                        // Each new id is compared with every row already in the list, including
                        // rows added earlier from this page.
                        for (int x = 0; x < list_comments.size(); x++) {

                            if (list_comments.get(x).id.equals(comment.id)) {

                                duplicated_loadmorecomments = true;

                            }

                        }

                        // Stops at the first duplicate; rows appended before it from this page
                        // stay in the lists.
                        if (duplicated_loadmorecomments) {

                            iscompleted = false;
                            break;

                        } else {

                            list_comments.add(comment);
                            list_userscomments.add(user);

                        }

                    }

                }

            }

            return iscompleted;

        } catch (Exception e) {
            new ClsError().add_error(ringtonescard, "RingtonesCardCommentsAdapter", "loadmore_commentjsonarray", e.getMessage(), 1, false, ringtonescard.activitystatus);

        }

        return false;

    }

    /**
     * Writes the whole comment list, with each author's fields merged in, to the cache file using
     * the keys the parser reads, so the file holds one JSON array shaped like a server page.
     */
    private void update_cachecomments() {

        try {

            // The card-level flag keeps two writers from rewriting the file at once; a call made
            // while it is set skips the write.
            if (!ringtonescard.running_updatecachecomments) {

                ringtonescard.running_updatecachecomments = true;

                if (list_comments != null && list_userscomments != null) {

                    JSONArray array = new JSONArray();

                    for (int i = 0; i < list_comments.size(); i++) {

                        JSONObject object = new JSONObject();
                        object.put("id", list_comments.get(i).id);
                        object.put("user", list_comments.get(i).user);
                        object.put("ringtones", list_comments.get(i).reference);
                        object.put("datetime", list_comments.get(i).datetime);
                        object.put("text", list_comments.get(i).text);
                        object.put("displayname", list_userscomments.get(i).get_displayname());
                        object.put("familyname", list_userscomments.get(i).get_familyname());
                        object.put("givenname", list_userscomments.get(i).get_givenname());
                        object.put("photo", list_userscomments.get(i).get_photo());
                        object.put("creativename", list_userscomments.get(i).get_creativename());
                        object.put("creativephoto", list_userscomments.get(i).get_creativephoto());
                        object.put("creativenickname", list_userscomments.get(i).get_creativenickname());
                        array.put(object);

                    }

                    File folder = new File(ringtonescard.CACHEFOLDERPATH_COMMENTRINGTONES);

                    if (!folder.exists()) {

                        folder.mkdirs();

                    }

                    File file = new File(ringtonescard.CACHEFILEPATH_COMMENTSRINGTONES);

                    // The old file is deleted and recreated so the new array replaces its contents
                    // instead of being appended.
                    if (file.exists()) {

                        file.delete();

                    }

                    if (file.createNewFile()) {

                        FileOutputStream fileoutputstream = new FileOutputStream(file);
                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileoutputstream);
                        // Closing the writer flushes its buffered text into the stream before the
                        // stream itself is closed.
                        outputStreamWriter.append(array.toString());
                        outputStreamWriter.close();
                        fileoutputstream.flush();
                        fileoutputstream.close();

                    }

                }

                ringtonescard.running_updatecachecomments = false;

            }

        } catch (Exception e) {
            new ClsError().add_error(ringtonescard, "CommunityAdapter", "update_cachecomment", e.getMessage(), 1, false, ringtonescard.activitystatus);

        }

    }

}
