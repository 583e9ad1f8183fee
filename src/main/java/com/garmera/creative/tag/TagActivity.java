/*
 * Hosts a tag search screen: a search field above four icon tabs whose pages are fragments
 * supplied by TagAdapter. onCreate applies the theme before the layout. inizialize_var then builds
 * the toolbar, search field, tabs and pager and reads an optional tag and start tab from the
 * intent, and inizialize_click links tabs and pager and attaches the query listener. A submitted
 * query is stripped to letters and underscores, and every tag tab fragment is then detached and
 * reattached so its view is rebuilt. activitystatus follows the lifecycle and is passed to every
 * error report, and stop_audio halts the ringtone tab on pause, stop, destroy, tab switches and
 * before each search.
 */
package com.garmera.creative.tag;

import android.app.SearchManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.garmera.creative.R;
import com.garmera.creative.cls.user.ClsBanned;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.utility.AnalyticsApplication;

import java.util.List;

public class TagActivity extends AppCompatActivity
{
    /**
     * 0 while started or resumed, 1 after onPause or onStop, 2 in onDestroy; it is public so that
     * TagAdapter can pass it with its own error reports.
     */
    public int activitystatus;
    /**
     * Public; its query text is the search term the tabs are reloaded for.
     */
    public SearchView searchview;
    private TabLayout tablayout;
    private ViewPager viewpager;
    /**
     * Page index from the "tab" extra, 0 when absent; kept in a field because inizialize_click
     * applies it after the listeners are attached.
     */
    private int tab;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            // Runs before super.onCreate and setContentView, because a theme set after inflation
            // does not reach views already created.
            set_theme();

            super.onCreate(savedInstanceState);

            setContentView(R.layout.tag_activity);

