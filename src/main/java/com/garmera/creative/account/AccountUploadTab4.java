/*
 * Shows the signed-in user's homescreen entries in a staggered grid inside the account screen,
 * loading them first from a per-user cache file and then from a server POST request. onCreateView
 * builds the grid and, when signed in, sets up the request data and cache path and reads the
 * cache. onResume starts a background load when the last load is older than a configured interval
 * or when an edit or favorite refresh is newer. The worker thread posts the request, parses the
 * JSON array into list_homescreen and rewrites the cache on success, retrying once after a pause,
 * then sends an action code to a main-thread handler. That handler stamps the load time on success
 * and rebuilds the adapter through inizialize_layout, which shows either the grid or an
 * empty-state text.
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
import com.garmera.creative.cls.ClsHomescreen;
import com.garmera.creative.cls.ClsHomescreenRefresh;
import com.garmera.creative.cls.ClsServerControl;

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

public class AccountUploadTab4 extends Fragment {

    /**
     * Set to true from outside this class; the next onResume clears it and rereads the cache file,
     * which only takes effect when the file is newer than the last load.
     */
    public boolean homescreencardclick;
    private AccountActivity accountactivity;
    private AccountUploadTab4Adapter adapter;
    private CircularProgressView circularprogressview;
    private RecyclerView recyclerview;
    private TextView textviewempty;
    /**
     * Parsed entries shown in the grid: null before the first parse and after sign-out, an empty
     * list after an empty parse, and replaced as a whole by each parse.
     */
    private List<ClsHomescreen> list_homescreen;
    public ClsHomescreenRefresh homescreenrefresh;
    /**
     * True from just before a load thread starts until its runnable ends; onResume and
     * reinizialize_homescreen start no new load while it is set.
     */
    public boolean running_inizializehomescreen;
    /**
     * Time in milliseconds of the last successful load: the cache file's modification time after a
     * cache read, or the clock time after a server load; 0 means nothing has been loaded yet.
     */
    public long refresh_inizializehomescreen;
    /**
     * True only while run_inizializehomescreen rewrites the cache file.
     */
    public boolean running_updatecachehomescreen;
    public String SERVERURL_HOMESCREEN;
    public String SERVERPOST_HOMESCREEN;
    /**
     * Built in onCreateView from the app cache directory; the file path below is derived from it,
     * so it must be set first.
     */
    public String CACHEFOLDERPATH_USERHOMESCREEN;
    /**
     * Folder plus USERHOMESCREEN_ plus the user id; null when signed out.
     */
    public String CACHEFILEPATH_USERHOMESCREEN;
    /**
     * False until the first adapter is attached; decides whether inizialize_layout scrolls to the
     * top or restores the previous scroll position.
     */
    private boolean inizializerecyclerviewstate;

    @Override
    public void onCreate(Bundle savedinstancestate) {
        super.onCreate(savedinstancestate);
        // Keeps this fragment instance across configuration changes so field values survive,
        // though onCreateView still resets most of them when the view is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Drops any result message still queued so the handler does not rebuild the layout
            // after the fragment is destroyed.
            handler_inizializehomescreen.removeCallbacksAndMessages(null);

            if (this.adapter != null) {
                this.adapter.destroy();
            }
        } catch (Exception e) {
            new ClsError().add_error(this.accountactivity, "AccountUploadTab4", "onDestroy", e.getMessage(), 0, true, this.accountactivity.activitystatus);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Runs first so the request data and cache path exist before the cache read and the
            // load below use them, for example after signing in while this fragment was kept.
            inizialize_servervar();

            if (this.accountactivity.signin.get_signedin()) {
                if (this.homescreencardclick) {
                    this.homescreencardclick = false;
                    inizialize_cachehomescreen();
                }

                // Reload when no load is running and either the configured interval has passed or
                // an edit or favorite refresh time is newer than the last load. Example: a last
                // load at 1000 ms and an edit refresh at 1500 ms start a load even inside the
                // interval; with the timestamp still 0 the interval test passes at once.
                if (!this.running_inizializehomescreen && (System.currentTimeMillis() - this.refresh_inizializehomescreen > getResources().getInteger(R.integer.serverurl_refresh) || this.homescreenrefresh.get_lasteditrefresh() > this.refresh_inizializehomescreen || this.homescreenrefresh.get_lastfavoriterefresh() > this.refresh_inizializehomescreen)) {
                    Thread thread_inizializehomescreen = new Thread(runnable_inizializehomescreen(false));
                    // Set here on the main thread, not only inside the runnable, so a second
                    // onResume before the thread runs cannot start another load.
                    this.running_inizializehomescreen = true;
                    thread_inizializehomescreen.start();
                }
            } else {
                // Signed out: clearing the entries makes inizialize_layout show the empty text
                // instead of the previous grid.
                this.list_homescreen = null;
                inizialize_layout();
            }
        } catch (Exception e) {
            new ClsError().add_error(this.accountactivity, "AccountUploadTab4", "onResume", e.getMessage(), 0, true, this.accountactivity.activitystatus);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle savedinstancestate) {
        View rootview = null;
        StaggeredGridLayoutManager staggeredgridlayoutmanager;
        int homescreenlayout;

        try {
            this.accountactivity = (AccountActivity) getActivity();
            rootview = layoutinflater.inflate(R.layout.account_uploads_tab4, viewgroup, false);
            this.list_homescreen = null;

            this.recyclerview = (RecyclerView) rootview.findViewById(R.id.recyclerview_accounttab4);
            this.recyclerview.setHasFixedSize(true);
            this.recyclerview.setItemAnimator(null);
            homescreenlayout = this.accountactivity.settings.get_homescreenlayout();

            // Column count from the layout setting: 0 gives 1 column, 1 gives 2, 2 gives 3; any
            // other value, such as 5, falls back to 1.
            switch(homescreenlayout) {
                case 0:
                    staggeredgridlayoutmanager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
                    break;

                case 1:
                    staggeredgridlayoutmanager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                    break;

                case 2:
                    staggeredgridlayoutmanager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
                    break;

                default:
                    staggeredgridlayoutmanager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
                    break;
            }

            this.recyclerview.setLayoutManager(staggeredgridlayoutmanager);
            // No adapter yet; inizialize_layout creates one when there are entries to show.
            this.adapter = null;
            this.inizializerecyclerviewstate = false;
            this.circularprogressview = (CircularProgressView) rootview.findViewById(R.id.circularprogressbar_accounttab4);
            this.textviewempty = (TextView) rootview.findViewById(R.id.textviewempty_accounttab4);

            this.homescreenrefresh = new ClsHomescreenRefresh(this.accountactivity);
            this.running_inizializehomescreen = false;
            // 0 marks that nothing has been loaded, so any existing cache file counts as newer and
            // onResume's interval test passes.
            this.refresh_inizializehomescreen = 0L;
            this.running_updatecachehomescreen = false;
            this.SERVERURL_HOMESCREEN = getResources().getString(R.string.serverurl_phphomescreen) + "get_userhomescreen.php";
            // Must be set before inizialize_servervar runs, since that method appends the file
            // name to this folder path.
            this.CACHEFOLDERPATH_USERHOMESCREEN = this.accountactivity.getCacheDir() + getResources().getString(R.string.cachefolderpath_userhomescreen);

            if (this.accountactivity.signin.get_signedin()) {
                inizialize_servervar();
                inizialize_cachehomescreen();
            }

            this.homescreencardclick = false;
        } catch (Exception e) {
            new ClsError().add_error(this.accountactivity, "AccountUploadTab4", "onCreateView", e.getMessage(), 0, true, this.accountactivity.activitystatus);
            // Returning null leaves the fragment without a view when setup failed.
            return null;
        }

        return rootview;
    }

    private void inizialize_servervar() {
        try {
            if (this.accountactivity.signin.get_signedin()) {
                //server query
                if (this.SERVERPOST_HOMESCREEN == null || this.SERVERPOST_HOMESCREEN.isEmpty()) {
                    this.SERVERPOST_HOMESCREEN = "&user=" + Uri.encode(this.accountactivity.signin.get_id());
                }

                if (this.CACHEFILEPATH_USERHOMESCREEN == null || this.CACHEFILEPATH_USERHOMESCREEN.isEmpty()) {
                    this.CACHEFILEPATH_USERHOMESCREEN = this.CACHEFOLDERPATH_USERHOMESCREEN + "USERHOMESCREEN_" + this.accountactivity.signin.get_id();
                }
            } else {
                this.SERVERPOST_HOMESCREEN = null;
                this.CACHEFILEPATH_USERHOMESCREEN = null;
            }
        } catch (Exception e) {
            new ClsError().add_error(this.accountactivity, "AccountUploadTab4", "inizialize_servervar", e.getMessage(), 0, true, this.accountactivity.activitystatus);
        }
    }

    private void inizialize_layout() {
        try {
            // The spinner is hidden in both branches once data or an empty result is known.
            this.circularprogressview.setVisibility(View.GONE);

            if (this.list_homescreen != null && this.list_homescreen.size() > 0) {
                this.recyclerview.setVisibility(View.VISIBLE);
                this.textviewempty.setVisibility(View.GONE);

                Parcelable recyclerviewstate = null;

                // Saves the scroll position only after the first adapter was set, because
                // attaching a new adapter below would lose it.
                if (this.recyclerview.getLayoutManager() != null && this.inizializerecyclerviewstate) {
                    recyclerviewstate = this.recyclerview.getLayoutManager().onSaveInstanceState();
                }

                // A new adapter is built from the current list on each call rather than updating
                // the old one.
                this.adapter = new AccountUploadTab4Adapter(this.list_homescreen, this.accountactivity, this);
                this.recyclerview.setAdapter(this.adapter);

                if (!this.inizializerecyclerviewstate) {
                    this.inizializerecyclerviewstate = true;

                    // First display scrolls to the top 100 ms later; later calls restore the saved
                    // position instead.
                    recyclerview.postDelayed(() -> {
                        recyclerview.scrollToPosition(0);
                    }, 100);
                } else {
                    if (recyclerviewstate != null) {
                        this.recyclerview.getLayoutManager().onRestoreInstanceState(recyclerviewstate);
                    }
                }
            } else {
                this.recyclerview.setVisibility(View.GONE);
                this.textviewempty.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ClsError().add_error(this.accountactivity, "AccountUploadTab4", "inizialize_layout", e.getMessage(), 0, true, this.accountactivity.activitystatus);
        }
    }

    private void inizialize_cachehomescreen() {
        FileInputStream fileinputstream;
        BufferedReader bufferedreader;
        String line;
        StringBuilder stringbuilder;
        File file;

        try {
            // A null path, as when signed out, makes this constructor throw, which is caught and
            // logged below.
            file = new File(this.CACHEFILEPATH_USERHOMESCREEN);

            // Read only when the file is newer than the last load: with the timestamp at 0 any
            // existing file qualifies, and after a server load stamps the clock the older file is
            // skipped.
            if (file.exists() && file.lastModified() > this.refresh_inizializehomescreen) {
                fileinputstream = new FileInputStream(file);
                bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                stringbuilder = new StringBuilder();

                // Lines are joined without their line breaks, which JSON parsing does not need.
                while ((line = bufferedreader.readLine()) != null) {
                    stringbuilder.append(line);
                }

                bufferedreader.close();
                fileinputstream.close();

                if (inizialize_homescreenjsonarray(stringbuilder.toString())) {
                    // Stamping the file's own time means the same file is not read again until it
                    // is rewritten.
                    this.refresh_inizializehomescreen = file.lastModified();
                }

                // Runs even when parsing failed, in which case the list is left empty or partial.
                inizialize_layout();
            }
        } catch (Exception e) {
            new ClsError().add_error(this.accountactivity, "AccountUploadTab4", "inizialize_cachehomescreen", e.getMessage(), 1, false, this.accountactivity.activitystatus);
        }
    }

    /**
     * Builds the worker body; reinizializeall is passed to both attempts so a full reload keeps
     * the number of loaded entries.
     */
    private Runnable runnable_inizializehomescreen(boolean reinizializeall) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                // The last line of the runnable clears this whether the load succeeded, failed or
                // threw.
                this.running_inizializehomescreen = true;

                // Two attempts: if the first fails, wait the configured pause and try once more;
                // action 0 reports success and 1 failure.
                if (run_inizializehomescreen(reinizializeall)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_inizializehomescreen(reinizializeall)) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                this.handler_inizializehomescreen.sendMessage(message);
            } catch (Exception e) {
                // An exception still sends action 1 so the main thread rebuilds the layout and the
                // spinner is hidden.
                bundle.putInt("action", 1);
                message.setData(bundle);
                this.handler_inizializehomescreen.sendMessage(message);

                new ClsError().add_error(this.accountactivity, "AccountUploadTab4", "runnable_inizializehomescreen", e.getMessage(), 1, false, this.accountactivity.activitystatus);
            }

            this.running_inizializehomescreen = false;
        };
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler_inizializehomescreen = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                int action = message.getData().getInt("action");

                switch (action) {
                    case 0:
                        //success
                        AccountUploadTab4.this.refresh_inizializehomescreen = System.currentTimeMillis();
                        break;

                    case 1:
                        //error
                        new ClsError().add_error(AccountUploadTab4.this.accountactivity, "AccountUploadTab4", "handler_inizializehomescreen", "Handler received error from runnable", 1, true, AccountUploadTab4.this.accountactivity.activitystatus);
                        break;
                }

                // Rebuilds the grid for both outcomes; after a failure list_homescreen holds
                // whatever the last parse left.
                AccountUploadTab4.this.inizialize_layout();
            } catch (Exception e) {
                new ClsError().add_error(AccountUploadTab4.this.accountactivity, "AccountUploadTab4", "handler_inizializehomescreen", e.getMessage(), 1, true, AccountUploadTab4.this.accountactivity.activitystatus);
            }

            super.handleMessage(message);
        }
    };

    /**
     * Does one server load on the calling worker thread and returns true only when the response
     * parsed; returns false at once when signed out.
     */
    private boolean run_inizializehomescreen(boolean reinizializeall) {
        int urlscrollingload;
        String postdata;
        OutputStreamWriter outputstreamwriter;
        StringBuilder stringbuilder;
        String line;
        boolean result;
        File file;
        File filefolder;
        FileOutputStream fileoutputstream = null;
        OutputStreamWriter outputstreamwriterfile;
        HttpURLConnection urlConnection = null;

        try {
            if (this.accountactivity.signin.get_signedin()) {
                urlscrollingload = getResources().getInteger(R.integer.serverurl_scrolllimit);

                // A full reload asks for as many entries as are already loaded when that exceeds
                // the scroll limit. Example: limit 20 and 35 loaded entries request 35; 10 loaded
                // entries, or reinizializeall false, request 20.
                if (this.list_homescreen != null && this.list_homescreen.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && reinizializeall) {
                    urlscrollingload = this.list_homescreen.size();
                }

                //get server result
                postdata = "control=" + Uri.encode(new ClsServerControl(AccountUploadTab4.this.accountactivity).get_control()) + this.SERVERPOST_HOMESCREEN + "&limit=" + urlscrollingload;

                URL url = new URL(this.SERVERURL_HOMESCREEN);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");

                // Writing the body and closing the writer sends the POST before the response is
                // read.
                outputstreamwriter = new OutputStreamWriter(urlConnection.getOutputStream());
                outputstreamwriter.write(postdata);
                outputstreamwriter.flush();
                outputstreamwriter.close();

                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                stringbuilder = new StringBuilder();

                while ((line = bufferedreader.readLine()) != null) {
                    stringbuilder.append(line);
                }

                bufferedreader.close();
                urlConnection.disconnect();

                // Parsing replaces list_homescreen from this worker thread before the handler
                // message is sent.
                result = inizialize_homescreenjsonarray(stringbuilder.toString());

                // Only a response that parsed fully is written to the cache.
                if (result) {
                    try {
                        this.running_updatecachehomescreen = true;

                        filefolder = new File(this.CACHEFOLDERPATH_USERHOMESCREEN);

                        if (!filefolder.exists()) {
                            filefolder.mkdirs();
                        }

                        file = new File(this.CACHEFILEPATH_USERHOMESCREEN);

                        // The old file is deleted first so createNewFile can succeed; if it still
                        // returns false, nothing is written.
                        if (file.exists()) {
                            file.delete();
                        }

                        if (file.createNewFile()) {
                            fileoutputstream = new FileOutputStream(file);
                            outputstreamwriterfile = new OutputStreamWriter(fileoutputstream);
                            // The raw response text is stored, so a later cache read parses it
                            // with the same method.
                            outputstreamwriterfile.append(stringbuilder.toString());
                            outputstreamwriterfile.close();
                            fileoutputstream.flush();
                            fileoutputstream.close();
                        }
                    } catch (Exception e) {
                        new ClsError().add_error(AccountUploadTab4.this.accountactivity, "AccountUploadTab4", "run_inizializehomescreen", e.getMessage(), 1, false, AccountUploadTab4.this.accountactivity.activitystatus);
                    } finally {
                        if (fileoutputstream != null) {
                            try {
                                fileoutputstream.close();
                            } catch (Exception e) {
                                new ClsError().add_error(AccountUploadTab4.this.accountactivity, "AccountUploadTab4", "run_inizializehomescreen", e.getMessage(), 1, false, AccountUploadTab4.this.accountactivity.activitystatus);
                            }
                        }
                    }
                }

                // Reached only on the signed-in path.
                this.running_updatecachehomescreen = false;
                return result;
            }
        } catch (Exception e) {
            new ClsError().add_error(AccountUploadTab4.this.accountactivity, "AccountUploadTab4", "run_inizializehomescreen", e.getMessage(), 1, false, AccountUploadTab4.this.accountactivity.activitystatus);
        } finally {
            // Disconnects on every path, including exceptions while writing or reading.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return false;
    }

    /**
     * Turns a JSON array of entry objects into a new list of ClsHomescreen and returns true when
     * every element parsed.
     */
    private boolean inizialize_homescreenjsonarray(String jsonstring) {
        JSONArray jsonarray;
        JSONObject jsonobject;
        ClsHomescreen homescreen;
        List<ClsHomescreen> list = new ArrayList<>();

        try {
            // The list is replaced by a new one built here, so a failed or empty parse never
            // leaves the previous entries in place.

            if (jsonstring != null && !jsonstring.isEmpty()) {
                // A string that is not a JSON array throws here, so the method returns false with
                // an empty list.
                jsonarray = new JSONArray(jsonstring);

                for (int i = 0; i < jsonarray.length(); i++) {
                    jsonobject = jsonarray.getJSONObject(i);

                    homescreen = new ClsHomescreen();
                    // Each key is required: getString and getInt throw when a key is missing,
                    // which stops the loop, returns false and leaves the field with only the
                    // entries parsed before that element.
                    homescreen.id = jsonobject.getString("id");
                    homescreen.user = jsonobject.getString("user");
                    homescreen.url = jsonobject.getString("url");
                    homescreen.date = jsonobject.getString("date");
                    homescreen.launchername = jsonobject.getString("launchername");
                    homescreen.launcherurl = jsonobject.getString("launcherurl");
                    homescreen.widgetname = jsonobject.getString("widgetname");
                    homescreen.widgetprovider = jsonobject.getString("widgetprovider");
                    homescreen.widgeturl = jsonobject.getString("widgeturl");
                    homescreen.iconname = jsonobject.getString("iconname");
                    homescreen.iconurl = jsonobject.getString("iconurl");
                    homescreen.wallpaperid = jsonobject.getString("wallpaperid");
                    homescreen.wallpaperurl = jsonobject.getString("wallpaperurl");
                    homescreen.info = jsonobject.getString("info");
                    homescreen.launcherbackup = jsonobject.getString("launcherbackup");
                    // Read as a number; a non-numeric value throws like a missing key.
                    homescreen.colorpalette = jsonobject.getInt("colorpalette");
                    homescreen.tags = jsonobject.getString("tags");
                    homescreen.text = jsonobject.getString("text");

                    list.add(homescreen);
                }

                // An empty array returns true with an empty list, which the layout shows as the
                // empty text.
                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(AccountUploadTab4.this.accountactivity, "AccountUploadTab4", "inizialize_homescreenjsonarray", e.getMessage(), 1, false, AccountUploadTab4.this.accountactivity.activitystatus);
        } finally {
            this.list_homescreen = list;
        }

        return false;
    }

    /**
     * Starts a full reload in the background unless one is running; passing true keeps the request
     * size at the number of entries already loaded.
     */
    void reinizialize_homescreen() {
        try {
            if (!this.running_inizializehomescreen) {
                Thread thread_inizializehomescreen = new Thread(runnable_inizializehomescreen(true));
                this.running_inizializehomescreen = true;
                thread_inizializehomescreen.start();
            }
        } catch (Exception e) {
            new ClsError().add_error(AccountUploadTab4.this.accountactivity, "AccountUploadTab4", "reinizialize_homescreen", e.getMessage(), 0, true, AccountUploadTab4.this.accountactivity.activitystatus);
        }
    }
}
