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

/**
 * Each server step here follows the same pattern. A runnable, started on a new thread, calls its
 * run_ method, retries once after a pause, and posts the outcome to a matching main-looper
 * handler, which updates the layout or logs the failure.
 */
public class AuthorActivity extends AppCompatActivity {

    private int activitystatus;
    private ClsSettings settings;
    private ClsSignIn signin;
    private ClsPremium premium;
    private ClsUserRefresh userrefresh;
    private AdView adbanner;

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
    private Button buttonaddremovefollow;

    /**
     * Each value is a System.currentTimeMillis() moment of the last successful load of its
     * section. Each stays 0 until the first success, and each is written only by the handlers on
     * the main thread.
     */
    private long refresh_inizializeauthor;
    private long refresh_inizializecountfollower;
    private long refresh_inizializecountfollowing;
    private long refresh_inizializefollower;

    public ClsUser author;
    private int countfollower;
    private int countfollowing;
    private boolean authorfollower;

    private ClsUser user_countfollowersingle;
    private ClsUser user_countfollowingsingle;

    private String CONTROL;
    private String CACHEFOLDERPATH_USER;
    private String CACHEFILEPATH_USER;
    private String CACHEFILEPATH_USERFOLLOWER;
    private String CACHEFILEPATH_USERCOUNTFOLLOWER;
    private String CACHEFILEPATH_USERCOUNTFOLLOWERSINGLE;
    private String CACHEFILEPATH_USERCOUNTFOLLOWING;
    private String CACHEFILEPATH_USERCOUNTFOLLOWINGSINGLE;

    /**
     * Each flag is set and cleared on a worker thread by the runnable of the same name, not by its
     * handler.
     */
    private boolean running_inizializeauthor;
    private boolean running_insertfollower;
    private boolean running_removefollower;
    private boolean running_inizializefollower;
    private boolean running_inizializecountfollower;
    private boolean running_inizializecountfollowing;

    private AlertDialog alertdialogprogressbar;
    private TextView textviewmessage_alertdialogprogressbar;
    private TextView textviewprogress_alertdialogprogressbar;
    private CircularProgressView circularprogressbar_alertdialogprogressbar;