            inizialize_var();
            inizialize_click();
        }
        catch (Exception e)
        {
            ClsError clserror = new ClsError();
            clserror.add_error(this, "TagActivity", "onCreate", e.getMessage(), 0, true, activitystatus);
        }
    }

    @Override
    public void onPause()
    {
        try
        {
            activitystatus = 1;
            // Playback stops whenever the screen leaves the foreground, and not only when it is
            // destroyed.
            stop_audio();
        }
        catch (Exception e)
        {
            ClsError clserror = new ClsError();
            clserror.add_error(this, "TagActivity", "onPause", e.getMessage(), 0, true, activitystatus);
        }

        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        try
        {
            activitystatus = 2;
            stop_audio();
        }
        catch (Exception e)
        {
            ClsError clserror = new ClsError();
            clserror.add_error(this, "TagActivity", "onDestroy", e.getMessage(), 0, true, activitystatus);
        }

        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        try
        {
            // Reset to 0 on return; ClsBanned is given this activity on every resume.
            activitystatus = 0;

            ClsBanned clsbanned = new ClsBanned(this);
            clsbanned.resume();
        }
        catch (Exception e)
        {
            ClsError clserror = new ClsError();
            clserror.add_error(this, "TagActivity", "onResume", e.getMessage(), 0, true, activitystatus);
        }

        super.onResume();
    }

    @Override
    public void onStart()
    {
        try
        {
            activitystatus = 0;
        }
        catch (Exception e)
        {
            ClsError clserror = new ClsError();
            clserror.add_error(this, "TagActivity", "onStart", e.getMessage(), 0, true, activitystatus);
        }

        super.onStart();
    }

    @Override
    public void onStop()
    {
        try
        {
            activitystatus = 1;
            stop_audio();
        }
        catch (Exception e)
        {
            ClsError clserror = new ClsError();
            clserror.add_error(this, "TagActivity", "onStop", e.getMessage(), 0, true, activitystatus);
        }

        super.onStop();
    }

    /**
     * Night mode only switches to the dark style; otherwise the theme the activity already has
     * stays.
     */
    private void set_theme()
    {
        try
        {
            // Settings are read through the base context, because the theme and layout don't exist
            // yet.
            ClsSettings clssettings = new ClsSettings(getBaseContext());

            if(clssettings.get_nightmode())
            {
                setTheme(R.style.AppTheme_Dark);
            }

            if(clssettings.get_statusbar())
            {
                // The colour is set only below API 23; from API 23 on, nothing is changed here.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                {
                    getWindow().setStatusBarColor(this.getResources().getColor(R.color.colorSurfaceDark));
                }
            }
            else
            {
                // With the status bar setting off, the window goes fullscreen at any API level.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        catch (Exception e)
        {
            ClsError clserror = new ClsError();
            clserror.add_error(this,"TagActivity", "set_theme", e.getMessage(), 0, true, activitystatus);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try
        {
            switch (item.getItemId())
            {
                // The toolbar's up arrow closes the screen; the call to super below still runs for
                // every item and supplies the return value.
                case android.R.id.home: {
                    try
                    {
                        finish();
                    }
                    catch(Exception e)
                    {
                        ClsError clserror = new ClsError();
                        clserror.add_error(this,"TagActivity", "onOptionsItemSelected", e.getMessage(), 2, true, activitystatus);
                    }
                    break;
                }
                default:
                {
                    break;
                }
            }
        }
        catch(Exception e)
        {
            ClsError clserror = new ClsError();
            clserror.add_error(this,"TagActivity", "onOptionsItemSelected", e.getMessage(), 0, true, activitystatus);
        }

        return super.onOptionsItemSelected(item);
    }

    private void inizialize_var()
    {
        try
        {
            // Set here as well, because onStart and onResume come only after onCreate returns.
            activitystatus = 0;

            Toolbar toolbar = findViewById(R.id.toolbar_tagactivity);
            setSupportActionBar(toolbar);
            if(getSupportActionBar() != null)
            {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            // Without a SearchManager the field keeps its defaults and is not expanded.
            SearchManager searchmanager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

            searchview = findViewById(R.id.searchview_tagactivity);
            if(searchmanager != null)
            {
                searchview.setSearchableInfo(searchmanager.getSearchableInfo(getComponentName()));
                // Expanded and not collapsible, then unfocused, so no keyboard appears unless the
                // branch below asks for it.
                searchview.setIconified(false);
                searchview.setIconifiedByDefault(false);
                searchview.clearFocus();
            }

            tablayout = findViewById(R.id.tablayout_tagactivity);
            // Tab order fixes page order: positions 0 to 3 match TagTab1 to TagTab4 in TagAdapter,
            // and position 2 is the ringtone page that stop_audio handles.
            tablayout.addTab(tablayout.newTab().setIcon(R.drawable.ic_post));
            tablayout.addTab(tablayout.newTab().setIcon(R.drawable.ic_wallpaper));
            tablayout.addTab(tablayout.newTab().setIcon(R.drawable.ic_ringtones));
            tablayout.addTab(tablayout.newTab().setIcon(R.drawable.ic_homescreen));
            tablayout.setTabIndicatorFullWidth(false);
            tablayout.setTabGravity(TabLayout.GRAVITY_FILL);

            viewpager = findViewById(R.id.viewpager_tagactivity);
            // The page count comes from the four tabs just added.
            final TagAdapter tagadapter = new TagAdapter(getSupportFragmentManager(), tablayout.getTabCount(), TagActivity.this);
            viewpager.setAdapter(tagadapter);

            String tag = "";
            tab = 0;
            // Any failure while reading the extras leaves tag as "" and tab as 0; getString can
            // also return null, which the check below handles.
            try
            {
                Bundle bundle = getIntent().getExtras();
                if(bundle != null)
                {
                    tag = bundle.getString("tag");
                    tab = bundle.getInt("tab");
                }
            }
            catch (Exception e) { }

            if(tag != null && !tag.isEmpty())
            {
                // inizialize_click submits this query once its listener is attached, which filters
                // the tag and reloads the tabs.
                searchview.setQuery(tag, false);
            }
            else
            {
                // simulate a tap so the search field opens with the keyboard
                searchview.requestFocus();
                searchview.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                searchview.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
            }

            // Sent on each onCreate, so a recreated activity, for example after rotation, sends
            // another screen view.
            inizialize_analytics();
        }
        catch (Exception e)
         {
            ClsError clserror = new ClsError();
            clserror.add_error(this, "TagActivity", "inizialize_var", e.getMessage(), 0, true, activitystatus);
        }
    }

    private void inizialize_click()
    {
        try
        {
            // Swipes move the tab indicator here, and taps on tabs move the pager in onTabSelected
            // below, which keeps both in step.
            viewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tablayout));

            tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try
                    {
                        // Audio stops before the switch, so the ringtone page does not keep
                        // playing while another page shows.
                        stop_audio();

                        viewpager.setCurrentItem(tab.getPosition());
                    }
                    catch (Exception e)
                    {
                        ClsError clserror = new ClsError();
                        clserror.add_error(TagActivity.this, "TagActivity", "onTabSelected", e.getMessage(), 2, true, activitystatus);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            // Applied after both listeners exist, so the page change listener moves the tab
            // indicator to match.
            viewpager.setCurrentItem(tab);

            searchview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query)
                {
                    try
                    {
                        // Keeps only ASCII letters and underscores; for example, "#Sun set2"
                        // becomes "Sunset".
                        String onlyletters = query.replaceAll("[^a-zA-Z_]+", "");
                        if(!query.equals(onlyletters))
                        {
                            // The field is updated without submitting, so the search below runs
                            // once.
                            searchview.setQuery(onlyletters, false);
                        }

                        send_searchquery();
                        searchview.clearFocus();
                    }
                    catch (Exception e)
                    {
                        ClsError clserror = new ClsError();
                        clserror.add_error(TagActivity.this, "TagActivity", "onQueryTextSubmit", e.getMessage(), 0, true, activitystatus);
                    }

                    // Returning true marks the submit as handled, so SearchView does not start its
                    // own search intent.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText)
                {
                    try
                    {
                        // The same filter as on submit, applied while typing; setQuery fires this
                        // callback again with the cleaned text, which then passes unchanged and
                        // ends the cycle.
                        String onlyletters = newText.replaceAll("[^a-zA-Z_]+", "");
                        if(!newText.equals(onlyletters))
                        {
                            searchview.setQuery(onlyletters, false);
                        }
                    }
                    catch (Exception e)
                    {
                        ClsError clserror = new ClsError();
                        clserror.add_error(TagActivity.this, "TagActivity", "onQueryTextSubmit", e.getMessage(), 0, true, activitystatus);
                    }

                    return true;
                }
            });

            // Non-empty only when inizialize_var copied a tag from the intent; submitting now
            // sends it through onQueryTextSubmit with the listener in place.
            if(searchview.getQuery().length() > 0)
            {
                searchview.setQuery(searchview.getQuery().toString(), true);
            }

        }
        catch (Exception e)
        {
            ClsError clserror = new ClsError();
            clserror.add_error(this, "TagActivity", "inizialize_click", e.getMessage(), 0, true, activitystatus);
        }
    }

    private void send_searchquery()
    {
        try
        {
            stop_audio();

            // Scans the fragments the activity's manager holds and acts only on the four tag tab
            // types, so pages the pager has not created are not touched.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments)
            {
                if(fragment instanceof TagTab1 || fragment instanceof TagTab2 || fragment instanceof TagTab3 || fragment instanceof TagTab4)
                {
                    // detach and reattach so the tab reloads with the new query; each in a
                    // transaction of its own, since with the fragment library served here a detach
                    // and an attach in one transaction leave the view as it was
                    final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.detach(fragment);
                    // commitNow runs the transaction at once, so the view is torn down before the
                    // attach below builds it again.
                    ft.commitNow();
                    getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
                }
            }
        }
        catch (Exception e)
        {
            ClsError clserror = new ClsError();
            clserror.add_error(this, "TagActivity", "send_searchquery", e.getMessage(), 0, true, activitystatus);
        }
    }

    private void stop_audio()
    {
        try
        {
            // getFragments lists only fragments currently added, so a ringtone page the pager has
            // dropped is not reached.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if(!fragments.isEmpty())
            {
                for (Fragment fragment : fragments)
                {
                    if(fragment instanceof TagTab3)
                    {
                        TagTab3 ringtonefragment = (TagTab3) fragment;
                        // adapter is a public field of TagTab3 that can still be null; that
                        // fragment is skipped then.
                        if(ringtonefragment.adapter != null)
                        {
                            ringtonefragment.adapter.stop_audio();
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            ClsError clserror = new ClsError();
            clserror.add_error(this, "TagActivity", "stop_audio", e.getMessage(), 0, true, activitystatus);
        }
    }

    private void inizialize_analytics()
    {
        try
        {
            // Casts the Application, so the application class must be AnalyticsApplication; if it
            // is not, the cast throws and the error is reported below.
            Tracker clstracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
            clstracker.setScreenName("TagActivity");
            // Sends one screen view hit under the name "TagActivity".
            clstracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        catch (Exception e)
        {
            ClsError clserror = new ClsError();
            clserror.add_error(this, "TagActivity", "inizialize_analytics", e.getMessage(), 0, false, activitystatus);
        }
    }

}
