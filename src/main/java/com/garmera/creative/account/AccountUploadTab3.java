/*
 * Shows the signed-in user's uploaded ringtones in a grid, with a cached JSON file per user and a
 * server refresh. onCreateView shows the cached list at once. onResume starts a background load
 * when the refresh interval has passed or the edit or favorite timestamps are newer than the last
 * load. The worker thread POSTs to the server, parses the JSON array into list_ringtones, rewrites
 * the cache file, and sends an action code to a main-looper handler, which records the refresh
 * time and rebuilds the adapter. running_inizializeringtones stops a second load from starting
 * while one is active, and refresh_inizializeringtones ties the cache check, the server check and
 * the refresh rules together.
 */
package com.garmera.creative.account;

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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsRingtones;
import com.garmera.creative.cls.ClsRingtonesRefresh;
import com.garmera.creative.cls.ClsServerControl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountUploadTab3 extends Fragment {

    /**
     * Set in onCreateView; supplies the sign-in state, the layout setting, the cache directory and
     * the context for error logging.
     */
    private AccountActivity accountactivity;

    private RecyclerView recyclerview;
    /**
     * Replaced by a new instance each time inizialize_layout finds a non-empty list.
     */
    public AccountUploadTab3Adapter adapter;
    /**
     * Null until a load runs and replaced as a whole by inizialize_ringtonesjsonarray; null or
     * empty shows the empty text instead of the grid.
     */
    private List<ClsRingtones> list_ringtones;
    private CircularProgressView circularprogressview;
    private TextView textviewempty;
    /**
     * False until the first adapter is set after view creation; that first time the grid scrolls
     * to the top, and later rebuilds restore the saved scroll position.
     */
    private boolean inizializerecyclerviewstate;

    /**
     * Its last edit and favorite timestamps are compared with refresh_inizializeringtones in
     * onResume to force a reload.
     */
    public ClsRingtonesRefresh ringtonesrefresh;

    /**
     * Set before the worker starts and cleared when it ends, so onResume and
     * reinizialize_ringtones never start a second load while one runs.
     */
    public boolean running_inizializeringtones;
    /**
     * Time in milliseconds of the last good load: the cache file's modification time or the time
     * the handler got a success. Zero makes any existing cache file readable and forces a server
     * fetch.
     */
    public long refresh_inizializeringtones;

    /**
     * True only while the worker is writing the cache file.
     */
    public boolean running_updatecacheringtones;

    public String SERVERURL_RINGTONES;
    /**
     * Body fragment of the form "&user=<encoded id>", appended after the control value.
     */
    public String SERVERPOST_RINGTONES;

    public String CACHEFOLDERPATH_USERRINGTONES;
    /**
     * Per-user cache file, built from the folder plus "USERRINGTONES_" and the user id.
     */
    public String CACHEFILEPATH_USERRINGTONES;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The fragment instance is kept across configuration changes, but onCreateView still
        // resets the list, the flags and the timestamps.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        try{

            // Drops any result already queued for the main thread, so it cannot rebuild the layout
            // after destruction.
            handler_inizializeringtones.removeCallbacksAndMessages(null);

            if(adapter != null) { adapter.destroy(); }

        }catch (Exception e){
            new ClsError().add_error(accountactivity, "AccountUploadTab3", "onDestroy", e.getMessage(), 0, true, accountactivity.activitystatus);
        }

    }

    @Override
    public void onResume(){
        super.onResume();

        try{

            // Recomputed on every resume so a sign-out clears the request and cache values and a
            // sign-in fills them.
            inizialize_servervar();

            if (accountactivity.signin.get_signedin()) {

                if(!(running_inizializeringtones)){
                    // On the first resume refresh_inizializeringtones is either zero or the cache
                    // file's time, so a fetch happens unless the cache is newer than the interval
                    // allows. An edit or favorite recorded after the last load forces a fetch even
                    // inside the interval.
                    if((System.currentTimeMillis() - refresh_inizializeringtones > this.getResources().getInteger(R.integer.serverurl_refresh)) ||
                            (ringtonesrefresh.get_lasteditrefresh() > refresh_inizializeringtones) ||
                            (ringtonesrefresh.get_lastfavoriterefresh() > refresh_inizializeringtones)){
                        // Set on the main thread before the thread starts, so a quick second
                        // resume cannot start another load.
                        running_inizializeringtones = true;
                        // Passing false uses the default server limit, not the current list size.
                        new Thread(runnable_inizializeringtones(false)).start();
                    }
                }

            }else{
                // A signed-out user sees the empty text instead of a stale list.
                list_ringtones = null;
                inizialize_layout();
            }

        }catch(Exception e){
            new ClsError().add_error(accountactivity, "AccountUploadTab3", "onResume", e.getMessage(), 0, true, accountactivity.activitystatus);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {

            accountactivity = (AccountActivity) getActivity();

            View rootView = inflater.inflate(R.layout.account_uploads_tab3, container, false);

            list_ringtones = null;

            recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview_accounttab3);
            recyclerview.setHasFixedSize(true);
            recyclerview.setItemAnimator(null);

            int check_layout;
            // Setting 0, 1 or 2 gives 1, 2 or 3 columns; any other value falls back to a single
            // column.
            switch (accountactivity.settings.get_ringtoneslayout()){
                case 0 : check_layout = 1;
                    break;
                case 1 : check_layout = 2;
                    break;
                case 2 : check_layout = 3;
                    break;
                default : check_layout = 1;
                    break;
            }
            final GridLayoutManager gridlayoutmanager = new GridLayoutManager(accountactivity,check_layout);
            recyclerview.setLayoutManager(gridlayoutmanager);

            adapter = null;
            // A new view starts unscrolled, so the first adapter built for it scrolls to the top.
            inizializerecyclerviewstate = false;

            circularprogressview = (CircularProgressView) rootView.findViewById(R.id.circularprogressbar_accounttab3);
            textviewempty = (TextView) rootView.findViewById(R.id.textviewempty_accounttab3);

            ringtonesrefresh= new ClsRingtonesRefresh(accountactivity);

            running_inizializeringtones = false;
            // Zero lets inizialize_cacheringtones accept a cache file of any age.
            refresh_inizializeringtones = 0;

            running_updatecacheringtones = false;

            SERVERURL_RINGTONES = this.getResources().getString(R.string.serverurl_phpringtones) + "get_userringtones.php";
            CACHEFOLDERPATH_USERRINGTONES = accountactivity.getCacheDir() + this.getResources().getString(R.string.cachefolderpath_userringtones);

            // Signed-in users see the cached list before the server fetch that onResume may start.
            if (accountactivity.signin.get_signedin()) {
                inizialize_servervar();
                inizialize_cacheringtones();
            }

            return rootView;

        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab3", "onCreateView", e.getMessage(), 0, true, accountactivity.activitystatus);
            return null;
        }
    }

    private void inizialize_servervar() {
        try {

            if (accountactivity.signin.get_signedin()) {

                // Built only once while signed in. For example, the id "a b" gives "&user=a%20b";
                // signing out sets this back to null.
                if (SERVERPOST_RINGTONES == null || SERVERPOST_RINGTONES.isEmpty()) {
                    SERVERPOST_RINGTONES = "&user=" + Uri.encode(accountactivity.signin.get_id());
                }

                if (CACHEFILEPATH_USERRINGTONES == null || CACHEFILEPATH_USERRINGTONES.isEmpty()) {
                    // For example, the id 42 gives the folder path followed by "USERRINGTONES_42".
                    CACHEFILEPATH_USERRINGTONES = CACHEFOLDERPATH_USERRINGTONES + "USERRINGTONES" + "_" + accountactivity.signin.get_id();
                }

            }else {
                SERVERPOST_RINGTONES = null;
                CACHEFILEPATH_USERRINGTONES = null;
            }

        }catch (Exception e){
            new ClsError().add_error(accountactivity, "AccountUploadTab3", "inizialize_servervar", e.getMessage(), 0, true, accountactivity.activitystatus);
        }
    }

    private void inizialize_layout(){
        try{

            // The spinner is hidden as soon as any result, including an empty one, is shown.
            circularprogressview.setVisibility(View.GONE);

            if(list_ringtones != null && list_ringtones.size() > 0){
                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);

                Parcelable recyclerview_state = null;
                // The scroll position is saved before the adapter is swapped, but only after the
                // first build, so a refresh keeps the user's place.
                if(recyclerview.getLayoutManager() != null && inizializerecyclerviewstate) {
                    recyclerview_state = recyclerview.getLayoutManager().onSaveInstanceState();
                }

                adapter = new AccountUploadTab3Adapter(list_ringtones, accountactivity, this);
                recyclerview.setAdapter(adapter);

                if(!inizializerecyclerviewstate){
                    inizializerecyclerviewstate = true;
                    // Posted with a 100 ms delay instead of called at once, so it runs on a later
                    // pass of the main loop after the new adapter is set.
                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0), 100);
                }else if (recyclerview_state != null){
                    recyclerview.getLayoutManager().onRestoreInstanceState(recyclerview_state);
                }

            }else{
                // A null or empty list hides the grid and shows the empty text.
                recyclerview.setVisibility(View.GONE);
                textviewempty.setVisibility(View.VISIBLE);
            }

        }catch (Exception e){
            new ClsError().add_error(accountactivity, "AccountUploadTab3", "inizialize_layout", e.getMessage(), 0, true, accountactivity.activitystatus);
        }
    }

    private void inizialize_cacheringtones(){
        try{

            File file = new File(CACHEFILEPATH_USERRINGTONES);
            // The file is read only when it is newer than the last load, so an older cache never
            // overwrites fresher data.
            if (file.exists() && (file.lastModified() > refresh_inizializeringtones)) {

                FileInputStream inputstream = new FileInputStream(file);
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream));
                StringBuilder string_builder = new StringBuilder();
                String line;
                while ((line = bufferedreader.readLine()) != null) string_builder.append(line);
                bufferedreader.close();
                inputstream.close();

                if(inizialize_ringtonesjsonarray(string_builder.toString())){
                    // A parsed cache sets the refresh time to the file's own time. A file written
                    // one minute ago then skips the server call in onResume if the refresh
                    // interval is longer.
                    refresh_inizializeringtones = file.lastModified();
                }

                // Runs even if parsing failed; the list is then empty, or holds only the entries
                // parsed before the failure, and the screen follows it.
                inizialize_layout();
            }

        }catch (Exception e){
            new ClsError().add_error(accountactivity, "AccountUploadTab3", "inizialize_cacheringtones", e.getMessage(), 1, false, accountactivity.activitystatus);
        }
    }

    /**
     * Tries the load once, and on failure waits serverurl_sleep milliseconds and tries once more.
     * The handler gets action 0 for success and 1 for failure.
     */
    private Runnable runnable_inizializeringtones(boolean scrollview){
        return () -> {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                running_inizializeringtones = true;

                if(run_inizializeringtones(scrollview)) {
                    bundle.putInt("action", 0);
                } else {
                    // An interrupt during this sleep goes to the catch block and reports action 1.
                    Thread.sleep(this.getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_inizializeringtones(scrollview)) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                handler_inizializeringtones.sendMessage(message);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_inizializeringtones.sendMessage(message);

                new ClsError().add_error(accountactivity, "AccountUploadTab3", "runnable_inizializeringtones", e.getMessage(), 1, false, accountactivity.activitystatus);
            }

            // Cleared after the message has been sent on both the normal and the exception paths.
            running_inizializeringtones = false;

        };
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler_inizializeringtones = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg){
            try {

                int msg_action = msg.getData().getInt("action");

                switch (msg_action){
                    case 0 :
                        // Stamps the device's current time, which onResume measures the refresh
                        // interval against.
                        refresh_inizializeringtones = System.currentTimeMillis();
                        break;
                    case 1 :
                        new ClsError().add_error(accountactivity, "AccountUploadTab3","handler_inizializeringtones", "Handler received error from runnable", 1, true, accountactivity.activitystatus);
                        break;
                }

                // Runs for both actions, so a failed load still shows whatever list_ringtones now
                // holds.
                inizialize_layout();

            } catch (Exception e) {
                new ClsError().add_error(accountactivity, "AccountUploadTab3","handler_inizializeringtones", e.getMessage(), 1, true, accountactivity.activitystatus);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Returns true only when signed in and the response parses as a non-empty JSON array string;
     * otherwise the current list is not cached.
     */
    private boolean run_inizializeringtones(boolean scrollview){
        try {

            if (accountactivity.signin.get_signedin()) {

                int limit = this.getResources().getInteger(R.integer.serverurl_scrolllimit);
                if(scrollview) {
                    // A user-triggered reload keeps everything already loaded. With a resource
                    // limit of 20, a list of 35 sends limit 35, and a list of 15 sends 20.
                    if (list_ringtones != null && list_ringtones.size() > this.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                        limit = list_ringtones.size();
                    }
                }

                // The body becomes "control=...&user=...&limit=N"; SERVERPOST_RINGTONES is set by
                // inizialize_servervar before any load starts.
                String serverpost = "control=" + Uri.encode(new ClsServerControl(accountactivity).get_control()) + SERVERPOST_RINGTONES + "&limit=" + limit;

                HttpURLConnection connection;
                URL url = new URL(SERVERURL_RINGTONES);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(this.getResources().getInteger(R.integer.serverurl_timeout));
                connection.setReadTimeout(this.getResources().getInteger(R.integer.serverurl_timeout));
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");

                StringBuilder stringbuilder = new StringBuilder();
                try {
                    // The body is written and its stream closed before the response is read;
                    // disconnect in the finally block runs even when reading throws.
                    try (OutputStreamWriter outputstreamwriter = new OutputStreamWriter(connection.getOutputStream())) {
                        outputstreamwriter.write(serverpost);
                        outputstreamwriter.flush();
                    }

                    try (BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                        String line;
                        while ((line = bufferedreader.readLine()) != null) {
                            stringbuilder.append(line);
                        }
                    }
                } finally {
                    connection.disconnect();
                }

                // Parsing replaces list_ringtones before the cache is written, so the screen
                // updates even if the file write fails.
                if(inizialize_ringtonesjsonarray(stringbuilder.toString())){

                    try {

                        running_updatecacheringtones = true;

                        File cachefolderpath = new File(CACHEFOLDERPATH_USERRINGTONES);
                        if (!cachefolderpath.exists()) {
                            cachefolderpath.mkdirs();
                        }

                        File file = new File(CACHEFILEPATH_USERRINGTONES);
                        if (file.exists()) {
                            // The old file is deleted so the new file holds only this response.
                            // The raw response text is stored, so the cache reads back through the
                            // same parser.
                            file.delete();
                        }

                        if (file.createNewFile()) {
                            FileOutputStream outputstream = new FileOutputStream(file);
                            OutputStreamWriter outputstreamwriter2 = new OutputStreamWriter(outputstream);
                            outputstreamwriter2.append(stringbuilder.toString());
                            outputstreamwriter2.close();
                            outputstream.flush();
                            outputstream.close();
                        }

                    }catch (Exception ec){
                       // A cache write failure is only logged; the load still counts as successful
                       // because the list was parsed.
                       new ClsError().add_error(accountactivity, "AccountUploadTab3", "run_inizializeringtones", ec.getMessage(), 1, false, accountactivity.activitystatus);
                    }

                    running_updatecacheringtones = false;

                    return true;

                }else{
                    running_updatecacheringtones = false;
                    return false;
                }

            }else{
                return false;
            }

        }catch (Exception e){
            new ClsError().add_error(accountactivity, "AccountUploadTab3", "run_inizializeringtones", e.getMessage(), 1, false, accountactivity.activitystatus);
            return false;
        }
    }

    /**
     * Always starts from a new empty list. The string "[]" returns true with no items, and a
     * missing key or a wrong type throws, which returns false with a partial list.
     */
    private boolean inizialize_ringtonesjsonarray(String stringjson){
        try{

            list_ringtones = new ArrayList<>();

            if(stringjson != null && !stringjson.isEmpty()){

                JSONArray jsonarray = new JSONArray(stringjson);
                for (int i = 0; i < jsonarray.length(); i++) {

                    JSONObject ringtone = jsonarray.getJSONObject(i);

                    ClsRingtones list = new ClsRingtones();
                    list.id = ringtone.getString("id");
                    list.user = ringtone.getString("user");
                    list.url = ringtone.getString("url");
                    list.tags = ringtone.getString("tags");
                    list.date = ringtone.getString("date");
                    list.size = ringtone.getString("size");
                    list.title = ringtone.getString("title");
                    list.author = ringtone.getString("author");
                    list.duration = ringtone.getString("duration");
                    list.downloads = ringtone.getInt("downloads");
                    list.text = ringtone.getString("text");
                    list_ringtones.add(list);
                }
                return true;
            }else{
                // Null or empty input returns false and leaves list_ringtones empty, not null.
                return false;
            }

        }catch (Exception e){
            new ClsError().add_error(accountactivity, "AccountUploadTab3", "inizialize_ringtonesjsonarray", e.getMessage(), 1, false, accountactivity.activitystatus);
            return false;
        }
    }

    /**
     * Starts a reload with scrollview true, so the request covers all items already shown; it does
     * nothing while a load is running.
     */
    void reinizialize_ringtones(){
        try {

            if (!running_inizializeringtones) {
                running_inizializeringtones = true;
                new Thread(runnable_inizializeringtones(true)).start();
            }

        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab3", "reinizialize_ringtones", e.getMessage(), 0, true, accountactivity.activitystatus);
        }
    }
}
