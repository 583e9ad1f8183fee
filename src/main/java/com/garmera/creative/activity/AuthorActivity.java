/*
 * Shows one user's public profile (photo, name, bio, country, links, follower and following
 * counts) above tabs of that user's uploads. A signed-in viewer can follow or unfollow the user,
 * and a viewer with authorization 9 can ban, unban or call the add and remove VIP scripts for
 * another user. Data arrives in three layers: intent extras or a deep link seed the author, cache
 * files in the app cache folder redraw the screen at once, and worker threads POST to server
 * scripts and rewrite those caches. Each server call runs as a Runnable on a new thread that tries
 * twice and posts an action code (0 success, 1 failure) to a main-looper Handler, which updates
 * the views and stamps a refresh time. onResume compares those stamps, the running_ flags and the
 * shared ClsUserRefresh times to decide which loads to start again.
 */
package com.garmera.creative.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.ads.AdView;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsPremium;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.cls.user.ClsSignIn;
import com.garmera.creative.cls.user.ClsUser;
import com.garmera.creative.cls.user.ClsUserRefresh;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.garmera.creative.account.AccountFansActivity;
import com.garmera.creative.account.AccountFriendsActivity;
import com.garmera.creative.account.AccountUploadTabAdapter;
import com.garmera.creative.cls.ClsSha256;
import java.util.Calendar;
import androidx.fragment.app.Fragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garmera.creative.account.AccountUploadTab2;
import com.garmera.creative.ringtones.RingtonesAdapter;
import com.garmera.creative.utility.AnalyticsApplication;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import java.text.DecimalFormat;
import java.net.URLEncoder;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPSClient;

/**
 * The fields below are shared between the main thread and the worker threads started here. Results
 * reach the views only through the Handlers, which run on the main looper, and the running_ flags
 * are the only guard against starting the same load twice.
 */
public class AuthorActivity extends AppCompatActivity {

    /**
     * Lifecycle marker set by the callbacks: 0 from onStart and onResume, 1 from onPause and
     * onStop, 2 from onDestroy. Toasts, dialogs and the progress dialog are shown only while it is
     * below 2, and every ClsError report carries it.
     */
    private int activitystatus;
    /**
     * Created in set_theme before super.onCreate. Its night-mode flag chooses the theme, the
     * dialog styles, the progress dialog colours and the menu icon tints.
     */
    private ClsSettings settings;
    /**
     * The signed-in viewer. It decides whether follow calls reach the server, whether a per-viewer
     * follower cache exists, whether notifications are sent, and whether the admin menu appears
     * (authorization 9).
     */
    private ClsSignIn signin;
    /**
     * Read only by inizialize_ad: a viewer with the silver tier gets no banner.
     */
    private ClsPremium premium;
    /**
     * Holds the shared last-edit and last-follower times. It is created at the end of
     * inizialize_var, after check_intent, and first read in onResume. The follow, unfollow, ban,
     * unban and VIP Handlers write to it.
     */
    private ClsUserRefresh userrefresh;
    /**
     * Null for a silver viewer or before inizialize_ad has run, so every lifecycle use checks for
     * null first.
     */
    private AdView adbanner;

    /**
     * View references bound once in inizialize_var. All writes to them happen on the main thread,
     * from lifecycle code, click listeners, cache reads in check_intent or the Handlers.
     */
    private ImageView imageviewauthor;
    private ImageView imageviewusercreative;
    private TextView textviewname;
    private TextView textviewbio;
    private TextView textviewcountry;
    private TextView textviewlink;
    private TextView textviewfacebook;
    private TextView textviewinstagram;
    private TextView textviewtwitter;
    private TextView textviewplaystore;
    private TextView textviewfans;
    private TextView textviewfriends;
    private LinearLayout linearfans;
    private LinearLayout linearfriends;
    /**
     * Its label switches between the follow and unfollowing strings. inizialize_followerlayout and
     * the click listener both set it from authorfollower.
     */
    private Button buttonaddremovefollow;

    /**
     * Epoch-millisecond stamps of the last accepted load for each section, or the modification
     * time of the cache file that fed it. onResume reloads a section once the gap to now reaches
     * serverurl_refresh. A stamp of 0 makes that gap the whole current time, so the load always
     * starts.
     */
    private long refresh_inizializeauthor;
    private long refresh_inizializecountfollower;
    private long refresh_inizializecountfollowing;
    private long refresh_inizializefollower;

    /**
     * The profile on screen. check_intent seeds it from the deep link id or the intent extras, and
     * inizialize_userjsonarray later assigns a whole new object, never a partly filled one.
     */
    public ClsUser author;
    /**
     * Counts parsed from server or cache text. The follow button also moves countfollower by one
     * before the server answers, and the insert and remove Handlers move it back on failure.
     */
    private int countfollower;
    private int countfollowing;
    /**
     * True when the signed-in viewer follows the author; forced false when signed out. The button
     * flips it at once and the Handlers restore it if both server tries fail.
     */
    private boolean authorfollower;

    /**
     * Set from the first entry of the server's follower list, and null for an empty list. When
     * countfollower is exactly 1, the fans row opens this user's profile directly instead of the
     * fans list.
     */
    private ClsUser user_countfollowersingle;
    /**
     * Same role as the follower entry, for the following list and the friends row.
     */
    private ClsUser user_countfollowingsingle;

    /**
     * SHA-256 text of the current day-of-month number (on the 7th, the hash of "7"). It is
     * computed once in inizialize_var and sent as the control parameter of every POST.
     */
    private String CONTROL;
    /**
     * The folder is getCacheDir plus the cachefolderpath_user resource. Each file path appends a
     * fixed prefix and the author id. The follower file also carries the signed-in id, because
     * whether the viewer follows depends on who is viewing.
     */
    private String CACHEFOLDERPATH_USER;
    private String CACHEFILEPATH_USER;
    private String CACHEFILEPATH_USERFOLLOWER;
    private String CACHEFILEPATH_USERCOUNTFOLLOWER;
    private String CACHEFILEPATH_USERCOUNTFOLLOWERSINGLE;
    private String CACHEFILEPATH_USERCOUNTFOLLOWING;
    private String CACHEFILEPATH_USERCOUNTFOLLOWINGSINGLE;

    /**
     * A runnable sets its flag true while its request is in flight and false when it ends, on
     * success or failure. onResume skips loads whose flag is set, and the follow button refuses to
     * toggle while an insert or remove is running.
     */
    private boolean running_inizializeauthor;
    private boolean running_insertfollower;
    private boolean running_removefollower;
    private boolean running_inizializefollower;
    private boolean running_inizializecountfollower;
    private boolean running_inizializecountfollowing;

    /**
     * A single non-cancelable progress dialog built in inizialize_var and reused by ban, unban and
     * both VIP actions. Their Handlers dismiss it before acting on the result.
     */
    private AlertDialog alertdialogprogressbar;
    private TextView textviewmessage_alertdialogprogressbar;
    private TextView textviewprogress_alertdialogprogressbar;
    private CircularProgressView circularprogressbar_alertdialogprogressbar;