    /**
     * Every handler is bound to the main looper, so layout changes made from worker results run on
     * the UI thread. Each handler pairs with the runnable below it, which posts action 0 on
     * success and 1 on failure.
     */
    private final Handler handler_inizializeauthor = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            try {

                //get action from message from runnable_inizializeauthor
                int action = msg.getData().getInt("action");
                // A message without an "action" key reads as 0 here, because getInt falls back to
                // 0, so it is handled as success; any value other than 0 or 1 is silently ignored.
                switch (action) {
                    case 0:
                        inizialize_authorlayout();
                        // The timestamp is taken only on success and only after the layout has
                        // been rebuilt, so a failed load leaves the previous value in place.
                        refresh_inizializeauthor = System.currentTimeMillis();
                        break;

                    case 1:
                        new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "handler_inizializeauthor", "Handler received error from runnable", 1, true, activitystatus);
                        break;
                }

            } catch (Exception e) {
                new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "handler_inizializeauthor", e.getMessage(), 1, true, activitystatus);
            }

            // super.handleMessage is called even when the switch threw, because the exception is
            // caught above.
            super.handleMessage(msg);
        }
    };

    private final Runnable runnable_inizializeauthor = new Runnable() {

        @Override
        public void run() {
            try {
                // The flag stays true for the whole run, including the pause between the two
                // attempts. It is cleared only after the result message has been sent, so the
                // handler may already be running while the flag still reads true.
                running_inizializeauthor = true;

                //check if data server is valid
                if (run_inizializeauthor()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("action", 0);
                    Message message = Message.obtain();
                    message.setData(bundle);
                    handler_inizializeauthor.sendMessage(message);
                } else {
                    // A failed first attempt waits serverurl_sleep milliseconds and then tries
                    // exactly once more; there is never a third attempt. An interrupt during this
                    // sleep lands in the catch block and reaches the handler as action 1.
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

                running_inizializeauthor = false;
            } catch (Exception e) {
                // Any exception, including one thrown by the retry, still sends action 1 to the
                // main thread. The flag is then cleared, so it is reset on this path as well as on
                // the normal one.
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
     * On success this handler triggers the second, single-count request, so that request never
     * starts when the total count failed.
     */
    private final Handler handler_inizializecountfollower = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            try {

                //get action from message from runnable_inizializecountfollower
                int action = msg.getData().getInt("action");
                switch (action) {
                    case 0:
                        inizialize_countfollowerlayout();
                        refresh_inizializecountfollower =  System.currentTimeMillis();
                        // The single follower count is fetched only after the total has been
                        // drawn, and on its own thread, so a slow or failing second request never
                        // holds back this layout update.
                        new Thread(runnable_inizializecountfollowersingle).start();
                        break;

                    case 1:
                        new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "handler_inizializecountfollower", "Handler received error from runnable", 1, true, activitystatus);
                        break;
                }

            } catch (Exception e) {
                new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "handler_inizializecountfollower", e.getMessage(), 1, true, activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    private final Runnable runnable_inizializecountfollower = new Runnable() {

        @Override
        public void run() {
            try {
                running_inizializecountfollower = true;

                //check if data server is valid
                if (run_inizializecountfollower()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("action", 0);
                    Message message = Message.obtain();
                    message.setData(bundle);
                    handler_inizializecountfollower.sendMessage(message);
                } else {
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

                running_inizializecountfollower = false;
            } catch (Exception e) {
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
     * Unlike the other runnables this one sends no message and keeps no running flag. If the
     * second attempt also fails, the result is dropped without a trace, and only an exception
     * reaches the error log.
     */
    private final Runnable runnable_inizializecountfollowersingle = new Runnable() {

        @Override
        public void run() {
            try {

                //check if data server is valid
                if (!run_inizializecountfollowersingle()) {
                    //retry once after a pause
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    // The result of the retry is not checked.
                    run_inizializecountfollowersingle();
                }

            } catch (Exception e) {
                new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "runnable_inizializecountfollowersingle", e.getMessage(), 1, false, activitystatus);
            }
        }
    };

    /**
     * This mirrors the follower-count handler. The single following count starts only after the
     * total following count has been drawn.
     */
    private final Handler handler_inizializecountfollowing = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            try {

                //get action from message from runnable_inizializecountfollowing
                int action = msg.getData().getInt("action");
                switch (action) {
                    case 0:
                        inizialize_countfollowinglayout();
                        refresh_inizializecountfollowing = System.currentTimeMillis();
                        // It starts on a separate thread so the layout update above is not delayed
                        // by the second request.
                        new Thread(runnable_inizializecountfollowingsingle).start();
                        break;

                    case 1:
                        new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "handler_inizializecountfollowing", "Handler received error from runnable", 1, true, activitystatus);
                        break;
                }

            } catch (Exception e) {
                new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "handler_inizializecountfollowing", e.getMessage(), 1, true, activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    private final Runnable runnable_inizializecountfollowing = new Runnable() {

        @Override
        public void run() {
            try {
                running_inizializecountfollowing = true;

                //check if data server is valid
                if (run_inizializecountfollowing()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("action", 0);
                    Message message = Message.obtain();
                    message.setData(bundle);
                    handler_inizializecountfollowing.sendMessage(message);
                } else {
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

    private final Handler handler_inizializefollower = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            try {

                //get action from message from runnable_inizializefollower
                int action = msg.getData().getInt("action");
                switch (action) {
                    case 0:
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

    private final Runnable runnable_inizializefollower = new Runnable() {

        @Override
        public void run() {
            try {
                running_inizializefollower = true;

                //check if data server is valid
                if (run_inizializefollower()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("action", 0);
                    Message message = Message.obtain();
                    message.setData(bundle);
                    handler_inizializefollower.sendMessage(message);
                } else {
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
     * Failures from following, unfollowing and banning are logged with level 2, while the loading
     * steps use level 1.
     */
    private final Handler handler_insertfollower = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            try {

                //get action from message from runnable_insertfollower
                int action = msg.getData().getInt("action");
                switch (action) {
                    case 0:
                        // After a confirmed change, the follower state is read again from the
                        // server instead of being changed locally, so the layout is rebuilt from
                        // fresh data.
                        new Thread(runnable_inizializefollower).start();
                        // The notification runs alongside the follower reload, and neither waits
                        // for the other. This path passes 1; the remove path passes 2.
                        new Thread(runnable_insertnotificationfollower(1)).start();
                        // Both timestamps mark the moment the change was confirmed, not when the
                        // reload finishes. When the reload succeeds, handler_inizializefollower
                        // overwrites refresh_inizializefollower again.
                        userrefresh.set_lastfollowerrefresh(System.currentTimeMillis());
                        refresh_inizializefollower = System.currentTimeMillis();
                        break;

                    case 1:
                        new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "handler_insertfollower", "Handler received error from runnable", 2, true, activitystatus);
                        break;
                }

            } catch (Exception e) {
                new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "handler_insertfollower", e.getMessage(), 2, true, activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    private final Runnable runnable_insertfollower = new Runnable() {

        @Override
        public void run() {
            try {
                running_insertfollower = true;

                //check if data server is valid
                if (run_insertfollower()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("action", 0);
                    Message message = Message.obtain();
                    message.setData(bundle);
                    handler_insertfollower.sendMessage(message);
                } else {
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

    private final Handler handler_removefollower = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            try {

                //get action from message from runnable_removefollower
                int action = msg.getData().getInt("action");
                switch (action) {
                    case 0:
                        new Thread(runnable_inizializefollower).start();
                        // This is the same sequence as after an insert, except the notification
                        // gets 2 instead of 1.
                        new Thread(runnable_insertnotificationfollower(2)).start();
                        userrefresh.set_lastfollowerrefresh(System.currentTimeMillis());
                        refresh_inizializefollower = System.currentTimeMillis();
                        break;

                    case 1:
                        new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "handler_removefollower", "Handler received error from runnable", 2, true, activitystatus);
                        break;
                }

            } catch (Exception e) {
                new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "handler_removefollower", e.getMessage(), 2, true, activitystatus);
            }

            super.handleMessage(msg);
        }
    };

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
     * The ban outcome arrives here whether or not the progress dialog is still showing; isShowing
     * guards the dismiss.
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
                        userrefresh.set_lasteditrefresh(System.currentTimeMillis());
                        // The toast is shown only while activitystatus is below 2; finish() runs
                        // either way.
                        if (activitystatus < 2) {
                            Toast.makeText(AuthorActivity.this, getResources().getString(R.string.successful), Toast.LENGTH_SHORT).show();
                        }
                        // The activity closes only on success; after a failure it stays open with
                        // the dialog already dismissed.
                        finish();
                        break;

                    case 1:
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
     * This runnable keeps no running flag; its only outcome is the message sent to
     * handler_banuser.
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
                Bundle bundle = new Bundle();
                bundle.putInt("action", 1);
                Message message = Message.obtain();
                message.setData(bundle);
                handler_banuser.sendMessage(message);

                new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "runnable_banuser", e.getMessage(), 2, false, activitystatus);
            }
        }
    };

}
