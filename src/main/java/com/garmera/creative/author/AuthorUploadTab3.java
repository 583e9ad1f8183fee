/*
 * Shows the signed-in author's uploaded ringtones in a grid, first from a cached JSON file and
 * then from the server. onCreateView builds the grid, the server URL and the cache folder path,
 * and reads any cache file. onResume, or reinizialize_ringtones, starts a worker thread that posts
 * to the server, parses the JSON array into list_ringtones and rewrites the cache, retrying once.
 * The thread then sends an action code to a main-looper handler, which stamps the refresh time and
 * rebuilds the adapter. The list, the refresh timestamp and the running flags are shared between
 * the UI thread and the worker thread.
 */
package com.garmera.creative.author;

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

public class AuthorUploadTab3 extends Fragment {

    /**
     * Replaced by a new adapter each time inizialize_layout shows a non-empty list, and destroyed
     * in onDestroy.
     */
    public AuthorUploadTab3Adapter adapter;
    private RecyclerView recyclerview;
    private CircularProgressView circularprogressview;
    private TextView textviewempty;

    /**
     * Millisecond timestamp of the last good load: the cache file's modification time after a
     * cache read, or the current time after a server load. It is reset to 0 in onCreateView, so
     * the first onResume always starts a load.
     */
    public long refresh_inizializeringtones;
    public boolean running_inizializeringtones;
    /**
     * Set to true while run_inizializeringtones rewrites the cache file, and false once the server
     * load finishes.
     */
    public boolean running_updatecacheringtones;

    /**
     * Null when there is no user or nothing has loaded yet; a successful parse replaces it as a
     * whole list rather than changing it in place.
     */
    private List<ClsRingtones> list_ringtones;

    /**
     * SERVERURL_RINGTONES is built in onCreateView; SERVERPOST_RINGTONES and
     * CACHEFILEPATH_USERRINGTONES are filled only by inizialize_servervar.
     */
    public String SERVERURL_RINGTONES;
    public String SERVERPOST_RINGTONES;
    public String CACHEFOLDERPATH_USERRINGTONES;
    public String CACHEFILEPATH_USERRINGTONES;

    private AuthorActivity authoractivity;
    /**
     * False until the first adapter is set; it picks between scrolling to the top on first display
     * and restoring the saved scroll position on later rebuilds.
     */
    private boolean inizializerecyclerviewstate;

