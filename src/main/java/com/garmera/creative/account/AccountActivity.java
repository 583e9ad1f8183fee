/*
 * Shows the signed-in user's own profile: header fields from stored account settings, follower and
 * following counts, a four-tab pager of their content, links, and a sign-out menu. Counts are read
 * first from per-user cache files, then refreshed on worker threads that POST to the server, retry
 * once after a pause, and report to main-looper handlers through an "action" value of 0 for
 * success or 1 for failure. A count of exactly one triggers a second fetch of that single user so
 * a tap can open their page directly. Sharing writes a downloaded card image to shared storage on
 * a worker thread, then ShareHandler sends it.
 */
package com.garmera.creative.account;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.tabs.TabLayout;
import com.garmera.creative.R;
import com.garmera.creative.signin.SignInActivity;
import com.garmera.creative.author.AuthorActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import ui.SettingsDialog;
import ui.TabPagerAdapter;

import utility.ActivityLayout;
import utility.ActivityNavigator;
import utility.CountFormatter;
import utility.ErrorReporter;
import utility.PermissionHelper;
import utility.ShareManager;
import utility.ThemeManager;

import stats.StatsManager;
import ads.AdManager;
import tools.ToolHelper;
import user.DataRefresher;
import user.Follower;
import user.FollowerParser;
import user.FollowerSettings;
import user.FollowerUpdateChecker;
import device.DeviceIdProvider;
import analytics.Analytics;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Work runs in three places: UI callbacks on the main thread, Runnables started on fresh Threads
 * for network and image I/O, and Handlers bound to the main looper that take results back. Fields
 * such as followerCount are written by the worker-side parse methods and read by main-thread
 * layout code, so the order of writes inside the Runnables and handlers matters when changing
 * them.
 */
public class AccountActivity extends AppCompatActivity {

    /**
     * Helpers are created once in initializeVariables before any view work. ShareHandler, in the
     * same package, reads userManager, shareManager and lifecycleState directly, so these are not
     * private.
     */
    public ToolHelper toolHelper;
    public AdManager adManager;
    public ThemeManager themeManager;
    /**
     * Holds the signed-in account's stored profile and drives account refresh and sign-out, whose
     * results come back through the listeners registered in initializeClicks.
     */
    public FollowerSettings userManager;
    public FollowerParser userConverter;
    /**
     * Created only when signed in; onResume compares its last account and follow update times with
     * the stored refresh times to decide whether data is stale.
     */
    public FollowerUpdateChecker updateChecker;
    public StatsManager statsManager;
    /**
     * Set to 0 on create, start and resume, 1 on pause and stop, and 2 on destroy. Checks of
     * lifecycleState < 2 keep toasts, dialogs and the share progress from appearing once the
     * activity is destroyed, and the value is passed to every error report.
     */
    public int lifecycleState;
    /**
     * Cache directory path built from getCacheDir(); set only when signed in, then used to name
     * the four per-user cache files and to recreate the folder before each cache write.
     */
    public String cacheFolderPath;

    private ImageView userImage;
    private TextView nameText, nickText, bioText, countryText, linkText, creativeUserText, moderatorText, friendsCountText, fansCountText;
    private Button followButton;
    private ImageButton facebookButton, instagramButton, twitterButton, playStoreButton;
    private LinearLayout authorizationLayout, friendsLayout, fansLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * The loading flags are raised by the count Runnables while they run, so onResume does not
     * start a second fetch of the same count; editDialogShown limits the profile-completion prompt
     * to once per activity instance.
     */
    private boolean followerLoading, followingLoading, editDialogShown;
    /**
     * Counts as last parsed from a server response or cache file; zeroed in initializeVariables so
     * the screen starts at 0.
     */
    private int followerCount, followingCount;
    /**
     * Epoch milliseconds of the last accepted count, taken either from a successful fetch or from
     * a cache file's modification time; 0 means never, which makes onResume fetch at once.
     */
    private long followerRefreshTime, followingRefreshTime;
    /**
     * The single follower or followed user, filled only when the matching count is 1 and the JSON
     * fetch or cache read succeeds; while null, taps go to the list screens instead.
     */
    private Follower followerUser, followingUser;
    /**
     * Per-user cache file paths made of cacheFolderPath, a fixed prefix and the user id; the fetch
     * methods rebuild a path if it is still null or empty.
     */
    private String followerCachePath, followerSingleCachePath, followingCachePath, followingSingleCachePath;
    /**
     * Share target state: on Android 10 and later shareUri names a MediaStore row, otherwise
     * shareFilePath names a file under shareFolderPath; deleteShareFile clears both before each
     * new share and on destroy.
     */
    private String shareFolderPath, shareFileName;
    /**
     * Package-private so ShareHandler can read the path and Uri and can replace shareUri with the
     * content Uri returned by the media scan.
     */
    String shareFilePath;
    Uri shareUri;
    ShareManager shareManager;

