/*
 * Shows the signed-in user's favourite wallpapers in a swipe-to-refresh list, fed from a stored
 * JSON cache and from paged server requests to "favorite/get_favoritewallpaper". On creation the
 * cached JSON is parsed into the wallpapers list and drawn. resumeThreads then decides from
 * timestamps whether a worker thread should fetch the first page, and loadMore starts a second
 * worker that appends the next page. Both workers replace the shared wallpapers list and report
 * back through main-looper handlers, which update cacheState or loadState and redraw through
 * updateLayout. A change of signed-in user, detected in checkSignIn, tears everything down and
 * rebuilds it through reinitialize.
 */
package app.wallpaper.ui;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;
import app.http.RequestParam;
import app.item.Wallpaper;
import app.request.RequestBuilder;
import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmera.creative.R;
import com.garmera.creative.signin.SignInActivity;
import com.garmera.creative.wallpaper.WallpaperActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every field below except the views is reset together by initializeSignInVar, so a user switch
 * never mixes state from two sessions.
 */
public class WallpaperTabFragment2 extends Fragment {

    /**
     * Set by casting the attached context, so the fragment only works inside a WallpaperActivity;
     * nearly every method reaches its helpers, session and resources through it.
     */
    private WallpaperActivity activity;

    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView wallpaperList;
    private TextView emptyText;
    /**
     * False until the first non-empty list is drawn; updateLayout uses it to choose between
     * scrolling to the top and restoring the previous scroll position.
     */
    private boolean firstLayoutDone;

    /**
     * Id of the user the fields were built for, or "" when signed out; checkSignIn compares it
     * with the live session to spot a different user.
     */
    private String lastSignInId;
    /**
     * Null means nothing has been loaded yet. The worker threads replace it and the main thread
     * reads it in updateLayout and the handlers.
     */
    private ArrayList wallpapers;
    /**
     * Base request template, built only when signed in; each request clones it so the added limit
     * parameters never pile up on the template.
     */
    public RequestBuilder requestParams;
    /**
     * Holds the time of the last full load, from cache or network, plus the running flag of the
     * init thread that resumeThreads and loadMore check.
     */
    public RefreshState cacheState;
    /**
     * When true, the next resumeThreads call rereads the stored cache once and clears it; within
     * this class it is only ever set to false.
     */
    public boolean cachePending;
    /**
     * Paging state: its own RefreshState for the load-more thread, plus the blocked and duplicate
     * flags read by loadMore and the runnable.
     */
    private LoadMoreState loadState;
    private Thread initThread, loadMoreThread;

