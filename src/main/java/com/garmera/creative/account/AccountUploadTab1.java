/*
 * Shows the signed-in user's own posts in a one-column list, drawing first from a cached server
 * response and then reloading from the server on a background thread. onCreateView builds the
 * views, the refresh trackers, the cache paths and the request parameters, then draws whatever the
 * cache file holds. onResume then decides between two paths. One is a full reload:
 * run_inizializepost posts to the server, parses the reply into the parallel lists list_post and
 * list_user, saves it, and signals handler_inizializepost to redraw. The other path patches only
 * the last clicked post from per-item cache files. refresh_inizializepost is the shared freshness
 * mark; a cache file whose modification time is not newer than it is ignored.
 */
package com.garmera.creative.account;

import android.annotation.SuppressLint;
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
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsHomescreenRefresh;
import com.garmera.creative.cls.ClsPost;
import com.garmera.creative.cls.ClsPostRefresh;
import com.garmera.creative.cls.ClsRingtonesRefresh;
import com.garmera.creative.cls.ClsServerControl;
import com.garmera.creative.cls.ClsWallpaperRefresh;
import com.garmera.creative.cls.user.ClsUser;
import com.garmera.creative.cls.user.ClsUserRefresh;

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

/**
 * Fragment for the first uploads tab; it must be hosted by AccountActivity, whose sign-in state,
 * user cache folder and status value every method here reads.
 */
public class AccountUploadTab1 extends Fragment {

    private RecyclerView recyclerview;
    private AccountUploadTab1Adapter adapter;
    private AccountActivity accountactivity;
    /**
     * Parallel lists: the element at index i of list_user is the author of the post at index i of
     * list_post. They are always rebuilt together, and null means nothing is loaded, which makes
     * inizialize_layout show the empty text.
     */
    private List<ClsPost> list_post;
    private List<ClsUser> list_user;
    private CircularProgressView circularprogressview;
    private TextView textviewempty;
    /**
     * Refresh trackers are created fresh in onCreateView. onResume compares their last-edit
     * timestamps with refresh_inizializepost to decide on a reload. postrefresh also carries the
     * last clicked post's adapter position, id and extra string.
     */
    public ClsPostRefresh postrefresh;
    public ClsUserRefresh userrefresh;
    public ClsWallpaperRefresh wallpaperrefresh;
    public ClsRingtonesRefresh ringtonesrefresh;
    public ClsHomescreenRefresh homescreenrefresh;
    /**
     * False until the first adapter is set. The first fill scrolls to the top; every later fill
     * restores the saved scroll state instead.
     */
    private boolean inizializerecyclerviewstate;
    /**
     * Stops a second load thread from starting. Callers set it before starting the thread, the
     * runnable sets it again, and the runnable clears it when it ends, whether or not the load
     * succeeded.
     */
    public boolean running_inizializepost;
    /**
     * Time in milliseconds of the last accepted load. It is either the clock at a successful
     * server load or the modification time of the cache file that was read. Zero means nothing has
     * been loaded yet.
     */
    public long refresh_inizializepost;
    /**
     * True while run_inizializepost writes the cache file; runnable_updatecachepost skips its own
     * write while it is set.
     */
    public boolean running_updatecachepost;
    /**
     * Serializes the two writers of the cache file so that one's delete-and-recreate cannot
     * interleave with the other's.
     */
    private final Object lock_cachepost = new Object();
    public String SERVERURL_POST;
    /**
     * Form-encoded suffix, beginning with "&", that is appended after the control parameter in
     * every request; inizialize_servervar builds it once per sign-in.
     */
    public String SERVERPOST_POST;
    public String CACHEFOLDERPATH_USERPOST;
    /**
     * Full path of the cached server response for the signed-in user, derived from
     * CACHEFOLDERPATH_USERPOST by inizialize_servervar.
     */
    public String CACHEFILEPATH_USERPOST;
    public String CACHEFOLDERPATH_POST;
    /**
     * The wallpaper, ringtones and homescreen folders hold per-item cache files that
     * runnable_updateclickpost reads to refresh a clicked post.
     */
    public String CACHEFOLDERPATH_WALLPAPER;
    public String CACHEFOLDERPATH_RINGTONES;
    public String CACHEFOLDERPATH_HOMESCREEN;

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {

            // Drops every queued message and posted runnable, so neither a finished load nor a
            // pending click patch touches the views after destruction.
            handler_inizializepost.removeCallbacksAndMessages(null);

            if (adapter != null) {

                // adapter stays null until inizialize_layout has data, so the check skips this
                // call when nothing was ever shown.
                adapter.destroy();

            }

        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1", "onDestroy", e.getMessage(), 0, true, accountactivity.activitystatus);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {

            // Sign-in may have changed since the view was created. This call fills the request
            // suffix and cache path when they are blank and clears them when signed out.
            inizialize_servervar();

            if (accountactivity.signin.get_signedin()) {

                // While a load thread runs, its handler message will redraw anyway, so both the
                // reload and the click patch are skipped. The click data is still cleared below.
                if (!running_inizializepost) {

                    // Reload when the refresh interval has passed, or when any tracker saw an edit
                    // after the last load. For example, with an interval resource of 60000 and a
                    // last load 90000 ms ago, the first test alone triggers a reload. With
                    // refresh_inizializepost still 0, the elapsed time equals the current clock,
                    // so the first resume after a launch with no cache always reloads.
                    if (System.currentTimeMillis()-refresh_inizializepost > getResources().getInteger(R.integer.serverurl_refresh) ||
                            postrefresh.get_lasteditrefresh() > refresh_inizializepost ||
                            userrefresh.get_lasteditrefresh() > refresh_inizializepost ||
                            userrefresh.get_lastfollowerrefresh() > refresh_inizializepost ||
                            wallpaperrefresh.get_lasteditrefresh() > refresh_inizializepost ||
                            ringtonesrefresh.get_lasteditrefresh() > refresh_inizializepost ||
                            homescreenrefresh.get_lasteditrefresh() > refresh_inizializepost) {

                        //carico online se è scaduto il tempo di refresh o se sono stati fatti refresh da altre parti che possono avere influito
                        running_inizializepost = true;
                        // false keeps the request limit at the default scroll limit instead of the
                        // number of posts already loaded.
                        new Thread(runnable_inizializepost(false)).start();

                    } else {

                        //carico le azioni fatte nella chiamata e salvate localmente
                        if (postrefresh.get_lastpositionclick() > 0 && postrefresh.get_lastidclick() != null && !postrefresh.get_lastidclick().isEmpty()) {

                            // Posted to the main-looper handler so the patch runs on the UI
                            // thread, where it may change the lists and notify the adapter.
                            handler_inizializepost.post(runnable_updateclickpost(postrefresh.get_lastpositionclick(),postrefresh.get_lastidclick(),postrefresh.get_lastextraclick()));

                        }

                    }
                }

                //resetto i dati dell'ultimo click a post
                postrefresh.set_lastpositionclick(-1);
                // Clearing the click record keeps the same click from being applied again on the
                // next resume, whichever branch ran above.
                postrefresh.set_lastidclick("");
                postrefresh.set_lastextraclick("");

            } else {

                // Signed out: drop both lists so inizialize_layout hides the list and shows the
                // empty text.
                list_post = null;
                list_user = null;
                inizialize_layout();

            }

        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1", "onResume", e.getMessage(), 0, true, accountactivity.activitystatus);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {

            // Every later method depends on this cast; if the host activity is another class, the
            // exception is logged and the method returns null.
            accountactivity = (AccountActivity) getActivity();

            View view = inflater.inflate(R.layout.account_uploads_tab1, container, false);

            list_post = null;
            list_user = null;

            recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview_accounttab1);
            recyclerview.setHasFixedSize(true);
            // Without an item animator, notifyItemChanged redraws a patched row in place with no
            // change animation.
            recyclerview.setItemAnimator(null);
            // A staggered grid with one span behaves as a plain vertical list.
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            recyclerview.setLayoutManager(layoutManager);
            // Reset so that the next inizialize_layout treats its fill as the first one and
            // scrolls to the top.
            adapter = null;
            inizializerecyclerviewstate = false;
            circularprogressview = (CircularProgressView) view.findViewById(R.id.circularprogressbar_accounttab1);
            textviewempty = (TextView) view.findViewById(R.id.textviewempty_accounttab1);

