/*
 * Shows the wallpapers for one tag in a grid, first from a per-tag cache file and then from a
 * server fetch on a background thread. onCreate applies the theme before the layout exists, reads
 * the tag id and name from the intent and loads any cached JSON into list_wallpaper. onResume
 * starts runnable_inizializewallpaper when the data is stale; that thread posts to a main-looper
 * handler, which redraws the grid. The fetch thread and the handler share list_wallpaper and the
 * refresh timestamp. activitystatus follows the lifecycle (0 started or resumed, 1 paused or
 * stopped, 2 destroyed) and goes with every error report.
 */
package com.garmera.creative.wallpaper;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsPremium;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.cls.ClsSha256;
import com.garmera.creative.cls.ClsWallpaper;
import com.garmera.creative.cls.ClsWallpaperRefresh;
import com.garmera.creative.utility.AnalyticsApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallpaperTag extends AppCompatActivity {

    private RecyclerView recyclerview;
    private CircularProgressView circularprogressview;
    private ClsSettings settings;
    private ClsPremium premium;
    /**
     * SHA-256 of the current day of the month as text, sent as the "control" field of each
     * request; it is set once in inizialize_var.
     */
    private String CONTROL;
    private String tagid;
    private List<ClsWallpaper> list_wallpaper;
    private ClsWallpaperRefresh wallpaperrefresh;

    /**
     * Time in milliseconds of the last data load: 0 at first, then the cache file's modification
     * time, then the moment the handler gets a successful fetch.
     */
    private long refresh_inizializewallpaper;
    /**
     * Set before the fetch thread starts and cleared when it ends, so onResume never starts a
     * second fetch while one is running.
     */
    private boolean running_inizializewallpaper;

    private String CACHEFOLDERPATH_WALLPAPERTAG;
    private String CACHEFILEPATH_WALLPAPER;

    private AdView adbanner;

    /**
     * Holds 0, 1 or 2 from the lifecycle callbacks and is passed to every ClsError report.
     */
    private int activitystatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            set_theme();
            super.onCreate(savedInstanceState);
            setContentView(R.layout.wallpaper_tag);
            inizialize_var();
        } catch (Exception e) {
            new ClsError().add_error(this, "WallpaperTag", "onCreate", e.getMessage(), 0, true, activitystatus);
        }
    }

    @Override
    public void onPause() {
        try {
            activitystatus = 1;
            if (adbanner != null) {
                adbanner.pause();
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "WallpaperTag", "onPause", e.getMessage(), 0, true, activitystatus);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            activitystatus = 2;
            handler_inizializewallpaper.removeCallbacksAndMessages(null);
            if (adbanner != null) {
                adbanner.destroy();
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "WallpaperTag", "onDestroy", e.getMessage(), 0, true, activitystatus);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        try {
            activitystatus = 0;
            // Fetch only when no fetch is running and either serverurl_refresh milliseconds have
            // passed since the last load, or ClsWallpaperRefresh reports an edit at or after that
            // load. With no cache file the timestamp is 0, so the elapsed time is the whole
            // current epoch time and the first resume always fetches.
            if (!running_inizializewallpaper && (System.currentTimeMillis() - refresh_inizializewallpaper >= getResources().getInteger(R.integer.serverurl_refresh) || wallpaperrefresh.get_lasteditrefresh() >= refresh_inizializewallpaper)) {
                // The flag is raised here, before the thread exists, so a quick second onResume
                // can't start another thread in between.
                running_inizializewallpaper = true;
                new Thread(runnable_inizializewallpaper).start();
            }
            if (adbanner != null) {
                adbanner.resume();
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "WallpaperTag", "onResume", e.getMessage(), 0, true, activitystatus);
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        try {
            activitystatus = 0;
        } catch (Exception e) {
            new ClsError().add_error(this, "WallpaperTag", "onStart", e.getMessage(), 0, true, activitystatus);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            activitystatus = 1;
        } catch (Exception e) {
            new ClsError().add_error(this, "WallpaperTag", "onStop", e.getMessage(), 0, true, activitystatus);
        }
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                finish();
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "WallpaperTag", "onOptionsItemSelected", e.getMessage(), 0, true, activitystatus);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on the main looper so the worker thread never touches views. Its "action" value is 0
     * for fresh data, which is stamped and drawn, and 1 for a failed fetch, which hides the
     * spinner and reports the error. onDestroy clears its queue so no redraw reaches a destroyed
     * activity.
     */
    private final Handler handler_inizializewallpaper = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                switch (message.getData().getInt("action")) {
                    case 0:
                        refresh_inizializewallpaper = System.currentTimeMillis();
                        inizialize_layout();
                        break;
                    case 1:
                        circularprogressview.setVisibility(View.GONE);
                        new ClsError().add_error(WallpaperTag.this, "WallpaperTag", "handler_inizializewallpaper", "Handler received error from runnable", 1, true, activitystatus);
                        break;
                }
            } catch (Exception e) {
                circularprogressview.setVisibility(View.GONE);
                new ClsError().add_error(WallpaperTag.this, "WallpaperTag", "handler_inizializewallpaper", e.getMessage(), 1, true, activitystatus);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Runs on a plain Thread started from onResume. It tries run_inizializewallpaper, waits
     * serverurl_sleep milliseconds and tries once more after a failure, then sends exactly one
     * action message.
     */
    private final Runnable runnable_inizializewallpaper =  new Runnable() {
        @Override
        public void run() {
            try {
                // Raised again in case the thread was started without going through onResume.
                running_inizializewallpaper = true;

                if (run_inizializewallpaper()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("action", 0);
                    Message message = Message.obtain();
                    message.setData(bundle);
                    handler_inizializewallpaper.sendMessage(message);
                } else {
                    // retry once after a pause before reporting the failure
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_inizializewallpaper()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("action", 0);
                        Message message = Message.obtain();
                        message.setData(bundle);
                        handler_inizializewallpaper.sendMessage(message);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("action", 1);
                        Message message = Message.obtain();
                        message.setData(bundle);
                        handler_inizializewallpaper.sendMessage(message);
                    }
                }

                running_inizializewallpaper = false;
            } catch (Exception e) {
                Bundle bundle = new Bundle();
                bundle.putInt("action", 1);
                Message message = Message.obtain();
                message.setData(bundle);
                handler_inizializewallpaper.sendMessage(message);
                // The flag is also cleared on an exception, otherwise no later onResume could
                // fetch again.
                running_inizializewallpaper = false;
                new ClsError().add_error(WallpaperTag.this, "WallpaperTag", "runnable_inizializewallpaper", e.getMessage(), 1, false, activitystatus);
            }
        }
    };

    /**
     * Must run before super.onCreate, because setTheme only affects views inflated after it is
     * called; it also creates settings, which inizialize_var later reads for the grid layout.
     */
    private void set_theme() {
        try {
            settings = new ClsSettings(this);

            if (settings.get_nightmode()) {
                setTheme(R.style.AppTheme_Dark);
            }

            if (settings.get_statusbar()) {
                // On API levels below M the status bar gets the dark primary colour. If the status
                // bar setting is off, the window goes fullscreen instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    getWindow().setStatusBarColor(getResources().getColor(R.color.darkColorPrimaryDark));
                }
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "WallpaperTag", "set_theme", e.getMessage(), 0, true, activitystatus);
        }
    }

    /**
     * Sets up ads, analytics, the toolbar with an up arrow and the grid, then checks the intent.
     * The activity finishes unless both "tagid" and "tagname" are present and non-empty.
     */
    private void inizialize_var() {
        try {
            premium = new ClsPremium(this);
            CONTROL = new ClsSha256().get_sha256(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
            activitystatus = 0;

            inizialize_ad();
            inizialize_analytics();

            setSupportActionBar((Toolbar)findViewById(R.id.toolbar_tagwallpaper));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            recyclerview = (RecyclerView)findViewById(R.id.recyclerview_tagwallpaper);
            recyclerview.setHasFixedSize(true);
            int span;
            // Maps the layout setting to grid columns: 0 gives 1, 1 gives 2, 2 gives 3, and any
            // other value falls back to 1.
            switch (settings.get_wallpaperlayout()) {
                case 0:
                    span = 1;
                    break;
                case 1:
                    span = 2;
                    break;
                case 2:
                    span = 3;
                    break;
                default:
                    span = 1;

            }
            GridLayoutManager gridlayoutmanager = new GridLayoutManager(this, span, LinearLayoutManager.VERTICAL, false);
            recyclerview.setLayoutManager(gridlayoutmanager);

            circularprogressview = (CircularProgressView)findViewById(R.id.circularprogressbar_tagwallpaper);

            tagid = getIntent().getStringExtra("tagid");
            String tagname = getIntent().getStringExtra("tagname");
            if (tagid != null && !tagid.isEmpty() && tagname != null && !tagname.isEmpty()) {
                setTitle(tagname);

                wallpaperrefresh = new ClsWallpaperRefresh(this);
                running_inizializewallpaper = false;
                refresh_inizializewallpaper = 0;

                // The cache file is named per tag. For example, tagid "42" gives the cache dir,
                // then the cachefolderpath_wallpapertag string, then "WALLPAPER_42", so each tag
                // keeps its own cached response.
                CACHEFOLDERPATH_WALLPAPERTAG = getCacheDir() + getResources().getString(R.string.cachefolderpath_wallpapertag);
                CACHEFILEPATH_WALLPAPER = CACHEFOLDERPATH_WALLPAPERTAG + "WALLPAPER_" + tagid;

                // Shows cached data at once, before onResume decides whether a network fetch is
                // needed.
                inizialize_cachewallpaper();
            } else {
                finish();
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "WallpaperTag", "inizialize_var", e.getMessage(), 0, true, activitystatus);
        }
    }

    /**
     * Rebuilds the grid from list_wallpaper. A null list hides the grid; an empty list shows an
     * empty one.
     */
    private void inizialize_layout() {
        try {
            circularprogressview.setVisibility(View.GONE);

            if (list_wallpaper != null) {
                recyclerview.setVisibility(View.VISIBLE);

                // The layout manager state is saved before the adapter is replaced and restored
                // after, so a refresh keeps the user's scroll position instead of jumping to the
                // top.
                Parcelable state = recyclerview.getLayoutManager().onSaveInstanceState();

                // The load timestamp is passed to the adapter along with the list.
                WallpaperAdapter wallpaperadapter = new WallpaperAdapter(list_wallpaper, refresh_inizializewallpaper,this);
                recyclerview.setAdapter(wallpaperadapter);

                if (state != null) {
                    recyclerview.getLayoutManager().onRestoreInstanceState(state);
                }
            } else {
                recyclerview.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "WallpaperTag", "inizialize_layout", e.getMessage(), 0, true, activitystatus);
        }
    }

    /**
     * Reads the cached response for this tag, if a file exists, parses it and draws it. If there
     * is no file nothing happens and the spinner stays until the fetch finishes.
     */
    private void inizialize_cachewallpaper() {
        BufferedReader bufferedreader;
        FileInputStream fileinputstream;

        try {
            File cachefile = new File(CACHEFILEPATH_WALLPAPER);
            if (cachefile.exists()) {
                fileinputstream = new FileInputStream(cachefile);
                bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                StringBuffer stringbuffer = new StringBuffer();
                String line;
                while ((line = bufferedreader.readLine()) != null) {
                    // Lines are joined without separators, which still leaves valid JSON because
                    // line breaks between JSON tokens are only whitespace.
                    stringbuffer.append(line);
                }
                bufferedreader.close();
                fileinputstream.close();

                inizialize_wallpaperjsonarray(stringbuffer.toString());
                // The refresh timestamp takes the file's modification time, so the staleness check
                // in onResume counts from when the data was actually fetched, not from when the
                // screen opened.
                refresh_inizializewallpaper = cachefile.lastModified();
                inizialize_layout();
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "WallpaperTag", "inizialize_cachewallpaper", e.getMessage(), 1, false, activitystatus);
        }
    }

    /**
     * Sends a POST to get_tagwallpaper.php and parses the reply into list_wallpaper; it returns
     * true only if the reply parsed. This runs on the worker thread.
     */
    private boolean run_inizializewallpaper() {
        URL url;
        HttpURLConnection connection = null;
        OutputStreamWriter outputstreamwriter;
        BufferedReader bufferedreader = null;
        StringBuffer receivewallpaper;
        String string;
        File cachefolder;
        FileOutputStream fileoutputstream;
        OutputStreamWriter writercachefile;
        boolean bReceiveWallpaper;

        try {
            string = getResources().getString(R.string.serverurl_phpwallpaper) + "get_tagwallpaper.php";
            url = new URL(string);
            // Form body with three fields: the daily control hash, the URL-encoded tag id and the
            // serverurl_limit count. For example, a tag id of "a b" is sent as "a+b".
            string = "control=" + CONTROL + "&tag=" + URLEncoder.encode(String.valueOf(tagid), "UTF-8") + "&limit=" + getResources().getInteger(R.integer.serverurl_limit);
            connection = (HttpURLConnection)url.openConnection();
            connection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            connection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            outputstreamwriter = new OutputStreamWriter(connection.getOutputStream());
            outputstreamwriter.write(string);
            outputstreamwriter.flush();
            outputstreamwriter.close();
            bufferedreader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            receivewallpaper = new StringBuffer();
            String line;
            while ((line = bufferedreader.readLine()) != null) {
                receivewallpaper.append(line);
            }
            bufferedreader.close();
            connection.disconnect();

            // Parsing happens before the cache write, so list_wallpaper already holds the new data
            // when the handler redraws.
            bReceiveWallpaper = inizialize_wallpaperjsonarray(receivewallpaper.toString());

            // The cache write has its own try, so a disk failure is reported but does not change
            // the fetch result. The raw reply is cached whether or not it parsed.
            try {
                cachefolder = new File(CACHEFOLDERPATH_WALLPAPERTAG);
                if (!cachefolder.exists()) {
                    cachefolder.mkdirs();
                }
                File cachefile = new File(CACHEFILEPATH_WALLPAPER);
                // An existing file is deleted and recreated, so the cache always holds only the
                // latest reply.
                if (cachefile.exists()) {
                    cachefile.delete();
                }
                cachefile.createNewFile();
                fileoutputstream = new FileOutputStream(cachefile);
                writercachefile = new OutputStreamWriter(fileoutputstream);
                writercachefile.append(receivewallpaper.toString());
                writercachefile.close();
                fileoutputstream.flush();
                fileoutputstream.close();
            } catch (Exception e) {
                new ClsError().add_error(this, "WallpaperTag", "run_inizializewallpaper", e.getMessage(), 1, false, activitystatus);
            }
            return bReceiveWallpaper;
        } catch (Exception e) {
            // Releases the reader and the connection if the request failed partway, then reports
            // failure so the runnable can retry.
            if (bufferedreader != null) {
                try {
                    bufferedreader.close();
                } catch (Exception ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            new ClsError().add_error(this, "WallpaperTag", "run_inizializewallpaper", e.getMessage(), 1, false, activitystatus);
            return false;
        }
    }

    /**
     * Replaces list_wallpaper with a fresh list built from a JSON array of objects. A null or
     * empty string gives an empty list and returns true.
     */
    private boolean inizialize_wallpaperjsonarray(String wallpaperjson) {
        JSONArray jsonarraywallpaper;
        ClsWallpaper wallpaper;

        try {
            list_wallpaper = new ArrayList<>();

            if (wallpaperjson != null && !wallpaperjson.isEmpty()) {
                jsonarraywallpaper = new JSONArray(wallpaperjson);
                for(int i = 0; i < jsonarraywallpaper.length(); i++){
                    // Each object must have all twelve keys with the right types. A missing key or
                    // a non-integer "downloads" or "colorpalette" throws, which returns false and
                    // leaves only the entries parsed so far in the list.
                    JSONObject jsonobjectwallpaper = jsonarraywallpaper.getJSONObject(i);

                    wallpaper = new ClsWallpaper();
                    wallpaper.id = jsonobjectwallpaper.getString("id");
                    wallpaper.user = jsonobjectwallpaper.getString("user");
                    wallpaper.url = jsonobjectwallpaper.getString("url");
                    wallpaper.tags = jsonobjectwallpaper.getString("tags");
                    wallpaper.date = jsonobjectwallpaper.getString("date");
                    wallpaper.thumb = jsonobjectwallpaper.getString("thumb");
                    wallpaper.resolution = jsonobjectwallpaper.getString("resolution");
                    wallpaper.title = jsonobjectwallpaper.getString("title");
                    wallpaper.credit = jsonobjectwallpaper.getString("credit");
                    wallpaper.size = jsonobjectwallpaper.getString("size");
                    wallpaper.downloads = jsonobjectwallpaper.getInt("downloads");
                    wallpaper.colorpalette = jsonobjectwallpaper.getInt("colorpalette");

                    list_wallpaper.add(wallpaper);
                }
            }

            return true;
        } catch (Exception e) {
            new ClsError().add_error(this, "WallpaperTag", "inizialize_wallpaperjsonarray", e.getMessage(), 1, false, activitystatus);
            return false;
        }
    }

    /**
     * Silver premium users get the banner destroyed and hidden. Everyone else gets it set up once:
     * kept hidden until the listener sees a load, and hidden again if loading fails.
     */
    private void inizialize_ad() {
        try {
            if (premium.get_silver()) {
                if (adbanner != null) {
                    adbanner.destroy();
                    adbanner.setVisibility(View.GONE);
                    adbanner = null;
                }
            } else {
                if (adbanner == null) {
                    // MobileAds is initialised with the admob_inizialize string just before the
                    // first banner request.
                    MobileAds.initialize(this, getResources().getString(R.string.admob_inizialize));
                    adbanner = (AdView) findViewById(R.id.adbanner_tagwallpaper);
                    adbanner.setVisibility(View.GONE);
                    adbanner.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            try {
                                adbanner.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                new ClsError().add_error(WallpaperTag.this, "WallpaperTag", "onAdLoaded", e.getMessage(), 0, false, activitystatus);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            try {
                                adbanner.setVisibility(View.GONE);
                            } catch (Exception e) {
                                new ClsError().add_error(WallpaperTag.this, "WallpaperTag", "onAdFailedToLoad", e.getMessage(), 0, false, activitystatus);
                            }
                        }
                    });
                    AdRequest adrequest = new AdRequest.Builder().build();
                    adbanner.loadAd(adrequest);
                }
                adbanner.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "WallpaperTag", "inizialize_ad", e.getMessage(), 0, false, activitystatus);
        }
    }

    /**
     * Sends a screen view named "WallpaperTag" through the application's default tracker; the cast
     * requires the app's Application to be an AnalyticsApplication.
     */
    private void inizialize_analytics() {
        try {
            Tracker tracker = ((AnalyticsApplication)getApplication()).getDefaultTracker();
            tracker.setScreenName("WallpaperTag");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            new ClsError().add_error(this, "WallpaperTag", "inizialize_analytics", e.getMessage(), 0, false, activitystatus);
        }
    }
}
