/*
 * Shows a wallpaper's comments in a RecyclerView and pages in more from the server as the user
 * scrolls. Binding the last row of a full page starts a worker thread. That thread posts the next
 * offset to the server and retries once after a pause. It parses the JSON page on the main thread
 * into two parallel lists of comments and their authors, then rewrites a JSON cache file of the
 * whole list. The outcome comes back to the main thread as a Handler message that updates the
 * flags gating the next load. The lists are passed in by the hosting WallpaperCard, which also
 * supplies context, refresh timestamps, URLs and cache paths; destroy should be called when the
 * host is finished.
 */
package com.garmera.creative.wallpaper;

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

public class WallpaperCardCommentsAdapter extends RecyclerView.Adapter<WallpaperCardCommentsAdapter.ViewHolder> {

    /**
     * Comments and their authors are kept as parallel lists: index i of list_userscomments is the
     * author of comment i, so every append adds to both.
     */
    private final List<ClsComment> list_comments;
    private final List<ClsUser> list_userscomments;
    private final WallpaperCard wallpapercard;
    private Picasso picasso;
    /**
     * True while a load thread runs; set on the main thread before the thread starts and cleared
     * at the end of the runnable.
     */
    private boolean running_loadmorecomments;
    /**
     * Time in milliseconds of the last load that returned fewer rows than a full page; zero means
     * none yet.
     */
    private long lastresult_loadmorecomments;
    /**
     * Set by the handler after any result that is not a success with a non-empty list. A bind that
     * would start a load only clears it instead, so loading after a failure waits for a later bind
     * of the last row.
     */
    private boolean failed_loadmorecomments;
    /**
     * Set when a fetched page holds an id already in the list; while set, binding starts no load,
     * and it is only cleared at the start of the runnable.
     */
    private boolean duplicated_loadmorecomments;

