/*
 * Shows the signed-in user's ringtones in a grid, first from a per-user JSON cache file in the app
 * cache folder and then from a server POST whose reply replaces both the list and that cache.
 * onCreateView builds the grid and reads the cache. onResume starts a worker thread when no load
 * is running and either the refresh interval has passed or ringtonesrefresh reports a stamp at
 * least as new as the last load. The worker calls run_inizializeringtones, retries once after a
 * pause, and posts action 0 or 1 to a main-looper handler that rebuilds the adapter or hides the
 * spinner. list_ringtones, the cache path and the running flag are shared between the UI thread
 * and that worker; signed-out users get an empty list.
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

public class BrowseRingtonesTab4 extends Fragment {

    /**
     * Factory with no arguments; everything the fragment needs is read from settings and sign-in
     * when its view is created.
     */
    public static BrowseRingtonesTab4 newInstance(){

        return new BrowseRingtonesTab4();
    }

    //variables and arrays

    private int activitystatus;

    /**
     * Millisecond time of the last completed load: the cache file's lastModified after a cache
     * read, or the current time when the handler gets action 0. It is reset to 0 on each view
     * creation, which makes the next onResume load unless a cache read sets it.
     */
    private long refresh_inizializeringtones;
    /**
     * True while a worker thread is loading; onResume checks it so only one thread is started at a
     * time.
     */
    private boolean running_inizializeringtones;

    /**
     * Full cache file path, the cache folder plus "USERRINGTONES_" plus the user id; null while
     * signed out.
     */
    private String CACHEFILEPATH_USERRINGTONES;
    private String CACHEFOLDERPATH_USERRINGTONES;

    /**
     * Ringtones from the last parsed JSON; null until the first parse, in which case
     * inizialize_layout hides the grid.
     */
    private List<ClsRingtones> list_ringtones;

    /**
     * Value of ClsSha256.get_sha256 for the day of the month as text, for example of "7" on the
     * 7th, sent as the control parameter of each request.
     */
    private String CONTROL;

    //variables about layout

    private RecyclerView recyclerview;
    /**
     * Replaced with a new adapter every time inizialize_layout runs.
     */
    public BrowseRingtonesAdapter adapter;
    private CircularProgressView circularprogressview;

    //classes

    private ClsRingtonesRefresh ringtonesrefresh;
    private ClsSignIn signin;

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Keeps this fragment object, and so its fields and running flag, across configuration
        // changes while the view is recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle bundle) {
        try{

            signin = new ClsSignIn(getContext());

            ClsSha256 sha256 = new ClsSha256();
            Calendar calendar = Calendar.getInstance();
            int controldate = calendar.get(Calendar.DAY_OF_MONTH);
            CONTROL = sha256.get_sha256(String.valueOf(controldate));

            activitystatus = 0;

            View view = inflater.inflate(R.layout.ringtones_browse_tab , container, false);

            recyclerview = view.findViewById(R.id.recyclerview_browseringtonestab);
            recyclerview.setHasFixedSize(true);

            int layoutOrientationRingtones;

            ClsSettings settings = new ClsSettings(getContext());
            // Maps layout setting 0, 1 or 2 to a grid of 1, 2 or 3 columns; any other value gives
            // 1 column, so setting 1 gives a two-column vertical grid.
            switch (settings.get_ringtoneslayout()) {

                case 0:
                    layoutOrientationRingtones = 1;
                    break;
                case 1:
                    layoutOrientationRingtones = 2;
                    break;
                case 2:
                    layoutOrientationRingtones = 3;
                    break;
                default:
                    layoutOrientationRingtones = 1;
                    break;
            }

            GridLayoutManager gridlayoutmanager = new GridLayoutManager(getActivity(), layoutOrientationRingtones, RecyclerView.VERTICAL, false);
            recyclerview.setLayoutManager(gridlayoutmanager);

            circularprogressview = view.findViewById(R.id.circularprogressbar_browseringtonestab);

            // Cleared only on the first view of this instance, so a load still running from
            // before a view recreation is not started a second time.
            if (ringtonesrefresh == null) running_inizializeringtones = false;
            ringtonesrefresh = new ClsRingtonesRefresh(getActivity());

            // Starting from 0 makes the elapsed-time check in onResume pass unless the cache read
            // below sets a newer time.
            refresh_inizializeringtones = 0;

            // The cache folder is the app cache directory with the folder path from resources
            // appended.
            CACHEFOLDERPATH_USERRINGTONES = getActivity().getCacheDir() + getResources().getString(R.string.cachefolderpath_userringtones);

            if(signin.get_signedin()){

                CACHEFILEPATH_USERRINGTONES = CACHEFOLDERPATH_USERRINGTONES + "USERRINGTONES_" + signin.get_id();

                // The cache is read synchronously, before the view is returned, so any saved list
                // is shown before the network load starts.
                inizialize_cacheringtones();

            }else{

                CACHEFILEPATH_USERRINGTONES = null;

            }

            return view;

        }catch(Exception e){

            // On any failure the error is logged and no view is returned.
            new ClsError().add_error(getContext(), "BrowseRingtonesTab4", "onCreateView", e.getMessage(), 0, true, activitystatus);

            return null;

        }
    }

    @Override
    public void onStart() {
        try{

            activitystatus = 0;

        }catch (Exception e){

            new ClsError().add_error(getActivity(), "BrowseRingtonesTab4", "onStart", e.getMessage(), 0, true, activitystatus);

        }
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        try{

            activitystatus = 0;

            if(signin.get_signedin()) {

                if (!running_inizializeringtones) {

                    // Example with an interval of 60000 ms: last load at 1000000 and now 1030000
                    // gives 30000 < 60000, so it loads only if get_lasteditrefresh() returns at
                    // least 1000000.
                    if ((System.currentTimeMillis() - refresh_inizializeringtones >= getResources().getInteger(R.integer.serverurl_refresh)) || ringtonesrefresh.get_lasteditrefresh() >= refresh_inizializeringtones) {

                        // Set before the thread starts so a second onResume that comes quickly
                        // sees a load already running.
                        running_inizializeringtones = true;
                        new Thread(runnable_inizializeringtones).start();

                    }
                }

            }else{

                // Signed out: the cache path is dropped and an empty grid is shown without any
                // request.
                CACHEFILEPATH_USERRINGTONES = null;
                list_ringtones = new ArrayList<ClsRingtones>();

                inizialize_layout();

            }

        }catch(Exception e){

            new ClsError().add_error(getActivity(), "BrowseRingtonesTab4", "onResume", e.getMessage(), 0, true, activitystatus);

        }
    }

    @Override
    public void onStop() {
        try{

            activitystatus = 1;

        }catch (Exception e){

            new ClsError().add_error(getActivity(), "BrowseRingtonesTab4", "onStop", e.getMessage(), 0, true, activitystatus);

        }
        super.onStop();
    }

    @Override
    public void onPause(){
        try{

            activitystatus = 1;

        }catch (Exception e){

            new ClsError().add_error(getActivity(), "BrowseRingtonesTab4", "onPause", e.getMessage(), 0, true, activitystatus);

        }
        super.onPause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        try{

            activitystatus = 2;

            // Drops pending handler messages so none reaches the views after the fragment is
            // destroyed.
            handler_inizializeringtones.removeCallbacksAndMessages(null);

        }catch(Exception e){

            new ClsError().add_error(getActivity(), "BrowseRingtonesTab4", "onDestroy", e.getMessage(), 0, true, activitystatus);

        }
    }

    private void inizialize_layout(){
        try {

            circularprogressview.setVisibility(View.GONE);

            if(list_ringtones != null){

                recyclerview.setVisibility(View.VISIBLE);

                // The layout manager's scroll state is saved before the adapter is swapped and
                // restored after it, so a reload keeps the user's position.
                Parcelable state = recyclerview.getLayoutManager().onSaveInstanceState();

                adapter = new BrowseRingtonesAdapter(list_ringtones, getActivity());
                recyclerview.setAdapter(adapter);

                if(state != null){

                    recyclerview.getLayoutManager().onRestoreInstanceState(state);

                }

            }else{

                recyclerview.setVisibility(View.GONE);

            }

        }catch (Exception e){

            new ClsError().add_error(getContext(), "BrowseRingtonesTab4", "inizialize_layout", e.getMessage(), 0, true, activitystatus);

        }
    }

    private void inizialize_cacheringtones() {
        try{

            // The file holds the raw server reply, exactly as run_inizializeringtones wrote it.
            File filejson = new File(CACHEFILEPATH_USERRINGTONES);

            if(filejson.exists()){

                FileInputStream fis = new FileInputStream(filejson);
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fis));
                StringBuffer responseonline = new StringBuffer();
                String readlineonline = null;

                // readLine strips line breaks, and lines are joined without them, the same way the
                // network reply is read.
                while ((readlineonline = bufferedreader.readLine()) != null) {

                    responseonline.append(readlineonline);

                }

                bufferedreader.close();
                fis.close();

                inizialize_ringtonesjsonarray(responseonline.toString());

                inizialize_layout();

                // Using the file's modification time means a resume reloads from the server only
                // when the cache is older than the refresh interval.
                refresh_inizializeringtones = filejson.lastModified();

            }

        }catch (Exception e){

            // A read or parse failure is only logged; the grid is left as it was.
            new ClsError().add_error(getActivity(), "BrowseRingtonesTab4", "inizialize_cacheringtones", e.getMessage(), 1, false, activitystatus);

        }
    }

    /**
     * Runs on the worker thread. Returns true when the reply parses, or when the user is signed
     * out (with an empty list); returns false on a connection, read or parse failure. A failed
     * cache write is logged but does not change the result.
     */
    private boolean run_inizializeringtones(){
        HttpURLConnection connection = null;
        try{

            boolean result = false;

            if(signin.get_signedin()) {

                String url = getActivity().getResources().getString(R.string.serverurl_phpringtones) + "get_userringtones.php"; //creating URL
                // Form-encoded body; only the user id goes through Uri.encode, the control value
                // and limit are appended as they are.
                String parameters = "control=" + CONTROL + "&user=" + Uri.encode(signin.get_id()) + "&limit=" + getResources().getInteger(R.integer.serverurl_limit); //creating HTTP parameters
                StringBuffer response = new StringBuffer();

                URL connectionurl = new URL(url);
                connection = (HttpURLConnection) connectionurl.openConnection();
                connection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                connection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                connection.setDoInput(true);
                // Output must be enabled before getOutputStream so the parameters go in the POST
                // body.
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
                wr.write(parameters);
                wr.flush();
                wr.close();

                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputLine;

                while ((inputLine = bufferedreader.readLine()) != null) {

                    response.append(inputLine);

                }

                bufferedreader.close();
                connection.disconnect();

                // Parsed before the cache is written, so a reply that fails to parse never
                // replaces the cached file.
                result = inizialize_ringtonesjsonarray(response.toString());
                if (!result) return false;

                try {

                    // The path is taken from the current sign-in, which may have changed since
                    // the view was made.
                    CACHEFILEPATH_USERRINGTONES = CACHEFOLDERPATH_USERRINGTONES + "USERRINGTONES_" + signin.get_id();

                    File dir = new File(CACHEFOLDERPATH_USERRINGTONES);

                    if(!dir.exists()){

                        dir.mkdirs();

                    }

                    File filejson = new File(CACHEFILEPATH_USERRINGTONES);

                    // Any old file is deleted and a new one created, so the cache holds only the
                    // latest reply.
                    if(filejson.exists()) {
                        filejson.delete();
                    }

                        filejson.createNewFile();

                        FileOutputStream fos = new FileOutputStream(filejson);
                        OutputStreamWriter out = new OutputStreamWriter(fos);

                        // The raw reply is written unchanged, so inizialize_cacheringtones can
                        // parse it the same way.
                        out.append(response.toString());
                        out.close();

                        fos.flush();
                        fos.close();

                    }catch (Exception e){

                        new ClsError().add_error(getActivity(), "BrowseRingtonesTab4", "run_inizializeringtones", e.getMessage(), 1, false, activitystatus);

                    }

            }else{

                // If the user signed out while the thread ran, an empty list counts as success and
                // the handler shows an empty grid.
                CACHEFILEPATH_USERRINGTONES = null;
                list_ringtones = new ArrayList<ClsRingtones>();

                result = true;

            }

            return result;

        }catch (Exception e){

            // Releases the connection when the request or parsing fails partway.
            if (connection != null) connection.disconnect();
            new ClsError().add_error(getActivity(), "BrowseRingtonesTab4", "run_inizializeringtones", e.getMessage(), 1, false, activitystatus);

            return false;
        }
    }

    /**
     * Replaces list_ringtones with a fresh list and fills it from a JSON array. Null or empty
     * input leaves it empty and returns true. Each element needs every key read below, with
     * downloads as an integer; a missing key or invalid JSON returns false and leaves whatever was
     * added before the failure.
     */
    private boolean inizialize_ringtonesjsonarray(String responseonline){
        try{

            boolean resultresponse = false;

            list_ringtones = new ArrayList<ClsRingtones>();

            if(responseonline != null) {

                if(!responseonline.isEmpty()){

                    JSONArray jsonresponse = new JSONArray(responseonline);

                    for (int i = 0; i < jsonresponse.length(); i++) {

                        JSONObject jsonobject = jsonresponse.getJSONObject(i);

                        ClsRingtones ringtones = new ClsRingtones();

                        ringtones.id = jsonobject.getString("id");
                        ringtones.user = jsonobject.getString("user");
                        ringtones.url = jsonobject.getString("url");
                        ringtones.tags = jsonobject.getString("tags");
                        ringtones.date = jsonobject.getString("date");
                        ringtones.size = jsonobject.getString("size");
                        ringtones.title = jsonobject.getString("title");
                        ringtones.author = jsonobject.getString("author");
                        ringtones.duration = jsonobject.getString("duration");
                        ringtones.downloads = jsonobject.getInt("downloads");
                        ringtones.text = jsonobject.getString("text");

                        list_ringtones.add(ringtones);

                    }
                }

            }

            resultresponse = true;

            return resultresponse;

        }catch (Exception e){

            new ClsError().add_error(getActivity(), "BrowseRingtonesTab4", "inizialize_ringtonesjsonarray", e.getMessage(), 1, false, activitystatus);

            return false;
        }
    }

    /**
     * Runs on the main looper, so it can touch views that the worker thread must not. Action 0
     * rebuilds the grid and stamps the load time; action 1 hides the spinner and logs; any other
     * value does nothing.
     */
    private final Handler handler_inizializeringtones = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message inputMessage) {
            try{

                int action = inputMessage.getData().getInt("action");

                switch(action){

                    case 0:
                        //Operation done
                        inizialize_layout();
                        // Stamped only after success, so onResume waits the full interval before
                        // the next load.
                        refresh_inizializeringtones = System.currentTimeMillis();
                        break;
                    case 1:
                        //Error from runnable
                        circularprogressview.setVisibility(View.GONE);
                        new ClsError().add_error(getActivity(), "BrowseRingtonesTab4", "handler_inizializeringtones", "Handler received error from runnable", 1, true, activitystatus);
                        break;

                }

            }catch(Exception e){

                circularprogressview.setVisibility(View.GONE);
                new ClsError().add_error(getActivity(), "BrowseRingtonesTab4", "handler_inizializeringtones", e.getMessage(), 1, true, activitystatus);

            }
            super.handleMessage(inputMessage);
        }
    };

    /**
     * Makes up to two attempts at run_inizializeringtones, separated by a sleep of
     * serverurl_sleep, and sends action 0 on a success or action 1 when both fail; an exception
     * also sends action 1.
     */
    private final Runnable runnable_inizializeringtones = new Runnable() {

        @Override
        public void run() {
            try{

                Bundle messagebundle = new Bundle();
                Message message = Message.obtain();

                // Also set inside the thread, so the flag is true for the whole run whichever way
                // the thread was started.
                running_inizializeringtones = true;

                if(run_inizializeringtones()){

                    messagebundle.putInt("action", 0);

                    message.setData(messagebundle);
                    handler_inizializeringtones.sendMessage(message);

                }else{

                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep) );

                    if(run_inizializeringtones()){

                        messagebundle.putInt("action", 0);

                        message.setData(messagebundle);
                        handler_inizializeringtones.sendMessage(message);

                    }else{

                        messagebundle.putInt("action", 1);

                        message.setData(messagebundle);
                        handler_inizializeringtones.sendMessage(message);

                    }
                }

                // Cleared after the result message is queued, letting the next onResume start a
                // new load.
                running_inizializeringtones = false;

            }catch(Exception e){

                Bundle messagebundle = new Bundle();
                Message message = Message.obtain();

                messagebundle.putInt("action", 1);

                message.setData(messagebundle);
                handler_inizializeringtones.sendMessage(message);

                running_inizializeringtones = false;

                // Logged only after the handler has been told and the flag cleared.
                new ClsError().add_error(getActivity(), "BrowseRingtonesTab4", "runnable_inizializeringtones", e.getMessage(), 1, false, activitystatus);

            }
        }
    };

}
