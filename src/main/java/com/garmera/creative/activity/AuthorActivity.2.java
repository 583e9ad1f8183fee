package com.garmera.creative.activity;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.AdView;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.cls.user.ClsSignIn;
import com.garmera.creative.cls.user.ClsUser;
import com.garmera.creative.cls.user.ClsUserRefresh;

public class AuthorActivity extends AppCompatActivity {

    private ClsSettings settings;
    private ClsSignIn signin;
    private ClsUserRefresh userrefresh;
    /**
     * 0 means started or resumed, 1 paused or stopped, 2 destroyed. Toasts and dialogs are shown
     * only while it is below 2.
     */
    private int activitystatus;
    private AlertDialog alertdialogprogressbar;
    private AdView adbanner;
    /**
     * Null until an author is assigned. onCreateOptionsMenu treats null or an empty id as not
     * loaded.
     */
    public ClsUser author;

    /**
     * Each running_ flag stops onResume from starting a second thread for the same load. Each
     * refresh_ time is what onResume measures against serverurl_refresh and the userrefresh
     * stamps. They start at false and 0, so the first onResume starts every load.
     */
    private boolean running_inizializeauthor;
    private long refresh_inizializeauthor;

    private boolean running_inizializecountfollower;
    private long refresh_inizializecountfollower;

    private boolean running_inizializecountfollowing;
    private long refresh_inizializecountfollowing;

    private boolean running_inizializefollower;
    private long refresh_inizializefollower;

