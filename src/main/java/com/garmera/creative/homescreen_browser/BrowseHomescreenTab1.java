/*
 * A tab fragment that shows a grid of homescreen entries, first from a JSON cache file in the app
 * cache directory and then from a server response. onCreateView reads the cache file, if one
 * exists, and shows its entries at once. onResume starts a worker thread when the last load is
 * older than the configured refresh interval or when ClsHomescreenRefresh reports an edit at or
 * after that load. The worker POSTs to the server, parses the JSON array into list_homescreen,
 * rewrites the cache file and posts a message to a main-looper handler that rebuilds the adapter.
 * The worker and the handler share list_homescreen, the volatile running flag and the refresh
 * timestamp.
 */
package com.garmera.creative.homescreen_browser;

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

public class BrowseHomescreenTab1 extends Fragment {

            /**
             * The grid is filled only by inizialize_layout, which builds a new adapter from
             * list_homescreen on each call.
             */
            private RecyclerView recyclerview;
            /**
             * The progress view is hidden once a load finishes, whether it succeeds or fails.
             */
            private CircularProgressView circularprogressview;

            /**
             * Written by the parser on either the main thread (cache) or the worker thread
             * (server), then read on the main thread when the adapter is built.
             */
            private List<ClsHomescreen> list_homescreen;

            /**
             * Sent as the control parameter of each server request; computed in onCreateView from
             * the current day of month.
             */
            private String CONTROL;
            /**
             * Full path of the single cache file, the cache folder path plus "HOMESCREEN_0"; it
             * holds the last server response that parsed without error.
             */
            private String CACHEFILEPATH_HOMESCREEN;
            private String CACHEFOLDERPATH_HOMESCREENTAB1;

