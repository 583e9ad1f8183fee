/*
 * Hosts a ringtone browser with four tabs, switched by a bottom navigation bar and each shown as a
 * fragment in one frame layout. onCreate applies the stored theme and window settings before the
 * layout is inflated, then sets up premium state, the banner ad, analytics, the toolbar and the
 * tab listener. Each tab switch, pause and destroy first calls stop_audio, which finds the tab
 * fragments by their transaction tags and stops their adapters' playback. set_browseringtones
 * saves a chosen song and closes the screen, and every method catches its own exceptions and
 * reports them through ClsError together with activitystatus.
 */
package com.garmera.creative.ringtones_browser;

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
import com.garmera.creative.cls.ClsBrowseRingtones;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.premium.ClsPremium;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.utility.AnalyticsApplication;

import java.util.List;

public class BrowseRingtonesActivity extends AppCompatActivity {

    /**
     * Created in set_theme from the base context and read only there, for the night mode and
     * status bar preferences.
     */
    private ClsSettings settings;
    /**
     * Has to exist before inizialize_ad runs, because that method reads get_silver from it to
     * decide whether a banner is shown.
     */
    private ClsPremium premium;
    /**
     * Lifecycle marker passed to every ClsError report. It is 0 after onResume, 1 after onPause
     * and 2 after onDestroy, and it is still the default 0 during onCreate.
     */
    private int activitystatus;

    /**
     * Null for silver premium users and before inizialize_ad runs, which is why pause, resume and
     * destroy check it before forwarding to the banner.
     */
    private AdView adbanner;

