/*
 * Hosts a three-tab screen for browsing homescreens. Creation applies the saved theme and window
 * mode, then builds the toolbar, bottom navigation, first tab, banner ad and analytics screen hit.
 * Tabs swap fragments in one frame, and currentfragment records which tab is showing. A tab's
 * adapter calls set_browsehomescreen to store the chosen id and url and close the screen. Each
 * lifecycle step updates activitystatus, which every error report carries, and passes pause,
 * resume and destroy on to the banner while it exists.
 */
package com.garmera.creative.homescreen_browser;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsBrowseHomescreen;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.premium.ClsPremium;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.utility.AnalyticsApplication;

public class BrowseHomescreenActivity extends AppCompatActivity {

    /**
     * Holds the last lifecycle state; error reports pass it along. It stays 0 until a lifecycle
     * method or inizialize_var sets it.
     */
    private int activitystatus;     //0 = OnResume; 1 = OnPause; 2 = OnDestroy

    private ClsSettings settings;
    private ClsPremium premium;

    private AdView adbanner;

    /**
     * Holds the menu item id of the tab on screen. It is 0 until inizialize_var sets it to the
     * first tab's id, and it is compared with each tapped item so the current tab is not rebuilt.
     */
    private int currentfragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {

            // The theme is applied before super.onCreate and setContentView so the inflated views
            // pick it up.
            set_theme();

            super.onCreate(savedInstanceState);
            setContentView(R.layout.homescreen_browse_activity);

            // Runs only when the theme and layout succeeded. If either throws, the views are never
            // wired and the error is reported instead.
            inizialize_var();

        } catch (Exception e) {
            new ClsError().add_error(this, "BrowseHomescreenActivity", "onCreate", e.getMessage(), 0, true, activitystatus);
        }
    }

    @Override
    public void onPause(){
        try {

            activitystatus = 1;

            // The banner is null on premium accounts or when ad setup failed, so every lifecycle
            // forward checks for null first.
            if (adbanner != null)
                adbanner.pause();

        } catch (Exception e) {
            new ClsError().add_error(this, "BrowseHomescreenActivity", "onPause", e.getMessage(), 0, true, activitystatus);
        }
        super.onPause();
    }

    @Override
    public void onDestroy(){
        try {

            activitystatus = 2;

            if (adbanner != null)
                adbanner.destroy();

        } catch (Exception e) {
            new ClsError().add_error(this, "BrowseHomescreenActivity", "onDestroy", e.getMessage(), 0, true, activitystatus);
        }
        super.onDestroy();
    }

    @Override
    public void onResume(){
        try {

            activitystatus = 0;

            if (adbanner != null)
                adbanner.resume();

        } catch (Exception e) {
            new ClsError().add_error(this, "BrowseHomescreenActivity", "onResume", e.getMessage(), 0, true, activitystatus);
        }
        super.onResume();
    }

    @Override
    public void onStart(){
        try {

            activitystatus = 0;

        } catch (Exception e) {
            new ClsError().add_error(this, "BrowseHomescreenActivity", "onStart", e.getMessage(), 0,true, activitystatus);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {

            activitystatus = 1;

        } catch (Exception e) {
            new ClsError().add_error(this, "BrowseHomescreenActivity", "onStop", e.getMessage(), 0,true, activitystatus);
        }
        super.onStop();
    }

    private void set_theme() {
        try {

            // Stored in a field, but only this method reads the settings.
            settings = new ClsSettings(this.getBaseContext());

            if (settings.get_nightmode())
                setTheme(R.style.AppTheme_Dark);

            // When the status bar is kept, its colour is set only below API 23. When it is turned
            // off, the window goes full screen instead.
            if (settings.get_statusbar()) {
                if (Build.VERSION.SDK_INT < 23)
                    getWindow().setStatusBarColor(getResources().getColor(R.color.colorSurfaceDark));
            }
            else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "BrowseHomescreenActivity", "set_theme", e.getMessage(), 0,true, activitystatus);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {

            // The toolbar's up arrow closes the screen. Every item still reaches super so default
            // handling runs.
            if (item.getItemId() == android.R.id.home) {
                finish();
            }

        } catch (Exception e) {
            new ClsError().add_error(this, "BrowseHomescreenActivity", "onOptionsItemSelected", e.getMessage(), 2,true, activitystatus);
        }
        return super.onOptionsItemSelected(item);
    }

    private void inizialize_var() {
        try {

            // This must come before inizialize_ad, which reads premium.get_silver().
            premium = new ClsPremium(this);

            activitystatus = 0;

            inizialize_ad();
            inizialize_analytics();

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_browsehomescreen);
            this.setTitle(getResources().getString(R.string.browsehomescreen_title));
            setSupportActionBar(toolbar);
            // getSupportActionBar() only returns the toolbar after setSupportActionBar, so these
            // two calls must stay after it.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            BottomNavigationView bnavigator = (BottomNavigationView) findViewById(R.id.bottom_browserhomescreen);

            bnavigator.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    try {

                        // Tapping the tab that is already showing does nothing and still returns
                        // true, so the fragment is not recreated.
                        if (currentfragment != item.getItemId()) {

                            Fragment selectedfragment = null;
                            String selectedfragmenttag = "";

                            switch (item.getItemId()) {
                                case R.id.action_homescreen:
                                    selectedfragment = BrowseHomescreenTab1.newInstance();
                                    selectedfragmenttag = "BrowseHomescreenTab1";
                                    break;
                                case R.id.action_favorite:
                                    selectedfragment = BrowseHomescreenTab2.newInstance();
                                    selectedfragmenttag = "BrowseHomescreenTab2";
                                    break;
                                case R.id.action_upload:
                                    selectedfragment = BrowseHomescreenTab3.newInstance();
                                    selectedfragmenttag = "BrowseHomescreenTab3";
                                    break;
                            }

                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            // replace drops whatever fragment the frame holds and adds the new one
                            // under its tag. The tag is the class-style name, for example
                            // "BrowseHomescreenTab2" for the favorite tab.
                            transaction.replace(R.id.framelayout_browsehomescreen, selectedfragment, selectedfragmenttag);
                            transaction.commit();

                            // The id is recorded only after commit is reached. A failed swap
                            // leaves the old value in place, so the same tab can be tried again.
                            currentfragment = item.getItemId();
                        }
                    } catch (Exception e) {
                        new ClsError().add_error(BrowseHomescreenActivity.this, "BrowseHomescreenActivity", "onNavigationItemSelected", e.getMessage(), 2, true, activitystatus);
                        // Returning false tells the navigation view not to mark the tapped item as
                        // selected.
                        return false;
                    }
                    return true;
                }
            });

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The first tab is loaded directly because setting the listener does not fire it.
            transaction.replace(R.id.framelayout_browsehomescreen, BrowseHomescreenTab1.newInstance(), "BrowseHomescreenTab1");
            transaction.commit();

            // This matches the preloaded first tab, so a tap on it is skipped by the check above.
            currentfragment = R.id.action_homescreen;

        } catch (Exception e) {
            new ClsError().add_error(this, "BrowseHomescreenActivity", "inizialize_var", e.getMessage(), 0,true, activitystatus);
        }
    }

    private void inizialize_ad() {
        try {

            // On a premium account an existing banner is destroyed, hidden and nulled, so the
            // lifecycle forwards skip it. On the first call adbanner is still null, so this branch
            // changes nothing.
            if (premium.get_silver()) {
                //Premium. Hide the banner ad
                if (adbanner != null) {
                    adbanner.destroy();
                    adbanner.setVisibility(View.GONE);
                    adbanner = null;
                }
            }
            else {
                // The null check makes setup happen once. A later call would not attach a second
                // listener or load again.
                if (adbanner == null) {
                    adbanner = (AdView) findViewById(R.id.adbanner_browsehomescreen);
                    // The banner stays hidden until an ad actually loads, so no empty space shows
                    // while loading or after a failure.
                    adbanner.setVisibility(View.GONE);
                    adbanner.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            try {

                                adbanner.setVisibility(View.VISIBLE);

                            } catch (Exception e) {
                                new ClsError().add_error(BrowseHomescreenActivity.this, "BrowseHomescreenActivity", "onAdLoaded", e.getMessage(), 0, false, activitystatus);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int error) {
                            try {

                                adbanner.setVisibility(View.GONE);

                            } catch (Exception e) {
                                new ClsError().add_error(BrowseHomescreenActivity.this, "BrowseHomescreenActivity", "onAdFailedToLoad", e.getMessage(), 0, false, activitystatus);
                            }
                        }
                    });
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adbanner.loadAd(adRequest);
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "BrowseHomescreenActivity", "inizialize_ad", e.getMessage(), 0,false, activitystatus);
        }
    }

    private void inizialize_analytics() {
        try {

            // This assumes the application object is an AnalyticsApplication. Any other type
            // throws a ClassCastException, which is caught and reported.
            Tracker mTracker = ((AnalyticsApplication) this.getApplication()).getDefaultTracker();
            mTracker.setScreenName("BrowseHomescreenActivity");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        } catch (Exception e) {
            new ClsError().add_error(this, "BrowseHomescreenActivity", "inizialize_analytics", e.getMessage(), 0,false, activitystatus);
        }
    }

    /**
     * The adapter calls this when a card is tapped. It hands the id and url to ClsBrowseHomescreen
     * and then closes the screen, so control goes back to whichever screen opened this one.
     */
    public void set_browsehomescreen(String id, String url) {
        try {

            ClsBrowseHomescreen browsehomescreen = new ClsBrowseHomescreen(this);

            browsehomescreen.set_homescreenid(id);
            browsehomescreen.set_homescreenurl(url);

            // finish() is reached only if both setters succeed. If either throws, the screen stays
            // open and the error is reported.
            finish();

        } catch (Exception e) {
            new ClsError().add_error(this, "BrowseHomescreenActivity", "set_browsehomescreen", e.getMessage(), 0,true, activitystatus);
        }
    }

}
