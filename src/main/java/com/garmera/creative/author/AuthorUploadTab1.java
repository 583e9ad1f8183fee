/*
 * Shows one author's uploads, taken from the activity's user, to the signed-in viewer in a
 * one-column list. Data comes from a POST request run on a worker thread. The reply is parsed into
 * two parallel lists of posts and their users, and the raw reply is stored in a cache file kept
 * per viewer and author; onCreateView reads that file back first. A main-looper handler receives
 * each load result and redraws the layout. refresh_inizializepost holds the time of the last
 * successful load, and any cache file or refresh tracker newer than it counts as fresher data.
 * onResume either reloads everything or patches only the last clicked post from other cache files.
 */
package com.garmera.creative.author;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.garmera.creative.R;
import com.garmera.creative.signin.SignInActivity;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsPost;
import com.garmera.creative.cls.ClsServerControl;
import com.garmera.creative.cls.user.ClsUser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthorUploadTab1 extends Fragment {

    /**
     * Host activity, cast in onCreateView. Every method reads signin, user, the refresh trackers
     * and activitystatus through it, so nothing here works before onCreateView has run.
     */
    private AuthorActivity authoractivity;

    /**
     * Parallel to list_user: the post at index i belongs to the user at index i.
     * inizialize_postjsonarray builds both lists together and the adapter reads them by index.
     * Null means nothing is loaded yet, or the viewer is signed out.
     */
    private List<ClsPost> list_post;
    private List<ClsUser> list_user;

    /**
     * Shows the posts with a one-column vertical StaggeredGridLayoutManager set in onCreateView.
     */
    private RecyclerView recyclerview;
    /**
     * A new adapter is created on every non-empty layout. onDestroy destroys the last one.
     */
    private AuthorUploadTab1Adapter adapter;
    /**
     * Stays false until the first non-empty layout. That first time the list is scrolled to the
     * top; later layouts restore the saved scroll state instead.
     */
    private boolean inizializerecyclerviewstate;
    /**
     * Progress spinner, hidden by inizialize_layout on its first run.
     */
    private CircularProgressView circularprogressview;
    /**
     * Shows either the sign-in message or the empty message. A tap on it opens sign-in when the
     * viewer is signed out.
     */
    private TextView textviewempty;

    /**
     * True while a load runnable is running on its worker thread. onResume and reinizialize_post
     * check it so that a second load is not started on top of the first.
     */
    public boolean running_inizializepost;
    /**
     * Runs on the main thread. Action 0 means a load succeeded and 1 means both attempts failed.
     * Either way the layout is redrawn from whatever the lists hold, so a failed refresh still
     * shows the previous data.
     */
    private final Handler handler_inizializepost = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message message) {

            try {

                switch (message.getData().getInt("action")) {

                    case 0:
                        // Stamped with the clock when the result reaches the main thread, not when
                        // the request began. From now on, only cache files and tracker edits newer
                        // than this count as fresher.
                        refresh_inizializepost = System.currentTimeMillis();
                        break;
                    case 1:
                        // refresh_inizializepost is left unchanged here, so the next onResume
                        // still sees the data as old and can try again.
                        new ClsError().add_error(authoractivity,"AuthorUploadTab1", "handler_inizializepost", "Handler received error from runnable", 1, true, authoractivity.activitystatus);
                        break;
                }

                // Redrawn after both actions, which also hides the progress spinner.
                inizialize_layout();

            } catch (Exception err) {
                new ClsError().add_error(authoractivity,"AuthorUploadTab1", "handler_inizializepost", err.getMessage(), 1, true, authoractivity.activitystatus);
            }

            super.handleMessage(message);
        }
    };
    /**
     * Time in milliseconds of the last successful load, from the network or from the cache file.
     * It starts at 0, so any existing cache file counts as newer than it.
     */
    public long refresh_inizializepost;
    /**
     * Endpoint URL: the post server base URL from resources followed by the script name.
     */
    public String SERVERURL_POST;
    /**
     * Request body suffix with the author and viewer ids. It is built by inizialize_servervar and
     * is null when nobody is signed in.
     */
    public String SERVERPOST_POST;
    /**
     * Folder holding the per-viewer, per-author upload cache files.
     */
    public String CACHEFOLDERPATH_USERPOST;
    /**
     * Cache file for the current viewer and author pair. Both run_inizializepost and
     * runnable_updatecachepost replace it.
     */
    public String CACHEFILEPATH_USERPOST;
    /**
     * Folder of per-post cache files. runnable_updateclickpost reads it when the clicked post
     * links no wallpaper, ringtone or homescreen.
     */
    public String CACHEFOLDERPATH_POST;
    /**
     * Folders of cached item details and counters. runnable_updateclickpost reads them by the id
     * found in a post's extra field.
     */
    public String CACHEFOLDERPATH_WALLPAPER;
    public String CACHEFOLDERPATH_RINGTONES;
    public String CACHEFOLDERPATH_HOMESCREEN;
    /**
     * True while the upload cache file is being rewritten. runnable_updatecachepost skips its own
     * write while it is set.
     */
    public boolean running_updatecachepost;

    /**
     * Drops queued load results and posted row updates so that they do not run against the views
     * of a destroyed fragment, then lets the adapter release what it holds.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        try {

            handler_inizializepost.removeCallbacksAndMessages(null);

            if (adapter != null) {
                adapter.destroy();
            }

        } catch (Exception err) {
            new ClsError().add_error(authoractivity,"AuthorUploadTab1", "onDestroy", err.getMessage(), 0, true, authoractivity.activitystatus);
        }

    }

    /**
     * Decides what to refresh each time the tab becomes visible. The choices are a full reload, a
     * patch of the last clicked post, or a signed-out layout.
     */
    @Override
    public void onResume() {

        super.onResume();

        try {

            // The body suffix and cache path are rebuilt first, so a load started below uses the
            // current viewer and author.
            inizialize_servervar();

            if (authoractivity.signin.get_signedin() &&
                    authoractivity.user != null &&
                    authoractivity.user.get_id() != null &&
                    !authoractivity.user.get_id().isEmpty()) {

                if (!running_inizializepost) {

                    // A full reload runs when more than serverurl_refresh milliseconds have passed
                    // since the last load, or when any tracker recorded an edit or follower change
                    // after it. For example, with the last load at time T and a post edit recorded
                    // at T plus 5 seconds, the tracker value is greater than T and the list
                    // reloads.
                    if (System.currentTimeMillis() - refresh_inizializepost > getResources().getInteger(R.integer.serverurl_refresh) ||
                            authoractivity.postrefresh.get_lasteditrefresh() > refresh_inizializepost ||
                            authoractivity.userrefresh.get_lasteditrefresh() > refresh_inizializepost ||
                            authoractivity.userrefresh.get_lastfollowerrefresh() > refresh_inizializepost ||
                            authoractivity.wallpaperrefresh.get_lasteditrefresh() > refresh_inizializepost ||
                            authoractivity.ringtonesrefresh.get_lasteditrefresh() > refresh_inizializepost ||
                            authoractivity.homescreenrefresh.get_lasteditrefresh() > refresh_inizializepost) {

                        // False marks an initial load, so the request limit stays at
                        // serverurl_scrolllimit.
                        new Thread(runnable_inizializepost(false)).start();

                    } else if (authoractivity.postrefresh.get_lastpositionclick() >= 0 &&
                            authoractivity.postrefresh.get_lastidclick() != null &&
                            !authoractivity.postrefresh.get_lastidclick().isEmpty()) {

                        // When no reload is due, only the last clicked post is refreshed from
                        // cache files. It is found by the adapter position, id and extra that the
                        // activity's post tracker recorded.
                        new Thread(runnable_updateclickpost(authoractivity.postrefresh.get_lastpositionclick(), authoractivity.postrefresh.get_lastidclick(), authoractivity.postrefresh.get_lastextraclick())).start();

                    }

                }

                // The recorded click is cleared in every signed-in case, including when a load was
                // already running, so each click is acted on at most once.
                authoractivity.postrefresh.set_lastpositionclick(-1);
                authoractivity.postrefresh.set_lastidclick("");
                authoractivity.postrefresh.set_lastextraclick("");

            } else {

                // Signed out or no author: the lists are dropped and the layout shows the sign-in
                // message.
                list_post = null;
                list_user = null;
                inizialize_layout();

            }

        } catch (Exception err) {
            new ClsError().add_error(authoractivity,"AuthorUploadTab1", "onResume", err.getMessage(), 0, true, authoractivity.activitystatus);
        }

    }

    /**
     * Resets all per-view state, builds the cache paths and shows cached uploads at once when a
     * viewer is signed in and an author is set. If the cache was read, refresh_inizializepost
     * holds its write time. The following onResume then skips the network request while that cache
     * is younger than serverurl_refresh.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedinstancestate) {

        try {

            // The fragment must be hosted by AuthorActivity. Any other host makes this cast throw,
            // and the catch below returns a null view.
            authoractivity = ((AuthorActivity)getActivity());

            View view = inflater.inflate(R.layout.account_uploads_tab1, container, false);

            list_post = null;
            list_user = null;

            recyclerview = view.findViewById(R.id.recyclerview_accounttab1);
            // setHasFixedSize(true) tells RecyclerView that adapter content changes do not alter
            // its own size.
            recyclerview.setHasFixedSize(true);
            // No item animator, so replacing the adapter or notifying a changed row does not
            // animate.
            recyclerview.setItemAnimator(null);

            // One span, so the staggered grid lays the posts out as a single vertical column.
            StaggeredGridLayoutManager staggeredgridlayoutmanager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            recyclerview.setLayoutManager(staggeredgridlayoutmanager);

            adapter = null;
            inizializerecyclerviewstate = false;
            circularprogressview = view.findViewById(R.id.circularprogressbar_accounttab1);
            textviewempty = view.findViewById(R.id.textviewempty_accounttab1);

            // Fresh flags and a zero timestamp for the new view, so any existing cache file counts
            // as newer.
            running_inizializepost = false;
            refresh_inizializepost = 0;
            running_updatecachepost = false;
            // The upload list is requested from this script under the post server base URL.
            SERVERURL_POST = getResources().getString(R.string.serverurl_phppost)+"get_userpost.php";
            // Each folder path is the app's cache directory with a folder string from resources
            // appended.
            CACHEFOLDERPATH_USERPOST = authoractivity.getCacheDir()+getResources().getString(R.string.cachefolderpath_userpost);
            CACHEFOLDERPATH_POST = authoractivity.getCacheDir()+getResources().getString(R.string.cachefolderpath_post);
            CACHEFOLDERPATH_WALLPAPER = authoractivity.getCacheDir()+getResources().getString(R.string.cachefolderpath_wallpaper);
            CACHEFOLDERPATH_RINGTONES = authoractivity.getCacheDir()+getResources().getString(R.string.cachefolderpath_ringtones);
            CACHEFOLDERPATH_HOMESCREEN = authoractivity.getCacheDir()+getResources().getString(R.string.cachefolderpath_homescreen);

            if (authoractivity.signin.get_signedin() &&
                    authoractivity.user != null &&
                    authoractivity.user.get_id() != null &&
                    !authoractivity.user.get_id().isEmpty()) {

                // Must run before inizialize_cachepost, because that method opens the file named
                // by CACHEFILEPATH_USERPOST.
                inizialize_servervar();
                inizialize_cachepost();

            }

            // Only a signed-out viewer is sent to SignInActivity. When signed in, tapping the
            // empty message does nothing.
            textviewempty.setOnClickListener(v -> {

                try {

                    if (!authoractivity.signin.get_signedin()) {
                        startActivity(new Intent(authoractivity, SignInActivity.class));
                    }

                } catch (Exception err) {
                    new ClsError().add_error(authoractivity,"AuthorUploadTab1", "onClick", err.getMessage(), 2, true, authoractivity.activitystatus);
                }

            });

            return view;

        } catch (Exception err) {

            // Any failure while building the view is reported and a null view is returned.
            new ClsError().add_error(authoractivity,"AuthorUploadTab1", "onCreateView", err.getMessage(), 0, true, authoractivity.activitystatus);
            return null;

        }

    } //onCreateView

    /**
     * Recomputes the request suffix and cache file path from the current sign-in state and author.
     * onCreateView and onResume call it.
     */
    private void inizialize_servervar(){

        try {

            if (authoractivity.signin.get_signedin() &&
                    authoractivity.user != null &&
                    authoractivity.user.get_id() != null &&
                    !authoractivity.user.get_id().isEmpty()) {

                // These values are rebuilt on every call and are cleared when the user is signed
                // out, so they follow a change of signed-in user or author.
                // This is appended after the control parameter. The full body looks like
                // "control=C&user=U&usersignin=S&limit=20", with every value URL-encoded.
                SERVERPOST_POST = "&user="+ Uri.encode(authoractivity.user.get_id())+"&usersignin="+Uri.encode(authoractivity.signin.get_id());
                // With viewer id S and author id U the path is the userpost folder plus
                // "USERPOST_S_U", so each viewer and author pair has its own cache file.
                CACHEFILEPATH_USERPOST = CACHEFOLDERPATH_USERPOST+"USERPOST_"+authoractivity.signin.get_id()+"_"+ authoractivity.user.get_id();

            } else {

                // Cleared when signed out or when no author id is set. Loads and cache reads are
                // skipped in that state.
                SERVERPOST_POST = null;
                CACHEFILEPATH_USERPOST = null;

            }

        } catch (Exception err) {
            new ClsError().add_error(authoractivity,"AuthorUploadTab1", "inizialize_servervar", err.getMessage(), 0, true, authoractivity.activitystatus);
        }

    } //inizialize_servervar

    /**
     * Touches views, so it must run on the main thread. Callers are the handler, onResume and
     * inizialize_cachepost. It hides the spinner, then shows one of three states: the sign-in
     * message, the empty message, or the list.
     */
    private void inizialize_layout() {

        try {

            circularprogressview.setVisibility(View.GONE);

            if (authoractivity.signin.get_signedin()) {

                // Both lists must be non-empty. A load that returned an empty array lands in the
                // empty-message branch.
                if (list_post != null && list_post.size() > 0
                        && list_user != null && list_user.size() > 0) {

                    recyclerview.setVisibility(View.VISIBLE);
                    textviewempty.setVisibility(View.GONE);

                    // The current scroll state is captured before the adapter is swapped, so after
                    // a refresh the viewer keeps their place in the list.
                    Parcelable savedrecyclerlayoutstate = null;
                    if (recyclerview.getLayoutManager() != null && inizializerecyclerviewstate) {
                        savedrecyclerlayoutstate = recyclerview.getLayoutManager().onSaveInstanceState();
                    }

                    // The adapter receives the two lists and this fragment.
                    // runnable_updateclickpost later asks it to map adapter positions to list
                    // indexes.
                    adapter = new AuthorUploadTab1Adapter(list_post, list_user, authoractivity, AuthorUploadTab1.this);
                    recyclerview.setAdapter(adapter);

                    if (!inizializerecyclerviewstate) {
                        inizializerecyclerviewstate = true;
                        // First layout only: the scroll to the top is posted with a 100 ms delay
                        // instead of being run at once.
                        recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0), 100);
                    } else if (savedrecyclerlayoutstate != null) {
                        // Later layouts reapply the state saved above.
                        recyclerview.getLayoutManager().onRestoreInstanceState(savedrecyclerlayoutstate);
                    }

                } else {

                    // Signed in, but nothing was loaded, the load failed, or the author has no
                    // uploads.
                    recyclerview.setVisibility(View.GONE);
                    textviewempty.setText(authoractivity.getResources().getString(R.string.community_empty));
                    textviewempty.setVisibility(View.VISIBLE);

                }

            } else {

                // Signed out: the list is hidden and the sign-in message is shown.
                recyclerview.setVisibility(View.GONE);
                textviewempty.setText(authoractivity.getResources().getString(R.string.community_signinerror));
                textviewempty.setVisibility(View.VISIBLE);

            }

        } catch (Exception err) {
            new ClsError().add_error(authoractivity,"AuthorUploadTab1", "inizialize_layout", err.getMessage(), 0, true, authoractivity.activitystatus);
        }

    } //inizialize_layout

    /**
     * Reads the upload cache only when the file was written after the last load. The lines are
     * joined without separators, which JSON does not need. A good parse sets
     * refresh_inizializepost to the file's write time, so the same file is not read again and
     * onResume measures the data's age from when the cache was written.
     */
    private void inizialize_cachepost() {

        try {

            File file = new File(CACHEFILEPATH_USERPOST);

            // A null CACHEFILEPATH_USERPOST makes the File constructor throw. That is caught below
            // and nothing is shown from cache.
            if (file.exists() && file.lastModified() > refresh_inizializepost) {

                FileInputStream fileinputstream = new FileInputStream(file);
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                StringBuilder stringbuilder = new StringBuilder();

                String line;
                while ((line = bufferedreader.readLine()) != null) {
                    stringbuilder.append(line);
                }

                bufferedreader.close();
                fileinputstream.close();

                String json = stringbuilder.toString();

                // A bad or empty file leaves the lists and the timestamp unchanged.
                if (inizialize_postjsonarray(json)){
                    refresh_inizializepost = file.lastModified();
                }

                // Redrawn even when the parse failed. If the lists are still null, that shows the
                // empty message.
                inizialize_layout();

            }

        } catch (Exception err) {
            // Read and parse failures are reported without stopping view creation.
            new ClsError().add_error(authoractivity,"AuthorUploadTab1", "inizialize_cachepost", err.getMessage(), 1, false, authoractivity.activitystatus);
        }

    } //inizialize_cachepost

    /**
     * Builds the worker-thread task that loads the uploads. It makes one attempt and, if that
     * fails, sleeps serverurl_sleep milliseconds and makes one retry. Exactly one result message
     * is sent to the handler, from the normal path or from the catch, and the running flag is
     * cleared at the end.
     */
    private Runnable runnable_inizializepost(boolean isrefresh) { //False: inizialize, True: refresh

        return () -> {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                // Set on the worker thread, after the thread has started.
                running_inizializepost = true;

                // isrefresh is passed through unchanged. It only affects the request limit.
                if (run_inizializepost(isrefresh)) {

                    bundle.putInt("action", 0);

                } else {

                    // Pause before the single retry.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_inizializepost(isrefresh)) {

                        bundle.putInt("action", 0);

                    } else {

                        // Both attempts failed, so the handler reports the error.
                        bundle.putInt("action", 1);

                    }

                }

                message.setData(bundle);
                handler_inizializepost.sendMessage(message);

            } catch (Exception err) {
                // Failures such as an interrupted sleep also end as action 1, so the handler still
                // redraws.
                bundle.putInt("action",1);
                message.setData(bundle);
                handler_inizializepost.sendMessage(message);
                new ClsError().add_error(authoractivity,"AuthorUploadTab1", "runnable_inizializepost", err.getMessage(), 1, false, authoractivity.activitystatus);
            }

            // Cleared after the result message has been queued, on both the success and failure
            // paths.
            running_inizializepost = false;

        };

    } //runnable_inizializepost

    /**
     * Makes one POST request for the author's uploads. It parses the reply into the lists and, if
     * the parse succeeds, stores the raw reply text as the upload cache. It returns true only when
     * the parse succeeded. Being signed out or having no author returns false without any request.
     */
    private boolean run_inizializepost(boolean isrefresh) { //False: inizialize, True: refresh

        try {

            if (authoractivity.signin.get_signedin() &&
                    authoractivity.user != null &&
                    authoractivity.user.get_id() != null &&
                    !authoractivity.user.get_id().isEmpty()) {

                // On a refresh with more posts loaded than the scroll limit, it asks for as many
                // posts as are loaded so the list does not shrink. For example, with a limit of 20
                // and 35 loaded posts, the limit becomes 35. An initial load, or 20 or fewer
                // loaded posts, keeps 20.
                int serverlimit = getResources().getInteger(R.integer.serverurl_scrolllimit);
                if (list_post != null && list_post.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && isrefresh) {
                    serverlimit = list_post.size();
                }
                // The body has the form "control=C" followed by SERVERPOST_POST and "&limit=N".
                // Only the control value is encoded here, because the suffix was already encoded
                // when it was built.
                String serverparameter = "control="+(Uri.encode(new ClsServerControl(authoractivity).get_control()))+
                        SERVERPOST_POST+
                        "&limit="+serverlimit;

                URL url = new URL(SERVERURL_POST);
                HttpURLConnection urlconnection = (HttpURLConnection) url.openConnection();
                StringBuilder stringbuilder = new StringBuilder();
                try {
                    // Connect and read timeouts both use serverurl_timeout, in milliseconds.
                    urlconnection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                    urlconnection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                    urlconnection.setDoInput(true);
                    urlconnection.setDoOutput(true);
                    urlconnection.setRequestMethod("POST");

                    // The body is written with the platform default charset. Every value in it is
                    // URL-encoded.
                    OutputStreamWriter outputstreamwriter = new OutputStreamWriter(urlconnection.getOutputStream());
                    outputstreamwriter.write(serverparameter);
                    outputstreamwriter.flush();
                    outputstreamwriter.close();

                    // For an HTTP error status, getInputStream throws. The outer catch then
                    // returns false, which sends the runnable into its retry.
                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));

                    String line;
                    while ((line = bufferedreader.readLine()) != null) {
                        stringbuilder.append(line);
                    }

                    bufferedreader.close();
                } finally {
                    // The connection is released whether reading succeeded or threw.
                    urlconnection.disconnect();
                }

                String json = stringbuilder.toString();

                // The lists are replaced only when the whole reply parses. On a bad reply the
                // previous data stays, and nothing is cached.
                boolean result = inizialize_postjsonarray(json);

                if (result) {

                    try {

                        // While this flag is set, a runnable_updatecachepost started at the same
                        // moment skips its write.
                        running_updatecachepost = true;

                        File folder = new File(CACHEFOLDERPATH_USERPOST);
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }

                        // The old file is deleted and a new one created. The exact reply text is
                        // stored, in the same format inizialize_cachepost parses.
                        File file = new File(CACHEFILEPATH_USERPOST);
                        if (file.exists()) {
                            file.delete();
                        }
                        if (file.createNewFile()) {
                            FileOutputStream fileoutputstream = new FileOutputStream(file);
                            OutputStreamWriter outputstreamwriterCACHE = new OutputStreamWriter(fileoutputstream);
                            outputstreamwriterCACHE.append(stringbuilder.toString());
                            outputstreamwriterCACHE.close();
                            fileoutputstream.flush();
                            fileoutputstream.close();
                        }

                    } catch (Exception err) {
                        // A failed cache write is reported, but the load still counts as a
                        // success.
                        new ClsError().add_error(authoractivity,"AuthorUploadTab1", "run_inizializepost", err.getMessage(), 1, false, authoractivity.activitystatus);
                    }

                }

                // Cleared whether or not a write was attempted.
                running_updatecachepost = false;

                return result;

            } else {
                // No signed-in viewer or no author: the runnable treats this like a failed request
                // and retries once.
                return false;
            }

        } catch (Exception err) {
            new ClsError().add_error(authoractivity,"AuthorUploadTab1", "run_inizializepost", err.getMessage(), 1, false, authoractivity.activitystatus);
            return false;
        }

    } //run_inizializepost

    /**
     * Parses a JSON array of upload records into a new post list and user list. It uses getString
     * and getInt, so a record missing any field throws and the whole reply is rejected. For
     * example, [{"id":"7","user":"U",...}] yields a post with id "7" and a user with id "U" at
     * index 0.
     */
    private boolean inizialize_postjsonarray(String json) {

        try {

            // Both lists are replaced only after the whole array has been parsed. On null or
            // empty input, or on a parse error, they keep their previous contents and false is
            // returned.
            List<ClsPost> listpost = new ArrayList<>();
            List<ClsUser> listuser = new ArrayList<>();

            if (json != null && !json.isEmpty()) {

                // Text that is not a JSON array, such as an object, throws a JSONException here.
                // The method then returns false.
                JSONArray jsonarray = new JSONArray(json);

                for (int p = 0; p < jsonarray.length(); p++) {

                    JSONObject jsonobject = jsonarray.getJSONObject(p);

                    ClsPost post = new ClsPost();
                    // Each record gives one post and one user, so both lists always grow together
                    // and stay index-aligned.
                    ClsUser user = new ClsUser(authoractivity);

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
                    // The user's id is taken from the post's "user" field. So list_user at i
                    // always has the id of list_post at i's user, and runnable_updateclickpost
                    // relies on that match.
                    user.set_id(jsonobject.getString("user"));
                    user.set_displayname(jsonobject.getString("displayname"));
                    user.set_familyname(jsonobject.getString("familyname"));
                    user.set_givenname(jsonobject.getString("givenname"));
                    user.set_photo(jsonobject.getString("photo"));
                    user.set_creativename(jsonobject.getString("creativename"));
                    user.set_creativephoto(jsonobject.getString("creativephoto"));
                    user.set_creativenickname(jsonobject.getString("creativenickname"));

                    listpost.add(post);
                    listuser.add(user);

                }

                // A valid empty array "[]" still succeeds. Both lists become empty, the layout
                // shows the empty message, and the load timestamp is updated.
                list_post = listpost;
                list_user = listuser;
                return true;

            } else {
                return false;
            }

        } catch (Exception err) {
            new ClsError().add_error(authoractivity,"AuthorUploadTab1", "inizialize_postjsonarray", err.getMessage(), 1, false, authoractivity.activitystatus);
            return false;
        }

    } //inizialize_postjsonarray

    /**
     * Starts a refresh load, which keeps the current list length as the request limit. It does
     * nothing while a load is already running.
     */
    void reinizialize_post() {

        try {

            if (!running_inizializepost) {
                new Thread(runnable_inizializepost(true)).start();
            }

        } catch (Exception err) {
            new ClsError().add_error(authoractivity,"AuthorUploadTab1", "reinizialize_post", err.getMessage(), 0, true, authoractivity.activitystatus);
        }

    } //reinizialize_post

    /**
     * Builds the worker-thread task that refreshes one clicked post from cache files newer than
     * the last load. When extra names a wallpaper, ringtone or homescreen item, that item's text
     * and counters are read into the post found in list_post. Otherwise the post's own cache is
     * used. The author's cached user then replaces the matching user entry. If any text or count
     * changed, the main thread swaps the post in, redraws the row and rewrites the upload cache.
     */
    private Runnable runnable_updateclickpost(int position, String id, String extra) {

        return () -> {

            try {

                ClsPost post = null;
                boolean result = false;
                //True when the extra pointed to a wallpaper, ringtone or homescreen and its caches were read
                boolean resultextra = false;

                // An empty extra skips straight to the post's own cache file below.
                if (extra != null && !extra.isEmpty()) {

                    if (list_post != null && list_post.size() > 0) {
                        // The adapter position is mapped to a list index first. If that index is
                        // out of range or holds another id, because the list changed since the
                        // click, the post is searched for by id.
                        int realposition = adapter.get_reallistposition(position);
                        if (realposition >= 0 && realposition < list_post.size() && list_post.get(realposition).id.equals(id)) {
                            // The found post object is the one held in list_post, so the field
                            // changes below alter the listed post in place, on this worker thread.
                            post = list_post.get(realposition);
                        } else {
                            for (int p = 0; p < list_post.size(); p++) {
                                if (list_post.get(p).id.equals(id)) {
                                    post = list_post.get(p);
                                    break;
                                }
                            }
                        }
                    }

                    if (post != null) {

                        // The extra holds a prefix and an id, optionally followed by more parts
                        // after "<;>". For "wallpaper?id=42<;>more", the first part is
                        // "wallpaper?id=42", and skipping 13 characters (the prefix length) past
                        // the last "wallpaper?id=" gives "42".
                        if (extra.startsWith("wallpaper?id=")) {

                            String[] url = extra.split("<;>");
                            String idwallpaper = url[0].substring(url[0].lastIndexOf("wallpaper?id=") + 13);

                            try {

                                // The item cache is a JSON array. A non-empty "text" in its first
                                // object replaces the post's text.
                                String path = CACHEFOLDERPATH_WALLPAPER +"WALLPAPER_"+idwallpaper;
                                File file = new File(path);

                                // Only files written after the last load are used. Older ones are
                                // taken to be reflected in the list already.
                                if (file.exists() && file.lastModified() > refresh_inizializepost) {

                                    FileInputStream fileinputstream = new FileInputStream(file);
                                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                                    StringBuilder stringbuilder = new StringBuilder();

                                    String line;
                                    while ((line = bufferedreader.readLine()) != null) {
                                        stringbuilder.append(line);
                                    }

                                    bufferedreader.close();
                                    fileinputstream.close();

                                    String json = stringbuilder.toString();

                                    if (!json.isEmpty()) {

                                        JSONArray jsonarray = new JSONArray(json);

                                        if (jsonarray.length() > 0) {

                                            JSONObject jsonobject = jsonarray.getJSONObject(0);

                                            String text = jsonobject.getString("text");

                                            if (!text.isEmpty()) {
                                                post.text = text;
                                                result = true;
                                            }

                                        }

                                    }

                                }

                            } catch (Exception ignored) {}

                            try {

                                // The like file is keyed by the viewer's id and the item id.
                                // Unlike the other reads, it leaves result unchanged.
                                String path = CACHEFOLDERPATH_WALLPAPER +"WALLPAPERLIKE_"+authoractivity.signin.get_id()+"_"+idwallpaper;
                                File file = new File(path);

                                if (file.exists() && file.lastModified() > refresh_inizializepost) {

                                    FileInputStream fileinputstream = new FileInputStream(file);
                                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                                    StringBuilder stringbuilder = new StringBuilder();

                                    String line;
                                    while ((line = bufferedreader.readLine()) != null) {
                                        stringbuilder.append(line);
                                    }

                                    bufferedreader.close();
                                    fileinputstream.close();

                                    String json = stringbuilder.toString();

                                    if (!json.isEmpty()) {
                                        // The file holds a bare integer. Any other content makes
                                        // parseInt throw, and that throw is swallowed.
                                        post.likeuser = Integer.parseInt(json);
                                    }

                                }

                            } catch (Exception ignored) {}

                            try {

                                // The item's like count, stored as a bare integer.
                                String path = CACHEFOLDERPATH_WALLPAPER +"WALLPAPERLIKES_"+idwallpaper;
                                File file = new File(path);

                                if (file.exists() && file.lastModified() > refresh_inizializepost) {

                                    FileInputStream fileinputstream = new FileInputStream(file);
                                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                                    StringBuilder stringbuilder = new StringBuilder();

                                    String line;
                                    while ((line = bufferedreader.readLine()) != null) {
                                        stringbuilder.append(line);
                                    }

                                    bufferedreader.close();
                                    fileinputstream.close();

                                    String json = stringbuilder.toString();

                                    if (!json.isEmpty()) {
                                        post.likes = Integer.parseInt(json);
                                        result = true;
                                    }

                                }

                            } catch (Exception ignored) {}

                            try {

                                // The item's comment count, stored as a bare integer.
                                String path = CACHEFOLDERPATH_WALLPAPER +"WALLPAPERCOMMENTS_"+idwallpaper;
                                File file = new File(path);

                                if (file.exists() && file.lastModified() > refresh_inizializepost) {

                                    FileInputStream fileinputstream = new FileInputStream(file);
                                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                                    StringBuilder stringbuilder = new StringBuilder();

                                    String line;
                                    while ((line = bufferedreader.readLine()) != null) {
                                        stringbuilder.append(line);
                                    }

                                    bufferedreader.close();
                                    fileinputstream.close();

                                    String json = stringbuilder.toString();

                                    if (!json.isEmpty()) {
                                        post.comments = Integer.parseInt(json);
                                        result = true;
                                    }

                                }

                            } catch (Exception ignored) {}

                            try {

                                // The item's share count, stored as a bare integer.
                                String path = CACHEFOLDERPATH_WALLPAPER +"WALLPAPERSHARED_"+idwallpaper;
                                File file = new File(path);

                                if (file.exists() && file.lastModified() > refresh_inizializepost) {

                                    FileInputStream fileinputstream = new FileInputStream(file);
                                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                                    StringBuilder stringbuilder = new StringBuilder();

                                    String line;
                                    while ((line = bufferedreader.readLine()) != null) {
                                        stringbuilder.append(line);
                                    }

                                    bufferedreader.close();
                                    fileinputstream.close();

                                    String json = stringbuilder.toString();

                                    if (!json.isEmpty()) {
                                        post.shared = Integer.parseInt(json);
                                        result = true;
                                    }

                                }

                            } catch (Exception ignored) {}

                            // Set once the prefix matched and the post was found, even if no file
                            // was fresh, so the post's own cache is not read below.
                            resultextra = true;

                        } else if (extra.startsWith("ringtones?id=")) {

                            // Same reads as for wallpapers, against the ringtones folder.
                            // "ringtones?id=" is also 13 characters long.
                            String[] url = extra.split("<;>");
                            String idringtone = url[0].substring(url[0].lastIndexOf("ringtones?id=") + 13);

                            try {

                                // The first object's non-empty "text" becomes the post's text.
                                String path = CACHEFOLDERPATH_RINGTONES +"RINGTONES_"+idringtone;
                                File file = new File(path);

                                if (file.exists() && file.lastModified() > refresh_inizializepost) {

                                    FileInputStream fileinputstream = new FileInputStream(file);
                                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                                    StringBuilder stringbuilder = new StringBuilder();

                                    String line;
                                    while ((line = bufferedreader.readLine()) != null) {
                                        stringbuilder.append(line);
                                    }

                                    bufferedreader.close();
                                    fileinputstream.close();

                                    String json = stringbuilder.toString();

                                    if (!json.isEmpty()) {

                                        JSONArray jsonarray = new JSONArray(json);

                                        if (jsonarray.length() > 0) {

                                            JSONObject jsonobject = jsonarray.getJSONObject(0);

                                            String text = jsonobject.getString("text");

                                            if (!text.isEmpty()) {
                                                post.text = text;
                                                result = true;
                                            }

                                        }

                                    }

                                }

                            } catch (Exception ignored) {}

                            try {

                                // The viewer-specific like file. It leaves result unchanged.
                                String path = CACHEFOLDERPATH_RINGTONES +"RINGTONESLIKE_"+authoractivity.signin.get_id()+"_"+idringtone;
                                File file = new File(path);

                                if (file.exists() && file.lastModified() > refresh_inizializepost) {

                                    FileInputStream fileinputstream = new FileInputStream(file);
                                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                                    StringBuilder stringbuilder = new StringBuilder();

                                    String line;
                                    while ((line = bufferedreader.readLine()) != null) {
                                        stringbuilder.append(line);
                                    }

                                    bufferedreader.close();
                                    fileinputstream.close();

                                    String json = stringbuilder.toString();

                                    if (!json.isEmpty()) {
                                        post.likeuser = Integer.parseInt(json);
                                    }

                                }

                            } catch (Exception ignored) {}

                            try {

                                // The ringtone's like count.
                                String path = CACHEFOLDERPATH_RINGTONES +"RINGTONESLIKES_"+idringtone;
                                File file = new File(path);

                                if (file.exists() && file.lastModified() > refresh_inizializepost) {

                                    FileInputStream fileinputstream = new FileInputStream(file);
                                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                                    StringBuilder stringbuilder = new StringBuilder();

                                    String line;
                                    while ((line = bufferedreader.readLine()) != null) {
                                        stringbuilder.append(line);
                                    }

                                    bufferedreader.close();
                                    fileinputstream.close();

                                    String json = stringbuilder.toString();

                                    if (!json.isEmpty()) {
                                        post.likes = Integer.parseInt(json);
                                        result = true;
                                    }

                                }

                            } catch (Exception ignored) {}

                            try {

                                // The ringtone's comment count.
                                String path = CACHEFOLDERPATH_RINGTONES +"RINGTONESCOMMENTS_"+idringtone;
                                File file = new File(path);

                                if (file.exists() && file.lastModified() > refresh_inizializepost) {

                                    FileInputStream fileinputstream = new FileInputStream(file);
                                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                                    StringBuilder stringbuilder = new StringBuilder();

                                    String line;
                                    while ((line = bufferedreader.readLine()) != null) {
                                        stringbuilder.append(line);
                                    }

                                    bufferedreader.close();
                                    fileinputstream.close();

                                    String json = stringbuilder.toString();

                                    if (!json.isEmpty()) {
                                        post.comments = Integer.parseInt(json);
                                        result = true;
                                    }

                                }

                            } catch (Exception ignored) {}

                            try {

                                // The ringtone's share count.
                                String path = CACHEFOLDERPATH_RINGTONES +"RINGTONESSHARED_"+idringtone;
                                File file = new File(path);

                                if (file.exists() && file.lastModified() > refresh_inizializepost) {

                                    FileInputStream fileinputstream = new FileInputStream(file);
                                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                                    StringBuilder stringbuilder = new StringBuilder();

                                    String line;
                                    while ((line = bufferedreader.readLine()) != null) {
                                        stringbuilder.append(line);
                                    }

                                    bufferedreader.close();
                                    fileinputstream.close();

                                    String json = stringbuilder.toString();

                                    if (!json.isEmpty()) {
                                        post.shared = Integer.parseInt(json);
                                        result = true;
                                    }

                                }

                            } catch (Exception ignored) {}

                            // Prevents the post-cache fallback below.
                            resultextra = true;

                        } else if (extra.startsWith("homescreen?id=")) {

                            // Same reads against the homescreen folder. Here the prefix
                            // "homescreen?id=" is 14 characters long.
                            String[] url = extra.split("<;>");
                            String idhomescreen = url[0].substring(url[0].lastIndexOf("homescreen?id=") + 14);

                            try {

                                // The first object's non-empty "text" becomes the post's text.
                                String path = CACHEFOLDERPATH_HOMESCREEN +"HOMESCREEN_"+idhomescreen;
                                File file = new File(path);

                                if (file.exists() && file.lastModified() > refresh_inizializepost) {

                                    FileInputStream fileinputstream = new FileInputStream(file);
                                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                                    StringBuilder stringbuilder = new StringBuilder();

                                    String line;
                                    while ((line = bufferedreader.readLine()) != null) {
                                        stringbuilder.append(line);
                                    }

                                    bufferedreader.close();
                                    fileinputstream.close();

                                    String json = stringbuilder.toString();

                                    if (!json.isEmpty()) {

                                        JSONArray jsonarray = new JSONArray(json);

                                        if (jsonarray.length() > 0) {

                                            JSONObject jsonobject = jsonarray.getJSONObject(0);

                                            String text = jsonobject.getString("text");

                                            if (!text.isEmpty()) {
                                                post.text = text;
                                                result = true;
                                            }

                                        }

                                    }

                                }

                            } catch (Exception ignored) {}

                            try {

                                // The viewer-specific like file. It leaves result unchanged.
                                String path = CACHEFOLDERPATH_HOMESCREEN +"HOMESCREENLIKE_"+authoractivity.signin.get_id()+"_"+idhomescreen;
                                File file = new File(path);

                                if (file.exists() && file.lastModified() > refresh_inizializepost) {

                                    FileInputStream fileinputstream = new FileInputStream(file);
                                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                                    StringBuilder stringbuilder = new StringBuilder();

                                    String line;
                                    while ((line = bufferedreader.readLine()) != null) {
                                        stringbuilder.append(line);
                                    }

                                    bufferedreader.close();
                                    fileinputstream.close();

                                    String json = stringbuilder.toString();

                                    if (!json.isEmpty()) {
                                        post.likeuser = Integer.parseInt(json);
                                    }

                                }

                            } catch (Exception ignored) {}

                            try {

                                // The homescreen item's like count.
                                String path = CACHEFOLDERPATH_HOMESCREEN +"HOMESCREENLIKES_"+idhomescreen;
                                File file = new File(path);

                                if (file.exists() && file.lastModified() > refresh_inizializepost) {

                                    FileInputStream fileinputstream = new FileInputStream(file);
                                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                                    StringBuilder stringbuilder = new StringBuilder();

                                    String line;
                                    while ((line = bufferedreader.readLine()) != null) {
                                        stringbuilder.append(line);
                                    }

                                    bufferedreader.close();
                                    fileinputstream.close();

                                    String json = stringbuilder.toString();

                                    if (!json.isEmpty()) {
                                        post.likes = Integer.parseInt(json);
                                        result = true;
                                    }

                                }

                            } catch (Exception ignored) {}

                            try {

                                // The homescreen item's comment count.
                                String path = CACHEFOLDERPATH_HOMESCREEN +"HOMESCREENCOMMENTS_"+idhomescreen;
                                File file = new File(path);

                                if (file.exists() && file.lastModified() > refresh_inizializepost) {

                                    FileInputStream fileinputstream = new FileInputStream(file);
                                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                                    StringBuilder stringbuilder = new StringBuilder();

                                    String line;
                                    while ((line = bufferedreader.readLine()) != null) {
                                        stringbuilder.append(line);
                                    }

                                    bufferedreader.close();
                                    fileinputstream.close();

                                    String json = stringbuilder.toString();

                                    if (!json.isEmpty()) {
                                        post.comments = Integer.parseInt(json);
                                        result = true;
                                    }

                                }

                            } catch (Exception ignored) {}

                            try {

                                // The homescreen item's share count.
                                String path = CACHEFOLDERPATH_HOMESCREEN +"HOMESCREENSHARED_"+idhomescreen;
                                File file = new File(path);

                                if (file.exists() && file.lastModified() > refresh_inizializepost) {

                                    FileInputStream fileinputstream = new FileInputStream(file);
                                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                                    StringBuilder stringbuilder = new StringBuilder();

                                    String line;
                                    while ((line = bufferedreader.readLine()) != null) {
                                        stringbuilder.append(line);
                                    }

                                    bufferedreader.close();
                                    fileinputstream.close();

                                    String json = stringbuilder.toString();

                                    if (!json.isEmpty()) {
                                        post.shared = Integer.parseInt(json);
                                        result = true;
                                    }

                                }

                            } catch (Exception ignored) {}

                            // Prevents the post-cache fallback below.
                            resultextra = true;

                        }

                    }

                }

                // Reached when extra is empty, has none of the three prefixes, or the post was not
                // found in the list. The post cache, keyed by viewer id and post id, then supplies
                // a complete record.
                if (!resultextra) {

                    try {

                        String path = CACHEFOLDERPATH_POST + "POST_" + authoractivity.signin.get_id() + "_" + id;
                        File file = new File(path);

                        // The same freshness rule applies: the file must be newer than the last
                        // load.
                        if (file.exists() && file.lastModified() > refresh_inizializepost) {

                            FileInputStream fileinputstream = new FileInputStream(file);
                            BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                            StringBuilder stringbuilder = new StringBuilder();

                            String line;
                            while ((line = bufferedreader.readLine()) != null) {
                                stringbuilder.append(line);
                            }

                            bufferedreader.close();
                            fileinputstream.close();

                            String json = stringbuilder.toString();

                            if (!json.isEmpty()) {

                                JSONArray jsonarray = new JSONArray(json);

                                if (jsonarray.length() > 0) {

                                    JSONObject jsonobject = jsonarray.getJSONObject(0);

                                    // A new object replaces any post found above. The listed entry
                                    // stays untouched until the main-thread step swaps this one
                                    // in.
                                    post = new ClsPost();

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
                                    result = true;

                                }

                            }

                        }

                    } catch (Exception ignored) {}

                }

                // Post is still null when the clicked post was not in the list and no fresh post
                // cache existed. In that case nothing is updated.
                if (post != null) {

                    try {

                        // The author's user cache sits in the activity's user folder under "USER_"
                        // plus the post's user id.
                        String path = authoractivity.CACHEFOLDERPATH_USER +"USER_"+post.user;
                        File file = new File(path);

                        if (file.exists() && file.lastModified() > refresh_inizializepost) {

                            FileInputStream fileinputstream = new FileInputStream(file);
                            BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                            StringBuilder stringbuilder = new StringBuilder();

                            String line;
                            while ((line = bufferedreader.readLine()) != null) {
                                stringbuilder.append(line);
                            }

                            bufferedreader.close();
                            fileinputstream.close();

                            String json = stringbuilder.toString();

                            if (!json.isEmpty()) {

                                JSONArray jsonarray = new JSONArray(json);

                                if (jsonarray.length() > 0) {

                                    JSONObject jsonobject = jsonarray.getJSONObject(0);

                                    ClsUser user = new ClsUser(authoractivity);

                                    user.set_id(jsonobject.getString("id"));
                                    user.set_displayname(jsonobject.getString("displayname"));
                                    user.set_familyname(jsonobject.getString("familyname"));
                                    user.set_givenname(jsonobject.getString("givenname"));
                                    user.set_photo(jsonobject.getString("photo"));
                                    user.set_creativename(jsonobject.getString("creativename"));
                                    user.set_creativephoto(jsonobject.getString("creativephoto"));
                                    user.set_creativenickname(jsonobject.getString("creativenickname"));

                                    if (list_user != null && list_user.size() > 0) {
                                        // The adapter-mapped index is tried first. Otherwise the
                                        // post is found by id, and its user entry is replaced only
                                        // when that entry's id matches the post's user.
                                        if (list_user.get(adapter.get_reallistposition(position)).get_id().equals(post.user)) {
                                            list_user.set(adapter.get_reallistposition(position), user);
                                        } else {
                                            for (int p2 = 0; p2 < list_post.size(); p2++) {
                                                if (list_post.get(p2).id.equals(id)) {
                                                    if (list_user.get(p2).get_id().equals(post.user)) {
                                                        list_user.set(p2, user);
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                }

                            }

                        }

                    } catch (Exception ignored) {}

                    // Only a changed text or count reaches the main thread. Like flags and user
                    // changes alone do not.
                    if (result) {

                        // Copied into a local variable so the lambda below can capture it.
                        ClsPost clickpost = post;
                        // Runs on the main thread, where both the list and the adapter are
                        // changed.
                        handler_inizializepost.post(() -> {

                            try {

                                boolean atposition = false;
                                if (list_post != null && list_post.size() > 0) {
                                    int realposition = adapter.get_reallistposition(position);
                                    // The lookup is repeated here because a load may have replaced
                                    // list_post since the worker found the post.
                                    if (realposition >= 0 && realposition < list_post.size() && list_post.get(realposition).id.equals(clickpost.id)) {
                                        list_post.set(realposition, clickpost);
                                        atposition = true;
                                    } else {
                                        for (int p2 = 0; p2 < list_post.size(); p2++) {
                                            if (list_post.get(p2).id.equals(clickpost.id)) {
                                                list_post.set(p2, clickpost);
                                                break;
                                            }
                                        }
                                    }
                                }

                                // The updated lists are written back to the upload cache on a
                                // separate thread.
                                new Thread(runnable_updatecachepost()).start();

                                // The row is notified at the clicked adapter position when the post
                                // was found there; otherwise the whole list is redrawn.
                                if (atposition) {
                                    adapter.notifyItemChanged(position);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }

                            } catch (Exception err) {
                                // A failure here is reported, and the row is left as it was.
                                new ClsError().add_error(authoractivity,"AuthorUploadTab1", "run_updateclickpost", err.getMessage(), 1, false, authoractivity.activitystatus);
                            }

                        });

                    }

                }

            } catch (Exception err) {
                // Any other failure of the task is reported.
                new ClsError().add_error(authoractivity,"AuthorUploadTab1", "run_updateclickpost", err.getMessage(), 1, false, authoractivity.activitystatus);
            }

        };

    } //runnable_updateclickpost

    /**
     * Builds the task that writes the current lists back to the upload cache file. It uses the
     * same field names inizialize_postjsonarray reads, with the user id carried by the post's
     * "user" field, so the file parses back into the same lists. The write is skipped while
     * another cache write has the flag set.
     */
    private Runnable runnable_updatecachepost() {

        return () -> {

            try {

                if (!running_updatecachepost) {

                    running_updatecachepost = true;

                    // Both lists must exist. They are read by index, relying on the two lists
                    // having equal length.
                    if (list_post != null && list_user != null) {

                        JSONArray jsonarray = new JSONArray();

                        for (int p = 0; p < list_post.size(); p++) {

                            JSONObject j = new JSONObject();
                            j.put("id", list_post.get(p).id);
                            j.put("user", list_post.get(p).user);
                            j.put("datetime", list_post.get(p).datetime);
                            j.put("editdatetime", list_post.get(p).editdatetime);
                            j.put("type", list_post.get(p).type);
                            j.put("text", list_post.get(p).text);
                            j.put("extra", list_post.get(p).extra);
                            j.put("tags", list_post.get(p).tags);
                            j.put("likes", list_post.get(p).likes);
                            j.put("comments", list_post.get(p).comments);
                            j.put("likeuser", list_post.get(p).likeuser);
                            j.put("shared", list_post.get(p).shared);
                            j.put("displayname", list_user.get(p).get_displayname());
                            j.put("familyname", list_user.get(p).get_familyname());
                            j.put("givenname", list_user.get(p).get_givenname());
                            j.put("photo", list_user.get(p).get_photo());
                            j.put("creativename", list_user.get(p).get_creativename());
                            j.put("creativephoto", list_user.get(p).get_creativephoto());
                            j.put("creativenickname", list_user.get(p).get_creativenickname());

                            jsonarray.put(j);

                        }

                        File folder = new File(CACHEFOLDERPATH_USERPOST);
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }

                        // Same file that run_inizializepost writes. The old file is deleted before
                        // a new one is created.
                        File file = new File(CACHEFILEPATH_USERPOST);
                        if (file.exists()) {
                            file.delete();
                        }
                        if (file.createNewFile()) {
                            FileOutputStream fileoutputstream = new FileOutputStream(file);
                            OutputStreamWriter outputstreamwriter = new OutputStreamWriter(fileoutputstream);
                            outputstreamwriter.append(jsonarray.toString());
                            outputstreamwriter.close();
                            fileoutputstream.flush();
                            fileoutputstream.close();
                        }

                    }

                }

            } catch (Exception err) {
                // Serialization and file errors are reported. The cache may then be left absent.
                new ClsError().add_error(authoractivity,"AuthorUploadTab1", "runnable_updatecachepost", err.getMessage(), 1, false, authoractivity.activitystatus);
            }

            // Cleared after every attempt, including one that ended in an error.
            running_updatecachepost = false;

        };

    } //runnable_updatecachepost

}
