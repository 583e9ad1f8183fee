package com.garmera.creative.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.tabs.TabLayout;
import com.garmera.creative.R;
import com.garmera.creative.account.AccountFansActivity;
import com.garmera.creative.account.AccountFriendsActivity;
import com.garmera.creative.account.AccountUploadTabAdapter;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsPremium;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.cls.ClsSha256;
import com.garmera.creative.cls.user.ClsSignIn;
import com.garmera.creative.cls.user.ClsUser;
import com.garmera.creative.cls.user.ClsUserRefresh;
import java.util.Calendar;

/**
 * Shows another user's profile: uploads in three tabs, follower and following counts, a follow
 * toggle, and links to the user's web and social pages.
 */
public class AuthorActivity extends AppCompatActivity {

    private String CONTROL;
    private int activitystatus;
    public ClsUser author;
    private ImageView imageviewauthor;
    private TextView textviewname;
    private TextView textviewbio;
    private TextView textviewcountry;
    private ImageView imageviewusercreative;
    private LinearLayout linearfriends;
    private TextView textviewfriends;
    private LinearLayout linearfans;
    private TextView textviewfans;
    private Button buttonaddremovefollow;
    private TextView textviewlink;
    private TextView textviewfacebook;
    private TextView textviewinstagram;
    private TextView textviewtwitter;
    private TextView textviewplaystore;
    private ClsSignIn signin;
    private ClsSettings settings;
    private ClsPremium premium;
    private AlertDialog alertdialogprogressbar;
    private CircularProgressView circularprogressbar_alertdialogprogressbar;
    private TextView textviewprogress_alertdialogprogressbar;
    private TextView textviewmessage_alertdialogprogressbar;
    private ClsUserRefresh userrefresh;
    /**
     * Filled only when the matching count is 1, so a tap on that row can open the single user
     * directly.
     */
    private ClsUser user_countfollowersingle;
    private ClsUser user_countfollowingsingle;
    private long refresh_inizializecountfollower;
    private long refresh_inizializecountfollowing;
    private int countfollower;
    private int countfollowing;
    private boolean authorfollower;
    private boolean running_insertfollower;
    private boolean running_removefollower;

