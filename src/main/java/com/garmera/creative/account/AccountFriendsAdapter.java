/*
 * Shows the current user's following list in a RecyclerView and, for users without the silver
 * premium, inserts a native ad row at every tenth position. Binding the last row can start
 * runnable_loadmorefollowing on a background thread. That thread posts to the server, parses the
 * JSON array, appends new users on the main thread, rewrites the following cache file, and reports
 * back to handler_loadmorefollowing with an action code. The running, failed and duplicated flags
 * and the last-result timestamp are read and written by both the main thread and that worker, and
 * together they decide whether another page may be requested. Ad rows request a Facebook native ad
 * first and fall back to a Google native ad when it errors; destroy releases the ads held in the
 * fields, the Picasso instance and any pending handler messages.
 */
package com.garmera.creative.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsPremium;
import com.garmera.creative.cls.ClsServerControl;
import com.garmera.creative.cls.user.ClsUser;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountFriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * List handed in by the activity; the adapter appends loaded pages to it and maps every user
     * row onto it through get_reallistposition.
     */
    private final List<ClsUser> list_user;
    private final AccountFriendsActivity accountfriendsactivity;
    /**
     * Asked on every count, view-type and position call; get_silver returning true removes all ad
     * rows.
     */
    private ClsPremium premium;
    /**
     * Adapter positions 10, 20, 30 and so on become ad rows when ads are shown; position 0 never
     * does.
     */
    private static final int SHOWPOSITIONAD = 10;
    private static final int VIEWTYPEUSER = 0;
    private static final int VIEWTYPEAD = 1;
    /**
     * running blocks a second load while one is in progress, failed makes the next qualifying bind
     * skip its load, and duplicated is set when the server returns a user already present.
     */
    private boolean running_loadmorefollowing, failed_loadmorefollowing, duplicated_loadmorefollowing;
    /**
     * Time in milliseconds of the last load that returned less than a full page; it starts at 0,
     * so the refresh-interval test in onBindViewHolder passes on the first load.
     */
    private long lastresult_loadmorefollowing;
    /**
     * Built in the constructor with an OkHttp downloader and shut down in destroy.
     */
    private Picasso picasso;
    /**
     * Overwritten by each ViewHolderAd construction, so destroy releases only the Facebook ad
     * created most recently.
     */
    private NativeAd nativeadfacebook;
    /**
     * Set by the Google fallback each time it inflates an ad view; destroy releases the last one
     * assigned.
     */
    private UnifiedNativeAdView adviewgoogle;

    //this handler wait the runnable run_loadmore to download other following list followerse and update the list in the activity
    private final Handler handler_loadmorefollowing= new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                // Starts as true and is cleared only when a load succeeded into a non-empty list,
                // so an error or an unexpected action leaves the next trigger marked as failed.
                failed_loadmorefollowing = true;

                switch(action) {

                    case 0:

                        if(list_user!=null && list_user.size()>0){

                            int followingsizebefore = bundle.getInt("followingsizebefore",0);

                            // A page with fewer new users than the scroll limit means the server
                            // has nothing more for now. Timestamping it makes onBindViewHolder
                            // wait for the refresh interval, or for a newer follower or edit
                            // refresh, before asking again.
                            if(list_user.size()-followingsizebefore < accountfriendsactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)){
                                lastresult_loadmorefollowing = System.currentTimeMillis();
                            }

                            failed_loadmorefollowing = false;

                        }

                        break;

                    case 1:

                        // A duplicate id makes the activity rebuild its following list through
                        // reinizialize_following instead of logging an error.
                        if(duplicated_loadmorefollowing) {
                            accountfriendsactivity.reinizialize_following();
                        } else{
                            new ClsError().add_error(accountfriendsactivity, "AccountFriendsAdapter", "handler_loadmorefollowing", "Handler received error from runnable", 1, true, accountfriendsactivity.activitystatus);
                        }
                }

                // Runs for every action so the RecyclerView is refreshed after each load,
                // including one that stopped at a duplicate.
                notifyDataSetChanged();

            } catch (Exception e) {
                new ClsError().add_error(accountfriendsactivity,"AccountFriendsAdapter", "handler_loadmorefollowing", e.getMessage(), 1,true, accountfriendsactivity.activitystatus);
            }

            super.handleMessage(msg);

        }

    };

    //this runnale connect to the server and download following list, get the following list sent and update following
    private final Runnable runnable_loadmorefollowing = new Runnable() {
        @Override
        public void run()  {

            Bundle bundle  = new Bundle();
            Message msg = Message.obtain();

            try {

                // Also set by onBindViewHolder before the thread starts; setting it here keeps it
                // true for the whole run.
                running_loadmorefollowing = true;
                // Cleared so that only a duplicate found during this run can decide the outcome
                // below.
                duplicated_loadmorefollowing = false;

                // When the list is null no message is sent, so the handler does not run for this
                // attempt.
                if(list_user!=null){

                    // Captured before loading, because add_loadedfollowing appends to list_user
                    // during run_loadmorefollowing; the handler subtracts this value to count the
                    // new users.
                    int followingsizebefore = list_user.size();

                    if(run_loadmorefollowing()){

                        bundle.putInt("action",0);
                        bundle.putInt("followingsizebefore",followingsizebefore);

                    } else {

                        // A plain failure is retried once after the configured sleep. A duplicate
                        // is not retried, because a second request would return the same overlap.
                        if(!duplicated_loadmorefollowing){

                            Thread.sleep(accountfriendsactivity.getResources().getInteger(R.integer.serverurl_sleep));

                            if(run_loadmorefollowing()){

                                bundle.putInt("action",0);
                                bundle.putInt("followingsizebefore",followingsizebefore);

                            } else {
                                bundle.putInt("action",1);
                            }

                        } else {
                            bundle.putInt("action",1);
                        }
                    }

                    msg.setData(bundle);
                    handler_loadmorefollowing.sendMessage(msg);

                }

            } catch (Exception e) {

                // Any exception, including an interrupted sleep, still reports action 1, so the
                // handler marks the load as failed and refreshes the view.
                bundle.putInt("action",1);
                msg.setData(bundle);
                handler_loadmorefollowing.sendMessage(msg);

                new ClsError().add_error(accountfriendsactivity,"AccountFriendsAdapter", "runnable_loadmorefollowing", e.getMessage(), 1, false, accountfriendsactivity.activitystatus);
            }

            // Outside the try, so the flag is cleared on the exception path too.
            running_loadmorefollowing = false;

        }
    };

    /**
     * Creates the premium checker and a Picasso instance used only by this adapter. Any exception
     * is logged, and the flags keep their Java defaults.
     */
    AccountFriendsAdapter(List<ClsUser> list_user, AccountFriendsActivity accountfriendsactivity) {

        this.list_user = list_user;
        this.accountfriendsactivity = accountfriendsactivity;

        try {

            premium = new ClsPremium(this.accountfriendsactivity);

            OkHttpClient built = new OkHttpClient();
            picasso = new Picasso.Builder(accountfriendsactivity).downloader(new OkHttp3Downloader(built)).build();

            running_loadmorefollowing = false;
            lastresult_loadmorefollowing = 0;
            failed_loadmorefollowing = false;
            duplicated_loadmorefollowing = false;

        } catch (Exception e) {
            new ClsError().add_error(accountfriendsactivity,"AccountFriendsAdapter", "AccountFriendsAdapter", e.getMessage(),0, true, accountfriendsactivity.activitystatus);
        }

    }

    //this function destroy the handler and the ads
    public void destroy() {

        try {

            // Removes queued results so the handler cannot call notifyDataSetChanged after the
            // screen is torn down.
            handler_loadmorefollowing.removeCallbacksAndMessages(null);

            if(nativeadfacebook!=null){
                nativeadfacebook.destroy();
            }

            if(adviewgoogle!=null){
                adviewgoogle.destroy();
            }

            if(picasso!=null){
                picasso.shutdown();
            }

        } catch (Exception e) {
            new ClsError().add_error(accountfriendsactivity,"AccountFriendsAdapter", "destroy", e.getMessage(),0, true, accountfriendsactivity.activitystatus);
        }

    }

    @Override
    public int getItemViewType(int position) {

        try {

            // Ads appear only when premium is not silver, and only at non-zero multiples of
            // SHOWPOSITIONAD. For example, positions 10 and 20 are ads, while 0, 9 and 21 are
            // users.
            if(!premium.get_silver() && position>0 && position%SHOWPOSITIONAD==0){
                return VIEWTYPEAD;
            }

        } catch (Exception e) {
            new ClsError().add_error(accountfriendsactivity,"AccountFriendsAdapter", "getItemViewType", e.getMessage(),0, true, accountfriendsactivity.activitystatus);
        }

        return VIEWTYPEUSER ;
    }

    /**
     * Converts an adapter position into a list_user index by subtracting the ad rows that come
     * before it. Position 15 has one ad before it and gives 14; position 21 has ads at 10 and 20
     * and gives 19. It is only meaningful for user rows.
     */
    private int get_reallistposition(int position) {

        int realposition = position;

        try {

            if(!premium.get_silver() && position>=SHOWPOSITIONAD){
                realposition = realposition - (realposition / SHOWPOSITIONAD);
            }

        } catch (Exception e) {
            new ClsError().add_error(accountfriendsactivity,"AccountFriendsAdapter", "get_reallistposition", e.getMessage(),0, true, accountfriendsactivity.activitystatus);
        }

        return realposition;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        try {

            View view;

            // Each ad holder starts its own ad request in its constructor, so a new request is
            // made only when RecyclerView creates an ad holder, not when it rebinds one.
            if(viewType == VIEWTYPEAD){
                view = LayoutInflater.from(accountfriendsactivity).inflate(R.layout.recycler_ad, parent, false);
                return new ViewHolderAd(view);
            }

            view = LayoutInflater.from(accountfriendsactivity).inflate(R.layout.recycler_user, parent, false);

            return new ViewHolder(view);

        } catch (Exception e) {
            new ClsError().add_error(accountfriendsactivity,"AccountFriendsAdapter", "onCreateViewHolder", e.getMessage(),0, true, accountfriendsactivity.activitystatus);
            return null;
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        try {

            // A load starts only if all of these hold: the last row is being bound; the list size
            // is an exact multiple of the scroll limit, because a short page means the end was
            // reached; no load of this adapter or initial load of the activity is running; and
            // either the refresh interval has passed since the last short result, or a follower or
            // edit refresh is newer than that result.
            if(position == getItemCount() - 1 && list_user.size() % accountfriendsactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)==0
                    && !running_loadmorefollowing
                    && !accountfriendsactivity.running_inizializefollowing
                    && (System.currentTimeMillis() - lastresult_loadmorefollowing > accountfriendsactivity.getResources().getInteger(R.integer.serverurl_refresh)
                    || accountfriendsactivity.userrefresh.get_lastfollowerrefresh() > lastresult_loadmorefollowing
                    || accountfriendsactivity.userrefresh.get_lasteditrefresh() > lastresult_loadmorefollowing) ){

                // After a failure, the next qualifying bind only clears failed, so the page is
                // requested again on the bind after that. While duplicated is set, no load starts
                // from here.
                if(!failed_loadmorefollowing && !duplicated_loadmorefollowing){
                    // Set before the thread starts, so a bind that happens before the worker runs
                    // cannot start a second load.
                    running_loadmorefollowing = true;
                    new Thread(runnable_loadmorefollowing).start();
                } else {
                    failed_loadmorefollowing = false;
                }
            }

            if (getItemViewType(position) == VIEWTYPEUSER) {

                ViewHolder viewholder = (ViewHolder) holder;
                // The adapter position already includes ad rows, so it is converted to a list_user
                // index before the lookup.
                ClsUser user_adapter = list_user.get(get_reallistposition(position));

                accountfriendsactivity.userutility.inizialize_picassophoto(user_adapter, picasso, viewholder.imageviewuser);
                viewholder.textviewuser.setText(accountfriendsactivity.userutility.get_publicname(user_adapter));
                viewholder.textviewnickname.setText(accountfriendsactivity.userutility.get_publicnickname(user_adapter));

                // Replaced on every bind, so a recycled row opens the user it currently shows.
                viewholder.layoutuser.setOnClickListener((View.OnClickListener) view -> {
                    try {

                        Bundle bundle = accountfriendsactivity.userutility.set_userbundle(user_adapter, null, false);
                        // Passes the activity's refresh time on to AuthorActivity together with
                        // the user bundle.
                        bundle.putLong("refresh", accountfriendsactivity.refresh_inizializefollowing);

                        Intent Author = new Intent(accountfriendsactivity, AuthorActivity.class);
                        Author.putExtras(bundle);
                        accountfriendsactivity.startActivity(Author);

                    } catch (Exception e) {
                        new ClsError().add_error(accountfriendsactivity,"AccountFriendsAdapter", "onClick", e.getMessage(), 2, true, accountfriendsactivity.activitystatus);
                    }
                });

            }

        } catch (Exception e) {
            new ClsError().add_error(accountfriendsactivity,"AccountFriendsAdapter", "onBindViewHolder", e.getMessage(),0, false, accountfriendsactivity.activitystatus);
        }

    }

    @Override
    public int getItemCount() {

        try {

            // Silver users skip the ad arithmetic and get exactly the list size.
            if(!premium.get_silver()){

                int latestadshow = list_user.size() - 1;

                if(latestadshow>=SHOWPOSITIONAD){
                    // One ad row is added at each multiple of SHOWPOSITIONAD that has at least one
                    // user after it; after the first block each ad follows SHOWPOSITIONAD - 1 users.
                    // For example, 25 users gives 25 + 23/9 = 27 rows,
                    // with ads at 10 and 20. Exactly 10 users gives 10 rows, so no ad ever ends
                    // the list. An empty list gives latestadshow -1 and 0 rows.
                    return list_user.size() + ((latestadshow - 1) / (SHOWPOSITIONAD - 1));
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(accountfriendsactivity,"AccountFriendsAdapter", "getItemCount", e.getMessage(),0, true, accountfriendsactivity.activitystatus);
        }

        return list_user.size();
    }

    private boolean run_loadmorefollowing()  {

        boolean resultloaded = false;

        try {

            if(list_user!=null && list_user.size()>0){

                // lastlimit is the number of users already held and acts as the server offset, so
                // each request asks for the page after the last loaded user, with limit users per
                // page.
                String parameter = "control=" + Uri.encode(new ClsServerControl(accountfriendsactivity).get_control())
                        + accountfriendsactivity.SERVERPOST_FOLLOWING
                        + "&lastlimit=" + list_user.size()
                        + "&limit=" + accountfriendsactivity.getResources().getInteger(R.integer.serverurl_scrolllimit);

                HttpURLConnection urlconnection = (HttpURLConnection) new URL(accountfriendsactivity.SERVERURL_FOLLOWING).openConnection();
                urlconnection.setConnectTimeout(accountfriendsactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlconnection.setReadTimeout(accountfriendsactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlconnection.setDoInput(true);
                urlconnection.setDoOutput(true);
                urlconnection.setRequestMethod("POST");

                // The finally block disconnects on every path. Stream or parse exceptions still
                // reach the outer catch, which logs them and returns false.
                try {
                OutputStreamWriter outputstreamwriter = new OutputStreamWriter(urlconnection.getOutputStream());
                outputstreamwriter.write(parameter);
                outputstreamwriter.flush();
                outputstreamwriter.close();

                BufferedReader bufferedreader = new BufferedReader((new InputStreamReader(urlconnection.getInputStream())));
                StringBuilder stringbuilder = new StringBuilder();
                String jsonstring;

                while ((jsonstring = bufferedreader.readLine()) != null) {
                    stringbuilder.append(jsonstring);
                }

                bufferedreader.close();
                urlconnection.disconnect();

                // This is true only when the whole array was appended without a duplicate; an
                // empty or unparsable body gives false.
                resultloaded = loadmore_followingjsonarray(stringbuilder.toString());

                // The cache file is rewritten only after a fully successful page, so a partial
                // load stopped by a duplicate is not written.
                if(resultloaded){
                    update_cachefollowing();
                }
                } finally {
                    urlconnection.disconnect();
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(accountfriendsactivity,"AccountFriendsAdapter", "run_loadmorefollowing", e.getMessage(), 1, false, accountfriendsactivity.activitystatus);
        }

        return resultloaded;
    }

    /**
     * Converts each array element to a user and stops at the first id already present in list_user
     * or earlier in this page. For example, with A and B held and a response of C, B, D, only C is
     * appended, duplicated is set and the method returns false. An empty array "[]" appends
     * nothing and returns true.
     */
    private boolean loadmore_followingjsonarray(String jsonstring)  {

        try {

            if(list_user!=null && jsonstring!=null && !jsonstring.isEmpty()){

                JSONArray jsonarray = new JSONArray(jsonstring);
                List<ClsUser> list_loaded = new ArrayList<>();

                for (int index = 0; index < jsonarray.length(); index++) {

                    JSONObject object = jsonarray.getJSONObject(index);
                    ClsUser user_lastobject = accountfriendsactivity.userutility.get_userjson(object);

                    for(int i = 0; i< list_user.size(); i++){
                        if(list_user.get(i).get_id().equals(user_lastobject.get_id())){
                            duplicated_loadmorefollowing = true;
                            break;
                        }
                    }

                    // Catches repeats inside the same response, which the list_user check above
                    // cannot see because nothing is appended until the end.
                    for(ClsUser user_loaded : list_loaded){
                        if(user_loaded.get_id().equals(user_lastobject.get_id())){
                            duplicated_loadmorefollowing = true;
                        }
                    }

                    // Users read before the duplicate are still appended, so the part of the page
                    // that is valid is kept.
                    if(duplicated_loadmorefollowing){
                        add_loadedfollowing(list_loaded);
                        return false;
                    }

                    list_loaded.add(user_lastobject);

                }

                add_loadedfollowing(list_loaded);
                return true;

            }

        } catch (Exception e) {
            new ClsError().add_error(accountfriendsactivity,"AccountFriendsAdapter", "loadmore_followingjsonarray", e.getMessage(), 1, false, accountfriendsactivity.activitystatus);
        }

        return false;
    }

    // Appends the loaded users and refreshes the adapter on the main thread, waiting until done.
    private void add_loadedfollowing(List<ClsUser> list_loaded) throws Exception {
        // list_user is changed on the main thread because RecyclerView reads it there. task.get
        // blocks the worker until the append finishes, so the size check in the handler sees the
        // new users, and any failure in the task is rethrown to the caller.
        FutureTask<Void> task = new FutureTask<>(() -> {
            list_user.addAll(list_loaded);
            notifyDataSetChanged();
            return null;
        });
        new Handler(Looper.getMainLooper()).post(task);
        task.get();
    }

    /**
     * Serialises the entire current list, not just the new page, into one JSON array. It replaces
     * the following cache file, creating the cache folder first if it does not exist.
     */
    private void update_cachefollowing() {

        try {

            // Shares a flag with the activity, so this write is skipped while the activity reports
            // one in progress.
            if(!accountfriendsactivity.running_updatecachefollowing){
                accountfriendsactivity.running_updatecachefollowing = true;

                if(list_user!=null){

                    JSONArray array = new JSONArray();

                    for(int i=0; i<list_user.size(); i++){
                        array.put(accountfriendsactivity.userutility.set_userjson(list_user.get(i)));
                    }

                    File directory = new File(accountfriendsactivity.CACHEFOLDERPATH_USER);
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }

                    File file = new File(accountfriendsactivity.CACHEFILEPATH_USERFOLLOWING);
                    // The old file is deleted so that createNewFile succeeds and the array is
                    // written to an empty file.
                    if (file.exists()) {
                        file.delete();
                    }

                    if (file.createNewFile()){
                        FileOutputStream fileoutputstream = new FileOutputStream(file);
                        OutputStreamWriter OutputStreamWriter = new OutputStreamWriter(fileoutputstream);
                        OutputStreamWriter.append(array.toString());
                        OutputStreamWriter.close();
                        fileoutputstream.flush();
                        fileoutputstream.close();
                    }

                }

                accountfriendsactivity.running_updatecachefollowing = false;
            }

        } catch (Exception e) {
            new ClsError().add_error(accountfriendsactivity,"AccountFriendsAdapter", "update_cachepost", e.getMessage(), 1, false, accountfriendsactivity.activitystatus);
        }

    }

    public class  ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout layoutuser;
        private ImageView imageviewuser;
        private TextView textviewuser;
        private TextView textviewnickname;

        /**
         * Looks up the row views once, so onBindViewHolder can set them without searching again.
         */
        private ViewHolder (View view){
            super(view);

            try {

                layoutuser = view.findViewById(R.id.layoutuser_community);
                imageviewuser = view.findViewById(R.id.imageviewuser_post);
                textviewuser = view.findViewById(R.id.textviewuser_post);
                textviewnickname = view.findViewById(R.id.textviewusernick_post);

            } catch (Exception e) {
                new ClsError().add_error(accountfriendsactivity,"AccountFriendsAdapter", "ViewHolder", e.getMessage(), 0, false, accountfriendsactivity.activitystatus);
            }

        }

    }

    /**
     * Loads an ad into its row when the holder is created. Facebook is tried first; on its error,
     * the Facebook layout is hidden and a Google unified native ad is requested into the frame. If
     * that fails too, the frame is hidden as well.
     */
    public class  ViewHolderAd extends RecyclerView.ViewHolder {

        ViewHolderAd(View view){
            super(view);

            try {

                NativeAdLayout nativeadlayoutfacebook = view.findViewById(R.id.nativeadlayoutfacebook_ad);
                FrameLayout framelayoutgoogle = view.findViewById(R.id.framelayoutgoogle_ad);

                // Initialises the Facebook SDK before the NativeAd below is created and loaded.
                AudienceNetworkAds.initialize(accountfriendsactivity);

                //0. init native
                nativeadfacebook = new NativeAd(accountfriendsactivity, accountfriendsactivity.getResources().getString(R.string.facebook_native));

                //2. create listener
                NativeAdListener nativeadlistener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        try {

                            // Hidden before the fallback request, so the row never shows an empty
                            // Facebook container while the Google ad loads.
                            nativeadlayoutfacebook.setVisibility(View.GONE);

                            AdLoader.Builder builder = new AdLoader.Builder(accountfriendsactivity, accountfriendsactivity.getResources().getString(R.string.nativeadvanced))
                                    .forUnifiedNativeAd(
                                        unifiedNativeAd -> {
                                                try {

                                                    LayoutInflater inflater = LayoutInflater.from(accountfriendsactivity);
                                                    // Inflated with the frame as its parent to get
                                                    // layout parameters but not attached; it is added
                                                    // below only after removeAllViews, so repeated loads
                                                    // do not stack views.
                                                    adviewgoogle = (UnifiedNativeAdView)inflater.inflate(R.layout.recycler_nativeadgoogle_compact,framelayoutgoogle, false);

                                                    adviewgoogle.setIconView(adviewgoogle.findViewById(R.id.imageviewicon_nativeadgoogle_compact));
                                                    adviewgoogle.setHeadlineView(adviewgoogle.findViewById(R.id.textviewheadline_nativeadgoogle_compact));
                                                    adviewgoogle.setBodyView(adviewgoogle.findViewById(R.id.textviewbody_nativeadgoogle_compact));

                                                    // A placeholder drawable fills the icon slot when
                                                    // the ad supplies no icon.
                                                    if(unifiedNativeAd.getIcon() != null){
                                                        ((ImageView)adviewgoogle.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
                                                    } else {
                                                        ((ImageView)adviewgoogle.getIconView()).setImageResource(R.drawable.ic_no_wallpaper);
                                                    }
                                                    ((TextView) adviewgoogle.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
                                                    // The body view is hidden when the ad has no body
                                                    // text, so it takes no space.
                                                    if(unifiedNativeAd.getBody()!=null){
                                                        ((TextView) adviewgoogle.getBodyView()).setText(unifiedNativeAd.getBody());
                                                        adviewgoogle.getBodyView().setVisibility(View.VISIBLE);
                                                    } else {
                                                        adviewgoogle.getBodyView().setVisibility(View.GONE);
                                                    }

                                                    // Called after the icon, headline and body views are
                                                    // assigned, so the SDK registers the views that are
                                                    // already set.
                                                    adviewgoogle.setNativeAd(unifiedNativeAd);

                                                    framelayoutgoogle.removeAllViews();
                                                    framelayoutgoogle.addView(adviewgoogle);

                                                    framelayoutgoogle.setVisibility(View.VISIBLE);

                                                } catch (Exception e) {
                                                    new ClsError().add_error(accountfriendsactivity,"AccountFriendsAdapter", "onUnifiedNativeAdLoaded", e.getMessage(), 0, false, accountfriendsactivity.activitystatus);
                                                }
                                        });

                            AdLoader adloader = builder.withAdListener(
                                    new AdListener() {
                                        @Override
                                        public void onAdFailedToLoad(LoadAdError loadadError) {
                                            try {

                                                // With the Facebook layout already hidden, this
                                                // collapses the ad row completely.
                                                framelayoutgoogle.setVisibility(View.GONE);

                                            } catch (Exception e) {
                                                new ClsError().add_error(accountfriendsactivity,"AccountFriendsAdapter", "onAdFailedToLoad", e.getMessage(), 0, false, accountfriendsactivity.activitystatus);
                                            }

                                        }
                                    })
                                    .build();
                            adloader.loadAd(new AdRequest.Builder().build());

                        } catch (Exception e) {
                            new ClsError().add_error(accountfriendsactivity,"AccountFriendsAdapter", "onError", e.getMessage(), 0, false, accountfriendsactivity.activitystatus);
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        try {

                            // Compared with the adapter-wide field, which the most recently
                            // constructed ad holder sets; a callback for any other ad hides this
                            // layout instead of filling it.
                            if (nativeadfacebook == ad) {

                                // Unregister last ad
                                nativeadfacebook.unregisterView();

                                // Add the Ad view into the ad container.
                                LayoutInflater inflater = LayoutInflater.from(accountfriendsactivity);

                                // Inflated with the ad layout as its parent for layout parameters,
                                // then added explicitly on the next line.
                                LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.recycler_nativeadfacebook_compact, nativeadlayoutfacebook, false);
                                nativeadlayoutfacebook.addView(adView);

                                // Create native UI using the ad metadata.
                                ImageView imageviewiconad = adView.findViewById(R.id.imageviewicon_nativeadfacebook_compact);

                                TextView textviewadvertiser = adView.findViewById(R.id.textviewadvertiser_nativeadfacebook_compact);
                                TextView textviewbody = adView.findViewById(R.id.textviewbody_nativeadfacebook_compact);

                                // Set the Text.
                                if(nativeadfacebook.getAdvertiserName()!=null){
                                    textviewadvertiser.setText(nativeadfacebook.getAdvertiserName());
                                } else {
                                    // Set to an empty string, so an advertiser name left from an
                                    // earlier ad is not shown.
                                    textviewadvertiser.setText("");
                                }

                                // The body view is hidden when there is no body text and shown
                                // again when there is.
                                if(nativeadfacebook.getAdBodyText()!=null) {
                                    textviewbody.setText(nativeadfacebook.getAdBodyText());
                                    textviewbody.setVisibility(View.VISIBLE);
                                } else {
                                    textviewbody.setVisibility(View.GONE);
                                }

                                // Register the advertiser name to listen for clicks.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(textviewadvertiser);

                                // The inflated view is registered with no media view and the icon
                                // image. Only the advertiser name is passed as clickable.
                                nativeadfacebook.registerViewForInteraction(adView, null, imageviewiconad, clickableViews);

                                nativeadlayoutfacebook.setVisibility(View.VISIBLE);

                            } else {
                                nativeadlayoutfacebook.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            new ClsError().add_error(accountfriendsactivity,"AccountFriendsAdapter", "onAdLoaded", e.getMessage(), 0, false, accountfriendsactivity.activitystatus);
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }

                };

                // The listener is attached through the load config, so every callback above comes
                // from this single loadAd call.
                NativeAdBase.NativeLoadAdConfig adconfig = nativeadfacebook.buildLoadAdConfig().withAdListener(nativeadlistener).build();

                //3 load ad
                nativeadfacebook.loadAd(adconfig);

            } catch (Exception e) {
                new ClsError().add_error(accountfriendsactivity,"AccountFriendsAdapter", "ViewHolderAd", e.getMessage(), 0, true, accountfriendsactivity.activitystatus);
            }

        }

    }

}