    /**
     * Receives the profile-load result on the main looper. Action 0 means the worker has already
     * replaced this.author; action 1 means both tries failed or an exception occurred.
     */
    private final Handler handler_inizializeauthor = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            try {

                //get action from message from runnable_inizializeauthor
                int action = msg.getData().getInt("action");
                // The runnable sends only the codes 0 and 1; any other value matches no case and
                // is ignored.
                switch (action) {
                    case 0:
                        // Redraws from the author object the worker assigned, then stamps the load
                        // time, so onResume waits a full refresh interval before the next fetch.
                        inizialize_authorlayout();
                        refresh_inizializeauthor = System.currentTimeMillis();
                        break;

                    case 1:
                        // On failure the cached or intent-supplied profile stays on screen; only
                        // the report is made.
                        new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "handler_inizializeauthor", "Handler received error from runnable", 1, true, activitystatus);
                        break;
                }

            } catch (Exception e) {
                new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "handler_inizializeauthor", e.getMessage(), 1, true, activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Background loader for the profile. It calls run_inizializeauthor, and on false waits
     * serverurl_sleep milliseconds and calls it once more, then posts action 0 or 1. View work is
     * left to handler_inizializeauthor because a worker thread cannot touch views.
     */
    private final Runnable runnable_inizializeauthor = new Runnable() {

        @Override
        public void run() {
            try {
                // Set before the network call so an onResume that arrives meanwhile does not start
                // a second load.
                running_inizializeauthor = true;

                //check if data server is valid
                if (run_inizializeauthor()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("action", 0);
                    Message message = Message.obtain();
                    message.setData(bundle);
                    handler_inizializeauthor.sendMessage(message);
                } else {
                    // The pause between the two tries is the serverurl_sleep resource in
                    // milliseconds, and it blocks only this worker thread.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    //retry once after a pause
                    if (run_inizializeauthor()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("action", 0);
                        Message message = Message.obtain();
                        message.setData(bundle);
                        handler_inizializeauthor.sendMessage(message);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("action", 1);
                        Message message = Message.obtain();
                        message.setData(bundle);
                        handler_inizializeauthor.sendMessage(message);
                    }
                }

                // Cleared on both outcomes so a later onResume may load again.
                running_inizializeauthor = false;
            } catch (Exception e) {
                // Any exception, including an InterruptedException from the sleep, is reported to
                // the Handler as action 1 so the failure branch still runs. The flag is also
                // cleared here, because the normal clearing line was skipped.
                Bundle bundle = new Bundle();
                bundle.putInt("action", 1);
                Message message = Message.obtain();
                message.setData(bundle);
                handler_inizializeauthor.sendMessage(message);

                running_inizializeauthor = false;
                new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "runnable_inizializeauthor", e.getMessage(), 1, false, activitystatus);
            }
        }
    };

    /**
     * Receives the follower-count result. On success it also starts the lookup of the single
     * follower.
     */
    private final Handler handler_inizializecountfollower = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            try {

                //get action from message from runnable_inizializecountfollower
                int action = msg.getData().getInt("action");
                switch (action) {
                    case 0:
                        // Shows the new count and stamps it, then starts the single-follower
                        // fetch, so the fans row has a user to open if the fresh count is 1.
                        inizialize_countfollowerlayout();
                        refresh_inizializecountfollower =  System.currentTimeMillis();
                        new Thread(runnable_inizializecountfollowersingle).start();
                        break;

                    case 1:
                        // On failure the count already on screen, from cache or an earlier load,
                        // is kept.
                        new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "handler_inizializecountfollower", "Handler received error from runnable", 1, true, activitystatus);
                        break;
                }

            } catch (Exception e) {
                new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "handler_inizializecountfollower", e.getMessage(), 1, true, activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Same two-try pattern as the profile loader: it calls run_inizializecountfollower and reports
     * to handler_inizializecountfollower.
     */
    private final Runnable runnable_inizializecountfollower = new Runnable() {

        @Override
        public void run() {
            try {
                // Marks the count load as in flight, so onResume does not start another.
                running_inizializecountfollower = true;

                //check if data server is valid
                if (run_inizializecountfollower()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("action", 0);
                    Message message = Message.obtain();
                    message.setData(bundle);
                    handler_inizializecountfollower.sendMessage(message);
                } else {
                    // One pause of serverurl_sleep milliseconds before the only retry.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    //retry once after a pause
                    if (run_inizializecountfollower()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("action", 0);
                        Message message = Message.obtain();
                        message.setData(bundle);
                        handler_inizializecountfollower.sendMessage(message);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("action", 1);
                        Message message = Message.obtain();
                        message.setData(bundle);
                        handler_inizializecountfollower.sendMessage(message);
                    }
                }

                // Cleared after either outcome has been posted.
                running_inizializecountfollower = false;
            } catch (Exception e) {
                // An exception takes the failure branch in the Handler and clears the flag.
                Bundle bundle = new Bundle();
                bundle.putInt("action", 1);
                Message message = Message.obtain();
                message.setData(bundle);
                handler_inizializecountfollower.sendMessage(message);

                running_inizializecountfollower = false;
                new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "runnable_inizializecountfollower", e.getMessage(), 1, false, activitystatus);
            }
        }
    };

    /**
     * Fetches the first follower with two tries but no Handler. The result lives only in
     * user_countfollowersingle and its cache file, which the fans click listener reads later. The
     * outcome of the second try is not checked.
     */
    private final Runnable runnable_inizializecountfollowersingle = new Runnable() {

        @Override
        public void run() {
            try {

                //check if data server is valid
                if (!run_inizializecountfollowersingle()) {
                    //retry once after a pause
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    run_inizializecountfollowersingle();
                }

            } catch (Exception e) {
                // Only an exception reaches this report. A failed fetch that returns false leaves
                // the previous single-follower value in place.
                new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "runnable_inizializecountfollowersingle", e.getMessage(), 1, false, activitystatus);
            }
        }
    };

    /**
     * Following-count counterpart of handler_inizializecountfollower, feeding the friends row.
     */
    private final Handler handler_inizializecountfollowing = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            try {

                //get action from message from runnable_inizializecountfollowing
                int action = msg.getData().getInt("action");
                switch (action) {
                    case 0:
                        // Shows the count and stamps it, then fetches the single followed user for
                        // the friends row.
                        inizialize_countfollowinglayout();
                        refresh_inizializecountfollowing = System.currentTimeMillis();
                        new Thread(runnable_inizializecountfollowingsingle).start();
                        break;

                    case 1:
                        // On failure the previous following count stays on screen.
                        new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "handler_inizializecountfollowing", "Handler received error from runnable", 1, true, activitystatus);
                        break;
                }

            } catch (Exception e) {
                new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "handler_inizializecountfollowing", e.getMessage(), 1, true, activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Two-try loader for the following count, guarded by running_inizializecountfollowing.
     */
    private final Runnable runnable_inizializecountfollowing = new Runnable() {

        @Override
        public void run() {
            try {
                // Marks the following-count load as in flight for onResume.
                running_inizializecountfollowing = true;

                //check if data server is valid
                if (run_inizializecountfollowing()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("action", 0);
                    Message message = Message.obtain();
                    message.setData(bundle);
                    handler_inizializecountfollowing.sendMessage(message);
                } else {
                    // One pause of serverurl_sleep milliseconds before the only retry.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    //retry once after a pause
                    if (run_inizializecountfollowing()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("action", 0);
                        Message message = Message.obtain();
                        message.setData(bundle);
                        handler_inizializecountfollowing.sendMessage(message);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("action", 1);
                        Message message = Message.obtain();
                        message.setData(bundle);
                        handler_inizializecountfollowing.sendMessage(message);
                    }
                }

                // Cleared on both outcomes.
                running_inizializecountfollowing = false;
            } catch (Exception e) {
                Bundle bundle = new Bundle();
                bundle.putInt("action", 1);
                Message message = Message.obtain();
                message.setData(bundle);
                handler_inizializecountfollowing.sendMessage(message);

                running_inizializecountfollowing = false;
                new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "runnable_inizializecountfollowing", e.getMessage(), 1, false, activitystatus);
            }
        }
    };

    /**
     * Two-try fetch of the first followed user. It has no Handler: the field and its cache file
     * carry the result to the friends click listener.
     */
    private final Runnable runnable_inizializecountfollowingsingle = new Runnable() {

        @Override
        public void run() {
            try {

                //check if data server is valid
                if (!run_inizializecountfollowingsingle()) {
                    //retry once after a pause
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    run_inizializecountfollowingsingle();
                }

            } catch (Exception e) {
                new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "runnable_inizializecountfollowingsingle", e.getMessage(), 1, false, activitystatus);
            }
        }
    };

    /**
     * Receives the result of reading whether the viewer follows the author.
     */
    private final Handler handler_inizializefollower = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            try {

                //get action from message from runnable_inizializefollower
                int action = msg.getData().getInt("action");
                switch (action) {
                    case 0:
                        // Sets the button label from authorfollower as the worker left it, then
                        // stamps the follow-state section.
                        inizialize_followerlayout();
                        refresh_inizializefollower = System.currentTimeMillis();
                        break;

                    case 1:
                        new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "handler_inizializefollower", "Handler received error from runnable", 1, true, activitystatus);
                        break;
                }

            } catch (Exception e) {
                new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "handler_inizializefollower", e.getMessage(), 1, true, activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Two-try loader for the viewer's follow state. It also runs after every successful follow or
     * unfollow, so the button ends up matching the server.
     */
    private final Runnable runnable_inizializefollower = new Runnable() {

        @Override
        public void run() {
            try {
                // Marks the follow-state load as in flight for onResume.
                running_inizializefollower = true;

                //check if data server is valid
                if (run_inizializefollower()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("action", 0);
                    Message message = Message.obtain();
                    message.setData(bundle);
                    handler_inizializefollower.sendMessage(message);
                } else {
                    // One pause of serverurl_sleep milliseconds before the only retry.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    //retry once after a pause
                    if (run_inizializefollower()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("action", 0);
                        Message message = Message.obtain();
                        message.setData(bundle);
                        handler_inizializefollower.sendMessage(message);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("action", 1);
                        Message message = Message.obtain();
                        message.setData(bundle);
                        handler_inizializefollower.sendMessage(message);
                    }
                }

                running_inizializefollower = false;
            } catch (Exception e) {
                Bundle bundle = new Bundle();
                bundle.putInt("action", 1);
                Message message = Message.obtain();
                message.setData(bundle);
                handler_inizializefollower.sendMessage(message);

                running_inizializefollower = false;
                new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "runnable_inizializefollower", e.getMessage(), 1, false, activitystatus);
            }
        }
    };

    /**
     * Result of a follow request made by the button, which has already raised the count, set
     * authorfollower and rewritten the count cache.
     */
    private final Handler handler_insertfollower = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            try {

                //get action from message from runnable_insertfollower
                int action = msg.getData().getInt("action");
                switch (action) {
                    case 0:
                        // On success it re-reads the follow state from the server, sends a
                        // notification of type 1 to the author, and stamps the shared
                        // follower-refresh time. The count stamps are older than that time, so the
                        // next onResume fetches both counts again.
                        new Thread(runnable_inizializefollower).start();
                        new Thread(runnable_insertnotificationfollower(1)).start();
                        userrefresh.set_lastfollowerrefresh(System.currentTimeMillis());
                        refresh_inizializefollower = System.currentTimeMillis();
                        break;

                    case 1:
                        // Failure undoes the button's change: the follow state goes back to false,
                        // the count drops by one, and the count cache and both views are redrawn.
                        // Example: 5 followers shown as 6 after the tap return to 5.
                        authorfollower = false;
                        countfollower--;
                        inizialize_countfollowerlayout();
                        update_cachecountfollower();
                        inizialize_followerlayout();
                        new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "handler_insertfollower", "Handler received error from runnable", 2, true, activitystatus);
                        break;
                }

            } catch (Exception e) {
                new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "handler_insertfollower", e.getMessage(), 2, true, activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Runs run_insertfollower with one retry and reports to handler_insertfollower. While it runs,
     * running_insertfollower blocks another tap on the button.
     */
    private final Runnable runnable_insertfollower = new Runnable() {

        @Override
        public void run() {
            try {
                // Raised before the request; the click listener checks it together with
                // running_removefollower.
                running_insertfollower = true;

                //check if data server is valid
                if (run_insertfollower()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("action", 0);
                    Message message = Message.obtain();
                    message.setData(bundle);
                    handler_insertfollower.sendMessage(message);
                } else {
                    // One pause of serverurl_sleep milliseconds before the only retry.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    //retry once after a pause
                    if (run_insertfollower()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("action", 0);
                        Message message = Message.obtain();
                        message.setData(bundle);
                        handler_insertfollower.sendMessage(message);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("action", 1);
                        Message message = Message.obtain();
                        message.setData(bundle);
                        handler_insertfollower.sendMessage(message);
                    }
                }

                // Cleared after the result is posted, so the button accepts a new tap.
                running_insertfollower = false;
            } catch (Exception e) {
                Bundle bundle = new Bundle();
                bundle.putInt("action", 1);
                Message message = Message.obtain();
                message.setData(bundle);
                handler_insertfollower.sendMessage(message);

                running_insertfollower = false;
                new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "runnable_insertfollower", e.getMessage(), 2, false, activitystatus);
            }
        }
    };

    /**
     * Mirror of handler_insertfollower for an unfollow request.
     */
    private final Handler handler_removefollower = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            try {

                //get action from message from runnable_removefollower
                int action = msg.getData().getInt("action");
                switch (action) {
                    case 0:
                        // On success it re-reads the follow state, sends a notification of type 2
                        // to the author and stamps the shared follower-refresh time, so the counts
                        // reload on the next onResume.
                        new Thread(runnable_inizializefollower).start();
                        new Thread(runnable_insertnotificationfollower(2)).start();
                        userrefresh.set_lastfollowerrefresh(System.currentTimeMillis());
                        refresh_inizializefollower = System.currentTimeMillis();
                        break;

                    case 1:
                        // Failure restores the follow: the state goes back to true, the count
                        // rises by one, and the cache and views are redrawn.
                        authorfollower = true;
                        countfollower++;
                        inizialize_countfollowerlayout();
                        update_cachecountfollower();
                        inizialize_followerlayout();
                        new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "handler_removefollower", "Handler received error from runnable", 2, true, activitystatus);
                        break;
                }

            } catch (Exception e) {
                new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "handler_removefollower", e.getMessage(), 2, true, activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Two-try runner for run_removefollower, guarded by running_removefollower.
     */
    private final Runnable runnable_removefollower = new Runnable() {

        @Override
        public void run() {
            try {
                running_removefollower = true;

                //check if data server is valid
                if (run_removefollower()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("action", 0);
                    Message message = Message.obtain();
                    message.setData(bundle);
                    handler_removefollower.sendMessage(message);
                } else {
                    // One pause of serverurl_sleep milliseconds before the only retry.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    //retry once after a pause
                    if (run_removefollower()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("action", 0);
                        Message message = Message.obtain();
                        message.setData(bundle);
                        handler_removefollower.sendMessage(message);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("action", 1);
                        Message message = Message.obtain();
                        message.setData(bundle);
                        handler_removefollower.sendMessage(message);
                    }
                }

                // Cleared after the result is posted.
                running_removefollower = false;
            } catch (Exception e) {
                Bundle bundle = new Bundle();
                bundle.putInt("action", 1);
                Message message = Message.obtain();
                message.setData(bundle);
                handler_removefollower.sendMessage(message);

                running_removefollower = false;
                new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "runnable_removefollower", e.getMessage(), 2, false, activitystatus);
            }
        }
    };

    /**
     * Result of the ban sequence started from the confirmation dialog.
     */
    private final Handler handler_banuser = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            try {
                //close progressbar
                if (alertdialogprogressbar.isShowing()) {
                    alertdialogprogressbar.dismiss();
                }

                //get action from message from runnable_banuser
                int action = msg.getData().getInt("action");
                switch (action) {
                    case 0:
                        // Success stamps the shared last-edit time, which onResume compares with
                        // profile stamps. It then shows the success toast if the activity is still
                        // alive and closes the profile.
                        userrefresh.set_lasteditrefresh(System.currentTimeMillis());
                        if (activitystatus < 2) {
                            Toast.makeText(AuthorActivity.this, getResources().getString(R.string.successful), Toast.LENGTH_SHORT).show();
                        }
                        finish();
                        break;

                    case 1:
                        // Failure keeps the profile open; only the report is made.
                        new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "handler_banuser", "Handler received error from runnable", 2, true, activitystatus);
                        break;
                }

            } catch (Exception e) {
                new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "handler_banuser", e.getMessage(), 2, true, activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Runs run_banuser and, on false, retries once after serverurl_sleep. A retry starts the whole
     * sequence again from the ban script. There is no running flag; the non-cancelable progress
     * dialog covers the screen while this runs.
     */
    private final Runnable runnable_banuser = new Runnable() {

        @Override
        public void run() {
            try {

                //check if data server is valid
                if (run_banuser()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("action", 0);
                    Message message = Message.obtain();
                    message.setData(bundle);
                    handler_banuser.sendMessage(message);
                } else {
                    // The pause blocks only this worker; the progress dialog stays up throughout.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    //retry once after a pause
                    if (run_banuser()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("action", 0);
                        Message message = Message.obtain();
                        message.setData(bundle);
                        handler_banuser.sendMessage(message);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("action", 1);
                        Message message = Message.obtain();
                        message.setData(bundle);
                        handler_banuser.sendMessage(message);
                    }
                }

            } catch (Exception e) {
                // An exception still reaches the Handler as action 1, so the progress dialog is
                // dismissed.
                Bundle bundle = new Bundle();
                bundle.putInt("action", 1);
                Message message = Message.obtain();
                message.setData(bundle);
                handler_banuser.sendMessage(message);

                new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "runnable_banuser", e.getMessage(), 2, false, activitystatus);
            }
        }
    };

    /**
     * Result of the unban request, handled like the ban result: close the progress dialog, then on
     * success stamp the last-edit time, show a toast and close the profile.
     */
    private final Handler handler_unbanuser = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {

                // The progress dialog was shown by unban_user and must close on every outcome.
                if(alertdialogprogressbar.isShowing()) {alertdialogprogressbar.dismiss();}
                int i = msg.getData().getInt("action");
                switch (i) {
                    case 0:
                        // Success path: stamp the shared last-edit time, show a toast while alive,
                        // and finish.
                        userrefresh.set_lasteditrefresh(System.currentTimeMillis());
                        if(activitystatus < 2) {
                            Toast.makeText(AuthorActivity.this, getResources().getString(R.string.successful), Toast.LENGTH_SHORT).show();
                        }
                        finish();
                        break;
                    case 1:
                        new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "handler_unbanuser", "Handler received error from runnable", 2, true, activitystatus);
                        break;
                }

            } catch (Exception e) {
                new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "handler_unbanuser", e.getMessage(), 2, true, activitystatus);
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Two-try runner for run_unbanuser, reporting to handler_unbanuser.
     */
    private final Runnable runnable_unbanuser = new Runnable() {
        public void run() {
            try {
                // one retry after a pause
                if (run_unbanuser()) {

                    Bundle bundle = new Bundle();
                    bundle.putInt("action", 0);
                    Message message = Message.obtain();
                    message.setData(bundle);
                    handler_unbanuser.sendMessage(message);

                } else {
                    // The pause before the only retry comes from serverurl_sleep.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_unbanuser()) {

                        Bundle bundle = new Bundle();
                        bundle.putInt("action", 0);
                        Message message = Message.obtain();
                        message.setData(bundle);
                        handler_unbanuser.sendMessage(message);

                    } else {

                        Bundle bundle = new Bundle();
                        bundle.putInt("action", 1);
                        Message message = Message.obtain();
                        message.setData(bundle);
                        handler_unbanuser.sendMessage(message);

                    }
                }

            } catch (Exception e) {

                // An exception is reported as a failure, so the Handler still closes the progress
                // dialog.
                Bundle bundle = new Bundle();
                bundle.putInt("action", 1);
                Message message = Message.obtain();
                message.setData(bundle);
                handler_unbanuser.sendMessage(message);

                new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "runnable_unbanuser", e.getMessage(), 2, false, activitystatus);

            }
        }
    };

    /**
     * Result of the add-VIP request. It closes the progress dialog, then on success stamps the
     * last-edit time, shows a toast and finishes.
     */
    private final Handler handler_addvipuser = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {

                if(alertdialogprogressbar.isShowing()) {alertdialogprogressbar.dismiss();}
                int i = msg.getData().getInt("action");
                switch (i) {
                    case 0:
                        // The last-edit stamp is what onResume compares to decide on a profile
                        // reload.
                        userrefresh.set_lasteditrefresh(System.currentTimeMillis());
                        if(activitystatus < 2) {
                            Toast.makeText(AuthorActivity.this, getResources().getString(R.string.successful), Toast.LENGTH_SHORT).show();
                        }
                        finish();
                        break;
                    case 1:
                        new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "handler_addvipuser", "Handler received error from runnable", 2, true, activitystatus);
                        break;
                }

            } catch (Exception e) {
                new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "handler_addvipuser", e.getMessage(), 2, true, activitystatus);
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Two-try runner for run_addvipuser, reporting to handler_addvipuser.
     */
    private final Runnable runnable_addvipuser = new Runnable() {
        public void run() {
            try {
                // one retry after a pause
                if (run_addvipuser()) {

                    Bundle bundle = new Bundle();
                    bundle.putInt("action", 0);
                    Message message = Message.obtain();
                    message.setData(bundle);
                    handler_addvipuser.sendMessage(message);

                } else {
                    // The pause before the only retry comes from serverurl_sleep.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_addvipuser()) {

                        Bundle bundle = new Bundle();
                        bundle.putInt("action", 0);
                        Message message = Message.obtain();
                        message.setData(bundle);
                        handler_addvipuser.sendMessage(message);

                    } else {

                        Bundle bundle = new Bundle();
                        bundle.putInt("action", 1);
                        Message message = Message.obtain();
                        message.setData(bundle);
                        handler_addvipuser.sendMessage(message);

                    }
                }

            } catch (Exception e) {

                // An exception is reported as a failure, so the progress dialog still closes.
                Bundle bundle = new Bundle();
                bundle.putInt("action", 1);
                Message message = Message.obtain();
                message.setData(bundle);
                handler_addvipuser.sendMessage(message);

                new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "runnable_addvipuser", e.getMessage(), 2, false, activitystatus);

            }
        }
    };

    /**
     * Result of the remove-VIP request, handled the same way as the add-VIP result.
     */
    private final Handler handler_removevipuser = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {

                if(alertdialogprogressbar.isShowing()) {alertdialogprogressbar.dismiss();}
                int i = msg.getData().getInt("action");
                switch (i) {
                    case 0:
                        // Success stamps the shared last-edit time, shows a toast while alive, and
                        // closes the profile.
                        userrefresh.set_lasteditrefresh(System.currentTimeMillis());
                        if(activitystatus < 2) {
                            Toast.makeText(AuthorActivity.this, getResources().getString(R.string.successful), Toast.LENGTH_SHORT).show();
                        }
                        finish();
                        break;
                    case 1:
                        new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "handler_removevipuser", "Handler received error from runnable", 2, true, activitystatus);
                        break;
                }

            } catch (Exception e) {
                new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "handler_removevipuser", e.getMessage(), 2, true, activitystatus);
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Two-try runner for run_removevipuser, reporting to handler_removevipuser.
     */
    private final Runnable runnable_removevipuser = new Runnable() {
        public void run() {
            try {
                // one retry after a pause
                if (run_removevipuser()) {

                    Bundle bundle = new Bundle();
                    bundle.putInt("action", 0);
                    Message message = Message.obtain();
                    message.setData(bundle);
                    handler_removevipuser.sendMessage(message);

                } else {
                    // The pause before the only retry comes from serverurl_sleep.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_removevipuser()) {

                        Bundle bundle = new Bundle();
                        bundle.putInt("action", 0);
                        Message message = Message.obtain();
                        message.setData(bundle);
                        handler_removevipuser.sendMessage(message);

                    } else {

                        Bundle bundle = new Bundle();
                        bundle.putInt("action", 1);
                        Message message = Message.obtain();
                        message.setData(bundle);
                        handler_removevipuser.sendMessage(message);

                    }
                }

            } catch (Exception e) {

                // An exception is reported as a failure, so the progress dialog still closes.
                Bundle bundle = new Bundle();
                bundle.putInt("action", 1);
                Message message = Message.obtain();
                message.setData(bundle);
                handler_removevipuser.sendMessage(message);

                new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "runnable_removevipuser", e.getMessage(), 2, false, activitystatus);

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {

            // set_theme must run before super.onCreate so the chosen theme is in place before the
            // window and views are created.
            set_theme();
            super.onCreate(savedInstanceState);
            setContentView(R.layout.author_activity);
            // inizialize_var must come before inizialize_click because the listeners are attached
            // to views that it finds.
            inizialize_var();
            inizialize_click();

        } catch (Exception e) {
            new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onCreate", e.getMessage(), 0, true, activitystatus);
        }
    }

    @Override
    public void onPause() {
        try {

            // Marks the activity as paused, stops any ringtone preview in the upload tabs and
            // pauses the banner.
            activitystatus = 1;

            stop_audio();

            if(adbanner != null) {adbanner.pause();}

        } catch (Exception e) {
            new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onPause", e.getMessage(), 0, true, activitystatus);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {

            // Status 2 is set first, so Handler code that runs after this point shows no toast.
            // Then every Handler's queued messages are dropped, so a result a worker already
            // posted does not redraw a destroyed screen.
            activitystatus = 2;

            stop_audio();

            handler_inizializeauthor.removeCallbacksAndMessages(null);
            handler_inizializecountfollower.removeCallbacksAndMessages(null);
            handler_inizializecountfollowing.removeCallbacksAndMessages(null);
            handler_inizializefollower.removeCallbacksAndMessages(null);
            handler_insertfollower.removeCallbacksAndMessages(null);
            handler_removefollower.removeCallbacksAndMessages(null);
            handler_banuser.removeCallbacksAndMessages(null);
            handler_unbanuser.removeCallbacksAndMessages(null);
            handler_addvipuser.removeCallbacksAndMessages(null);
            handler_removevipuser.removeCallbacksAndMessages(null);

            // Releases the banner; it is null for a silver viewer.
            if(adbanner != null) {adbanner.destroy();}

        } catch (Exception e) {
            new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onDestroy", e.getMessage(), 0, true, activitystatus);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        try {

            // A section reloads only if its worker is idle and either the refresh interval has
            // passed or the shared refresh time is at or after the section's stamp. Example: with
            // a count stamp of 0 from check_intent, now minus 0 exceeds any interval, so the count
            // loads start on the first resume.
            activitystatus = 0;

            // The profile section compares its stamp with the shared last-edit time, so an edit
            // stamped through ClsUserRefresh at or after the last load triggers a fetch.
            if(!running_inizializeauthor && ((System.currentTimeMillis() - refresh_inizializeauthor) >= getResources().getInteger(R.integer.serverurl_refresh) || userrefresh.get_lasteditrefresh() >= refresh_inizializeauthor)) {

                new Thread(runnable_inizializeauthor).start();
            }

            // The three follower-related sections all compare with the shared last-follower time,
            // so a follow change stamped through ClsUserRefresh reloads all three.
            if(!running_inizializecountfollower  &&  ((System.currentTimeMillis() - refresh_inizializecountfollower) >= getResources().getInteger(R.integer.serverurl_refresh) || userrefresh.get_lastfollowerrefresh() >= refresh_inizializecountfollower)) {

                new Thread(runnable_inizializecountfollower).start();

            }

            if(!running_inizializecountfollowing  &&  ((System.currentTimeMillis() - refresh_inizializecountfollowing) >= getResources().getInteger(R.integer.serverurl_refresh) || userrefresh.get_lastfollowerrefresh() >= refresh_inizializecountfollowing)) {

                new Thread(runnable_inizializecountfollowing).start();

            }

            if(!running_inizializefollower  &&  ((System.currentTimeMillis() - refresh_inizializefollower) >= getResources().getInteger(R.integer.serverurl_refresh) || userrefresh.get_lastfollowerrefresh() >= refresh_inizializefollower)) {

                new Thread(runnable_inizializefollower).start();

            }

            // Rebuilds the options menu so the admin items match the author fields held now.
            invalidateOptionsMenu();

            // A banned viewer is stopped here: the dialog closes the activity.
            check_banned();

            // Resumes the banner if one exists.
            if(adbanner != null) {adbanner.resume();}

        } catch (Exception e) {
            new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onResume", e.getMessage(), 0, true, activitystatus);
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        try {

            // Marks the activity as visible again; onResume sets the same value.
            activitystatus = 0;

        } catch (Exception e) {
            new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onStart", e.getMessage(), 0, true, activitystatus);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {

            // Marks the activity as stopped and stops any ringtone preview.
            activitystatus = 1;

            stop_audio();

        } catch (Exception e) {
            new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onStop", e.getMessage(), 0, true, activitystatus);
        }
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {

            // The admin menu is inflated only when the author has a non-empty id, the viewer is
            // signed in with authorization 9, and the author does not also have 9. Otherwise the
            // menu stays empty.
            if(author != null && !author.id.isEmpty())
            {

                if( (signin.get_signedin())) {

                    if(signin.get_authorization() == 9 && author.authorization != 9) {

                        getMenuInflater().inflate(R.menu.menu_author, menu);

                        // Items are matched by their displayed title, so each comparison only
                        // works while the menu titles use the same string resources as these
                        // checks.
                        for(int index = 0; index < menu.size() ; index ++) {

                            if(menu.getItem(index).getTitle().toString().equals(getResources().getString(R.string.ban))) {
                                // Ban is hidden for an author already banned (banned == 1).
                                // Otherwise, in night mode, its icon is tinted with the dark
                                // primary text colour to suit the dark theme.
                                if(author.banned == 1) {
                                    menu.getItem(index).setVisible(false);
                                }
                                else {
                                    if(settings.get_nightmode()) {
                                        Drawable drawable = menu.getItem(index).getIcon();
                                        if(drawable != null) {
                                            drawable.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
                                        }
                                        menu.getItem(index).setIcon(drawable);
                                    }
                                }
                            }
                            else if(menu.getItem(index).getTitle().toString().equals(getResources().getString(R.string.unbanned))) {
                                // Unban is hidden while banned is 0, and tinted the same way in
                                // night mode.
                                if(author.banned == 0) {
                                    menu.getItem(index).setVisible(false);
                                }
                                else {
                                    if(settings.get_nightmode()) {
                                        Drawable drawable = menu.getItem(index).getIcon();
                                        if(drawable != null) {
                                            drawable.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
                                        }
                                        menu.getItem(index).setIcon(drawable);
                                    }
                                }
                            }
                            else if(menu.getItem(index).getTitle().toString().equals(getResources().getString(R.string.add))) {
                                // Add is hidden when the author's authorization is already 1.
                                if(author.authorization == 1) {
                                    menu.getItem(index).setVisible(false);
                                }
                                else {
                                    if(settings.get_nightmode()) {
                                        Drawable drawable = menu.getItem(index).getIcon();
                                        if(drawable != null) {
                                            drawable.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
                                        }
                                        menu.getItem(index).setIcon(drawable);
                                    }
                                }
                            }
                            else if(menu.getItem(index).getTitle().toString().equals(getResources().getString(R.string.remove))) {
                                // Remove is hidden when authorization is 0. An author with any
                                // other value, such as 2, gets both add and remove.
                                if(author.authorization == 0) {
                                    menu.getItem(index).setVisible(false);
                                }
                                else {
                                    if(settings.get_nightmode()) {
                                        Drawable drawable = menu.getItem(index).getIcon();
                                        if(drawable != null) {
                                            drawable.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
                                        }
                                        menu.getItem(index).setIcon(drawable);
                                    }
                                }
                            }

                        }

                    }

                }

            }

        } catch (Exception ex) {
            new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onCreateOptionsMenu", ex.getMessage(),0,  true, activitystatus);
        }
        // Always reports the menu as handled, even when nothing was inflated.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Each admin item asks for confirmation in a dialog styled for the current mode before
            // its action starts. Home closes the screen.
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    break;
                case R.id.action_ban:
                    // Dialogs are built only while the activity has not been destroyed.
                    if(activitystatus < 2) {

                        AlertDialog.Builder builder;
                        if(settings.get_nightmode()) {
                            builder = new AlertDialog.Builder(AuthorActivity.this, R.style.AppTheme_Dialog_Dark);
                        }
                        else {
                            builder = new AlertDialog.Builder(AuthorActivity.this, R.style.AppTheme_Dialog);
                        }
                        builder.setTitle(getResources().getString(R.string.ban));
                        builder.setMessage(getResources().getString(R.string.approve_message));
                        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {

                                    // Starts the ban (progress dialog and worker thread), then
                                    // closes the confirmation.
                                    ban_user();
                                    dialog.dismiss();

                                } catch (Exception e) {
                                    new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onClick", e.getMessage(), 2, true, activitystatus);
                                }
                            }
                        });
                        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {

                                    // Cancel only closes the confirmation; nothing is sent.
                                    dialog.dismiss();

                                } catch (Exception e) {
                                    new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onClick", e.getMessage(), 2, true, activitystatus);
                                }
                            }
                        });
                        builder.show();

                    }
                    break;
                // Unban follows the same confirm-then-run flow.
                case R.id.action_unban:
                    if(activitystatus < 2) {

                        AlertDialog.Builder builder;
                        if(settings.get_nightmode()) {
                            builder = new AlertDialog.Builder(AuthorActivity.this, R.style.AppTheme_Dialog_Dark);
                        }
                        else {
                            builder = new AlertDialog.Builder(AuthorActivity.this, R.style.AppTheme_Dialog);
                        }
                        builder.setTitle(getResources().getString(R.string.unbanned));
                        builder.setMessage(getResources().getString(R.string.approve_message));
                        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {

                                    // Starts the unban worker, then closes the confirmation.
                                    unban_user();
                                    dialog.dismiss();

                                } catch (Exception e) {
                                    new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onClick", e.getMessage(), 2, true, activitystatus);
                                }
                            }
                        });
                        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {

                                    dialog.dismiss();

                                } catch (Exception e) {
                                    new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onClick", e.getMessage(), 2, true, activitystatus);
                                }
                            }
                        });
                        builder.show();

                    }
                    break;
                // Add VIP follows the same confirm-then-run flow.
                case R.id.action_addvipuser:
                    if(activitystatus < 2) {

                        AlertDialog.Builder builder;
                        if(settings.get_nightmode()) {
                            builder = new AlertDialog.Builder(AuthorActivity.this, R.style.AppTheme_Dialog_Dark);
                        }
                        else {
                            builder = new AlertDialog.Builder(AuthorActivity.this, R.style.AppTheme_Dialog);
                        }
                        builder.setTitle(getResources().getString(R.string.add));
                        builder.setMessage(getResources().getString(R.string.approve_message));
                        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {

                                    // Starts the add-VIP worker, then closes the confirmation.
                                    add_vipuser();
                                    dialog.dismiss();

                                } catch (Exception e) {
                                    new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onClick", e.getMessage(), 2, true, activitystatus);
                                }
                            }
                        });
                        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {

                                    dialog.dismiss();

                                } catch (Exception e) {
                                    new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onClick", e.getMessage(), 2, true, activitystatus);
                                }
                            }
                        });
                        builder.show();

                    }
                    break;
                // Remove VIP follows the same confirm-then-run flow.
                case R.id.action_removevipuser:
                    if(activitystatus < 2) {

                        AlertDialog.Builder builder;
                        if(settings.get_nightmode()) {
                            builder = new AlertDialog.Builder(AuthorActivity.this, R.style.AppTheme_Dialog_Dark);
                        }
                        else {
                            builder = new AlertDialog.Builder(AuthorActivity.this, R.style.AppTheme_Dialog);
                        }
                        builder.setTitle(getResources().getString(R.string.remove));
                        builder.setMessage(getResources().getString(R.string.approve_message));
                        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {

                                    // Starts the remove-VIP worker, then closes the confirmation.
                                    remove_vipuser();
                                    dialog.dismiss();

                                } catch (Exception e) {
                                    new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onClick", e.getMessage(), 2, true, activitystatus);
                                }
                            }
                        });
                        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {

                                    dialog.dismiss();

                                } catch (Exception e) {
                                    new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onClick", e.getMessage(), 2, true, activitystatus);
                                }
                            }
                        });
                        builder.show();

                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onOptionsItemSelected", e.getMessage(),0,  true, activitystatus);
        }
        // Every item is passed to the superclass after local handling.
        return super.onOptionsItemSelected(item);
    }

    private void set_theme(){
        try{

            // The settings object is created here, so set_theme must run before anything that
            // reads settings.
            settings = new ClsSettings(this);

            // setTheme takes effect only because onCreate calls this method before super.onCreate
            // and setContentView.
            if (settings.get_nightmode()) {
                setTheme(R.style.AppTheme_Dark);
            }

            // With the status bar setting on, API levels below 23 get the dark primary status-bar
            // colour; with it off, the window goes fullscreen.
            if (settings.get_statusbar()) {

                if (Build.VERSION.SDK_INT < 23) {
                    this.getWindow().setStatusBarColor(getResources().getColor(R.color.darkColorPrimaryDark));
                }

            }else {
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

        }catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "set_theme", e.getMessage(), 0, true, activitystatus);}
    }

    private void inizialize_var(){
        try{

            // Builds the screen in a fixed order: premium and sign-in state, the daily control
            // value, ads and analytics, toolbar, tabs, view references, the progress dialog, then
            // check_intent, which needs all of these, and finally userrefresh.
            premium = new ClsPremium(this);
            signin = new ClsSignIn(this);
            // Computed before check_intent, which may start a notification update that sends it.
            CONTROL = new ClsSha256().get_sha256(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
            activitystatus = 0;
            // Needs premium, created just above.
            inizialize_ad();
            inizialize_analytics();

            Toolbar getToolbar = findViewById(R.id.toolbar_author);
            setTitle("");
            // The toolbar becomes the action bar with an up arrow. The title is blanked because
            // the name appears in the profile header instead.
            setSupportActionBar(getToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            // Three tabs in this order: wallpapers, ringtones, homescreen. The pager adapter is
            // given the tab count so page positions line up with tab positions.
            TabLayout tabs = (TabLayout) findViewById(R.id.tabs_upload);
            tabs.addTab(tabs.newTab().setText(R.string.wallpapers));
            tabs.addTab(tabs.newTab().setText(R.string.ringtones));
            tabs.addTab(tabs.newTab().setText(R.string.homescreen));
            tabs.setTabIndicatorFullWidth(false);
            tabs.setTabGravity(TabLayout.GRAVITY_FILL);

            final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_upload);
            viewPager.setAdapter(new AccountUploadTabAdapter(getSupportFragmentManager(), tabs.getTabCount()));
            // Swiping pages moves the tab indicator. Tapping a tab stops any ringtone preview
            // before switching, so audio from one tab does not keep playing behind another.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
            tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    stop_audio();
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            // Header views, count rows, the follow button and the link views; the click listeners
            // and layout methods depend on these references.
            imageviewauthor = (ImageView)findViewById(R.id.imageviewauthor_author);
            textviewname = (TextView)findViewById(R.id.textviewname_author);
            textviewbio = (TextView)findViewById(R.id.textviewbio_author);
            textviewcountry = (TextView)findViewById(R.id.textviewcountry_author);
            textviewlink = (TextView)findViewById(R.id.textview_link);
            imageviewusercreative = (ImageView)findViewById(R.id.imageview_usercreative);
            linearfriends = (LinearLayout)findViewById(R.id.layout_friendsadd_author);
            textviewfriends = (TextView)findViewById(R.id.textview_friendsadd_author);
            linearfans = (LinearLayout)findViewById(R.id.layout_fans_author);
            textviewfans = (TextView)findViewById(R.id.textview_fans_author);
            buttonaddremovefollow = (Button)findViewById(R.id.button_addremovefollow);
            textviewfacebook = (TextView)findViewById(R.id.textview_facebook);
            textviewinstagram = (TextView)findViewById(R.id.textview_instagram);
            textviewtwitter = (TextView)findViewById(R.id.textview_twitter);
            textviewplaystore = (TextView)findViewById(R.id.textview_playstore);

            // Progress dialog built from the alertdialog_progressbar layout and kept for reuse.
            // setCancelable(false) stops the back key from closing it while a worker runs.
            alertdialogprogressbar =  new AlertDialog.Builder(AuthorActivity.this).create();
            LayoutInflater layoutInflaterAlert = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view_alert = layoutInflaterAlert.inflate(R.layout.alertdialog_progressbar, null);
            RelativeLayout layoutprogressbar = (RelativeLayout) view_alert.findViewById(R.id.layout_alertdialogprogressbar);
            circularprogressbar_alertdialogprogressbar = (CircularProgressView) view_alert.findViewById(R.id.circularprogressbar_alertdialogprogressbar);
            textviewprogress_alertdialogprogressbar = (TextView) view_alert.findViewById(R.id.textviewprogress_alertdialogprogressbar);
            textviewmessage_alertdialogprogressbar = (TextView) view_alert.findViewById(R.id.textviewmessage_alertdialogprogressbar);
            alertdialogprogressbar.setCancelable(false);
            alertdialogprogressbar.setView(view_alert);

            // Colours the progress dialog for the current mode. In night mode it also applies a
            // colour filter to the chips_cards drawable fetched from resources.
            if (settings.get_nightmode()){
                getResources().getDrawable(R.drawable.chips_cards).setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
                layoutprogressbar.setBackgroundColor(getResources().getColor(R.color.dark_colorBackground));
                circularprogressbar_alertdialogprogressbar.setColor(getResources().getColor(R.color.darkColorAccent));
                textviewprogress_alertdialogprogressbar.setTextColor(getResources().getColor(R.color.darkColorAccent));
                textviewmessage_alertdialogprogressbar.setTextColor(getResources().getColor(R.color.dark_text_color_primary));
            }else {
                layoutprogressbar.setBackgroundColor(getResources().getColor(R.color.colorBackground));
                circularprogressbar_alertdialogprogressbar.setColor(getResources().getColor(R.color.colorAccent));
                textviewprogress_alertdialogprogressbar.setTextColor(getResources().getColor(R.color.colorAccent));
                textviewmessage_alertdialogprogressbar.setTextColor(getResources().getColor(R.color.text_color_primary));
            }

            // check_intent may call finish(); the line after it still runs, because finish only
            // schedules the close.
            check_intent();
            // Created after check_intent. Nothing before onResume reads it.
            userrefresh = new ClsUserRefresh(this);

        }catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_var", e.getMessage(), 0, true, activitystatus);}
    }

    private void inizialize_click(){
        try{

            linearfriends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        // With exactly one followed user already fetched, the friends row opens
                        // that user's profile directly. The bundle carries every profile field so
                        // the new screen can draw before any network reply.
                        if (countfollowing == 1 && user_countfollowingsingle != null && !user_countfollowingsingle.id.isEmpty()){

                            Bundle user = new Bundle();
                            user.putString("id", user_countfollowingsingle.id);
                            user.putString("displayname", user_countfollowingsingle.displayname);
                            user.putString("familyname", user_countfollowingsingle.familyname);
                            user.putString("givenname", user_countfollowingsingle.givenname);
                            user.putString("email", user_countfollowingsingle.email);
                            user.putString("photo", user_countfollowingsingle.photo);
                            user.putString("country", user_countfollowingsingle.country);
                            user.putString("bio", user_countfollowingsingle.bio);
                            user.putString("playstore", user_countfollowingsingle.playstore);
                            user.putString("instagram", user_countfollowingsingle.instagram);
                            user.putString("twitter", user_countfollowingsingle.twitter);
                            user.putString("facebook", user_countfollowingsingle.facebook);
                            user.putString("googleplus", user_countfollowingsingle.googleplus);
                            user.putString("web", user_countfollowingsingle.web);
                            user.putInt("authorization", user_countfollowingsingle.authorization);
                            user.putInt("banned", user_countfollowingsingle.banned);
                            user.putInt("backgroundgradient", user_countfollowingsingle.backgroundgradient);
                            user.putInt("backgroundcolorstart", user_countfollowingsingle.backgroundcolorstart);
                            user.putInt("backgroundcolorend", user_countfollowingsingle.backgroundcolorend);
                            user.putString("creativename", user_countfollowingsingle.creativename);
                            user.putString("creativephoto", user_countfollowingsingle.creativephoto);
                            // The count's load stamp becomes the profile stamp of the new screen.
                            // There the cached profile file is used only if it was modified after
                            // this time, and onResume fetches once serverurl_refresh has passed
                            // since it.
                            user.putLong("refresh", refresh_inizializecountfollowing);

                            Intent intentauthor = new Intent(AuthorActivity.this, AuthorActivity.class);
                            intentauthor.putExtras(user);
                            startActivity(intentauthor);

                        }else {
                            // Otherwise the friends list opens for any positive count, keyed by
                            // the author id; a count of 0 does nothing.
                            if (countfollowing > 0) {
                                Intent intentaccountfriends = new Intent(AuthorActivity.this, AccountFriendsActivity.class);
                                intentaccountfriends.putExtra("author", author.id);
                                startActivity(intentaccountfriends);
                            }
                        }
                    }catch (Exception e) {
                        new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onClick", e.getMessage(), 2, true, activitystatus);}
                }
            });

            linearfans.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        // The fans row follows the same rule, using the single follower and the
                        // follower count.
                        if (countfollower == 1 && user_countfollowersingle != null && !user_countfollowersingle.id.isEmpty()){

                            Bundle user = new Bundle();
                            user.putString("id", user_countfollowersingle.id);
                            user.putString("displayname", user_countfollowersingle.displayname);
                            user.putString("familyname", user_countfollowersingle.familyname);
                            user.putString("givenname", user_countfollowersingle.givenname);
                            user.putString("email", user_countfollowersingle.email);
                            user.putString("photo", user_countfollowersingle.photo);
                            user.putString("country", user_countfollowersingle.country);
                            user.putString("bio", user_countfollowersingle.bio);
                            user.putString("playstore", user_countfollowersingle.playstore);
                            user.putString("instagram", user_countfollowersingle.instagram);
                            user.putString("twitter", user_countfollowersingle.twitter);
                            user.putString("facebook", user_countfollowersingle.facebook);
                            user.putString("googleplus", user_countfollowersingle.googleplus);
                            user.putString("web", user_countfollowersingle.web);
                            user.putInt("authorization", user_countfollowersingle.authorization);
                            user.putInt("banned", user_countfollowersingle.banned);
                            user.putInt("backgroundgradient", user_countfollowersingle.backgroundgradient);
                            user.putInt("backgroundcolorstart", user_countfollowersingle.backgroundcolorstart);
                            user.putInt("backgroundcolorend", user_countfollowersingle.backgroundcolorend);
                            user.putString("creativename", user_countfollowersingle.creativename);
                            user.putString("creativephoto", user_countfollowersingle.creativephoto);
                            // Passes the follower-count stamp as the new screen's profile stamp.
                            user.putLong("refresh", refresh_inizializecountfollower);

                            Intent intentauthor = new Intent(AuthorActivity.this, AuthorActivity.class);
                            intentauthor.putExtras(user);
                            startActivity(intentauthor);

                        }else {
                            // Any positive follower count opens the fans list for this author; 0
                            // does nothing.
                            if (countfollower > 0) {
                                Intent intentaccountfans = new Intent(AuthorActivity.this, AccountFansActivity.class);
                                intentaccountfans.putExtra("author", author.id);
                                startActivity(intentaccountfans);
                            }
                        }
                    }catch (Exception e) {
                        new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onClick", e.getMessage(), 2, true, activitystatus);}
                }
            });

            buttonaddremovefollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try{

                        // A signed-out viewer is sent to SignInActivity instead of following.
                        if (signin.get_signedin()){

                            // Only one follow change may be in flight. A tap during an insert or
                            // remove shows the several-actions toast.
                            if (!running_insertfollower && !running_removefollower) {

                                // Unfollow: the state, count, count cache and label change at
                                // once, then the worker calls the server. handler_removefollower
                                // reverses these changes if both tries fail. Example: 10 followers
                                // show as 9 immediately.
                                if (authorfollower){
                                    authorfollower = false;
                                    countfollower--;
                                    inizialize_countfollowerlayout();
                                    update_cachecountfollower();
                                    new Thread(runnable_removefollower).start();
                                    buttonaddremovefollow.setText(getResources().getString(R.string.follow));
                                }else{
                                    // Follow: the same immediate update in the other direction,
                                    // with handler_insertfollower as the undo.
                                    authorfollower = true;
                                    countfollower++;
                                    inizialize_countfollowerlayout();
                                    update_cachecountfollower();
                                    new Thread(runnable_insertfollower).start();
                                    buttonaddremovefollow.setText(getResources().getString(R.string.unfollowing));
                                }

                            }else {
                                // The toast appears only while the activity is alive.
                                if (activitystatus < 2){
                                    Toast.makeText(AuthorActivity.this, getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show();}
                            }

                        }else {
                            Intent intent_signin = new Intent(AuthorActivity.this, SignInActivity.class);
                            startActivity(intent_signin);
                        }

                    }catch (Exception e) {
                        new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onClick", e.getMessage(), 2, true, activitystatus);}

                }
            });

            textviewlink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        // Opens the author's web address with ACTION_VIEW. A null author or empty
                        // address gives the cannot-execute toast instead.
                        if (author != null && !author.web.isEmpty()){

                            Intent intent = new Intent();
                            intent.setData(Uri.parse(author.web));
                            intent.setAction(Intent.ACTION_VIEW);
                            startActivity(intent);

                        }else {
                            if (activitystatus < 2){
                                Toast.makeText(AuthorActivity.this, getResources().getString(R.string.error_executeaction), Toast.LENGTH_SHORT).show();}
                        }
                    }catch (Exception e) {
                        new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onClick", e.getMessage(), 2, true, activitystatus);}
                }
            });

            textviewfacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        if (author != null && !author.facebook.isEmpty()){

                            // The stored value is a handle appended to a fixed profile address
                            // prefix for the social network.
                            String str_facebook = "https://www.facebook.com/" + author.facebook;

                            Intent intent = new Intent();
                            intent.setData(Uri.parse(str_facebook));
                            intent.setAction(Intent.ACTION_VIEW);
                            startActivity(intent);

                        }else {
                            if (activitystatus < 2){
                                Toast.makeText(AuthorActivity.this, getResources().getString(R.string.error_executeaction), Toast.LENGTH_SHORT).show();}
                        }
                    }catch (Exception e) {
                        new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onClick", e.getMessage(), 2, true, activitystatus);}
                }
            });

            textviewinstagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        if (author != null && !author.instagram.isEmpty()){

                            // Same handle-plus-prefix scheme for another social network.
                            String str_instagram = "https://www.instagram.com/" + author.instagram;

                            Intent intent = new Intent();
                            intent.setData(Uri.parse(str_instagram));
                            intent.setAction(Intent.ACTION_VIEW);
                            startActivity(intent);

                        }else {
                            if (activitystatus < 2){
                                Toast.makeText(AuthorActivity.this, getResources().getString(R.string.error_executeaction), Toast.LENGTH_SHORT).show();}
                        }
                    }catch (Exception e) {
                        new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onClick", e.getMessage(), 2, true, activitystatus);}
                }
            });

            textviewtwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        if (author != null && !author.twitter.isEmpty()){

                            // Same handle-plus-prefix scheme for a third social network.
                            String str_twitter = "https://twitter.com/" + author.twitter;

                            Intent intent = new Intent();
                            intent.setData(Uri.parse(str_twitter));
                            intent.setAction(Intent.ACTION_VIEW);
                            startActivity(intent);

                        }else {
                            if (activitystatus < 2){
                                Toast.makeText(AuthorActivity.this, getResources().getString(R.string.error_executeaction), Toast.LENGTH_SHORT).show();}
                        }
                    }catch (Exception e) {
                        new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onClick", e.getMessage(), 2, true, activitystatus);}
                }
            });

            textviewplaystore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        if (author != null && !author.playstore.isEmpty()){

                            // The stored value is a developer id appended to the store's
                            // developer-page address.
                            String str_playstore = "https://play.google.com/store/apps/dev?id=" + author.playstore;

                            Intent intent = new Intent();
                            intent.setData(Uri.parse(str_playstore));
                            intent.setAction(Intent.ACTION_VIEW);
                            startActivity(intent);

                        }else {
                            if (activitystatus < 2){
                                Toast.makeText(AuthorActivity.this, getResources().getString(R.string.error_executeaction), Toast.LENGTH_SHORT).show();}
                        }
                    }catch (Exception e) {
                        new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onClick", e.getMessage(), 2, true, activitystatus);}
                }
            });

        }catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_click", e.getMessage(), 0, true, activitystatus);}
    }

    private void inizialize_ad()
    {
        try
        {
            // A silver viewer loses the banner: it is destroyed, hidden and set to null, so the
            // lifecycle null checks skip it.
            if (premium.get_silver())
            {
                if (adbanner != null)
                {
                    adbanner.destroy();
                    adbanner.setVisibility(View.GONE);
                    adbanner = null;
                }
            }
            else
            {
                // The Mobile Ads SDK is initialized only while adbanner is still null, so the
                // banner is found, wired and asked for an ad only once.
                if (adbanner == null)
                {
                    MobileAds.initialize(this, getResources().getString(R.string.admob_inizialize));
                    adbanner = findViewById(R.id.adbanner_author);
                    // Hidden until a load result arrives: onAdLoaded shows it and onAdFailedToLoad
                    // hides it.
                    adbanner.setVisibility(View.GONE);
                    adbanner.setAdListener(new AdListener()
                    {
                        @Override
                        public void onAdLoaded()
                        {
                            try
                            {
                                adbanner.setVisibility(View.VISIBLE);
                            }
                            catch (Exception e)
                            {
                                new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onAdLoaded", e.getMessage(), 0, false, activitystatus);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode)
                        {
                            try
                            {
                                adbanner.setVisibility(View.GONE);
                            }
                            catch (Exception e)
                            {
                                new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onAdFailedToLoad", e.getMessage(), 0, false, activitystatus);
                            }
                        }
                    });

                    AdRequest adrequest = new AdRequest.Builder().build();
                    adbanner.loadAd(adrequest);
                }
                // Made visible on every call for a non-silver viewer, including a first call whose
                // ad has not loaded yet.
                adbanner.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_ad", e.getMessage(), 0, false, activitystatus);
        }
    }

    private void inizialize_analytics()
    {
        try
        {
            // Sends one screen-view hit named AuthorActivity through the application's default
            // tracker. The cast requires the application class to be AnalyticsApplication.
            Tracker mtracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
            mtracker.setScreenName("AuthorActivity");
            mtracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        catch (Exception e)
        {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_analytics", e.getMessage(), 0, false, activitystatus);
        }
    }

    private void check_intent()
    {
        try
        {
            // Decides which author to show and prepares every cache. A deep link whose text
            // contains the serverurl_cardaccount resource supplies only an id; otherwise the
            // extras must carry an id and the full profile. Then the cache paths are built, and
            // the cached profile, counts, single users and follow state are drawn before any
            // network load.
            Uri uri = getIntent().getData();
            if(uri!=null&&uri.toString().contains(getResources().getString(R.string.serverurl_cardaccount)))
            {
                author = new ClsUser();
                // The id is the text after the last "?id=". Example: a link ending in ?id=42 gives
                // "42".
                author.id = uri.toString().substring(uri.toString().lastIndexOf("?id=") + 4);
                // A link brings no stamp, so 0 lets any existing profile cache file be used and
                // makes onResume fetch.
                refresh_inizializeauthor = 0;
            }
            else
            {
                Bundle extras = getIntent().getExtras();
                // The extras branch requires an id; other fields may be null and are drawn only
                // where the layout accepts null.
                if(extras != null && extras.getString("id") != null)
                {
                    author = new ClsUser();
                    author.id = extras.getString("id");
                    author.displayname = extras.getString("displayname");
                    author.familyname = extras.getString("familyname");
                    author.givenname = extras.getString("givenname");
                    author.email = extras.getString("email");
                    author.photo = extras.getString("photo");
                    author.country = extras.getString("country");
                    author.bio = extras.getString("bio");
                    author.playstore = extras.getString("playstore");
                    author.instagram = extras.getString("instagram");
                    author.twitter = extras.getString("twitter");
                    author.facebook = extras.getString("facebook");
                    author.googleplus = extras.getString("googleplus");
                    author.web = extras.getString("web");
                    author.authorization = extras.getInt("authorization");
                    author.banned = extras.getInt("banned");
                    author.backgroundgradient = extras.getInt("backgroundgradient");
                    author.backgroundcolorstart = extras.getInt("backgroundcolorstart");
                    author.backgroundcolorend = extras.getInt("backgroundcolorend");
                    author.creativename = extras.getString("creativename");
                    author.creativephoto = extras.getString("creativephoto");

                    // Stamp from the opening screen; a profile cache file older than it is ignored
                    // in favour of these extras.
                    refresh_inizializeauthor = extras.getLong("refresh");

                    // Present when the screen was opened from a notification. That notification's
                    // status is set to 2 on the server in the background.
                    String notificationrecipientiduser = extras.getString("notificationrecipientiduser");
                    if(notificationrecipientiduser!=null)
                    {
                        int notificationid = extras.getInt("notificationid");
                        new Thread(runnable_updatestatusnotification(notificationid, 2, notificationrecipientiduser)).start();
                    }
                }
                else
                {
                    // No author can be found: show a toast and close.
                    if (activitystatus < 2)
                        Toast.makeText(getBaseContext(), getResources().getString(R.string.error_notfound), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }


            // Continues only with a non-empty id; otherwise the screen closes.
            if(author!=null && author.id != null && !author.id.isEmpty())
            {
                // Counts and follow state start at zero or false until the cache or the server
                // supplies values.
                authorfollower = false;
                countfollower = 0;
                countfollowing = 0;
                // Draws whatever the intent supplied before the cache is read.
                inizialize_authorlayout();

                running_inizializeauthor = false;
                // Every per-author cache file lives in this folder, named by prefix and author id.
                CACHEFOLDERPATH_USER = getCacheDir().toString() + getResources().getString(R.string.cachefolderpath_user);
                CACHEFILEPATH_USER = CACHEFOLDERPATH_USER + "USER_" + author.id;
                // The profile cache path must resolve inside the cache folder, otherwise the
                // screen closes before any file is read.
                if(!check_cachefilepath(CACHEFILEPATH_USER))
                {
                    finish();
                    return;
                }
                // May replace the intent data with a newer cached profile.
                inizialize_cacheuser();

                running_inizializecountfollower = false;
                // Starts at 0; inizialize_cachecountfollower raises it to the cache file's
                // modification time when the file exists.
                refresh_inizializecountfollower = 0;
                CACHEFILEPATH_USERCOUNTFOLLOWER = CACHEFOLDERPATH_USER + "USERCOUNTFOLLOWER_" + author.id;
                inizialize_cachecountfollower();

                user_countfollowersingle = null;
                CACHEFILEPATH_USERCOUNTFOLLOWERSINGLE = CACHEFOLDERPATH_USER + "USERCOUNTFOLLOWERSINGLE_" + author.id;
                // Must run after the count cache is read: the single-follower cache is used only
                // when that count is exactly 1, and deleted otherwise.
                inizialize_cachecountfollowersingle();

                running_inizializecountfollowing = false;
                refresh_inizializecountfollowing = 0;
                CACHEFILEPATH_USERCOUNTFOLLOWING = CACHEFOLDERPATH_USER + "USERCOUNTFOLLOWING_" + author.id;
                inizialize_cachecountfollowing();

                user_countfollowingsingle = null;
                CACHEFILEPATH_USERCOUNTFOLLOWINGSINGLE = CACHEFOLDERPATH_USER + "USERCOUNTFOLLOWINGSINGLE_" + author.id;
                // Same order rule for the single followed user: it depends on the following count
                // read just above.
                inizialize_cachecountfollowingsingle();

                running_inizializefollower = false;
                refresh_inizializefollower = 0;
                running_insertfollower = false;
                running_removefollower = false;
                // The follower cache is per viewer, so it is read only for a signed-in viewer.
                // When signed out, authorfollower stays false.
                if(signin.get_signedin())
                {
                    CACHEFILEPATH_USERFOLLOWER = CACHEFOLDERPATH_USER + "USERFOLLOWER_" + signin.get_id() + "_" + author.id;
                    inizialize_cachefollower();
                }
            }
            else
            {
                finish();
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(this, "AuthorActivity", "check_intent", e.getMessage(), 0, true, activitystatus);
        }
    }

    private boolean check_cachefilepath(String filepath)
    {
        try
        {
            // Returns true only when filepath canonicalises to a location strictly inside
            // CACHEFOLDERPATH_USER. Example with the folder string /c/u/: USER_42 gives
            // /c/u/USER_42 and passes, while an id of /../../x gives /c/u/USER_/../../x, which
            // canonicalises to /c/x and fails.
            String folderpath = new File(CACHEFOLDERPATH_USER).getCanonicalPath();
            String cachepath = new File(filepath).getCanonicalPath();
            // Adding the separator stops a sibling such as /c/u2 from matching the /c/u prefix.
            // Any exception counts as false.
            return cachepath.startsWith(folderpath + File.separator);
        }
        catch (Exception e)
        {
            new ClsError().add_error(this, "AuthorActivity", "check_cachefilepath", e.getMessage(), 1, false, activitystatus);
            return false;
        }
    }

    private void stop_audio()
    {
        try
        {
            // Asks the ringtone adapter of every attached fragment to stop playing.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (!fragments.isEmpty())
            {
                for(Fragment fragment: fragments)
                {
                    try
                    {
                        // A fragment that is not AccountUploadTab2 throws on the cast, and the
                        // inner catch skips it quietly.
                        RingtonesAdapter adapter = (((AccountUploadTab2)fragment).adapter);
                        if(adapter != null)
                            adapter.stop_audio();
                    }
                    catch(Exception e) {}
                }
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(this, "AuthorActivity", "stop_audio", e.getMessage(), 0, true, activitystatus);
        }
    }

    private void inizialize_cacheuser()
    {
        try
        {
            File cachefile = new File(CACHEFILEPATH_USER);
            // Reads the cached profile JSON only when the file is newer than
            // refresh_inizializeauthor. Example: with a stamp of 1000 from the intent, a file
            // modified at 900 is ignored and the intent data stays; a file at 1200 is parsed and
            // drawn.
            if(cachefile.exists()&&cachefile.lastModified()>refresh_inizializeauthor)
            {
                FileInputStream fis = new FileInputStream(cachefile);
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fis));
                StringBuffer stringbuffer = new StringBuffer();
                String row = null;
                // Lines are joined without separators, which JSON parsing tolerates.
                while((row = bufferedreader.readLine())!=null)
                    stringbuffer.append(row);
                bufferedreader.close();
                fis.close();
                String returnstring = stringbuffer.toString();

                inizialize_userjsonarray(returnstring);
                inizialize_authorlayout();
                // The file's time becomes the profile stamp, so onResume measures the refresh
                // interval from when the cache was written.
                refresh_inizializeauthor = cachefile.lastModified();
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_cacheuser", e.getMessage(), 1, false, activitystatus);
        }
    }

    private boolean run_inizializeauthor()
    {
        try
        {
            // Posts control and id to get_user.php, parses the reply into this.author and rewrites
            // the profile cache with the raw reply. It returns the parse result, and network
            // errors give false.
            String requesturl = getResources().getString(R.string.serverurl_phpuser)+"get_user.php";
            String requestbody = "control=" + CONTROL + "&id=" + author.id;

            // Connect and read timeouts both come from serverurl_timeout, so an unresponsive
            // server fails this try instead of holding the worker.
            HttpURLConnection urlconnection = (HttpURLConnection) new URL(requesturl).openConnection();
            urlconnection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            urlconnection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            urlconnection.setDoInput(true);
            urlconnection.setDoOutput(true);
            urlconnection.setRequestMethod("POST");

            // The form body is written and the writer closed before the response stream is opened.
            OutputStreamWriter outputstreamwriter = new OutputStreamWriter(urlconnection.getOutputStream());
            outputstreamwriter.write(requestbody);
            outputstreamwriter.flush();
            outputstreamwriter.close();

            // The whole reply is collected, lines joined, before the connection is released.
            BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));
            StringBuffer stringbuffer = new StringBuffer();
            String row = null;
            while((row = bufferedreader.readLine())!=null)
                stringbuffer.append(row);
            bufferedreader.close();
            urlconnection.disconnect();
            String returnstring = stringbuffer.toString();

            // The reply text is cached as received, whatever the parse result.
            boolean returnboolean = inizialize_userjsonarray(returnstring);

            try
            {
                // Rebuilds the cache path if it is still unset, and skips caching when no id is
                // known.
                if(CACHEFILEPATH_USER == null || CACHEFILEPATH_USER.isEmpty())
                {
                    if(author.id == null || author.id.isEmpty())
                        return returnboolean;
                    CACHEFILEPATH_USER = CACHEFOLDERPATH_USER + "USER_" + author.id;
                }
                // Writes only inside the cache folder.
                if(!check_cachefilepath(CACHEFILEPATH_USER))
                    return returnboolean;

                File folder = new File(CACHEFOLDERPATH_USER);
                if(!folder.exists())
                    folder.mkdirs();

                // The old file is deleted and recreated, which gives it a fresh modification time
                // for later reads to compare with stamps.
                File cachefile = new File(CACHEFILEPATH_USER);
                if(cachefile.exists())
                    cachefile.delete();
                cachefile.createNewFile();
                FileOutputStream fos = new FileOutputStream(cachefile);

                OutputStreamWriter outputstreamwriterfile = new OutputStreamWriter(fos);
                outputstreamwriterfile.append(returnstring);
                outputstreamwriterfile.close();
                fos.flush();
                fos.close();
            }
            catch (Exception e)
            {
                new ClsError().add_error(this, "AuthorActivity", "run_inizializeauthor", e.getMessage(), 1, false, activitystatus);
            }

            // The cache write's own failure does not change the result.
            return returnboolean;
        }
        catch (Exception e)
        {
            new ClsError().add_error(this, "AuthorActivity", "run_inizializeauthor", e.getMessage(), 1, false, activitystatus);
            return false;
        }
    }

    private boolean inizialize_userjsonarray(String returnstring)
    {
        try
        {
            // Parses the first element of a JSON array of users. The object is filled as a local
            // and assigned to the field only after every key is read, so a parse error never
            // leaves a partly filled author on screen.
            ClsUser author = new ClsUser();
            JSONArray jsonarray = new JSONArray(returnstring);
            // An empty array returns true and leaves this.author as it was. A missing key or
            // malformed text returns false.
            if(jsonarray.length() > 0)
            {
                JSONObject jsonobject = jsonarray.getJSONObject(0);

                author.id = jsonobject.getString("id");
                author.displayname = jsonobject.getString("displayname");
                author.familyname = jsonobject.getString("familyname");
                author.givenname = jsonobject.getString("givenname");
                author.email = jsonobject.getString("email");
                author.photo = jsonobject.getString("photo");
                author.country = jsonobject.getString("country");
                author.bio = jsonobject.getString("bio");
                author.playstore = jsonobject.getString("playstore");
                author.instagram = jsonobject.getString("instagram");
                author.twitter = jsonobject.getString("twitter");
                author.facebook = jsonobject.getString("facebook");
                author.googleplus = jsonobject.getString("googleplus");
                author.web = jsonobject.getString("web");
                author.authorization = jsonobject.getInt("authorization");
                author.banned = jsonobject.getInt("banned");
                author.backgroundgradient = jsonobject.getInt("backgroundgradient");
                author.backgroundcolorstart = jsonobject.getInt("backgroundcolorstart");
                author.backgroundcolorend = jsonobject.getInt("backgroundcolorend");
                author.creativename = jsonobject.getString("creativename");
                author.creativephoto = jsonobject.getString("creativephoto");
                // The only place where the parsed profile replaces the field.
                this.author = author;
            }
            return true;
        }
        catch (Exception e)
        {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_userjsonarray", e.getMessage(), 1, false, activitystatus);
            return false;
        }
    }

    private void inizialize_authorlayout()
    {
        try
        {
            if(author!=null)
            {
                // Photo choice: a creativephoto of the text "null" shows the default icon; a
                // non-empty value other than "photo" is loaded; anything else falls back to photo
                // with the same rules. Example: creativephoto "photo" with photo set to an image
                // address loads the account photo.
                boolean creativephoto = false;
                if (author.creativephoto != null)
                {
                    if (author.creativephoto.equals("null"))
                    {
                        imageviewauthor.setImageDrawable(getResources().getDrawable(R.drawable.ic_img_login));
                        creativephoto = true;
                    }
                    else if (!author.creativephoto.equals("photo") && !author.creativephoto.isEmpty())
                    {
                        // Picasso skips its memory cache for both reading and storing, and keeps
                        // the current image as the placeholder, so a reload does not flash an
                        // empty view.
                        Picasso.with(this).load(author.creativephoto).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).centerCrop().noFade().fit().placeholder(imageviewauthor.getDrawable()).into(imageviewauthor);
                        creativephoto = true;
                    }
                }

                // The fallback to the account photo runs only when the creative photo decided
                // nothing.
                if (!creativephoto)
                {
                    if (author.photo != null)
                    {
                        if(author.photo.equals("null"))
                            imageviewauthor.setImageDrawable(getResources().getDrawable(R.drawable.ic_img_login));
                        else if(!author.photo.isEmpty())
                            Picasso.with(this).load(author.photo).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).centerCrop().noFade().fit().placeholder(imageviewauthor.getDrawable()).into(imageviewauthor);
                        else
                            imageviewauthor.setImageDrawable(getResources().getDrawable(R.drawable.ic_img_login));
                    }
                    else
                        imageviewauthor.setImageDrawable(getResources().getDrawable(R.drawable.ic_img_login));
                }

                // Name priority: creativename, displayname, familyname, givenname, else empty.
                String username = null;
                if(author.creativename!=null && !author.creativename.isEmpty())
                    username = author.creativename;
                if(username==null && author.displayname!=null && !author.displayname.isEmpty())
                    username = author.displayname;
                if(username==null && author.familyname!=null && !author.familyname.isEmpty())
                    username = author.familyname;
                if(username==null && author.givenname!=null && !author.givenname.isEmpty())
                    username = author.givenname;
                if(username==null)
                    username = "";
                textviewname.setText(username);

                // Each optional text view is shown with its value or hidden when the value is null
                // or empty.
                if (author.bio != null && !author.bio.isEmpty())
                {
                    textviewbio.setText(author.bio);
                    textviewbio.setVisibility(View.VISIBLE);
                }
                else
                    textviewbio.setVisibility(View.GONE);

                if (author.country != null && !author.country.isEmpty())
                {
                    textviewcountry.setText(author.country);
                    textviewcountry.setVisibility(View.VISIBLE);
                }
                else
                    textviewcountry.setVisibility(View.GONE);

                // The creative badge shows for any authorization above 0.
                if(author.authorization > 0)
                    imageviewusercreative.setVisibility(View.VISIBLE);
                else
                    imageviewusercreative.setVisibility(View.GONE);

                if (author.web != null && !author.web.isEmpty())
                {
                    textviewlink.setText(author.web);
                    textviewlink.setVisibility(View.VISIBLE);
                }
                else
                    textviewlink.setVisibility(View.GONE);

                // Counts the visible social links; the whole social row is hidden when none is
                // set.
                int socialnetwork = 0;
                if(author.facebook != null && !author.facebook.isEmpty())
                {
                    textviewfacebook.setVisibility(View.VISIBLE);
                    socialnetwork++;
                }
                else
                    textviewfacebook.setVisibility(View.GONE);

                if(author.instagram != null && !author.instagram.isEmpty())
                {
                    textviewinstagram.setVisibility(View.VISIBLE);
                    socialnetwork++;
                }
                else
                    textviewinstagram.setVisibility(View.GONE);

                if(author.twitter != null && !author.twitter.isEmpty())
                {
                    textviewtwitter.setVisibility(View.VISIBLE);
                    socialnetwork++;
                }
                else
                    textviewtwitter.setVisibility(View.GONE);

                if(author.playstore != null && !author.playstore.isEmpty())
                {
                    textviewplaystore.setVisibility(View.VISIBLE);
                    socialnetwork++;
                }
                else
                    textviewplaystore.setVisibility(View.GONE);

                LinearLayout linearlayout_social = findViewById(R.id.linearlayout_social);
                if(socialnetwork > 0)
                    linearlayout_social.setVisibility(View.VISIBLE);
                else
                    linearlayout_social.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_authorlayout", e.getMessage(), 0, true, activitystatus);
        }
    }

    private void inizialize_cachecountfollower()
    {
        try
        {
            // Reads the cached follower count as plain text, draws it, and stamps the count
            // section with the file's time.
            File cachefile = new File(CACHEFILEPATH_USERCOUNTFOLLOWER);
            if(cachefile.exists())
            {
                FileInputStream fis = new FileInputStream(cachefile);
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fis));
                StringBuffer stringbuffer = new StringBuffer();
                String row = null;
                while((row = bufferedreader.readLine())!=null)
                    stringbuffer.append(row);
                bufferedreader.close();
                fis.close();
                String returnstring = stringbuffer.toString();

                inizialize_countfollowerint(returnstring);
                inizialize_countfollowerlayout();
                // Stamping with the file time means an old cache still lets onResume fetch once
                // serverurl_refresh has passed since the file was written.
                refresh_inizializecountfollower = cachefile.lastModified();
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_cachecountfollower", e.getMessage(), 1, false, activitystatus);
        }
    }

    private void update_cachecountfollower()
    {
        try
        {
            // Writes the in-memory count as text to the count cache and stamps the section with
            // the new file time. It runs after an immediate change or its undo, so the cache
            // matches what the screen shows.
            File folder = new File(CACHEFOLDERPATH_USER);
            if(!folder.exists())
                folder.mkdirs();

            File cachefile = new File(CACHEFILEPATH_USERCOUNTFOLLOWER);
            if(cachefile.exists())
                cachefile.delete();
            cachefile.createNewFile();

            FileOutputStream fos = new FileOutputStream(cachefile);
            OutputStreamWriter outputstreamwriterfile = new OutputStreamWriter(fos);
            outputstreamwriterfile.append(String.valueOf(countfollower));
            outputstreamwriterfile.close();
            fos.flush();
            fos.close();
            // The stamp follows the write, so the section counts as freshly loaded.
            refresh_inizializecountfollower = cachefile.lastModified();
        }
        catch (Exception e)
        {
            new ClsError().add_error(this, "AuthorActivity", "update_cachecountfollower", e.getMessage(), 1, false, activitystatus);
        }
    }

    private boolean run_inizializecountfollower()
    {
        try
        {
            // Posts the author id to check_countfollower.php, parses the plain integer reply and
            // caches the reply text.
            String requesturl = getResources().getString(R.string.serverurl_phpfollower)+"check_countfollower.php";
            String requestbody = "control=" + CONTROL + "&user=" + author.id;

            HttpURLConnection urlconnection = (HttpURLConnection) new URL(requesturl).openConnection();
            urlconnection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            urlconnection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            urlconnection.setDoInput(true);
            urlconnection.setDoOutput(true);
            urlconnection.setRequestMethod("POST");

            OutputStreamWriter outputstreamwriter = new OutputStreamWriter(urlconnection.getOutputStream());
            outputstreamwriter.write(requestbody);
            outputstreamwriter.flush();
            outputstreamwriter.close();

            BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));
            StringBuffer stringbuffer = new StringBuffer();
            String row = null;
            while((row = bufferedreader.readLine())!=null)
                stringbuffer.append(row);
            bufferedreader.close();
            urlconnection.disconnect();
            String returnstring = stringbuffer.toString();

            // The reply is cached even when it is not a number.
            boolean returnboolean = inizialize_countfollowerint(returnstring);

            try
            {
                File folder = new File(CACHEFOLDERPATH_USER);
                if(!folder.exists())
                    folder.mkdirs();

                File cachefile = new File(CACHEFILEPATH_USERCOUNTFOLLOWER);
                if(cachefile.exists())
                    cachefile.delete();
                cachefile.createNewFile();

                FileOutputStream fos = new FileOutputStream(cachefile);
                OutputStreamWriter outputstreamwriterfile = new OutputStreamWriter(fos);
                outputstreamwriterfile.append(returnstring);
                outputstreamwriterfile.close();
                fos.flush();
                fos.close();
            }
            catch (Exception e)
            {
                new ClsError().add_error(this, "AuthorActivity", "run_inizializecountfollower", e.getMessage(), 1, false, activitystatus);
            }

            return returnboolean;
        }
        catch (Exception e)
        {
            new ClsError().add_error(this, "AuthorActivity", "run_inizializecountfollower", e.getMessage(), 1, false, activitystatus);
            return false;
        }
    }

    private boolean inizialize_countfollowerint(String returnstring)
    {
        try
        {
            // Parses the whole reply as an int: "12" sets countfollower to 12, while non-numeric
            // or empty text returns false and keeps the old count.
            countfollower = Integer.parseInt(returnstring);
            return true;
        }
        catch (Exception e)
        {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_countfollowerint", e.getMessage(), 1, false, activitystatus);
            return false;
        }
    }

    private void inizialize_countfollowerlayout() {

        try {

            // Counts above 999 are shown in thousands with at most one decimal: 1530 becomes "1.5
            // K", 12000 becomes "12 K", and 999 stays "999".
            if (countfollower > 999) {
                double number = (double) countfollower / 1000;
                DecimalFormat df = new DecimalFormat("0.#");
                String value = df.format(number) + " K";
                textviewfans.setText(value);
            } else {
                textviewfans.setText(String.valueOf(countfollower));
            }

        } catch (Exception e) {
            new ClsError().add_error(this,"AuthorActivity", "inizialize_countfollowerlayout",e.getMessage(),0, true, activitystatus);
        }

    }

    private void inizialize_cachecountfollowersingle() {

        try {

            // Reads the single-follower cache, but only when countfollower is exactly 1.
            File file = new File(CACHEFILEPATH_USERCOUNTFOLLOWERSINGLE);

            if (file.exists()) {

                // Any other count makes the stored follower irrelevant, so the file is deleted.
                if (countfollower == 1) {
                    FileInputStream fis = new FileInputStream(file);
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
                    StringBuffer stringBuffer = new StringBuffer();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuffer.append(line);
                    }
                    bufferedReader.close();
                    fis.close();
                    String cache_data = stringBuffer.toString();

                    inizialize_countfollowersingleint(cache_data);
                } else {
                    file.delete();
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_cachecountfollowersingle", e.getMessage(), 1, false, activitystatus);
        }

    }

    private boolean run_inizializecountfollowersingle() {

        boolean isok = false;

        try {

            // Fetches get_followersuser.php for the author and parses its first entry. The reply
            // is cached only when the field holds a user; otherwise the cache file is removed.
            String postURL = getResources().getString(R.string.serverurl_phpfollower) + "get_followersuser.php";
            String postData = "control=" + CONTROL + "&user=" + author.id ;

            HttpURLConnection conn;
            URL url = new URL(postURL);

            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            conn.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");

            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
            writer.write(postData);

            writer.flush();
            writer.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            StringBuffer stringBuffer = new StringBuffer();
            String line;

            while ((line = reader.readLine()) != null) {
                stringBuffer.append(line);
            }

            reader.close();
            conn.disconnect();

            String server_data = stringBuffer.toString();
            // The parse result is the return value; cache handling below cannot change it.
            isok = inizialize_countfollowersingleint(server_data);

            try {

                // A non-null field, such as after a non-empty list, is cached as the raw reply.
                if (user_countfollowersingle != null) {

                    File file_dir= new File(CACHEFOLDERPATH_USER);

                    if (!file_dir.exists()) {
                        file_dir.mkdirs();
                    }

                    File file_file= new File(CACHEFILEPATH_USERCOUNTFOLLOWERSINGLE);

                    if (file_file.exists()) {
                        file_file.delete();
                    }

                    file_file.createNewFile();

                    FileOutputStream fos = new FileOutputStream(file_file);
                    OutputStreamWriter osw = new OutputStreamWriter(fos);
                    osw.append(server_data);
                    osw.close();
                    fos.flush();
                    fos.close();
                } else {
                    // A null field, such as after an empty list, removes the stored single
                    // follower.
                    File file= new File(CACHEFILEPATH_USERCOUNTFOLLOWERSINGLE);
                    if (file.exists()) {
                        file.delete();
                    }
                }

            } catch (Exception e) {
                new ClsError().add_error(this, "AuthorActivity", "run_inizializecountfollowersingle", e.getMessage(), 1, false, activitystatus);
            }

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "run_inizializecountfollowersingle", e.getMessage(), 1, false, activitystatus);
        }

        return isok;
    }

    private boolean inizialize_countfollowersingleint(String data) {

        boolean isok = false;

        try {

            // Builds user_countfollowersingle from the first array entry.
            JSONArray jsonArray = new JSONArray(data);

            // An empty array sets the field to null and still counts as success.
            if (jsonArray.length() > 0) {

                JSONObject jsonObject = jsonArray.getJSONObject(0);
                user_countfollowersingle = new ClsUser();
                user_countfollowersingle.id = jsonObject.getString("id");
                user_countfollowersingle.displayname = jsonObject.getString("displayname");
                user_countfollowersingle.familyname = jsonObject.getString("familyname");
                user_countfollowersingle.givenname = jsonObject.getString("givenname");
                user_countfollowersingle.email = jsonObject.getString("email");
                user_countfollowersingle.photo = jsonObject.getString("photo");
                user_countfollowersingle.country = jsonObject.getString("country");
                user_countfollowersingle.bio = jsonObject.getString("bio");
                user_countfollowersingle.playstore = jsonObject.getString("playstore");
                user_countfollowersingle.instagram = jsonObject.getString("instagram");
                user_countfollowersingle.twitter = jsonObject.getString("twitter");
                user_countfollowersingle.facebook = jsonObject.getString("facebook");
                user_countfollowersingle.googleplus = jsonObject.getString("googleplus");
                user_countfollowersingle.web = jsonObject.getString("web");
                user_countfollowersingle.authorization = jsonObject.getInt("authorization");
                user_countfollowersingle.banned = jsonObject.getInt("banned");
                user_countfollowersingle.backgroundgradient = jsonObject.getInt("backgroundgradient");
                user_countfollowersingle.backgroundcolorstart = jsonObject.getInt("backgroundcolorstart");
                user_countfollowersingle.backgroundcolorend = jsonObject.getInt("backgroundcolorend");
                user_countfollowersingle.creativename = jsonObject.getString("creativename");
                user_countfollowersingle.creativephoto = jsonObject.getString("creativephoto");
            } else {
                user_countfollowersingle = null;
            }

            // Reached for both a filled entry and an empty list; only exceptions give false.
            isok = true;

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_countfollowersingleint", e.getMessage(), 1, false, activitystatus);
            isok = false;
        }

        return isok;
    }

    private void inizialize_cachecountfollowing() {

        try {

            // Reads the cached following count, draws it and stamps the section with the file's
            // time.
            File file = new File(CACHEFILEPATH_USERCOUNTFOLLOWING);

            if (file.exists()) {

                FileInputStream fis = new FileInputStream(file);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
                StringBuffer stringBuffer = new StringBuffer();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuffer.append(line);
                }
                bufferedReader.close();
                fis.close();
                String cache_data = stringBuffer.toString();

                inizialize_countfollowingint(cache_data);
                inizialize_countfollowinglayout();

                // As with followers, the file time becomes the stamp that onResume measures from.
                refresh_inizializecountfollowing = file.lastModified();

            }

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_cachecountfollowing", e.getMessage(), 1, false, activitystatus);
        }

    }

    private boolean run_inizializecountfollowing() {

        boolean isok = false;

        try {

            // Posts the author id to check_countfollowing.php, parses the integer reply and caches
            // the reply text.
            String postURL = getResources().getString(R.string.serverurl_phpfollower) + "check_countfollowing.php";
            String postData = "control=" + CONTROL + "&user=" + author.id;

            HttpURLConnection conn;
            URL url = new URL(postURL);

            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            conn.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");

            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
            writer.write(postData);

            writer.flush();
            writer.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            StringBuffer stringBuffer = new StringBuffer();
            String line;

            while ((line = reader.readLine()) != null) {
                stringBuffer.append(line);
            }

            reader.close();
            conn.disconnect();

            String server_data = stringBuffer.toString();
            // The parse result is what the runnable sees; the cache write is separate.
            isok = inizialize_countfollowingint(server_data);

            try {

                File file_dir= new File(CACHEFOLDERPATH_USER);
                if (!file_dir.exists()) {
                    file_dir.mkdirs();
                }

                File file_file= new File(CACHEFILEPATH_USERCOUNTFOLLOWING);
                if (file_file.exists()) {
                    file_file.delete();
                }

                file_file.createNewFile();

                FileOutputStream fos = new FileOutputStream(file_file);
                OutputStreamWriter osw = new OutputStreamWriter(fos);
                osw.append(server_data);
                osw.close();
                fos.flush();
                fos.close();

            } catch (Exception e) {
                new ClsError().add_error(this, "AuthorActivity", "run_inizializecountfollowing", e.getMessage(), 1, false, activitystatus);
            }

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "run_inizializecountfollowing", e.getMessage(), 1, false, activitystatus);
        }

        return isok;
    }

    private boolean inizialize_countfollowingint(String data) {

        boolean isok = false;

        try {

            // "3" sets the count to 3; non-numeric text returns false and keeps the old value.
            countfollowing = Integer.parseInt(data);
            isok = true;

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_countfollowingint", e.getMessage(), 1, false, activitystatus);
            isok = false;
        }

        return isok;
    }

    private void inizialize_countfollowinglayout() {

        try {

            // Same thousands format as the fans count: 2000 becomes "2 K".
            if (countfollowing > 999) {
                double number = (double) countfollowing / 1000;
                DecimalFormat df = new DecimalFormat("0.#");
                String value = df.format(number) + " K";
                textviewfriends.setText(value);
            } else {
                textviewfriends.setText(String.valueOf(countfollowing));
            }

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_countfollowinglayout", e.getMessage(), 0, true, activitystatus);
        }

    }

    private void inizialize_cachecountfollowingsingle() {

        try {

            File file = new File(CACHEFILEPATH_USERCOUNTFOLLOWINGSINGLE);

            if (file.exists()) {

                // The single followed-user cache is read only for a following count of exactly 1
                // and deleted otherwise.
                if (countfollowing == 1) {
                    FileInputStream fis = new FileInputStream(file);
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
                    StringBuffer stringBuffer = new StringBuffer();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuffer.append(line);
                    }
                    bufferedReader.close();
                    fis.close();
                    String cache_data = stringBuffer.toString();

                    inizialize_countfollowingsingleint(cache_data);
                } else {
                    file.delete();
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_cachecountfollowingsingle", e.getMessage(), 1, false, activitystatus);
        }

    }

    private boolean run_inizializecountfollowingsingle() {

        boolean isok = false;

        try {

            // Fetches get_followingsuser.php and parses its first entry; it caches the reply only
            // when a user results and otherwise removes the file.
            String postURL = getResources().getString(R.string.serverurl_phpfollower) + "get_followingsuser.php";
            String postData = "control=" + CONTROL + "&user=" + author.id ;

            HttpURLConnection conn;
            URL url = new URL(postURL);

            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            conn.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");

            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
            writer.write(postData);

            writer.flush();
            writer.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            StringBuffer stringBuffer = new StringBuffer();
            String line;

            while ((line = reader.readLine()) != null) {
                stringBuffer.append(line);
            }

            reader.close();
            conn.disconnect();

            String server_data = stringBuffer.toString();
            isok = inizialize_countfollowingsingleint(server_data);

            try {

                // Caches the raw reply only while the field holds a user.
                if (user_countfollowingsingle != null) {

                    File file_dir= new File(CACHEFOLDERPATH_USER);
                    if (!file_dir.exists()) {
                        file_dir.mkdirs();
                    }

                    File file_file= new File(CACHEFILEPATH_USERCOUNTFOLLOWINGSINGLE);

                    if (file_file.exists()) {
                        file_file.delete();
                    }

                    file_file.createNewFile();

                    FileOutputStream fos = new FileOutputStream(file_file);
                    OutputStreamWriter osw = new OutputStreamWriter(fos);
                    osw.append(server_data);
                    osw.close();
                    fos.flush();
                    fos.close();
                } else {
                    // A null field removes any stored single followed user.
                    File file= new File(CACHEFILEPATH_USERCOUNTFOLLOWINGSINGLE);
                    if (file.exists()) {
                        file.delete();
                    }
                }

            } catch (Exception e) {
                new ClsError().add_error(this, "AuthorActivity", "run_inizializecountfollowingsingle", e.getMessage(), 1, false, activitystatus);
            }

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "run_inizializecountfollowingsingle", e.getMessage(), 1, false, activitystatus);
        }

        return isok;
    }

    private boolean inizialize_countfollowingsingleint(String data) {

        boolean isok = false;

        try {

            JSONArray jsonArray = new JSONArray(data);

            // An empty array sets the field to null and still counts as success.
            if (jsonArray.length() > 0) {

                JSONObject jsonObject = jsonArray.getJSONObject(0);
                user_countfollowingsingle = new ClsUser();
                user_countfollowingsingle.id = jsonObject.getString("id");
                user_countfollowingsingle.displayname = jsonObject.getString("displayname");
                user_countfollowingsingle.familyname = jsonObject.getString("familyname");
                user_countfollowingsingle.givenname = jsonObject.getString("givenname");
                user_countfollowingsingle.email = jsonObject.getString("email");
                user_countfollowingsingle.photo = jsonObject.getString("photo");
                user_countfollowingsingle.country = jsonObject.getString("country");
                user_countfollowingsingle.bio = jsonObject.getString("bio");
                user_countfollowingsingle.playstore = jsonObject.getString("playstore");
                user_countfollowingsingle.instagram = jsonObject.getString("instagram");
                user_countfollowingsingle.twitter = jsonObject.getString("twitter");
                user_countfollowingsingle.facebook = jsonObject.getString("facebook");
                user_countfollowingsingle.googleplus = jsonObject.getString("googleplus");
                user_countfollowingsingle.web = jsonObject.getString("web");
                user_countfollowingsingle.authorization = jsonObject.getInt("authorization");
                user_countfollowingsingle.banned = jsonObject.getInt("banned");
                user_countfollowingsingle.backgroundgradient = jsonObject.getInt("backgroundgradient");
                user_countfollowingsingle.backgroundcolorstart = jsonObject.getInt("backgroundcolorstart");
                user_countfollowingsingle.backgroundcolorend = jsonObject.getInt("backgroundcolorend");
                user_countfollowingsingle.creativename = jsonObject.getString("creativename");
                user_countfollowingsingle.creativephoto = jsonObject.getString("creativephoto");
            } else {
                user_countfollowingsingle = null;
            }

            isok = true;

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_countfollowingsingleint", e.getMessage(), 1, false, activitystatus);
            isok = false;
        }

        return isok;
    }

    private void inizialize_cachefollower() {

        try {

            // Reads the cached follow state ("0" or a positive number), updates the button and
            // stamps the section.
            File file = new File(CACHEFILEPATH_USERFOLLOWER);

            if (file.exists()) {

                FileInputStream fis = new FileInputStream(file);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
                StringBuffer stringBuffer = new StringBuffer();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuffer.append(line);
                }
                bufferedReader.close();
                fis.close();
                String cache_data = stringBuffer.toString();

                inizialize_followerint(cache_data);
                inizialize_followerlayout();

                // The file time becomes the follow-state stamp.
                refresh_inizializefollower = file.lastModified();

            }

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_cachefollower", e.getMessage(), 1, false, activitystatus);
        }

    }

    private boolean run_inizializefollower() {

        boolean isok = false;

        try {

            // Reads whether the signed-in viewer follows the author from check_follower.php, which
            // answers with a number. When signed out, it sets false and succeeds without a
            // request.
            if (signin.get_signedin()) {

                String postURL = getResources().getString(R.string.serverurl_phpfollower) + "check_follower.php";
                // Sends the viewer id as user and the author id as userfollowing.
                String postData = "control=" + CONTROL + "&user=" + signin.get_id() + "&userfollowing=" + author.id;

                HttpURLConnection conn;
                URL url = new URL(postURL);

                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                conn.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");

                OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                writer.write(postData);

                writer.flush();
                writer.close();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                StringBuffer stringBuffer = new StringBuffer();
                String line;

                while ((line = reader.readLine()) != null) {
                    stringBuffer.append(line);
                }

                reader.close();
                conn.disconnect();

                String server_data = stringBuffer.toString();
                // Parses before caching; the raw reply is stored either way.
                isok = inizialize_followerint(server_data);

                try {

                    // Rebuilds the per-viewer path if check_intent left it unset, for instance
                    // when the viewer was signed out at that time.
                    if (CACHEFILEPATH_USERFOLLOWER == null || CACHEFILEPATH_USERFOLLOWER.isEmpty()) {
                        CACHEFILEPATH_USERFOLLOWER = CACHEFOLDERPATH_USER + "USERFOLLOWER_" + signin.get_id() + "_" + author.id;
                    }

                    File file_dir= new File(CACHEFOLDERPATH_USER);

                    if (!file_dir.exists()) {
                        file_dir.mkdirs();
                    }

                    File file_file= new File(CACHEFILEPATH_USERFOLLOWER);

                    if (file_file.exists()) {
                        file_file.delete();
                    }

                    file_file.createNewFile();

                    FileOutputStream fos = new FileOutputStream(file_file);
                    OutputStreamWriter osw = new OutputStreamWriter(fos);
                    osw.append(server_data);
                    osw.close();
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    new ClsError().add_error(this, "AuthorActivity", "run_inizializefollower", e.getMessage(), 1, false, activitystatus);
                }
            } else {
                // A signed-out viewer never follows, and true stops the runnable from retrying.
                authorfollower = false;
                isok = true;
            }

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "run_inizializefollower", e.getMessage(), 1, false, activitystatus);
        }

        return isok;
    }

    private boolean inizialize_followerint(String data) {

        boolean isok = false;

        try {

            // Any positive number means following: "0" gives false and "3" gives true. Non-numeric
            // text returns false and leaves authorfollower unchanged.
            int follower =  Integer.parseInt(data);

            if (follower > 0) {
                authorfollower = true;
            } else {
                authorfollower = false;
            }

            isok = true;

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_followerint", e.getMessage(), 1, false, activitystatus);
            isok = false;
        }

        return isok;
    }

    private void inizialize_followerlayout() {

        try {

            // The label shows the action the next tap will take: unfollowing while following,
            // follow otherwise.
            if (authorfollower) {
                buttonaddremovefollow.setText(getResources().getString(R.string.unfollowing));
            } else {
                buttonaddremovefollow.setText(getResources().getString(R.string.follow));
            }

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_followerlayout", e.getMessage(), 0, true, activitystatus);
        }

    }

    private boolean run_insertfollower() {

        try {

            // Asks insert_follower.php to record the follow. Only the exact reply "Ok" counts;
            // then the state is set through inizialize_followerint("1") and the follower cache is
            // rewritten with "1". A signed-out viewer gets true with no request.
            if (signin.get_signedin()) {

                String phpfile_url = this.getResources().getString(R.string.serverurl_phpfollower) + "insert_follower.php";            //php file url
                String phpfile_postdata = "control=" + this.CONTROL + "&user=" + this.signin.get_id() + "&userfollowing=" + this.author.id;            //php parameters
                URL phpfile = new URL(phpfile_url);            //php url

                HttpURLConnection connection = (HttpURLConnection) phpfile.openConnection();            //create http connection to the php file
                connection.setConnectTimeout(this.getResources().getInteger(R.integer.serverurl_timeout));         //set the connect timeout
                connection.setReadTimeout(this.getResources().getInteger(R.integer.serverurl_timeout));        //set the read timeout
                connection.setDoInput(true);            //the connection can read the result
                connection.setDoOutput(true);           //the connection can send parameters
                connection.setRequestMethod("POST");            //set method to post

                //send parameters to php file
                OutputStreamWriter outputstreamwriter = new OutputStreamWriter(connection.getOutputStream());
                outputstreamwriter.write(phpfile_postdata);
                outputstreamwriter.flush();
                outputstreamwriter.close();

                //read back result
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                StringBuffer sb = new StringBuffer();
                while ((line = bufferedreader.readLine()) != null) {            //until there is something to read
                    sb.append(line);           //transfer result to String Buffer
                }
                bufferedreader.close();
                connection.disconnect();

                // Comparison is exact, so a reply with extra text or different case fails this
                // try.
                if (sb.toString().equals("Ok")) {           //if php api returns Ok
                    boolean success = inizialize_followerint("1");          //update the follower state

                    try {

                        //create/update local user follower cache

                        if (this.CACHEFILEPATH_USERFOLLOWER == null || this.CACHEFILEPATH_USERFOLLOWER.isEmpty()) {
                            this.CACHEFILEPATH_USERFOLLOWER = this.CACHEFOLDERPATH_USER + "USERFOLLOWER_" + this.signin.get_id() + "_" + this.author.id;
                        }

                        File directory_userfollower = new File(this.CACHEFOLDERPATH_USER);         //take the folder using the path
                        if (!directory_userfollower.exists()) {          //if the folder doesn't exist
                            directory_userfollower.mkdirs();            //create the folder
                        }

                        File file_userfollower = new File(this.CACHEFILEPATH_USERFOLLOWER);
                        if (file_userfollower.exists()) {           //if the local cache file already exists
                            file_userfollower.delete();            //delete local cache file
                        }

                        file_userfollower.createNewFile();          //create the new local cache file
                        FileOutputStream stream = new FileOutputStream(file_userfollower);          //take the stream of local cache file
                        OutputStreamWriter streamwriter = new OutputStreamWriter(stream);           //create the stream writer of local cache file
                        streamwriter.append("1");            //write follower state
                        streamwriter.close();            //close the stream writer
                        stream.flush();          //flush the stream
                        stream.close();          //close the stream

                    } catch (Exception err) {
                        new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "run_insertfollower", err.getMessage(), 1, false, this.activitystatus);
                    }
                    // The cache write's own failure is reported but does not change the result.
                    return success;

                } else {
                    // Any other reply fails this try; the runnable retries once and then the
                    // Handler undoes the tap.
                    return false;
                }

            } else {
                // Signed out: the follow state is false and the method falls through to return
                // true.
                this.authorfollower = false;
            }

            return true;

        } catch (Exception err) {
            new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "run_insertfollower", err.getMessage(), 2, false, this.activitystatus);
            return false;
        }
    }

    private boolean run_removefollower() {

        try {

            if (this.signin.get_signedin()) {

                // Unfollow counterpart: remove_follower.php must answer "Ok", and then the state
                // and the cache both become "0".
                String phpfile_url = this.getResources().getString(R.string.serverurl_phpfollower) + "remove_follower.php";            //php file url
                String phpfile_postdata = "control=" + this.CONTROL + "&user=" + this.signin.get_id() + "&userfollowing=" + this.author.id;            //php parameters
                URL phpfile = new URL(phpfile_url);            //php url

                HttpURLConnection connection = (HttpURLConnection) phpfile.openConnection();            //create http connection to the php file
                connection.setConnectTimeout(this.getResources().getInteger(R.integer.serverurl_timeout));         //set the connect timeout
                connection.setReadTimeout(this.getResources().getInteger(R.integer.serverurl_timeout));        //set the read timeout
                connection.setDoInput(true);            //the connection can read the result
                connection.setDoOutput(true);           //the connection can send parameters
                connection.setRequestMethod("POST");            //set method to post

                //send parameters to php file
                OutputStreamWriter outputstreamwriter = new OutputStreamWriter(connection.getOutputStream());
                outputstreamwriter.write(phpfile_postdata);
                outputstreamwriter.flush();
                outputstreamwriter.close();

                //read back result
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                StringBuffer sb = new StringBuffer();
                while ((line = bufferedreader.readLine()) != null) {            //until there is something to read
                    sb.append(line);           //transfer result to String Buffer
                }
                bufferedreader.close();
                connection.disconnect();

                if (sb.toString().equals("Ok")) {           //if php api returns Ok
                    boolean success = inizialize_followerint("0");          //update the follower state

                    try {

                        //create/update local user follower cache

                        if (this.CACHEFILEPATH_USERFOLLOWER == null || this.CACHEFILEPATH_USERFOLLOWER.isEmpty()) {
                            this.CACHEFILEPATH_USERFOLLOWER = this.CACHEFOLDERPATH_USER + "USERFOLLOWER_" + this.signin.get_id() + "_" + this.author.id;
                        }

                        File directory_userfollower = new File(this.CACHEFOLDERPATH_USER);         //take the folder using the path
                        if (!directory_userfollower.exists()) {          //if the folder doesn't exist
                            directory_userfollower.mkdirs();            //create the folder
                        }

                        File file_userfollower = new File(this.CACHEFILEPATH_USERFOLLOWER);
                        if (file_userfollower.exists()) {           //if the local cache file already exists
                            file_userfollower.delete();            //delete local cache file
                        }

                        file_userfollower.createNewFile();          //create the new local cache file
                        FileOutputStream stream = new FileOutputStream(file_userfollower);          //take the stream of local cache file
                        OutputStreamWriter streamwriter = new OutputStreamWriter(stream);           //create the stream writer of local cache file
                        streamwriter.append("0");            //write follower state
                        streamwriter.close();            //close the stream writer
                        stream.flush();          //flush the stream
                        stream.close();          //close the stream

                    } catch (Exception err) {
                        new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "run_removefollower", err.getMessage(), 1, false, this.activitystatus);
                    }
                    // The result comes from the state update, not from the cache write.
                    return success;

                } else {
                    // A non-"Ok" reply fails the try, which leads to a retry and then to
                    // handler_removefollower's undo.
                    return false;
                }

            } else {
                // Signed out: the follow state is cleared and the method returns true without a
                // request.
                this.authorfollower = false;
            }

            return true;

        } catch (Exception err) {
            new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "run_removefollower", err.getMessage(), 2, false, this.activitystatus);
            return false;
        }
    }

    private Runnable runnable_insertnotificationfollower(final int type) {
        // Returns a new Runnable on each call so the type is bound to it: 1 after a follow, 2
        // after an unfollow. It tries once more after serverurl_sleep and has no Handler, because
        // nothing on screen depends on it.
        return new Runnable() {
            @Override
            public void run() {
                try {

                    if (!run_insertnotificationfollower(type)) {            //if insertion fails
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));         //set standby
                        run_insertnotificationfollower(type);              //make another call to the function
                    }

                } catch (Exception err) {
                    new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "runnable_insertnotificationfollower", err.getMessage(), 1, false, activitystatus);
                }
            }
        };
    }

    private boolean run_insertnotificationfollower(int type) {

        try {

            // Sends the follow notification from the viewer to the author. It returns true without
            // a request when signed out or when viewers look at their own profile, so the caller
            // does not retry. Once a request completes, the reply body is not examined.
            if (signin.get_signedin() && !this.signin.get_id().equals(this.author.id)) {

                // Sender name priority matches the profile header: creativename, displayname,
                // familyname, givenname, else empty.
                String senderdisplaynameuser = null;
                if (this.signin.get_creativename() != null && !this.signin.get_creativename().isEmpty()) {
                    senderdisplaynameuser = this.signin.get_creativename();
                }
                if (senderdisplaynameuser == null && this.signin.get_displayname() != null && !this.signin.get_displayname().isEmpty()) {
                    senderdisplaynameuser = this.signin.get_displayname();
                }
                if (senderdisplaynameuser == null && this.signin.get_familyname() != null && !this.signin.get_familyname().isEmpty()) {
                    senderdisplaynameuser = this.signin.get_familyname();
                }
                if (senderdisplaynameuser == null && this.signin.get_givenname() != null && !this.signin.get_givenname().isEmpty()) {
                    senderdisplaynameuser = this.signin.get_givenname();
                }
                if (senderdisplaynameuser == null) {
                    senderdisplaynameuser = "";
                }

                // Photo rule: a real creative photo wins; the text "null" stops the fallback and
                // sends no photo; otherwise the account photo is used unless it is empty or
                // "null".
                boolean found = false;
                String senderphotouser = "";

                if (this.signin.get_creativephoto() != null) {
                    if (!this.signin.get_creativephoto().equals("null")) {
                        if (!this.signin.get_creativephoto().equals("photo") && !this.signin.get_creativephoto().isEmpty()) {
                            found = true;
                            senderphotouser = this.signin.get_creativephoto();
                        }
                    } else {            //creative photo explicitly removed: send no photo
                        found = true;
                        senderphotouser = "";
                    }
                }
                if (!found) {
                    // Fallback to the account photo runs only when the creative photo decided
                    // nothing.
                    if (this.signin.get_photo() != null && !this.signin.get_photo().equals("null") && !this.signin.get_photo().isEmpty()) {
                        senderphotouser = this.signin.get_photo();
                    }
                }

                // message and extra are sent as empty strings.
                String message = "";
                String extra = "";

                String phpfile_url = this.getResources().getString(R.string.serverurl_phpnotification) + "insert_notification.php";            //php file url
                // Only the name and photo are URL-encoded, since they may hold spaces or symbols;
                // the ids and the type go in as they are.
                String phpfile_postdata = "control=" + this.CONTROL + "&type=" + type + "&message=" + message + "&extra=" + extra +
                        "&senderiduser=" + this.signin.get_id() + "&senderdisplaynameuser=" + URLEncoder.encode(senderdisplaynameuser, "UTF-8") + "&senderphotouser=" + URLEncoder.encode(senderphotouser, "UTF-8") + "&recipientiduser=" + this.author.id;            //php parameters
                URL phpfile = new URL(phpfile_url);            //php url

                HttpURLConnection connection = (HttpURLConnection) phpfile.openConnection();            //create http connection to the php file
                connection.setConnectTimeout(this.getResources().getInteger(R.integer.serverurl_timeout));         //set the connect timeout
                connection.setReadTimeout(this.getResources().getInteger(R.integer.serverurl_timeout));        //set the read timeout
                connection.setDoInput(true);            //the connection can read the result
                connection.setDoOutput(true);           //the connection can send parameters
                connection.setRequestMethod("POST");            //set method to post

                //send parameters to php file
                OutputStreamWriter outputstreamwriter = new OutputStreamWriter(connection.getOutputStream());
                outputstreamwriter.write(phpfile_postdata);
                outputstreamwriter.flush();
                outputstreamwriter.close();

                //read back result
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                StringBuffer sb = new StringBuffer();
                while ((line = bufferedreader.readLine()) != null) {            //until there is something to read
                    sb.append(line);           //transfer result to String Buffer
                }
                // The reply is read to the end and then discarded.
                bufferedreader.close();
                connection.disconnect();

            } else {
                // A signed-out viewer or self-view counts as done.
                return true;
            }

        } catch (Exception err) {
            new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "run_insertnotificationfollower", err.getMessage(), 1, false, this.activitystatus);
            return false;
        }

        // Any request that completes returns true.
        return true;
    }

    private void ban_user()
    {

        try {

            // Shows the progress dialog only while the activity is alive; the worker starts either
            // way, and handler_banuser closes the dialog.
            if (this.activitystatus < 2) {

                //show alert dialog progressbar
                this.circularprogressbar_alertdialogprogressbar.stopAnimation();             //clear any previous animation
                this.circularprogressbar_alertdialogprogressbar.resetAnimation();            //clear any previous animation
                this.circularprogressbar_alertdialogprogressbar.setIndeterminate(true);            //set indeterminate
                this.circularprogressbar_alertdialogprogressbar.startAnimation();            //start circle animation
                this.textviewprogress_alertdialogprogressbar.setText("");
                this.textviewmessage_alertdialogprogressbar.setText(this.getResources().getString(R.string.progress));
                this.alertdialogprogressbar.show();          //show alert dialog
            }

            //execute asynchronous external function using thread
            Thread threadban = new Thread(runnable_banuser);        //take thread
            // The ban runs on its own thread so the long chain of requests and FTPS deletions
            // never blocks the main thread.
            threadban.start();          //start thread

        } catch (Exception err) {
            new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "ban_user", err.getMessage(), 2, true, this.activitystatus);
        }

    }

    /**
     * Bans the author: calls the server scripts in turn to ban the user and remove that user's
     * wallpapers, ringtones, homescreens, favorites, likes, followers and notifications, deleting
     * the matching files (and the user photo) over FTP. Any failure is reported through ClsError.
     */
    private boolean run_banuser() {
        try {

            // Step 1: ban_user.php must answer "Ok". Any other reply is logged and ends the
            // sequence with false before any content is touched.
            URL url1 = new URL(getResources().getString(R.string.serverurl_phpuser) + "ban_user.php");
            String data1 = "control=" + CONTROL +
                    "&id=" + author.id;

            HttpURLConnection conn1 = (HttpURLConnection)url1.openConnection();
            conn1.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            conn1.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            conn1.setDoInput(true);
            conn1.setDoOutput(true);
            conn1.setRequestMethod("POST");

            OutputStreamWriter wr1 = new OutputStreamWriter(conn1.getOutputStream());
            wr1.write(data1);
            wr1.flush();
            wr1.close();

            BufferedReader rd1 = new BufferedReader(new InputStreamReader(conn1.getInputStream()));
            String line1;
            StringBuffer sb1 = new StringBuffer();

            while ((line1 = rd1.readLine()) != null) {
                sb1.append(line1);
            }

            rd1.close();
            conn1.disconnect();

            // Everything below runs only after the ban script accepted the id.
            if (sb1.toString().equals("Ok")) {

                // Step 2: list the author's wallpapers. The reply is a JSON array whose entries
                // give url and thumb addresses.
                URL url2 = new URL(getResources().getString(R.string.serverurl_phpwallpaper) + "get_userwallpaper.php");
                String data2 = "control=" + CONTROL +
                        "&user=" + author.id;

                HttpURLConnection conn2 = (HttpURLConnection)url2.openConnection();
                conn2.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                conn2.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                conn2.setDoInput(true);
                conn2.setDoOutput(true);
                conn2.setRequestMethod("POST");

                OutputStreamWriter wr2 = new OutputStreamWriter(conn2.getOutputStream());
                wr2.write(data2);
                wr2.flush();
                wr2.close();

                BufferedReader rd2 = new BufferedReader(new InputStreamReader(conn2.getInputStream()));
                String line2;
                StringBuffer sb2 = new StringBuffer();

                while ((line2 = rd2.readLine()) != null) {
                    sb2.append(line2);
                }

                rd2.close();
                conn2.disconnect();

                // The listing must parse; malformed text throws and the whole ban returns false
                // through the outer catch.
                JSONArray ja2 = new JSONArray(sb2.toString());

                // One pass per wallpaper, deleting both the image and its thumbnail.
                for (int i=0; i < ja2.length(); i++) {

                    JSONObject jo2 = ja2.getJSONObject(i);

                    String file = jo2.getString("url");
                    String thumb = jo2.getString("thumb");

                    // Cuts each address from its last /wallpaper/ onward to form the FTP path: an
                    // address ending in /wallpaper/abc.jpg yields /wallpaper/abc.jpg.
                    file = file.substring(file.lastIndexOf("/wallpaper/"));
                    thumb = thumb.substring(thumb.lastIndexOf("/wallpaper/"));

                    try {

                        // A fresh FTPS connection for each item, in explicit mode (isImplicit
                        // false), with the protocol, server, port and login taken from resources.
                        FTPSClient ftpsClient = new FTPSClient(getResources().getString(R.string.serverurl_ftpprotocol), false);
                        ftpsClient.connect(getResources().getString(R.string.serverurl_ftpserver), getResources().getInteger(R.integer.serverurl_ftpport));

                        // A refused login ends the whole ban with false, which makes the runnable
                        // retry from step 1.
                        if (ftpsClient.login(getResources().getString(R.string.serverurl_ftpuser), getResources().getString(R.string.serverurl_ftppassword))) {

                            try {
                                // Passive mode and binary type, then PBSZ 0 and PROT P, so the
                                // data channel is protected as well as the control channel.
                                ftpsClient.enterLocalPassiveMode();
                                ftpsClient.setFileType(FTP.BINARY_FILE_TYPE);

                                ftpsClient.execPBSZ(0);
                                ftpsClient.execPROT("P");

                                // Only paths inside /wallpaper/ without ".." segments are deleted.
                                // A false return from deleteFile, such as for a file already gone,
                                // does not stop the loop.
                                if (is_ftppath(file, "/wallpaper/")) {
                                    ftpsClient.deleteFile(file);
                                }
                                if (is_ftppath(thumb, "/wallpaper/")) {
                                    ftpsClient.deleteFile(thumb);
                                }

                                ftpsClient.logout();
                                ftpsClient.disconnect();

                            }catch (Exception e) {
                                // Errors after login are logged and the loop moves on to the next
                                // item.
                                new ClsError().add_error(this, "AuthorActivity", "run_banuser", e.getMessage(), 2, false, activitystatus);
                            }
                        }else {
                            new ClsError().add_error(this, "AuthorActivity", "run_banuser", "Ftp error", 2, false, activitystatus);
                            return false;
                        }

                    }catch (Exception e) {
                        new ClsError().add_error(this, "AuthorActivity", "run_banuser", e.getMessage(), 2, false, activitystatus);
                    }
                }

                // Step 3: the same per-file deletion for the author's ringtones, under
                // /ringtones/.
                URL url2r = new URL(getResources().getString(R.string.serverurl_phpringtones) + "get_userringtones.php");
                String data2r = "control=" + CONTROL +
                        "&user=" + author.id;

                HttpURLConnection conn2r = (HttpURLConnection)url2r.openConnection();
                conn2r.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                conn2r.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                conn2r.setDoInput(true);
                conn2r.setDoOutput(true);
                conn2r.setRequestMethod("POST");

                OutputStreamWriter wr2r = new OutputStreamWriter(conn2r.getOutputStream());
                wr2r.write(data2r);
                wr2r.flush();
                wr2r.close();

                BufferedReader rd2r = new BufferedReader(new InputStreamReader(conn2r.getInputStream()));
                String line2r;
                StringBuffer sb2r = new StringBuffer();

                while ((line2r = rd2r.readLine()) != null) {
                    sb2r.append(line2r);
                }

                rd2r.close();
                conn2r.disconnect();

                JSONArray ja2r = new JSONArray(sb2r.toString());

                for (int i=0; i < ja2r.length(); i++) {

                    JSONObject jo2r = ja2r.getJSONObject(i);

                    String file2r = jo2r.getString("url");
                    // The ringtone path is cut at the last /ringtones/, so an address ending in
                    // /ringtones/x.mp3 yields /ringtones/x.mp3.
                    file2r = file2r.substring(file2r.lastIndexOf("/ringtones/"));

                    try {

                        FTPSClient ftpsClient = new FTPSClient(getResources().getString(R.string.serverurl_ftpprotocol), false);
                        ftpsClient.connect(getResources().getString(R.string.serverurl_ftpserver), getResources().getInteger(R.integer.serverurl_ftpport));

                        if (ftpsClient.login(getResources().getString(R.string.serverurl_ftpuser), getResources().getString(R.string.serverurl_ftppassword))) {

                            try {
                                ftpsClient.enterLocalPassiveMode();
                                ftpsClient.setFileType(FTP.BINARY_FILE_TYPE);

                                ftpsClient.execPBSZ(0);
                                ftpsClient.execPROT("P");

                                // Deletes only paths inside /ringtones/ without ".." segments.
                                if (is_ftppath(file2r, "/ringtones/")) {
                                    ftpsClient.deleteFile(file2r);
                                }

                                ftpsClient.logout();
                                ftpsClient.disconnect();

                            }catch (Exception e) {
                                new ClsError().add_error(this, "AuthorActivity", "run_banuser", e.getMessage(), 2, false, activitystatus);
                            }
                        }else {
                            new ClsError().add_error(this, "AuthorActivity", "run_banuser", "Ftp error", 2, false, activitystatus);
                            return false;
                        }

                    }catch (Exception e) {
                        new ClsError().add_error(this, "AuthorActivity", "run_banuser", e.getMessage(), 2, false, activitystatus);
                    }
                }

                // Step 4: homescreens under /homescreen/; each entry may also name a
                // launcherbackup file.
                URL url2h = new URL(getResources().getString(R.string.serverurl_phphomescreen) + "get_userhomescreen.php");
                String data2h = "control=" + CONTROL +
                        "&user=" + author.id;

                HttpURLConnection conn2h = (HttpURLConnection)url2h.openConnection();
                conn2h.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                conn2h.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                conn2h.setDoInput(true);
                conn2h.setDoOutput(true);
                conn2h.setRequestMethod("POST");

                OutputStreamWriter wr2h = new OutputStreamWriter(conn2h.getOutputStream());
                wr2h.write(data2h);
                wr2h.flush();
                wr2h.close();

                BufferedReader rd2h = new BufferedReader(new InputStreamReader(conn2h.getInputStream()));
                String line2h;
                StringBuffer sb2h = new StringBuffer();

                while ((line2h = rd2h.readLine()) != null) {
                    sb2h.append(line2h);
                }

                rd2h.close();
                conn2h.disconnect();

                JSONArray ja2h = new JSONArray(sb2h.toString());

                for (int i=0; i < ja2h.length(); i++) {

                    JSONObject jo2h = ja2h.getJSONObject(i);

                    String file2h = jo2h.getString("url");

                    // The FTP path of the homescreen file starts at its last /homescreen/.
                    file2h = file2h.substring(file2h.lastIndexOf("/homescreen/"));

                    try {

                        FTPSClient ftpsClient = new FTPSClient(getResources().getString(R.string.serverurl_ftpprotocol), false);
                        ftpsClient.connect(getResources().getString(R.string.serverurl_ftpserver), getResources().getInteger(R.integer.serverurl_ftpport));

                        if (ftpsClient.login(getResources().getString(R.string.serverurl_ftpuser), getResources().getString(R.string.serverurl_ftppassword))) {

                            try {
                                ftpsClient.enterLocalPassiveMode();
                                ftpsClient.setFileType(FTP.BINARY_FILE_TYPE);

                                ftpsClient.execPBSZ(0);
                                ftpsClient.execPROT("P");

                                if (is_ftppath(file2h, "/homescreen/")) {
                                    ftpsClient.deleteFile(file2h);
                                }

                                // launcherbackup is optional: an empty string skips the second
                                // delete.
                                String file = jo2h.getString("launcherbackup");

                                if (!file.isEmpty()) {

                                    file = file.substring(file.lastIndexOf("/homescreen/"));
                                    if (is_ftppath(file, "/homescreen/")) {
                                        ftpsClient.deleteFile(file);
                                    }
                                }

                                ftpsClient.logout();
                                ftpsClient.disconnect();

                            }catch (Exception e) {
                                new ClsError().add_error(this, "AuthorActivity", "run_banuser", e.getMessage(), 2, false, activitystatus);
                            }
                        }else {
                            new ClsError().add_error(this, "AuthorActivity", "run_banuser", "Ftp error", 2, false, activitystatus);
                            return false;
                        }

                    }catch (Exception e) {
                        new ClsError().add_error(this, "AuthorActivity", "run_banuser", e.getMessage(), 2, false, activitystatus);
                    }
                }

                // Step 5 onward: a fixed chain of remove_ban scripts, each sent control and the
                // author id and each required to answer "Ok" before the next is called. The first
                // reply other than "Ok" is logged with its text and returns false, so the later
                // scripts do not run on that try.
                URL url3 = new URL(getResources().getString(R.string.serverurl_phpwallpaper) + "remove_banwallpaper.php");
                String data3 = "control=" + CONTROL +
                        "&user=" + author.id;

                HttpURLConnection conn3 = (HttpURLConnection)url3.openConnection();
                conn3.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                conn3.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                conn3.setDoInput(true);
                conn3.setDoOutput(true);
                conn3.setRequestMethod("POST");

                OutputStreamWriter wr3 = new OutputStreamWriter(conn3.getOutputStream());
                wr3.write(data3);
                wr3.flush();
                wr3.close();

                BufferedReader rd3 = new BufferedReader(new InputStreamReader(conn3.getInputStream()));
                String line3;
                StringBuffer sb3 = new StringBuffer();

                while ((line3 = rd3.readLine()) != null) {
                    sb3.append(line3);
                }

                rd3.close();
                conn3.disconnect();

                // Wallpaper records accepted; ringtone records follow.
                if (sb3.toString().equals("Ok")) {

                    // Removes the author's ringtone records.
                    URL url7r = new URL(getResources().getString(R.string.serverurl_phpringtones) + "remove_banringtones.php");
                    String data7r = "control=" + CONTROL +
                            "&user=" + author.id;

                    HttpURLConnection conn7r = (HttpURLConnection)url7r.openConnection();
                    conn7r.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                    conn7r.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                    conn7r.setDoInput(true);
                    conn7r.setDoOutput(true);
                    conn7r.setRequestMethod("POST");

                    OutputStreamWriter wr7r = new OutputStreamWriter(conn7r.getOutputStream());
                    wr7r.write(data7r);
                    wr7r.flush();
                    wr7r.close();

                    BufferedReader rd7r = new BufferedReader(new InputStreamReader(conn7r.getInputStream()));
                    String line7r;
                    StringBuffer sb7r = new StringBuffer();

                    while ((line7r = rd7r.readLine()) != null) {
                        sb7r.append(line7r);
                    }

                    rd7r.close();
                    conn7r.disconnect();

                    if (sb7r.toString().equals("Ok")) {

                        // Removes the author's homescreen records.
                        URL url7h = new URL(getResources().getString(R.string.serverurl_phphomescreen) + "remove_banhomescreen.php");
                        String data7h = "control=" + CONTROL +
                                "&user=" + author.id;

                        HttpURLConnection conn7h = (HttpURLConnection)url7h.openConnection();
                        conn7h.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                        conn7h.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                        conn7h.setDoInput(true);
                        conn7h.setDoOutput(true);
                        conn7h.setRequestMethod("POST");

                        OutputStreamWriter wr7h = new OutputStreamWriter(conn7h.getOutputStream());
                        wr7h.write(data7h);
                        wr7h.flush();
                        wr7h.close();

                        BufferedReader rd7h = new BufferedReader(new InputStreamReader(conn7h.getInputStream()));
                        String line7h;
                        StringBuffer sb7h = new StringBuffer();

                        while ((line7h = rd7h.readLine()) != null) {
                            sb7h.append(line7h);
                        }

                        rd7h.close();
                        conn7h.disconnect();

                        if (sb7h.toString().equals("Ok")) {

                            // Favorites in three calls: wallpaper, then ringtone, then homescreen.
                            URL url4 = new URL(getResources().getString(R.string.serverurl_phpfavorite) + "remove_banfavoritewallpaper.php");
                            String data4 = "control=" + CONTROL +
                                    "&user=" + author.id;

                            HttpURLConnection conn4 = (HttpURLConnection)url4.openConnection();
                            conn4.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                            conn4.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                            conn4.setDoInput(true);
                            conn4.setDoOutput(true);
                            conn4.setRequestMethod("POST");

                            OutputStreamWriter wr4 = new OutputStreamWriter(conn4.getOutputStream());
                            wr4.write(data4);
                            wr4.flush();
                            wr4.close();

                            BufferedReader rd4 = new BufferedReader(new InputStreamReader(conn4.getInputStream()));
                            String line4;
                            StringBuffer sb4 = new StringBuffer();

                            while ((line4 = rd4.readLine()) != null) {
                                sb4.append(line4);
                            }

                            rd4.close();
                            conn4.disconnect();

                            if (sb4.toString().equals("Ok")) {

                                // Ringtone favorites.
                                URL url4r = new URL(getResources().getString(R.string.serverurl_phpfavorite) + "remove_banfavoriteringtones.php");
                                String data4r = "control=" + CONTROL +
                                        "&user=" + author.id;

                                HttpURLConnection conn4r = (HttpURLConnection)url4r.openConnection();
                                conn4r.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                conn4r.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                conn4r.setDoInput(true);
                                conn4r.setDoOutput(true);
                                conn4r.setRequestMethod("POST");

                                OutputStreamWriter wr4r = new OutputStreamWriter(conn4r.getOutputStream());
                                wr4r.write(data4r);
                                wr4r.flush();
                                wr4r.close();

                                BufferedReader rd4r = new BufferedReader(new InputStreamReader(conn4r.getInputStream()));
                                String line4r;
                                StringBuffer sb4r = new StringBuffer();

                                while ((line4r = rd4r.readLine()) != null) {
                                    sb4r.append(line4r);
                                }

                                rd4r.close();
                                conn4r.disconnect();

                                if (sb4r.toString().equals("Ok")) {

                                    // Homescreen favorites.
                                    URL url4h = new URL(getResources().getString(R.string.serverurl_phpfavorite) + "remove_banfavoritehomescreen.php");
                                    String data4h = "control=" + CONTROL +
                                            "&user=" + author.id;

                                    HttpURLConnection conn4h = (HttpURLConnection)url4h.openConnection();
                                    conn4h.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                    conn4h.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                    conn4h.setDoInput(true);
                                    conn4h.setDoOutput(true);
                                    conn4h.setRequestMethod("POST");

                                    OutputStreamWriter wr4h = new OutputStreamWriter(conn4h.getOutputStream());
                                    wr4h.write(data4h);
                                    wr4h.flush();
                                    wr4h.close();

                                    BufferedReader rd4h = new BufferedReader(new InputStreamReader(conn4h.getInputStream()));
                                    String line4h;
                                    StringBuffer sb4h = new StringBuffer();

                                    while ((line4h = rd4h.readLine()) != null) {
                                        sb4h.append(line4h);
                                    }

                                    rd4h.close();
                                    conn4h.disconnect();

                                    if (sb4h.toString().equals("Ok")) {

                                        // Likes and unlikes for wallpapers, as two separate
                                        // scripts.
                                        URL url5 = new URL(getResources().getString(R.string.serverurl_phplike) + "remove_banlikewallpaper.php");
                                        String data5 = "control=" + CONTROL +
                                                "&user=" + author.id;

                                        HttpURLConnection conn5 = (HttpURLConnection)url5.openConnection();
                                        conn5.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                        conn5.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                        conn5.setDoInput(true);
                                        conn5.setDoOutput(true);
                                        conn5.setRequestMethod("POST");

                                        OutputStreamWriter wr5 = new OutputStreamWriter(conn5.getOutputStream());
                                        wr5.write(data5);
                                        wr5.flush();
                                        wr5.close();

                                        BufferedReader rd5 = new BufferedReader(new InputStreamReader(conn5.getInputStream()));
                                        String line5;
                                        StringBuffer sb5 = new StringBuffer();

                                        while ((line5 = rd5.readLine()) != null) {
                                            sb5.append(line5);
                                        }

                                        rd5.close();
                                        conn5.disconnect();

                                        if (sb5.toString().equals("Ok")) {

                                            // Wallpaper unlikes.
                                            URL url6 = new URL(getResources().getString(R.string.serverurl_phplike) + "remove_banunlikewallpaper.php");
                                            String data6 = "control=" + CONTROL +
                                                    "&user=" + author.id;

                                            HttpURLConnection conn6 = (HttpURLConnection)url6.openConnection();
                                            conn6.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                            conn6.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                            conn6.setDoInput(true);
                                            conn6.setDoOutput(true);
                                            conn6.setRequestMethod("POST");

                                            OutputStreamWriter wr6 = new OutputStreamWriter(conn6.getOutputStream());
                                            wr6.write(data6);
                                            wr6.flush();
                                            wr6.close();

                                            BufferedReader rd6 = new BufferedReader(new InputStreamReader(conn6.getInputStream()));
                                            String line6;
                                            StringBuffer sb6 = new StringBuffer();

                                            while ((line6 = rd6.readLine()) != null) {
                                                sb6.append(line6);
                                            }

                                            rd6.close();
                                            conn6.disconnect();

                                            if (sb6.toString().equals("Ok")) {

                                                // Likes and unlikes for ringtones.
                                                URL url5r = new URL(getResources().getString(R.string.serverurl_phplike) + "remove_banlikeringtones.php");
                                                String data5r = "control=" + CONTROL +
                                                        "&user=" + author.id;

                                                HttpURLConnection conn5r = (HttpURLConnection)url5r.openConnection();
                                                conn5r.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                                conn5r.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                                conn5r.setDoInput(true);
                                                conn5r.setDoOutput(true);
                                                conn5r.setRequestMethod("POST");

                                                OutputStreamWriter wr5r = new OutputStreamWriter(conn5r.getOutputStream());
                                                wr5r.write(data5r);
                                                wr5r.flush();
                                                wr5r.close();

                                                BufferedReader rd5r = new BufferedReader(new InputStreamReader(conn5r.getInputStream()));
                                                String line5r;
                                                StringBuffer sb5r = new StringBuffer();

                                                while ((line5r = rd5r.readLine()) != null) {
                                                    sb5r.append(line5r);
                                                }

                                                rd5r.close();
                                                conn5r.disconnect();

                                                if (sb5r.toString().equals("Ok")) {

                                                    // Ringtone unlikes.
                                                    URL url6r = new URL(getResources().getString(R.string.serverurl_phplike) + "remove_banunlikeringtones.php");
                                                    String data6r = "control=" + CONTROL +
                                                            "&user=" + author.id;

                                                    HttpURLConnection conn6r = (HttpURLConnection)url6r.openConnection();
                                                    conn6r.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                                    conn6r.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                                    conn6r.setDoInput(true);
                                                    conn6r.setDoOutput(true);
                                                    conn6r.setRequestMethod("POST");

                                                    OutputStreamWriter wr6r = new OutputStreamWriter(conn6r.getOutputStream());
                                                    wr6r.write(data6r);
                                                    wr6r.flush();
                                                    wr6r.close();

                                                    BufferedReader rd6r = new BufferedReader(new InputStreamReader(conn6r.getInputStream()));
                                                    String line6r;
                                                    StringBuffer sb6r = new StringBuffer();

                                                    while ((line6r = rd6r.readLine()) != null) {
                                                        sb6r.append(line6r);
                                                    }

                                                    rd6r.close();
                                                    conn6r.disconnect();

                                                    if (sb6r.toString().equals("Ok")) {

                                                        // Likes and unlikes for homescreens.
                                                        URL url5h = new URL(getResources().getString(R.string.serverurl_phplike) + "remove_banlikehomescreen.php");
                                                        String data5h = "control=" + CONTROL +
                                                                "&user=" + author.id;

                                                        HttpURLConnection conn5h = (HttpURLConnection)url5h.openConnection();
                                                        conn5h.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                                        conn5h.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                                        conn5h.setDoInput(true);
                                                        conn5h.setDoOutput(true);
                                                        conn5h.setRequestMethod("POST");

                                                        OutputStreamWriter wr5h = new OutputStreamWriter(conn5h.getOutputStream());
                                                        wr5h.write(data5h);
                                                        wr5h.flush();
                                                        wr5h.close();

                                                        BufferedReader rd5h = new BufferedReader(new InputStreamReader(conn5h.getInputStream()));
                                                        String line5h;
                                                        StringBuffer sb5h = new StringBuffer();

                                                        while ((line5h = rd5h.readLine()) != null) {
                                                            sb5h.append(line5h);
                                                        }

                                                        rd5h.close();
                                                        conn5h.disconnect();

                                                        if (sb5h.toString().equals("Ok")) {

                                                            // Homescreen unlikes.
                                                            URL url6h = new URL(getResources().getString(R.string.serverurl_phplike) + "remove_banunlikehomescreen.php");
                                                            String data6h = "control=" + CONTROL +
                                                                    "&user=" + author.id;

                                                            HttpURLConnection conn6h = (HttpURLConnection)url6h.openConnection();
                                                            conn6h.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                                            conn6h.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                                            conn6h.setDoInput(true);
                                                            conn6h.setDoOutput(true);
                                                            conn6h.setRequestMethod("POST");

                                                            OutputStreamWriter wr6h = new OutputStreamWriter(conn6h.getOutputStream());
                                                            wr6h.write(data6h);
                                                            wr6h.flush();
                                                            wr6h.close();

                                                            BufferedReader rd6h = new BufferedReader(new InputStreamReader(conn6h.getInputStream()));
                                                            String line6h;
                                                            StringBuffer sb6h = new StringBuffer();

                                                            while ((line6h = rd6h.readLine()) != null) {
                                                                sb6h.append(line6h);
                                                            }

                                                            rd6h.close();
                                                            conn6h.disconnect();

                                                            if (sb6h.toString().equals("Ok")) {

                                                                // Follower records for the author.
                                                                URL url7 = new URL(getResources().getString(R.string.serverurl_phpfollower) + "remove_banfollower.php");
                                                                String data7 = "control=" + CONTROL +
                                                                        "&user=" + author.id;

                                                                HttpURLConnection conn7 = (HttpURLConnection)url7.openConnection();
                                                                conn7.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                                                conn7.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                                                conn7.setDoInput(true);
                                                                conn7.setDoOutput(true);
                                                                conn7.setRequestMethod("POST");

                                                                OutputStreamWriter wr7 = new OutputStreamWriter(conn7.getOutputStream());
                                                                wr7.write(data7);
                                                                wr7.flush();
                                                                wr7.close();

                                                                BufferedReader rd7 = new BufferedReader(new InputStreamReader(conn7.getInputStream()));
                                                                String line7;
                                                                StringBuffer sb7 = new StringBuffer();

                                                                while ((line7 = rd7.readLine()) != null) {
                                                                    sb7.append(line7);
                                                                }

                                                                rd7.close();
                                                                conn7.disconnect();

                                                                if (sb7.toString().equals("Ok")) {

                                                                    // Notifications, the last server step.
                                                                    URL url8 = new URL(getResources().getString(R.string.serverurl_phpnotification) + "remove_bannotification.php");
                                                                    String data8 = "control=" + CONTROL +
                                                                            "&user=" + author.id;

                                                                    HttpURLConnection conn8 = (HttpURLConnection)url8.openConnection();
                                                                    conn8.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                                                    conn8.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                                                                    conn8.setDoInput(true);
                                                                    conn8.setDoOutput(true);
                                                                    conn8.setRequestMethod("POST");

                                                                    OutputStreamWriter wr8 = new OutputStreamWriter(conn8.getOutputStream());
                                                                    wr8.write(data8);
                                                                    wr8.flush();
                                                                    wr8.close();

                                                                    BufferedReader rd8 = new BufferedReader(new InputStreamReader(conn8.getInputStream()));
                                                                    String line8;
                                                                    StringBuffer sb8 = new StringBuffer();

                                                                    while ((line8 = rd8.readLine()) != null) {
                                                                        sb8.append(line8);
                                                                    }

                                                                    rd8.close();
                                                                    conn8.disconnect();

                                                                    // After every script has answered "Ok", only the
                                                                    // creative photo remains to delete.
                                                                    if (sb8.toString().equals("Ok")) {

                                                                        // The photo is deleted only when it is stored under
                                                                        // the serverurl_httpuserphoto address; an address
                                                                        // outside it is left alone.
                                                                        if (author.creativephoto != null && !author.creativephoto.isEmpty()) {

                                                                            if (author.creativephoto.startsWith(getResources().getString(R.string.serverurl_httpuserphoto))) {

                                                                                // Declared outside the try so the finally block can
                                                                                // still reach the connection.
                                                                                FTPSClient ftpsClient = null;
                                                                                try {

                                                                                    ftpsClient = new FTPSClient(getResources().getString(R.string.serverurl_ftpprotocol), false);
                                                                                    ftpsClient.connect(getResources().getString(R.string.serverurl_ftpserver), getResources().getInteger(R.integer.serverurl_ftpport));

                                                                                    if (ftpsClient.login(getResources().getString(R.string.serverurl_ftpuser), getResources().getString(R.string.serverurl_ftppassword))) {
                                                                                        ftpsClient.enterLocalPassiveMode();
                                                                                        ftpsClient.setFileType(FTP.BINARY_FILE_TYPE);

                                                                                        ftpsClient.execPBSZ(0);
                                                                                        ftpsClient.execPROT("P");

                                                                                        // The path runs from the last /userphoto/ onward and
                                                                                        // is checked in the same way as the content paths.
                                                                                        String photo = author.creativephoto.substring(author.creativephoto.lastIndexOf("/userphoto/"));
                                                                                        if (is_ftppath(photo, "/userphoto/")) {
                                                                                            ftpsClient.deleteFile(photo);
                                                                                        }

                                                                                        ftpsClient.logout();
                                                                                        ftpsClient.disconnect();

                                                                                    }else {
                                                                                        // A refused login still fails the whole ban, even
                                                                                        // though every server step succeeded; a retry then
                                                                                        // repeats all steps.
                                                                                        new ClsError().add_error(this, "AuthorActivity", "run_banuser", "Ftp error", 2, false, activitystatus);
                                                                                        return false;
                                                                                    }

                                                                                }catch (Exception e) {
                                                                                    // Other FTP errors here are logged, and the ban
                                                                                    // still reports success.
                                                                                    new ClsError().add_error(this, "AuthorActivity", "run_banuser", e.getMessage(), 2, false, activitystatus);
                                                                                }finally {
                                                                                    // The finally block disconnects any connection still
                                                                                    // open, whatever path led out of the try.
                                                                                    if (ftpsClient != null && ftpsClient.isConnected()) {
                                                                                        try {
                                                                                            ftpsClient.disconnect();
                                                                                        } catch (Exception e) {}
                                                                                    }
                                                                                }
                                                                            }
                                                                        }

                                                                        // Reached after notification removal, whether or not
                                                                        // a photo needed deleting.
                                                                        return true;
                                                                    }else {
                                                                        // Each else branch reports the reply of the step
                                                                        // that refused, so the log names the failing script
                                                                        // by its text.
                                                                        new ClsError().add_error(this, "AuthorActivity", "run_banuser", sb8.toString(), 2, false, activitystatus);
                                                                        return false;
                                                                    }
                                                                }else {
                                                                    new ClsError().add_error(this, "AuthorActivity", "run_banuser", sb7.toString(), 2, false, activitystatus);
                                                                    return false;
                                                                }
                                                            }else {
                                                                new ClsError().add_error(this, "AuthorActivity", "run_banuser", sb6h.toString(), 2, false, activitystatus);
                                                                return false;
                                                            }
                                                        }else {
                                                            new ClsError().add_error(this, "AuthorActivity", "run_banuser", sb5h.toString(), 2, false, activitystatus);
                                                            return false;
                                                        }
                                                    }else {
                                                        new ClsError().add_error(this, "AuthorActivity", "run_banuser", sb6r.toString(), 2, false, activitystatus);
                                                        return false;
                                                    }
                                                }else {
                                                    new ClsError().add_error(this, "AuthorActivity", "run_banuser", sb5r.toString(), 2, false, activitystatus);
                                                    return false;
                                                }
                                            }else {
                                                new ClsError().add_error(this, "AuthorActivity", "run_banuser", sb6.toString(), 2, false, activitystatus);
                                                return false;
                                            }
                                        }else {
                                            new ClsError().add_error(this, "AuthorActivity", "run_banuser", sb5.toString(), 2, false, activitystatus);
                                            return false;
                                        }
                                    }else {
                                        new ClsError().add_error(this, "AuthorActivity", "run_banuser", sb4h.toString(), 2, false, activitystatus);
                                        return false;
                                    }
                                }else {
                                    new ClsError().add_error(this, "AuthorActivity", "run_banuser", sb4r.toString(), 2, false, activitystatus);
                                    return false;
                                }

                            }else {
                                new ClsError().add_error(this, "AuthorActivity", "run_banuser", sb4.toString(), 2, false, activitystatus);
                                return false;
                            }

                        }else {
                            new ClsError().add_error(this, "AuthorActivity", "run_banuser", sb7h.toString(), 2, false, activitystatus);
                            return false;
                        }

                    }else {
                        new ClsError().add_error(this, "AuthorActivity", "run_banuser", sb7r.toString(), 2, false, activitystatus);
                        return false;
                    }

                }else {
                    new ClsError().add_error(this, "AuthorActivity", "run_banuser", sb3.toString(), 2, false, activitystatus);
                    return false;
                }
            }else {
                // The ban script itself refused; its reply text is logged.
                new ClsError().add_error(this, "AuthorActivity", "run_banuser", sb1.toString(), 2, false, activitystatus);
                return false;
            }

        }catch (Exception e) {
            // Exceptions outside the per-item FTP blocks, such as a malformed listing or an
            // address without the expected folder marker, end the sequence with false.
            new ClsError().add_error(this, "AuthorActivity", "run_banuser", e.getMessage(), 2, false, activitystatus);
            return false;
        }
    }

    private boolean is_ftppath(String path, String folder) {
        // Accepts a path only if it starts with folder and no segment, split on / or \, is exactly
        // "..". Example: /wallpaper/a.jpg passes; /wallpaper/../etc and /wallpaper/a\..\b fail;
        // null fails.
        if (path == null || !path.startsWith(folder)) {
            return false;
        }
        // The regular expression matches either slash, so both separators split the segments.
        for (String segment : path.split("[/\\\\]")) {
            if (segment.equals("..")) {
                return false;
            }
        }
        return true;
    }

    private void check_banned(){
        try {

            // If the signed-in viewer is banned (banned == 1), it shows a dialog whose OK button
            // and dismissal both close the activity, so the profile cannot be used.
            if(signin.get_signedin() && signin.get_banned() == 1 && activitystatus < 2) {

                AlertDialog.Builder builder;
                if (settings.get_nightmode()) {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                } else {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }

                builder.setTitle(getResources().getString(R.string.banned));
                builder.setMessage(getResources().getString(R.string.banned_message));
                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {

                            finish();

                        } catch (Exception e) {
                            new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onClick", e.getMessage(), 2, true, activitystatus);
                        }
                    }
                });
                // Dismissal by any route, such as the back key, also closes the activity.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        try {

                            finish();

                        } catch (Exception e) {
                            new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onDismiss", e.getMessage(), 2, true, activitystatus);
                        }
                    }
                });
                builder.show();
            }

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "check_banned", e.getMessage(), 0, true, activitystatus);
        }
    }

    private void unban_user(){
        try {

            // Shows the progress dialog only while alive and always starts the unban worker;
            // handler_unbanuser closes the dialog.
            if (activitystatus < 2) {

                circularprogressbar_alertdialogprogressbar.stopAnimation();
                circularprogressbar_alertdialogprogressbar.resetAnimation();
                circularprogressbar_alertdialogprogressbar.setIndeterminate(true);
                circularprogressbar_alertdialogprogressbar.startAnimation();

                textviewprogress_alertdialogprogressbar.setText("");
                textviewmessage_alertdialogprogressbar.setText(getResources().getString(R.string.progress));

                alertdialogprogressbar.show();
            }

            // Runs the request off the main thread.
            Thread thread = new Thread(runnable_unbanuser);
            thread.start();

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "unban_user", e.getMessage(), 2, true, activitystatus);
        }
    }

    private boolean run_unbanuser(){
        try {

            // Posts the author id to unban_user.php. It returns true only for the exact reply
            // "Ok"; any other reply is logged and gives false.
            String serverurl = getResources().getString(R.string.serverurl_phpuser) + "unban_user.php";

            String data = "control=" + CONTROL +
                    "&id=" + author.id;

            URL url = new URL(serverurl);

            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

            httpURLConnection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            httpURLConnection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod("POST");

            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(httpURLConnection.getOutputStream());
            outputStreamWriter.write(data);
            outputStreamWriter.flush();
            outputStreamWriter.close();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            StringBuffer stringbuffer = new StringBuffer();
            String line;
            while ((line = bufferedReader.readLine()) != null){
                stringbuffer.append(line);
            }
            bufferedReader.close();
            httpURLConnection.disconnect();

            // Exact match: a reply with extra text or different case counts as failure and is
            // logged.
            if(stringbuffer.toString().equals("Ok")){

                return true;

            } else {
                new ClsError().add_error(this, "AuthorActivity", "run_unbanuser", stringbuffer.toString(), 2, false, activitystatus);
            }


        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "run_unbanuser", e.getMessage(), 2, false, activitystatus);
        }

        return false;
    }

    private void add_vipuser(){
        try {

            // Shows the progress dialog only while alive and starts the add-VIP worker;
            // handler_addvipuser closes the dialog.
            if (activitystatus < 2) {

                circularprogressbar_alertdialogprogressbar.stopAnimation();
                circularprogressbar_alertdialogprogressbar.resetAnimation();
                circularprogressbar_alertdialogprogressbar.setIndeterminate(true);
                circularprogressbar_alertdialogprogressbar.startAnimation();

                textviewprogress_alertdialogprogressbar.setText("");
                textviewmessage_alertdialogprogressbar.setText(getResources().getString(R.string.progress));

                alertdialogprogressbar.show();
            }

            // Runs the request off the main thread.
            Thread thread = new Thread(runnable_addvipuser);
            thread.start();

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "add_vipuser", e.getMessage(), 2, true, activitystatus);
        }
    }

    private boolean run_addvipuser(){
        try {

            // Posts the author id to add_vipuser.php. It returns true only for the exact reply
            // "Ok"; any other reply is logged with its text and gives false.
            String serverurl = getResources().getString(R.string.serverurl_phpuser) + "add_vipuser.php";

            String data = "control=" + CONTROL +
                    "&id=" + author.id;

            URL url = new URL(serverurl);

            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

            httpURLConnection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            httpURLConnection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod("POST");

            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(httpURLConnection.getOutputStream());
            outputStreamWriter.write(data);
            outputStreamWriter.flush();
            outputStreamWriter.close();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            StringBuffer stringbuffer = new StringBuffer();
            String line;
            while ((line = bufferedReader.readLine()) != null){
                stringbuffer.append(line);
            }
            bufferedReader.close();
            httpURLConnection.disconnect();

            // Exact match on "Ok"; everything else falls through to return false.
            if(stringbuffer.toString().equals("Ok")){

                return true;

            } else {
                new ClsError().add_error(this, "AuthorActivity", "run_addvipuser", stringbuffer.toString(), 2, false, activitystatus);
            }


        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "run_addvipuser", e.getMessage(), 2, false, activitystatus);
        }

        return false;
    }

    private void remove_vipuser(){
        try {

            // Shows the progress dialog only while alive and starts the remove-VIP worker;
            // handler_removevipuser closes the dialog.
            if (activitystatus < 2) {

                circularprogressbar_alertdialogprogressbar.stopAnimation();
                circularprogressbar_alertdialogprogressbar.resetAnimation();
                circularprogressbar_alertdialogprogressbar.setIndeterminate(true);
                circularprogressbar_alertdialogprogressbar.startAnimation();

                textviewprogress_alertdialogprogressbar.setText("");
                textviewmessage_alertdialogprogressbar.setText(getResources().getString(R.string.progress));

                alertdialogprogressbar.show();
            }

            // Runs the request off the main thread.
            Thread thread = new Thread(runnable_removevipuser);
            thread.start();

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "remove_vipuser", e.getMessage(), 2, true, activitystatus);
        }
    }

    private boolean run_removevipuser(){
        try {

            // Posts the author id to remove_vipuser.php. It returns true only for the exact reply
            // "Ok"; any other reply is logged and gives false.
            String serverurl = getResources().getString(R.string.serverurl_phpuser) + "remove_vipuser.php";

            String data = "control=" + CONTROL +
                    "&id=" + author.id;

            URL url = new URL(serverurl);

            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

            httpURLConnection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            httpURLConnection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod("POST");

            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(httpURLConnection.getOutputStream());
            outputStreamWriter.write(data);
            outputStreamWriter.flush();
            outputStreamWriter.close();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            StringBuffer stringbuffer = new StringBuffer();
            String line;
            while ((line = bufferedReader.readLine()) != null){
                stringbuffer.append(line);
            }
            bufferedReader.close();
            httpURLConnection.disconnect();

            // Exact match on "Ok"; everything else falls through to return false.
            if(stringbuffer.toString().equals("Ok")){

                return true;

            } else {
                new ClsError().add_error(this, "AuthorActivity", "run_removevipuser", stringbuffer.toString(), 2, false, activitystatus);
            }


        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "run_removevipuser", e.getMessage(), 2, false, activitystatus);
        }

        return false;
    }

    private final Runnable runnable_updatestatusnotification(final int id, final int status, final String recipientiduser) {
        // Returns a Runnable bound to one notification id, status and recipient. It tries twice
        // with a serverurl_sleep pause and reports nothing to the screen.
        return new Runnable() {
            @Override
            public void run() {
                try {

                    // on failure, wait and try once more
                    if(!run_updatestatusnotification(id, status, recipientiduser)){
                        // The pause blocks only this worker; the result of the second try is not
                        // checked.
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                        run_updatestatusnotification(id, status, recipientiduser);
                    }

                } catch (Exception e) {
                    new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "runnable_updatestatusnotification", e.getMessage(), 1, false, activitystatus);
                }
            }
        };
    }

    private boolean run_updatestatusnotification(int id, int status, String recipientiduser){
        try {

            // Posts id, status and recipient to update_statusnotification.php. check_intent calls
            // it with status 2 for the notification that opened the screen.
            String serverurl = getResources().getString(R.string.serverurl_phpnotification) + "update_statusnotification.php";

            // The values are sent as they are, without URL encoding.
            String data = "control=" + CONTROL +
                    "&id=" + id +
                    "&status=" + status +
                    "&recipientiduser=" + recipientiduser;

            URL url = new URL(serverurl);

            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

            httpURLConnection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            httpURLConnection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod("POST");

            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(httpURLConnection.getOutputStream());
            outputStreamWriter.write(data);
            outputStreamWriter.flush();
            outputStreamWriter.close();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            StringBuffer stringbuffer = new StringBuffer();
            String line;
            while ((line = bufferedReader.readLine()) != null){
                stringbuffer.append(line);
            }
            bufferedReader.close();
            httpURLConnection.disconnect();

            // Any completed request returns true without looking at the reply; only a thrown
            // exception gives false and triggers the second try.
            return true;

        } catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "run_updatestatusnotification", e.getMessage(), 1, false, activitystatus);
        }
        return false;
    }

}
