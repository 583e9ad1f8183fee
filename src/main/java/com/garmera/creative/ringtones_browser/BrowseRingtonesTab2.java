/*
 * Shows one type of ringtone, always requested as "T", in a vertical grid. At view creation it
 * reads a cached JSON array and shows it at once. onResume may then start a worker thread that
 * POSTs to the server, parses the reply into list_ringtones and rewrites the cache. The thread
 * then messages a main-looper handler, which rebuilds the adapter. onCreateView must run before
 * onResume, since it sets CONTROL, the cache paths and ringtonesrefresh, which the resume check
 * and the request need.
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

public class BrowseRingtonesTab2 extends Fragment {

    private RecyclerView recyclerview;
    /**
     * Replaced wholesale by each parse: written on the worker thread during a network load, then
     * read on the main thread once the handler gets its message.
     */
    private List<ClsRingtones> list_ringtones;
    /**
     * A new adapter is created every time inizialize_layout runs with a non-null list.
     */
    public BrowseRingtonesAdapter adapter;
    private CircularProgressView circularprogressview;

    private ClsRingtonesRefresh ringtonesrefresh;

    /**
     * Sent as the control parameter: get_sha256 of the current day-of-month number, computed once
     * per view creation.
     */
    private String CONTROL;
    /**
     * 0 after start, resume and view creation, 1 after pause or stop, 2 after destroy; passed to
     * every ClsError report.
     */
    private int activitystatus;
    /**
     * Time in milliseconds of the last load. It is set to the cache file's lastModified or to the
     * moment the handler shows a network result, and reset to 0 at view creation.
     */
    private long refresh_inizializeringtones;
    /**
     * True from just before a load thread starts until that thread finishes either path, so
     * onResume never starts a second concurrent load.
     */
    private boolean running_inizializeringtones;

    /**
     * The cache folder is the app cache dir joined directly to a string resource, and the file is
     * that folder plus "RINGTONES_0". No separators are added here, so the resource string must
     * carry them.
     */
    private String CACHEFOLDERPATH_RINGTONESTAB2, CACHEFILEPATH_RINGTONES;
    private static final String TYPE = "T";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the list, flags and timestamps across configuration
        // changes, while onCreateView still runs again for each new view.
        setRetainInstance(true);
    }

    public static BrowseRingtonesTab2 newInstance() {
        return new BrowseRingtonesTab2();
    }

    @Override
    public void onPause() {
        try {

            activitystatus = 1;

        } catch (Exception e) {
            new ClsError().add_error(getActivity(), "BrowseRingtonesTab2", "onPause", e.getMessage(), 0, true, activitystatus);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {

            activitystatus = 2;
            // Drops only messages already queued; a worker still running can post a result after
            // this.
            handler_inizializeringtones.removeCallbacksAndMessages(null);

        } catch (Exception e) {
            new ClsError().add_error(getActivity(), "BrowseRingtonesTab2", "onDestroy", e.getMessage(), 0, true, activitystatus);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {

            activitystatus = 0;
            if (!running_inizializeringtones) {

                // Loads when the refresh interval has passed or ClsRingtonesRefresh reports an
                // edit at or after the last load. For example, with a 60000 ms interval and a load
                // 30000 ms ago, only the second test can trigger it. After view creation with no
                // cache file the timestamp is 0, so the first test passes.
                if (System.currentTimeMillis() - refresh_inizializeringtones >= getResources().getInteger(R.integer.serverurl_refresh) || ringtonesrefresh.get_lasteditrefresh() >= refresh_inizializeringtones) {

                    Thread thread = new Thread(runnable_inizializeringtones);
                    // The flag is set before start so a quick second onResume cannot pass the
                    // check while the thread is still starting.
                    running_inizializeringtones = true;
                    thread.start();

                }
            }

        } catch (Exception e) {
            new ClsError().add_error(getContext(), "BrowseRingtonesTab2", "onResume", e.getMessage(), 0, true, activitystatus);
        }
    }

    @Override
    public void onStart() {
       try {

            activitystatus = 0;

        } catch (Exception e) {
            new ClsError().add_error(getActivity(), "BrowseRingtonesTab2", "onStart", e.getMessage(), 0, true, activitystatus);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {

            activitystatus = 1;

        } catch (Exception e) {
            new ClsError().add_error(getActivity(), "BrowseRingtonesTab2", "onStop", e.getMessage(), 0, true, activitystatus);
        }
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {

            CONTROL = new ClsSha256().get_sha256(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
            activitystatus = 0;

            View view = inflater.inflate(R.layout.ringtones_browse_tab, container, false);

            recyclerview = view.findViewById(R.id.recyclerview_browseringtonestab);
            recyclerview.setHasFixedSize(true);

            // Setting 0, 1 and 2 give 1, 2 and 3 columns; any other value gives 1.
            int spancount = 0;
            switch(new ClsSettings(getContext()).get_ringtoneslayout()) {
                case 0: spancount = 1;
                    break;
                case 1: spancount = 2;
                    break;
                case 2: spancount = 3;
                    break;
                default: spancount = 1;
            }

            GridLayoutManager gridlayoutmanager = new GridLayoutManager(getActivity(), spancount, GridLayoutManager.VERTICAL, false);
            recyclerview.setLayoutManager(gridlayoutmanager);

            circularprogressview = view.findViewById(R.id.circularprogressbar_browseringtonestab);

            // Cleared only on the first view of this instance, so a load still running from
            // before a view recreation is not started a second time.
            if (ringtonesrefresh == null) running_inizializeringtones = false;
            ringtonesrefresh = new ClsRingtonesRefresh(getActivity());

            // Reset so that, when no cache file exists, onResume's age check passes and a network
            // load runs; a cache read overwrites it with the file's age.
            refresh_inizializeringtones = 0;

            CACHEFOLDERPATH_RINGTONESTAB2 = getActivity().getCacheDir() + getResources().getString(R.string.cachefolderpath_ringtonestab2);
            CACHEFILEPATH_RINGTONES = CACHEFOLDERPATH_RINGTONESTAB2 + "RINGTONES_" + "0";
            // Runs synchronously on the main thread, before onResume decides whether to fetch.
            inizialize_cacheringtones();

            return view;

        } catch (Exception e) {
            new ClsError().add_error(getContext(), "BrowseRingtonesTab2", "onCreateView", e.getMessage(), 0, true, activitystatus);
        }
        return null;
    }

    /**
     * Runs on the main thread and switches on the "action" int in the message data: 0 shows the
     * freshly parsed list and stamps the load time, 1 hides the spinner and reports. Other values
     * do nothing.
     */
    private final Handler handler_inizializeringtones = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message resultmessage) {
            try {

                switch (resultmessage.getData().getInt("action")) {
                    case 0:
                        inizialize_layout();

                        // Stamped only on success; a failed load leaves the previous timestamp in
                        // place.
                        refresh_inizializeringtones = System.currentTimeMillis();
                        break;

                    case 1:
                        circularprogressview.setVisibility(View.GONE);
                        new ClsError().add_error(getActivity(), "BrowseRingtonesTab2", "handler_inizializeringtones", "Handler received error from runnable", 1, true, activitystatus);
                }

            } catch (Exception e) {
                // Exceptions in the handler also hide the spinner so it never stays visible after
                // a load ends.
                circularprogressview.setVisibility(View.GONE);
                new ClsError().add_error(getActivity(), "BrowseRingtonesTab2", "handler_inizializeringtones", e.getMessage(), 1, true, activitystatus);
            }
            super.handleMessage(resultmessage);
        }
    };

    /**
     * Makes at most two attempts, with a pause of serverurl_sleep milliseconds between them, and
     * always sends exactly one action message.
     */
    private final Runnable runnable_inizializeringtones = new Runnable() {
        @Override
        public void run() {
            try {

                // Set again here because the thread owns the flag until it clears it at the end of
                // either path.
                running_inizializeringtones = true;
                boolean ringtones_ok = run_inizializeringtones();
                if (ringtones_ok) {

                    Bundle resultdata = new Bundle();
                    resultdata.putInt("action", 0);

                    Message resultmessage = Message.obtain();
                    resultmessage.setData(resultdata);
                    handler_inizializeringtones.sendMessage(resultmessage);

                } else {

                    // getResources throws IllegalStateException if the fragment is detached by
                    // now, which lands in the catch below and sends action 1.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    ringtones_ok = run_inizializeringtones();

                    if (ringtones_ok) {

                        Bundle resultdata = new Bundle();
                        resultdata.putInt("action", 0);

                        Message resultmessage = Message.obtain();
                        resultmessage.setData(resultdata);
                        handler_inizializeringtones.sendMessage(resultmessage);

                    } else {

                        Bundle resultdata = new Bundle();
                        resultdata.putInt("action", 1);

                        Message resultmessage = Message.obtain();
                        resultmessage.setData(resultdata);
                        handler_inizializeringtones.sendMessage(resultmessage);
                    }
                }
                // Cleared after the message is queued, not after the handler has run.
                running_inizializeringtones = false;

            } catch (Exception e) {

                // Exceptions from sleeping or from resource lookups end up here: the failure is
                // still reported to the handler so the spinner is hidden.
                Bundle resultdata = new Bundle();
                resultdata.putInt("action", 1);

                Message resultmessage = Message.obtain();
                resultmessage.setData(resultdata);
                handler_inizializeringtones.sendMessage(resultmessage);

                running_inizializeringtones = false;
                new ClsError().add_error(getActivity(), "BrowseRingtonesTab2", "runnable_inizializeringtones", e.getMessage(), 1, false, activitystatus);
            }
        }
    };

    /**
     * Hides the spinner, then shows the list or hides the grid when no list was ever parsed.
     */
    private void inizialize_layout() {
        try {

            circularprogressview.setVisibility(View.GONE);

            // After any parse attempt the list is non-null, possibly empty or holding only the
            // entries read before an error.
            if (list_ringtones != null) {

                recyclerview.setVisibility(View.VISIBLE);
                // The layout manager's state is saved before the adapter is swapped and restored
                // afterwards, so a refresh keeps the scroll position.
                Parcelable recyclerviewstate = recyclerview.getLayoutManager().onSaveInstanceState();
                adapter = new BrowseRingtonesAdapter(list_ringtones, getActivity());
                recyclerview.setAdapter(adapter);
                if (recyclerviewstate != null) {
                    recyclerview.getLayoutManager().onRestoreInstanceState(recyclerviewstate);
                }

            } else {
                recyclerview.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            new ClsError().add_error(getContext(), "BrowseRingtonesTab2", "inizialize_layout", e.getMessage(), 0, true, activitystatus);
        }
    }

    /**
     * If the cache file is missing, nothing changes: the list stays as it was and the timestamp
     * stays at 0.
     */
    private void inizialize_cacheringtones() {
        try {

            File cachefile = new File(CACHEFILEPATH_RINGTONES);
            if (cachefile.exists()) {

                FileInputStream inputStream = new FileInputStream(cachefile);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                StringBuffer stringBuffer = new StringBuffer();
                String response = null;
                // Lines are joined without separators; the JSON parser does not need them.
                while ((response = bufferedReader.readLine()) != null) {
                    stringBuffer.append(response);
                }
                bufferedReader.close();
                inputStream.close();

                inizialize_ringtonesjsonarray(stringBuffer.toString());
                inizialize_layout();

                // Using the file's modification time makes the cache's age count toward the
                // refresh interval, so a file older than the interval still triggers a network
                // load on resume.
                refresh_inizializeringtones = cachefile.lastModified();
            }

        } catch (Exception e) {
            new ClsError().add_error(getActivity(), "BrowseRingtonesTab2", "inizialize_cacheringtones", e.getMessage(), 1, false, activitystatus);
        }
    }

    //Ringtones Thread
    private boolean run_inizializeringtones() {
        // Returns true only when the server body parsed as a ringtone array. The list is then
        // filled, but nothing is shown here; the runnable's message does that.
        HttpURLConnection httpconnection = null;
        try {

            String RINGTONESURL = getActivity().getResources().getString(R.string.serverurl_phpringtones) + "get_typeringtones.php";
            // Form-encoded body with a fixed order of 0 and the limit from resources; only the
            // type value is URI-encoded.
            String getdata = "control=" + CONTROL + "&" + "type=" + Uri.encode(TYPE) + "&" +"order=" + 0 + "&" + "limit=" + getResources().getInteger(R.integer.serverurl_limit);

            URL urlconnection = new URL(RINGTONESURL);
            httpconnection = (HttpURLConnection) urlconnection.openConnection();
            // Both connect and read use the same timeout from resources, in milliseconds.
            httpconnection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            httpconnection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            httpconnection.setDoInput(true);
            httpconnection.setDoOutput(true);
            httpconnection.setRequestMethod("POST");

            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(httpconnection.getOutputStream());
            outputStreamWriter.write(getdata);
            outputStreamWriter.flush();
            outputStreamWriter.close();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpconnection.getInputStream()));
            StringBuffer stringBuffer = new StringBuffer();
            String response = null;
            while ((response = bufferedReader.readLine()) != null) {
                stringBuffer.append(response);
            }
            bufferedReader.close();
            httpconnection.disconnect();

            // The response is parsed first. Only a parsed body is then written to the cache file
            // unchanged, in the same format that inizialize_cacheringtones reads back.
            boolean response_result = inizialize_ringtonesjsonarray(stringBuffer.toString());
            // On a parse failure the cache file is left as it was, so the last good copy stays
            // available.
            if (!response_result) return false;

            // A failure while writing the cache is reported but does not change the result, since
            // the parsed list is already in memory.
            try {

                File cacheringtones1 = new File(CACHEFOLDERPATH_RINGTONESTAB2);
                if (!cacheringtones1.exists()) {
                    cacheringtones1.mkdirs();
                }

                File cacheringtones = new File(CACHEFILEPATH_RINGTONES);
                // The old file is deleted and recreated so the new body fully replaces it.
                if (cacheringtones.exists()) {
                    cacheringtones.delete();
                }
                cacheringtones.createNewFile();

                FileOutputStream fileOutputStream = new FileOutputStream(cacheringtones);
                OutputStreamWriter outputStreamWriter1 = new OutputStreamWriter(fileOutputStream);
                outputStreamWriter1.append(stringBuffer.toString());
                outputStreamWriter1.close();
                fileOutputStream.flush();
                fileOutputStream.close();

            } catch (Exception e) {
                new ClsError().add_error(getActivity(), "BrowseRingtonesTab2", "run_inizializeringtones", e.getMessage(), 1, false, activitystatus);
            }

            return response_result;

        } catch (Exception e) {
            // The connection is closed on the failure path too; on success it was closed after
            // reading.
            if (httpconnection != null) httpconnection.disconnect();
            new ClsError().add_error(getActivity(), "BrowseRingtonesTab2", "run_inizializeringtones", e.getMessage(), 1, false, activitystatus);
            return false;
        }
    }

    /**
     * Always starts a new list, so old entries never mix with new ones. A null or empty string
     * yields an empty list and true, and so does "[]". Every element must have all eleven keys,
     * with downloads as an int. Any missing key or malformed element throws, which is reported and
     * returns false.
     */
    private boolean inizialize_ringtonesjsonarray(String jsonarray) {
        try {

            list_ringtones = new ArrayList<>();

            if (jsonarray != null && !jsonarray.isEmpty()) {
                JSONArray jsonArray = new JSONArray(jsonarray);
                JSONObject jsonObject;
                ClsRingtones ringtones;
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    ringtones = new ClsRingtones();
                    ringtones.id = jsonObject.getString("id");
                    ringtones.user = jsonObject.getString("user");
                    ringtones.url = jsonObject.getString("url");
                    ringtones.tags = jsonObject.getString("tags");
                    ringtones.date = jsonObject.getString("date");
                    ringtones.size = jsonObject.getString("size");
                    ringtones.title = jsonObject.getString("title");
                    ringtones.author = jsonObject.getString("author");
                    ringtones.duration = jsonObject.getString("duration");
                    ringtones.downloads = jsonObject.getInt("downloads");
                    ringtones.text = jsonObject.getString("text");
                    list_ringtones.add(ringtones);
                }
            }

            return true;

        } catch (Exception e) {
            new ClsError().add_error(getActivity(), "BrowseRingtonesTab2", "inizialize_ringtonesjsonarray", e.getMessage(), 1, false, activitystatus);
            return false;
        }
    }
}