    @Override
    public void onAttach(Context context){
        try{
            // A host that is not a WallpaperActivity makes this cast throw, and the exception goes
            // to the catch block.
            activity = (WallpaperActivity) context;
        }catch(Exception e){
            new ErrorLogger().logError(activity,
                    "WallpaperTab4","onAttach",e.getMessage(),0,true,
                    activity.lifecycleState);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        try{

            rootView = inflater.inflate(R.layout.wallpaper_tab,container,false);

            // initializeVar must come first because initializeClick attaches listeners to the
            // views it looks up.
            initializeVar();
            initializeClick();

            return rootView;

        }catch(Exception e){
            new ErrorLogger().logError(activity,
                    "WallpaperTab4","onCreateView",e.getMessage(),0,true,
                    activity.lifecycleState);
            return null;
        }
    }

    @Override
    public void onResume(){

        try{

            // Uses the normal refresh interval, so returning to the tab only refetches when the
            // data is stale or changed elsewhere.
            resumeThreads(false);

            // The same activity helper gets this list from onResume, onPause and onDestroy, each
            // time with a different integer code.
            activity.handleBannerViewHolders(wallpaperList,2);

        }catch(Exception e){
            new ErrorLogger().logError(activity,
                    "WallpaperTab4","onResume",e.getMessage(),0,true,
                    activity.lifecycleState);
        }
        super.onResume();
    }

    @Override
    public void onPause(){
        try{

            activity.handleBannerViewHolders(wallpaperList,0);

        }catch(Exception e){
            new ErrorLogger().logError(activity,
                    "WallpaperTab4","onPause",e.getMessage(),0,true,
                    activity.lifecycleState);
        }
        super.onPause();
    }

    @Override
    public void onDestroy(){
        try{
            // Threads are stopped before super.onDestroy() so no handler result reaches views that are
            // being torn down.
            stopThreads();

            activity.handleBannerViewHolders(wallpaperList,1);

        }catch(Exception e){
            new ErrorLogger().logError(activity,
                    "WallpaperTab4","onDestroy",e.getMessage(),0,true,
                    activity.lifecycleState);
        }
        super.onDestroy();
    }

    private void initializeVar(){

        try {

            swipeRefresh = rootView.findViewById(R.id.swiperefreshlayout_wallpapertab);
            // The spinner starts at once and is cleared by updateLayout, which runs as soon as
            // there is a cache, a network result or a signed-out state.
            swipeRefresh.setRefreshing(true);

            wallpaperList = rootView.findViewById(R.id.recyclerview_wallpapertab);
            wallpaperList.setHasFixedSize(true);
            // The adapter is swapped wholesale on every update, so item animations are turned off.
            wallpaperList.setItemAnimator(null);
            wallpaperList.setLayoutManager(activity.storageHelper.createLayoutManager());
            // Reset so that the next non-empty render scrolls to the top instead of restoring an
            // old position.
            firstLayoutDone = false;

            emptyText = rootView.findViewById(R.id.textviewempty_wallpapertab);

            initializeSignInVar();

        }catch(Exception e){
            new ErrorLogger().logError(activity,
                    "WallpaperTab4","initialize_var",e.getMessage(),0,true,
                    activity.lifecycleState);
        }
    }

    private void initializeSignInVar(){
        try{
            if (activity.userSession.isSignedIn()) lastSignInId = activity.userSession.getId();
            else lastSignInId = "";

            // Every loading field is replaced so that nothing from the previous session carries
            // over after reinitialize.
            wallpapers = null;
            initThread = null;
            cacheState = new RefreshState();
            loadMoreThread = null;
            loadState = new LoadMoreState();
            cachePending = false;

            // When signed in, the template must exist before loadCachedWallpapers reads its cache
            // file and key. When signed out, wallpapers is null and updateLayout shows the sign-in
            // prompt.
            if (activity.userSession.isSignedIn()) {
                initializeWallpaperVar();
                loadCachedWallpapers();
            }
            else updateLayout();

        }catch(Exception e){
            new ErrorLogger().logError(activity,
                    "WallpaperTab4","initialize_signinvar",e.getMessage(),0,true,
                    activity.lifecycleState);
        }
    }

    private void initializeWallpaperVar(){
        try{
            requestParams = new RequestBuilder(activity);
            // The cache file and key set here pick the preferences slot shared by
            // loadCachedWallpapers, saveCacheString and saveCache.
            requestParams.addParam(new RequestParam(getResources().getString(R.string.httpbody_request),"favorite/get_favoritewallpaper"));
            requestParams.setCacheFile(getResources().getString(R.string.sharedpreferences_wallpapertab_file));
            requestParams.setCacheKey(getResources().getString(R.string.sharedpreferences_wallpapertab4_key));

        }catch(Exception e){
            new ErrorLogger().logError(activity,
                    "WallpaperTab4","initialize_wallpapervars",e.getMessage(),0,true,
                    activity.lifecycleState);
        }
    }

    //Recuperar la cache de carteles
    private void loadCachedWallpapers(){
        try{
            TimestampedPreferences preferences = new TimestampedPreferences(activity, requestParams.getCacheFile());
            String cache = preferences.getString(requestParams.getCacheKey());
            long cacheTimestamp = preferences.getTimestamp(requestParams.getCacheKey());

            // The cache is used only if it is newer than what is shown. For example, if cacheState
            // holds 5000 and the cache was stored at 4000, it is skipped, so an older cache cannot
            // overwrite a newer network result.
            if (cache != null && !cache.isEmpty() && cacheTimestamp > cacheState.getTimestamp()){
                // The timestamp advances only when parsing succeeds, but the layout is redrawn
                // either way to stop the spinner.
                if (parseWallpapers(cache)) cacheState.updateTimestamp(cacheTimestamp);
                updateLayout();
            }

        }catch(Exception e){
            new ErrorLogger().logError(activity,
                    "WallpaperTab4","initialize_cachewallpaper",e.getMessage(),1,false,
                    activity.lifecycleState);
        }
    }

    /**
     * Replaces the whole list. It is called both on the main thread with the cache and on the init
     * thread with a server response.
     */
    private boolean parseWallpapers(String cache){
        try{
            if(cache != null && !cache.isEmpty()){
                JSONArray wallpaperArray = new JSONArray(cache);
                // The new list is published before the loop runs, so a JSON error midway leaves
                // the entries parsed so far in wallpapers while the method returns false.
                wallpapers = new ArrayList<>();

                for (int w = 0; w < wallpaperArray.length(); w++){
                    JSONObject wallpaper = wallpaperArray.getJSONObject(w);
                    // No validity check is done here, unlike appendWallpapers, so every array
                    // entry becomes an item.
                    Wallpaper item = activity.storageHelper.wallpaperFromJson(wallpaper,null);
                    wallpapers.add(item);
                }
                return true;
            }
        }catch(Exception e){
            new ErrorLogger().logError(activity,
                    "WallpaperTab4","initialize_wallpaperjsonarray",e.getMessage(),1,false,
                    activity.lifecycleState);
        }
        return false;
    }

    private void initializeClick(){
        try{

            swipeRefresh.setOnRefreshListener(() -> {
                try{
                    // Pull-to-refresh passes true, which uses the force-refresh interval and
                    // reloads as many items as are shown; it also asks the activity to refresh its
                    // own threads.
                    resumeThreads(true);
                    activity.resumeThreads(true);
                }catch(Exception e){
                    new ErrorLogger().logError(activity,
                            "WallpaperTab4","onRefresh",e.getMessage(),2,true,
                            activity.lifecycleState);
                }
            });

            emptyText.setOnClickListener(v -> {
                try{
                    // Tapping only opens sign-in while signed out; when signed in the text is the
                    // empty-favourites message and a tap does nothing.
                    if (!activity.userSession.isSignedIn()) startActivity(new Intent(activity, SignInActivity.class));
                }catch(Exception e){
                    new ErrorLogger().logError(activity,
                            "WallpaperTab4","onClick",e.getMessage(),2,true,
                            activity.lifecycleState);
                }
            });

        }catch(Exception e){
            new ErrorLogger().logError(activity,
                    "WallpaperTab4","initialize_click",e.getMessage(),0,true,
                    activity.lifecycleState);
        }
    }

    /**
     * Runs on the main looper so the view changes in updateLayout happen on the UI thread. Action
     * 0 means the first-page fetch succeeded and 1 means it failed.
     */
    private final Handler initHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg){

            try{

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                switch(action){
                    case 0:
                        // Marks now as the last full load so resumeThreads waits a full interval
                        // before refetching. loadState is rebuilt because the list was replaced,
                        // which clears the duplicate and blocked flags and the paging timestamp.
                        cacheState.updateTimestamp(System.currentTimeMillis());
                        loadState = new LoadMoreState();
                        break;
                    case 1:
                        // On failure the list keeps whatever it held before.
                        new ErrorLogger().logError(activity,
                                "WallpaperTab4","handler_initializewallpaper",getResources().getString(R.string.handler_error),1,true,
                                activity.lifecycleState);
                        break;
                }

                // Called for both outcomes so the refresh spinner always stops.
                updateLayout();

            }catch(Exception e){
                new ErrorLogger().logError(activity,
                        "WallpaperTab4","handler_initializewallpaper",e.getMessage(),1,true,
                        activity.lifecycleState);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The task runs on initThread. Its running flag stays set for the whole attempt so that
     * loadMore and resumeThreads do not start overlapping work.
     */
    private Runnable createFetchTask(boolean forceRefresh){
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try{
                cacheState.setRunning(true);

                if (fetchWallpapers(forceRefresh)) bundle.putInt("action",0);
                else {
                    // Reintento con delay
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (fetchWallpapers(forceRefresh)) bundle.putInt("action",0);
                    else bundle.putInt("action",1);
                }

                message.setData(bundle);
                initHandler.sendMessage(message);

            }catch(Exception e){
                // An interrupt during the retry sleep also arrives here and is reported to the
                // handler as a failure.
                bundle.putInt("action",1);
                message.setData(bundle);
                initHandler.sendMessage(message);
                new ErrorLogger().logError(activity,
                        "WallpaperTab4","runnable_initializewallpaper",e.getMessage(),1,false,
                        activity.lifecycleState);
            }

            // Cleared after the message is queued, so the handler may run while the flag still
            // reads true.
            cacheState.setRunning(false);
        };
    }

    private boolean fetchWallpapers(boolean forceRefresh){
        try{

            // On a forced refresh, reload as many wallpapers as are already shown.
            int limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            // With a scroll limit of 20 and 45 items shown, a forced refresh asks for 45 items
            // while a normal one asks for 20. An empty or short list always uses the limit.
            if (wallpapers != null && wallpapers.size() > limit && forceRefresh){
                limit = wallpapers.size();
            }

            // Cloned so that adding "limit" does not change the shared template.
            ArrayList requestParam = requestParams.clone().getParams();
            requestParam.add(new RequestParam("limit", String.valueOf(limit)));

            String response = activity.serverRequest.executeRequest(requestParam,true);

            if(response != null && !response.isEmpty()){
                // The raw response is cached only when it parsed, so a bad body never replaces a
                // good cache.
                if(parseWallpapers(response)){
                    saveCacheString(response);
                    return true;
                }
            }

        }catch(Exception e){
            new ErrorLogger().logError(activity,
                    "WallpaperTab4","run_initializewallpaper",e.getMessage(),1,false,
                    activity.lifecycleState);
        }
        return false;
    }

    private void saveCacheString(String cache){
        try{
            if(cache != null && !cache.isEmpty()){
                new TimestampedPreferences(activity, requestParams.getCacheFile())
                        .putString(requestParams.getCacheKey(), cache);
            }
        }catch(Exception e){
            new ErrorLogger().logError(activity,
                    "WallpaperTab4","update_cachewallpaper",e.getMessage(),1,false,
                    activity.lifecycleState);
        }
    }

    /**
     * Load-more is blocked first and is only unblocked after a successful page on a non-empty
     * list, so any failure makes the next loadMore call clear the block instead of loading.
     */
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg){

            try{

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");
                loadState.setLoadMoreBlocked(true);

                switch(action){
                    case 0:
                        if(wallpapers != null && !wallpapers.isEmpty()){

                            // With a scroll limit of 20, growing from 40 to 52 adds 12, which is
                            // below 20, so the paging timestamp is stamped. Growing from 40 to 60
                            // adds a full page and leaves it untouched.
                            int previousSize = bundle.getInt("wallpapersizebefore");
                            // A short page postpones the next load-more until the refresh interval has passed
                            if(wallpapers.size() - previousSize < activity.getResources().getInteger(R.integer.serverurl_scrolllimit))
                                loadState.getRefreshState().updateTimestamp(System.currentTimeMillis());
                            loadState.setLoadMoreBlocked(false);
                        }
                        break;

                    case 1:
                        // A returned item was already in the list, so both workers are stopped and
                        // the whole list is reloaded with forceRefresh true, asking for as many
                        // items as are shown; success then rebuilds loadState.
                        if(loadState.isDuplicateFound()){
                            ThreadHelper.stopThread(activity, initThread, initHandler, cacheState);
                            ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadState.getRefreshState());
                            initThread = new Thread(createFetchTask(true));
                            initThread.start();
                        }
                        else{
                            // Other failures are only logged, and load-more stays blocked.
                            new ErrorLogger().logError(activity,
                                    "WallpaperTab4","handler_loadmorewallpaper",activity.getResources().getString(R.string.handler_error),1,true,
                                    activity.lifecycleState);
                        }
                        break;
                }

                updateLayout();

            }catch(Exception e){
                new ErrorLogger().logError(activity,
                        "WallpaperTab4","handler_loadmorewallpaper",e.getMessage(),1,true,
                        activity.lifecycleState);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on loadMoreThread. When wallpapers is null no message is sent, so the handler never
     * runs and the block flag is left as it was.
     */
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                loadState.getRefreshState().setRunning(true);

                if(wallpapers != null){

                    // The size before appending is sent along so the handler can count how many
                    // items the page added.
                    int size = wallpapers.size();

                    if(fetchMoreWallpapers()){
                        bundle.putInt("action", 0);
                        bundle.putInt("wallpapersizebefore", size);
                    }
                    else if(!loadState.isDuplicateFound()){
                        Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));

                        if(fetchMoreWallpapers()){
                            bundle.putInt("action", 0);
                            bundle.putInt("wallpapersizebefore", size);
                        }
                        else bundle.putInt("action", 1);
                    }
                    else bundle.putInt("action", 1);

