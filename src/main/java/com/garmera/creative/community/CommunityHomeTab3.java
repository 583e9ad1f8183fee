/*
 * Fragment that shows a list of posts fetched from the server with the request
 * "post/get_followingpost" and the activity's order value, for signed-in users only. It first
 * shows a list cached in shared preferences, then loads the first page on a background thread and
 * loads more pages on another thread as requested. Each worker posts an action code to a
 * main-looper handler, which updates the ClsThreadStatus objects and rebuilds the adapter through
 * initialize_layout. The refresh times in those status objects, compared against the host
 * activity's edit, follower and blocked timestamps, decide when a new load is needed. A change in
 * signed-in user, detected on resume, rebuilds all of this state through reinitialize.
 */
package com.garmera.creative.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVars;
import com.garmera.creative.cls.post.ClsPost;
import com.garmera.creative.cls.server.ClsHttpBody;
import com.garmera.creative.cls.thread.ClsThreadStatus;
import com.garmera.creative.cls.thread.ClsThreadStatusLoadMore;
import com.garmera.creative.cls.thread.ClsThreadUtility;
import com.garmera.creative.signin.SignInActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Must be attached to a CommunityHomeActivity, whose signin, postutility, httputility, order and
 * refresh trackers every method here reads.
 */
public class CommunityHomeTab3 extends Fragment {

    private RecyclerView recyclerview;
    private SwipeRefreshLayout swiperefreshlayout;
    private TextView textviewempty;
    private CommunityHomeTab3Adapter adapter;

    /**
     * Request fields plus the cache file and key, built only when signed in. Each request calls
     * clone() on it before appending its own limit fields.
     */
    public ClsInitializeContentVars initializepostvars;
    /**
     * Current list of posts, null until a cache or server response is parsed. The initial load
     * replaces it with a new list, and load-more swaps in an extended copy, so the adapter
     * receives a fresh reference each time.
     */
    private ArrayList<ClsPost> list_post;

    private Thread threadinitializepost;
    /**
     * Running flag and last refresh time of the initial load; resume_threads and loadmore_post
     * read it to decide whether a load may start.
     */
    public ClsThreadStatus threadstatusinitializepost;

    private Thread threadloadmorepost;
    /**
     * Load-more status: its inner thread status holds running and refresh time, plus failed and
     * duplicated flags that gate the next load-more.
     */
    private ClsThreadStatusLoadMore threadstatusloadmorepost;

    /**
     * Adapter position to redraw on the next resume, or -1 for none; resume_threads redraws it
     * once and resets it.
     */
    public int showingactivity;
    /**
     * Id of the user the current state was built for, or "" when signed out; check_lastsigninid
     * compares it with the current sign-in.
     */
    private String lastsigninid;
    private View view;
    /**
     * False until the first non-empty layout. The first time, the list scrolls to the top; after
     * that, the scroll position is kept across adapter swaps.
     */
    private boolean initializerecyclerviewstate;

    private CommunityHomeActivity communityhomeactivity;