    /**
     * Menu item id of the tab now shown in the frame layout. It stays 0 until inizialize_var sets
     * it.
     */
    private int currentfragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // set_theme runs before super.onCreate and setContentView because a theme set after
            // the views are inflated would not reach them.
            set_theme();
            super.onCreate(savedInstanceState);
            setContentView(R.layout.ringtones_browse_activity);
            inizialize_var();
        } catch (Exception e) {
            new ClsError().add_error(this, "BrowseRingtonesActivity", "onCreate", e.getMessage(), 0, true, activitystatus);
        }
    }

    @Override
    public void onPause() {
        try {
            activitystatus = 1;
            // Stops any preview playing in the tab fragments before the screen leaves the
            // foreground, then pauses the banner.
            stop_audio();
            if(adbanner != null)
                adbanner.pause();
        } catch (Exception e) {
            new ClsError().add_error(this, "BrowseRingtonesActivity", "onPause", e.getMessage(), 0, true, activitystatus);
        }
        // super is called outside the try, so the framework callback still runs even when the
        // cleanup above throws.
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            activitystatus = 2;
            // Same cleanup as onPause, except the banner is destroyed instead of paused, so it is
            // released together with the activity.
            stop_audio();
            if(adbanner != null)
                adbanner.destroy();
        } catch (Exception e) {
            new ClsError().add_error(this, "BrowseRingtonesActivity", "onDestroy", e.getMessage(), 0, true, activitystatus);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        try {
            activitystatus = 0;
            if(adbanner != null)
                adbanner.resume();
        } catch (Exception e) {
            new ClsError().add_error(this, "BrowseRingtonesActivity", "onResume", e.getMessage(), 0, true, activitystatus);
        }
        super.onResume();
    }

    private void set_theme() {
        try {
            settings = new ClsSettings(getBaseContext());
            if (settings.get_nightmode()){
                setTheme(R.style.AppTheme_Dark);
            }

            if (settings.get_statusbar()){
                // With the status bar enabled, API 22 gets colorSurfaceDark, and on API 23 or
                // above nothing is set here. With it disabled, every API level gets the fullscreen
                // flag.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                    getWindow().setStatusBarColor(getResources().getColor(R.color.colorSurfaceDark));
                }
            }else{
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "BrowseRingtonesActivity", "set_theme", e.getMessage(), 0, true, activitystatus);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The up arrow enabled in inizialize_var closes the screen. The event is still passed
            // to super, and super's result is what gets returned.
            if (item.getItemId() == android.R.id.home) {
                finish();
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "BrowseRingtonesActivity", "onOptionsItemSelected", e.getMessage(), 0, true, activitystatus);
        }
        return super.onOptionsItemSelected(item);
    }

    private void inizialize_var() {
        try {
            // Order matters: premium is created before inizialize_ad reads it.
            premium = new ClsPremium(this);
            inizialize_ad();
            inizialize_analytics();

            Toolbar toolbar = findViewById(R.id.toolbar_browseringtones);
            setTitle(getResources().getString(R.string.browseringtones_title));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            BottomNavigationView bottombrowseringtones = findViewById(R.id.bottom_browserringtones);
            bottombrowseringtones.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    Fragment selectedfragment;
                    String fragname;

                    try {
                        // Tapping the tab that is already shown returns true without a replace, so
                        // that tab keeps its list and playback state.
                        if(currentfragment != item.getItemId()){
                            selectedfragment = null;
                            fragname = "";

                            // Each case pairs a new fragment with a tag. These strings must stay
                            // identical to the ones stop_audio matches, or that tab's audio will
                            // not be stopped.
                            switch (item.getItemId()) {
                                case R.id.action_ringtones: {
                                    selectedfragment = BrowseRingtonesTab1.newInstance();
                                    fragname = "BrowseRingtonesTab1";
                                    break;
                                }
                                case R.id.action_tone: {
                                    selectedfragment = BrowseRingtonesTab2.newInstance();
                                    fragname = "BrowseRingtonesTab2";
                                    break;
                                }
                                case R.id.action_favorite: {
                                    selectedfragment = BrowseRingtonesTab3.newInstance();
                                    fragname = "BrowseRingtonesTab3";
                                    break;
                                }
                                case R.id.action_upload: {
                                    selectedfragment = BrowseRingtonesTab4.newInstance();
                                    fragname = "BrowseRingtonesTab4";
                                    break;
                                }
                            }

                            // Stops the outgoing tab's playback while its fragment is still in the
                            // fragment manager's list, before the replace below removes it.
                            stop_audio();

                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.framelayout_browseringtones, selectedfragment, fragname);
                            transaction.commit();

                            // Updated only after the commit is scheduled. If an exception is
                            // thrown above, the old id is kept and the next tap tries again.
                            currentfragment = item.getItemId();
                        }
                        // Returning true lets the bar mark the tapped item as selected. The catch
                        // returns false, so the selection stays where it was.
                        return true;
                    }catch (Exception e){
                        new ClsError().add_error(BrowseRingtonesActivity.this, "BrowseRingtonesActivity", "onNavigationItemSelected", e.getMessage(), 2, true, activitystatus);
                        return false;
                    }
                }
            });

            // The first tab is shown on a fresh start, or the restored tab is kept, and
            // currentfragment is set to match it so that tapping that tab does not rebuild it.
            Fragment restoredfragment = getSupportFragmentManager().findFragmentById(R.id.framelayout_browseringtones);
            if (restoredfragment == null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.framelayout_browseringtones, BrowseRingtonesTab1.newInstance(), "BrowseRingtonesTab1");
                transaction.commit();

                currentfragment = R.id.action_ringtones;
            } else if (restoredfragment instanceof BrowseRingtonesTab2) {
                currentfragment = R.id.action_tone;
            } else if (restoredfragment instanceof BrowseRingtonesTab3) {
                currentfragment = R.id.action_favorite;
            } else if (restoredfragment instanceof BrowseRingtonesTab4) {
                currentfragment = R.id.action_upload;
            } else {
                // A restored BrowseRingtonesTab1, or any fragment of another type, maps to the
                // first tab.
                currentfragment = R.id.action_ringtones;
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "BrowseRingtonesActivity", "inizialize_var", e.getMessage(), 0, true, activitystatus);
        }
    }

    private void inizialize_ad() {
        try {
            // For silver premium, a banner that is already set up is destroyed, hidden and set to
            // null, so later lifecycle calls skip it.
            if (premium.get_silver()) {
                if (adbanner != null) {
                    adbanner.destroy();
                    adbanner.setVisibility(View.GONE);
                    adbanner = null;
                }
            } else {
                // The null check means a repeated call neither attaches a second listener nor
                // loads a second ad.
                if (adbanner == null) {
                    adbanner = findViewById(R.id.adbanner_browseringtones);
                    // Hidden until an ad loads, so no empty banner space appears while the ad is
                    // loading. onAdFailedToLoad hides it again if loading fails.
                    adbanner.setVisibility(View.GONE);

                    adbanner.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            try {
                                adbanner.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                new ClsError().add_error(BrowseRingtonesActivity.this, "BrowseRingtonesActivity", "onAdLoaded", e.getMessage(), 0, false, activitystatus);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            try {
                                adbanner.setVisibility(View.GONE);
                            } catch (Exception e) {
                                new ClsError().add_error(BrowseRingtonesActivity.this, "BrowseRingtonesActivity", "onAdFailedToLoad", e.getMessage(), 0, false, activitystatus);
                            }
                        }
                    });

                    AdRequest adRequest = new AdRequest.Builder().build();
                    adbanner.loadAd(adRequest);
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "BrowseRingtonesActivity", "inizialize_ad", e.getMessage(), 0, false, activitystatus);
        }
    }

    private void inizialize_analytics(){
        try {
            // Relies on the application object being AnalyticsApplication. If the cast fails, the
            // catch reports the error and the screen carries on.
            Tracker mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
            // The name is set on the shared tracker before the hit is sent, so the screen view is
            // recorded under this name.
            mTracker.setScreenName("BrowseRingtonesActivity");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            new ClsError().add_error(this, "BrowseRingtonesActivity", "inizialize_analytics", e.getMessage(), 0, false, activitystatus);
        }
    }

    private void stop_audio(){
        try {
            BrowseRingtonesAdapter adapter;
            BrowseRingtonesTab1 tab1;
            BrowseRingtonesTab2 tab2;
            BrowseRingtonesTab3 tab3;
            BrowseRingtonesTab4 tab4;

            // Walks every fragment held by the support manager. A tab is recognised only by the
            // tag it was given in its replace transaction.
            List<Fragment> lstfragments = getSupportFragmentManager().getFragments();
            if (lstfragments != null && !lstfragments.isEmpty()) {
                for (Fragment fragment : lstfragments) {
                    if (fragment.getTag() != null) {
                        // Fragments with no tag or an empty tag are skipped.
                        if (!fragment.getTag().equals("") && !fragment.getTag().isEmpty()) {
                            String fragmentname = fragment.getTag();
                            if (fragmentname.equals("BrowseRingtonesTab1")) {
                                // This cast relies on the replace calls having set this tag
                                // together with this class. adapter may still be null if the tab
                                // has not built its list yet.
                                tab1 = (BrowseRingtonesTab1) fragment;

                                adapter = tab1.adapter;
                                if (adapter != null)
                                    adapter.stop_audio();
                            }else if (fragmentname.equals("BrowseRingtonesTab2")) {
                                tab2 = (BrowseRingtonesTab2) fragment;

                                adapter = tab2.adapter;
                                if (adapter != null)
                                    adapter.stop_audio();
                            }else if (fragmentname.equals("BrowseRingtonesTab3")) {
                                tab3 = (BrowseRingtonesTab3) fragment;

                                adapter = tab3.adapter;
                                if (adapter != null)
                                    adapter.stop_audio();
                            } else if (fragmentname.equals("BrowseRingtonesTab4")) {
                                tab4 = (BrowseRingtonesTab4) fragment;

                                adapter = tab4.adapter;
                                if (adapter != null)
                                    adapter.stop_audio();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "BrowseRingtonesActivity", "stop_audio", e.getMessage(), 0, true, activitystatus);
        }
    }

    /**
     * Saves the chosen song's id, title and author through ClsBrowseRingtones, then closes the
     * screen. finish is reached only when all three setters succeed.
     */
    public void set_browseringtones(String songid, String songtitle, String songauthor){
        try {
            ClsBrowseRingtones browseringtones = new ClsBrowseRingtones(this);
            browseringtones.set_ringtonesid(songid);
            browseringtones.set_ringtonestitle(songtitle);
            browseringtones.set_ringtonesauthor(songauthor);
            finish();
        } catch (Exception e) {
            new ClsError().add_error(this, "BrowseringtonesActivity", "set_browseringtones", e.getMessage(), 0, true, activitystatus);
        }
    }

}