    WallpaperCardCommentsAdapter(List<ClsComment> list_comments, List<ClsUser> list_userscomments, WallpaperCard wallpapercard) {
        this.list_comments = list_comments;
        this.list_userscomments = list_userscomments;
        this.wallpapercard = wallpapercard;
        // Builds a private Picasso instance over OkHttp for author photos and starts with no load
        // running, no failure and no cutoff time.
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            picasso = new Picasso.Builder(wallpapercard).downloader(new OkHttp3Downloader(okHttpClient)).build();
            running_loadmorecomments = false;
            lastresult_loadmorecomments = 0;
            failed_loadmorecomments = false;
            duplicated_loadmorecomments = false;
        } catch (Exception e) {
            new ClsError().add_error(wallpapercard,  "WallpaperCardCommentsAdapter", "WallpaperCardCommentsAdapter", e.getMessage(), 0, true, wallpapercard.activitystatus);
        }
    }

    public void destroy() {
        try {
            // Removes every queued handler message so pending load results are dropped, then shuts
            // down the private Picasso instance; after this the adapter can no longer load photos,
            // so call it once, when the host is finished.
            handler_loadmorecomments.removeCallbacksAndMessages(null);
            picasso.shutdown();
        } catch (Exception e) {
            new ClsError().add_error(wallpapercard,  "WallpaperCardCommentsAdapter", "destroy", e.getMessage(), 0, true, wallpapercard.activitystatus);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // attachToRoot is false so RecyclerView attaches the row itself; on failure the error
            // is logged and null is returned.
            View view = LayoutInflater.from(wallpapercard).inflate(R.layout.recycler_community_comments, parent, false);
            return new ViewHolder(view);
        } catch (Exception e) {
            new ClsError().add_error(wallpapercard,  "WallpaperCardCommentsAdapter", "WallpaperCardCommentsAdapter", e.getMessage(), 0, true, wallpapercard.activitystatus);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A load starts only when all of these hold: the last row is bound; the list is an exact
        // multiple of the page size; neither this load nor the host's initial load is running; and
        // either the refresh interval has passed since the last short page or a wallpaper, comment
        // or user edit is newer than it. With a page size of 20, binding row 39 of 40 qualifies,
        // while row 44 of 45 does not.
        try {
            //check if we need to load more comments
            if (position == list_comments.size() - 1 && list_comments.size() % wallpapercard.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0
                    && !running_loadmorecomments && !wallpapercard.running_inizializecomments
                    && (System.currentTimeMillis() - lastresult_loadmorecomments > wallpapercard.getResources().getInteger(R.integer.serverurl_refresh)
                    || wallpapercard.wallpaperrefresh.get_lasteditrefresh() > lastresult_loadmorecomments
                    || wallpapercard.commentrefresh.get_lasteditrefresh() > lastresult_loadmorecomments
                    || wallpapercard.userrefresh.get_lasteditrefresh() > lastresult_loadmorecomments)) {
                //check if last call failed
                if (!failed_loadmorecomments && !duplicated_loadmorecomments) {
                    running_loadmorecomments = true;
                    Thread thread = new Thread(runnable_loadmorecomments);
                    thread.start();
                } else {
                    // A skipped load after a failure clears only this flag so the next qualifying
                    // bind tries again; a duplicate flag is left set.
                    failed_loadmorecomments = false;
                }
            }
            // Both lists are read at the same position, so they must stay the same length;
            // getItemCount counts only list_comments.
            ClsComment comment = list_comments.get(position);
            ClsUser user = list_userscomments.get(position);
            wallpapercard.userutility.inizialize_picassophoto(user, picasso, holder.imageviewuser);
            holder.textviewuser.setText(wallpapercard.userutility.get_publicname(user));
            holder.textviewnickname.setText(wallpapercard.userutility.get_publicnickname(user));
            if(comment.datetime != null && !comment.datetime.isEmpty()) {
                // datetime holds Unix seconds as a decimal string, and times 1000 gives
                // milliseconds, so "1500" becomes 1,500,000 ms. A non-numeric value throws, which
                // the outer catch logs, leaving the row partly bound.
                Date date=new Date(Long.parseLong(comment.datetime)*1000L);
                // Only the date is shown, in the device locale's medium style; the time of day is
                // dropped.
                DateFormat dateformat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                holder.textviewdatetime.setText(dateformat.format(date));
            } else {
                holder.textviewdatetime.setText("");
            }
            if(comment.text != null && !comment.text.isEmpty()) {
                holder.textview.setText(comment.text);
                holder.linearlayout.setVisibility(View.VISIBLE);
            } else {
                // A null or empty text hides the whole text block instead of showing an empty
                // line.
                holder.linearlayout.setVisibility(View.GONE);
            }

            //user view click
            holder.imageviewuser.setOnClickListener(user_view -> {
                try {
                    // Opens the author screen by the comment's user id; the listener captures this
                    // row's comment and is replaced at each rebind.
                    Intent intent = new Intent(wallpapercard, AuthorActivity.class);
                    intent.putExtra("id", comment.user);
                    wallpapercard.startActivity(intent);
                } catch (Exception e) {
                    new ClsError().add_error(wallpapercard, "WallpaperCardCommentsAdapter", "onClick", e.getMessage(), 2, true, wallpapercard.activitystatus);
                }
            });

            //image more click
            holder.imageviewmore.setOnClickListener(v -> {
                try {
                    // The bottom sheet gets the comment's fields as strings; the comment's
                    // reference travels under the key wallpaper.
                    Bundle bundle = new Bundle();
                    bundle.putString("id", comment.id);
                    bundle.putString("user", comment.user);
                    bundle.putString("wallpaper", comment.reference);
                    bundle.putString("datetime", comment.datetime);
                    bundle.putString("text", comment.text);
                    BottomSheetDialogFragment bottomSheetDialogFragment = WallpaperCardCommentsBottomsheet.newInstance();
                    bottomSheetDialogFragment.setArguments(bundle);
                    bottomSheetDialogFragment.show(wallpapercard.getSupportFragmentManager(), "");
                } catch (Exception e) {
                    new ClsError().add_error(wallpapercard, "WallpaperCardCommentsAdapter", "onClick", e.getMessage(), 2, true, wallpapercard.activitystatus);
                }
            });
        } catch (Exception e) {
            new ClsError().add_error(wallpapercard,  "WallpaperCardCommentsAdapter", "onBindViewHolder", e.getMessage(), 0, true, wallpapercard.activitystatus);
        }
    }

    /**
     * Holds the row's views, looked up once per inflated row; the colorizer on the comment text is
     * also attached once here, not at each bind.
     */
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
                linearlayout = itemview.findViewById(R.id.linearlayout_comments);
                imageviewuser = itemview.findViewById(R.id.imageviewuser_comments);
                textviewuser = itemview.findViewById(R.id.textviewuser_comments);
                textviewnickname = itemview.findViewById(R.id.textviewusernick_comments);
                textviewdatetime = itemview.findViewById(R.id.textviewdatetime_post);
                imageviewmore = itemview.findViewById(R.id.imageviewmore_comments);
                textview = itemview.findViewById(R.id.textview_comments);
                //text colorize
                new ClsColorizeChars(wallpapercard, textview, true,true,true,t -> {
                    //on click
                    try {
                        // The colorizer passes the tapped token. A # token opens search on tab 2,
                        // @ opens the author by nickname, and http or https links (checked
                        // case-insensitively) open an external viewer; any other token does
                        // nothing.
                        if(t.startsWith("#")) {
                            // replace removes every #, not only the first, so "#a#b" becomes "ab";
                            // the same holds for @ below.
                            String urlhashtag = t.replace("#", "");
                            Bundle bundle = new Bundle();
                            bundle.putString("search", urlhashtag);
                            bundle.putInt("tab", 2);
                            Intent intent = new Intent(wallpapercard, SearchActivity.class);
                            intent.putExtras(bundle);
                            wallpapercard.startActivity(intent);
                        } else if(t.startsWith("@")) {
                            String urlusername = t.replace("@", "");
                            Intent intent = new Intent(wallpapercard, AuthorActivity.class);
                            intent.putExtra("creativenickname", urlusername);
                            wallpapercard.startActivity(intent);
                        } else if(t.toLowerCase().startsWith("http://") || t.toLowerCase().startsWith("https://")) {
                            Intent intent_web=new Intent(Intent.ACTION_VIEW, Uri.parse(t));
                            wallpapercard.startActivity(intent_web);
                        }
                    } catch (Exception e) {
                        new ClsError().add_error(wallpapercard,  "WallpaperCardCommentsAdapter", "ViewHolder", e.getMessage(), 0, true, wallpapercard.activitystatus);
                    }
                });
            } catch (Exception e) {
                new ClsError().add_error(wallpapercard,  "WallpaperCardCommentsAdapter", "ViewHolder", e.getMessage(), 0, true, wallpapercard.activitystatus);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Row count follows list_comments only.
        return list_comments.size();
    }

    /**
     * Runs on a worker thread. It records the list size before loading so the handler can tell how
     * many rows arrived, then tries one load. On a non-duplicate failure it sleeps serverurl_sleep
     * milliseconds and tries once more. The outcome goes to the handler as action 0 (success, with
     * the size before) or 1 (failure or duplicate).
     */
    private final Runnable runnable_loadmorecomments = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                // Also set before the thread starts, so a bind in between cannot start a
                // second thread.
                running_loadmorecomments = true;
                duplicated_loadmorecomments = false;
                // If list_comments is null no message is sent, so the handler's flags stay as they
                // were; the running flag is still cleared at the end.
                if(list_comments != null) {
                    int commentssizebefore = list_comments.size();
                    boolean ret = run_loadmorecomments();
                    if(ret) {
                        bundle.putInt("action", 0);
                        bundle.putInt("commentssizebefore", commentssizebefore);
                    } else {
                        // A duplicate skips the retry and goes straight to action 1, where the
                        // handler calls the host's reinizialize_comments instead of logging an
                        // error.
                        if(!duplicated_loadmorecomments) {
                            Thread.sleep(wallpapercard.getResources().getInteger(R.integer.serverurl_sleep));
                            ret = run_loadmorecomments();
                            if (ret) {
                                bundle.putInt("action", 0);
                                bundle.putInt("commentssizebefore", commentssizebefore);
                            } else {
                                bundle.putInt("action", 1);
                            }
                        } else {
                            bundle.putInt("action", 1);
                        }
                    }
                    message.setData(bundle);
                    handler_loadmorecomments.sendMessage(message);
                }
            } catch (Exception e) {
                // Any exception, including an interrupted sleep, still sends action 1 so the
                // handler runs and notifies the adapter.
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_loadmorecomments.sendMessage(message);
                new ClsError().add_error(wallpapercard,  "WallpaperCardCommentsAdapter", "runnable_loadmorecomments", e.getMessage(), 1, false, wallpapercard.activitystatus);
            }
            // Cleared after the message is queued, so the handler may run before or after this
            // line.
            running_loadmorecomments = false;
        }
    };

    /**
     * Runs on the main thread. failed_loadmorecomments is assumed true and cleared only on a
     * success with a non-empty list. notifyDataSetChanged runs in every case, because the parse
     * may have appended rows before failing.
     */
    private final Handler handler_loadmorecomments = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            try {
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");
                failed_loadmorecomments = true;
                switch (action) {
                    case 0: {
                        // A success that leaves the list empty is treated as failed.
                        if (list_comments != null && list_comments.size() > 0) {
                            int commentssizebefore = bundle.getInt("commentssizebefore");
                            int sizeadded = list_comments.size() - commentssizebefore;
                            // A page shorter than the limit stamps the time. With a limit of 20,
                            // going from 40 rows to 52 adds 12 and stamps it. An empty page adds 0
                            // and stamps it too, which matters because 40 is still a multiple of
                            // 20 and would otherwise qualify on every bind of the last row.
                            if (sizeadded < wallpapercard.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                lastresult_loadmorecomments = System.currentTimeMillis();
                            }
                            failed_loadmorecomments = false;
                        }
                    }
                    break;
                    case 1: {
                        if(duplicated_loadmorecomments) {
                            // On a duplicate the host's comments are reinitialized rather than an
                            // error being logged.
                            wallpapercard.reinizialize_comments();
                        } else {
                            new ClsError().add_error(wallpapercard,  "WallpaperCardCommentsAdapter", "handler_loadmorecomment", "Handler received error from runnable", 1, true, wallpapercard.activitystatus);
                        }
                    }
                    break;
                }
                notifyDataSetChanged();
            } catch (Exception e) {
                new ClsError().add_error(wallpapercard,  "WallpaperCardCommentsAdapter", "handler_loadmorecomment", e.getMessage(), 1, true, wallpapercard.activitystatus);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Runs on the worker thread. It posts the current size as lastlimit and the page size as
     * limit, reads the whole response into one string, then waits for the parse on the main
     * thread. For 40 rows and a limit of 20 the body ends with lastlimit=40&limit=20.
     */
    private boolean run_loadmorecomments() {
        try {
            // An empty list sends no request and returns false.
            if(list_comments != null && list_comments.size() > 0) {
                // Only the control token is URL-encoded; SERVERPOST_COMMENTWALLPAPER is appended
                // as is, right after the control value, so any fields it adds need their own
                // leading &.
                String postData =  "control=" + Uri.encode(new ClsServerControl(wallpapercard).get_control()) +
                        wallpapercard.SERVERPOST_COMMENTWALLPAPER+
                        "&lastlimit="+list_comments.size()+
                        "&limit="+wallpapercard.getResources().getInteger(R.integer.serverurl_scrolllimit);
                URL url = new URL(wallpapercard.SERVERURL_COMMENTWALLPAPER);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                // Both timeouts use serverurl_timeout in milliseconds; a timeout throws, is
                // logged, and yields false.
                con.setConnectTimeout(wallpapercard.getResources().getInteger(R.integer.serverurl_timeout));
                con.setReadTimeout(wallpapercard.getResources().getInteger(R.integer.serverurl_timeout));
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                StringBuilder myresponse = new StringBuilder();
                try {
                    try (OutputStreamWriter streamwriter = new OutputStreamWriter(con.getOutputStream())) {
                        streamwriter.write(postData);
                        streamwriter.flush();
                    }
                    try (BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                        String responseSingle = null;
                        while ((responseSingle = bufferedreader.readLine()) != null) {
                            // Lines are joined without separators, which leaves the JSON text
                            // parseable.
                            myresponse.append(responseSingle);
                        }
                    }
                } finally {
                    // disconnect runs even if writing or reading throws.
                    con.disconnect();
                }
                // The page is parsed on the main thread, where the adapter reads the lists, and
                // the adapter is told of the new rows in the same step.
                FutureTask<Boolean> task_loadmore = new FutureTask<>(() -> {
                    boolean loaded = loadmore_commentsjsonarray(myresponse.toString());
                    notifyDataSetChanged();
                    return loaded;
                });
                wallpapercard.runOnUiThread(task_loadmore);
                // get blocks this worker thread until the main thread has run the task, so the
                // parse result and any appended rows are in place before the cache is written.
                boolean ret = task_loadmore.get();
                if(ret) {
                    // Only a fully successful page is cached; this call runs on the worker thread
                    // and reads the whole list.
                    update_cachecomments();
                }
                return ret;
            }
        } catch (Exception e) {
            new ClsError().add_error(wallpapercard,  "WallpaperCardcommentssAdapter", "run_loadmorecomments", e.getMessage(), 1, false, wallpapercard.activitystatus);
        }
        return false;
    }

    /**
     * Parses a JSON array of objects, each carrying a comment's fields and its author's fields,
     * and appends one comment and one user per element. Every key is required: a missing one
     * throws, is logged, and returns false, leaving earlier elements appended. An empty array
     * returns true with nothing added; a null or empty string returns false.
     */
    private boolean loadmore_commentsjsonarray(String jsonresult) {
        try {
            if(list_comments != null && list_userscomments != null && jsonresult != null && !jsonresult.isEmpty()) {
                JSONArray mainarray = new JSONArray(jsonresult);
                for (int i = 0; i < mainarray.length(); i++) {
                    JSONObject object = mainarray.getJSONObject(i);
                    ClsComment comment = new ClsComment();
                    ClsUser user = new ClsUser(wallpapercard);
                    comment.id = object.getString("id");
                    comment.user = object.getString("user");
                    comment.reference = object.getString("wallpaper");
                    comment.datetime = object.getString("datetime");
                    comment.text = object.getString("text");
                    // The author's id comes from the same "user" key as comment.user.
                    user.set_id(object.getString("user"));
                    user.set_displayname(object.getString("displayname"));
                    user.set_familyname(object.getString("familyname"));
                    user.set_givenname(object.getString("givenname"));
                    user.set_photo(object.getString("photo"));
                    user.set_creativename(object.getString("creativename"));
                    user.set_creativephoto(object.getString("creativephoto"));
                    user.set_creativenickname(object.getString("creativenickname"));
                    //check duplications
                    for(int ii = 0; ii < list_comments.size(); ii++) {
                        if(list_comments.get(ii).id.equals(comment.id)) {
                            duplicated_loadmorecomments = true;
                        }
                    }
                    // The first duplicate stops the page: false is returned, and neither the
                    // duplicate nor any later element is added.
                    if(duplicated_loadmorecomments) {
                        return false;
                    }
                    list_comments.add(comment);
                    list_userscomments.add(user);
                }
                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(wallpapercard,  "WallpaperCardCommentsAdapter", "loadmore_commentjsonarray", e.getMessage(), 1, false, wallpapercard.activitystatus);
        }
        return false;
    }

    /**
     * Rewrites the cache file with the entire list, not only the new page, using the keys
     * loadmore_commentsjsonarray reads, so each cache entry has the shape of a server element. The
     * host's running_updatecachecomments flag makes a call skip while another write runs, and the
     * finally block clears it.
     */
    private void update_cachecomments() {
        try {
            if(!wallpapercard.running_updatecachecomments) {
                wallpapercard.running_updatecachecomments = true;
                try {
                if(list_comments != null && list_userscomments != null) {
                    JSONArray cachearray = new JSONArray();
                    for (int i = 0; i < list_comments.size(); i++) {
                        JSONObject object = new JSONObject();
                        object.put("id", list_comments.get(i).id);
                        // This one key carries the comment's user and, when parsed, the author's
                        // id, so no separate author id is stored.
                        object.put("user", list_comments.get(i).user);
                        object.put("wallpaper", list_comments.get(i).reference);
                        object.put("datetime", list_comments.get(i).datetime);
                        object.put("text", list_comments.get(i).text);
                        object.put("displayname", list_userscomments.get(i).get_displayname());
                        object.put("familyname", list_userscomments.get(i).get_familyname());
                        object.put("givenname", list_userscomments.get(i).get_givenname());
                        object.put("photo", list_userscomments.get(i).get_photo());
                        object.put("creativename", list_userscomments.get(i).get_creativename());
                        object.put("creativephoto", list_userscomments.get(i).get_creativephoto());
                        object.put("creativenickname", list_userscomments.get(i).get_creativenickname());
                        cachearray.put(object);
                    }
                    //create file cache
                    File mFolder = new File(wallpapercard.CACHEFOLDERPATH_COMMENTWALLPAPER);
                    if(!mFolder.exists()){
                        // The mkdirs result is not checked; if the folder cannot be made,
                        // createNewFile throws and the error is logged.
                        mFolder.mkdirs();
                    }
                    File mfile = new File(wallpapercard.CACHEFILEPATH_COMMENTSWALLPAPER);
                    // The old file is deleted first; if createNewFile then returns false, nothing
                    // is written and no cache file remains.
                    if(mfile.exists()) {
                        mfile.delete();
                    }
                    if(mfile.createNewFile()) {
                        try (FileOutputStream stream = new FileOutputStream(mfile);
                             OutputStreamWriter streamwriter = new OutputStreamWriter(stream)) {
                            streamwriter.append(cachearray.toString());
                            streamwriter.flush();
                        }
                    }
                }
                } finally {
                    wallpapercard.running_updatecachecomments = false;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(wallpapercard,  "CommunityAdapter", "update_cachecomment", e.getMessage(), 1, false, wallpapercard.activitystatus);
        }
    }
}