    @Override
    public void onAttach(@NonNull Context context){
        try{
            // ClassCastException from a different host is caught and logged here.
            communityhomeactivity = (CommunityHomeActivity) context;
        }
        catch (Exception e){
            new ClsError().add_error(communityhomeactivity, "AuthorTab3", "onAttach", e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }
        super.onAttach(context);
    }

    @Override
    public void onDestroy(){
        try {
            // Stops the background loads before the fragment goes away, since their handlers would
            // otherwise call initialize_layout on it.
            destroy_threads();
        }
        catch (Exception e){
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3", "onDestroy", e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }
        super.onDestroy();
    }

    /**
     * Used by onDestroy and reinitialize; hands each worker thread with its handler and status to
     * ClsThreadUtility.interrupt.
     */
    private void destroy_threads(){
        try {
            ClsThreadUtility.interrupt(communityhomeactivity, threadinitializepost, handler_initializepost, threadstatusinitializepost);
            ClsThreadUtility.interrupt(communityhomeactivity, threadloadmorepost, handler_loadmorepost, threadstatusloadmorepost.get_threadstatus());
        }
        catch (Exception e){
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3", "destroy_threads", e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }
    }

    @Override
    public void onResume(){
        try {
            // A normal resume uses the regular refresh interval, not the forced one.
            resume_threads(false);
        }
        catch (Exception e){
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3", "onResume", e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }
        super.onResume();
    }

    /**
     * First checks whether the signed-in user changed; if so, reinitialize already rebuilt
     * everything and resumed, so this call stops. Otherwise a new initial load starts only when
     * none is running and either the interval has passed or the activity reports an edit, follower
     * or block change newer than the last refresh. For example, with a refresh time of 1000 and an
     * interval of 60000, a resume at 50000 starts no load unless one of those activity timestamps
     * exceeds 1000.
     */
    private void resume_threads(boolean forcerefresh){
        try {

            if (check_lastsigninid(forcerefresh)){

                if (communityhomeactivity.signin.is_signedin()){

                    int serverurl_refresh;

                    // Pull-to-refresh and reinitialize(true) use the forced interval resource;
                    // onResume uses the regular one.
                    if (forcerefresh){
                        serverurl_refresh = getResources().getInteger(R.integer.serverurl_force_refresh);
                    }
                    else {
                        serverurl_refresh = getResources().getInteger(R.integer.serverurl_refresh);
                    }

                    if (showingactivity > -1){
                        // Runs on the view's message queue and resets the index afterwards, so the
                        // item is redrawn once per set.
                        recyclerview.post(() -> {
                            try
                            {
                                adapter.notifyItemChanged(showingactivity);
                                showingactivity = -1;
                            }
                            catch (Exception ignored){}
                        });
                    }

                    if (!threadstatusinitializepost.is_running()
                            && ((System.currentTimeMillis() - threadstatusinitializepost.get_refresh() > serverurl_refresh)
                            || communityhomeactivity.postrefresh.get_lasteditrefresh() > threadstatusinitializepost.get_refresh()
                            || communityhomeactivity.userrefresh.get_lasteditrefresh() > threadstatusinitializepost.get_refresh()
                            || communityhomeactivity.userrefresh.get_lastfollowerrefresh() > threadstatusinitializepost.get_refresh()
                            || communityhomeactivity.userrefresh.get_lastblockedrefresh() > threadstatusinitializepost.get_refresh()))
                    {
                        // Both workers are interrupted so the new initial load is the only one
                        // working on list_post.
                        ClsThreadUtility.interrupt(communityhomeactivity, threadinitializepost, handler_initializepost, threadstatusinitializepost);
                        ClsThreadUtility.interrupt(communityhomeactivity, threadloadmorepost, handler_loadmorepost, threadstatusloadmorepost.get_threadstatus());

                        threadinitializepost = new Thread(runnable_initializepost(forcerefresh));
                        threadinitializepost.start();
                    }
                    else {
                        if (forcerefresh){
                            // No load will start, so no handler will call initialize_layout; the
                            // spinner shown by the swipe gesture is cleared here.
                            swiperefreshlayout.setRefreshing(false);
                        }
                    }
                }
                else {
                    // Signed out means no load at all, so a forced refresh must also clear the
                    // spinner here.
                    if (forcerefresh){
                        swiperefreshlayout.setRefreshing(false);
                    }
                }
            }
        }
        catch (Exception e){
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3", "resume_threads", e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        try {
            // initialize_var must run before initialize_click, since the listeners are set on
            // views found there.
            view = inflater.inflate(R.layout.forum_home_tab, container, false);

            initialize_var();

            initialize_click();
        }
        catch (Exception e){
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3", "onCreateView", e.getMessage(), 0, true, communityhomeactivity.activitystatus);
            // Returning null leaves the fragment without a view after a setup error.
            return null;
        }

        return view;
    }

    /**
     * Rebuilds the tab from scratch: stops workers, shows the spinner over a hidden empty list,
     * and resets sign-in state before resuming. The following resume_threads finds lastsigninid
     * already updated, so check_lastsigninid passes and does not call back into reinitialize.
     */
    public void reinitialize(boolean forcerefresh){
        try {
            destroy_threads();

            swiperefreshlayout.setRefreshing(true);
            // A new layout manager is needed because the old one stays bound to the view's
            // previous state.
            recyclerview.setLayoutManager(communityhomeactivity.postutility.get_layoutmanager());
            adapter = new CommunityHomeTab3Adapter(new ArrayList<>(), communityhomeactivity, this);
            recyclerview.setAdapter(adapter);
            recyclerview.setVisibility(View.INVISIBLE);

            textviewempty.setVisibility(View.GONE);

            initialize_signinvar();

            resume_threads(forcerefresh);
        }
        catch (Exception e){
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3", "reinitialize", e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }
    }

    private void initialize_var(){

        try {
            swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout_communityhometab);
            swiperefreshlayout.setRefreshing(true);

            recyclerview = view.findViewById(R.id.recyclerview_communityhometab);

            recyclerview.setHasFixedSize(true);
            // With no item animator, notifyItemChanged redraws the row without a change animation.
            recyclerview.setItemAnimator(null);
            recyclerview.setLayoutManager(communityhomeactivity.postutility.get_layoutmanager());
            // Resetting these makes the first filled layout scroll to the top instead of restoring
            // a position.
            adapter = null;
            initializerecyclerviewstate = false;

            textviewempty = view.findViewById(R.id.textviewempty_communityhometab);

            // Runs last because it may call initialize_layout, which needs the views found above.
            initialize_signinvar();
        }
        catch (Exception e){
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3", "initialize_var", e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }

    }

    private void initialize_click(){
        try {
            // A pull refreshes this tab and the host activity, both with the forced interval.
            swiperefreshlayout.setOnRefreshListener(() -> {
                try
                {
                    resume_threads(true);

                    communityhomeactivity.resume_threads(true);
                }
                catch (Exception e)
                {
                    new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3", "onRefresh", e.getMessage(), 2, true, communityhomeactivity.activitystatus);
                }
            });

            textviewempty.setOnClickListener(view -> {
                try
                {
                    // The empty text leads to sign-in only while signed out; when signed in, a
                    // click does nothing.
                    if (!communityhomeactivity.signin.is_signedin()){
                        startActivity(new Intent(communityhomeactivity, SignInActivity.class));
                    }
                }
                catch (Exception e)
                {
                    new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3", "onClick", e.getMessage(), 2, true, communityhomeactivity.activitystatus);
                }
            });
        }
        catch (Exception e){
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3", "initialize_click", e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }
    }

    /**
     * Records the current user and drops all list and thread state. When signed in, it builds
     * request fields and shows any cached list; when signed in with no usable cache, the spinner
     * stays on until the first load's handler runs. When signed out, it goes straight to the
     * sign-in prompt.
     */
    private void initialize_signinvar(){
        try {
            if (communityhomeactivity.signin.is_signedin()){
                lastsigninid = communityhomeactivity.signin.get_id();
            }
            else {
                lastsigninid = "";
            }

            list_post = null;
            threadinitializepost = null;
            // New status objects drop refresh times from the previous user, so resume_threads
            // compares only against this user's loads and cache.
            threadstatusinitializepost = new ClsThreadStatus();
            threadloadmorepost = null;
            threadstatusloadmorepost = new ClsThreadStatusLoadMore();
            showingactivity = -1;

            if (communityhomeactivity.signin.is_signedin())
            {
                initialize_postvars();

                initialize_cachepost();
            }
            else
            {
                initialize_layout();
            }
        }
        catch (Exception e){
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3", "initialize_signinvar", e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }
    }

    /**
     * Returns false only when the user changed, after calling reinitialize. It returns true when
     * the user is unchanged and also when an exception is caught. For example, lastsigninid ""
     * with a user now signed in triggers reinitialize and returns false.
     */
    private boolean check_lastsigninid(boolean forcerefresh){
        boolean check = true;

        try{

            String signinid = "";

            if (communityhomeactivity.signin.is_signedin()){
                signinid = communityhomeactivity.signin.get_id();
            }

            if (!lastsigninid.equals(signinid)){
                reinitialize(forcerefresh);
                check = false;
            }
        }
        catch (Exception e){
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3", "check_lastsigninid", e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }

        return check;
    }

    private void initialize_postvars(){
        try {

            initializepostvars = new ClsInitializeContentVars(communityhomeactivity);
            // The request name is the value of the httpbody_request field; order selects which
            // ordering the server returns.
            initializepostvars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request), "post/get_followingpost"));
            initializepostvars.add_httpbody(new ClsHttpBody("order", String.valueOf(communityhomeactivity.order)));
            initializepostvars.set_file(getResources().getString(R.string.sharedpreferences_posttab_file));
            // The key ends with the order value, so each order has its own cached list; order 2
            // uses the posttab3 key resource followed by "2".
            initializepostvars.set_key(getResources().getString(R.string.sharedpreferences_posttab3_key) + communityhomeactivity.order);

        }
        catch (Exception e){
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3", "initialize_postvars", e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }
    }

    /**
     * Draws whatever list_post holds and stops the spinner on every path; both load handlers end
     * here. A non-empty list gets a new adapter with it; an empty or null list shows the empty
     * text, which asks to sign in when signed out.
     */
    private void initialize_layout(){
        try {
            swiperefreshlayout.setRefreshing(false);

            if (list_post != null && list_post.size() > 0){
                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);

                Parcelable recyclerviewstate = null;

                if (recyclerview.getLayoutManager() != null && initializerecyclerviewstate){
                    // State is taken before the adapter is replaced and restored afterwards, so
                    // the list stays where the user was after a refresh or a loaded page.
                    recyclerviewstate = recyclerview.getLayoutManager().onSaveInstanceState();
                }

                adapter = new CommunityHomeTab3Adapter(list_post, communityhomeactivity, this);
                recyclerview.setAdapter(adapter);

                if (!initializerecyclerviewstate){
                    initializerecyclerviewstate = true;
                    // The scroll to the top is posted with a delay so it runs after the new
                    // adapter has been laid out.
                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0), 100);
                }
                else if (recyclerviewstate != null){
                    recyclerview.getLayoutManager().onRestoreInstanceState(recyclerviewstate);
                }
            }
            else {
                adapter = new CommunityHomeTab3Adapter(new ArrayList<>(), communityhomeactivity, this);
                recyclerview.setAdapter(adapter);
                recyclerview.setVisibility(View.INVISIBLE);
                textviewempty.setVisibility(View.VISIBLE);

                if (communityhomeactivity.signin.is_signedin()){
                    textviewempty.setText(getResources().getText(R.string.community_empty));
                }
                else {
                    textviewempty.setText(getResources().getText(R.string.community_emptyfriends_signin));
                }
            }
        }
        catch (Exception e){
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3", "initialize_layout", e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }
    }

    /**
     * Uses the cache only if it is non-empty and newer than the last refresh. On a successful
     * parse, the refresh time becomes the cache time, so resume_threads measures the interval from
     * when the cache was written. For example, with a 60000 ms interval, a cache written 30000 ms
     * ago causes no fetch on resume unless an activity timestamp is newer.
     */
    private void initialize_cachepost(){
        try
        {
            ClsSharedPreferences sharedpreferences =  new ClsSharedPreferences(communityhomeactivity, initializepostvars.get_file());

            String json = sharedpreferences.get_value(initializepostvars.get_key());
            long lastupdate = sharedpreferences.get_valuedatetime(initializepostvars.get_key());

            if (json != null && !json.isEmpty() && lastupdate > threadstatusinitializepost.get_refresh())
            {
                if (initialize_postjsonarray(json)){
                    threadstatusinitializepost.set_refresh(lastupdate);
                }

                initialize_layout();
            }
        }
        catch (Exception e){
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3", "initialize_cachepost", e.getMessage(), 1, false, communityhomeactivity.activitystatus);
        }
    }

    /**
     * Stores the raw server response of an initial load; empty or null responses leave the old
     * cache in place.
     */
    private void update_cachepost(String json){
        try
        {
            if (json != null && !json.isEmpty()){
                new ClsSharedPreferences(communityhomeactivity, initializepostvars.get_file()).set_value(initializepostvars.get_key(), json);
            }
        }
        catch (Exception e){
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3", "update_cachepost", e.getMessage(), 1, false, communityhomeactivity.activitystatus);
        }
    }

    /**
     * After a load-more, the whole list, including the appended pages, is serialized back to JSON
     * through postutility, so the cache matches what is shown.
     */
    private void update_cachepost(){
        try
        {
            if (list_post != null){

                JSONArray jsonarray = new JSONArray();

                for (int index = 0 ; index < list_post.size(); index++){
                    jsonarray.put(communityhomeactivity.postutility.set_postjson(list_post.get(index)));
                }

                new ClsSharedPreferences(communityhomeactivity, initializepostvars.get_file()).set_value(initializepostvars.get_key(), jsonarray.toString());
            }
        }
        catch (Exception e){
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3", "update_cachepost", e.getMessage(), 1, false, communityhomeactivity.activitystatus);
        }
    }

    /**
     * Runs on the main thread for the initial-load worker. Action 0 marks success: it stamps the
     * refresh time and replaces the load-more status, which clears its failed and duplicated
     * flags. Action 1 reports an error. In both cases initialize_layout shows the current list and
     * stops the spinner.
     */
    private final Handler handler_initializepost = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                Bundle b = msg.getData();

                switch (b.getInt("action"))
                {
                    case 0:
                        threadstatusinitializepost.set_refresh(System.currentTimeMillis());
                        threadstatusloadmorepost = new ClsThreadStatusLoadMore();
                        break;

                    case 1:
                        new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3", "handler_initializepost", getResources().getString(R.string.handler_error), 1, true, communityhomeactivity.activitystatus);
                        break;
                }

                initialize_layout();
            }
            catch (Exception e)
            {
                new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3", "handler_initializepost", e.getMessage(), 1, true, communityhomeactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Marks the load as running, tries once, and on failure waits serverurl_sleep milliseconds and
     * tries once more. It sends action 0 on success and 1 otherwise, including when an exception
     * is thrown. The running flag is cleared at the end on every path, after the message is
     * queued.
     */
    private Runnable runnable_initializepost(boolean forcerefresh)
    {
        return () -> {

            Bundle b = new Bundle();
            Message m = Message.obtain();

            try
            {
                threadstatusinitializepost.set_running(true);

                if (run_initializepost(forcerefresh))
                {
                    b.putInt("action", 0);
                }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_initializepost(forcerefresh))
                    {
                        b.putInt("action", 0);
                    }
                    else
                    {
                        b.putInt("action", 1);
                    }
                }

                m.setData(b);

                handler_initializepost.sendMessage(m);
            }
            catch (Exception e)
            {
                b.putInt("action", 1);
                m.setData(b);

                handler_initializepost.sendMessage(m);

                new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3", "runnable_initializepost", e.getMessage(), 1, false, communityhomeactivity.activitystatus);
            }

            threadstatusinitializepost.set_running(false);
        };
    }

    /**
     * On a forced refresh with more posts than one page, it asks for as many as are loaded, so the
     * list keeps its length; otherwise it asks for one page. For example, with a page of 20, 45
     * loaded posts give limit 45 when forced and 20 when not, while 10 loaded posts give 20. The
     * response is cached only after it parses.
     */
    private boolean run_initializepost(boolean forcerefresh)
    {
        try
        {
            int limit;

            if (list_post != null && list_post.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && forcerefresh){
                limit = list_post.size();
            }
            else {
                limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            }

            ArrayList<ClsHttpBody> httpbodyarray = initializepostvars.clone().get_httpbody();
            httpbodyarray.add(new ClsHttpBody("limit", String.valueOf(limit)));

            String json = communityhomeactivity.httputility.execute_request(httpbodyarray, true);

            if (json != null && !json.isEmpty())
            {
                if (initialize_postjsonarray(json)){
                    update_cachepost(json);
                    return true;
                }
            }

        }
        catch (Exception e)
        {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3", "run_initializepost", e.getMessage(), 1, false, communityhomeactivity.activitystatus);
        }

        return false;
    }

    /**
     * Replaces list_post with a new list parsed from the JSON array. Returns false for null or
     * empty text or on a parse error, which is logged. An empty array "[]" returns true with an
     * empty list.
     */
    private boolean initialize_postjsonarray(String json){

        try {

            if (json != null && !json.isEmpty()){
                JSONArray jsonarray = new JSONArray(json);

                list_post = new ArrayList<>();

                for(int index = 0; index < jsonarray.length() ; index++){
                    JSONObject jsonobject = jsonarray.getJSONObject(index);
                    ClsPost post = communityhomeactivity.postutility.get_postjson(jsonobject, null, communityhomeactivity.signin);
                    list_post.add(post);
                }

                return true;
            }

        }
        catch (Exception e){
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3", "initialize_postjsonarray", e.getMessage(), 1, false, communityhomeactivity.activitystatus);
        }

        return false;

    }

    /**
     * Runs on the main thread for the load-more worker. The failed flag is set first and cleared
     * only on success with a non-empty list, so loadmore_post skips its next call after a failure.
     * On failure, a duplicated result restarts a forced initial load to bring the list back in
     * line with the server; other failures are reported. Both cases end in initialize_layout.
     */
    private final Handler handler_loadmorepost = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            try {

                Bundle b = msg.getData();

                threadstatusloadmorepost.set_failed(true);

                switch (b.getInt("action")) {
                    case 0:

                        if (list_post != null && list_post.size() > 0){

                            int postsize = b.getInt("postsizebefore");

                            // Fewer new posts than a page means the end was reached, so the
                            // refresh time is stamped and loadmore_post waits out the interval.
                            // For example, going from 40 to 52 posts with a page of 20 adds 12,
                            // which is below 20.
                            if (list_post.size() - postsize < communityhomeactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)){
                                threadstatusloadmorepost.get_threadstatus().set_refresh(System.currentTimeMillis());
                            }

                            threadstatusloadmorepost.set_failed(false);

                        }

                        break;

                    case 1:

                        if (threadstatusloadmorepost.is_duplicated()){
                            ClsThreadUtility.interrupt(communityhomeactivity, threadinitializepost, handler_initializepost, threadstatusinitializepost);
                            ClsThreadUtility.interrupt(communityhomeactivity, threadloadmorepost, handler_loadmorepost, threadstatusloadmorepost.get_threadstatus());

                            threadinitializepost = new Thread(runnable_initializepost(true));
                            threadinitializepost.start();
                        }
                        else {
                            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3", "handler_loadmorepost", communityhomeactivity.getResources().getString(R.string.handler_error), 1, true, communityhomeactivity.activitystatus);
                        }

                        break;
                }

                initialize_layout();
            }
            catch (Exception e)
            {
                new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3", "handler_loadmorepost", e.getMessage(), 1, true, communityhomeactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Remembers the list size before loading so the handler can count how many posts arrived. A
     * failure caused by a duplicate is not retried; it goes straight to the handler as action 1.
     * If list_post is null, no message is sent and the handler does not run.
     */
    private final Runnable runnable_loadmorepost = new Runnable() {
        @Override
        public void run() {

            Bundle b = new Bundle();
            Message m = Message.obtain();

            try
            {
                threadstatusloadmorepost.get_threadstatus().set_running(true);

                if (list_post != null)
                {
                    int postsize = list_post.size();

                    if (run_loadmorepost())
                    {
                        b.putInt("action", 0);
                        b.putInt("postsizebefore", postsize);
                    }
                    else
                    {
                        if (!threadstatusloadmorepost.is_duplicated()){
                            Thread.sleep(communityhomeactivity.getResources().getInteger(R.integer.serverurl_sleep));

                            if (run_loadmorepost())
                            {
                                b.putInt("action", 0);
                                b.putInt("postsizebefore", postsize);
                            }
                            else
                            {
                                b.putInt("action", 1);
                            }
                        }
                        else {
                            b.putInt("action", 1);
                        }

                    }

                    m.setData(b);

                    handler_loadmorepost.sendMessage(m);
                }
            }
            catch (Exception e)
            {
                b.putInt("action", 1);
                m.setData(b);

                handler_loadmorepost.sendMessage(m);

                new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3", "runnable_loadmorepost", e.getMessage(), 1, false, communityhomeactivity.activitystatus);
            }

            threadstatusloadmorepost.get_threadstatus().set_running(false);
        }
    };

    /**
     * Starts a load-more only when neither worker is running and the interval since the last
     * load-more refresh has passed or an activity timestamp is newer. After a failure, this call
     * only clears the failed flag, so the following call may try again. The duplicated flag is not
     * cleared here; a successful initial load replaces the whole status.
     */
    public void loadmore_post(){
        try {
            if (!threadstatusloadmorepost.get_threadstatus().is_running() && !threadstatusinitializepost.is_running()
                    && ((System.currentTimeMillis() - threadstatusloadmorepost.get_threadstatus().get_refresh() > communityhomeactivity.getResources().getInteger(R.integer.serverurl_refresh))
                    || communityhomeactivity.postrefresh.get_lasteditrefresh() > threadstatusloadmorepost.get_threadstatus().get_refresh()
                    || communityhomeactivity.userrefresh.get_lasteditrefresh() > threadstatusloadmorepost.get_threadstatus().get_refresh()
                    || communityhomeactivity.userrefresh.get_lastfollowerrefresh() > threadstatusloadmorepost.get_threadstatus().get_refresh()
                    || communityhomeactivity.userrefresh.get_lastblockedrefresh() > threadstatusloadmorepost.get_threadstatus().get_refresh()))
            {
                if (!threadstatusloadmorepost.is_failed() && !threadstatusloadmorepost.is_duplicated()){
                    ClsThreadUtility.interrupt(communityhomeactivity, threadinitializepost, handler_initializepost, threadstatusinitializepost);
                    ClsThreadUtility.interrupt(communityhomeactivity, threadloadmorepost, handler_loadmorepost, threadstatusloadmorepost.get_threadstatus());

                    threadloadmorepost = new Thread(runnable_loadmorepost);
                    threadloadmorepost.start();
                }
                else {
                    threadstatusloadmorepost.set_failed(false);
                }
            }
        }
        catch (Exception e){
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3", "loadmore_post", e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }
    }

    /**
     * Asks for one page starting after the posts already held. For example, 40 loaded posts with a
     * page of 20 send lastlimit 40 and limit 20. An empty or null list sends nothing and returns
     * false.
     */
    private boolean run_loadmorepost(){
        try
        {
            if (list_post != null && list_post.size() > 0){

                ArrayList<ClsHttpBody> httpbodyarray = initializepostvars.clone().get_httpbody();
                httpbodyarray.add(new ClsHttpBody("lastlimit", String.valueOf(list_post.size())));
                httpbodyarray.add(new ClsHttpBody("limit", String.valueOf(communityhomeactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String json = communityhomeactivity.httputility.execute_request(httpbodyarray, true);

                if (json != null && !json.isEmpty()){
                    if (loadmore_postjsonarray(json)){
                        update_cachepost();
                        return true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3", "run_loadmorepost", e.getMessage(), 1, false, communityhomeactivity.activitystatus);
        }

        return false;
    }

    /**
     * Appends each parsed post that passes check_postid, after comparing its id with every post
     * already held. The first id match sets the duplicated flag and returns false, and later
     * entries are not parsed. Posts failing check_postid are skipped without being added.
     */
    private boolean loadmore_postjsonarray(String json){
        try {
            if (list_post != null && json != null && !json.isEmpty())
            {
                JSONArray jsonarray = new JSONArray(json);
                // Appends go to a copy, so the list held by the adapter on screen is not changed
                // off the main thread. The handler shows the copy through initialize_layout.
                list_post = new ArrayList<>(list_post);

                for (int index = 0; index < jsonarray.length(); index++)
                {
                    JSONObject jsonobject = jsonarray.getJSONObject(index);

                    ClsPost post = communityhomeactivity.postutility.get_postjson(jsonobject, null, communityhomeactivity.signin);

                    // Posts whose id fails check_postid are neither compared nor added.
                    if (communityhomeactivity.postutility.check_postid(post)){

                        for (int count = 0; count < list_post.size(); count++){

                            ClsPost savedpost = list_post.get(count);

                            if (communityhomeactivity.postutility.check_postid(savedpost)){
                                if (savedpost.get_id().equals(post.get_id())){
                                    threadstatusloadmorepost.set_duplicated(true);
                                }
                            }

                        }

                        // The flag stays set once raised, so the duplicate stops the whole call
                        // here.
                        if (threadstatusloadmorepost.is_duplicated()){
                            return false;
                        }
                        else {
                            list_post.add(post);
                        }
                    }
                }

                return true;
            }

        }
        catch (Exception e){
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3", "loadmore_postjsonarray", e.getMessage(), 1, false, communityhomeactivity.activitystatus);
        }

        return false;
    }
}
