/*
 * Shows the accounts a given user follows as a single-column list. Data comes first from a JSON
 * cache file for that user and then from a POST request made on a worker thread. onCreate reads
 * the "userid" extra, builds the request and cache paths, and draws any cached list. onResume
 * starts a background fetch when the data is stale or the follow tracker reports a change.
 * fetchFollowings tries requestFollowings up to twice, and each successful attempt rewrites the
 * cache. It then posts a message to a main-thread handler, which redraws through updateLayout; the
 * loading flag keeps two fetches from overlapping.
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

import follower.Follower;
import follower.FollowerParser;
import follower.FollowerSettings;
import follower.FollowerUpdateChecker;

import utility.ActivityLayout;
import utility.ActivityNavigator;
import utility.ErrorReporter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  Account friends activity
 */
public class AccountFriendsActivity extends AppCompatActivity {

    /**
     * Lifecycle marker passed to the ErrorReporter calls: 0 from creation through resume, 1 after
     * pause or stop, 2 after destroy.
     */
    public int state;

    /**
     * Built from the app cache directory plus a configured subpath; cacheFile adds
     * "USERFOLLOWING_" and the raw user id, and is set only when an id is present.
     */
    public String cacheFolder;
    public String cacheFile;

    public String url;

    public String userId;
    /**
     * Pre-encoded "&user=..." fragment appended as-is to the POST body.
     */
    public String userParam;

    /**
     * Millis of the last successful load: the cache file's modification time or the moment a fetch
     * completed. Its initial 0 makes the elapsed-time test in onResume pass, so the first resume
     * fetches.
     */
    public long lastUpdate;

    /**
     * Set on the calling thread by createFetchTask and cleared at the end of fetchFollowings;
     * onResume and reinitializeFollowings start no new fetch while it is true.
     */
    public boolean loading;
    public boolean saving;
    /**
     * Provides follower and following change times that onResume compares against lastUpdate.
     */
    public FollowerUpdateChecker updateTracker;

    private RecyclerView recyclerView;
    /**
     * Replaced wholesale by parseFollowings and null until a parse succeeds; updateLayout treats
     * null and empty alike.
     */
    private List<Follower> followings;
    private FollowingAdapter adapter;
    public FollowerParser parser;
    private ProgressBar progressBar;
    private TextView emptyView;
    /**
     * False until the first non-empty list is shown; it chooses between scrolling to the top and
     * restoring the previous scroll position.
     */
    private boolean layoutReady;

