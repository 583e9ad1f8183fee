/*
 * Shows the followers of one user, whose id comes from the launching intent, first from a per-user
 * cache file and then from a server over HTTP POST. initializeVariables, run from onCreate, sets
 * up the views, builds the cache path and reads any cache file newer than lastUpdateTime. onResume
 * starts a worker thread when the data is stale or the update checker reports newer changes. The
 * worker calls requestFollowers up to twice; that call parses the JSON array into the shared
 * followers field and rewrites the cache file. The worker then posts a message to a main-looper
 * handler, which stamps the time and rebuilds the adapter.
 */
package com.garmera.creative.account;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;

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

import analytics.Analytics;

import device.DeviceIdProvider;

import org.json.JSONArray;
import org.json.JSONObject;

import user.Follower;
import user.FollowerParser;
import user.FollowerSettings;
import user.FollowerUpdateChecker;

import utility.ActivityLayout;
import utility.ActivityNavigator;
import utility.ErrorReporter;

public class AccountFansActivity extends AppCompatActivity {

    /**
     * Replaced as a whole by parseFollowers and never changed in place. It stays null until the
     * first successful parse, and updateLayout treats null the same as an empty list.
     */
    private List<Follower> followers;

    private RecyclerView recyclerView;

    private FollowersAdapter adapter;

    /**
     * False until a non-empty list is first shown. That first time the list scrolls to the top
     * after 100 ms; later rebuilds carry the saved scroll position over to the new adapter.
     */
    private boolean layoutReady;

    private ProgressBar progressBar;
    private TextView emptyView;

    /**
     * Its last update and last change times are compared with lastUpdateTime in onResume to force
     * a refetch.
     */
    public FollowerUpdateChecker updateChecker;

    public FollowerParser followerParser;

    /**
     * Set true on the main thread just before a worker thread starts, and set false by the worker
     * at the end of fetchFollowers; while it is true, onResume and reloadFollowers start no other
     * fetch.
     */
    public boolean loading;

    /**
     * Epoch milliseconds of the data held: either the cache file's modification time or the moment
     * the handler got a success. It starts at 0, so any existing cache file counts as newer.
     */
    public long lastUpdateTime;

    /**
     * True while requestFollowers rewrites the cache file.
     */
    public boolean saving;

    // 0 = started/resumed, 1 = paused/stopped, 2 = destroyed
    public int lifecycleState;

    /**
     * Read from the intent extra "userid"; if it is null or empty, initializeVariables closes the
     * activity.
     */
    public String userId;

    /**
     * The URL-encoded id, appended as the user field of each POST body.
     */
    public String userParam;

    public String serverUrl;

    public String cacheFolder;

    /**
     * cacheFolder plus "USERFOLLOWER_" plus the raw, unencoded userId.
     */
    public String cacheFilePath;

    /**
     * Reads the whole cache file into one string, dropping line breaks, and parses it. Only a
     * successful parse moves lastUpdateTime to the file time, so onResume's refresh interval
     * counts from when the cache was written.
     */
    private void loadCachedFollowers() {
        try {
            File cache = new File(cacheFilePath);
            // A file no newer than the data already held is skipped; then the progress bar stays
            // visible until a fetch finishes.
            if (!cache.exists() || cache.lastModified() <= lastUpdateTime) return;

            FileInputStream input = new FileInputStream(cache);
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) builder.append(line);
            reader.close();
            input.close();

            if (parseFollowers(builder.toString())) {
                lastUpdateTime = cache.lastModified();
            }

            // Runs even when parsing failed, so the progress bar is hidden and the empty view
            // shows.
            updateLayout();
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountFansActivity", "initialize_cachefollower", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Builds a fresh list and assigns it to followers only after every element parses. If any
     * element throws, the previous list is kept and false is returned. A null or empty string
     * returns false without a report. "[]" returns true and stores an empty list, which shows the
     * empty view. Example: an array of three objects yields a list of three.
     */
    private boolean parseFollowers(String json) {
        try {
            if (json == null || json.isEmpty()) return false;

            JSONArray jsonArray = new JSONArray(json);
            List<Follower> parsed = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                Follower follower = followerParser.parse(object);
                parsed.add(follower);
            }

            followers = parsed;
            return true;
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountFansActivity", "initialize_followerjsonarray", e.getMessage(), 1, false, lifecycleState);
        }

        return false;
    }

