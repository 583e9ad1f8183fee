/*
 * Shows a grid of ringtones of type "R" loaded from a server, first from a cached copy of the last
 * response and then from the network. onCreateView sets up the grid and fills it from the cache
 * file. onResume starts a background thread that posts the request, retrying once after a pause,
 * parses the JSON array into list_ringtones and rewrites the cache. The thread reports back
 * through a main-looper handler, which rebuilds the adapter on success or hides the progress view
 * and logs an error on failure. running_inizializeringtones and refresh_inizializeringtones, read
 * and written by both threads, decide whether onResume starts another load.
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

public class BrowseRingtonesTab1 extends Fragment {

    /**
     * Lifecycle state passed to every ClsError report: 0 after onCreateView, onStart and onResume,
     * 1 after onPause and onStop, 2 after onDestroy.
     */
    private int activitystatus;

    /**
     * Runs on the main thread, so the grid and progress view are changed only here and not on the
     * loading thread; the "action" int in the message data is 0 for success and 1 for failure.
     */
    private final Handler handler_inizializeringtones = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                int action = msg.getData().getInt("action");
                if (action == 0)
                {
                    inizialize_layout();
                    // The time is stamped only after a successful build, so onResume skips
                    // reloading until serverurl_refresh milliseconds have passed or
                    // ClsRingtonesRefresh reports an edit at or after this time.
                    refresh_inizializeringtones = System.currentTimeMillis();
                }
                else if (action == 1)
                {
                    // The grid is not rebuilt on failure, so rows already shown from the cache
                    // stay visible and only the spinner is removed.
                    circularprogressview.setVisibility(View.GONE);
                    ClsError newerror = new ClsError();
                    newerror.add_error(getActivity(),"BrowseRingtonesTab1", "handler_inizializeringtones","Handler received error from runnable", 1, true, activitystatus);
                }
            }
            catch (Exception e)
            {
                circularprogressview.setVisibility(View.GONE);
                ClsError newerror = new ClsError();
                newerror.add_error(getActivity(),"BrowseRingtonesTab1", "handler_inizializeringtones", e.getMessage(), 1, true, activitystatus);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on the thread started by onResume. It tries the request, waits serverurl_sleep
     * milliseconds and tries a second time if the first failed, then posts action 0 if either try
     * succeeded or action 1 if both failed.
     */
    private final Runnable runnable_inizializeringtones = new Runnable() {
        @Override
        public void run() {
            try {
                // Also set by onResume before the thread starts, so the flag stays true for the
                // whole load.
                running_inizializeringtones = true;

                if (run_inizializeringtones()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("action", 0);
                    Message message = Message.obtain();
                    message.setData(bundle);
                    handler_inizializeringtones.sendMessage(message);
                }
                else
                {
                    //wait to retry
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    //retry
                    if(run_inizializeringtones()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("action", 0);
                        Message message = Message.obtain();
                        message.setData(bundle);
                        handler_inizializeringtones.sendMessage(message);
                    }
                    else
                    {
                        Bundle bundle = new Bundle();
                        bundle.putInt("action", 1);
                        Message message = Message.obtain();
                        message.setData(bundle);
                        handler_inizializeringtones.sendMessage(message);
                    }
                }

                // Cleared only after the result message is sent, so onResume cannot start another
                // thread before the result has been queued.
                running_inizializeringtones = false;
            }
            catch (Exception e)
            {
                // Any exception, including one from the sleep or from getResources once the
                // fragment is no longer attached, still sends action 1 so the handler hides the
                // spinner.
                Bundle bundle = new Bundle();
                bundle.putInt("action", 1);
                Message message = Message.obtain();
                message.setData(bundle);
                handler_inizializeringtones.sendMessage(message);

                running_inizializeringtones = false;
                ClsError newerror = new ClsError();
                newerror.add_error(getActivity(),"BrowseRingtonesTab1", "runnable_inizializeringtones", e.getMessage(), 1, false, activitystatus);
            }
        }
    };

    /**
     * Sent as the type form field, URL-encoded.
     */
    private final static String TYPE = "R";

    /**
     * SHA-256 digest from ClsSha256, sent as the control form field; it is set in onCreateView.
     */
    private String CONTROL;
    private RecyclerView recyclerview;
    private List<ClsRingtones> list_ringtones;
    private String CACHEFILEPATH_RINGTONES;
    /**
     * Cache folder inside the app cache directory; CACHEFILEPATH_RINGTONES is this path followed
     * by RINGTONES_0.
     */
    private String CACHEFOLDERPATH_RINGTONESTAB1;

    private ClsRingtonesRefresh ringtonesrefresh;
    private boolean running_inizializeringtones;
    /**
     * Epoch milliseconds of the last load of the shown list: now after a network load, the cache
     * file's modification time after a cache load, and 0 when neither has happened since the view
     * was created.
     */
    private long refresh_inizializeringtones;

    public BrowseRingtonesAdapter adapter;

    private CircularProgressView circularprogressview;

    public BrowseRingtonesTab1() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so fields such as ringtonesrefresh and
        // the running flag survive when the view is rebuilt.
        setRetainInstance(true);
    }

    public static BrowseRingtonesTab1 newInstance() {
        return new BrowseRingtonesTab1();
    }

    @Override
    public void onPause() {
        try
        {
            activitystatus = 1;
        }
        catch (Exception e)
        {
            ClsError newerror = new ClsError();
            newerror.add_error(getActivity(),"BrowseRingtonesTab1","onPause", e.getMessage(), 0, true, activitystatus);
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try
        {
            activitystatus = 2;

            //stop all running timers and handlers
            handler_inizializeringtones.removeCallbacksAndMessages(null);
        }
        catch (Exception e)
        {
            ClsError newerror = new ClsError();
            newerror.add_error(getActivity(),"BrowseRingtonesTab1","onDestroy", e.getMessage(), 0, true, activitystatus);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try
        {
            activitystatus = 0;

            //check last refresh, start inizialization only if needed
            if(!running_inizializeringtones && ((System.currentTimeMillis() - refresh_inizializeringtones) >= getResources().getInteger(R.integer.serverurl_refresh) || ringtonesrefresh.get_lasteditrefresh() >= refresh_inizializeringtones))
            {
                //reload
                Thread thread = new Thread(runnable_inizializeringtones);
                // Set before start so a second onResume that arrives before the thread runs does
                // not start another load. Example: if serverurl_refresh were 60000 and the cache
                // had been written 10000 ms earlier, no reload happens unless get_lasteditrefresh
                // returns a time at or after that write; with refresh_inizializeringtones at 0 the
                // elapsed time is the whole epoch time, so a load always starts.
                running_inizializeringtones = true;
                thread.start();
            }
        }
        catch (Exception e)
        {
            ClsError newerror = new ClsError();
            newerror.add_error(getContext(), "BrowseRingtonesTab1", "onResume",e.getMessage(), 0, true, activitystatus);
        }
    }

    @Override
    public void onStart() {
        try
        {
            activitystatus = 0;
        }
        catch (Exception e)
        {
            ClsError newerror = new ClsError();
            newerror.add_error(getActivity(),"BrowseRingtonesTab1","onStart", e.getMessage(), 0, true, activitystatus);
        }

        super.onStart();
    }

    @Override
    public void onStop() {
        try
        {
            activitystatus = 1;
        }
        catch (Exception e)
        {
            ClsError newerror = new ClsError();
            newerror.add_error(getActivity(),"BrowseRingtonesTab1","onStop", e.getMessage(), 0, true, activitystatus);
        }

        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try
        {
            // The day of the month as text is hashed into CONTROL; on the 7th the hashed text is
            // "7", so the value changes from day to day.
            String sControl = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
            ClsSha256 sha256 = new ClsSha256();

            CONTROL = sha256.get_sha256(sControl);
            activitystatus = 0;

            View view = inflater.inflate(R.layout.ringtones_browse_tab, container, false);

            recyclerview = view.findViewById(R.id.recyclerview_browseringtonestab);
            recyclerview.setHasFixedSize(true);

            int layout = new ClsSettings(getContext()).get_ringtoneslayout();

            // The initial 2 is always overwritten by the switch below.
            int spancount = 2;

            // Maps the saved layout setting to the number of grid columns: 0 gives 1, 1 gives 2, 2
            // gives 3, and any other value falls back to 1.
            switch (layout) {
                case 0:
                    spancount = 1;
                    break;
                case 1:
                    spancount = 2;
                    break;
                case 2:
                    spancount = 3;
                    break;
                default:
                    spancount = 1;
                    break;
            }

            // Vertical scrolling, not reversed, with spancount items per row.
            RecyclerView.LayoutManager layoutmanager = new GridLayoutManager(getActivity(),spancount, GridLayoutManager.VERTICAL, false);
            recyclerview.setLayoutManager(layoutmanager);

            circularprogressview = view.findViewById(R.id.circularprogressbar_browseringtonestab);

            // Cleared only on the first view of this instance, so a load still running from
            // before a view recreation is not started a second time.
            if (ringtonesrefresh == null)
            {
                running_inizializeringtones = false;
            }

            ringtonesrefresh = new ClsRingtonesRefresh(getActivity());
            // Reset so that with no cache file the next onResume sees a huge elapsed time and
            // loads from the network; inizialize_cacheringtones below may replace it with the file
            // time.
            refresh_inizializeringtones = 0;

            CACHEFOLDERPATH_RINGTONESTAB1 = getActivity().getCacheDir() + getResources().getString(R.string.cachefolderpath_ringtonestab1);
            CACHEFILEPATH_RINGTONES = CACHEFOLDERPATH_RINGTONESTAB1 + "RINGTONES" + "_" + "0";

            //check cache
            inizialize_cacheringtones();

            return view;
        }
        catch (Exception e)
        {
            ClsError newerror = new ClsError();
            newerror.add_error(getContext(), "BrowseRingtonesTab1","onCreateView", e.getMessage(), 0, true, activitystatus);
        }

        // Reached only when setup threw; the error has already been logged and no view is
        // returned.
        return null;
    }

    /**
     * Rebuilds the adapter from list_ringtones; called from the handler and from the cache load,
     * both on the main thread. A null list hides the grid, while an empty list shows an empty
     * grid.
     */
    private void inizialize_layout()
    {
        try
        {
            circularprogressview.setVisibility(View.GONE);

            if(list_ringtones != null)
            {
                recyclerview.setVisibility(View.VISIBLE);

                // The layout manager state, including scroll position, is read before the new
                // adapter is set and restored after it, so a refresh does not jump back to the
                // top.
                Parcelable savedRecyclerViewState = recyclerview.getLayoutManager().onSaveInstanceState();

                adapter = new BrowseRingtonesAdapter(list_ringtones, getActivity());
                recyclerview.setAdapter(adapter);

                if(savedRecyclerViewState != null)
                {
                    recyclerview.getLayoutManager().onRestoreInstanceState(savedRecyclerViewState);
                }
            }
            else
            {
                recyclerview.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            ClsError newerror = new ClsError();
            newerror.add_error(getContext(),"BrowseRingtonesTab1", "inizialize_layout", e.getMessage(), 0, true, activitystatus);
        }
    }

    /**
     * Reads the saved response on the main thread during onCreateView, so rows can appear before
     * any network load. A missing file leaves list_ringtones and refresh_inizializeringtones as
     * they were; a read or parse error is only logged.
     */
    private void inizialize_cacheringtones()
    {
        try
        {
            File cachefile = new File(CACHEFILEPATH_RINGTONES);
            if(cachefile.exists())
            {
                FileInputStream inputstream = new FileInputStream(cachefile);
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream));
                StringBuffer stringbuffer = new StringBuffer();

                String line;

                // Lines are joined with no separator; JSON parsing does not need the line breaks.
                while ((line = bufferedreader.readLine()) != null){
                    stringbuffer.append(line);
                }
                bufferedreader.close();
                inputstream.close();

                inizialize_ringtonesjsonarray(stringbuffer.toString());
                inizialize_layout();

                // Using the file time makes a recent cache count as a fresh load in onResume, so
                // it can suppress a network request.
                refresh_inizializeringtones = cachefile.lastModified();
            }
        }
        catch (Exception e)
        {
            ClsError newerror = new ClsError();
            newerror.add_error(getActivity(),"BrowseRingtonesTab1", "inizialize_cacheringtones", e.getMessage(), 1, false, activitystatus);
        }
    }

    /**
     * Runs on the loading thread. Returns true only when the response parsed into list_ringtones;
     * a network or parse failure returns false so the runnable can retry.
     */
    private boolean run_inizializeringtones()
    {
        try
        {
            String url = getActivity().getResources().getString(R.string.serverurl_phpringtones) + "get_typeringtones.php";

            // Form-encoded body of the shape
            // control=<digest>&type=R&order=0&limit=<serverurl_limit>; only TYPE goes through
            // Uri.encode.
            String postData = "control=" + CONTROL + "&type=" + Uri.encode(TYPE) + "&order=0&limit=" + getResources().getInteger(R.integer.serverurl_limit);

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The same serverurl_timeout bounds both connecting and each read.
            connection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            connection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");

            StringBuffer stringbuffer = new StringBuffer();
            try
            {
                OutputStreamWriter streamwriter = new OutputStreamWriter(connection.getOutputStream());
                streamwriter.write(postData);
                streamwriter.flush();
                streamwriter.close();

                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                String line;

                while ((line = bufferedreader.readLine()) != null){
                    stringbuffer.append(line);
                }

                bufferedreader.close();
            }
            finally
            {
                // Disconnects whether or not the write or read threw; an exception still reaches
                // the outer catch and returns false.
                connection.disconnect();
            }

            // The response is parsed first; a failed parse returns at once and leaves the cache
            // as it was, otherwise the result is returned after the cache write below, whose own
            // failure is only logged.
            boolean check = inizialize_ringtonesjsonarray(stringbuffer.toString());
            if (!check)
            {
                return false;
            }

            try
            {
                //save cache
                File cachefolder = new File(CACHEFOLDERPATH_RINGTONESTAB1);
                if(!cachefolder.exists())
                {
                    cachefolder.mkdirs();
                }

                File cachefile = new File(CACHEFILEPATH_RINGTONES);
                if(cachefile.exists())
                {
                    // Deleted and recreated so the file holds only the new response.
                    cachefile.delete();
                }

                cachefile.createNewFile();

                FileOutputStream fileoutputstream = new FileOutputStream(cachefile);
                OutputStreamWriter outputstreamwriter = new OutputStreamWriter(fileoutputstream);
                outputstreamwriter.append(stringbuffer.toString());

                outputstreamwriter.close();

                fileoutputstream.flush();
                fileoutputstream.close();
            }
            catch (Exception e)
            {
                ClsError newerror = new ClsError();
                newerror.add_error(getActivity(),"BrowseRingtonesTab1", "run_inizializeringtones", e.getMessage(), 1, false, activitystatus);
            }

            // check is always true here, since a false result returned earlier.
            return check;
        }
        catch (Exception e)
        {
            ClsError newerror = new ClsError();
            newerror.add_error(getActivity(),"BrowseRingtonesTab1", "run_inizializeringtones", e.getMessage(), 1, false, activitystatus);

            return false;
        }
    }

    /**
     * Rebuilds list_ringtones from a JSON array of objects. Each object must carry id, user, url,
     * tags, date, size, title, author, duration, downloads and text, and downloads must be
     * readable as an int, or getString or getInt throws.
     */
    private boolean inizialize_ringtonesjsonarray(String json)
    {
        try
        {
            // The list is replaced before parsing, so null or empty input gives an empty list and
            // true, while a failure part way through keeps the entries read so far and returns
            // false.
            list_ringtones = new ArrayList<>();

            if(json != null && !json.isEmpty())
            {
                JSONArray jsonarray = new JSONArray(json);

                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);

                    ClsRingtones newringtones = new ClsRingtones();

                    newringtones.id = jsonobject.getString("id");
                    newringtones.user = jsonobject.getString("user");
                    newringtones.url = jsonobject.getString("url");
                    newringtones.tags = jsonobject.getString("tags");
                    newringtones.date = jsonobject.getString("date");
                    newringtones.size = jsonobject.getString("size");
                    newringtones.title = jsonobject.getString("title");
                    newringtones.author = jsonobject.getString("author");
                    newringtones.duration = jsonobject.getString("duration");
                    newringtones.downloads = jsonobject.getInt("downloads");
                    newringtones.text = jsonobject.getString("text");

                    list_ringtones.add(newringtones);
                }
            }

            return true;
        }
        catch (Exception e)
        {
            ClsError newerror = new ClsError();
            newerror.add_error(getActivity(),"BrowseRingtonesTab1", "inizialize_ringtonesjsonarray", e.getMessage(), 1, false, activitystatus);

            return false;
        }
    }
}
