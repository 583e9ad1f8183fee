/*
 * Shows a signed-in user's ringtone list, fetched from a server endpoint, in a vertical grid, and
 * keeps a per-user copy of the raw JSON in the app cache. onCreateView builds the grid and shows
 * the cached copy right away. onResume starts a worker thread when the refresh interval has passed
 * or the refresh tracker reports newer edits. The thread posts the request, rebuilds
 * list_ringtones, rewrites the cache file and sends a message to a main-looper handler, which
 * swaps in a new adapter. The running flag, the last-load timestamp and the list are shared
 * between the main thread and the worker thread.
 */
package com.garmera.creative.ringtones_browser;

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
import com.garmera.creative.cls.ClsRingtones;
import com.garmera.creative.cls.ClsRingtonesRefresh;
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

public class BrowseRingtonesTab3 extends Fragment
{
    /**
     * Passed as the last argument of every error report, so each logged error carries the
     * lifecycle state at the time it happened.
     */
    private int activitystatus;                     //activity status: 0 = created, 1 = paused, 2 = destroyed
    /**
     * Request token sent as the control parameter, computed once per view creation from the day of
     * the month.
     */
    private String CONTROL;
    /**
     * Cache folder path made by appending a string resource to the app cache directory.
     */
    private String CACHEFOLDERPATH_RINGTONESTAB3;
    /**
     * Per-user cache file for the raw server JSON; it is null whenever no user is signed in.
     */
    private String CACHEFILEPATH_RINGTONES;

    private ClsSignIn signin;
    private RecyclerView recyclerview;
    private CircularProgressView circularprogressview;
    private ClsRingtonesRefresh ringtonesrefresh;

    /**
     * True while a load thread is pending or running, so onResume does not start a second one.
     */
    private boolean running_inizializeringtones;
    /**
     * Time of the last successful load in milliseconds; 0 forces a reload on the next resume, and
     * the cache file's modification time can stand in for it.
     */
    private long refresh_inizializeringtones;
    /**
     * Always replaced with a new list, never edited in place; null means nothing has been loaded
     * yet and the grid is hidden.
     */
    private List<ClsRingtones> list_ringtones;
    /**
     * Recreated on every layout pass with the current list.
     */
    public BrowseRingtonesAdapter adapter;

    public BrowseRingtonesTab3()
    {
        //Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps fields such as the running flag and the list across configuration changes, which
        // the check before the refresh tracker is created relies on.
        setRetainInstance(true);
    }

    public static BrowseRingtonesTab3 newInstance()
    {
        return new BrowseRingtonesTab3();
    }