                    message.setData(bundle);
                    loadMoreHandler.sendMessage(message);
                }

            }catch(Exception e){
                bundle.putInt("action", 1);
                message.setData(bundle);
                loadMoreHandler.sendMessage(message);
                new ErrorLogger().logError(activity,
                        "WallpaperTab4","runnable_loadmorewallpaper",e.getMessage(),1,false,
                        activity.lifecycleState);
            }

            loadState.getRefreshState().setRunning(false);
        }
    };

    /**
     * Must run on the main thread because it touches views. It always builds a fresh adapter over
     * the current list.
     */
    private void updateLayout(){
        try {

            swipeRefresh.setRefreshing(false);

            if(wallpapers != null && !wallpapers.isEmpty()) {

                wallpaperList.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);

                Parcelable recyclerViewState = null;
                // setAdapter resets the scroll position, so the position is saved first, but only
                // after the first layout.
                if((wallpaperList.getLayoutManager() != null) && (firstLayoutDone)) recyclerViewState = wallpaperList.getLayoutManager().onSaveInstanceState();

                WallpaperTab4Adapter adapter = new WallpaperTab4Adapter(wallpapers,activity,WallpaperTabFragment2.this);
                wallpaperList.setAdapter(adapter);

                if(!firstLayoutDone){
                    firstLayoutDone = true;
                    // The first render scrolls to the top, posted with a 100 ms delay rather than
                    // run immediately.
                    wallpaperList.postDelayed(() -> wallpaperList.smoothScrollToPosition(0), 100);
                }
                else{
                    if(recyclerViewState != null) wallpaperList.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                }

            }else{

                // An empty adapter clears any old rows; the list is made invisible rather than
                // gone.
                WallpaperTab4Adapter adapter = new WallpaperTab4Adapter(new ArrayList<>(),activity,WallpaperTabFragment2.this);
                wallpaperList.setAdapter(adapter);
                wallpaperList.setVisibility(View.INVISIBLE);
                emptyText.setVisibility(View.VISIBLE);

                // The same empty view shows either the empty-favourites text or the sign-in
                // prompt, and the click listener follows the same sign-in test.
                if(activity.userSession.isSignedIn()){
                    emptyText.setText(getResources().getText(R.string.favorite_empty));
                }
                else{
                    emptyText.setText(getResources().getText(R.string.favorite_empty_signin));
                }
            }

        }catch(Exception e){
            new ErrorLogger().logError(activity,
                    "WallpaperTab4","initialize_layout",e.getMessage(),0,true,
                    activity.lifecycleState);
        }
    }

    /**
     * Public entry for fetching the next page. It does nothing while either worker runs, and it
     * only proceeds once the paging interval has passed or edit, favourite or blocked data changed
     * after the last paging stamp.
     */
    public void loadMore(){

        try {

            if (loadState.getRefreshState().isRunning() || cacheState.isRunning()) return;

            if (System.currentTimeMillis() - loadState.getRefreshState().getTimestamp() > activity.getResources().getInteger(R.integer.serverurl_refresh) ||
                    activity.updateTracker.getLastEditRefresh() > loadState.getRefreshState().getTimestamp() ||
                    activity.updateTracker.getLastFavoriteRefresh() > loadState.getRefreshState().getTimestamp() ||
                    activity.sessionHelper.getLastBlockedRefresh() > loadState.getRefreshState().getTimestamp()){

                // A blocked call only clears the block, so the following call does the loading.
                // While the duplicate flag is set no thread starts at all; the flag goes away only
                // when initHandler rebuilds loadState.
                if (loadState.isLoadMoreBlocked() || loadState.isDuplicateFound()) loadState.setLoadMoreBlocked(false);
                else {
                    // Both workers are stopped first so only one thread replaces wallpapers at a
                    // time.
                    ThreadHelper.stopThread(activity, initThread, initHandler, cacheState);
                    ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadState.getRefreshState());
                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();
                }
            }

        }catch(Exception e){
            new ErrorLogger().logError(activity,
                    "WallpaperTab4","loadmore_wallpaper",e.getMessage(),0,true,
                    activity.lifecycleState);
        }
    }

    private boolean fetchMoreWallpapers(){
        try{
            if(wallpapers != null && !wallpapers.isEmpty()) {

                ArrayList requestParam = requestParams.clone().getParams();
                // The current count is the offset: with 40 shown and a limit of 20, the request
                // asks for up to 20 items after the first 40.
                requestParam.add(new RequestParam("lastlimit", String.valueOf(wallpapers.size())));
                requestParam.add(new RequestParam("limit", String.valueOf(activity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String response = activity.serverRequest.executeRequest(requestParam, true);

                if (response != null && !response.isEmpty()) {
                    if(appendWallpapers(response)) {
                        // The merged list is serialized, not the raw page, so the cache holds
                        // every loaded page.
                        saveCache();
                        return true;
                    }
                }
            }
        }catch(Exception e){
            new ErrorLogger().logError(activity,
                    "WallpaperTab4","run_loadmorewallpaper",e.getMessage(),1,false,
                    activity.lifecycleState);
        }
        return false;
    }

    /**
     * Builds into a copy of the list and skips items that fail the validity check. For shown ids A
     * and B, a page of C, B, D adds C, stops at the duplicate B, keeps A, B, C, drops D and
     * returns false.
     */
    private boolean appendWallpapers(String cache){
        try{
            if(wallpapers != null && cache != null && !cache.isEmpty()){

                JSONArray wallpaperArray = new JSONArray(cache);
                ArrayList updated = new ArrayList<>(wallpapers);

                for (int w = 0; w < wallpaperArray.length(); w++){
                    JSONObject wallpaper = wallpaperArray.getJSONObject(w);
                    Wallpaper item = activity.storageHelper.wallpaperFromJson(wallpaper,null);

                    if(activity.storageHelper.isValidWallpaper(item)){

                        // Each incoming item is compared with every item already kept, including
                        // ones added earlier from the same page.
                        for(int i = 0; i < updated.size(); i++){
                            Wallpaper existingWallpaper = (Wallpaper) updated.get(i);
                            if(activity.storageHelper.isValidWallpaper(existingWallpaper)) {
                                if (existingWallpaper.getId().equals(item.getId())) loadState.setDuplicateFound(true);
                            }
                        }

                        if(loadState.isDuplicateFound()) {
                            // Items added before the duplicate are kept, although false tells the
                            // caller the page failed.
                            wallpapers = updated;
                            return false;
                        }

                        updated.add(item);
                    }
                }

                // Only the reference is replaced, so the list published earlier is never added to
                // in place.
                wallpapers = updated;
                return true;
            }
        }catch(Exception e){
            new ErrorLogger().logError(activity,
                    "WallpaperTab4","loadmore_wallpaperjsonarray",e.getMessage(),1,false,
                    activity.lifecycleState);
        }
        return false;
    }

    /**
     * Writes the whole current list back in the same JSON array form that parseWallpapers reads.
     */
    private void saveCache(){
        try{

            if(wallpapers != null){

                JSONArray wallpaperArray = new JSONArray();

                for(int w = 0; w < wallpapers.size(); w++){
                    Wallpaper wallpaper = (Wallpaper) wallpapers.get(w);
                    JSONObject wallpaperItem = activity.storageHelper.wallpaperToJson(wallpaper);
                    wallpaperArray.put(wallpaperItem);
                }

                new TimestampedPreferences(activity, requestParams.getCacheFile())
                        .putString(requestParams.getCacheKey(), wallpaperArray.toString());
            }

        }catch(Exception e){
            new ErrorLogger().logError(activity,
                    "WallpaperTab4","update_cachewallpaper",e.getMessage(),1,false,
                    activity.lifecycleState);
        }
    }

    private void resumeThreads(boolean forceRefresh){
        try{

            // If the user changed, reinitialize already rebuilt everything and called
            // resumeThreads again, so this call stops.
            if(!checkSignIn(forceRefresh)) return;

            if (activity.userSession.isSignedIn()){

                // A forced refresh uses its own interval from resources, so a swipe can refetch
                // sooner than a plain resume.
                int refreshTime = forceRefresh
                        ? getResources().getInteger(R.integer.serverurl_force_refresh)
                        : getResources().getInteger(R.integer.serverurl_refresh);

                if (cachePending){
                    cachePending = false;
                    loadCachedWallpapers();
                }

                // Fetches when no fetch is running and either the interval has passed or other
                // data changed after the last load. With a 60000 ms interval and a load 70 s ago,
                // a new thread starts.
                if (!cacheState.isRunning() &&
                        (System.currentTimeMillis() - cacheState.getTimestamp() > refreshTime ||
                                activity.updateTracker.getLastEditRefresh() > cacheState.getTimestamp() ||
                                activity.updateTracker.getLastFavoriteRefresh() > cacheState.getTimestamp() ||
                                activity.sessionHelper.getLastBlockedRefresh() > cacheState.getTimestamp())){

                    ThreadHelper.stopThread(activity, initThread, initHandler, cacheState);
                    ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadState.getRefreshState());
                    initThread = new Thread(createFetchTask(forceRefresh));
                    initThread.start();
                    // Returns with the spinner still on; initHandler clears it when the fetch
                    // reports back.
                    return;
                }
            }

            // A swipe that starts no fetch would otherwise leave the spinner turning.
            if (forceRefresh) swipeRefresh.setRefreshing(false);

        }catch(Exception e){
            new ErrorLogger().logError(activity,
                    "WallpaperTab4","resume_threads",e.getMessage(),0,true,
                    activity.lifecycleState);
        }
    }

    private boolean checkSignIn(boolean forceRefresh) {
        try {
            String signInId = activity.userSession.isSignedIn() ? activity.userSession.getId() : "";
            // Signing out compares against "", so both signing in and signing out count as a
            // change.
            if (!lastSignInId.equals(signInId)) {
                reinitialize(forceRefresh);
                return false;
            }
            return true;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab4", "check_lastsigninid", e.getMessage(), 0, true, activity.lifecycleState);
            // On an error it returns true so the resume continues with the current state.
            return true;
        }
    }

    /**
     * Public. It stops both workers before touching anything, so no handler message can write the
     * previous user's data into the new state.
     */
    public void reinitialize(boolean forceRefresh){

        try{

            stopThreads();

            swipeRefresh.setRefreshing(true);
            // A new layout manager drops the old scroll position along with the old list.
            wallpaperList.setLayoutManager(activity.storageHelper.createLayoutManager());
            WallpaperTab4Adapter adapter = new WallpaperTab4Adapter(new ArrayList<>(),activity,WallpaperTabFragment2.this);
            wallpaperList.setAdapter(adapter);
            wallpaperList.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.GONE);

            // This also updates lastSignInId, so the checkSignIn inside the following
            // resumeThreads call passes and does not call reinitialize again.
            initializeSignInVar();

            resumeThreads(forceRefresh);

        }catch(Exception e){
            new ErrorLogger().logError(activity,
                    "WallpaperTab4","reinitialize",e.getMessage(),0,true,
                    activity.lifecycleState);
        }
    }

    private void stopThreads() {
        try{
            // Each thread is passed with the handler it reports to and the state whose running
            // flag it sets.
            ThreadHelper.stopThread(activity, initThread, initHandler, cacheState);
            ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadState.getRefreshState());
        }catch(Exception e){
            new ErrorLogger().logError(activity,
                    "WallpaperTab4","destroy_threads",e.getMessage(),0,true,
                    activity.lifecycleState);
        }
    }
}
