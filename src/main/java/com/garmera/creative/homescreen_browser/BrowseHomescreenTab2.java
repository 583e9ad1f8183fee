/*
 * A fragment that shows the signed-in user's favorite homescreens in a grid. When the view is
 * created it fills the list from a per-user cache file, if one exists. On resume it may start a
 * background thread that POSTs to the server, parses the JSON array and rewrites the cache. The
 * thread posts an action code to a main-thread handler, which rebuilds the adapter or hides the
 * spinner. The list, the refresh timestamp and the running flag are shared between the UI thread
 * and the background thread.
 */
package com.garmera.creative.homescreen_browser;

import android.annotation.SuppressLint;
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

public class BrowseHomescreenTab2 extends Fragment {

    /**
     * SHA-256 of the day of month as a string, set in onCreateView and sent as the control
     * parameter of every request.
     */
    private String CONTROL;
    /**
     * 0 after onStart/onResume/onCreateView, 1 after onPause/onStop, 2 after onDestroy; only
     * passed along to the error log.
     */
    private int activitystatus;
    /**
     * Written by the background thread and read on the main thread, hence volatile; it is replaced
     * as a whole and never mutated in place.
     */
    private volatile List<ClsHomescreen> list_homescreen;
    private CircularProgressView circularprogressview;
    private RecyclerView recyclerview;
    private ClsSignIn signin;
    private ClsHomescreenRefresh homescreenrefresh;
    /**
     * Keeps onResume from starting a second fetch while one is in flight; cleared by the runnable
     * on both its success and exception paths.
     */
    private volatile boolean running_inizializehomescreen;
    /**
     * Millisecond time of the last successful load: the cache file's lastModified or the time the
     * handler applied a fresh result. 0 means never loaded.
     */
    private long refresh_inizializehomescreen;
    /**
     * Null while signed out; otherwise the cache folder path plus "HOMESCREEN_" plus the user id.
     */
    private String CACHEFILEPATH_HOMESCREEN;
    private String CACHEFOLDERPATH_HOMESCREENTAB2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same instance survives configuration changes, so a running thread and its handler
        // still target this object.
        setRetainInstance(true);

    }

    public static BrowseHomescreenTab2 newInstance() {
        return new BrowseHomescreenTab2();
    }

    @Override
    public void onPause() {
        try {

            activitystatus = 1;

        } catch (Exception ex) {
            new ClsError().add_error(getActivity(), "BrowseHomescreenTab2", "onPause", ex.getMessage(), 0, true, activitystatus);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {

            activitystatus = 2;

            // Drops pending result messages so the handler does not touch views after destruction.
            handler_inizializehomescreen.removeCallbacksAndMessages(null);

        } catch (Exception ex) {
            new ClsError().add_error(getActivity(), "BrowseHomescreenTab2", "onDestroy", ex.getMessage(), 0, true, activitystatus);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {

            activitystatus = 0;

            // Signed-in users may fetch; signed-out users get an empty list at once, without
            // network access.
            if (signin.get_signedin()) {

                // Refetch when the refresh interval has elapsed or when an edit or favorite change
                // was recorded at or after the last load. For example, a load at 1000 and a
                // favorite change at 1500 give 1500 >= 1000, so it refetches before the interval
                // ends.
                if (!running_inizializehomescreen && (((System.currentTimeMillis() - refresh_inizializehomescreen) >= (getResources().getInteger(R.integer.serverurl_refresh))) || (homescreenrefresh.get_lasteditrefresh() >= refresh_inizializehomescreen || homescreenrefresh.get_lastfavoriterefresh() >= refresh_inizializehomescreen) )) {

                    // Set on the main thread before the start, so a quick second onResume cannot
                    // slip in before the runnable sets it itself.
                    running_inizializehomescreen = true;
                    new Thread(runnable_inizializehomescreen).start();

                }

            } else {

                // Clearing the path and list hides the previous user's favorites after sign-out.
                CACHEFILEPATH_HOMESCREEN = null;
                list_homescreen = new ArrayList<ClsHomescreen>();
                inizialize_layout();

            }

        } catch (Exception ex) {
            new ClsError().add_error(getActivity(), "BrowseHomescreenTab2", "onResume", ex.getMessage(), 0, true, activitystatus);
        }
    }

    @Override
    public void onStart() {
        try {

            activitystatus = 0;

        } catch (Exception ex) {
            new ClsError().add_error(getActivity(), "BrowseHomescreenTab2", "onStart", ex.getMessage(), 0, true, activitystatus);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {

            activitystatus = 1;

        } catch (Exception ex) {
            new ClsError().add_error(getActivity(), "BrowseHomescreenTab2", "onStop", ex.getMessage(), 0, true, activitystatus);
        }
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {

            signin = new ClsSignIn(getActivity());
            // Computed once per view creation, e.g. on the 7th it hashes "7".
            CONTROL = new ClsSha256().get_sha256(String.valueOf((Calendar.getInstance().get(Calendar.DAY_OF_MONTH))));

            activitystatus = 0;

            View view = inflater.inflate(R.layout.homescreen_browse_tab, container, false);

            recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview_browsehomescreentab);
            recyclerview.setHasFixedSize(true);

            // Settings value 0, 1 or 2 maps to 1, 2 or 3 columns; any other value, e.g. 5, falls
            // back to 1.
            int spancount = 2;
            switch (new ClsSettings(getActivity()).get_homescreenlayout())
            {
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

            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), spancount, GridLayoutManager.VERTICAL, false);
            recyclerview.setLayoutManager(gridLayoutManager);

            circularprogressview = (CircularProgressView) view.findViewById(R.id.circularprogressbar_browsehomescreentab);

            homescreenrefresh = new ClsHomescreenRefresh(getActivity());

            // Zero means the elapsed-time test in onResume passes, so a fetch happens unless the
            // cache load below sets a later time.
            refresh_inizializehomescreen = 0;

            CACHEFOLDERPATH_HOMESCREENTAB2 = getActivity().getCacheDir() + getResources().getString(R.string.cachefolderpath_homescreentab2);

            if (signin.get_signedin()) {

                // For user id "42" this gives the cache folder path followed by "HOMESCREEN_42".
                CACHEFILEPATH_HOMESCREEN = CACHEFOLDERPATH_HOMESCREENTAB2 + "HOMESCREEN_" + signin.get_id();

                // Shows cached favorites at once, before any network round trip.
                inizialize_cachehomescreen();

            } else {

                CACHEFILEPATH_HOMESCREEN = null;

            }

            return view;

        } catch (Exception ex) {
            new ClsError().add_error(getActivity(), "BrowseHomescreenTab2", "onCreateView", ex.getMessage(), 0, true, activitystatus);
            // A null view here comes from an exception logged just above.
            return null;
        }

    }

    private void inizialize_layout() {
        try {

            // The spinner is hidden whether or not there is data to show.
            circularprogressview.setVisibility(View.GONE);

            if (list_homescreen != null) {

                recyclerview.setVisibility(View.VISIBLE);

                // The layout manager's scroll state is saved before swapping adapters and restored
                // after, so a refresh keeps the user's position.
                Parcelable state = recyclerview.getLayoutManager().onSaveInstanceState();

                BrowseHomescreenAdapter adapter = new BrowseHomescreenAdapter(list_homescreen, getActivity());
                recyclerview.setAdapter(adapter);

                if(state != null)
                    recyclerview.getLayoutManager().onRestoreInstanceState(state);

            } else {

                recyclerview.setVisibility(View.GONE);

            }

        } catch (Exception ex) {
            new ClsError().add_error(getActivity(), "BrowseHomescreenTab2", "inizialize_layout", ex.getMessage(), 0, true, activitystatus);
        }
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler_inizializehomescreen = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            try {

                // Action 0 means new data was loaded into list_homescreen; action 1 means both
                // attempts failed.
                switch (msg.getData().getInt("action")) {

                    case 0:
                        inizialize_layout();
                        // The timestamp moves only once the result is shown, so a failed fetch
                        // leaves the next onResume free to try again.
                        refresh_inizializehomescreen = System.currentTimeMillis();
                        break;

                    case 1:
                        circularprogressview.setVisibility(View.GONE);
                        new ClsError().add_error(getActivity(), "BrowseHomescreenTab2", "handler_inizializehomescreen", "Handler received error from runnable", 1, true, activitystatus);
                        break;

                }

            } catch (Exception ex) {
                circularprogressview.setVisibility(View.GONE);
                new ClsError().add_error(getActivity(), "BrowseHomescreenTab2", "handler_inizializehomescreen", ex.getMessage(), 1, true, activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    private final Runnable runnable_inizializehomescreen = new Runnable() {
        @Override
        public void run() {

            try {

                // Both attempts run on this thread, so the sleep between them never blocks the UI.
                running_inizializehomescreen = true;

                if (run_inizializehomescreen()) {

                    Bundle bundle = new Bundle();
                    bundle.putInt("action", 0);
                    Message message = Message.obtain();
                    message.setData(bundle);
                    handler_inizializehomescreen.sendMessage(message);

                } else {

                    // One retry after the configured pause; a second failure is reported as action
                    // 1.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_inizializehomescreen()) {

                        Bundle bundle = new Bundle();
                        bundle.putInt("action", 0);
                        Message message = Message.obtain();
                        message.setData(bundle);
                        handler_inizializehomescreen.sendMessage(message);

                    } else {

                        Bundle bundle = new Bundle();
                        bundle.putInt("action", 1);
                        Message message = Message.obtain();
                        message.setData(bundle);
                        handler_inizializehomescreen.sendMessage(message);

                    }

                }

                // Reached only after a result message was posted.
                running_inizializehomescreen = false;

            } catch (Exception ex) {

                // Any exception, including an interrupted sleep, is also reported to the handler
                // as a failure.
                Bundle bundle = new Bundle();
                bundle.putInt("action", 1);
                Message message = Message.obtain();
                message.setData(bundle);
                handler_inizializehomescreen.sendMessage(message);

                running_inizializehomescreen = false;

                new ClsError().add_error(getActivity(), "BrowseHomescreenTab2", "runnable_inizializehomescreen", ex.getMessage(), 1, false, activitystatus);
            }
        }
    };

    private void inizialize_cachehomescreen() {

        try {

            File file = new File(CACHEFILEPATH_HOMESCREEN);
            if (file.exists()) {

                FileInputStream inputstream = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputstream));
                StringBuffer stringbuffer = new StringBuffer();
                String line;
                // Lines are joined without line breaks; JSON parsing treats them as whitespace, so
                // the content parses the same.
                while ((line = reader.readLine()) != null) {
                    stringbuffer.append(line);
                }
                reader.close();
                inputstream.close();

                inizialize_homescreenjsonarray(stringbuffer.toString());

                inizialize_layout();

                // Using the file's modification time makes onResume skip a fetch while the cache
                // is still newer than the refresh interval and any recorded edits.
                refresh_inizializehomescreen = file.lastModified();

            }

        } catch (Exception ex) {
            new ClsError().add_error(getActivity(), "BrowseHomescreenTab2", "inizialize_cachehomescreen", ex.getMessage(), 1, false, activitystatus);
        }

    }

    private boolean run_inizializehomescreen() {

        try {

            if (signin.get_signedin()) {

                String url = getActivity().getResources().getString(R.string.serverurl_phpfavorite) + "get_favoritehomescreen.php";
                // Form-encoded body; only the user id is URI-encoded, and the limit comes from a
                // resource integer.
                String postdata = "control=" + CONTROL + "&user=" + Uri.encode(signin.get_id()) + "&limit=" + (getResources().getInteger(R.integer.serverurl_limit));

                URL url_code = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) url_code.openConnection();
                connection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                connection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");

                StringBuffer stringbuffer = new StringBuffer();
                try {
                    // The request body must be written and closed before getInputStream, which
                    // sends the request and waits for the reply.
                    OutputStreamWriter os = new OutputStreamWriter(connection.getOutputStream());
                    try {
                        os.write(postdata);
                        os.flush();
                    } finally {
                        os.close();
                    }

                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    try {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            stringbuffer.append(line);
                        }
                    } finally {
                        reader.close();
                    }
                } finally {
                    connection.disconnect();
                }

                // Parsing replaces list_homescreen only on success; on failure the old list stays
                // and nothing is written to the cache.
                boolean success = inizialize_homescreenjsonarray(stringbuffer.toString());

                if (!success)
                    return false;

                try {

                    // Rebuilt here because a sign-out in between can have set the path to null.
                    if(CACHEFILEPATH_HOMESCREEN == null || CACHEFILEPATH_HOMESCREEN.isEmpty())
                        CACHEFILEPATH_HOMESCREEN = CACHEFOLDERPATH_HOMESCREENTAB2 + "HOMESCREEN_" + signin.get_id();

                    File folder = new File(CACHEFOLDERPATH_HOMESCREENTAB2);
                    if (!folder.exists())
                        folder.mkdirs();

                    File file = new File(CACHEFILEPATH_HOMESCREEN);
                    // Any old cache file is deleted and created again, so the file holds only the
                    // latest raw response.
                    if (file.exists())
                        file.delete();
                    file.createNewFile();

                    FileOutputStream outputstream = new FileOutputStream(file);
                    OutputStreamWriter outputwriter = new OutputStreamWriter(outputstream);

                    try {
                        outputwriter.append(stringbuffer.toString());
                    } finally {
                        try {
                            outputwriter.close();
                        } finally {
                            outputstream.flush();
                            outputstream.close();
                        }
                    }

                } catch (Exception ex) {
                    // A failed cache write is only logged; the fetch still counts as successful
                    // because the list is already updated.
                    new ClsError().add_error(getActivity(), "BrowseHomescreenTab2", "run_inizializehomescreen", ex.getMessage(), 1, false, activitystatus);
                }

                return success;

            } else {

                // Signed out: an empty list and a true result make the handler show an empty grid.
                CACHEFILEPATH_HOMESCREEN = null;
                list_homescreen = new ArrayList<ClsHomescreen>();
                return true;

            }

        } catch (Exception ex) {
            new ClsError().add_error(getActivity(), "BrowseHomescreenTab2", "run_inizializehomescreen", ex.getMessage(), 1, false, activitystatus);
            return false;
        }
    }

    private boolean inizialize_homescreenjsonarray(String json) {

        try {

            // Built locally and assigned only after every element parses, so readers never see a
            // partly filled list.
            List<ClsHomescreen> list = new ArrayList<ClsHomescreen>();

            // A null or empty response yields an empty list and success rather than an error.
            if (json != null && !json.isEmpty()) {

                JSONArray jArray = new JSONArray(json);

                for (int i = 0; i < jArray.length(); i++) {

                    JSONObject json_data = jArray.getJSONObject(i);

                    ClsHomescreen homescreen = new ClsHomescreen();

                    // Every key is required: one missing or wrongly typed field throws and fails
                    // the whole array.
                    homescreen.id = json_data.getString("id");
                    homescreen.user = json_data.getString("user");
                    homescreen.url = json_data.getString("url");
                    homescreen.date = json_data.getString("date");
                    homescreen.launchername = json_data.getString("launchername");
                    homescreen.launcherurl = json_data.getString("launcherurl");
                    homescreen.widgetname = json_data.getString("widgetname");
                    homescreen.widgetprovider = json_data.getString("widgetprovider");
                    homescreen.widgeturl = json_data.getString("widgeturl");
                    homescreen.iconname = json_data.getString("iconname");
                    homescreen.iconurl = json_data.getString("iconurl");
                    homescreen.wallpaperid = json_data.getString("wallpaperid");
                    homescreen.wallpaperurl = json_data.getString("wallpaperurl");
                    homescreen.info = json_data.getString("info");
                    homescreen.launcherbackup = json_data.getString("launcherbackup");
                    // The only numeric field; getInt also accepts a numeric string and throws
                    // otherwise.
                    homescreen.colorpalette = json_data.getInt("colorpalette");
                    homescreen.tags = json_data.getString("tags");
                    homescreen.text = json_data.getString("text");

                    list.add(homescreen);

                }

            }

            list_homescreen = list;

            return true;


        } catch (
                Exception ex) {
            new ClsError().add_error(getActivity(), "BrowseHomescreenTab2", "inizialize_homescreenjsonarray", ex.getMessage(), 1, false, activitystatus);
            return false;
        }
    }
}
