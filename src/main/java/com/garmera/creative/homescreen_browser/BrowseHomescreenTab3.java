/*
 * Shows the signed-in user's homescreens in a grid that is loaded first from a per-user cache file
 * and then refreshed from the server. onCreateView builds the grid and reads the cache; onResume
 * starts a background thread when the last load is older than the refresh interval or a homescreen
 * was edited since. The thread POSTs to the server up to twice, parses the JSON into
 * list_homescreen, rewrites the cache and posts an action code to a main-thread handler, which
 * rebuilds the adapter. The worker thread and the main thread share list_homescreen, the running
 * flag and the refresh timestamp; signed-out users get an empty list.
 */
package com.garmera.creative.homescreen_browser;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsHomescreen;
import com.garmera.creative.cls.ClsHomescreenRefresh;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.cls.ClsSha256;
import com.garmera.creative.cls.user.ClsSignIn;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrowseHomescreenTab3 extends Fragment
{
    private RecyclerView recyclerview;
    private CircularProgressView circularprogressview;
    /**
     * SHA-256 of the current day of month as a string, computed once in onCreateView and sent as
     * the control parameter of every request.
     */
    private String CONTROL;
    private ClsSignIn signin;
    private ClsHomescreenRefresh homescreenrefresh;
    private List<ClsHomescreen> list_homescreen;
    /**
     * 0 while resumed, 1 after onPause, 2 after onDestroy; passed to every ClsError report.
     */
    private int activitystatus;
    /**
     * Volatile because the worker thread clears it while onResume reads it on the main thread to
     * avoid starting a second load.
     */
    private volatile boolean running_inizializehomescreen;
    /**
     * Time in ms of the last good load: the cache file's modification time, or the clock when the
     * handler applies a server result. It stays 0 until either happens, so the interval check in
     * onResume passes on the first resume.
     */
    private long refresh_inizializehomescreen;
    /**
     * Cache file path for the signed-in user, or null while signed out.
     */
    private String CACHEFILEPATH_USERHOMESCREEN;
    private String CACHEFOLDERPATH_USERHOMESCREEN;

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // The retained fragment keeps its fields across configuration changes, so the list and
        // timestamps survive a rotation.
        setRetainInstance(true);
    }

    public static BrowseHomescreenTab3 newInstance() { return new BrowseHomescreenTab3(); }

    @Override
    public void onPause()
    {
        //Runs when activity goes on background

        try
        {
            activitystatus = 1;
        }
        catch (Exception e)
        {
            new ClsError().add_error(getActivity(),"BrowseHomescreenTab3", "onPause", e.getMessage(), 0, true, activitystatus);
        }

        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        //Runs when activity stopped

        super.onDestroy();

        try
        {
            activitystatus = 2;

            // Drops any result messages queued but not yet handled, so none reaches
            // inizialize_layout after destruction.
            handler_inizializehomescreen.removeCallbacksAndMessages(null);
        }
        catch (Exception e)
        {
            new ClsError().add_error(getActivity(),"BrowseHomescreenTab3", "onDestroy", e.getMessage(), 0, true, activitystatus);
        }
    }

    @Override
    public void onResume()
    {
        //Runs when activity back on foreground (or on create whereas as it also run when back on foreground).

        super.onResume();

        try
        {
            activitystatus = 0;

            // A load starts only if none is running and either the refresh interval has passed or
            // ClsHomescreenRefresh reports an edit at or after the last load. After a fresh
            // onCreateView with no cache, the timestamp is 0, so the elapsed time is the whole
            // epoch clock and a load starts.
            if (signin.get_signedin())
            {
                //Inizialize HomescreenBrowse again if signin but only if:
                //1. is not aready running inizialize_homescreenbrowse AND
                //2. refresh passed or homescreen inserted or modified
                if ((!running_inizializehomescreen) && (System.currentTimeMillis() - refresh_inizializehomescreen >= getResources().getInteger(R.integer.serverurl_refresh) || homescreenrefresh.get_lasteditrefresh() >= refresh_inizializehomescreen)) {
                    // Set here on the main thread before the thread starts, so a quick second
                    // onResume cannot start a parallel load.
                    running_inizializehomescreen = true;
                    new Thread(runnable_inizializehomescreen).start();
                }
            }
            else
            {
                //Inizialize HomescreenBrowse again just for layout if not signin.

                CACHEFILEPATH_USERHOMESCREEN = null;
                // An empty list, not null, so inizialize_layout shows an empty grid rather than
                // hiding it.
                list_homescreen = new ArrayList<>();

                inizialize_layout();
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(getActivity(),"BrowseHomescreenTab3", "onResume", e.getMessage(), 0, true, activitystatus);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle savedinstancestate)
    {
        //Runs when activity goes on foreground the first time.

        try
        {
            signin = new ClsSignIn(getActivity());
            ClsSha256 sha256 = new ClsSha256();
            Calendar calendar = Calendar.getInstance();
            // For example, on the 7th of the month the string "7" is hashed.
            CONTROL = sha256.get_sha256(String.valueOf(calendar.get((Calendar.DAY_OF_MONTH))));

            activitystatus = 0;

            View view = layoutinflater.inflate(R.layout.homescreen_browse_tab, viewgroup, false);

            recyclerview = view.findViewById(R.id.recyclerview_browsehomescreentab);
            recyclerview.setHasFixedSize(true);
            // Setting 0 gives one column, 1 gives two, 2 gives three; any other value falls to the
            // default and gets one column.
            switch (new ClsSettings(getActivity()).get_homescreenlayout())
            {
                case 0:
                default:
                    GridLayoutManager homescreen_manager1 = new GridLayoutManager(getActivity(), 1, RecyclerView.VERTICAL, false);
                    recyclerview.setLayoutManager(homescreen_manager1);
                    break;
                case 1:
                    GridLayoutManager homescreen_manager2 = new GridLayoutManager(getActivity(), 2, RecyclerView.VERTICAL, false);
                    recyclerview.setLayoutManager(homescreen_manager2);
                    break;
                case 2:
                    GridLayoutManager homescreen_manager3 = new GridLayoutManager(getActivity(), 3, RecyclerView.VERTICAL, false);
                    recyclerview.setLayoutManager(homescreen_manager3);
                    break;
            }

            circularprogressview = view.findViewById(R.id.circularprogressbar_browsehomescreentab);

            homescreenrefresh = new ClsHomescreenRefresh(getActivity());

            //Initialize HomescreenBrowse
            refresh_inizializehomescreen = 0L;
            // Plain string concatenation with no separator added, so the resource string must
            // carry its own path separators.
            CACHEFOLDERPATH_USERHOMESCREEN = getActivity().getCacheDir() + getResources().getString(R.string.cachefolderpath_userhomescreen);

            //HomescreenBrowse initialize cache if loggedin
            if (signin.get_signedin())
            {
                // One cache file per user: folder + "USERHOMESCREEN_" + user id.
                CACHEFILEPATH_USERHOMESCREEN = CACHEFOLDERPATH_USERHOMESCREEN + "USERHOMESCREEN_" + signin.get_id();
                // Shows cached data right away, before onResume decides whether a network load is
                // needed.
                inizialize_cachehomescreen();
            }
            else
                CACHEFILEPATH_USERHOMESCREEN = null;

            return view;
        }
        catch (Exception e)
        {
            new ClsError().add_error(getActivity(),"BrowseHomescreenTab3", "onCreateView", e.getMessage(), 0, true, activitystatus);
            // The fragment then has no view; later calls that touch recyclerview throw and are
            // caught and logged by their callers.
            return null;
        }
    }

    private void inizialize_layout()
    {
        //Inizialize Layout

        try
        {
            circularprogressview.setVisibility(View.GONE);

            // Null means nothing was ever loaded, so the grid is hidden; an empty list still shows
            // the grid.
            if (list_homescreen != null)
            {
                recyclerview.setVisibility(View.VISIBLE);

                // The layout manager state is saved before the adapter is replaced and restored
                // afterwards, so a reload keeps the scroll position.
                Parcelable state = recyclerview.getLayoutManager().onSaveInstanceState();

                BrowseHomescreenAdapter browseadapter = new BrowseHomescreenAdapter(list_homescreen, getActivity());
                recyclerview.setAdapter(browseadapter);

                if (state != null)
                    recyclerview.getLayoutManager().onRestoreInstanceState(state);
            }
            else
                recyclerview.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            new ClsError().add_error(getActivity(),"BrowseHomescreenTab3", "inizialize_layout", e.getMessage(), 0, true, activitystatus);
        }
    }

    private void inizialize_cachehomescreen()
    {
        //Inizialize Cache of the first browse_getuserhomescreen.

        try
        {
            // A missing file leaves list_homescreen null and the timestamp 0, so the first
            // onResume fetches from the server.
            File cachefile = new File(CACHEFILEPATH_USERHOMESCREEN);

            if (cachefile.exists())
            {
                FileInputStream inputstream = new FileInputStream(cachefile);
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream));
                String jsonstring = "";
                StringBuffer stringbuffer = new StringBuffer();

                // readLine strips line breaks and the lines are joined without them, which leaves
                // JSON content intact.
                while ((jsonstring = bufferedreader.readLine()) != null)
                    stringbuffer.append(jsonstring);
                bufferedreader.close();
                inputstream.close();

                // If parsing fails it returns false and list_homescreen keeps its previous value,
                // but the layout is still rebuilt from that value.
                inizialize_homescreenjsonarray(stringbuffer.toString());
                inizialize_layout();

                // Using the file's modification time counts the cache's age toward the refresh
                // interval, so a recent cache can skip the fetch on the next resume.
                refresh_inizializehomescreen = cachefile.lastModified();
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(getActivity(),"BrowseHomescreenTab3", "inizialize_cachehomescreen", e.getMessage(), 1, false, activitystatus);
        }
    }

    /**
     * Bound to the main looper so adapter and view changes run on the UI thread; the message's
     * "action" is 0 for success and 1 for failure.
     */
    private final Handler handler_inizializehomescreen = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message message)
        {
            //Handler receiving the result of runnable_inizializehomescreen (BrowseHomescreenTab3)

            try
            {
                int action = message.getData().getInt("action");

                switch (action)
                {
                    case 0:
                        inizialize_layout();
                        // Stamped only on success; after a failure the old timestamp stays, so the
                        // next onResume retries as soon as the interval check allows.
                        refresh_inizializehomescreen = System.currentTimeMillis();
                        break;
                    case 1:
                        // On failure the spinner is hidden and the list already on screen is left
                        // unchanged.
                        circularprogressview.setVisibility(View.GONE);
                        new ClsError().add_error(getActivity(),"BrowseHomescreenTab3", "handler_inizializehomescreen", "Handler received error from runnable", 1, true, activitystatus);
                        break;
                }

            }
            catch (Exception e)
            {
                circularprogressview.setVisibility(View.GONE);
                new ClsError().add_error(getActivity(),"BrowseHomescreenTab3", "handler_inizializehomescreen", e.getMessage(), 1, true, activitystatus);
            }

            super.handleMessage(message);
        }
    };

    private final Runnable runnable_inizializehomescreen = new Runnable()
    {
        //Runnable to reinizialize HomescreenBrowse and send result to the handler handler_inizializehomescreen (BrowseHomescreenTab3)

        @Override
        public void run()
        {
            try
            {
                // Set again here; each path through run clears it once its message has been sent.
                running_inizializehomescreen = true;

                //If fail, try once more after a pause:
                if (run_inizializehomescreen())
                {
                    Bundle bundle = new Bundle();
                    bundle.putInt("action", 0);
                    Message message = Message.obtain();
                    message.setData(bundle);
                    handler_inizializehomescreen.sendMessage(message);
                }
                else
                {
                    // Waits serverurl_sleep ms on this worker thread before the single retry; the
                    // UI thread is not blocked.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_inizializehomescreen())
                    {
                        Bundle bundle = new Bundle();
                        bundle.putInt("action", 0);
                        Message message = Message.obtain();
                        message.setData(bundle);
                        handler_inizializehomescreen.sendMessage(message);
                    }
                    else
                    {
                        Bundle bundle = new Bundle();
                        bundle.putInt("action", 1);
                        Message message = Message.obtain();
                        message.setData(bundle);
                        handler_inizializehomescreen.sendMessage(message);
                    }
                }

                // Cleared only after the message is sent, so an onResume in between still sees a
                // load in progress.
                running_inizializehomescreen = false;
            }
            catch (Exception e)
            {
                // Reached by an interrupted sleep or a failing getResources, which throws once the
                // fragment is detached; the handler is still told of the failure.
                Bundle bundle = new Bundle();
                bundle.putInt("action", 1);
                Message message = Message.obtain();
                message.setData(bundle);
                handler_inizializehomescreen.sendMessage(message);

                running_inizializehomescreen = false;

                new ClsError().add_error(getActivity(),"BrowseHomescreenTab3", "runnable_inizializehomescreen", e.getMessage(), 1, false, activitystatus);
            }
        }
    };

    /**
     * Runs on the worker thread. Returns true when the response parsed, or when the user is signed
     * out (empty list); false on any network or parse error.
     */
    private boolean run_inizializehomescreen()
    {
        try
        {
            if (signin.get_signedin())
            {
                String homescreen_phpurl = getActivity().getResources().getString(R.string.serverurl_phphomescreen) + "get_userhomescreen.php";
                // Form-encoded body with control, the URI-encoded user id and the item limit from
                // resources.
                String homescreen_parameter = "control=" + CONTROL + "&user=" + Uri.encode(signin.get_id()) + "&limit=" + getResources().getInteger(R.integer.serverurl_limit);
                URL homescreen_url = new URL(homescreen_phpurl);
                HttpURLConnection homescreen_urlconnection = (HttpURLConnection) homescreen_url.openConnection();
                homescreen_urlconnection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                homescreen_urlconnection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                homescreen_urlconnection.setDoInput(true);
                homescreen_urlconnection.setDoOutput(true);
                homescreen_urlconnection.setRequestMethod("POST");
                StringBuffer stringbuffer = new StringBuffer();
                // The nested try/finally blocks close the reader and disconnect even when writing
                // or reading throws; the exception then reaches the outer catch, which returns
                // false.
                try
                {
                OutputStreamWriter outputstreamwriter = new OutputStreamWriter(homescreen_urlconnection.getOutputStream());
                outputstreamwriter.write(homescreen_parameter);
                outputstreamwriter.flush();
                outputstreamwriter.close();

                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(homescreen_urlconnection.getInputStream()));
                String jsonstring = "";

                try
                {
                while ((jsonstring = bufferedreader.readLine()) != null)
                    stringbuffer.append(jsonstring);
                }
                finally
                {
                bufferedreader.close();
                }
                }
                finally
                {
                homescreen_urlconnection.disconnect();
                }

                // Replaces list_homescreen on the worker thread only when the whole response
                // parses; a bad response leaves the old list and skips the cache write.
                boolean run = inizialize_homescreenjsonarray(stringbuffer.toString());

                // A cache write failure is logged but does not change the result, since the list
                // is already updated.
                if (run) try
                {
                    //Rewrite file cache.

                    if ((CACHEFILEPATH_USERHOMESCREEN == null) || (CACHEFILEPATH_USERHOMESCREEN.isEmpty()))
                        CACHEFILEPATH_USERHOMESCREEN = CACHEFOLDERPATH_USERHOMESCREEN + "USERHOMESCREEN_" + signin.get_id();

                    File cachefolder = new File(CACHEFOLDERPATH_USERHOMESCREEN);
                    if (!cachefolder.exists())
                        cachefolder.mkdirs();

                    File cachefile = new File(CACHEFILEPATH_USERHOMESCREEN);
                    // The old file is deleted and recreated, then the exact response text is
                    // written, so the next cache read parses what was just shown.
                    if (cachefile.exists())
                        cachefile.delete();
                    cachefile.createNewFile();
                    FileOutputStream fileoutputstream = new FileOutputStream(cachefile);
                    OutputStreamWriter outputstreamwriter2 = new OutputStreamWriter(fileoutputstream);
                    outputstreamwriter2.append(stringbuffer.toString());
                    outputstreamwriter2.close();
                    fileoutputstream.flush();
                    fileoutputstream.close();
                }
                catch (Exception e)
                {
                    new ClsError().add_error(getActivity(),"BrowseHomescreenTab3", "run_inizializehomescreen", e.getMessage(), 1, false, activitystatus);
                }

                return run;
            }
            else
            {
                // The user signed out meanwhile: the list is cleared and true is returned so the
                // handler shows an empty grid.
                CACHEFILEPATH_USERHOMESCREEN = null;
                list_homescreen = new ArrayList<>();
                return true;
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(getActivity(),"BrowseHomescreenTab3", "run_inizializehomescreen", e.getMessage(), 1, false, activitystatus);
            return false;
        }
    }

    /**
     * The result goes into a local list and is assigned at the end, so if any item fails the
     * previous list_homescreen is kept whole. A null or empty string yields an empty list and
     * returns true. Each object needs every key shown, since getString and getInt throw on a
     * missing key, and colorpalette must be an integer.
     */
    private boolean inizialize_homescreenjsonarray(String jsonstring)
    {
        //Inizialize jsonarray from jsonstring

        try
        {
            List<ClsHomescreen> list = new ArrayList<>();

            if ((jsonstring != null) && (!jsonstring.isEmpty()))
            {
                JSONArray jsonarray = new JSONArray(jsonstring);

                for (int i = 0; i < jsonarray.length(); i++)
                {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);

                    ClsHomescreen homescreen = new ClsHomescreen();

                    homescreen.id = jsonobject.getString("id");
                    homescreen.user = jsonobject.getString("user");
                    homescreen.url = jsonobject.getString("url");
                    homescreen.date = jsonobject.getString("date");
                    homescreen.launchername = jsonobject.getString("launchername");
                    homescreen.launcherurl = jsonobject.getString("launcherurl");
                    homescreen.widgetname = jsonobject.getString("widgetname");
                    homescreen.widgetprovider = jsonobject.getString("widgetprovider");
                    homescreen.widgeturl = jsonobject.getString("widgeturl");
                    homescreen.iconname = jsonobject.getString("iconname");
                    homescreen.iconurl = jsonobject.getString("iconurl");
                    homescreen.wallpaperid = jsonobject.getString("wallpaperid");
                    homescreen.wallpaperurl = jsonobject.getString("wallpaperurl");
                    homescreen.info = jsonobject.getString("info");
                    homescreen.launcherbackup = jsonobject.getString("launcherbackup");
                    homescreen.colorpalette = jsonobject.getInt("colorpalette");
                    homescreen.tags = jsonobject.getString("tags");
                    homescreen.text = jsonobject.getString("text");

                    list.add(homescreen);
                }
            }

            list_homescreen = list;

            return true;
        }
        catch (Exception e)
        {
            new ClsError().add_error(getActivity(),"BrowseHomescreenTab3", "inizialize_homescreenjsonarray", e.getMessage(), 1, false, activitystatus);
            return false;
        }
    }
}