    /**
     * Touches views, so it runs on the main thread: from loadCachedFollowers during onCreate and
     * from the handler. A new adapter is built on every call. The layout manager's state is saved
     * before setAdapter and restored after it, so the scroll position survives a refresh.
     */
    private void updateLayout() {
        try {
            progressBar.setVisibility(View.GONE);

            if (followers != null && followers.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                Parcelable state = null;
                // Nothing is saved before the first display, so that display scrolls to the top
                // instead.
                if (recyclerView.getLayoutManager() != null && layoutReady) {
                    state = recyclerView.getLayoutManager().onSaveInstanceState();
                }

                adapter = new FollowersAdapter(followers, this);
                recyclerView.setAdapter(adapter);
                if (!layoutReady) {
                    layoutReady = true;
                    recyclerView.postDelayed(() -> scrollToTop(), 100);
                } else if (state != null) {
                    recyclerView.getLayoutManager().onRestoreInstanceState(state);
                }
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountFansActivity", "initialize_layout", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * The order matters. The views and cacheFolder must be set before loadCachedFollowers, because
     * that method calls updateLayout and reads cacheFilePath. lifecycleState is set first because
     * every error report passes it.
     */
    private void initializeVariables() {
        try {

            lifecycleState = 0;

            FollowerSettings settings = new FollowerSettings(this);

            followerParser = new FollowerParser(this, settings);

            Toolbar toolbar = findViewById(R.id.toolbar_user);
            setSupportActionBar(toolbar);
            setTitle(R.string.fans);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            followers = null;

            recyclerView = findViewById(R.id.recycler_user);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);
            // A grid with span 1 and vertical orientation lays the items out as one column.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 1, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);

            adapter = null;
            layoutReady = false;

            progressBar = findViewById(R.id.progressbar_user);
            emptyView = findViewById(R.id.textviewempty_user);

            updateChecker = new FollowerUpdateChecker(this);

            loading = false;
            lastUpdateTime = 0;
            saving = false;

            serverUrl = getResources().getString(R.string.serverurl_phpfollower_old) + "get_followersuser.php";
            // The cache directory's path string with a resource-defined subpath appended.
            cacheFolder = getCacheDir() + getResources().getString(R.string.cachefolderpath_user);

            Bundle parameters = getIntent().getExtras();
            if (parameters != null) {
                userId = parameters.getString("userid");
            }

            if (userId != null && !userId.isEmpty()) {
                userParam = "&user=" + Uri.encode(userId);
                cacheFilePath = cacheFolder + "USERFOLLOWER_" + userId;
                loadCachedFollowers();
            } else {
                // The activity is closed here, but the analytics call below still runs.
                ActivityNavigator.close(this);
            }

            Analytics analytics = new Analytics(this);
            analytics.trackScreen(AccountFansActivity.class.getSimpleName());

        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountFansActivity", "initialize_var", e.getMessage(), 0, true, lifecycleState);
        }
    }

    private void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    /**
     * Wraps fetchFollowers so it can run on a new Thread.
     */
    private Runnable createFetchTask(boolean isManualRefresh) {
        return () -> fetchFollowers(isManualRefresh);
    }

    // action 0 = followers loaded, action 1 = loading failed
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so updateLayout can touch views. Action 0 sets lastUpdateTime
        // to now, so onResume waits a full refresh interval before fetching again. Both actions
        // rebuild the layout, so the progress bar is hidden even after a failure.
        @Override
        public void handleMessage(Message message) {
            try {
                int action = message.getData().getInt("action");
                if (action == 0){
                    lastUpdateTime = System.currentTimeMillis();
                } else if (action == 1) {
                    new ErrorReporter().report(AccountFansActivity.this, "AccountFansActivity", "handler_initializefollower", getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                }
                updateLayout();
            } catch (Exception e) {
                new ErrorReporter().report(AccountFansActivity.this, "AccountFansActivity", "handler_initializefollower", e.getMessage(), 1, true, lifecycleState);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Runs on a worker thread. If the first request fails, it waits serverurl_sleep milliseconds
     * and tries once more. The outcome goes to the handler as "action" in the message bundle. An
     * exception, such as an interrupted sleep, sends action 1 and is reported.
     */
    private void fetchFollowers(boolean isManualRefresh) {
        Bundle bundle = new Bundle();
        Message message = Message.obtain();
        try {
            loading = true;
            if (!requestFollowers(isManualRefresh)) {
                Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                if (!requestFollowers(isManualRefresh)) {
                    bundle.putInt("action", 1);
                } else {
                    bundle.putInt("action", 0);
                }
            } else {
                bundle.putInt("action", 0);
            }
            message.setData(bundle);
            handler.sendMessage(message);
        } catch (Exception e) {
            bundle.putInt("action", 1);
            message.setData(bundle);
            handler.sendMessage(message);
            new ErrorReporter().report(this, "AccountFansActivity", "runnable_initializefollower", e.getMessage(), 1, false, lifecycleState);
        }
        // Reached on both the success and the exception path, after the message is sent.
        loading = false;
    }

    /**
     * Manual refresh. It passes true so requestFollowers may ask for as many rows as are shown
     * now. A call made while a fetch is running does nothing.
     */
    public void reloadFollowers() {
        try {
            if (!loading) {
                loading = true;
                new Thread(createFetchTask(true)).start();
            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountFansActivity", "reinitialize_follower", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Returns false without a request when userId is missing. It writes followers from the worker
     * thread, and the handler later reads it on the main thread. The cache file is rewritten only
     * after the response parses, so the file only ever holds text that parsed. A failed write is
     * reported but does not change the return value.
     */
    private boolean requestFollowers(boolean isManualRefresh) {
        try {
            if (userId != null && !userId.isEmpty()) {
                int limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
                // Example: scroll limit 20 with 35 shown. A manual refresh asks for 35, so the
                // list does not shrink; a fetch from onResume asks for 20.
                if (followers != null && followers.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && isManualRefresh) {
                    limit = followers.size();
                }

                DeviceIdProvider deviceIdProvider = new DeviceIdProvider(this);
                String deviceId = deviceIdProvider.getDeviceId();

                // Form-style body: control is the encoded device id, then the user field, then the
                // limit.
                String data = "control=" + Uri.encode(deviceId) + userParam + "&limit=" + limit;

                URL url = new URL(serverUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                StringBuilder builder = new StringBuilder();
                try {
                    connection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                    connection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    try (OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream())) {
                        writer.write(data);
                        writer.flush();
                    }
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                        String line;

                        while ((line = reader.readLine()) != null) builder.append(line);
                    }
                } finally {
                    // Disconnects even when writing or reading throws; the outer catch then
                    // returns false.
                    connection.disconnect();
                }

                boolean updated = parseFollowers(builder.toString());
                if (updated) {
                    try {
                        saving = true;

                        File path = new File(cacheFolder);
                        if (!path.exists()) path.mkdirs();
                        File file = new File(cacheFilePath);
                        // Any old file is deleted first so createNewFile starts empty; if creation
                        // fails, nothing is written.
                        if (file.exists()) file.delete();
                        if (file.createNewFile()) {
                            FileOutputStream stream = new FileOutputStream(file);
                            OutputStreamWriter stringWriter = new OutputStreamWriter(stream);
                            stringWriter.append(builder.toString());
                            stringWriter.close();
                            stream.flush();
                            stream.close();
                        }
                    } catch (Exception e) {
                        new ErrorReporter().report(this, "AccountFansActivity", "run_initializefollower", e.getMessage(), 1, false, lifecycleState);
                    }
                }
                saving = false;
                return updated;
            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountFansActivity", "run_initializefollower", e.getMessage(), 1, false, lifecycleState);
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The layout is applied before initializeVariables, whose findViewById calls need it.
            super.onCreate(savedInstanceState);
            ActivityLayout.applyLayout(this, R.layout.account_recycler_user);

            initializeVariables();
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountFansActivity", "onCreate", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Fetches when more than serverurl_refresh milliseconds have passed since lastUpdateTime, or
     * when the checker reports an update or change after it. Example: with a 60000 ms refresh and
     * data 90 s old, a fetch starts. With no user id, no fetch is made.
     */
    @Override
    public void onResume() {
        try {

            lifecycleState = 0;
            if (userId != null && !userId.isEmpty()) {
                if (!loading && (System.currentTimeMillis() - lastUpdateTime > getResources().getInteger(R.integer.serverurl_refresh) || updateChecker.getLastUpdateTime() > lastUpdateTime || updateChecker.getLastChangeTime() > lastUpdateTime)) {
                    loading = true;
                    new Thread(createFetchTask(false)).start();
                }
            }

            if (adapter != null) adapter.resume();
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountFansActivity", "onResume", e.getMessage(), 0, true, lifecycleState);
        }

        super.onResume();
    }


    @Override
    public void onStart() {
        try {
            lifecycleState = 0;
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountFansActivity", "onStart", e.getMessage(), 0, true, lifecycleState);
        }

        super.onStart();
    }

    /**
     * lifecycleState 1 from here is what later error reports record while the activity is in the
     * background.
     */
    @Override
    public void onPause() {
        try {
            lifecycleState = 1;
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountFansActivity", "onPause", e.getMessage(), 0, true, lifecycleState);
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        try {
            lifecycleState = 1;
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountFansActivity", "onStop", e.getMessage(), 0, true, lifecycleState);
        }

        super.onStop();
    }

    /**
     * Drops handler messages already queued, so their results are not applied after destruction,
     * and lets the adapter release its resources.
     */
    @Override
    public void onDestroy() {
        try {
            lifecycleState = 2;

            handler.removeCallbacksAndMessages(null);

            if (adapter != null) adapter.destroy();
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountFansActivity", "onDestroy", e.getMessage(), 0, true, lifecycleState);
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The toolbar's up arrow closes through ActivityNavigator, and super still supplies
            // the return value.
            if (item.getItemId() == android.R.id.home){
                ActivityNavigator.close(this);
            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountFansActivity", "onOptionsItemSelected", e.getMessage(), 0, true, lifecycleState);
        }

        return super.onOptionsItemSelected(item);
    }

}
