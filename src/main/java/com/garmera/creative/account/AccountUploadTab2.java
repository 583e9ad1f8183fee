/*
 * Shows a signed-in user's uploaded wallpapers in a grid and keeps them in step with the server
 * and a per-user cache file. When the view is created, a cached JSON file is loaded if it is newer
 * than the last load. Each resume may start a worker thread that POSTs to the server, parses the
 * JSON array into list_wallpaper and rewrites the cache. The result goes back through a
 * main-looper handler, which stamps the refresh time and rebuilds the adapter.
 * running_inizializewallpaper keeps a second fetch from starting while one is running, and
 * list_wallpaper is shared between the worker and the main thread.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsServerControl;
import com.garmera.creative.cls.ClsWallpaper;
import com.garmera.creative.cls.ClsWallpaperRefresh;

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

public class AccountUploadTab2 extends Fragment {

    private AccountActivity accountactivity;
    /**
     * Assigned as a whole new list by inizialize_wallpaperjsonarray on either the worker or the
     * main thread; volatile so the main thread sees the worker's assignment.
     */
    private volatile List<ClsWallpaper> list_wallpaper;
    private RecyclerView recyclerview;
    private AccountUploadTab2Adapter adapter;
    /**
     * False until the first populated layout of this view: that layout scrolls to the top, and
     * later rebuilds save and restore the scroll position instead.
     */
    private boolean inizializerecyclerviewstate;
    private CircularProgressView circularprogressview;
    private TextView textviewempty;

    public ClsWallpaperRefresh wallpaperrefresh;
    /**
     * Set on the main thread before a worker starts and cleared when its runnable ends; onResume
     * and reinizialize_wallpaper start no fetch while it is true.
     */
    public boolean running_inizializewallpaper;
    /**
     * Epoch millis of the last successful load: the current time after a server fetch, or the
     * cache file's modification time after a cache read. 0 means nothing is loaded yet.
     */
    public long refresh_inizializewallpaper;
    public String SERVERURL_WALLPAPER;
    /**
     * POST suffix naming the signed-in user, built once and cleared on sign-out.
     */
    public String SERVERPOST_WALLPAPER;
    public String CACHEFOLDERPATH_USERWALLPAPER;
    public String CACHEFILEPATH_USERWALLPAPER;
    /**
     * True only while run_inizializewallpaper is rewriting the cache file.
     */
    public boolean running_updatecachewallpaper;
    /**
     * When true at resume, the cache file is reread once and the flag is cleared.
     */
    public boolean wallpapercardclick;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and so its fields and refresh time, across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        try {
            // Drops result messages already queued by a worker so the handler does not rebuild the
            // layout after destroy.
            handler_inizializewallpaper.removeCallbacksAndMessages(null);
            if (adapter != null) {
                adapter.destroy();
            }
        }catch (Exception e) {
            new ClsError().add_error(accountactivity,"AccountUploadTab2","onDestroy",e.getMessage(), 0, true,accountactivity.activitystatus);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            // Rebuilds the POST suffix and cache path if the user signed in after the view was
            // created; values already set are kept.
            inizialize_servervar();

            if (accountactivity.signin.get_signedin()) {

                if (wallpapercardclick) {
                    wallpapercardclick = false;
                    inizialize_cachewallpaper();
                }

                // Fetch only when no fetch is running and either the refresh interval has passed
                // since the last load, or an edit or favorite marker is newer than it. With
                // refresh_inizializewallpaper at 0, the elapsed time is the whole current epoch
                // time, so a positive interval always triggers a fetch.
                if (!running_inizializewallpaper && ((System.currentTimeMillis() - refresh_inizializewallpaper) > getResources().getInteger(R.integer.serverurl_refresh) || wallpaperrefresh.get_lasteditrefresh() > refresh_inizializewallpaper || wallpaperrefresh.get_lastfavoriterefresh() > refresh_inizializewallpaper)) {
                    // Set before the thread starts, so a quick second resume sees it and starts no
                    // duplicate.
                    running_inizializewallpaper = true;
                    // scroll is false, so the request uses the default limit.
                    new Thread(runnable_inizializewallpaper(false)).start();
                }

            } else {
                // Signed out: clear the list so the layout shows the empty text.
                list_wallpaper = null;
                inizialize_layout();
            }

        }catch (Exception e) {
            new ClsError().add_error(accountactivity,"AccountUploadTab2","onResume",e.getMessage(), 0, true,accountactivity.activitystatus);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try{
            // A host that is not AccountActivity throws here; the catch logs it and returns no
            // view.
            accountactivity = (AccountActivity) getActivity();

            View rootview = inflater.inflate(R.layout.account_uploads_tab2,container,false);

            list_wallpaper = null;
            recyclerview = rootview.findViewById(R.id.recyclerview_accounttab2);
            recyclerview.setHasFixedSize(true);
            recyclerview.setItemAnimator(null);
            // Maps layout setting 0, 1 or 2 to 1, 2 or 3 columns; any other value keeps 1.
            int columncount = 1;
            switch (accountactivity.settings.get_wallpaperlayout()) {
                case 0: { columncount = 1; break; }
                case 1: { columncount = 2; break; }
                case 2: { columncount = 3; break; }
            }
            GridLayoutManager mealsviewlayoutmanager = new GridLayoutManager(accountactivity, columncount, RecyclerView.VERTICAL, false);
            recyclerview.setLayoutManager(mealsviewlayoutmanager);
            // A new view starts with no adapter and with scroll state unset, so its first
            // populated layout scrolls to the top.
            adapter = null;
            inizializerecyclerviewstate = false;

            circularprogressview = rootview.findViewById(R.id.circularprogressbar_accounttab2);
            textviewempty = rootview.findViewById(R.id.textviewempty_accounttab2);

            wallpaperrefresh = new ClsWallpaperRefresh(accountactivity);
            running_inizializewallpaper = false;
            // Starting at 0 makes any existing cache file count as newer, and makes the next
            // resume fetch.
            refresh_inizializewallpaper = 0;
            running_updatecachewallpaper = false;
            SERVERURL_WALLPAPER = getResources().getString(R.string.serverurl_phpwallpaper) + "get_userwallpaper.php";
            CACHEFOLDERPATH_USERWALLPAPER = accountactivity.getCacheDir() + getResources().getString(R.string.cachefolderpath_userwallpaper);

            if (accountactivity.signin.get_signedin()) {
                // The cache path must be built before the cache can be read.
                inizialize_servervar();
                inizialize_cachewallpaper();
            }

            wallpapercardclick = false;

            return rootview;

        }catch (Exception e) {
            new ClsError().add_error(accountactivity,"AccountUploadTab2","onCreateView",e.getMessage(), 0, true,accountactivity.activitystatus);
            return null;
        }
    }

    private void inizialize_servervar() {
        try {
            if (accountactivity.signin.get_signedin()) {

                // Built only when missing; the signed-out branch nulls both values, so the next
                // sign-in rebuilds them for the new id. An id "a b" gives "&user=a%20b".
                if (SERVERPOST_WALLPAPER == null || SERVERPOST_WALLPAPER.isEmpty()) {
                    SERVERPOST_WALLPAPER = "&user=" + Uri.encode(accountactivity.signin.get_id());
                }

                if (CACHEFILEPATH_USERWALLPAPER == null || CACHEFILEPATH_USERWALLPAPER.isEmpty()) {
                    CACHEFILEPATH_USERWALLPAPER = CACHEFOLDERPATH_USERWALLPAPER + "USERWALLPAPER_" + accountactivity.signin.get_id();
                }

            } else {
                SERVERPOST_WALLPAPER = null;
                CACHEFILEPATH_USERWALLPAPER = null;
            }

        }catch (Exception e) {
            new ClsError().add_error(accountactivity,"AccountUploadTab2","inizialize_servervar",e.getMessage(), 0, true,accountactivity.activitystatus);
        }
    }

    private void inizialize_layout() {
        try{
            // The spinner is hidden once any result arrives, whether from the cache, the server or
            // a sign-out.
            circularprogressview.setVisibility(View.GONE);

            if (list_wallpaper != null && list_wallpaper.size() > 0) {

                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);

                // The scroll state is taken from the current layout manager before the new adapter
                // resets it.
                Parcelable recyclerviewstate = null;
                if (recyclerview.getLayoutManager() != null && inizializerecyclerviewstate) {
                    recyclerviewstate = recyclerview.getLayoutManager().onSaveInstanceState();
                }

                adapter = new AccountUploadTab2Adapter(list_wallpaper, accountactivity, AccountUploadTab2.this);
                recyclerview.setAdapter(adapter);

                if (!inizializerecyclerviewstate) {
                    inizializerecyclerviewstate = true;
                    // Delayed 100 ms so the scroll runs after the new adapter has laid out its
                    // items.
                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0), 100);
                } else if (recyclerviewstate != null) {
                    recyclerview.getLayoutManager().onRestoreInstanceState(recyclerviewstate);
                }

            } else {
                // A null list and an empty list both show the empty text.
                recyclerview.setVisibility(View.GONE);
                textviewempty.setVisibility(View.VISIBLE);
            }

        }catch (Exception e) {
            new ClsError().add_error(accountactivity,"AccountUploadTab2","inizialize_layout",e.getMessage(), 0, true,accountactivity.activitystatus);
        }
    }

    private void inizialize_cachewallpaper() {
        try{

            File file = new File(CACHEFILEPATH_USERWALLPAPER);
            // Read only if the file is newer than the last load. After a fetch, the file is
            // written before the handler stamps the current time, so that same file is not reread
            // on the next resume.
            if (file.exists() && file.lastModified() > refresh_inizializewallpaper) {
                FileInputStream fileinputstream = new FileInputStream(file);
                BufferedReader buffereader = new BufferedReader(new InputStreamReader(fileinputstream));
                StringBuilder stringbuilder = new StringBuilder();
                String line;
                while ((line = buffereader.readLine()) != null) {
                    stringbuilder.append(line);
                }
                buffereader.close();
                fileinputstream.close();

                // Stamped with the file's time, not now, so the refresh interval in onResume
                // counts from when the data was fetched.
                if (inizialize_wallpaperjsonarray(stringbuilder.toString())) {
                    refresh_inizializewallpaper = file.lastModified();
                }

                // The layout is rebuilt even when parsing fails, showing whatever list the parser
                // left.
                inizialize_layout();
            }

        }catch (Exception e) {
            new ClsError().add_error(accountactivity,"AccountUploadTab2","inizialize_cachewallpaper",e.getMessage(), 1, false,accountactivity.activitystatus);
        }
    }

    /**
     * Runs on the worker thread. It tries the fetch, and on failure sleeps for serverurl_sleep and
     * tries once more. It then sends action 0 for success or 1 for failure to the handler.
     */
    private Runnable runnable_inizializewallpaper(boolean scroll) {
        return () -> {
            Bundle bundleresult = new Bundle();
            final Message messageresult = Message.obtain();
            try{
                running_inizializewallpaper = true;

                if (run_inizializewallpaper(scroll)) {
                    bundleresult.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_inizializewallpaper(scroll)) {
                        bundleresult.putInt("action", 0);
                    } else {
                        bundleresult.putInt("action", 1);
                    }

                }
                messageresult.setData(bundleresult);
                handler_inizializewallpaper.sendMessage(messageresult);

            }catch (Exception e) {
                // An exception, such as an interrupted sleep, still posts a failure so the main
                // thread rebuilds the layout.
                bundleresult.putInt("action", 1);
                messageresult.setData(bundleresult);
                handler_inizializewallpaper.sendMessage(messageresult);
                new ClsError().add_error(accountactivity,"AccountUploadTab2","runnable_inizializewallpaper",e.getMessage(), 1, false,accountactivity.activitystatus);
            }
            running_inizializewallpaper = false;
        };
    }

    /**
     * Returns true only when the user is signed in, the request completes and the response parses
     * as a JSON array.
     */
    private boolean run_inizializewallpaper(boolean scroll) {

        try{
            if (accountactivity.signin.get_signedin()) {

                // With scroll set and a list longer than the scroll limit, the whole current size
                // is requested so rows already shown are kept. With a limit of 20, a 35-row list
                // sends limit=35 and a 20-row list sends limit=20.
                int limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
                if (list_wallpaper != null && list_wallpaper.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && scroll) {
                    limit = list_wallpaper.size();
                }

                // Form-encoded body: control, the user suffix, then limit.
                String builder = "control=" + Uri.encode(new ClsServerControl(accountactivity).get_control()) + SERVERPOST_WALLPAPER + "&limit=" + limit;

                HttpURLConnection httpurlconnection = (HttpURLConnection) new URL(SERVERURL_WALLPAPER).openConnection();
                String responseString;
                try {
                    httpurlconnection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                    httpurlconnection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                    httpurlconnection.setDoInput(true);
                    httpurlconnection.setDoOutput(true);
                    httpurlconnection.setRequestMethod("POST");

                    try (OutputStreamWriter outputstreamwriter = new OutputStreamWriter(httpurlconnection.getOutputStream())) {
                        outputstreamwriter.write(builder);
                        outputstreamwriter.flush();
                    }

                    try (BufferedReader bufferreader = new BufferedReader(new InputStreamReader((httpurlconnection.getInputStream())))) {
                        StringBuilder stringbuilder = new StringBuilder();
                        String line;
                        while ((line = bufferreader.readLine()) != null) {
                            stringbuilder.append(line);
                        }
                        responseString = stringbuilder.toString();
                    }
                } finally {
                    // Disconnects even when writing or reading throws.
                    httpurlconnection.disconnect();
                }

                // Parsing replaces list_wallpaper even when it fails, leaving it empty or partial.
                boolean resultBoolean = inizialize_wallpaperjsonarray(responseString);

                if (resultBoolean) {
                    try{
                        running_updatecachewallpaper = true;

                        File folder = new File(CACHEFOLDERPATH_USERWALLPAPER);
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }

                        File file = new File(CACHEFILEPATH_USERWALLPAPER);
                        // Deleted and recreated so the file gets a fresh modification time, which
                        // inizialize_cachewallpaper compares against the refresh time.
                        if (file.exists()) {
                            file.delete();
                        }

                        if (file.createNewFile()) {
                            FileOutputStream fileoutputstream = new FileOutputStream(file);
                            OutputStreamWriter outputreader = new OutputStreamWriter(fileoutputstream);
                            outputreader.append(responseString);
                            outputreader.close();
                            fileoutputstream.flush();
                            fileoutputstream.close();
                        }

                    }catch (Exception e) {
                        new ClsError().add_error(accountactivity,"AccountUploadTab2","run_inizializewallpaper",e.getMessage(), 1, false,accountactivity.activitystatus);
                    }
                }

                // Reset whether or not the cache write succeeded.
                running_updatecachewallpaper = false;

                return resultBoolean;
            }
        }catch (Exception e) {
            new ClsError().add_error(accountactivity,"AccountUploadTab2","run_inizializewallpaper",e.getMessage(), 1, false,accountactivity.activitystatus);
        }
        // Reached when signed out or after an exception.
        return false;
    }

    private boolean inizialize_wallpaperjsonarray(String result) {
        // Collected locally and assigned to the field only at the end.
        List<ClsWallpaper> list = new ArrayList<>();
        try{

            // The list is replaced once parsing ends. For null or empty input it is empty and
            // false is returned. On a parse error it keeps the rows added before the failure. "[]"
            // returns true with an empty list, which the layout shows as the empty text.

            if (result != null && !result.isEmpty()) {
                // The response must be a top-level array of objects. A missing key or a wrong type
                // throws JSONException and stops parsing at that row.
                JSONArray jsonarray = new JSONArray(result);

                for (int i=0;i<jsonarray.length();i++) {

                    JSONObject row = jsonarray.getJSONObject(i);

                    ClsWallpaper wallpaper = new ClsWallpaper();
                    wallpaper.id = row.getString("id");
                    wallpaper.user = row.getString("user");
                    wallpaper.url = row.getString("url");
                    wallpaper.tags = row.getString("tags");
                    wallpaper.date = row.getString("date");
                    wallpaper.thumb = row.getString("thumb");
                    wallpaper.resolution = row.getString("resolution");
                    wallpaper.title = row.getString("title");
                    wallpaper.credit = row.getString("credit");
                    wallpaper.size = row.getString("size");
                    wallpaper.downloads = row.getInt("downloads");
                    wallpaper.colorpalette = row.getInt("colorpalette");
                    wallpaper.text = row.getString("text");

                    list.add(wallpaper);
                }

                list_wallpaper = list;
                return true;

            }

        }catch (Exception e) {
            new ClsError().add_error(accountactivity,"AccountUploadTab2","inizialize_wallpaperjsonarray",e.getMessage(), 1, false,accountactivity.activitystatus);
        }

        list_wallpaper = list;
        return false;
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler_inizializewallpaper = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                int action = message.getData().getInt("action");

                switch (action) {
                    // Success stamps the refresh time and failure logs an error. Both then rebuild
                    // the layout from the list the worker left.
                    case 0: { refresh_inizializewallpaper = System.currentTimeMillis(); break; }
                    case 1: { new ClsError().add_error(accountactivity,"AccountUploadTab2","handler_inizializewallpaper","Handler received error from runnable", 1, true,accountactivity.activitystatus); break; }
                }

                inizialize_layout();

            }catch (Exception e) {
                new ClsError().add_error(accountactivity,"AccountUploadTab2","handler_inizializewallpaper",e.getMessage(), 1, true,accountactivity.activitystatus);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Reloads with scroll set, so the request covers at least the rows already loaded. It does
     * nothing while a fetch is running.
     */
    void reinizialize_wallpaper() {
        try{

            if (!running_inizializewallpaper) {
                running_inizializewallpaper = true;
                new Thread(runnable_inizializewallpaper(true)).start();
            }

        }catch (Exception e) {
            new ClsError().add_error(accountactivity,"AccountUploadTab2","reinizialize_wallpaper",e.getMessage(), 0, true,accountactivity.activitystatus);
        }
    }

}