            /**
             * Written by the worker thread and read on the main thread, so it is volatile; true
             * while a fetch is in progress or about to start.
             */
            private volatile boolean running_inizializehomescreen;
            /**
             * Kept so onCreateView can check with isAlive whether a fetch from before the view was
             * recreated is still running.
             */
            private Thread thread_inizializehomescreen;
            private ClsHomescreenRefresh homescreenrefresh;
            /**
             * Time in milliseconds of the last successful load: the cache file's modification
             * time, or the moment a server result was shown; 0 means nothing has been loaded.
             */
            private long refresh_inizializehomescreen;

            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // The instance is retained across configuration changes, so the thread, flags and
                // list survive while only the views are recreated.
                setRetainInstance(true);
            }

            public static BrowseHomescreenTab1 newInstance() {

                return new BrowseHomescreenTab1();

            }

            /* ACTIVITY STATUS
               0 = onResume
               1 = onPause or onStop
               2 = onDestroy
            */
            private int activitystatus;

            @Override
            public void onPause() {
                try {

                    activitystatus = 1;

                } catch (Exception e) {
                    new ClsError().add_error(getActivity(), "BrowseHomescreenTab1", "onPause", e.getMessage(), 0, true, activitystatus);
                }
                super.onPause();
            }

            @Override
            public void onDestroy() {
                super.onDestroy();
                try {

                    activitystatus = 2;

                    // Drops any result message still queued, so handleMessage will not touch views
                    // after the fragment is destroyed.
                    handler_inizializehomescreen.removeCallbacksAndMessages(null);

                } catch (Exception e) {
                    new ClsError().add_error(getActivity(), "BrowseHomescreenTab1", "onDestroy", e.getMessage(), 0, true, activitystatus);
                }
            }

            @Override
            public void onResume() {
                super.onResume();
                try {

                    activitystatus = 0;

                    // The flag is set here before the worker thread starts, so a new thread is
                    // started only when no earlier run is still marked as running.
                    if (running_inizializehomescreen == false) {
                        // The fetch runs when the interval has passed or the refresh source
                        // reports a newer edit; for example, with refresh_inizializehomescreen at
                        // 0 (no cache), the elapsed time is the whole current time and always
                        // meets the interval.
                        if ((System.currentTimeMillis() - refresh_inizializehomescreen) >= getResources().getInteger(R.integer.serverurl_refresh) || homescreenrefresh.get_lasteditrefresh() >= refresh_inizializehomescreen) {
                            // The flag is set on the main thread, not only inside run(), so a
                            // second onResume before the thread gets going cannot start another
                            // one.
                            running_inizializehomescreen = true;
                            Thread thread = new Thread(runnable_inizializehomescreen);
                            thread_inizializehomescreen = thread;
                            thread.start();
                        }
                    }

                } catch (Exception e) {
                    new ClsError().add_error(getActivity(), "BrowseHomescreenTab1", "onResume", e.getMessage(), 0, true, activitystatus);
                }
            }

            @Override
            public void onStart() {
                try {

                    activitystatus = 0;

                } catch (Exception e) {
                    new ClsError().add_error(getActivity(), "BrowseHomescreenTab1", "onStart", e.getMessage(), 0, true, activitystatus);
                }
                super.onStart();
            }

            @Override
            public void onStop() {
                try {

                    activitystatus = 1;

                } catch (Exception e) {
                    new ClsError().add_error(getActivity(), "BrowseHomescreenTab1", "onStop", e.getMessage(), 0, true, activitystatus);
                }
                super.onStop();
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                try {

                    Calendar calendar = Calendar.getInstance();
                    ClsSha256 sha256 = new ClsSha256();
                    // The value changes with the day of month, so it is recomputed each time the
                    // view is created rather than once per instance.
                    CONTROL = sha256.get_sha256(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));

                    activitystatus = 0;

                    View v = inflater.inflate(R.layout.homescreen_browse_tab, container, false);

                    recyclerview = v.findViewById(R.id.recyclerview_browsehomescreentab);
                    recyclerview.setHasFixedSize(true);
                    int layout = new ClsSettings(getActivity()).get_homescreenlayout();
                    int spancount;
                    // Maps the saved layout setting to grid columns: 2 gives 3 columns, 1 gives 2,
                    // and 0 or any other value gives a single column.
                    switch (layout) {
                        case 2:
                            spancount = 3;
                            break;
                        case 1:
                            spancount = 2;
                            break;
                        case 0:
                        default:
                            spancount = 1;
                            break;
                    }
                    GridLayoutManager recyclerlayoutmanager = new GridLayoutManager(getActivity(), spancount, GridLayoutManager.VERTICAL, false);
                    recyclerview.setLayoutManager(recyclerlayoutmanager);

                    circularprogressview = v.findViewById(R.id.circularprogressbar_browsehomescreentab);

                    homescreenrefresh = new ClsHomescreenRefresh(getActivity());
                    // After a configuration change the retained flag may still be true; it stays
                    // true only if the earlier worker thread is still alive, otherwise it is
                    // cleared so a new fetch can start.
                    running_inizializehomescreen = running_inizializehomescreen && thread_inizializehomescreen != null && thread_inizializehomescreen.isAlive();
                    // Reset so that, when there is no cache file, the time check in onResume
                    // starts a fetch.
                    refresh_inizializehomescreen = 0;

                    CACHEFOLDERPATH_HOMESCREENTAB1 = getActivity().getCacheDir() + getResources().getString(R.string.cachefolderpath_homescreentab1);
                    CACHEFILEPATH_HOMESCREEN = CACHEFOLDERPATH_HOMESCREENTAB1 + "HOMESCREEN_0";

                    // While an earlier fetch is still running, its result will arrive through the
                    // handler, so the cache is not read again here.
                    if (running_inizializehomescreen == false) {
                        inizialize_cachehomescreen();
                    }

                    return v;

                } catch (Exception e) {
                    new ClsError().add_error(getActivity(), "BrowseHomescreenTab1", "onCreateView", e.getMessage(), 0, true, activitystatus);
                }

                return null;
            }

            private void inizialize_layout() {
                try {

                    //disattiva la barra di caricamento
                    circularprogressview.setVisibility(View.GONE);

                    if (list_homescreen != null) {

                        recyclerview.setVisibility(View.VISIBLE);

                        // The layout manager state, including scroll position, is saved before the
                        // adapter is replaced and restored afterwards, so refreshing the data does
                        // not jump back to the top.
                        Parcelable recyclerviewstate = recyclerview.getLayoutManager().onSaveInstanceState();

                        BrowseHomescreenAdapter recycleradapter = new BrowseHomescreenAdapter(list_homescreen, getActivity());
                        recyclerview.setAdapter(recycleradapter);

                        if (recyclerviewstate != null) {
                            recyclerview.getLayoutManager().onRestoreInstanceState(recyclerviewstate);
                        }
                    } else {
                        // With no list loaded yet, the grid is hidden and only the now-hidden
                        // progress view remains.
                        recyclerview.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    new ClsError().add_error(getActivity(), "BrowseHomescreenTab1", "inizialize_layout", e.getMessage(), 0, true, activitystatus);
                }
            }

            /*
            ###############################################################################################
            INIZIALIZE CACHEHOMESCREEN DEL TAB 1
            ###############################################################################################
            */
            private void inizialize_cachehomescreen() {
                try {

                    File cachefile = null;
                    cachefile = new File(CACHEFILEPATH_HOMESCREEN);
                    if (cachefile.exists()) {

                        FileInputStream fis = new FileInputStream(cachefile);
                        InputStreamReader isr = new InputStreamReader(fis);
                        BufferedReader bufferedreader = new BufferedReader(isr);
                        StringBuilder sb = new StringBuilder();
                        String line;
                        // Lines are joined without separators; this is harmless for JSON, where
                        // line breaks are only whitespace.
                        while ((line = bufferedreader.readLine()) != null) {
                            sb.append(line);
                        }
                        bufferedreader.close();
                        isr.close();
                        fis.close();

                        // The cached text goes through the same parser as a server response, and
                        // inizialize_layout then shows whatever list that parse left.
                        inizialize_homescreenjsonarray(sb.toString());
                        inizialize_layout();

                        // Using the file's modification time makes a cache older than the refresh
                        // interval trigger a server fetch on the next onResume.
                        refresh_inizializehomescreen = cachefile.lastModified();
                    }

                } catch (Exception e) {
                    new ClsError().add_error(getActivity(), "BrowseHomescreenTab1", "inizialize_cachehomescreen", e.getMessage(), 1, false, activitystatus);
                }
            }

            /*
            ###############################################################################################
            THREAD PER L'ESECUZIONE DELLA INIZIALIZE
            ###############################################################################################
            */
            private final Handler handler_inizializehomescreen = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {

                        // Action 0 means the worker parsed a server response into list_homescreen;
                        // action 1 means both attempts failed or the worker threw.
                        switch (msg.getData().getInt("action")) {
                            case 0:
                                inizialize_layout();
                                // Stamping the time here means a further onResume within the
                                // refresh interval skips the fetch unless a newer edit is
                                // reported.
                                refresh_inizializehomescreen = System.currentTimeMillis();
                                break;
                            case 1:
                                circularprogressview.setVisibility(View.GONE);
                                new ClsError().add_error(getActivity(), "BrowseHomescreenTab1", "handler_inizializehomescreen", "Handler received error from runnable", 1, true, activitystatus);
                                break;
                        }

                    } catch (Exception e) {
                        circularprogressview.setVisibility(View.GONE);
                        new ClsError().add_error(getActivity(), "BrowseHomescreenTab1", "handler_inizializehomescreen", e.getMessage(), 1, true, activitystatus);
                    }
                    super.handleMessage(msg);
                }
            };

            private final Runnable runnable_inizializehomescreen = new Runnable() {
                @Override
                public void run() {
                    try {

                        // Set again inside the thread as well; onResume has already set it before
                        // start.
                        running_inizializehomescreen = true;

                        boolean result = run_inizializehomescreen();
                        if (result) {

                            Bundle b = new Bundle();
                            b.putInt("action", 0);

                            Message m = Message.obtain();
                            m.setData(b);

                            handler_inizializehomescreen.sendMessage(m);
                        } else {

                            //ATTENDE E RIPROVA UNA VOLTA
                            Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                            // After a failed first attempt the worker sleeps for the configured
                            // time and tries exactly once more; a second failure sends action 1.
                            result = run_inizializehomescreen();
                            if (result) {

                                Bundle b = new Bundle();
                                b.putInt("action", 0);

                                Message m = Message.obtain();
                                m.setData(b);

                                handler_inizializehomescreen.sendMessage(m);
                            } else {

                                Bundle b = new Bundle();
                                b.putInt("action", 1);

                                Message m = Message.obtain();
                                m.setData(b);

                                handler_inizializehomescreen.sendMessage(m);
                            }
                        }

                        // Cleared only after the result message is queued, so onResume cannot
                        // start a new fetch before this one has reported.
                        running_inizializehomescreen = false;

                    } catch (Exception e) {
                        // Any exception, including an interrupted sleep, still sends action 1 so
                        // the handler hides the progress view, and the flag is cleared so a later
                        // onResume can retry.
                        Bundle b = new Bundle();
                        b.putInt("action", 1);

                        Message m = Message.obtain();
                        m.setData(b);

                        handler_inizializehomescreen.sendMessage(m);

                        running_inizializehomescreen = false;

                        new ClsError().add_error(getActivity(), "BrowseHomescreenTab1", "runnable_inizializehomescreen", e.getMessage(), 1, false, activitystatus);
                    }
                }
            };

            private boolean run_inizializehomescreen() {
                try {

                    String urlString = getActivity().getResources().getString(R.string.serverurl_phphomescreen) + "get_typehomescreen.php";
                    // Form-encoded body with a fixed order of 0 and the configured limit, for
                    // example "control=<value>&order=0&limit=<limit>".
                    String data = "control=" + CONTROL + "&order=" + 0 + "&limit=" + getResources().getInteger(R.integer.serverurl_limit);

                    URL url = new URL(urlString);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    StringBuilder sb = new StringBuilder();
                    // The nested finally blocks close the reader and disconnect the connection
                    // even when writing or reading throws; the exception then reaches the outer
                    // catch and the method returns false.
                    try {
                    connection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                    connection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");

                    OutputStreamWriter outputstreamwriter = new OutputStreamWriter(connection.getOutputStream());
                    outputstreamwriter.write(data);
                    outputstreamwriter.flush();
                    outputstreamwriter.close();

                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    try {
                    String line;
                    while ((line = bufferedreader.readLine()) != null) {
                        sb.append(line);
                    }

                    } finally {
                    bufferedreader.close();
                    }
                    } finally {
                    connection.disconnect();
                    }

                    // The response is parsed before anything is written, so a response that fails
                    // to parse never replaces the existing cache file.
                    boolean returnvalue = inizialize_homescreenjsonarray(sb.toString());

                    //SALVA LA RISPOSTA NEL FILE CACHE LOCALE
                    if (returnvalue) try {

                        // The cache folder may not exist on the first successful fetch, so it is
                        // created along with any missing parents.
                        File folder = new File(CACHEFOLDERPATH_HOMESCREENTAB1);
                        if (folder.exists() == false) {
                            folder.mkdirs();
                        }

                        File cachefile = new File(CACHEFILEPATH_HOMESCREEN);
                        if (cachefile.exists()) {
                            // The old file is deleted and a new one created, so the cache holds
                            // only the latest response.
                            cachefile.delete();
                        }
                        cachefile.createNewFile();

                        FileOutputStream fos2 = new FileOutputStream(cachefile);
                        OutputStreamWriter outputstreamwriter2 = new OutputStreamWriter(fos2);
                        outputstreamwriter2.append(sb.toString());
                        outputstreamwriter2.close();
                        fos2.flush();
                        fos2.close();

                    } catch (Exception e) {
                        // A failure while writing the cache is logged but does not change the
                        // result, because list_homescreen already holds the parsed entries.
                        new ClsError().add_error(getActivity(), "BrowseHomescreenTab1", "run_inizializehomescreen", e.getMessage(), 1, false, activitystatus);
                    }

                    return returnvalue;

                } catch (Exception e) {
                    new ClsError().add_error(getActivity(), "BrowseHomescreenTab1", "run_inizializehomescreen", e.getMessage(), 1, false, activitystatus);
                    return false;
                }
            }

            private boolean inizialize_homescreenjsonarray(String json) {
                try {

                    // The list is replaced on every call, so results from an earlier load are not
                    // mixed with the new ones.
                    list_homescreen = new ArrayList<ClsHomescreen>();

                    // A null or empty string gives an empty list and a result of true, so the grid
                    // is shown with no entries instead of failing.
                    if (json != null && json.isEmpty() == false) {

                        // The text must be a JSON array of objects; anything else throws here and
                        // the method returns false.
                        JSONArray array = new JSONArray(json);

                        for (int i = 0; i < array.length(); i++) {

                            JSONObject object = array.getJSONObject(i);

                            ClsHomescreen homescreen = new ClsHomescreen();

                            // Each listed key must be present in every object, because getString
                            // throws on a missing key, which makes the whole parse return false.
                            homescreen.id = object.getString("id");
                            homescreen.user = object.getString("user");
                            homescreen.url = object.getString("url");
                            homescreen.date = object.getString("date");
                            homescreen.launchername = object.getString("launchername");
                            homescreen.launcherurl = object.getString("launcherurl");
                            homescreen.widgetname = object.getString("widgetname");
                            homescreen.widgetprovider = object.getString("widgetprovider");
                            homescreen.widgeturl = object.getString("widgeturl");
                            homescreen.iconname = object.getString("iconname");
                            homescreen.iconurl = object.getString("iconurl");
                            homescreen.wallpaperid = object.getString("wallpaperid");
                            homescreen.wallpaperurl = object.getString("wallpaperurl");
                            homescreen.info = object.getString("info");
                            homescreen.launcherbackup = object.getString("launcherbackup");
                            // colorpalette is read as an int, so a value that cannot be converted
                            // to an int fails the parse like a missing key.
                            homescreen.colorpalette = object.getInt("colorpalette");
                            homescreen.tags =  object.getString("tags");
                            homescreen.text = object.getString("text");

                            list_homescreen.add(homescreen);
                        }

                    }

                    // True means every object in the array was parsed; the worker uses this to
                    // choose action 0 and to decide whether to write the cache.
                    return true;
                } catch (Exception e) {
                    new ClsError().add_error(getActivity(), "BrowseHomescreenTab1", "inizialize_homescreenjsonarray", e.getMessage(), 1, false, activitystatus);
                    return false;
                }
            }
        }