    // action 0: followings loaded, action 1: loading failed
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message messagemain) {
            try {
                int action = messagemain.getData().getInt("action");
                switch (action) {
                    case 0:
                        lastUpdate = System.currentTimeMillis();
                        break;
                    case 1:
                        new ErrorReporter().report(AccountFriendsActivity.this, "AccountFriendsActivity", "handler_initializefollowing", getResources().getString(R.string.handler_error), 1, true, state);
                        break;
                }
                // Runs after failures too, so the progress bar is hidden and any cached list
                // already in followings stays visible.
                updateLayout();
            } catch (Exception e) {
                new ErrorReporter().report(AccountFriendsActivity.this, "AccountFriendsActivity", "handler_initializefollowing", e.getMessage(), 1, true, state);
            }
            super.handleMessage(messagemain);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            ActivityLayout.setLayout(this, R.layout.account_recycler_user);
            initializeVariables();
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountFriendsActivity", "onCreate", e.getMessage(), 0, true, state);
        }
    }

    @Override
    public void onStart() {
        try {
            state = 0;
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountFriendsActivity", "onStart", e.getMessage(), 0, true, state);
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        try {
            state = 0;
            // Fetch only with a user id and no fetch in flight, when the refresh interval has
            // passed or a change was recorded later. Example: with a 60000 ms interval and a load
            // 30 s ago, no fetch happens unless the tracker reports a change newer than
            // lastUpdate.
            if(userId != null && !userId.isEmpty() && !loading && ((System.currentTimeMillis() - lastUpdate) > getResources().getInteger(R.integer.serverurl_refresh)
                    || updateTracker.getFollowingsChanged() > lastUpdate || updateTracker.getFollowersChanged() > lastUpdate)) {
                // false keeps the default page size rather than the current list length.
                new Thread(createFetchTask(false)).start();
            }
            if(adapter != null) {
                adapter.resume();
            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountFriendsActivity", "onResume", e.getMessage(), 0, true, state);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        try {
            state = 1;
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountFriendsActivity", "onPause", e.getMessage(), 0, true, state);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        try {
            state = 1;
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountFriendsActivity", "onStop", e.getMessage(), 0, true, state);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        try {
            state = 2;
            // Drops queued result messages so none of them redraws views after destruction.
            handler.removeCallbacksAndMessages(null);
            if(adapter != null) {
                adapter.destroy();
            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountFriendsActivity", "onDestroy", e.getMessage(), 0, true, state);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    ActivityNavigator.close(this);
                    break;
            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountFriendsActivity", "onOptionsItemSelected", e.getMessage(), 0, true, state);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the adapter from followings on each call rather than updating the existing one, and
     * preserves scroll position across the swap.
     */
    private void updateLayout() {
        try {
            progressBar.setVisibility(View.GONE);

            if(followings != null && followings.size() > 0) {

                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                Parcelable recyclerViewState = null;
                // Scroll state is captured before the new adapter is set, because swapping
                // adapters resets the position; it is skipped before the first display.
                if(recyclerView.getLayoutManager() != null && layoutReady) {
                    recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
                }

                adapter = new FollowingAdapter(followings, AccountFriendsActivity.this);
                recyclerView.setAdapter(adapter);

                if(!layoutReady) {
                    layoutReady = true;
                    // The first display scrolls to position 0 after a 100 ms delay, giving the
                    // list time to lay out.
                    recyclerView.postDelayed(() -> scrollToTop(), 100);
                } else if (recyclerViewState != null) {
                    recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                }
            } else {
                // A null list and an empty list both show the empty view.
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountFriendsActivity", "initialize_layout", e.getMessage(), 0, true, state);
        }
    }

    private void initializeVariables() {
        try {
                state = 0;

                FollowerSettings fs = new FollowerSettings(this);
                parser = new FollowerParser(this, fs);

                Toolbar toolbar = findViewById(R.id.toolbar_user);
                setSupportActionBar(toolbar);
                setTitle(R.string.friends);
                if(getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }

                followings = null;

                recyclerView = findViewById(R.id.recycler_user);
                recyclerView.setHasFixedSize(true);
                recyclerView.setItemAnimator(null);

                // A span count of 1 makes this a plain vertical single-column list.
                GridLayoutManager layoutManager = new GridLayoutManager(this, 1, RecyclerView.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);

                adapter = null;
                layoutReady = false;

                progressBar = findViewById(R.id.progressbar_user);
                emptyView = findViewById(R.id.textviewempty_user);

                updateTracker = new FollowerUpdateChecker(this);

                loading = false;

                lastUpdate = 0;

                saving = false;

                url = getResources().getString(R.string.serverurl_phpfollower_old) + "get_followingsuser.php";

                cacheFolder = getCacheDir() + getResources().getString(R.string.cachefolderpath_user);

                userId = getIntent().getStringExtra("userid");
                // Without a user id the activity closes and neither the cache nor the network is
                // touched.
                if(userId != null && !userId.isEmpty()) {
                    userParam = "&user=" + Uri.encode(userId);
                    // The id is URI-encoded for the request body but used unencoded in the file
                    // name.
                    cacheFile = cacheFolder + "USERFOLLOWING_" + userId;
                    loadCachedFollowings();
                } else {
                    ActivityNavigator.close(this);
                }

                new Analytics(this).logScreen("AccountFriendsActivity");
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountFriendsActivity", "initialize_var", e.getMessage(), 0, true, state);
        }
    }

    private void loadCachedFollowings() {
        try {
            File cacheFollowing = new File(cacheFile);
            // The file is read only if it is newer than the last load; at creation lastUpdate is
            // 0, so any existing file qualifies.
            if (cacheFollowing.exists() && cacheFollowing.lastModified() > lastUpdate) {

                FileInputStream inputStream = new FileInputStream(cacheFollowing);
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                StringBuilder value = new StringBuilder();
                // readLine drops the line breaks, which the JSON array parse does not need.
                while ((line = bufferedreader.readLine()) != null) {
                    value.append(line);
                }
                bufferedreader.close();
                inputStream.close();

                if(parseFollowings(value.toString())) {
                    // The file's own time is stored rather than the current time, so an old cache
                    // still counts as stale in onResume once the interval has passed since it was
                    // written.
                    lastUpdate = cacheFollowing.lastModified();
                }
                updateLayout();
            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountFriendsActivity", "initialize_cachefollowing", e.getMessage(), 1, false, state);
        }
    }

    /**
     * Expects a JSON array of objects, each mapped by parser. Returns true for any non-empty
     * string that parses fully; "[]" yields an empty list and therefore the empty view. An
     * exception partway leaves followings holding the entries added before it, and the method
     * returns false.
     */
    private boolean parseFollowings(String data) {
        try {
            if (data != null && !data.isEmpty()) {
                    JSONArray datajson = new JSONArray(data);
                    followings = new ArrayList<>();
                    for (int i = 0; i < datajson.length(); i++) {
                        JSONObject jsonobject = datajson.getJSONObject(i);
                        Follower following = parser.parse(jsonobject);
                        followings.add(following);
                    }
                return true;
            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountFriendsActivity", "initialize_followingjsonarray", e.getMessage(), 1, false, state);
        }
        return false;
    }

    private void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    /**
     * Runs on a worker thread and makes two attempts separated by the configured sleep; the result
     * reaches the UI only through the handler message.
     */
    private void fetchFollowings(boolean reinitialize) {
        Bundle bundlemain = new Bundle();
        Message messagemain = Message.obtain();
        try {
            loading = true;
            if(!requestFollowings(reinitialize)) {
                Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                if(!requestFollowings(reinitialize)) {
                    bundlemain.putInt("action", 1);
                } else {
                    bundlemain.putInt("action", 0);
                }
            } else {
                bundlemain.putInt("action", 0);
            }
            messagemain.setData(bundlemain);
            handler.sendMessage(messagemain);
        } catch (Exception e) {
            // Exceptions such as an interrupted sleep are reported to the handler as a failure
            // (action 1) so the UI still refreshes.
            bundlemain.putInt("action", 1);
            messagemain.setData(bundlemain);
            handler.sendMessage(messagemain);
            new ErrorReporter().report(this, "AccountFriendsActivity", "runnable_initializefollowing", e.getMessage(), 1, false, state);
        }
        // Cleared only after the message is sent, so a new fetch cannot begin before this result
        // is queued.
        loading = false;
    }

    private boolean requestFollowings(boolean reinitialize) {
        try {
            if(userId != null && !userId.isEmpty()) {
                StringBuilder result = new StringBuilder();

                int limit = getResources().getInteger(R.integer.serverurl_scrolllimit);

                // when reinitializing, reload as many items as are already shown
                if (followings != null) {
                    // Example: with a scroll limit of 20 and 45 items shown, a reinitialize
                    // request asks for 45; a normal refresh asks for 20.
                    if(followings.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && reinitialize) {
                        limit = followings.size();
                    }
                }

                DeviceIdProvider dip = new DeviceIdProvider(AccountFriendsActivity.this);
                String control = dip.getDeviceId();

                // Form-encoded body such as control=<device id>&user=<id>&limit=20.
                String data = "control=" + Uri.encode(control) + userParam + "&limit=" + limit;

                URL url = new URL(this.url);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                try {
                conn.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                conn.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();

                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = rd.readLine()) != null) {
                    result.append(line);
                }
                rd.close();
                } finally {
                    // The connection is released whether or not reading succeeds.
                    conn.disconnect();
                }

                // Parsing here also replaces followings on this worker thread; only a response
                // that parses is written to the cache.
                boolean parsed = parseFollowings(result.toString());
                if(parsed) {
                    try {
                        saving = true;
                        File cacheFolderFile = new File(cacheFolder);
                        if (!cacheFolderFile.exists()) {
                            cacheFolderFile.mkdirs();
                        }
                        File cacheFriends = new File(cacheFile);
                        // The old file is deleted and recreated so it holds only the new response;
                        // if createNewFile returns false, nothing is written.
                        if (cacheFriends.exists()) {
                            cacheFriends.delete();
                        }
                        if (cacheFriends.createNewFile()) {
                            try (FileOutputStream fOut = new FileOutputStream(cacheFriends);
                                 OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut)) {
                                myOutWriter.append(result.toString());
                                myOutWriter.close();
                                fOut.flush();
                                fOut.close();
                            }
                        }
                    } catch (Exception e) {
                        new ErrorReporter().report(this, "AccountFriendsActivity", "run_initializefollowing", e.getMessage(), 1, false, state);
                    }
                }
                saving = false;
                // Returns the parse result even when the cache write failed, since write errors
                // are only reported.
                return parsed;
            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountFriendsActivity", "run_initializefollowing", e.getMessage(), 1, false, state);
        }
        // False when the user id is missing or any step of the request or parse throws.
        return false;
    }

    /**
     * Reloads as many items as are already shown (reinitialize true) and does nothing while a
     * fetch is running.
     */
    public void reinitializeFollowings() {
        try {
                if(!loading) {
                    new Thread(createFetchTask(true)).start();
                }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountFriendsActivity", "reinitialize_following", e.getMessage(), 0, true, state);
        }
    }

    private Runnable createFetchTask(boolean reinitialize) {
        // The flag is set before the thread starts, so a second call made before the worker runs
        // sees loading as true.
        loading = true;
        return () -> fetchFollowings(reinitialize);
    }

}