            postrefresh = new ClsPostRefresh(accountactivity);
            userrefresh = new ClsUserRefresh(accountactivity);
            wallpaperrefresh = new ClsWallpaperRefresh(accountactivity);
            ringtonesrefresh = new ClsRingtonesRefresh(accountactivity);
            homescreenrefresh = new ClsHomescreenRefresh(accountactivity);

            running_inizializepost = false;
            // Zero makes any existing cache file count as newer, and it makes the elapsed-time
            // test in onResume pass on the first resume.
            refresh_inizializepost = 0;

            running_updatecachepost = false;

            // The endpoint is the base URL from resources followed by the script name.
            SERVERURL_POST = getResources().getString(R.string.serverurl_phppost) + "get_userpost.php";

            // The cache directory File is turned into a string and the resource path is appended
            // with no separator added, so each resource value decides its own separator.
            CACHEFOLDERPATH_USERPOST = accountactivity.getCacheDir() + getResources().getString(R.string.cachefolderpath_userpost);
            CACHEFOLDERPATH_POST = accountactivity.getCacheDir() + getResources().getString(R.string.cachefolderpath_post);
            CACHEFOLDERPATH_WALLPAPER = accountactivity.getCacheDir() + getResources().getString(R.string.cachefolderpath_wallpaper);
            CACHEFOLDERPATH_RINGTONES =  accountactivity.getCacheDir() + getResources().getString(R.string.cachefolderpath_ringtones);
            CACHEFOLDERPATH_HOMESCREEN =  accountactivity.getCacheDir() + getResources().getString(R.string.cachefolderpath_homescreen);

            // Paths must be set before this point, because inizialize_servervar derives the cache
            // file path from CACHEFOLDERPATH_USERPOST and inizialize_cachepost reads that file.
            if (accountactivity.signin.get_signedin()) {

                inizialize_servervar();
                inizialize_cachepost();

            }