    /**
     * Inflates the layout, then builds helpers and views before wiring listeners, because
     * initializeClicks dereferences the views and userManager that initializeVariables sets up.
     * Any exception is caught and passed to ErrorReporter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            ActivityLayout.setLayout(this, R.layout.account_activity);
            AccountActivity.this.initializeVariables();
            AccountActivity.this.initializeClicks();
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "onCreate", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Receives the follower-count result on the main thread. On success it stamps the refresh time
     * and, when there is exactly one follower, starts the single-user fetch; on failure it reports
     * a handler error. In both cases the fans count text is redrawn afterwards.
     */
    @SuppressLint("HandlerLeak")
    private final Handler followerHandler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {
            try {
                switch (msg.getData().getInt("action")) {
                    case 0:
                        // Stamped only after a successful fetch, so a failed refresh keeps the old
                        // time and the next onResume tries again.
                        followerRefreshTime = System.currentTimeMillis();
                        // One follower is the only case where a direct tap-through to that user is
                        // offered, so only then is the extra request made.
                        if (followerCount == 1) new Thread(followerSingleRunnable).start();
                        break;
                    case 1:
                        new ErrorReporter().report(AccountActivity.this, "AccountActivity", "handler_initializecountfollower", getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                        break;
                }
                AccountActivity.this.updateFollowerLayout();
            } catch (Exception e) {
                new ErrorReporter().report(AccountActivity.this, "AccountActivity", "handler_initializecountfollower", e.getMessage(), 1, true, lifecycleState);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on its own Thread: tries fetchFollowerCount, waits serverurl_sleep milliseconds and
     * tries once more, then posts action 0 or 1 to followerHandler. The loading flag covers the
     * whole attempt so onResume cannot start an overlapping fetch.
     */
    private final Runnable followerRunnable = new Runnable() {

        public void run() {

            Bundle bundle = new Bundle();
            // Message.obtain takes a message from the shared pool; its data Bundle carries only
            // the action code.
            Message msg = Message.obtain();

            try {
                followerLoading = true;

                if (fetchFollowerCount()) {

                    bundle.putInt("action", 0);
                } else {
                    // Sleeps this worker thread, not the UI, before the single retry, so a run
                    // makes at most two requests.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (fetchFollowerCount()) {

                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                msg.setData(bundle);
                // Delivery to the main-looper handler moves the layout update onto the UI thread.
                followerHandler.sendMessage(msg);
            } catch (Exception e) {
                // An interrupted sleep or any other exception still posts action 1, so the handler
                // redraws the count and reports the failure.
                bundle.putInt("action", 1);
                msg.setData(bundle);
                followerHandler.sendMessage(msg);
                new ErrorReporter().report(AccountActivity.this, "AccountActivity", "runnable_initializecountfollower", e.getMessage(), 1, false, lifecycleState);
            }
            // Reset on both the normal and the exception path, since the catch does not return.
            followerLoading = false;
        }
    };

    /**
     * Fetches the single follower with one retry after serverurl_sleep. It posts no message:
     * parseFollowerSingle stores the user directly, and nothing reads it until the fans area is
     * tapped.
     */
    private final Runnable followerSingleRunnable = new Runnable() {
        public void run() {
            try {
                if (!fetchFollowerCountSingle()) {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    fetchFollowerCountSingle();
                }
            } catch (Exception e) {
                new ErrorReporter().report(AccountActivity.this, "AccountActivity", "runnable_initializecountfollowersingle", e.getMessage(), 1, false, lifecycleState);
            }
        }
    };

    /**
     * Mirror of followerHandler for the following count: stamps followingRefreshTime on success,
     * starts the single-user fetch when exactly one user is followed, reports failure, and redraws
     * the friends count in every case.
     */
    @SuppressLint("HandlerLeak")
    private final Handler followingHandler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {
            try {
                switch (msg.getData().getInt("action")) {
                    case 0:
                        followingRefreshTime = System.currentTimeMillis();
                        if (followingCount == 1) new Thread(followingSingleRunnable).start();
                        break;
                    case 1:
                        new ErrorReporter().report(AccountActivity.this, "AccountActivity", "handler_initializecountfollowing", getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                        break;
                }
                AccountActivity.this.updateFollowingLayout();
            } catch (Exception e) {
                new ErrorReporter().report(AccountActivity.this, "AccountActivity", "handler_initializecountfollowing", e.getMessage(), 1, true, lifecycleState);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Same two-attempt flow as followerRunnable, posting to followingHandler and guarded by
     * followingLoading.
     */
    private final Runnable followingRunnable = new Runnable() {

        public void run() {

            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try {
                followingLoading = true;

                if (fetchFollowingCount()) {

                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (fetchFollowingCount()) {

                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                msg.setData(bundle);
                followingHandler.sendMessage(msg);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                followingHandler.sendMessage(msg);
                new ErrorReporter().report(AccountActivity.this, "AccountActivity", "runnable_initializecountfollowing", e.getMessage(), 1, false, lifecycleState);
            }
            followingLoading = false;
        }
    };

    /**
     * One retry after serverurl_sleep; the result lands in followingUser through
     * parseFollowingSingle, with no handler message.
     */
    private final Runnable followingSingleRunnable = new Runnable() {
        public void run() {
            try {
                if (!fetchFollowingCountSingle()) {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    fetchFollowingCountSingle();
                }
            } catch (Exception e) {
                new ErrorReporter().report(AccountActivity.this, "AccountActivity", "runnable_initializecountfollowingsingle", e.getMessage(), 1, false, lifecycleState);
            }
        }
    };

    /**
     * Handled by ShareHandler on the main looper, which hides the progress indicator and then
     * either sends the share intent or reports the failure.
     */
    @SuppressLint("HandlerLeak")
    private final Handler shareHandler = new ShareHandler(this, Looper.getMainLooper());

    /**
     * Runs downloadShareImage off the main thread because the Glide bitmap future blocks until the
     * image is loaded. One retry follows after serverurl_sleep, then action 0 or 1 goes to
     * shareHandler; the catch also posts action 1, so the progress indicator is hidden on failure
     * too.
     */
    private final Runnable shareRunnable = new Runnable() {

        public void run() {

            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try {

                if (downloadShareImage()) {

                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (downloadShareImage()) {

                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                msg.setData(bundle);
                shareHandler.sendMessage(msg);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                shareHandler.sendMessage(msg);
                new ErrorReporter().report(AccountActivity.this, "AccountActivity", "runnable_shareexternalaccount", e.getMessage(), 2, false, lifecycleState);
            }
        }
    };

    /**
     * Returns true once the follower count is known. Signed in with a visible count, it POSTs the
     * device id and user id, joins the response lines, parses them as an int into followerCount
     * and writes the raw body to the cache file. With the count hidden it sets 0 without a request
     * and treats that as success. Signed out, or after any reported exception, it returns false,
     * which the Runnable counts as a failed attempt.
     */
    private boolean fetchFollowerCount() {
        try {

            if (userManager.isSignedIn()) {

                if (!userManager.isFollowerCountHidden()) {

                    String php_url = getResources().getString(R.string.serverurl_phpfollower_old) + "check_countfollower.php";
                    // Both values pass through Uri.encode so reserved characters stay inside their
                    // field; a user id a&b, for example, is sent as a%26b instead of starting a
                    // new parameter.
                    String post_data = "control=" + Uri.encode(new DeviceIdProvider(this).getDeviceId()) + "&user=" + Uri.encode(userManager.getUserId());

                    URL url;
                    HttpURLConnection connection;
                    OutputStreamWriter outputStream;
                    BufferedReader bufferedReader;
                    StringBuilder stringBuilder;
                    String line = "";

                    url = new URL(php_url);
                    connection = (HttpURLConnection) url.openConnection();
                    // Both timeouts come from one resource value; hitting either throws into the
                    // outer catch, which reports and returns false.
                    connection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                    connection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));

                    connection.setDoInput(true);
                    // setDoOutput allows the form body to be written; the body goes out before the
                    // response is read.
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");

                    outputStream = new OutputStreamWriter(connection.getOutputStream());
                    outputStream.write(post_data);
                    outputStream.flush();
                    outputStream.close();

                    bufferedReader = null;
                    // The finally closes the reader and disconnects even if reading throws, after
                    // which the exception continues to the outer catch.
                    try {
                        bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        stringBuilder = new StringBuilder();

                        // readLine drops line breaks, so a body of 12 plus a newline becomes 12
                        // and parses; a body with spaces or extra text fails Integer.parseInt.
                        while ((line = bufferedReader.readLine()) != null) {
                            stringBuilder.append(line);
                        }
                    } finally {
                        if (bufferedReader != null) bufferedReader.close();
                        connection.disconnect();
                    }

                    String php_response = stringBuilder.toString();
                    boolean result = false;

                    result = parseFollowerCount(php_response);

                    // A cache write failure is reported but does not change the result; the raw
                    // body is stored whether or not it parsed, and loadFollowerCache reparses it
                    // on the next create.
                    try {

                        // Rebuilt when unset, using the same name scheme as initializeVariables.
                        if (followerCachePath == null || followerCachePath.isEmpty())
                            followerCachePath = cacheFolderPath + "USERCOUNTFOLLOWER_" + userManager.getUserId();

                        File cacheFolder = new File(cacheFolderPath);
                        if (!cacheFolder.exists()) cacheFolder.mkdirs();

                        File cacheFile = new File(followerCachePath);
                        // createNewFile returns false for an existing file, so the old copy is
                        // deleted first; if creation still fails the write is skipped without an
                        // error.
                        if (cacheFile.exists()) cacheFile.delete();
                        if (cacheFile.createNewFile()) {

                            FileOutputStream outcache = new FileOutputStream(cacheFile);
                            // Closing the writer pushes its buffered text into the file stream.
                            OutputStreamWriter outwritercache = new OutputStreamWriter(outcache);
                            outwritercache.append(php_response);
                            outwritercache.close();
                            outcache.flush();
                            outcache.close();
                        }
                    } catch (Exception e) {
                        new ErrorReporter().report(this, "AccountActivity", "run_initializecountfollower", e.getMessage(), 1, false, lifecycleState);
                    }

                    return result;
                } else {
                    // Hidden count: no request is made, the count is zeroed and stamped as fresh,
                    // and the layout is redrawn through runOnUiThread because this method runs on
                    // a worker; updateFollowerLayout then shows - rather than 0.
                    followerCount = 0;
                    followerRefreshTime = System.currentTimeMillis();
                    AccountActivity.this.runOnUiThread(AccountActivity.this::updateFollowerLayout);
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "run_initializecountfollower", e.getMessage(), 1, false, lifecycleState);
        }
        // Reached when signed out or after a reported exception.
        return false;
    }

    /**
     * Fetches the lone follower as a JSON array and stores its first element in followerUser
     * through parseFollowerSingle. The response is cached only when it parsed, so an unparsable
     * body does not replace an earlier cached one.
     */
    private boolean fetchFollowerCountSingle() {
        try {
            if (userManager.isSignedIn()) {

                String php_url = getResources().getString(R.string.serverurl_phpfollower_old) + "get_followersuser.php";
                String post_data = "control=" + Uri.encode(new DeviceIdProvider(this).getDeviceId()) + "&user=" + Uri.encode(userManager.getUserId());

                URL url;
                HttpURLConnection connection;
                OutputStreamWriter outputStream;
                BufferedReader bufferedReader;
                StringBuilder stringBuilder;
                String line = "";

                url = new URL(php_url);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                connection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));

                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");

                outputStream = new OutputStreamWriter(connection.getOutputStream());
                outputStream.write(post_data);
                outputStream.flush();
                outputStream.close();

                bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                stringBuilder = new StringBuilder();

                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                bufferedReader.close();
                connection.disconnect();

                String php_response = stringBuilder.toString();
                boolean result = false;

                // False here makes followerSingleRunnable retry once and skips the cache write
                // below.
                result = parseFollowerSingle(php_response);

                if (result) {

                    try {

                        if (followerSingleCachePath == null || followerSingleCachePath.isEmpty())
                            followerSingleCachePath = cacheFolderPath + "USERCOUNTFOLLOWERSINGLE_" + userManager.getUserId();

                        File cacheFolder = new File(cacheFolderPath);
                        if (!cacheFolder.exists()) cacheFolder.mkdirs();

                        File cacheFile = new File(followerSingleCachePath);
                        if (cacheFile.exists()) cacheFile.delete();
                        if (cacheFile.createNewFile()) {

                            FileOutputStream outcache = new FileOutputStream(cacheFile);
                            OutputStreamWriter outwritercache = new OutputStreamWriter(outcache);
                            outwritercache.append(php_response);
                            outwritercache.close();
                            outcache.flush();
                            outcache.close();
                        }
                    } catch (Exception e) {
                        new ErrorReporter().report(this, "AccountActivity", "run_initializecountfollowersingle", e.getMessage(), 1, false, lifecycleState);
                    }
                }

                return result;
            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "run_initializecountfollowersingle", e.getMessage(), 1, false, lifecycleState);
        }
        return false;
    }

    /**
     * Same request, parse and cache flow as fetchFollowerCount, against the following-count
     * endpoint and storing into followingCount. There is no hidden-count branch, so the count is
     * requested whenever the user is signed in.
     */
    private boolean fetchFollowingCount() {
        try {
            if (userManager.isSignedIn()) {

                String php_url = getResources().getString(R.string.serverurl_phpfollower_old) + "check_countfollowing.php";
                String post_data = "control=" + Uri.encode(new DeviceIdProvider(this).getDeviceId()) + "&user=" + Uri.encode(userManager.getUserId());

                URL url;
                HttpURLConnection connection;
                OutputStreamWriter outputStream;
                BufferedReader bufferedReader;
                StringBuilder stringBuilder;
                String line = "";

                url = new URL(php_url);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                connection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));

                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");

                outputStream = new OutputStreamWriter(connection.getOutputStream());
                outputStream.write(post_data);
                outputStream.flush();
                outputStream.close();

                bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                stringBuilder = new StringBuilder();

                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                bufferedReader.close();
                connection.disconnect();

                String php_response = stringBuilder.toString();
                boolean result = false;

                // The raw body is cached below even if this parse failed.
                result = parseFollowingCount(php_response);

                try {

                    if (followingCachePath == null || followingCachePath.isEmpty())
                        followingCachePath = cacheFolderPath + "USERCOUNTFOLLOWING_" + userManager.getUserId();

                    File cacheFolder = new File(cacheFolderPath);
                    if (!cacheFolder.exists()) cacheFolder.mkdirs();

                    File cacheFile = new File(followingCachePath);
                    if (cacheFile.exists()) cacheFile.delete();
                    if (cacheFile.createNewFile()) {

                        FileOutputStream outcache = new FileOutputStream(cacheFile);
                        OutputStreamWriter outwritercache = new OutputStreamWriter(outcache);
                        outwritercache.append(php_response);
                        outwritercache.close();
                        outcache.flush();
                        outcache.close();
                    }
                } catch (Exception e) {
                    new ErrorReporter().report(this, "AccountActivity", "run_initializecountfollowing", e.getMessage(), 1, false, lifecycleState);
                }

                return result;
            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "run_initializecountfollowing", e.getMessage(), 1, false, lifecycleState);
        }
        return false;
    }

    /**
     * Mirror of fetchFollowerCountSingle for the one followed user: stores the first array element
     * in followingUser and caches the body only when it parsed.
     */
    private boolean fetchFollowingCountSingle() {
        try {
            if (userManager.isSignedIn()) {

                String php_url = getResources().getString(R.string.serverurl_phpfollower_old) + "get_followingsuser.php";
                String post_data = "control=" + Uri.encode(new DeviceIdProvider(this).getDeviceId()) + "&user=" + Uri.encode(userManager.getUserId());

                URL url;
                HttpURLConnection connection;
                OutputStreamWriter outputStream;
                BufferedReader bufferedReader;
                StringBuilder stringBuilder;
                String line = "";

                url = new URL(php_url);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                connection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));

                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");

                outputStream = new OutputStreamWriter(connection.getOutputStream());
                outputStream.write(post_data);
                outputStream.flush();
                outputStream.close();

                bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                stringBuilder = new StringBuilder();

                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                bufferedReader.close();
                connection.disconnect();

                String php_response = stringBuilder.toString();
                boolean result = false;

                result = parseFollowingSingle(php_response);

                if (result) {

                    try {

                        if (followingSingleCachePath == null || followingSingleCachePath.isEmpty())
                            followingSingleCachePath = cacheFolderPath + "USERCOUNTFOLLOWINGSINGLE_" + userManager.getUserId();

                        File cacheFolder = new File(cacheFolderPath);
                        if (!cacheFolder.exists()) cacheFolder.mkdirs();

                        File cacheFile = new File(followingSingleCachePath);
                        if (cacheFile.exists()) cacheFile.delete();
                        if (cacheFile.createNewFile()) {

                            FileOutputStream outcache = new FileOutputStream(cacheFile);
                            OutputStreamWriter outwritercache = new OutputStreamWriter(outcache);
                            outwritercache.append(php_response);
                            outwritercache.close();
                            outcache.flush();
                            outcache.close();
                        }
                    } catch (Exception e) {
                        new ErrorReporter().report(this, "AccountActivity", "run_initializecountfollowingsingle", e.getMessage(), 1, false, lifecycleState);
                    }
                }

                return result;
            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "run_initializecountfollowingsingle", e.getMessage(), 1, false, lifecycleState);
        }
        return false;
    }

    /**
     * Loads the account preview card through Glide, with its disk cache holding both source and
     * transformed data, and writes it as JPEG at quality 75 to the target chosen by shareAccount.
     * Returns true only after the bytes are written and the stream is closed.
     */
    private boolean downloadShareImage() {
        try {

            // submit().get() blocks until the bitmap is decoded and throws if loading fails,
            // landing in the catch; this is why the method is called only from shareRunnable's
            // worker thread.
            Bitmap dirBitmap = Glide.with(this).asBitmap().load(getResources().getString(R.string.serverurl_previewcardaccount)).diskCacheStrategy(DiskCacheStrategy.ALL).submit().get();

            if (dirBitmap != null) {

                OutputStream outputStream;

                // On Android 10 and later the MediaStore row inserted by shareAccount is opened
                // through the content resolver; a null stream skips the write and returns false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) outputStream = getContentResolver().openOutputStream(shareUri);
                else {
                    // Older versions write straight to the file path that shareAccount picked so
                    // an existing image is not overwritten.
                    File imageFile = new File(shareFilePath);
                    outputStream = new FileOutputStream(imageFile);
                }

                if (outputStream != null) {

                    dirBitmap.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
                    outputStream.flush();
                    outputStream.close();

                    return true;
                }

            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "run_shareexternalaccount", e.getMessage(), 2, false, lifecycleState);
        }
        return false;
    }

    /**
     * Shows the progress indicator unless the activity is destroyed, then starts shareRunnable;
     * ShareHandler hides the indicator when the result arrives.
     */
    private void shareExternalAccount() {
        try {

            if (lifecycleState < 2) shareManager.showProgress();
            new Thread(shareRunnable).start();

        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "shareexternal_account", e.getMessage(), 2, true, lifecycleState);
        }
    }

    /**
     * Stops playback in each attached RingtonesFragment that has a player, so ringtone audio stops
     * on a tab switch, pause, stop or destroy.
     */
    private void stopAudio() {
        try {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (!fragments.isEmpty()) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof  RingtonesFragment) {
                        AudioPlayer audioPlayer = ((RingtonesFragment) fragment).audioPlayer;
                        if (audioPlayer != null) audioPlayer.stop();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "stop_audio", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Removes the previous share image and resets the share target, so a second call finds nothing
     * to do. The MediaStore row is deleted through shareUri, which on older versions is the Uri
     * ShareHandler stored after the media scan, and the file itself is deleted and rescanned.
     */
    private void deleteShareFile() {
        try {

            if (shareUri != null) {
                getContentResolver().delete(shareUri, null, null);
                // Cleared so a later call or a new share does not delete the same row again.
                shareUri = null;
            }

            if (shareFilePath != null && !shareFilePath.isEmpty()) {

                File imageFile = new File(shareFilePath);
                if (imageFile.exists()) imageFile.delete();

                // The deleted path is rescanned so the media index is updated for it.
                MediaScannerConnection.scanFile(this, new String[]{shareFilePath}, null, AccountActivity::onMediaScanned);

                shareFilePath = "";
            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "delete_shareexternalaccount", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Restores the follower count from its cache file at start-up. Signed in with the count
     * hidden, it sets 0 and stamps the time without reading. Otherwise a successful parse moves
     * followerRefreshTime to the file's modification time, so onResume measures staleness from
     * when the response was written, not from now.
     */
    private void loadFollowerCache() {
        try {
            String php_response = "";
            String line = "";
            FileInputStream inputcache;
            InputStreamReader inputreadercache;
            BufferedReader bufferedReadercache;
            StringBuilder stringBuilderPHP;
            boolean result = false;

            // True when signed out or when the count is visible; the else branch is the signed-in,
            // hidden case.
            if (!userManager.isSignedIn() || !userManager.isFollowerCountHidden()) {

                // followerCachePath is assigned by initializeVariables before this runs; the early
                // return also skips the redraw, leaving the 0 already drawn.
                File cacheFile = new File(followerCachePath);
                // only a cache newer than the last refresh is read
                if (!cacheFile.exists() || cacheFile.lastModified() <= followerRefreshTime) return;

                inputcache = new FileInputStream(cacheFile);
                inputreadercache = new InputStreamReader(inputcache);
                bufferedReadercache = new BufferedReader(inputreadercache);
                stringBuilderPHP = new StringBuilder();

                while ((line = bufferedReadercache.readLine()) != null) {
                    stringBuilderPHP.append(line);
                }
                bufferedReadercache.close();
                inputcache.close();
                php_response = stringBuilderPHP.toString();

                // A cached body that fails to parse leaves followerCount and followerRefreshTime
                // unchanged, so the screen keeps 0 and onResume fetches.
                result = parseFollowerCount(php_response);

                if (result)
                    followerRefreshTime = cacheFile.lastModified();
            } else {
                followerCount = 0;
                followerRefreshTime = System.currentTimeMillis();
            }

            AccountActivity.this.updateFollowerLayout();
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "initialize_cachecountfollower", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Restores the lone follower from cache, but only when followerCount is exactly 1, so it must
     * run after loadFollowerCache has restored the count. The file's age is not checked, and a
     * failed parse leaves followerUser as it was.
     */
    private void loadFollowerSingleCache() {
        try {
            String php_response = "";
            String line = "";
            FileInputStream inputcache;
            InputStreamReader inputreadercache;
            BufferedReader bufferedReadercache;
            StringBuilder stringBuilderPHP;

            File cacheFile = new File(followerSingleCachePath);
            if (cacheFile.exists()) {

                if (followerCount == 1) {

                    inputcache = new FileInputStream(cacheFile);
                    inputreadercache = new InputStreamReader(inputcache);
                    bufferedReadercache = new BufferedReader(inputreadercache);
                    stringBuilderPHP = new StringBuilder();

                    while ((line = bufferedReadercache.readLine()) != null) {
                        stringBuilderPHP.append(line);
                    }
                    bufferedReadercache.close();
                    inputcache.close();
                    php_response = stringBuilderPHP.toString();

                    parseFollowerSingle(php_response);
                }
            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "initialize_cachecountfollowersingle", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Restores the following count when the cache file is newer than followingRefreshTime and, on
     * a good parse, takes the file's modification time as the refresh time. There is no
     * hidden-count case, and the layout is redrawn only when a file was read.
     */
    private void loadFollowingCache() {
        try {
            String php_response = "";
            String line = "";
            FileInputStream inputcache;
            InputStreamReader inputreadercache;
            BufferedReader bufferedReadercache;
            StringBuilder stringBuilderPHP;
            boolean result = false;

            File cacheFile = new File(followingCachePath);
            if (cacheFile.exists()) {

                if (cacheFile.lastModified() > followingRefreshTime) {

                    inputcache = new FileInputStream(cacheFile);
                    inputreadercache = new InputStreamReader(inputcache);
                    bufferedReadercache = new BufferedReader(inputreadercache);
                    stringBuilderPHP = new StringBuilder();

                    while ((line = bufferedReadercache.readLine()) != null) {
                        stringBuilderPHP.append(line);
                    }
                    bufferedReadercache.close();
                    inputcache.close();
                    php_response = stringBuilderPHP.toString();

                    result = parseFollowingCount(php_response);

                    if (result)
                        followingRefreshTime = cacheFile.lastModified();

                    AccountActivity.this.updateFollowingLayout();
                }
            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "initialize_cachecountfollowing", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Restores the lone followed user from cache when followingCount is exactly 1, so it must
     * follow loadFollowingCache.
     */
    private void loadFollowingSingleCache() {
        try {
            String php_response = "";
            String line = "";
            FileInputStream inputcache;
            InputStreamReader inputreadercache;
            BufferedReader bufferedReadercache;
            StringBuilder stringBuilderPHP;

            File cacheFile = new File(followingSingleCachePath);
            if (cacheFile.exists()) {

                if (followingCount == 1) {

                    inputcache = new FileInputStream(cacheFile);
                    inputreadercache = new InputStreamReader(inputcache);
                    bufferedReadercache = new BufferedReader(inputreadercache);
                    stringBuilderPHP = new StringBuilder();

                    while ((line = bufferedReadercache.readLine()) != null) {
                        stringBuilderPHP.append(line);
                    }
                    bufferedReadercache.close();
                    inputcache.close();
                    php_response = stringBuilderPHP.toString();

                    parseFollowingSingle(php_response);
                }
            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "initialize_cachecountfollowingsingle", e.getMessage(), 1, false, lifecycleState);
        }
    }



    /**
     * Wires tab and pager navigation, the account-refresh and sign-out callbacks, and the tap
     * targets for counts and links. It relies on the views and userManager from
     * initializeVariables, which is why onCreate calls it second.
     */
    private void initializeClicks() {
        try {

            // Tabs and pager are linked both ways: selecting a tab moves the pager, and the
            // page-change listener below moves the tab indicator on swipe. Audio stops first so a
            // ringtone preview does not keep playing on another tab.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try {
                        stopAudio();
                        viewPager.setCurrentItem(tab.getPosition());
                    } catch (Exception e) {
                        new ErrorReporter().report(AccountActivity.this, "AccountActivity", "onTabSelected", e.getMessage(), 2, true, lifecycleState);
                    }
                }
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {}
                @Override
                public void onTabReselected(TabLayout.Tab tab) {}
            });
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

            // Listener for account refreshes such as the one onResume starts. Success offers the
            // profile-completion prompt with the refreshed data; an error that has left the user
            // signed out opens sign-in and finishes this screen, while an error with the session
            // intact does nothing.
            userManager.setRefreshListener(
                    new FollowerSettings.Listener() {
                        @Override
                        public void onSuccess() {
                            try {
                                showEditProfileDialog();
                            } catch (Exception e) {
                                new ErrorReporter().report(AccountActivity.this, "AccountActivity", "success", e.getMessage(), 0, true, lifecycleState);
                            }
                        }
                        @Override
                        public void onError() {
                            try {
                                if (!userManager.isSignedIn()) {
                                    Intent intent = new Intent(AccountActivity.this, SignInActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } catch (Exception e) {
                                new ErrorReporter().report(AccountActivity.this, "AccountActivity", "error", e.getMessage(), 0, true, lifecycleState);
                            }
                        }
                    }
            );

            // Result of userManager.signOut from the confirm dialog: success leaves the screen
            // through ActivityNavigator, failure shows a toast unless the activity is destroyed.
            userManager.setSignOutListener(
                    new FollowerSettings.Listener() {
                        @Override
                        public void onSuccess() {
                            try {
                                ActivityNavigator.navigateBack(AccountActivity.this);
                            } catch (Exception e) {
                                new ErrorReporter().report(AccountActivity.this, "AccountActivity", "success", e.getMessage(), 0, true, lifecycleState);
                            }
                        }
                        @Override
                        public void onError() {
                            try {
                                if (lifecycleState < 2)
                                    Toast.makeText(AccountActivity.this, getResources().getString(R.string.signout_error), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                new ErrorReporter().report(AccountActivity.this, "AccountActivity", "error", e.getMessage(), 0, true, lifecycleState);
                            }
                        }
                    }
            );

            // Each handler reads userManager at tap time, so it sees values refreshed after the
            // listeners were set.
            friendsLayout.setOnClickListener(this::onFriendsClickHandler);

            fansLayout.setOnClickListener(this::onFansClickHandler);

            linkText.setOnClickListener(this::openLinkHandler);

            facebookButton.setOnClickListener(this::openFacebook);

            instagramButton.setOnClickListener(this::openInstagram);

            twitterButton.setOnClickListener(this::openTwitter);

            playStoreButton.setOnClickListener(this::openPlayStore);

        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "initialize_click", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Parses the whole body as a decimal int into followerCount and returns true; on failure
     * followerCount is unchanged and the error is reported. For example 37 gives 37, while an
     * empty body or 1,200 throws NumberFormatException.
     */
    private boolean parseFollowerCount(String php_response) {
        try {
            int countfollower = Integer.parseInt(php_response);
            followerCount = countfollower;
            return true;
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "initialize_countfollowerint", e.getMessage(), 1, false, lifecycleState);
            return false;
        }
    }

    /**
     * Shows - instead of a number when the signed-in user hides the follower count, so a hidden
     * count is not shown as 0; otherwise CountFormatter renders followerCount. It sets view text,
     * so callers on worker threads go through runOnUiThread or a handler.
     */
    private void updateFollowerLayout() {
        try {
            if (userManager.isSignedIn() && userManager.isFollowerCountHidden()) fansCountText.setText("-");
            else
                fansCountText.setText(CountFormatter.format(this, followerCount));

        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "initialize_countfollowerlayout", e.getMessage(), 0, true, lifecycleState);
        }
    }


    /**
     * Expects a JSON array and converts only its first object to a Follower through userConverter.
     * An empty array such as [] returns true and keeps the previous followerUser; a body that is
     * not a JSON array returns false, which makes the caller retry and skip the cache write.
     */
    private boolean parseFollowerSingle(String php_response) {
        try {
            JSONArray jsonArray = null;
            JSONObject jsonObject = null;

            jsonArray = new JSONArray(php_response);

            if (jsonArray.length() > 0) {
                jsonObject = jsonArray.getJSONObject(0);

                followerUser = userConverter.parseJson(jsonObject);
            }
            return true;

        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "initialize_countfollowersinglejsonarray", e.getMessage(), 1, false, lifecycleState);
            return false;
        }
    }

    /**
     * Same integer parse as parseFollowerCount, stored in followingCount; a failed parse keeps the
     * old value.
     */
    private boolean parseFollowingCount(String php_response) {
        try {
            int countfollowing = Integer.parseInt(php_response);
            followingCount = countfollowing;
            return true;
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "initialize_countfollowingint", e.getMessage(), 1, false, lifecycleState);
            return false;
        }
    }

    /**
     * Always shows the formatted followingCount; unlike the follower text there is no hidden case.
     */
    private void updateFollowingLayout() {
        try {
            friendsCountText.setText(CountFormatter.format(this, followingCount));
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "initialize_countfollowinglayout", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Same first-element JSON rule as parseFollowerSingle, stored in followingUser.
     */
    private boolean parseFollowingSingle(String php_response) {
        try {
            JSONArray jsonArray = null;
            JSONObject jsonObject = null;

            jsonArray = new JSONArray(php_response);

            if (jsonArray.length() > 0) {
                jsonObject = jsonArray.getJSONObject(0);

                followingUser = userConverter.parseJson(jsonObject);
            }
            return true;

        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "initialize_countfollowingsinglejsonarray", e.getMessage(), 1, false, lifecycleState);
            return false;
        }
    }


    /**
     * Prompts the signed-in user to complete their profile when the display name is empty, or when
     * all seven optional fields (country, bio and five link or handle fields) are empty. A user
     * with a name and only a country, for example, is not prompted. editDialogShown caps this to
     * once per activity instance, and nothing is shown after destroy; a null getter result throws
     * and is reported by the catch.
     */
    private void showEditProfileDialog() {
        try {
            if (userManager.isSignedIn()) {
                if (userManager.getDisplayName().isEmpty() || (userManager.getCountry().isEmpty() && userManager.getBio().isEmpty() && userManager.getPlayStore().isEmpty() && userManager.getInstagram().isEmpty() && userManager.getTwitter().isEmpty() && userManager.getFacebook().isEmpty() && userManager.getLink().isEmpty())) {

                    if(!editDialogShown && lifecycleState < 2) {
                        // Set before showing, so a second call from the refresh listener or
                        // onResume cannot stack another copy.
                        editDialogShown = true;

                        AlertDialog.Builder alertDialog;
                        // The dialog style follows the theme setting held by themeManager.
                        if(themeManager.isDarkTheme()) alertDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                        else alertDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);

                        alertDialog.setTitle(getResources().getString(R.string.edit));
                        alertDialog.setMessage(getResources().getString(R.string.edit_profile_message));
                        alertDialog.setPositiveButton(getResources().getString(R.string.ok), this::openEditAccount);
                        alertDialog.setNegativeButton(getResources().getString(R.string.cancel), this::dismissDialog);
                        alertDialog.show();
                    }

                }

            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "initialize_updateaccounteditdialog", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Copies the public account card URL to the clipboard, preferring the nickname-based link and
     * falling back to the user-id link when no nickname is set; ShareHandler applies the same rule
     * to its share text. A toast confirms the copy unless the activity is destroyed.
     */
    public void copyAccountLink() {
        try {

            ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);

            if (cm != null) {

                String cardLink = "";
                if (userManager.getNickname() != null && !userManager.getNickname().isEmpty()) {
                    cardLink = "https://" + getResources().getString(R.string.serverurl_cardaccountnickname) + userManager.getNickname();
                } else {
                    cardLink = "https://" + getResources().getString(R.string.serverurl_cardaccount) + userManager.getUserId();
                }

                ClipData clip = ClipData.newPlainText(getResources().getString(R.string.app_name), cardLink);
                cm.setPrimaryClip(clip);
                if (lifecycleState < 2) Toast.makeText(AccountActivity.this, getResources().getString(R.string.text_copied), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "copy_linkaccount", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Starts a share of the account card. It clears any previous share target, then, with storage
     * permission, picks an unused image name and creates the target: a MediaStore row in Pictures
     * on Android 10 and later, or a file path in an external folder before that. Without
     * permission it shows a toast and asks for it; onRequestPermissionsResult calls back in here
     * once granted.
     */
    public void shareAccount() {
        try {

            int count = 0;

            // After this shareUri is null and shareFilePath is empty, so only one share image from
            // this screen is kept at a time.
            deleteShareFile();

            if (PermissionHelper.hasStoragePermission(this)) {

                // Base name is the share prefix, the user id and .jpg; a clash adds a counter in
                // parentheses before .jpg.
                shareFileName = getResources().getString(R.string.share) + userManager.getUserId() + ".jpg";

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    // pick a display name that is not yet used in the media store
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.DISPLAY_NAME + " = ? ", new String[]{shareFileName}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // The loop queries again until no row matches; if the base name and the
                        // (1) name both exist, count ends at 2 and the (2) name is used. A null
                        // cursor from the resolver also ends the loop.
                        while (cursor != null && cursor.moveToFirst()) {
                            count++;
                            shareFileName = getResources().getString(R.string.share) + userManager.getUserId() + "(" + count + ").jpg";
                            cursor.close();
                            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.DISPLAY_NAME + " = ? ", new String[]{shareFileName}, null);
                        }
                    }
                    // Closes the last cursor, whose query found no match.
                    if (cursor != null) cursor.close();

                    ContentValues imageValues = new ContentValues();
                    long current = System.currentTimeMillis();
                    imageValues.put(MediaStore.Images.Media.DISPLAY_NAME, shareFileName);
                    imageValues.put(MediaStore.Images.Media.DESCRIPTION,  getResources().getString(R.string.app_name));
                    imageValues.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                    imageValues.put(MediaStore.Images.Media.DATE_ADDED, current);
                    imageValues.put(MediaStore.Images.Media.DATE_TAKEN, current);
                    // RELATIVE_PATH puts the image in the shared Pictures folder; the insert
                    // returns the Uri that downloadShareImage writes to and ShareHandler attaches.
                    imageValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                    shareUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageValues);

                } else {

                    // Older versions use a folder under external storage, created on first use.
                    shareFolderPath = Environment.getExternalStorageDirectory().getPath() + getResources().getString(R.string.externalfolderpath_user);

                    File folder = new File(shareFolderPath);
                    if (!folder.exists()) folder.mkdirs();

                    shareFilePath = shareFolderPath + shareFileName;

                    File image = new File(shareFilePath);
                    if (image.exists()) {
                        // Same counter scheme as the MediaStore branch, checked against files on
                        // disk instead of rows.
                        while (image.exists()) {
                            count++;
                            shareFilePath = shareFolderPath +  getResources().getString(R.string.share) + userManager.getUserId() + "(" + count + ").jpg";
                            image = new File(shareFilePath);
                        }
                    }
                }

                // Download and write happen on a worker thread; ShareHandler sends the intent
                // later.
                shareExternalAccount();

            } else {
                if (lifecycleState < 2) Toast.makeText(this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                // The request code lets onRequestPermissionsResult recognise this request and
                // retry the share.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, getResources().getInteger(R.integer.requestcode_storage));
            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "initialize_shareexternalaccount", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Redraws the profile header from stored settings: image, name, optional nick, bio, country,
     * role badges and social links, hiding each optional view when its value is null or empty. The
     * follow button is hidden on this screen.
     */
    private void updateUserLayout() {
        try {
            Follower user = userConverter.getSignedInUser();

            userConverter.setUserImage(user, userImage);
            nameText.setText(userConverter.getName(user));

            String role = userConverter.getNick(user);
            if(!role.isEmpty()) {
                nickText.setText(role);
                nickText.setVisibility(View.VISIBLE);
            } else nickText.setVisibility(View.GONE);

            if (userManager.getBio() != null && !userManager.getBio().isEmpty()) {

                bioText.setText(userManager.getBio());
                bioText.setVisibility(View.VISIBLE);
            } else {
                bioText.setVisibility(View.GONE);
            }

            if (userManager.getCountry() != null && !userManager.getCountry().isEmpty()) {
                countryText.setText(userManager.getCountry());
                countryText.setVisibility(View.VISIBLE);
            } else {
                countryText.setVisibility(View.GONE);
            }

            followButton.setVisibility(View.GONE);

            // Moderator is checked first: a moderator sees both badges, a creative user only the
            // creative badge, anyone else neither, and the badge layout hides with them.
            if (userManager.isModerator()) {
                authorizationLayout.setVisibility(View.VISIBLE);
                creativeUserText.setVisibility(View.VISIBLE);
                moderatorText.setVisibility(View.VISIBLE);
            } else if (userManager.isCreativeUser()) {
                authorizationLayout.setVisibility(View.VISIBLE);
                creativeUserText.setVisibility(View.VISIBLE);
                moderatorText.setVisibility(View.GONE);
            } else {
                authorizationLayout.setVisibility(View.GONE);
                creativeUserText.setVisibility(View.GONE);
                moderatorText.setVisibility(View.GONE);
            }

            // Counts visible social buttons so the whole social row hides when there are none; the
            // plain link text is not counted.
            int countShare = 0;

            if (userManager.getLink() != null && !userManager.getLink().isEmpty()) {
                linkText.setText(userManager.getLink());
                linkText.setVisibility(View.VISIBLE);
            } else {
                linkText.setVisibility(View.GONE);
            }

            if (userManager.getFacebook() != null && !userManager.getFacebook().isEmpty()) {
                countShare++;
                facebookButton.setVisibility(View.VISIBLE);
            }  else {
                facebookButton.setVisibility(View.GONE);
            }

            if (userManager.getInstagram() != null && !userManager.getInstagram().isEmpty()) {
                countShare++;
                instagramButton.setVisibility(View.VISIBLE);
            }  else {
                instagramButton.setVisibility(View.GONE);
            }

            if (userManager.getTwitter() != null && !userManager.getTwitter().isEmpty()) {
                countShare++;
                twitterButton.setVisibility(View.VISIBLE);
            }  else {
                twitterButton.setVisibility(View.GONE);
            }

            if (userManager.getPlayStore() != null && !userManager.getPlayStore().isEmpty()) {
                countShare++;
                playStoreButton.setVisibility(View.VISIBLE);
            }  else {
                playStoreButton.setVisibility(View.GONE);
            }

            // With only a link set, countShare stays 0 and the social row hides while the link
            // text still shows.
            LinearLayout linearLayout = findViewById(R.id.linearlayout_social);
            if(countShare > 0) linearLayout.setVisibility(View.VISIBLE);
            else linearLayout.setVisibility(View.GONE);

        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "initialize_userlayout", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Builds helpers, the toolbar, views and the four-tab pager, then, when signed in, resets
     * follow state and restores it from cache. Order matters: counts are zeroed and drawn before
     * the cache loads, cache paths are assigned before the load methods read them, and each
     * single-user load follows its count load because it requires the count to be 1.
     */
    private void initializeVariables() {
        try {

            themeManager = new ThemeManager(this);
            toolHelper = new ToolHelper(this);
            userManager = new FollowerSettings(this);
            userConverter = new FollowerParser(this, userManager);
            statsManager = new StatsManager(this);
            shareManager = new ShareManager(this, themeManager);
            adManager = new AdManager(this);
            // Marks the activity as live before any later step can report an error or show UI.
            lifecycleState = 0;

            Toolbar accountToolbar = findViewById(R.id.toolbar_account);
            // Up navigation is enabled on the toolbar; onOptionsItemSelected handles the home
            // item.
            setSupportActionBar(accountToolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }

            userImage = findViewById(R.id.imageviewuser_account);
            nameText = findViewById(R.id.textviewname_account);
            nickText = findViewById(R.id.textviewnick_account);
            followButton = findViewById(R.id.button_addremovefollow);
            authorizationLayout = findViewById(R.id.linearlayout_authorization);
            creativeUserText = findViewById(R.id.textview_creativeuser);
            moderatorText = findViewById(R.id.textview_moderator);
            bioText = findViewById(R.id.textviewbio_account);
            countryText = findViewById(R.id.textviewcountry_account);
            linkText = findViewById(R.id.textview_link);
            friendsLayout = findViewById(R.id.layout_friends_account);
            friendsCountText = findViewById(R.id.textview_friends_account);
            fansLayout = findViewById(R.id.layout_fans_account);
            fansCountText = findViewById(R.id.textview_fans_account);
            facebookButton = findViewById(R.id.imageview_facebook);
            instagramButton = findViewById(R.id.imageview_instagram);
            twitterButton = findViewById(R.id.imageview_twitter);
            playStoreButton = findViewById(R.id.imageview_playstore);
            tabLayout = findViewById(R.id.tabs_upload);

            tabLayout.addTab(tabLayout.newTab().setText(R.string.news));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.wallpapers));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.ringtones));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.homescreens));
            tabLayout.setTabIndicatorFullWidth(false);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            viewPager = findViewById(R.id.viewpager_upload);
            // The adapter receives the tab count, 4, so pages and tabs stay in step.
            TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), this);
            viewPager.setAdapter(tabPagerAdapter);

            // Everything in this block needs a user id; when signed out, the cache paths and
            // updateChecker stay null.
            if (userManager.isSignedIn()) {
                updateChecker =  new FollowerUpdateChecker(this);

                // getCacheDir() is a File, so its path string is joined with the resource suffix;
                // the fetch and load methods append file names directly, so the suffix is expected
                // to end with a separator.
                cacheFolderPath = getCacheDir() + getResources().getString(R.string.cachefolderpath_user);

                // Counts are drawn as 0 first, so the screen shows values before any cache or
                // server result.
                followerCount = 0;
                followingCount = 0;
                updateUserLayout();
                updateFollowerLayout();
                updateFollowingLayout();
                followerLoading = false;
                // A refresh time of 0 marks the counts as stale, so onResume fetches unless a
                // newer cache file has replaced it.
                followerRefreshTime = 0;
                followerUser = null;
                followingLoading = false;
                followingRefreshTime = 0;
                followingUser = null;
                followerCachePath = cacheFolderPath + "USERCOUNTFOLLOWER_" + userManager.getUserId();
                followerSingleCachePath = cacheFolderPath + "USERCOUNTFOLLOWERSINGLE_" + userManager.getUserId();
                followingCachePath = cacheFolderPath + "USERCOUNTFOLLOWING_" + userManager.getUserId();
                followingSingleCachePath = cacheFolderPath + "USERCOUNTFOLLOWINGSINGLE_" + userManager.getUserId();
                loadFollowerCache();
                loadFollowerSingleCache();
                loadFollowingCache();
                loadFollowingSingleCache();
                shareFolderPath = "";
                shareFilePath = "";
                shareFileName = "";
                shareUri = null;
                editDialogShown = false;
            }

            // The screen view is recorded on every create, signed in or not.
            Analytics analytics = new Analytics(this);
            analytics.trackScreen("AccountActivity");
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "initialize_var", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Tap on the following count. With exactly one followed user whose data has loaded, it opens
     * that user's AuthorActivity with the converted bundle plus followingRefreshTime under
     * refresh; with more, or with one whose data has not arrived, it opens the following list for
     * this user id; with 0 it does nothing. For example followingCount 1 with followingUser still
     * null opens the list.
     */
    private void onFriendsClickHandler(View view) {
        try {

            if (followingCount == 1 && followingUser != null && !followingUser.getId().isEmpty()) {
                Bundle parsed = userConverter.toBundle(followingUser, null, false);
                parsed.putLong("refresh", followingRefreshTime);
                Intent intent = new Intent(this, AuthorActivity.class);
                intent.putExtras(parsed);
                startActivity(intent);
            } else if(followingCount > 0) {
                Intent intent = new Intent(this, AccountFriendsActivity.class);
                intent.putExtra("userid", userManager.getUserId());
                startActivity(intent);
            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
        }
    }

    /**
     * Same routing as the following tap, for followers: one loaded follower opens their page, any
     * other count above zero opens the fans list, zero does nothing.
     */
    private void onFansClickHandler(View view) {
        try {

            if (followerCount == 1 && followerUser != null && !followerUser.getId().isEmpty()) {
                Bundle parsed = userConverter.toBundle(followerUser, null, false);
                parsed.putLong("refresh", followerRefreshTime);
                Intent intent = new Intent(this, AuthorActivity.class);
                intent.putExtras(parsed);
                startActivity(intent);
            } else if(followerCount > 0) {
                Intent intent = new Intent(this, AccountFansActivity.class);
                intent.putExtra("userid", userManager.getUserId());
                startActivity(intent);
            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
        }
    }

    private void openLinkHandler(View view) {
        try {

            if (!userManager.getLink().isEmpty()) {

                Intent viewIntent = new Intent();
                viewIntent.setData(Uri.parse(userManager.getLink()).normalizeScheme());
                viewIntent.setAction(Intent.ACTION_VIEW);
                startActivity(viewIntent);

            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
        }
    }

    /**
     * Appends the stored handle unchanged to the site's base URL and opens it; for handle abc the
     * link is the base URL followed by abc. An empty handle does nothing, and updateUserLayout
     * hides the button in that case.
     */
    private void openFacebook(View view) {
        try {

            if (!userManager.getFacebook().isEmpty()) {

                String link = "https://www.facebook.com/" + userManager.getFacebook();

                Intent viewIntent = new Intent();
                viewIntent.setData(Uri.parse(link).normalizeScheme());
                viewIntent.setAction(Intent.ACTION_VIEW);
                startActivity(viewIntent);

            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
        }
    }

    /**
     * Same pattern as the Facebook handler with the Instagram base URL.
     */
    private void openInstagram(View view) {
        try {

            if (!userManager.getInstagram().isEmpty()) {

                String link = "https://www.instagram.com/" + userManager.getInstagram();

                Intent viewIntent = new Intent();
                viewIntent.setData(Uri.parse(link).normalizeScheme());
                viewIntent.setAction(Intent.ACTION_VIEW);
                startActivity(viewIntent);

            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
        }
    }

    /**
     * Same pattern with the Twitter base URL.
     */
    private void openTwitter(View view) {
        try {

            if (!userManager.getTwitter().isEmpty()) {

                String link = "https://twitter.com/" + userManager.getTwitter();

                Intent viewIntent = new Intent();
                viewIntent.setData(Uri.parse(link).normalizeScheme());
                viewIntent.setAction(Intent.ACTION_VIEW);
                startActivity(viewIntent);

            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
        }
    }

    /**
     * Here the stored value becomes the id query parameter of the developer page rather than a
     * path segment.
     */
    private void openPlayStore(View view) {
        try {

            if (!userManager.getPlayStore().isEmpty()) {

                String link = "https://play.google.com/store/apps/dev?id=" + userManager.getPlayStore();

                Intent viewIntent = new Intent();
                viewIntent.setData(Uri.parse(link).normalizeScheme());
                viewIntent.setAction(Intent.ACTION_VIEW);
                startActivity(viewIntent);

            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
        }
    }

    /**
     * Positive button of the profile-completion prompt; AlertDialog closes itself when a button is
     * pressed.
     */
    private void openEditAccount(DialogInterface dialog, int id) {
        try {
            startActivity(new Intent(this, AccountEditActivity.class));
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
        }
    }

    /**
     * Negative button; editDialogShown stays true, so the prompt does not return in this activity
     * instance.
     */
    private void dismissDialog(final DialogInterface dialog, int id) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
        }
    }

    /**
     * Positive button of the sign-out prompt; the outcome arrives through the sign-out listener
     * set in initializeClicks.
     */
    private void confirmSignOut(DialogInterface dialog, int i) {
        try {
            userManager.signOut();
            dialog.dismiss();
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
        }
    }

    private void cancelDialog(DialogInterface dialog, int i) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
        }
    }

    /**
     * Inflates the account menu only when signed in; returning true displays the menu even when
     * nothing was added.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            if (userManager.isSignedIn())
                getMenuInflater().inflate(R.menu.toolbar_menu_account, menu);
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "onCreateOptionsMenu", e.getMessage(), 0, true, lifecycleState);
        }
        return true;
    }

    /**
     * Handles up navigation, opens the settings dialog, and asks for confirmation before sign-out
     * when signed in and not destroyed; every path also reaches super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                ActivityNavigator.navigateBack(this);
            } else if (item.getItemId() == R.id.menu_settings) {
                DialogFragment settingsDialog = SettingsDialog.newInstance();
                settingsDialog.show(getSupportFragmentManager(), "");

            }  else if (item.getItemId() == R.id.menu_logout) {

                // The prompt is built only while signed in, so a stale menu after sign-out does
                // nothing.
                if (userManager.isSignedIn() && lifecycleState < 2) {

                    AlertDialog.Builder alertDialog;
                    if(themeManager.isDarkTheme()) alertDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                    else alertDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);

                    alertDialog.setTitle(getResources().getString(R.string.signout));
                    alertDialog.setMessage(getResources().getString(R.string.approve_message));
                    alertDialog.setPositiveButton(getResources().getString(R.string.ok), this::confirmSignOut);
                    alertDialog.setNegativeButton(getResources().getString(R.string.cancel), this::cancelDialog);
                    alertDialog.show();
                }
            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "onOptionsItemSelected", e.getMessage(), 0, true, lifecycleState);
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Asks each attached WallpaperFragment to reinitialize; with none attached nothing happens.
     */
    public void reinitializeWallpaper() {
        try {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if(!fragments.isEmpty()) {
                for(Fragment fragment : fragments) {
                    if(fragment instanceof WallpaperFragment) {
                        ((WallpaperFragment)fragment).reinitialize();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "reinitialize_wallpaper", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Asks each attached PostFragment to reinitialize; with none attached nothing happens.
     */
    public void reinitializePost() {
        try {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if(!fragments.isEmpty()) {
                for(Fragment fragment : fragments) {
                    if(fragment instanceof PostFragment) {
                        ((PostFragment)fragment).reinitialize();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "reinitialize_post", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Asks each attached RingtonesFragment to reinitialize; with none attached nothing happens.
     */
    public void reinitializeRingtones() {
        try {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if(!fragments.isEmpty()) {
                for(Fragment fragment : fragments) {
                    if(fragment instanceof RingtonesFragment) {
                        ((RingtonesFragment)fragment).reinitialize();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "reinitialize_ringtones", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Asks each attached HomescreenFragment to reinitialize; with none attached nothing happens.
     */
    public void reinitializeHomescreen() {
        try {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if(!fragments.isEmpty()) {
                for(Fragment fragment : fragments) {
                    if(fragment instanceof HomescreenFragment) {
                        ((HomescreenFragment)fragment).reinitialize();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "reinitialize_homescreen", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Returns the state to 0 after a stop.
     */
    @Override
    public void onStart() {
        try {
            lifecycleState = 0;
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "onStart", e.getMessage(), 0, true, lifecycleState);
        }
        super.onStart();
    }

    /**
     * Each resume refreshes shared data, then, when signed in, decides what to fetch. The account
     * is refreshed when older than serverurl_refresh milliseconds or when updateChecker reports a
     * newer account change; otherwise the completion prompt is checked at once, and after a
     * refresh it comes from the refresh listener. Each count is refetched on the same
     * age-or-update rule unless its fetch is already running.
     */
    @Override
    public void onResume() {
        try {
            lifecycleState = 0;
            new DataRefresher(this, userManager).refresh();
            if (userManager.isSignedIn()) {

                // With interval R and the last refresh at time T, a resume at T + R + 1 refreshes
                // and one at T + R does not, unless an account update is later than T.
                if ((System.currentTimeMillis() - userManager.getLastRefresh() > getResources().getInteger(R.integer.serverurl_refresh)) || updateChecker.getLastAccountUpdate() > userManager.getLastRefresh()) {
                    userManager.refreshAccount(this);
                } else {
                    showEditProfileDialog();
                }

                // followerRefreshTime is 0 after create unless a cache file set it, and an int
                // interval is far smaller than the current epoch milliseconds, so the first resume
                // then fetches.
                if (!followerLoading && ((System.currentTimeMillis() - followerRefreshTime > getResources().getInteger(R.integer.serverurl_refresh)) || updateChecker.getLastFollowUpdate() > followerRefreshTime)) {
                    new Thread(followerRunnable).start();
                }

                // Uses the same follow-update time as the follower check, so one follow change
                // makes both counts refetch.
                if (!followingLoading && ((System.currentTimeMillis() - followingRefreshTime > getResources().getInteger(R.integer.serverurl_refresh)) || updateChecker.getLastFollowUpdate() > followingRefreshTime)) {
                    new Thread(followingRunnable).start();
                }
            }

            // Runs for signed-out users too, redrawing the header from whatever userManager holds.
            updateUserLayout();
            adManager.resume();

        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "onResume", e.getMessage(), 0, true, lifecycleState);
        }
        super.onResume();
    }

    /**
     * Marks the activity as paused, stops ringtone audio and pauses ads.
     */
    @Override
    public void onPause() {
        try {
            lifecycleState = 1;
            stopAudio();
            adManager.pause();
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "onPause", e.getMessage(), 0, true, lifecycleState);
        }
        super.onPause();
    }

    /**
     * Keeps the state at 1 and stops audio again.
     */
    @Override
    public void onStop() {
        try {
            lifecycleState = 1;
            stopAudio();
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "onStop", e.getMessage(), 0, true, lifecycleState);
        }
        super.onStop();
    }

    /**
     * Marks the activity destroyed so no further dialog, toast or progress is shown, drops
     * messages already queued on the three handlers, releases the helpers and deletes the share
     * image. Worker threads are not stopped and may still post to the handlers after this.
     */
    @Override
    public void onDestroy() {
        try {
            lifecycleState = 2;
            stopAudio();
            followerHandler.removeCallbacksAndMessages(null);
            followingHandler.removeCallbacksAndMessages(null);
            shareHandler.removeCallbacksAndMessages(null);
            userManager.destroy();
            adManager.destroy();
            deleteShareFile();
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "onDestroy", e.getMessage(), 0, true, lifecycleState);
        }
        super.onDestroy();
    }

    // nothing to do once the deleted file has been rescanned
    private static void onMediaScanned(String path, Uri uri) {
    }

    /**
     * Checks the permission again rather than reading grantResults, then restarts shareAccount
     * when it is granted or shows the permission toast.
     */
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        try {
            if( permsRequestCode == getResources().getInteger(R.integer.requestcode_storage)){
                if (PermissionHelper.hasStoragePermission(this)) {
                    AccountActivity.this.shareAccount();
                } else {
                    if (lifecycleState < 2)
                        Toast.makeText(this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            new ErrorReporter().report(this, "AccountActivity", "onRequestPermissionsResult", e.getMessage(), 0, true, lifecycleState);
        }
    }
}