    /**
     * Runs on the main looper, so the dialog, the toast and finish() are touched only from the UI
     * thread, whatever thread posts the result.
     */
    private final Handler handler_unbanuser = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {

                // Dismissed before looking at the action, so the progress dialog never stays up
                // after a failure or an unexpected value.
                if(alertdialogprogressbar.isShowing()) {alertdialogprogressbar.dismiss();}
                // 0 is success and 1 is failure, as posted by runnable_unbanuser. Any other value
                // only dismisses the dialog.
                int i = msg.getData().getInt("action");
                switch (i) {
                    case 0:
                        // Stamping the edit time makes any refresh check that compares
                        // get_lasteditrefresh with its last load, like the one in onResume, fetch
                        // the author again.
                        userrefresh.set_lasteditrefresh(System.currentTimeMillis());
                        // Toasts are skipped only once onDestroy has set 2. They still show while
                        // the activity is paused or stopped.
                        if(activitystatus < 2) {
                            Toast.makeText(AuthorActivity.this, getResources().getString(R.string.successful), Toast.LENGTH_SHORT).show();
                        }
                        // On success the screen closes instead of redrawing the author.
                        finish();
                        break;
                    case 1:
                        new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "handler_unbanuser", "Handler received error from runnable", 2, true, activitystatus);
                        break;
                }

            } catch (Exception e) {
                new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "handler_unbanuser", e.getMessage(), 2, true, activitystatus);
            }
            // Outside the try, so the base handler always runs, even when the body throws.
            super.handleMessage(msg);
        }
    };
    /**
     * Makes at most two attempts at run_unbanuser. It reports to handler_unbanuser with action 0
     * as soon as an attempt succeeds, and with 1 after two failures or any exception.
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
                    // Blocks this thread for serverurl_sleep milliseconds before the second
                    // attempt. An interrupt during the pause lands in the catch below and is
                    // reported as a failure.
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

                // The failure is posted before logging, so the progress dialog is still dismissed
                // even if add_error throws.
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
     * Same protocol as handler_unbanuser: 0 stamps the edit time, toasts and finishes; 1 logs.
     */
    private final Handler handler_addvipuser = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {

                if(alertdialogprogressbar.isShowing()) {alertdialogprogressbar.dismiss();}
                int i = msg.getData().getInt("action");
                switch (i) {
                    case 0:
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
     * Same two-attempt pattern as runnable_unbanuser, here around run_addvipuser.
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
     * Same protocol as handler_unbanuser, for the VIP removal result.
     */
    private final Handler handler_removevipuser = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {

                if(alertdialogprogressbar.isShowing()) {alertdialogprogressbar.dismiss();}
                int i = msg.getData().getInt("action");
                switch (i) {
                    case 0:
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
     * Same two-attempt pattern as runnable_unbanuser, here around run_removevipuser.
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

            // Runs before super.onCreate and setContentView, which is the point by which an
            // activity's theme must be in place for the inflated views to use it.
            set_theme();
            super.onCreate(savedInstanceState);
            setContentView(R.layout.author_activity);
            inizialize_var();
            inizialize_click();

        } catch (Exception e) {
            new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onCreate", e.getMessage(), 0, true, activitystatus);
        }
    }

    @Override
    public void onPause() {
        try {

            // Handlers only test for below 2, so results that arrive while paused still update the
            // UI.
            activitystatus = 1;

            stop_audio();

            if(adbanner != null) {adbanner.pause();}

        } catch (Exception e) {
            new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onPause", e.getMessage(), 0, true, activitystatus);
        }
        // The super call sits outside the try, so the lifecycle call the framework requires
        // happens even after an exception. The other lifecycle methods follow the same rule.
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {

            // Set first, so any check of activitystatus made from here on skips UI work.
            activitystatus = 2;

            stop_audio();

            // Drops every queued result and callback of the background tasks, so none reaches a
            // handler after destruction.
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

            if(adbanner != null) {adbanner.destroy();}

        } catch (Exception e) {
            new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onDestroy", e.getMessage(), 0, true, activitystatus);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        try {

            // Marks the activity active again before any loads are started.
            activitystatus = 0;

            // Each load starts only if its thread isn't already running and its data is stale.
            // Stale means either the time since refresh_inizializeauthor has reached
            // serverurl_refresh, or userrefresh holds an edit stamped at or after that time.
            // Example: with a 60000 ms refresh, refresh_inizializeauthor at 1000 and now at 50000,
            // the author reloads only if lasteditrefresh is 1000 or later. Because the test is >=,
            // a stamp equal to the last load still triggers a reload.
            if(!running_inizializeauthor && ((System.currentTimeMillis() - refresh_inizializeauthor) >= getResources().getInteger(R.integer.serverurl_refresh) || userrefresh.get_lasteditrefresh() >= refresh_inizializeauthor)) {

                new Thread(runnable_inizializeauthor).start();
            }

            // All three follower loads test get_lastfollowerrefresh, so one follower change marks
            // every one of them stale at once.
            if(!running_inizializecountfollower  &&  ((System.currentTimeMillis() - refresh_inizializecountfollower) >= getResources().getInteger(R.integer.serverurl_refresh) || userrefresh.get_lastfollowerrefresh() >= refresh_inizializecountfollower)) {

                new Thread(runnable_inizializecountfollower).start();

            }

            if(!running_inizializecountfollowing  &&  ((System.currentTimeMillis() - refresh_inizializecountfollowing) >= getResources().getInteger(R.integer.serverurl_refresh) || userrefresh.get_lastfollowerrefresh() >= refresh_inizializecountfollowing)) {

                new Thread(runnable_inizializecountfollowing).start();

            }

            if(!running_inizializefollower  &&  ((System.currentTimeMillis() - refresh_inizializefollower) >= getResources().getInteger(R.integer.serverurl_refresh) || userrefresh.get_lastfollowerrefresh() >= refresh_inizializefollower)) {

                new Thread(runnable_inizializefollower).start();

            }

            // Forces onCreateOptionsMenu to run again, so the moderation items match the author
            // and sign-in state at this resume.
            invalidateOptionsMenu();

            check_banned();

            if(adbanner != null) {adbanner.resume();}

        } catch (Exception e) {
            new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onResume", e.getMessage(), 0, true, activitystatus);
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        try {

            activitystatus = 0;

        } catch (Exception e) {
            new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onStart", e.getMessage(), 0, true, activitystatus);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {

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

            // The menu is inflated only when the author is loaded with a non-empty id, the viewer
            // is signed in with authorization 9, and the author is not also 9. Otherwise the menu
            // stays empty. The null test must come first, because author.id is read right after
            // it.
            if(author != null && !author.id.isEmpty())
            {

                if( (signin.get_signedin())) {

                    if(signin.get_authorization() == 9 && author.authorization != 9) {

                        getMenuInflater().inflate(R.menu.menu_author, menu);

                        // Items are matched by title text, not by id. Each title in menu_author
                        // must resolve to exactly these strings, or the item escapes the
                        // visibility rules and always shows.
                        for(int index = 0; index < menu.size() ; index ++) {

                            if(menu.getItem(index).getTitle().toString().equals(getResources().getString(R.string.ban))) {
                                // With banned at 0 or 1, only one of ban and unban shows. Any
                                // other value leaves both visible.
                                if(author.banned == 1) {
                                    menu.getItem(index).setVisible(false);
                                }
                                else {
                                    // In night mode the icon is tinted with the dark primary text
                                    // colour. SRC_ATOP keeps the icon's shape and replaces its
                                    // colour.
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
                                // Authorization 1 hides add and 0 hides remove. Any other value
                                // below 9 shows both.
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
        // Returns true even when nothing was inflated, so an empty menu is still accepted.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                // The up arrow in the action bar closes the screen.
                case android.R.id.home:
                    finish();
                    break;
                // Each moderation action asks for confirmation first. Its method runs only when OK
                // is pressed.
                case R.id.action_ban:
                    // No dialog is built once the activity is destroyed, since it would have no
                    // live window to attach to.
                    if(activitystatus < 2) {

                        AlertDialog.Builder builder;
                        // The dialog style follows night mode so it matches the activity theme.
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

                                    // Runs before dismiss. If it throws, the dialog stays open and
                                    // the error is logged.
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

                                    dialog.dismiss();

                                } catch (Exception e) {
                                    new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onClick", e.getMessage(), 2, true, activitystatus);
                                }
                            }
                        });
                        builder.show();

                    }
                    break;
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
        // Items handled above still fall through to the superclass, and its result is what is
        // returned.
        return super.onOptionsItemSelected(item);
    }
}