    /**
     * Applies night mode and the status bar setting from ClsSettings. It also creates the settings
     * field that inizialize_var reads again.
     */
    private void set_theme(){
        try{

            settings = new ClsSettings(this);

            // setTheme only affects views inflated after it, so this must run before the layout is
            // set.
            if (settings.get_nightmode()) {
                setTheme(R.style.AppTheme_Dark);
            }

            if (settings.get_statusbar()) {

                // The status bar colour is set by hand only below API 23. From 23 on, the theme's
                // colour is kept.
                if (Build.VERSION.SDK_INT < 23) {
                    this.getWindow().setStatusBarColor(getResources().getColor(R.color.darkColorPrimaryDark));
                }

            }else {
                // With the status bar setting off, the window goes fullscreen whatever the API
                // level.
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

        }catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "set_theme", e.getMessage(), 0, true, activitystatus);}
    }

    /**
     * Binds views, tabs, the pager and the progress dialog, then reads the intent. It depends on
     * set_theme having already created settings.
     */
    private void inizialize_var(){
        try{

            premium = new ClsPremium(this);
            signin = new ClsSignIn(this);
            // Hash of the day of the month as a decimal string; on day 7 this is the SHA-256 of
            // "7". It stays the same all day and the same 31 values repeat every month.
            CONTROL = new ClsSha256().get_sha256(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
            // Error handlers before this line still see 0, since that is the field's default.
            // Toasts in this class appear only while activitystatus is below 2.
            activitystatus = 0;
            inizialize_ad();
            inizialize_analytics();

            Toolbar getToolbar = findViewById(R.id.toolbar_author);
            setTitle("");
            setSupportActionBar(getToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            TabLayout tabs = (TabLayout) findViewById(R.id.tabs_upload);
            tabs.addTab(tabs.newTab().setText(R.string.wallpapers));
            tabs.addTab(tabs.newTab().setText(R.string.ringtones));
            tabs.addTab(tabs.newTab().setText(R.string.homescreen));
            tabs.setTabIndicatorFullWidth(false);
            tabs.setTabGravity(TabLayout.GRAVITY_FILL);

            final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_upload);
            // The pager gets its page count from the tabs added above. Adding a tab adds a page,
            // and tab index i always maps to page i.
            viewPager.setAdapter(new AccountUploadTabAdapter(getSupportFragmentManager(), tabs.getTabCount()));
            // Keeps the selected tab in step with swipes. The tab listener below does the reverse,
            // for taps.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
            tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Audio stops before every page switch, so a preview does not keep playing on
                    // another tab.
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

            alertdialogprogressbar =  new AlertDialog.Builder(AuthorActivity.this).create();
            LayoutInflater layoutInflaterAlert = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view_alert = layoutInflaterAlert.inflate(R.layout.alertdialog_progressbar, null);
            RelativeLayout layoutprogressbar = (RelativeLayout) view_alert.findViewById(R.id.layout_alertdialogprogressbar);
            circularprogressbar_alertdialogprogressbar = (CircularProgressView) view_alert.findViewById(R.id.circularprogressbar_alertdialogprogressbar);
            textviewprogress_alertdialogprogressbar = (TextView) view_alert.findViewById(R.id.textviewprogress_alertdialogprogressbar);
            textviewmessage_alertdialogprogressbar = (TextView) view_alert.findViewById(R.id.textviewmessage_alertdialogprogressbar);
            // The progress dialog cannot be dismissed by the user. Code that shows it must also
            // close it.
            alertdialogprogressbar.setCancelable(false);
            alertdialogprogressbar.setView(view_alert);

            if (settings.get_nightmode()){
                // The filter is applied only in night mode, and the day branch never clears it.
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

            // Runs after every view and the dialog are bound. userrefresh is created only after it
            // returns.
            check_intent();
            userrefresh = new ClsUserRefresh(this);

        }catch (Exception e) {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_var", e.getMessage(), 0, true, activitystatus);}
    }

    /**
     * Sets click handling for the follower and following rows, the follow button and the link
     * rows. It must run after inizialize_var has bound the views.
     */
    private void inizialize_click(){
        try{

            linearfriends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        // With exactly one followed user cached, the tap opens that user's profile
                        // directly. With more than one it opens the full list. With zero, nothing
                        // happens.
                        if (countfollowing == 1 && user_countfollowingsingle != null && !user_countfollowingsingle.id.isEmpty()){

                            // AuthorActivity opens itself with these keys, so they form its intent
                            // extras. Adding or renaming a user field means changing both
                            // listeners.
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
                            // Passes on the refresh value saved with the cached single user, not
                            // the current time.
                            user.putLong("refresh", refresh_inizializecountfollowing);

                            Intent intentauthor = new Intent(AuthorActivity.this, AuthorActivity.class);
                            intentauthor.putExtras(user);
                            startActivity(intentauthor);

                        }else {
                            // A zero or negative count opens no screen.
                            if (countfollowing > 0) {
                                Intent intentaccountfriends = new Intent(AuthorActivity.this, AccountFriendsActivity.class);
                                // Requires author to be set, unlike the link listeners below. A
                                // null author here ends in the catch block.
                                intentaccountfriends.putExtra("author", author.id);
                                startActivity(intentaccountfriends);
                            }
                        }
                    }catch (Exception e) {
                        // Errors inside click handlers pass 2 as the fourth argument, while setup
                        // errors pass 0.
                        new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onClick", e.getMessage(), 2, true, activitystatus);}
                }
            });

            linearfans.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        // Same rule as the friends row: one cached follower opens that profile,
                        // more opens the fans list, zero does nothing.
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
                            user.putLong("refresh", refresh_inizializecountfollower);

                            Intent intentauthor = new Intent(AuthorActivity.this, AuthorActivity.class);
                            intentauthor.putExtras(user);
                            startActivity(intentauthor);

                        }else {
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

                        // Signed-out users are sent to sign-in. Follow state and counts stay
                        // unchanged.
                        if (signin.get_signedin()){

                            // Only one follow change may be in flight. While either running flag
                            // is set, a tap changes nothing and only shows a toast.
                            if (!running_insertfollower && !running_removefollower) {

                                // The screen updates before the request: the flag flips, the count
                                // moves by one, and the counter layout and cached count refresh,
                                // then the background thread starts. Following a 4-follower author
                                // shows 5 at once.
                                if (authorfollower){
                                    authorfollower = false;
                                    countfollower--;
                                    inizialize_countfollowerlayout();
                                    update_cachecountfollower();
                                    new Thread(runnable_removefollower).start();
                                    // Button text is set after the thread starts and shows the
                                    // state the user just chose.
                                    buttonaddremovefollow.setText(getResources().getString(R.string.follow));
                                }else{
                                    authorfollower = true;
                                    countfollower++;
                                    inizialize_countfollowerlayout();
                                    update_cachecountfollower();
                                    new Thread(runnable_insertfollower).start();
                                    buttonaddremovefollow.setText(getResources().getString(R.string.unfollowing));
                                }

                            }else {
                                // The toast is shown only while activitystatus is below 2.
                                // Otherwise the tap passes silently.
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

                        // A null author or an empty web address shows an error toast instead of
                        // opening a page. The stored address is parsed as given.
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

}
