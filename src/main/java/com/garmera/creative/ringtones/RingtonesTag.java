/*
 * Shows the ringtones for one tag, named by the "tagid" and "tagname" intent extras, in a vertical
 * grid. On creation it reads that tag's cache file, if there is one, and shows it at once.
 * onResume then may start a worker thread that POSTs to the server, retries once after a pause,
 * parses the JSON array into list_ringtones and rewrites the cache. The worker reports back
 * through a main-looper handler, which rebuilds the adapter on success or hides the spinner and
 * logs on failure. One shared data timestamp, set by the cache load and by the handler, decides
 * when onResume fetches again.
 */
package com.garmera.creative.ringtones;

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
import com.garmera.creative.cls.ClsRingtones;
import com.garmera.creative.cls.ClsRingtonesRefresh;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.cls.ClsSha256;
import com.garmera.creative.utility.AnalyticsApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RingtonesTag extends AppCompatActivity {

    private ClsSettings settings;
    private ClsPremium premium;
    private AdView adbanner;
    private RecyclerView recyclerview;
    private CircularProgressView circularprogressview;
    /**
     * Rebuilt by each successful inizialize_layout; onPause and onDestroy reach playback only
     * through it, so it stays null until a first list is shown.
     */
    private RingtonesAdapter adapter;

    /**
     * CONTROL is the SHA-256 of the current day of month and is sent with each request. The two
     * paths name the tag cache folder under getCacheDir() and the file RINGTONES_<tagid> inside
     * it.
     */
    private String CONTROL, tagid, CACHEFOLDERPATH_RINGTONESTAG, CACHEFILEPATH_RINGTONES;

    /**
     * Passed to every error report: 0 after onCreate, onStart or onResume, 1 after onPause or
     * onStop, 2 in onDestroy.
     */
    private int activitystatus;

    /**
     * Written on the worker thread and read on the main thread, hence volatile. While it is true,
     * onResume starts no second worker.
     */
    private volatile boolean running_inizializeringtones;

    /**
     * Millisecond time of the data now shown. It is 0 before any load, the cache file's
     * lastModified after a cache read, or the delivery time of a successful fetch.
     */
    private long refresh_inizializeringtones;

    /**
     * Replaced, never appended to, by each parse. It is assigned on the worker thread and read by
     * inizialize_layout on the main thread once the handler message arrives.
     */
    private List<ClsRingtones> list_ringtones;

    private ClsRingtonesRefresh ringtonesrefresh;

   /**
    * Runs on the main thread, so the worker never touches views. Action 0 stamps the data time and
    * rebuilds the grid; action 1 hides the spinner and reports an error.
    */
   private final Handler handler_inizializeringtones = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message message) {
            try {
                switch (message.getData().getInt("action")) {
                    case 0:
                        // Stamped on delivery, so the refresh interval checked in onResume counts
                        // from when the new list was shown.
                        refresh_inizializeringtones = System.currentTimeMillis();
                        inizialize_layout();
                        break;

                    case 1:
                        circularprogressview.setVisibility(View.GONE);
                        // The cached list, if any, stays on screen; only the spinner is hidden.
                        new ClsError().add_error(RingtonesTag.this,"RingtonesTag","handler_inizializeringtones", "Handler received error from runnable",1, true, activitystatus);
                        break;
                }
            } catch(Exception e) {
                circularprogressview.setVisibility(View.GONE);
                new ClsError().add_error(RingtonesTag.this,"RingtonesTag","handler_inizializeringtones", e.getMessage(),1, true, activitystatus);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Makes up to two fetch attempts with a pause of serverurl_sleep milliseconds between them. It
     * posts action 0 if either attempt succeeds, and action 1 if both fail or an exception is
     * thrown.
     */
    private final Runnable runnable_inizializeringtones = new Runnable() {

        @Override
        public void run() {
            try {
                running_inizializeringtones = true;
                if (run_inizializeringtones()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("action", 0);
                    Message message = Message.obtain();
                    message.setData(bundle);
                    handler_inizializeringtones.sendMessage(message);
                } else {
                    // The sleep runs on the worker thread, so the retry pause does not block the
                    // UI.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_inizializeringtones()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("action", 0);
                        Message message = Message.obtain();
                        message.setData(bundle);
                        handler_inizializeringtones.sendMessage(message);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("action", 1);
                        Message message = Message.obtain();
                        message.setData(bundle);
                        handler_inizializeringtones.sendMessage(message);
                    }
                }
                // Cleared after the result message is queued. The catch path clears it as well, so
                // a failed run does not block later refreshes.
                running_inizializeringtones = false;
            } catch (Exception e) {
                Bundle bundle = new Bundle();
                bundle.putInt("action", 1);
                Message message = Message.obtain();
                message.setData(bundle);
                handler_inizializeringtones.sendMessage(message);
                running_inizializeringtones = false;
                new ClsError().add_error(RingtonesTag.this, "RingtonesTag", "runnable_inizializeringtones", e.getMessage(), 1, false, activitystatus);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The theme has to be set before super.onCreate and setContentView inflate the layout,
            // or the night style is not applied to the views.
            set_theme();
            super.onCreate(savedInstanceState);
            setContentView(R.layout.ringtones_tag);
            inizialize_var();
        } catch (Exception e) {
            new ClsError().add_error(this, "RingtonesTag", "onCreate", e.getMessage(), 0, true, activitystatus);
        }
    }

    @Override
    public void onPause () {
        try {
            activitystatus = 1;
            // Playback is stopped whenever the screen leaves the foreground, through the adapter.
            stop_audio();
            if (adbanner != null)
                adbanner.pause();
        } catch (Exception e) {
            new ClsError().add_error(this, "RingtonesTag", "onPause", e.getMessage(),0,true,activitystatus);
        }
        super.onPause();
    }

    @Override
    public void onDestroy () {
        try {
            activitystatus = 2;
            stop_audio();
            // Drops handler messages already queued for this activity before it is torn down.
            handler_inizializeringtones.removeCallbacksAndMessages(null);
            if (adbanner != null)
                adbanner.destroy();
        } catch (Exception e) {
            new ClsError().add_error(this, "RingtonesTag", "onDestroy", e.getMessage(),0,true,activitystatus);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        try {
            activitystatus = 0;
            // A fetch starts only when none is running and either the data is at least
            // serverurl_refresh milliseconds old or the shared refresh mark is at or after the
            // data time. With the data time at 0, the age test passes on the first resume.
            // Example: with a 60000 ms interval and a cache written 30 s earlier, the age is
            // 30000, so only a newer refresh mark triggers a fetch.
            if (!running_inizializeringtones && ((System.currentTimeMillis() - refresh_inizializeringtones) >= getResources().getInteger(R.integer.serverurl_refresh) || ringtonesrefresh.get_lasteditrefresh() >= refresh_inizializeringtones)) {
                // Set here on the main thread before the thread starts, so a quick pause and
                // resume cannot launch a second worker before the runnable sets it.
                running_inizializeringtones = true;
                Thread thread = new Thread(runnable_inizializeringtones);
                thread.start();
            }

            if (adbanner != null)
                adbanner.resume();
        } catch (Exception e) {
            new ClsError().add_error(this,"RingtonesTag","onDestroy", e.getMessage(),0,true,activitystatus);
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        try {
            activitystatus = 0;
        } catch (Exception e) {
            new ClsError().add_error(this,"RingtonesTag","onStart", e.getMessage(),0,true,activitystatus);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            activitystatus = 1;
        } catch (Exception e) {
            new ClsError().add_error(this, "RingtonesTag","onStop", e.getMessage(),0,true,activitystatus);
        }
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The toolbar's up arrow closes this screen.
            if (item.getItemId() == android.R.id.home) {
                finish();
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "RingtonesTag", "onOptionsItemSelected", e.getMessage(), 0, true, activitystatus);
        }
        return super.onOptionsItemSelected(item);
    }

    private void set_theme() {
        try {
            settings = new ClsSettings(this);
            if (settings.get_nightmode())
                setTheme(R.style.AppTheme_Dark);
            // With the status bar enabled, only devices below Android M get an explicit dark
            // status bar colour. With it disabled, the window goes fullscreen.
            if (settings.get_statusbar()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    getWindow().setStatusBarColor(getResources().getColor(R.color.darkColorPrimaryDark));
                }
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (Exception e) {
            new ClsError().add_error(this,"RingtonesTag","set_theme",e.getMessage(),0,true, activitystatus);
        }
    }

    private void inizialize_var() {
        try {
            premium = new ClsPremium(this);
            // Recomputed on each creation from the calendar day and sent as the control parameter
            // of every request.
            CONTROL = new ClsSha256().get_sha256(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
            activitystatus = 0;
            inizialize_ad();
            inizialize_analytics();
            Toolbar toolbar = findViewById(R.id.toolbar_tagringtones);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            recyclerview = findViewById(R.id.recyclerview_tagringtones);
            recyclerview.setHasFixedSize(true);

            // The setting values 0, 1 and 2 give 1, 2 and 3 grid columns; any other value falls
            // back to one column.
            int columns;
            switch (settings.get_ringtoneslayout()){
                case 0:
                    columns = 1;
                    break;
                case 1:
                    columns = 2;
                    break;
                case 2:
                    columns = 3;
                    break;
                default:
                    columns = 1;
                    break;
            }

            GridLayoutManager gridlayoutmanager = new GridLayoutManager(this,columns, GridLayoutManager.VERTICAL,false);
            recyclerview.setLayoutManager(gridlayoutmanager);
            circularprogressview = findViewById(R.id.circularprogressbar_tagringtones);

            // RingtonesTagAdapter supplies these two extras when a tag cell is tapped.
            tagid = getIntent().getStringExtra("tagid");
            String name = getIntent().getStringExtra("tagname");

            // Both extras must be non-empty. Otherwise the activity finishes before the refresh
            // helper or the cache paths are set up.
            if (tagid != null && !tagid.isEmpty() && name != null && !name.isEmpty()) {
                setTitle(name);
                ringtonesrefresh = new ClsRingtonesRefresh(this);
                running_inizializeringtones = false;
                refresh_inizializeringtones = 0;
                CACHEFOLDERPATH_RINGTONESTAG = getCacheDir() + getResources().getString(R.string.cachefolderpath_ringtonestag);
                // Example: tagid "42" gives the file RINGTONES_42 inside the tag cache folder, so
                // each tag keeps its own cache.
                CACHEFILEPATH_RINGTONES = CACHEFOLDERPATH_RINGTONESTAG + "RINGTONES_" + tagid;

                // Cached data is shown at once, before onResume can start any network fetch.
                inizialize_cacheringtones();
            } else {
                finish();
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "RingtonesTag", "inizialize_var", e.getMessage(), 0, true, activitystatus);
        }
    }

    /**
     * Builds a new adapter from the current list and data time on each call. It hides the spinner
     * first, and hides the grid while the list is still null, meaning nothing has been parsed yet.
     */
    private void inizialize_layout() {
        try {
            circularprogressview.setVisibility(View.GONE);
            if (list_ringtones != null) {
                recyclerview.setVisibility(View.VISIBLE);
                // The layout manager's scroll state is saved before setAdapter and restored after
                // it, so a refresh keeps the user's position in the grid.
                Parcelable recyclerviewstate = recyclerview.getLayoutManager().onSaveInstanceState();
                adapter = new RingtonesAdapter(list_ringtones,refresh_inizializeringtones, this);
                recyclerview.setAdapter(adapter);
                if (recyclerviewstate != null) {
                    recyclerview.getLayoutManager().onRestoreInstanceState(recyclerviewstate);
                }
            } else {
                recyclerview.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "RingtonesTag", "inizialize_layout", e.getMessage(), 0, true, activitystatus);
        }
    }

    private void inizialize_cacheringtones() {
        try {
            File cachefile = new File(CACHEFILEPATH_RINGTONES);
            if (cachefile.exists()) {
                FileInputStream inputstream = new FileInputStream(cachefile);
                BufferedReader bufferreader = new BufferedReader(new InputStreamReader(inputstream));
                StringBuffer bufferstring = new StringBuffer();
                String read;
                // Lines are joined without separators, which JSON parsing does not need.
                while ((read = bufferreader.readLine()) != null) {
                    bufferstring.append(read);
                }
                bufferreader.close();
                inputstream.close();
                inizialize_ringtonesjsonarray(bufferstring.toString());
                // The file's modification time becomes the data time, so onResume measures
                // staleness from the last cache write.
                refresh_inizializeringtones = cachefile.lastModified();
                // The grid is rebuilt whatever the parse returned, so after a parse failure it
                // shows the rows read before the error.
                inizialize_layout();
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "RingtonesTag", "inizialize_cacheringtones", e.getMessage(),1, false,activitystatus);
        }
    }

    /**
     * Returns true only when the server response parses as a JSON array of ringtone objects. The
     * cache write that follows logs its own failures and does not change the result.
     */
    private boolean run_inizializeringtones() {
        HttpURLConnection httpurlconnection = null;
        try {
            String url = getResources().getString(R.string.serverurl_phpringtones) + "get_tagringtones.php";
            // The form body is built by hand from the control hash, the tag id as given, and the
            // configured item limit.
            String post = "control=" + CONTROL + "&tag=" + tagid + "&limit=" + getResources().getInteger(R.integer.serverurl_limit);
            httpurlconnection = (HttpURLConnection) new URL(url).openConnection();
            // The same configured timeout covers both connecting and reading, so a stalled server
            // ends the attempt and lets the runnable retry.
            httpurlconnection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            httpurlconnection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            httpurlconnection.setDoInput(true);
            httpurlconnection.setDoOutput(true);
            httpurlconnection.setRequestMethod("POST");
            OutputStreamWriter outputstreamwriter = new OutputStreamWriter(httpurlconnection.getOutputStream());
            outputstreamwriter.write(post);
            outputstreamwriter.flush();
            outputstreamwriter.close();
            BufferedReader bufferreader = new BufferedReader(new InputStreamReader(httpurlconnection.getInputStream()));
            StringBuffer bufferstring = new StringBuffer();
            String read;
            while ((read = bufferreader.readLine()) != null) {
                bufferstring.append(read);
            }
            bufferreader.close();
            httpurlconnection.disconnect();
            // Parsing replaces list_ringtones on this worker thread; the handler reads it later on
            // the main thread.
            boolean ringtones = inizialize_ringtonesjsonarray(bufferstring.toString());
            if (!ringtones) return false;
            // The raw response is written to the cache only when it parsed.
            try {
                File cachefolder = new File(CACHEFOLDERPATH_RINGTONESTAG);
                if (!cachefolder.exists()) {
                    cachefolder.mkdirs();
                }
                File cachefile = new File(CACHEFILEPATH_RINGTONES);
                // Any earlier file is deleted and recreated, so the new response replaces the old
                // cache fully instead of being appended to it.
                if (cachefile.exists()) {
                    cachefile.delete();
                }
                cachefile.createNewFile();
                FileOutputStream outputstream = new FileOutputStream(cachefile);
                OutputStreamWriter outputstreamwriter2 = new OutputStreamWriter(outputstream);
                outputstreamwriter2.append(bufferstring.toString());
                outputstreamwriter2.close();
                outputstream.flush();
                outputstream.close();
            } catch (Exception ecache) {
                new ClsError().add_error(this, "RingtonesTag", "run_inizializeringtones", ecache.getMessage(), 1, false, activitystatus);
            }
            return ringtones;
        } catch (Exception e) {
            // Releases the connection on every failure path, including a failed write or read.
            if (httpurlconnection != null) httpurlconnection.disconnect();
            new ClsError().add_error(this, "RingtonesTag", "run_inizializeringtones", e.getMessage(), 1, false, activitystatus);
            return false;
        }
    }

    /**
     * Always starts a fresh empty list, so a null or empty string yields an empty list and returns
     * true. Each element needs all ten fields, with downloads as an integer; a missing field or
     * non-array input returns false and leaves the items parsed so far in the list.
     */
    private boolean inizialize_ringtonesjsonarray(String json) {
        try {
            list_ringtones = new ArrayList<ClsRingtones>();
            if (json != null && !json.isEmpty()) {
                JSONArray jsonarray = new JSONArray(json);
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    ClsRingtones item_ringtones = new ClsRingtones();
                    item_ringtones.id = jsonobject.getString("id");
                    item_ringtones.user = jsonobject.getString("user");
                    item_ringtones.url = jsonobject.getString("url");
                    item_ringtones.tags = jsonobject.getString("tags");
                    item_ringtones.date = jsonobject.getString("date");
                    item_ringtones.size = jsonobject.getString("size");
                    item_ringtones.title = jsonobject.getString("title");
                    item_ringtones.author = jsonobject.getString("author");
                    item_ringtones.duration = jsonobject.getString("duration");
                    item_ringtones.downloads = jsonobject.getInt("downloads");
                    list_ringtones.add(item_ringtones);
                }
            }
            return true;
        } catch (Exception e) {
            new ClsError().add_error(this, "RingtonesTag", "inizialize_ringtonesjsonarray", e.getMessage(), 1, false, activitystatus);
            return false;
        }
    }

    /**
     * A silver premium account destroys and removes any existing banner. Otherwise the banner is
     * set up once with a listener that shows it on load and hides it on failure, and it is made
     * visible after loading starts.
     */
    private void inizialize_ad() {
        try {
            if(premium.get_silver()) {
                if (adbanner != null) {
                    adbanner.destroy();
                    adbanner.setVisibility(View.GONE);
                    adbanner = null;
                }
            } else {
                if(adbanner == null) {
                    // Reached only while adbanner is still null, so the ads SDK is initialised at
                    // most once per activity.
                    MobileAds.initialize(this,getResources().getString(R.string.admob_inizialize));
                    adbanner = findViewById(R.id.adbanner_tagringtones);
                    adbanner.setVisibility(View.GONE);
                    AdListener adlistener = new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            try {
                                adbanner.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                new ClsError().add_error(RingtonesTag.this,"RingtonesTag","onAdLoaded", e.getMessage(),0,false,activitystatus);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            try {
                                adbanner.setVisibility(View.GONE);
                            } catch (Exception e) {
                                new ClsError().add_error(RingtonesTag.this,"RingtonesTag","onAdFailedToLoad", e.getMessage(),0,false,activitystatus);
                            }
                        }
                    };
                    AdRequest adrequest = new AdRequest.Builder().build();
                    adbanner.setAdListener(adlistener);
                    adbanner.loadAd(adrequest);
                }
                adbanner.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ClsError().add_error(this,"RingtonesTag","inizialize_ad", e.getMessage(),0,false,activitystatus);
        }
    }

    private void inizialize_analytics() {
        try {
            // Sends one screen view per activity creation through the application's shared
            // tracker.
            Tracker tracker = ((AnalyticsApplication)getApplication()).getDefaultTracker();
            tracker.setScreenName("RingtonesTag");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            new ClsError().add_error(this,"RingtonesTag","inizialize_analytics", e.getMessage(),0,false,activitystatus);
        }
    }

    /**
     * Delegates to the current adapter. Before the first list is shown there is no adapter and
     * nothing to stop.
     */
    private void stop_audio() {
        try {
            if (adapter != null) {
                adapter.stop_audio();
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "RingtonesTag", "stop_audio", e.getMessage(),0,true,activitystatus);
        }
    }

}