    @Override
    public void onCreate(Bundle savedinstancestate) {
        super.onCreate(savedinstancestate);
        // Keeps this instance across configuration changes, although onCreateView still resets the
        // list, flags and timestamp each time a view is created.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        try{
            // Drops handler messages that are still queued, so no layout rebuild reaches a
            // destroyed fragment through them.
            handler_inizializeringtones.removeCallbacksAndMessages(null);
            if(adapter != null){
                adapter.destroy();
            }
        }catch(Exception e){
            new ClsError().add_error(authoractivity,"AuthorUploadTab3", "onDestroy", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        try{
            inizialize_servervar();
            // With no signed-in user there is nothing to fetch, so the list is cleared and the
            // empty text is shown.
            if(authoractivity.user == null || authoractivity.user.get_id() == null || authoractivity.user.get_id().isEmpty()){
                list_ringtones = null;
                inizialize_layout();
            }else{
                // At most one load runs at a time; the flag is set here and cleared by the load thread.
                if(!running_inizializeringtones){
                    // A load starts when the serverurl_refresh interval has passed since the last
                    // load, or when the activity's edit or favorite timestamp is newer than it.
                    // With refresh_inizializeringtones at 0 the first test is true, so a new view
                    // always loads.
                    if((System.currentTimeMillis() - refresh_inizializeringtones > getResources().getInteger(R.integer.serverurl_refresh)) ||
                            (authoractivity.ringtonesrefresh.get_lasteditrefresh() > refresh_inizializeringtones) ||
                            (authoractivity.ringtonesrefresh.get_lastfavoriterefresh() > refresh_inizializeringtones)){
                        Thread thread = new Thread(runnable_inizializeringtones(false));
                        // The flag is set before start() so that a second onResume cannot start
                        // another thread before this one begins.
                        running_inizializeringtones = true;
                        thread.start();
                    }
                }
            }
        }catch(Exception e){
            new ClsError().add_error(authoractivity,"AuthorUploadTab3", "onResume", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        try {
            authoractivity = (AuthorActivity) getActivity();

            View view = inflater.inflate(R.layout.account_uploads_tab3, container, false);

            list_ringtones = null;
            recyclerview = view.findViewById(R.id.recyclerview_accounttab3);
            recyclerview.setHasFixedSize(true);
            recyclerview.setItemAnimator(null);
            int columns = 2;
            // Maps the layout setting to a column count: 0 gives 1, 1 gives 2, 2 gives 3, and any
            // other value gives 1.
            switch (authoractivity.settings.get_ringtoneslayout()){
                case 0:columns = 1; break;
                case 1:columns = 2; break;
                case 2:columns = 3; break;
                default:columns = 1; break;
            }
            GridLayoutManager gridlayoutmanager = new GridLayoutManager(authoractivity, columns, RecyclerView.VERTICAL, false);
            recyclerview.setLayoutManager(gridlayoutmanager);
            adapter = null;
            inizializerecyclerviewstate = false;
            circularprogressview = view.findViewById(R.id.circularprogressbar_accounttab3);
            textviewempty = view.findViewById(R.id.textviewempty_accounttab3);

            running_inizializeringtones = false;
            refresh_inizializeringtones = 0L;
            running_updatecacheringtones = false;

            SERVERURL_RINGTONES = getResources().getString(R.string.serverurl_phpringtones) + "get_userringtones.php";
            CACHEFOLDERPATH_USERRINGTONES = authoractivity.getCacheDir() + getResources().getString(R.string.cachefolderpath_userringtones);

            // Only the cache is read here; the server load is left to onResume, which follows view
            // creation.
            if(authoractivity.user != null && authoractivity.user.get_id() != null && !authoractivity. user.get_id().isEmpty()){
                // Must run first, because inizialize_cacheringtones opens the file path that this
                // call builds.
                inizialize_servervar();
                inizialize_cacheringtones();
            }

            return view;
        }catch(Exception e){
            new ClsError().add_error(authoractivity,"AuthorUploadTab3", "onCreateView", e.getMessage(), 0, true, authoractivity.activitystatus);
            return null;
        }
    }

    private void inizialize_servervar(){
        try{
            if(authoractivity.user == null || authoractivity.user.get_id() == null || authoractivity. user.get_id().isEmpty()){
                SERVERPOST_RINGTONES = null;
                CACHEFILEPATH_USERRINGTONES = null;
            }else{
                // Both values are built only while they are empty, so once set they keep the user
                // id from that time; they are cleared only when there is no user.
                if(SERVERPOST_RINGTONES == null || SERVERPOST_RINGTONES.isEmpty()){
                    SERVERPOST_RINGTONES = "&user=" + Uri.encode(authoractivity.user.get_id());
                }
                if(CACHEFILEPATH_USERRINGTONES == null || CACHEFILEPATH_USERRINGTONES.isEmpty()){
                    CACHEFILEPATH_USERRINGTONES = CACHEFOLDERPATH_USERRINGTONES + "USERRINGTONES_" + authoractivity.user.get_id();
                }
            }
        }catch(Exception e){
            new ClsError().add_error(authoractivity,"AuthorUploadTab3", "inizialize_servervar", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    private void inizialize_layout(){
        try{
            circularprogressview.setVisibility(View.GONE);
            // Hides the spinner in every case, then shows either the empty text or the grid.
            if(list_ringtones == null || list_ringtones.size() <= 0){
                recyclerview.setVisibility(View.GONE);
                textviewempty.setVisibility(View.VISIBLE);
            }else{
                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);
                Parcelable recyclerviewstate = null;
                // The scroll position is saved before the adapter is replaced, because setting a
                // new adapter would otherwise lose it.
                if(recyclerview.getLayoutManager() != null && inizializerecyclerviewstate){
                    recyclerviewstate = recyclerview.getLayoutManager().onSaveInstanceState();
                }
                adapter = new AuthorUploadTab3Adapter(list_ringtones, authoractivity, this);
                recyclerview.setAdapter(adapter);
                if(!inizializerecyclerviewstate){
                    inizializerecyclerviewstate = true;
                    // On first display the scroll to the top is posted with a 100 ms delay, so it
                    // runs after the new adapter has been laid out.
                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0), 100L);
                }else if(recyclerviewstate != null){
                    recyclerview.getLayoutManager().onRestoreInstanceState(recyclerviewstate);
                }
            }
        }catch(Exception e){
            new ClsError().add_error(authoractivity,"AuthorUploadTab3", "inizialize_layout", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    private void inizialize_cacheringtones(){
        try{
            File file;
            FileInputStream filestream;
            BufferedReader bufferedreader;
            StringBuilder stringbuilder;
            String line;
            file = new File(CACHEFILEPATH_USERRINGTONES);
            // The file is read only if it is newer than the last load. After a server load the
            // handler sets the refresh time after the file was written, so the same content is not
            // read back. A fresh view has a refresh time of 0, so any existing file is read.
            if(file.exists() && file.lastModified() > refresh_inizializeringtones){
                filestream = new FileInputStream(file);
                bufferedreader = new BufferedReader(new InputStreamReader(filestream));
                stringbuilder = new StringBuilder();
                while((line = bufferedreader.readLine()) != null){
                    stringbuilder.append(line);
                }
                bufferedreader.close();
                filestream.close();
                // Records the file's time rather than now, so onResume's interval check still
                // starts a server load when the cache is old.
                if(inizialize_ringtonesjsonarray(stringbuilder.toString())){
                    refresh_inizializeringtones = file.lastModified();
                }
                // Runs even if parsing failed, showing the current list or the empty text.
                inizialize_layout();
            }
        }catch (Exception e){
            new ClsError().add_error(authoractivity,"AuthorUploadTab3", "inizialize_cacheringtones", e.getMessage(), 1, false, authoractivity.activitystatus);
        }
    }

    /**
     * forceimages is true only when called from reinizialize_ringtones, and there it widens the
     * request limit in run_inizializeringtones.
     */
    private Runnable runnable_inizializeringtones(boolean forceimages){
        return () -> {
            Message message = Message.obtain();
            Bundle bundle = new Bundle();

            try{
                running_inizializeringtones = true;
                if(run_inizializeringtones(forceimages)){
                    bundle.putInt("action", 0);
                }else{
                    // On a failed first try, waits serverurl_sleep milliseconds and retries once;
                    // two failures send action 1.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if(run_inizializeringtones(forceimages)){
                        bundle.putInt("action", 0);
                    }else{
                        bundle.putInt("action", 1);
                    }
                }
                message.setData(bundle);
                handler_inizializeringtones.sendMessage(message);
            }catch (Exception e){
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_inizializeringtones.sendMessage(message);
                new ClsError().add_error(authoractivity,"AuthorUploadTab3", "runnable_inizializeringtones", e.getMessage(), 1, false, authoractivity.activitystatus);
            }
            // Cleared on the worker thread after the message is sent, on both the normal path and
            // the exception path.
            running_inizializeringtones = false;
        };
    }

    /**
     * Bound to the main looper so that the view changes in inizialize_layout run on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler_inizializeringtones = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message message)
        {
            try{
                switch (message.getData().getInt("action")) {
                    case 0:
                        // A success stamps the current time, so onResume skips reloading until the
                        // interval passes or a newer edit or favorite timestamp appears.
                        refresh_inizializeringtones = System.currentTimeMillis();
                        break;
                    case 1:
                        new ClsError().add_error(authoractivity, "AuthorUploadTab3", "handler_inizializeringtones", "Handler received error from runnable", 1, true, authoractivity.activitystatus);
                        break;
                }
                // The layout is rebuilt after a failure too, showing whatever list was already
                // held, or the empty text.
                inizialize_layout();
            }catch (Exception e){
                new ClsError().add_error(authoractivity,"AuthorUploadTab3", "handler_inizializeringtones", e.getMessage(), 1, true, authoractivity.activitystatus);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Returns true only when the response parses into the list; with no user it returns false
     * without making a request.
     */
    private boolean run_inizializeringtones(boolean forceimages){
        try{
            boolean inizialize;
            if(authoractivity.user == null || authoractivity.user.get_id() == null || authoractivity.user.get_id().isEmpty()){
                return false;
            }else{
                int limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
                // For example, with a scroll limit of 20 and 35 rows loaded, a forced reload asks
                // for 35 rows so that none already shown are lost; otherwise it asks for 20.
                if(list_ringtones != null && list_ringtones.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && forceimages){
                    limit = list_ringtones.size();
                }
                // Form body such as control=…&user=…&limit=N; SERVERPOST_RINGTONES already begins
                // with "&user=".
                String params = "control=" + Uri.encode(new ClsServerControl(authoractivity).get_control()) + SERVERPOST_RINGTONES + "&limit=" + limit;

                URL link = new URL(SERVERURL_RINGTONES);
                HttpURLConnection connection = (HttpURLConnection) link.openConnection();
                StringBuilder stringbuilder = new StringBuilder();
                try{
                    connection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                    connection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    OutputStreamWriter outputstreamwriter = new OutputStreamWriter(connection.getOutputStream());
                    outputstreamwriter.write(params);
                    outputstreamwriter.flush();
                    outputstreamwriter.close();

                    try(BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(connection.getInputStream()))){
                        String line;
                        while ((line = bufferedreader.readLine()) != null) {
                            stringbuilder.append(line);
                        }
                    }
                }finally{
                    // Disconnects even when reading throws; the exception then reaches the outer
                    // catch and the method returns false.
                    connection.disconnect();
                }
                inizialize = inizialize_ringtonesjsonarray(stringbuilder.toString());

                // The cache is rewritten only after the response parsed, so a bad response never
                // replaces a good cached copy.
                if(inizialize){
                    try{
                        running_updatecacheringtones = true;

                        File folder = new File(CACHEFOLDERPATH_USERRINGTONES);
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }

                        File file = new File(CACHEFILEPATH_USERRINGTONES);
                        // The old file is deleted and the raw response text is written, the same
                        // text that inizialize_cacheringtones later parses.
                        if (file.exists()) {
                            file.delete();
                        }
                        if (file.createNewFile()) {
                            try(FileOutputStream fileoutputstream = new FileOutputStream(file);
                                OutputStreamWriter outputstreamwriter1 = new OutputStreamWriter(fileoutputstream)){
                                outputstreamwriter1.append(stringbuilder.toString());
                                outputstreamwriter1.close();
                                fileoutputstream.flush();
                                fileoutputstream.close();
                            }
                        }

                    }catch (Exception e){
                        // A failed cache write is only logged; the method still returns the parse
                        // result.
                        new ClsError().add_error(authoractivity,"AuthorUploadTab3", "run_inizializeringtones", e.getMessage(), 1, false, authoractivity.activitystatus);
                    }
                }
                running_updatecacheringtones = false;
                return inizialize;
            }
        }catch (Exception e){
            new ClsError().add_error(authoractivity,"AuthorUploadTab3", "run_inizializeringtones", e.getMessage(), 1, false, authoractivity.activitystatus);
        }
        return false;
    }

    private boolean inizialize_ringtonesjsonarray(String stringjson){
        try{
            // The list is built apart and replaces the shown one only when every row parsed, so
            // null, empty or unparsable input keeps the current list and returns false.
            List<ClsRingtones> list = new ArrayList<ClsRingtones>();
            if(stringjson == null || stringjson.isEmpty()){
                return false;
            }else{
                // The response must be a top-level JSON array. A missing key, or a downloads value
                // that is not an int, throws, so the whole response is rejected.
                JSONArray jsonarray = new JSONArray(stringjson);
                for (int i = 0; i<jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    ClsRingtones rowlist = new ClsRingtones();
                    rowlist.id = jsonobject.getString("id");
                    rowlist.user = jsonobject.getString("user");
                    rowlist.url = jsonobject.getString("url");
                    rowlist.tags = jsonobject.getString("tags");
                    rowlist.date = jsonobject.getString("date");
                    rowlist.size = jsonobject.getString("size");
                    rowlist.title = jsonobject.getString("title");
                    rowlist.author = jsonobject.getString("author");
                    rowlist.duration = jsonobject.getString("duration");
                    rowlist.downloads = jsonobject.getInt("downloads");
                    rowlist.text = jsonobject.getString("text");
                    list.add(rowlist);
                }
                list_ringtones = list;
                return true;
            }
        }catch (Exception e){
            new ClsError().add_error(authoractivity,"AuthorUploadTab3", "inizialize_ringtonesjsonarray", e.getMessage(), 1, false, authoractivity.activitystatus);
        }
        return false;
    }

    /**
     * Forces a reload that keeps every row already loaded; it does nothing while a load is
     * running.
     */
    void reinizialize_ringtones(){
        try{
            if(!running_inizializeringtones){
                Thread thread = new Thread(runnable_inizializeringtones(true));
                running_inizializeringtones = true;
                thread.start();
            }
        }catch(Exception e){
            new ClsError().add_error(authoractivity,"AuthorUploadTab3", "reinizialize_ringtones", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

}