            return view;

        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1", "onCreateView", e.getMessage(), 0, true, accountactivity.activitystatus);
        }

        // Reached only after an exception, which leaves the fragment without a view.
        return null;

    }

    /**
     * Builds the per-user request suffix and cache file name only when they are null or empty, so
     * later calls while signed in keep the first values. A signed-out call clears both, so the
     * next sign-in rebuilds them.
     */
    private void inizialize_servervar() {
        try {

            if (accountactivity.signin.get_signedin()) {

                // The signed-in id fills both parameters, so the server is asked for the viewer's
                // own posts as seen by the viewer. For example, id "a b" gives
                // "&user=a%20b&usersignin=a%20b".
                if (SERVERPOST_POST == null || SERVERPOST_POST.isEmpty()) { SERVERPOST_POST = "&user="+ Uri.encode(accountactivity.signin.get_id()) + "&usersignin=" + Uri.encode(accountactivity.signin.get_id()); }
                // The id appears twice after the prefix; for example, id "42" gives the folder
                // path followed by USERPOST_42_42.
                if (CACHEFILEPATH_USERPOST == null || CACHEFILEPATH_USERPOST.isEmpty()) { CACHEFILEPATH_USERPOST = CACHEFOLDERPATH_USERPOST + "USERPOST_" + accountactivity.signin.get_id() + "_" + accountactivity.signin.get_id(); }

            } else {

                SERVERPOST_POST = null;
                CACHEFILEPATH_USERPOST = null;

            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1", "inizialize_servervar", e.getMessage(), 0, true, accountactivity.activitystatus);
        }
    }

    /**
     * Rebuilds the list from the current lists on the main thread and always hides the progress
     * view. The list is shown only when both lists are non-empty; otherwise the empty text is
     * shown.
     */
    private void inizialize_layout() {
        try {

            circularprogressview.setVisibility(View.GONE);

            if (list_post != null && list_post.size() > 0 && list_user != null && list_user.size() > 0) {

                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);

                // The scroll state is saved before the new adapter replaces the old one, because
                // setting an adapter resets the layout manager's position.
                Parcelable recyclerViewState = null;
                if (recyclerview.getLayoutManager() != null && inizializerecyclerviewstate) { recyclerViewState = recyclerview.getLayoutManager().onSaveInstanceState(); }

                // A new adapter is built on every call, sharing the same list objects that the
                // click patch later edits in place.
                adapter = new AccountUploadTab1Adapter(list_post, list_user, accountactivity, AccountUploadTab1.this);
                recyclerview.setAdapter(adapter);

                if (inizializerecyclerviewstate == false) {

                    inizializerecyclerviewstate = true;

                    // Delayed by 100 ms so the scroll runs after the new adapter has laid out its
                    // first items.
                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0), 100);

                } else {

                    // Restores the position saved from the previous adapter so a redraw does not
                    // jump back to the top.
                    if (recyclerViewState != null) {  recyclerview.getLayoutManager().onRestoreInstanceState(recyclerViewState); }

                }

            } else {

                recyclerview.setVisibility(View.GONE);
                // The same empty text covers no posts, a failed parse and being signed out.
                textviewempty.setText(accountactivity.getResources().getString(R.string.community_empty));
                textviewempty.setVisibility(View.VISIBLE);

            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1", "inizialize_layout", e.getMessage(), 0, true, accountactivity.activitystatus);
        }
    }

    /**
     * Reads the cached server response and draws it right away, before any network load. Lines are
     * joined without separators, which the JSON parser does not need.
     */
    private void inizialize_cachepost() {
        try {

            //carico da file i post nella cache e mostro subito a video
            File file_cache = new File(CACHEFILEPATH_USERPOST);
            // A file not newer than the last accepted load is skipped. On a fresh view,
            // refresh_inizializepost is 0, so any existing file is read.
            if (file_cache.exists() && file_cache.lastModified() > refresh_inizializepost) {

                FileInputStream fis = new FileInputStream(file_cache);
                BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                fis.close();

                // On a successful parse, the freshness mark becomes the file's modification time
                // instead of the current clock, so the onResume checks measure from when the data
                // was saved. A failed parse leaves the mark unchanged, but the lists are still
                // replaced, so the empty text is drawn.
                if (inizialize_postjsonarray(sb.toString())) { refresh_inizializepost = file_cache.lastModified(); }
                inizialize_layout();

            }

        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1", "inizialize_cachepost", e.getMessage(), 1, false, accountactivity.activitystatus);
        }
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler_inizializepost = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {

                int action = msg.getData().getInt("action");
                switch (action) {
                    case 0:
                        refresh_inizializepost = System.currentTimeMillis();
                        break;
                    case 1:
                        new ClsError().add_error(accountactivity, "AccountUploadTab1", "handler_inizializepost", "Handler received error from runnable", 1, true, accountactivity.activitystatus);
                        break;
                }
                // Redraws after either outcome. After a request failure, the earlier lists are
                // still present; after a parse failure, they have been emptied; and either way the
                // progress view is hidden.
                inizialize_layout();
            } catch (Exception e) {
                new ClsError().add_error(accountactivity, "AccountUploadTab1", "handler_inizializepost", e.getMessage(), 1, true, accountactivity.activitystatus);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds the load task for a worker thread. It tries run_inizializepost once, waits the
     * configured sleep, tries once more, and always sends exactly one message to
     * handler_inizializepost. limitreset is passed through to choose the request limit.
     */
    private Runnable runnable_inizializepost(boolean limitreset) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {

                // Set again here so the flag holds even if the thread was started without the
                // caller setting it.
                running_inizializepost = true;

                if (run_inizializepost(limitreset)) {

                    bundle.putInt("action", 0);

                } else {

                    // The pause length comes from a resource in milliseconds; only the second
                    // result decides between action 0 and 1.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_inizializepost(limitreset)) {

                        bundle.putInt("action", 0);

                    } else {

                        bundle.putInt("action", 1);

                    }
                }

                message.setData(bundle);
                handler_inizializepost.sendMessage(message);

            } catch (Exception e) {
                // Even after an exception, the handler still gets a failure message, so the UI is
                // redrawn and the progress view hidden.
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_inizializepost.sendMessage(message);
                new ClsError().add_error(accountactivity, "AccountUploadTab1", "runnable_inizializepost", e.getMessage(), 1, false, accountactivity.activitystatus);
            }

            // Cleared on the worker thread after the message is queued, so the handler can run
            // while the flag is still briefly true.
            running_inizializepost = false;
        };
    }

    /**
     * Posts the request and parses the reply into the lists. It saves the raw reply as the cache
     * file only when parsing succeeds, so a bad reply never replaces a good cache. It returns true
     * only when signed in and the parse succeeded, even if the cache write then failed.
     */
    private boolean run_inizializepost(boolean limitreset) {
        try {

            if (accountactivity.signin.get_signedin()) {

                String responce;

                //carico da server online l'elenco dei post dell'utente
                URL url_server = new URL(SERVERURL_POST);
                // For a reload with limitreset, asking for as many posts as are loaded keeps the
                // rows the user has scrolled in. With a resource limit of 20 and 45 posts, the
                // limit becomes 45; with 15 posts it stays 20.
                int limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
                if (list_post != null && list_post.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && limitreset) {
                    limit = list_post.size();
                }
                // The body is form-encoded: the URI-encoded control value, then the user suffix,
                // then the limit, such as "control=...&user=...&usersignin=...&limit=20".
                String data_server = "control=" + Uri.encode(new ClsServerControl(accountactivity).get_control()) + SERVERPOST_POST + "&limit=" + limit;
                // The finally block disconnects on every path, including timeouts and error
                // responses that throw from getInputStream.
                HttpURLConnection conn = (HttpURLConnection) url_server.openConnection();
                StringBuilder sb = new StringBuilder();
                try {
                    conn.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                    conn.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(data_server);
                    wr.flush();
                    wr.close();
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    // Response lines are joined with no separator, and this exact text is what
                    // gets written to the cache.
                    while ((responce = br.readLine()) != null) { sb.append(responce); }
                    br.close();
                } finally {
                    conn.disconnect();
                }

                if (inizialize_postjsonarray(sb.toString())) {
                    //risposta correttamente inizializzata
                    //salvo il file della cache
                    try {

                        // Raising this flag makes a concurrent runnable_updatecachepost skip its
                        // write instead of racing with this one.
                        running_updatecachepost = true;

                        synchronized (lock_cachepost) {
                            File cachefolder = new File(CACHEFOLDERPATH_USERPOST);
                            if (!cachefolder.exists()) { cachefolder.mkdirs(); }
                            File cachefile = new File(CACHEFILEPATH_USERPOST);
                            // The old file is deleted and a new one created, so the cache always
                            // holds only the latest reply.
                            if (cachefile.exists()) { cachefile.delete(); }

                            if (cachefile.createNewFile()) {
                                FileOutputStream fos = new FileOutputStream(cachefile);
                                OutputStreamWriter ows = new OutputStreamWriter(fos);
                                ows.append(sb.toString());
                                ows.close();
                                fos.flush();
                                fos.close();
                            }
                        }

                    } catch (Exception e) {
                        // A failed cache write is logged but does not fail the load, because the
                        // lists were already filled.
                        new ClsError().add_error(accountactivity, "AccountUploadTab1", "run_inizializepost", e.getMessage(), 1, false, accountactivity.activitystatus);
                    }
                    running_updatecachepost = false;
                    return true;
                }

                // Reached when the reply did not parse; the flag is reset here because the early
                // return above is not taken.
                running_updatecachepost = false;

            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1", "run_inizializepost", e.getMessage(), 1, false, accountactivity.activitystatus);
        }
        return false;
    }

    /**
     * Replaces both lists with new empty lists before anything else, so even null or empty input
     * clears the old data and returns false. Each array element yields one post and its author
     * from the same object; getString and getInt throw when a key is missing or has the wrong
     * type.
     */
    private boolean inizialize_postjsonarray(String responce) {
        try {

            list_post = new ArrayList<>();
            list_user = new ArrayList<>();

            if (responce != null && !responce.isEmpty()) {

                JSONArray jsonarr = new JSONArray(responce);
                // If element k throws, elements before k stay in both lists and the method returns
                // false; both lists keep equal sizes because each pair is added only after all its
                // fields are read.
                for (int i=0; i<jsonarr.length(); i++) {

                    JSONObject jsonobj = jsonarr.getJSONObject(i);

                    ClsPost item_post = new ClsPost();
                    ClsUser item_user = new ClsUser(accountactivity);

                    item_post.id = jsonobj.getString("id");
                    item_post.user = jsonobj.getString("user");
                    item_post.datetime = jsonobj.getString("datetime");
                    item_post.editdatetime = jsonobj.getString("editdatetime");
                    item_post.type = jsonobj.getInt("type");
                    item_post.text = jsonobj.getString("text");
                    item_post.extra = jsonobj.getString("extra");
                    item_post.tags = jsonobj.getString("tags");
                    item_post.likes = jsonobj.getInt("likes");
                    item_post.comments = jsonobj.getInt("comments");
                    item_post.likeuser = jsonobj.getInt("likeuser");
                    item_post.shared = jsonobj.getInt("shared");

                    // The author's id comes from the post's "user" field, because each element
                    // carries the author data with no separate user id key.
                    // runnable_updatecachepost writes the same shape back.
                    item_user.set_id(jsonobj.getString("user"));
                    item_user.set_displayname(jsonobj.getString("displayname"));
                    item_user.set_familyname(jsonobj.getString("familyname"));
                    item_user.set_givenname(jsonobj.getString("givenname"));
                    item_user.set_photo(jsonobj.getString("photo"));
                    item_user.set_creativename(jsonobj.getString("creativename"));
                    item_user.set_creativephoto(jsonobj.getString("creativephoto"));
                    item_user.set_creativenickname(jsonobj.getString("creativenickname"));

                    list_post.add(item_post);
                    list_user.add(item_user);

                }

                // An empty array "[]" still returns true, with empty lists, and that makes
                // inizialize_layout show the empty text.
                return true;

            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1", "inizialize_postjsonarray", e.getMessage(), 1, false, accountactivity.activitystatus);
        }
        return false;
    }

    /**
     * Starts a reload with limitreset true, so the request limit can grow to the number of posts
     * already loaded. It does nothing while a load is already running.
     */
    void reinizialize_post() {
        try {

            if (!running_inizializepost) {

                running_inizializepost = true;
                // The flag is set before the thread starts, so a quick second call cannot start
                // another thread.
                new Thread(runnable_inizializepost(true)).start();

            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1", "reinizialize_post", e.getMessage(), 0, true, accountactivity.activitystatus);
        }
    }

    /**
     * Patches one clicked post from local cache files without a server call; it runs on the main
     * thread through the handler. If the post links to a wallpaper, ringtone or homescreen, fields
     * are read from that item's cache files. Otherwise the whole post is read from the post cache.
     * Then the author is refreshed, the list entry replaced, the row redrawn and the cache
     * rewritten on another thread.
     */
    private Runnable runnable_updateclickpost(int position, String id, String extra) {
        return () -> {
            try {

                ClsPost item_click = null;
                // Becomes true when a post field that calls for replacing the entry and redrawing
                // was read. The likeuser reads change the item but do not set it on their own.
                boolean useupdate = false;
                //indica se il post è stato aggiornato dai dati del contenuto collegato
                boolean extraupdate = false;
                // With an empty extra, the lookup in the list is skipped and item_click can only
                // come from the full-post cache file.
                if (extra != null && !extra.isEmpty()) {
                    if (list_post != null && list_post.size() > 0) {
                        // get_reallistposition maps the adapter position to an index in list_post.
                        // When the post at that index has another id, a linear search by id finds
                        // the entry.
                        if (list_post.get(adapter.get_reallistposition(position)).id.equals(id)) {
                            item_click = list_post.get(adapter.get_reallistposition(position));
                        } else {
                            for (int i = 0; i < list_post.size(); i++) {
                                if (list_post.get(i).id.equals(id)) {
                                    item_click = list_post.get(i);
                                    break;
                                }
                            }
                        }
                    }
                    if (item_click != null) {
                        // The prefix of extra chooses which cache folder and file prefixes are
                        // read; an unknown prefix falls through to the full-post read.
                        if (extra.startsWith("wallpaper?id=")) {

                            String[] splitextra = extra.split("<;>");
                            // Only the part before the first "<;>" holds the id. For example,
                            // "wallpaper?id=77<;>x" splits to "wallpaper?id=77", and skipping the
                            // 13 characters of "wallpaper?id=" leaves "77".
                            String wallpaper_id = splitextra[0].substring(splitextra[0].lastIndexOf("wallpaper?id=") + 13);
                            extraupdate = true;

                            try {

                                //carico da cache il testo del wallpaper
                                File file_wallpapertext = new File(CACHEFOLDERPATH_WALLPAPER + "WALLPAPER_" + wallpaper_id);
                                // Only files written after the last accepted load are used, so the
                                // numbers fetched with that load are not replaced by older ones.
                                if (file_wallpapertext.exists() && file_wallpapertext.lastModified() > refresh_inizializepost) {

                                    FileInputStream fis = new FileInputStream(file_wallpapertext);
                                    BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                                    StringBuilder sb = new StringBuilder();
                                    String line;
                                    while ((line = br.readLine()) != null) {
                                        sb.append(line);
                                    }
                                    br.close();
                                    fis.close();

                                    if (!sb.toString().isEmpty()) {

                                        // The file holds a JSON array; only the first element's
                                        // text is used.
                                        JSONArray jsonarr = new JSONArray(sb.toString());

                                        if (jsonarr.length() > 0) {

                                            JSONObject jsonobj = jsonarr.getJSONObject(0);

                                            String wallpapertext = jsonobj.getString("text");

                                            // An empty text is ignored so the post's own text is
                                            // not blanked.
                                            if (!wallpapertext.isEmpty()) {

                                                useupdate = true;
                                                item_click.text = wallpapertext;

                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }

                            try {

                                //carico da cache il like dell'utente online
                                File file_wallpaperlikeuser = new File(CACHEFOLDERPATH_WALLPAPER + "WALLPAPERLIKE_" + accountactivity.signin.get_id() + "_" + wallpaper_id);
                                if (file_wallpaperlikeuser.exists() && file_wallpaperlikeuser.lastModified() > refresh_inizializepost) {

                                    FileInputStream fis = new FileInputStream(file_wallpaperlikeuser);
                                    BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                                    StringBuilder sb = new StringBuilder();
                                    String line;
                                    while ((line = br.readLine()) != null) {
                                        sb.append(line);
                                    }
                                    br.close();
                                    fis.close();

                                    if (!sb.toString().isEmpty()) {

                                        // The whole file content must be an integer; anything else
                                        // throws, and the empty catch leaves likeuser unchanged.
                                        item_click.likeuser = Integer.parseInt(sb.toString());

                                    }
                                }
                            } catch (Exception e) {
                            }

                            try {

                                //carico da cache il like
                                File file_wallpaperlikes = new File(CACHEFOLDERPATH_WALLPAPER + "WALLPAPERLIKES_" + wallpaper_id);
                                if (file_wallpaperlikes.exists() && file_wallpaperlikes.lastModified() > refresh_inizializepost) {

                                    FileInputStream fis = new FileInputStream(file_wallpaperlikes);
                                    BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                                    StringBuilder sb = new StringBuilder();
                                    String line;
                                    while ((line = br.readLine()) != null) {
                                        sb.append(line);
                                    }
                                    br.close();
                                    fis.close();

                                    if (!sb.toString().isEmpty()) {

                                        // Each counter file is read in its own try block, so a
                                        // missing or malformed file affects only its own field.
                                        item_click.likes = Integer.parseInt(sb.toString());
                                        useupdate = true;

                                    }
                                }
                            } catch (Exception e) {
                            }

                            try {

                                //carico da cache il numero dei commenti
                                File file_wallpapercomments = new File(CACHEFOLDERPATH_WALLPAPER + "WALLPAPERCOMMENTS_" + wallpaper_id);
                                if (file_wallpapercomments.exists() && file_wallpapercomments.lastModified() > refresh_inizializepost) {

                                    FileInputStream fis = new FileInputStream(file_wallpapercomments);
                                    BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                                    StringBuilder sb = new StringBuilder();
                                    String line;
                                    while ((line = br.readLine()) != null) {
                                        sb.append(line);
                                    }
                                    br.close();
                                    fis.close();

                                    if (!sb.toString().isEmpty()) {

                                        item_click.comments = Integer.parseInt(sb.toString());
                                        useupdate = true;

                                    }
                                }
                            } catch (Exception e) {
                            }

                            try {

                                //carico da cache il numero delle condivisioni
                                File file_wallpapershared = new File(CACHEFOLDERPATH_WALLPAPER + "WALLPAPERSHARED_" + wallpaper_id);
                                if (file_wallpapershared.exists() && file_wallpapershared.lastModified() > refresh_inizializepost) {

                                    FileInputStream fis = new FileInputStream(file_wallpapershared);
                                    BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                                    StringBuilder sb = new StringBuilder();
                                    String line;
                                    while ((line = br.readLine()) != null) {
                                        sb.append(line);
                                    }
                                    br.close();
                                    fis.close();

                                    if (!sb.toString().isEmpty()) {

                                        item_click.shared = Integer.parseInt(sb.toString());
                                        useupdate = true;

                                    }
                                }
                            } catch (Exception e) {
                            }

                        } else if (extra.startsWith("ringtones?id=")) {

                            String[] splitextra = extra.split("<;>");
                            // Same parsing as for wallpapers; "ringtones?id=" also has 13
                            // characters, so "ringtones?id=5<;>y" gives "5".
                            String ringtones_id = splitextra[0].substring(splitextra[0].lastIndexOf("ringtones?id=") + 13);
                            extraupdate = true;

                            try {

                                //carico da cache il testo del ringtones
                                File file_ringtonestext = new File(CACHEFOLDERPATH_RINGTONES + "RINGTONES_" + ringtones_id);
                                // As for wallpapers, the text file holds a JSON array, and only
                                // the first element's non-empty text replaces the post text.
                                if (file_ringtonestext.exists() && file_ringtonestext.lastModified() > refresh_inizializepost) {

                                    FileInputStream fis = new FileInputStream(file_ringtonestext);
                                    BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                                    StringBuilder sb = new StringBuilder();
                                    String line;
                                    while ((line = br.readLine()) != null) {
                                        sb.append(line);
                                    }
                                    br.close();
                                    fis.close();

                                    if (!sb.toString().isEmpty()) {

                                        JSONArray jsonarr = new JSONArray(sb.toString());

                                        if (jsonarr.length() > 0) {

                                            JSONObject jsonobj = jsonarr.getJSONObject(0);

                                            String ringtonestext = jsonobj.getString("text");

                                            if (!ringtonestext.isEmpty()) {

                                                useupdate = true;
                                                item_click.text = ringtonestext;

                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }

                            try {

                                //carico da cache il like dell'utente online
                                File file_ringtoneslikeuser = new File(CACHEFOLDERPATH_RINGTONES + "RINGTONESLIKE_" + accountactivity.signin.get_id() + "_" + ringtones_id);
                                // This file is keyed by the signed-in id, like the wallpaper one;
                                // its value changes likeuser without setting useupdate.
                                if (file_ringtoneslikeuser.exists() && file_ringtoneslikeuser.lastModified() > refresh_inizializepost) {

                                    FileInputStream fis = new FileInputStream(file_ringtoneslikeuser);
                                    BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                                    StringBuilder sb = new StringBuilder();
                                    String line;
                                    while ((line = br.readLine()) != null) {
                                        sb.append(line);
                                    }
                                    br.close();
                                    fis.close();

                                    if (!sb.toString().isEmpty()) {

                                        item_click.likeuser = Integer.parseInt(sb.toString());

                                    }
                                }
                            } catch (Exception e) {
                            }

                            try {

                                //carico da cache il like
                                File file_ringtoneslikes = new File(CACHEFOLDERPATH_RINGTONES + "RINGTONESLIKES_" + ringtones_id);
                                // The likes, comments and shared files hold one integer each; a
                                // newer file replaces that counter and marks the post for redraw.
                                if (file_ringtoneslikes.exists() && file_ringtoneslikes.lastModified() > refresh_inizializepost) {

                                    FileInputStream fis = new FileInputStream(file_ringtoneslikes);
                                    BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                                    StringBuilder sb = new StringBuilder();
                                    String line;
                                    while ((line = br.readLine()) != null) {
                                        sb.append(line);
                                    }
                                    br.close();
                                    fis.close();

                                    if (!sb.toString().isEmpty()) {

                                        item_click.likes = Integer.parseInt(sb.toString());
                                        useupdate = true;

                                    }
                                }
                            } catch (Exception e) {
                            }

                            try {

                                //carico da cache il numero dei commenti
                                File file_ringtonescomments = new File(CACHEFOLDERPATH_RINGTONES + "RINGTONESCOMMENTS_" + ringtones_id);
                                if (file_ringtonescomments.exists() && file_ringtonescomments.lastModified() > refresh_inizializepost) {

                                    FileInputStream fis = new FileInputStream(file_ringtonescomments);
                                    BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                                    StringBuilder sb = new StringBuilder();
                                    String line;
                                    while ((line = br.readLine()) != null) {
                                        sb.append(line);
                                    }
                                    br.close();
                                    fis.close();

                                    if (!sb.toString().isEmpty()) {

                                        item_click.comments = Integer.parseInt(sb.toString());
                                        useupdate = true;

                                    }
                                }
                            } catch (Exception e) {
                            }

                            try {

                                //carico da cache il numero delle condivisioni
                                File file_ringtonesshared = new File(CACHEFOLDERPATH_RINGTONES + "RINGTONESSHARED_" + ringtones_id);
                                if (file_ringtonesshared.exists() && file_ringtonesshared.lastModified() > refresh_inizializepost) {

                                    FileInputStream fis = new FileInputStream(file_ringtonesshared);
                                    BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                                    StringBuilder sb = new StringBuilder();
                                    String line;
                                    while ((line = br.readLine()) != null) {
                                        sb.append(line);
                                    }
                                    br.close();
                                    fis.close();

                                    if (!sb.toString().isEmpty()) {

                                        item_click.shared = Integer.parseInt(sb.toString());
                                        useupdate = true;

                                    }
                                }
                            } catch (Exception e) {
                            }

                        } else if (extra.startsWith("homescreen?id=")) {

                            String[] splitextra = extra.split("<;>");
                            // "homescreen?id=" has 14 characters, so "homescreen?id=3<;>z" gives
                            // "3".
                            String homescreen_id = splitextra[0].substring(splitextra[0].lastIndexOf("homescreen?id=") + 14);
                            extraupdate = true;

                            try {

                                //carico da cache il testo dell'homescreen
                                File file_homescreentext = new File(CACHEFOLDERPATH_HOMESCREEN +"HOMESCREEN_" + homescreen_id);
                                // Text and counter files for homescreens follow the same rules as
                                // the wallpaper and ringtone blocks above.
                                if (file_homescreentext.exists() && file_homescreentext.lastModified() > refresh_inizializepost) {

                                    FileInputStream fis = new FileInputStream(file_homescreentext);
                                    BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                                    StringBuilder sb = new StringBuilder();
                                    String line;
                                    while ((line = br.readLine()) != null) {
                                        sb.append(line);
                                    }
                                    br.close();
                                    fis.close();

                                    if (!sb.toString().isEmpty()) {

                                        JSONArray jsonarr = new JSONArray(sb.toString());

                                        if (jsonarr.length() > 0) {

                                            JSONObject jsonobj = jsonarr.getJSONObject(0);

                                            String homescreentext = jsonobj.getString("text");

                                            if (!homescreentext.isEmpty()) {

                                                useupdate = true;
                                                item_click.text = homescreentext;

                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }

                            try {

                                //carico da cache il like dell'utente online
                                File file_homescreenlikeuser = new File(CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENLIKE_" + accountactivity.signin.get_id() + "_" + homescreen_id);
                                // This file is keyed by the signed-in id; its value changes
                                // likeuser without setting useupdate.
                                if (file_homescreenlikeuser.exists() && file_homescreenlikeuser.lastModified() > refresh_inizializepost) {

                                    FileInputStream fis = new FileInputStream(file_homescreenlikeuser);
                                    BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                                    StringBuilder sb = new StringBuilder();
                                    String line;
                                    while ((line = br.readLine()) != null) {
                                        sb.append(line);
                                    }
                                    br.close();
                                    fis.close();

                                    if (!sb.toString().isEmpty()) {

                                        item_click.likeuser = Integer.parseInt(sb.toString());

                                    }
                                }
                            } catch (Exception e) {
                            }

                            try {

                                //carico da cache il like
                                File file_homescreenlikes = new File(CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENLIKES_" + homescreen_id);
                                // A newer likes file replaces the counter and marks the post for
                                // redraw; a malformed one is skipped silently.
                                if (file_homescreenlikes.exists() && file_homescreenlikes.lastModified() > refresh_inizializepost) {

                                    FileInputStream fis = new FileInputStream(file_homescreenlikes);
                                    BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                                    StringBuilder sb = new StringBuilder();
                                    String line;
                                    while ((line = br.readLine()) != null) {
                                        sb.append(line);
                                    }
                                    br.close();
                                    fis.close();

                                    if (!sb.toString().isEmpty()) {

                                        item_click.likes = Integer.parseInt(sb.toString());
                                        useupdate = true;

                                    }
                                }
                            } catch (Exception e) {
                            }

                            try {

                                //carico da cache il numero dei commenti
                                File file_homescreencomments = new File(CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENCOMMENTS_" + homescreen_id);
                                if (file_homescreencomments.exists() && file_homescreencomments.lastModified() > refresh_inizializepost) {

                                    FileInputStream fis = new FileInputStream(file_homescreencomments);
                                    BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                                    StringBuilder sb = new StringBuilder();
                                    String line;
                                    while ((line = br.readLine()) != null) {
                                        sb.append(line);
                                    }
                                    br.close();
                                    fis.close();

                                    if (!sb.toString().isEmpty()) {

                                        item_click.comments = Integer.parseInt(sb.toString());
                                        useupdate = true;

                                    }
                                }
                            } catch (Exception e) {
                            }

                            try {

                                //carico da cache il numero delle condivisioni
                                File file_homescreenshared = new File(CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENSHARED_" + homescreen_id);
                                if (file_homescreenshared.exists() && file_homescreenshared.lastModified() > refresh_inizializepost) {

                                    FileInputStream fis = new FileInputStream(file_homescreenshared);
                                    BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                                    StringBuilder sb = new StringBuilder();
                                    String line;
                                    while ((line = br.readLine()) != null) {
                                        sb.append(line);
                                    }
                                    br.close();
                                    fis.close();

                                    if (!sb.toString().isEmpty()) {

                                        item_click.shared = Integer.parseInt(sb.toString());
                                        useupdate = true;

                                    }
                                }
                            } catch (Exception e) {
                            }

                        }
                    }
                }

                // Runs when extra was empty or had no known prefix; the whole post is then
                // reloaded from its own cache file.
                if (!extraupdate) {

                    try {

                        //carico da cache il post
                        File file_post = new File(CACHEFOLDERPATH_POST + "POST_" + accountactivity.signin.get_id() + "_" + id);
                        if (file_post.exists() && file_post.lastModified() > refresh_inizializepost) {

                            FileInputStream fis = new FileInputStream(file_post);
                            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                            StringBuilder sb = new StringBuilder();
                            String line;
                            while ((line = br.readLine()) != null) {
                                sb.append(line);
                            }
                            br.close();
                            fis.close();

                            if (!sb.toString().isEmpty()) {

                                JSONArray jsonarr = new JSONArray(sb.toString());

                                if (jsonarr.length() > 0) {

                                    JSONObject jsonobj = jsonarr.getJSONObject(0);

                                    // A new object is built from the file, so the patch works even
                                    // when the post was not found in the list; the replacement
                                    // below then finds the entry by this object's id.
                                    item_click = new ClsPost();

                                    item_click.id = jsonobj.getString("id");
                                    item_click.user = jsonobj.getString("user");
                                    item_click.datetime = jsonobj.getString("datetime");
                                    item_click.editdatetime = jsonobj.getString("editdatetime");
                                    item_click.type = jsonobj.getInt("type");
                                    item_click.text = jsonobj.getString("text");
                                    item_click.extra = jsonobj.getString("extra");
                                    item_click.tags = jsonobj.getString("tags");
                                    item_click.likes = jsonobj.getInt("likes");
                                    item_click.comments = jsonobj.getInt("comments");
                                    item_click.likeuser = jsonobj.getInt("likeuser");
                                    item_click.shared = jsonobj.getInt("shared");

                                    useupdate = true;

                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                // Nothing was found to patch, so the lists, the row and the cache stay as they
                // are.
                if (item_click == null) { return; }

                try {

                    // The author's cache lives in the activity's user folder and is keyed by the
                    // post's user id; only a file newer than the last load is used.
                    File file_user = new File(accountactivity.CACHEFOLDERPATH_USER + "USER_" + item_click.user);
                    if (file_user.exists() && file_user.lastModified() > refresh_inizializepost) {

                        FileInputStream fis = new FileInputStream(file_user);
                        BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        br.close();
                        fis.close();

                        if (!sb.toString().isEmpty()) {

                            JSONArray jsonarr = new JSONArray(sb.toString());

                            if (jsonarr.length() > 0) {

                                JSONObject jsonobj = jsonarr.getJSONObject(0);

                                ClsUser item_useredit = new ClsUser(accountactivity);

                                item_useredit.set_id(jsonobj.getString("id"));
                                item_useredit.set_displayname(jsonobj.getString("displayname"));
                                item_useredit.set_familyname(jsonobj.getString("familyname"));
                                item_useredit.set_givenname(jsonobj.getString("givenname"));
                                item_useredit.set_photo(jsonobj.getString("photo"));
                                item_useredit.set_creativename(jsonobj.getString("creativename"));
                                item_useredit.set_creativephoto(jsonobj.getString("creativephoto"));
                                item_useredit.set_creativenickname(jsonobj.getString("creativenickname"));

                                if (list_user != null && list_user.size() > 0) {
                                    // Because the lists are parallel, the author sits at the
                                    // post's index. The mapped index is tried first, then the
                                    // index of the post with this id, and the entry is replaced
                                    // only when its id matches the post's user.
                                    if (list_user.get(adapter.get_reallistposition(position)).get_id().equals(item_click.user)) {
                                        list_user.set(adapter.get_reallistposition(position), item_useredit);
                                    } else {
                                        for (int i = 0; i < list_post.size(); i++) {
                                            if (list_post.get(i).id.equals(id)) {
                                                if (list_user.get(i).get_id().equals(item_click.user)) {
                                                    list_user.set(i, item_useredit);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }

                // Unless a post field was refreshed, the method stops here, so an author
                // replacement alone stays in list_user with no redraw and no cache write.
                if (!useupdate) { return; }

                try {

                    if (list_post != null && list_post.size() > 0) {
                        // The post entry is found the same way as before, mapped index first and
                        // then a search by id; when no entry has this id, the list is left
                        // unchanged.
                        if (list_post.get(adapter.get_reallistposition(position)).id.equals(item_click.id)) {
                            list_post.set(adapter.get_reallistposition(position), item_click);
                        } else {
                            for (int i = 0; i < list_post.size(); i++) {
                                if (list_post.get(i).id.equals(item_click.id)) {
                                    list_post.set(i, item_click);
                                    break;
                                }
                            }
                        }
                    }

                    // The cache rewrite runs on its own thread and serializes the lists as they
                    // are now, including this change.
                    new Thread(runnable_updatecachepost()).start();

                    // The adapter's own position is notified, not the list index, because the
                    // adapter counts rows its own way.
                    adapter.notifyItemChanged(position);

                } catch (Exception e) {
                    new ClsError().add_error(accountactivity, "AccountUploadTab1", "run_updateclickpost", e.getMessage(), 1, false, accountactivity.activitystatus);
                }

            } catch (Exception e) {
                new ClsError().add_error(accountactivity, "AccountUploadTab1", "run_updateclickpost", e.getMessage(), 1, false, accountactivity.activitystatus);
            }
        };
    }

    /**
     * Writes the current lists back to the cache file in the same shape as the server reply, so
     * inizialize_cachepost can read it later. Each object joins post i's fields with the fields of
     * author i. The write is skipped while another write holds running_updatecachepost.
     */
    private Runnable runnable_updatecachepost() {
        return () -> {
            // Records whether this thread raised the flag, so it clears the flag only when it set
            // it and never clears a flag another writer holds.
            boolean started_updatecachepost = false;
            try {

                if (!running_updatecachepost) {

                    running_updatecachepost = true;
                    started_updatecachepost = true;

                    // Both lists are needed because index i of list_user supplies the author
                    // fields for post i; the author id is carried by the post's "user" field.
                    if (list_post != null && list_user != null) {

                        JSONArray jsonarr = new JSONArray();

                        for (int i = 0; i < list_post.size(); i++) {

                            JSONObject jsonobj = new JSONObject();

                            jsonobj.put("id", list_post.get(i).id);
                            jsonobj.put("user", list_post.get(i).user);
                            jsonobj.put("datetime", list_post.get(i).datetime);
                            jsonobj.put("editdatetime", list_post.get(i).editdatetime);
                            jsonobj.put("type", list_post.get(i).type);
                            jsonobj.put("text", list_post.get(i).text);
                            jsonobj.put("extra", list_post.get(i).extra);
                            jsonobj.put("tags", list_post.get(i).tags);
                            jsonobj.put("likes", list_post.get(i).likes);
                            jsonobj.put("comments", list_post.get(i).comments);
                            jsonobj.put("likeuser", list_post.get(i).likeuser);
                            jsonobj.put("shared", list_post.get(i).shared);

                            jsonobj.put("displayname", list_user.get(i).get_displayname());
                            jsonobj.put("familyname", list_user.get(i).get_familyname());
                            jsonobj.put("givenname", list_user.get(i).get_givenname());
                            jsonobj.put("photo", list_user.get(i).get_photo());
                            jsonobj.put("creativename", list_user.get(i).get_creativename());
                            jsonobj.put("creativephoto", list_user.get(i).get_creativephoto());
                            jsonobj.put("creativenickname", list_user.get(i).get_creativenickname());

                            jsonarr.put(jsonobj);

                        }

                        synchronized (lock_cachepost) {
                            File cachefolder = new File(CACHEFOLDERPATH_USERPOST);
                            if (!cachefolder.exists()) { cachefolder.mkdirs(); }
                            File cachefile = new File(CACHEFILEPATH_USERPOST);
                            // The file is deleted and recreated under the same lock as the server
                            // write, so the two writers replace the file one at a time.
                            if (cachefile.exists()) { cachefile.delete(); }

                            if (cachefile.createNewFile()) {
                                FileOutputStream fos = new FileOutputStream(cachefile);
                                OutputStreamWriter ows = new OutputStreamWriter(fos);
                                ows.append(jsonarr.toString());
                                ows.close();
                                fos.flush();
                                fos.close();
                            }
                        }

                    }
                }

            } catch (Exception e) {
                new ClsError().add_error(accountactivity, "AccountUploadTab1", "runnable_updatecachepost", e.getMessage(), 1, false, accountactivity.activitystatus);
            }

            // Cleared after the write attempt, including after an exception, but only by the
            // thread that raised it.
            if (started_updatecachepost) { running_updatecachepost = false; }
        };
    }

}