    @Override
    public void onPause()
    {
        try
        {
            activitystatus = 1;
        }
        catch (Exception e)
        {
            new ClsError().add_error(getActivity(), "BrowseRingtonesTab3", "onPause", e.getMessage(), 0, true, activitystatus);
        }

        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try
        {
            activitystatus = 2;
            // Drops queued results so the handler does not update views after the fragment is
            // destroyed.
            handler_inizializeringtones.removeCallbacksAndMessages(null);
        }
        catch (Exception e)
        {
            new ClsError().add_error(getActivity(), "BrowseRingtonesTab3", "onDestroy", e.getMessage(), 0, true, activitystatus);
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();

        try
        {
            // Signed out: the list is cleared to empty rather than null, so the grid stays visible
            // but shows no items.
            if (signin.get_signedin())
            {
                if (!running_inizializeringtones)
                {
                    // Reloads when the interval has elapsed or an edit or favorite change is at
                    // least as new as the last load; e.g. with an interval of 60000 ms and a load
                    // at time t, a resume at t+30000 reloads only if a refresh timestamp is at or
                    // after t.
                    if (((System.currentTimeMillis() - refresh_inizializeringtones) >= getResources().getInteger(R.integer.serverurl_refresh)) || (ringtonesrefresh.get_lasteditrefresh() >= refresh_inizializeringtones) || (ringtonesrefresh.get_lastfavoriterefresh() >= refresh_inizializeringtones))
                    {
                        Thread thread = new Thread(runnable_inizializeringtones);
                        // Set before start so a resume that comes before the thread begins already
                        // sees the load as running.
                        running_inizializeringtones = true;
                        thread.start();
                    }
                }
            }
            else
            {
                CACHEFILEPATH_RINGTONES = null;
                list_ringtones = new ArrayList<>();
                inizialize_layout();
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(getContext(), "BrowseRingtonesTab3", "onResume", e.getMessage(), 0, true, activitystatus);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            signin = new ClsSignIn(getContext());
            // For example, on the seventh of the month the string "7" is hashed, so the token
            // changes each day.
            CONTROL = new ClsSha256().get_sha256(String.valueOf(Calendar.getInstance().get(Calendar.DATE)));
            activitystatus = 0;

            View view = inflater.inflate(R.layout.ringtones_browse_tab, container, false);

            recyclerview = view.findViewById(R.id.recyclerview_browseringtonestab);
            recyclerview.setHasFixedSize(true);
        /*
            Column Options
            0: number_column = 1
            1: number_column = 2
            2: number_column = 3
         */
            ClsSettings settings = new ClsSettings(getContext());

            // Any layout setting other than 1 or 2 keeps a single column.
            int number_column = 1;
            switch (settings.get_ringtoneslayout())
            {
                case 0:
                    break;
                case 1:
                    number_column = 2;
                    break;
                case 2:
                    number_column = 3;
                    break;
            }

            recyclerview.setLayoutManager(new androidx.recyclerview.widget.GridLayoutManager(getActivity(), number_column, GridLayoutManager.VERTICAL, false));
            circularprogressview = view.findViewById(R.id.circularprogressbar_browseringtonestab);

            // Cleared only on the first view of this instance, so a load still running from
            // before a view recreation is not started a second time.
            if (ringtonesrefresh == null) running_inizializeringtones = false;
            // A new tracker is built for each view; its timestamps are compared against
            // refresh_inizializeringtones in onResume.
            ringtonesrefresh = new ClsRingtonesRefresh(getActivity());

            // Reset so the next resume loads from the server unless the cache read below sets it
            // from the file time.
            refresh_inizializeringtones = 0;

            CACHEFOLDERPATH_RINGTONESTAB3 = getActivity().getCacheDir() + getResources().getString(R.string.cachefolderpath_ringtonestab3);
            if (signin.get_signedin())
            {
                // One cache file per user id, so another account never sees this user's cached
                // list.
                CACHEFILEPATH_RINGTONES = CACHEFOLDERPATH_RINGTONESTAB3 + "RINGTONES_" + signin.get_id();
                inizialize_cacheringtones();
            }
            else CACHEFILEPATH_RINGTONES = null;

            return view;
        }
        catch (Exception e)
        {
            new ClsError().add_error(getContext(), "BrowseRingtonesTab3", "onCreateView", e.getMessage(), 0, true, activitystatus);
            return null;
        }
    }

    /**
     * Runs on the main thread, so only this handler touches views for results from the worker;
     * action 0 means the load succeeded and 1 means both attempts failed.
     */
    private final Handler handler_inizializeringtones = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                int action = msg.getData().getInt("action");

                switch (action)
                {
                    case 0:
                        //inizialize recyclerview with ringtones
                        inizialize_layout();
                        // The timestamp is taken after the layout update, and later tracker
                        // changes are compared against it.
                        refresh_inizializeringtones = System.currentTimeMillis();
                        break;

                    case 1:
                        // The spinner is hidden on failure; the previous list, if any, stays on
                        // screen.
                        circularprogressview.setVisibility(View.GONE);
                        new ClsError().add_error(getActivity(), "BrowseRingtonesTab3", "handler_inizializeringtones", "Handler received error from runnable", 1, true, activitystatus);
                        break;
                }
            }
            catch (Exception e)
            {
                circularprogressview.setVisibility(View.GONE);
                new ClsError().add_error(getActivity(), "BrowseRingtonesTab3", "handler_inizializeringtones", e.getMessage(), 1, true, activitystatus);
            }
            super.handleMessage(msg);
        }
    };

    private void inizialize_layout()
    {
        //visualizzo i ringtones nella recyclerview, oppure nascondo la recyclerview se la lista non è inizializzata
        try
        {
            circularprogressview.setVisibility(View.GONE);
            if (list_ringtones != null)
            {
                recyclerview.setVisibility(View.VISIBLE);
                // The scroll state is saved before the adapter is swapped and restored after, so a
                // refresh keeps the user's position in the grid.
                Parcelable recyclerview_state = recyclerview.getLayoutManager().onSaveInstanceState();
                adapter = new BrowseRingtonesAdapter(list_ringtones, getActivity());
                recyclerview.setAdapter(adapter);
                if (recyclerview_state != null)
                {
                    recyclerview.getLayoutManager().onRestoreInstanceState(recyclerview_state);
                }
            }
            else
            {
                recyclerview.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(getContext(), "BrowseRingtonesTab3", "inizialize_layout", e.getMessage(), 0, true, activitystatus);
        }
    }

    /**
     * Lines are joined without separators, which is harmless for JSON; parsing, display and the
     * timestamp happen only if the file exists.
     */
    private void inizialize_cacheringtones()
    {
        //inizializza l'arraylist ringtones dalla cache
        try
        {
            File file = new File(CACHEFILEPATH_RINGTONES);
            if (file.exists())
            {
                FileInputStream fileinputstream = new FileInputStream(file);
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                StringBuilder stringbuilder = new StringBuilder();

                String line;
                while ((line = bufferedreader.readLine()) != null)
                {
                    stringbuilder.append(line);
                }

                bufferedreader.close();
                fileinputstream.close();

                // The result is ignored; on malformed content the list holds the entries parsed
                // before the failing one.
                inizialize_ringtonesjsonarray(stringbuilder.toString());
                inizialize_layout();
                // Using the file time means a cache younger than the refresh interval avoids a
                // server call on the next resume.
                refresh_inizializeringtones = file.lastModified();
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(getActivity(), "BrowseRingtonesTab3", "inizialize_cacheringtones", e.getMessage(), 1, false, activitystatus);
        }
    }

    /**
     * Makes at most two attempts, with a pause of serverurl_sleep milliseconds between them, and
     * always reports the outcome to the handler.
     */
    private final Runnable runnable_inizializeringtones = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                // Set again here, since the thread can outlive a view recreation that runs through
                // onCreateView.
                running_inizializeringtones = true;

                if (run_inizializeringtones())
                {
                    //I preferiti sono stati riletti correttamente
                    Bundle b = new Bundle();
                    b.putInt("action", 0);
                    Message m = Message.obtain();
                    m.setData(b);
                    handler_inizializeringtones.sendMessage(m);
                }
                else
                {
                    //nuovo tentativo dopo una pausa in caso di errori in run_inizializeringtones
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_inizializeringtones())
                    {
                        //I preferiti sono stati riletti correttamente
                        Bundle b = new Bundle();
                        b.putInt("action", 0);
                        Message m = Message.obtain();
                        m.setData(b);
                        handler_inizializeringtones.sendMessage(m);
                    }
                    else
                    {
                        //anche il secondo tentativo è fallito
                        Bundle b = new Bundle();
                        b.putInt("action", 1);
                        Message m = Message.obtain();
                        m.setData(b);
                        handler_inizializeringtones.sendMessage(m);
                    }
                }

                // Cleared only after the result message is queued, so no new load starts before
                // this one has reported.
                running_inizializeringtones = false;
            }
            catch (Exception e)
            {
                // Reached, for example, when the sleep is interrupted or resources are unavailable
                // after detaching; the failure is still reported to the handler.
                Bundle b = new Bundle();
                b.putInt("action", 1);
                Message m = Message.obtain();
                m.setData(b);
                handler_inizializeringtones.sendMessage(m);

                running_inizializeringtones = false;

                new ClsError().add_error(getActivity(), "BrowseRingtonesTab3", "runnable_inizializeringtones", e.getMessage(), 1, false, activitystatus);
            }
        }
    };

    /**
     * Returns true on a parsed response or when signed out, and false on any network, parse or
     * other error.
     */
    private boolean run_inizializeringtones()
    {
        //avvia la lettura dei ringtones dal server
        try
        {
            if (signin.get_signedin())
            {
                String serverurl = getActivity().getResources().getString(R.string.serverurl_phpfavorite) + "get_favoriteringtones.php";
                // Form-encoded body; only the user id is URI-encoded, and the row limit comes from
                // an integer resource.
                String content = "control=" + CONTROL + "&user=" + Uri.encode(signin.get_id()) + "&limit=" + getResources().getInteger(R.integer.serverurl_limit);

                URL url = new URL(serverurl);
                HttpURLConnection httpurlconnection = (HttpURLConnection)url.openConnection();
                StringBuilder stringbuilder = new StringBuilder();
                try
                {
                    httpurlconnection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                    httpurlconnection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                    httpurlconnection.setDoInput(true);
                    httpurlconnection.setDoOutput(true);
                    httpurlconnection.setRequestMethod("POST");

                    // The body must be written before the response is read; on an HTTP error
                    // status getInputStream throws, which makes this method return false.
                    OutputStreamWriter outputstreamwriter = new OutputStreamWriter(httpurlconnection.getOutputStream());
                    outputstreamwriter.write(content);
                    outputstreamwriter.flush();
                    outputstreamwriter.close();

                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(httpurlconnection.getInputStream()));

                    String line;
                    while ((line = bufferedreader.readLine()) != null)
                    {
                        stringbuilder.append(line);
                    }

                    bufferedreader.close();
                }
                finally
                {
                    // Runs whether the read succeeded or threw, releasing the connection either
                    // way.
                    httpurlconnection.disconnect();
                }

                // Replaces list_ringtones from the worker thread, before the handler redraws the
                // grid on the main thread.
                boolean result = inizialize_ringtonesjsonarray(stringbuilder.toString());

                //crea una copia dei ringtones nella cache
                try
                {
                    // The path is reassigned before the result check, and the cache is written
                    // only after a successful parse, so an unparseable response never overwrites a
                    // good cached copy.
                    CACHEFILEPATH_RINGTONES = CACHEFOLDERPATH_RINGTONESTAB3 + "RINGTONES_" + signin.get_id();
                    if (!result) return result;
                    File file = new File(CACHEFOLDERPATH_RINGTONESTAB3);
                    if (!file.exists()) file.mkdirs();

                    file = new File(CACHEFILEPATH_RINGTONES);
                    // Deleting and recreating the file drops any older, longer content before the
                    // new JSON is written.
                    if (file.exists()) file.delete();

                    file.createNewFile();

                    FileOutputStream outputstream = new FileOutputStream(file);
                    OutputStreamWriter outputstreamwriter1 = new OutputStreamWriter(outputstream);
                    outputstreamwriter1.append(stringbuilder.toString());
                    outputstreamwriter1.close();
                    outputstream.flush();
                    outputstream.close();
                }
                catch (Exception e)
                {
                    // A failed cache write is only logged; the parse result is still returned.
                    new ClsError().add_error(getActivity(), "BrowseRingtonesTab3", "run_inizializeringtones", e.getMessage(), 1, false, activitystatus);
                }

                return result;
            }
            else
            {
                // Signed out counts as success, so the handler shows an empty grid instead of an
                // error.
                CACHEFILEPATH_RINGTONES = null;
                list_ringtones = new ArrayList<>();
                return true;
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(getActivity(), "BrowseRingtonesTab3", "run_inizializeringtones", e.getMessage(), 1, false, activitystatus);
            return false;
        }
    }

    /**
     * Null or empty input gives an empty list and true; "[]" also gives an empty list, while a
     * missing key or a wrongly typed value returns false and leaves the entries added before it.
     */
    private boolean inizialize_ringtonesjsonarray(String stringjsonarray)
    {
        try
        {
            list_ringtones = new ArrayList<>();

            if ((stringjsonarray != null) && (!stringjsonarray.isEmpty()))
            {
                JSONArray json_array = new JSONArray(stringjsonarray);
                for (int i = 0; i < json_array.length(); i++)
                {
                    JSONObject json_temp = json_array.getJSONObject(i);

                    ClsRingtones ringtones = new ClsRingtones();
                    ringtones.id = json_temp.getString("id");
                    ringtones.user = json_temp.getString("user");
                    ringtones.url = json_temp.getString("url");
                    ringtones.tags = json_temp.getString("tags");
                    ringtones.date = json_temp.getString("date");
                    ringtones.size = json_temp.getString("size");
                    ringtones.title = json_temp.getString("title");
                    ringtones.author = json_temp.getString("author");
                    ringtones.duration = json_temp.getString("duration");
                    // getInt also accepts a numeric string such as "12"; a non-numeric value
                    // throws and fails the whole parse.
                    ringtones.downloads = json_temp.getInt("downloads");
                    ringtones.text = json_temp.getString("text");
                    list_ringtones.add(ringtones);
                }
            }

            return true;
        }
        catch (Exception e)
        {
            new ClsError().add_error(getActivity(), "BrowseRingtonesTab3", "inizialize_ringtonesjsonarray", e.getMessage(), 1, false, activitystatus);
            return false;
        }
    }

}
