/*
 * Shows a list of users, here followers, as scrolling rows, and puts a native ad row at every
 * tenth position unless the account has the silver premium level. Binding the last row can start a
 * worker thread that POSTs for the next page, using the current list size as the offset. The new
 * users are added to the list on the UI thread, the whole list is written to a JSON cache file,
 * and a main-looper handler then records whether the end was reached or hands a duplicate result
 * to the activity. The running, failed, duplicated and lastresult fields are shared by the binding
 * code, the worker and the handler, and together decide whether another page may be requested. Ad
 * rows load a Facebook native ad and fall back to a Google one, and destroy() must run when the
 * screen goes away.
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
import java.util.concurrent.CountDownLatch;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows map to list indexes through getItemViewType, get_reallistposition and getItemCount, and all
 * three must use the same ad spacing or user rows will point at the wrong index.
 */
public class AccountFansAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the same list object the activity passed in, so users added here also appear in the
     * activity's list. It is only added to on the UI thread, while the worker thread reads its
     * size and contents.
     */
    private final List<ClsUser> list_user;

    /**
     * Java sets up the handler and runnable fields before this body runs. Setting lastresult to 0
     * means the first bind of the last row passes the refresh-interval test. If creating the
     * premium checker or Picasso throws, the error is reported and those fields stay null.
     */
    AccountFansAdapter(List<ClsUser> list_user, AccountFansActivity accountfansactivity) {
        this.list_user = list_user;
        this.accountfansactivity = accountfansactivity;

        try {
            this.premium = new ClsPremium(accountfansactivity);

            OkHttpClient client = new OkHttpClient();
            // Picasso loads each user's photo in onBindViewHolder, fetching images through an
            // OkHttp client.
            this.picasso = new Picasso.Builder(accountfansactivity).downloader(new OkHttp3Downloader(client)).build();

            this.running_loadmorefollower = false;
            this.lastresult_loadmorefollower = 0;
            this.failed_loadmorefollower = false;
            this.duplicated_loadmorefollower = false;
        }
        catch(Exception e) {
            new ClsError().add_error(accountfansactivity, "AccountFansAdapter", "AccountFansAdapter", e.getMessage(), 0, true, accountfansactivity.activitystatus);
        }
    }

    private final AccountFansActivity accountfansactivity;
    private ClsPremium premium;
    private Picasso picasso;

    /**
     * Set in onBindViewHolder before the thread starts and cleared by the runnable when it ends,
     * so binding the last row again cannot start a second request.
     */
    private boolean running_loadmorefollower;
    /**
     * Time of the last load that returned fewer users than the scroll limit, which means the end
     * of the list was reached. No new load starts until the refresh interval passes or the
     * activity reports a newer refresh.
     */
    private long lastresult_loadmorefollower;
    /**
     * The handler sets this unless a load added users. While it is set, the next qualifying bind
     * clears it instead of loading, so each failure skips one attempt.
     */
    private boolean failed_loadmorefollower;
    /**
     * Set by loadmore_followerjsonarray when the server returns a user whose id is already
     * present. It is cleared only when the runnable starts, and the bind code will not start a
     * runnable while it is set.
     */
    private boolean duplicated_loadmorefollower;
    /**
     * Runs on the main looper, so the result of a worker run is handled where the adapter may be
     * refreshed.
     */
    private final Handler handler_loadmorefollower = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                Bundle bundlepost = msg.getData();

                int action = bundlepost.getInt("action");
                int followersizebefore;

                // The flag starts as true and is cleared only by a successful load that leaves a
                // non-empty list, so action 1 and exceptions both leave it set.
                failed_loadmorefollower = true;

                switch (action) {
                    case 0:
                        if(list_user != null && list_user.size() > 0) {
                            //verifica se il numero di utenti caricati è minore al server url limit (quindi fine utenti)
                            followersizebefore = bundlepost.getInt("followersizebefore");
                            // Example with a scroll limit of 20: 40 users before and 52 after
                            // gives 12 < 20, so the end is reached and the time is recorded. With
                            // 60 after, 20 is not less than 20, so more pages may follow.
                            if(list_user.size() - followersizebefore < accountfansactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))
                                lastresult_loadmorefollower = System.currentTimeMillis();

                            failed_loadmorefollower = false;
                        }
                        break;
                    case 1:
                        // A duplicate is passed to the activity's reinizialize_follower; any other
                        // failure is only reported.
                        if(duplicated_loadmorefollower)
                            accountfansactivity.reinizialize_follower();
                        else
                            new ClsError().add_error(accountfansactivity, "AccountFansAdapter", "handler_loadmorefollower", "Handler received error from runnable", 1, true, accountfansactivity.activitystatus);
                        break;
                }

                // Runs for both actions, so row count and ad positions are recomputed from the
                // current list size.
                notifyDataSetChanged();
            }
            catch(Exception e) {
                new ClsError().add_error(accountfansactivity, "AccountFansAdapter", "handler_loadmorefollower", e.getMessage(), 1, true, accountfansactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Runs on the thread started in onBindViewHolder and does blocking network work; results reach
     * the UI only through the handler and add_followeruithread.
     */
    private final Runnable runnable_loadmorefollower = new Runnable() {

        @Override
        public void run() {
            Bundle bundlepost = new Bundle();
            Message messagepost = Message.obtain();
            int action;
            int followersizebefore;

            try {
                running_loadmorefollower = true;

                // Cleared before any request, so only a duplicate found in this run decides the
                // outcome.
                duplicated_loadmorefollower = false;
                if(list_user != null) {
                    // Read before the request because the list grows during run_loadmorefollower.
                    // The handler subtracts this value from the new size to learn how many users
                    // were added.
                    followersizebefore = list_user.size();

                    if(run_loadmorefollower()) {
                        action = 0;
                        bundlepost.putInt("followersizebefore", followersizebefore);
                    }
                    else {
                        // A duplicate is not retried. Other failures get one more try after the
                        // configured sleep, so each run makes at most two requests.
                        if(!duplicated_loadmorefollower) {
                            //ritenta dopo un tempo sleep
                            Thread.sleep(accountfansactivity.getResources().getInteger(R.integer.serverurl_sleep));
                            if(run_loadmorefollower()) {
                                action = 0;
                                bundlepost.putInt("followersizebefore", followersizebefore);
                            }
                            else
                                action = 1;
                        }
                        else
                            action = 1;
                    }

                    bundlepost.putInt("action", action);
                    messagepost.setData(bundlepost);
                    // Sending the message hands the result to handler_loadmorefollower on the main
                    // thread.
                    handler_loadmorefollower.sendMessage(messagepost);
                }
            }
            catch(Exception e) {
                // An exception, including an interrupted sleep, still posts action 1 so the
                // handler records a failure. If list_user is null, no message is sent at all.
                bundlepost.putInt("action", 1);
                messagepost.setData(bundlepost);
                handler_loadmorefollower.sendMessage(messagepost);
                new ClsError().add_error(accountfansactivity, "AccountFansAdapter", "runnable_loadmorefollower", e.getMessage(), 1, false, accountfansactivity.activitystatus);
            }

            // Cleared after the message is sent, so the handler may run before or after this flag
            // drops.
            running_loadmorefollower = false;
        }
    };

    /**
     * Dropping queued messages keeps the handler from touching the adapter after the screen is
     * gone. Every Facebook ad object and the Google ad view are released here.
     */
    public void destroy() {
        try {
            handler_loadmorefollower.removeCallbacksAndMessages(null);

            // Holds the ad of every ad holder created so far, not only the one in
            // nativeadfacebook.
            for(NativeAd nativead : list_nativeadfacebook)
                nativead.destroy();

            // The field holds only the most recently loaded Google ad view.
            if(adviewgoogle != null)
                adviewgoogle.destroy();
        }
        catch(Exception e) {
            new ClsError().add_error(accountfansactivity, "AccountFansAdapter", "destroy", e.getMessage(), 0, true, accountfansactivity.activitystatus);
        }
    }

    private static final int VIEWTYPEUSER = 0;
    private static final int VIEWTYPEAD = 1;

    /**
     * Rows 10, 20, 30 and so on hold ads; row 0 never does.
     */
    private static final int SHOWPOSITIONAD = 10;
    /**
     * Every new ad holder overwrites this field; each listener compares against its own captured
     * reference instead.
     */
    private NativeAd nativeadfacebook;
    private final List<NativeAd> list_nativeadfacebook = new ArrayList<>();
    private UnifiedNativeAdView adviewgoogle;

    @Override
    public int getItemViewType(int position) {
        try {
            // Silver accounts get no ad rows, so every row is a user. Otherwise row 20 is an ad
            // and row 5 is a user.
            if(!premium.get_silver()) {
                if(position > 0 && position % SHOWPOSITIONAD == 0)
                    return VIEWTYPEAD;
            }
        }
        catch(Exception e) {
            new ClsError().add_error(accountfansactivity, "AccountFansAdapter", "getItemViewType", e.getMessage(), 0, true, accountfansactivity.activitystatus);
        }

        return VIEWTYPEUSER;
    }

    /**
     * Turns an adapter row into a list index by subtracting the number of ad rows before it. Row
     * 11 becomes 10 and row 21 becomes 21 - 2 = 19; rows below 10 stay the same. Only user rows
     * are passed in.
     */
    private int get_reallistposition(int position) {
        try {
            if(!premium.get_silver()) {
                if(position >= SHOWPOSITIONAD)
                    position = position - (position / SHOWPOSITIONAD);
            }
        }
        catch(Exception e) {
            new ClsError().add_error(accountfansactivity, "AccountFansAdapter", "get_reallistposition", e.getMessage(), 0, true, accountfansactivity.activitystatus);
        }

        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        try {
            // Each view type gets its own layout; any unknown type is treated as a user row.
            switch(viewType) {
                case VIEWTYPEAD:
                    View viewerad = LayoutInflater.from(accountfansactivity).inflate(R.layout.recycler_ad, parent, false);
                    return new ViewHolderAd(viewerad);
                case VIEWTYPEUSER:
                default:
                    View vieweruser = LayoutInflater.from(accountfansactivity).inflate(R.layout.recycler_user, parent, false);
                    return new ViewHolder(vieweruser);
            }
        }
        catch(Exception e) {
            new ClsError().add_error(accountfansactivity, "AccountFansAdapter", "onCreateViewHolder", e.getMessage(), 0, true, accountfansactivity.activitystatus);
            // If inflation throws, the error is reported and null is returned.
            return null;
        }
    }

    /**
     * Each ad holder loads its own Facebook native ad when created and falls back to a Google
     * native ad if that fails. Every new holder overwrites the shared nativeadfacebook field and
     * adds its ad to list_nativeadfacebook, which destroy() releases.
     */
    public class ViewHolderAd extends RecyclerView.ViewHolder {
        /**
         * The ad starts loading as soon as the holder is created. onBindViewHolder does nothing
         * for ad rows, so a recycled holder keeps the ad it loaded first.
         */
        ViewHolderAd(View view) {
            super(view);

            try {
                NativeAdLayout nativeadlayoutfacebook = view.findViewById(R.id.nativeadlayoutfacebook_ad);
                FrameLayout framelayoutgoogle = view.findViewById(R.id.framelayoutgoogle_ad);

                // The Facebook SDK is initialised before each ad object is created.
                AudienceNetworkAds.initialize(accountfansactivity);
                nativeadfacebook = new NativeAd(accountfansactivity, accountfansactivity.getResources().getString(R.string.facebook_native));
                // Gives the listener a fixed reference to this holder's ad, because the shared
                // field will be replaced by later holders.
                final NativeAd nativeadholder = nativeadfacebook;
                list_nativeadfacebook.add(nativeadholder);

                NativeAdListener nativeadlistener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        try {
                            // Native ad failed to load
                            nativeadlayoutfacebook.setVisibility(View.GONE);

                            // Runs only when the Facebook load fails, first hiding its container
                            // and then requesting a Google native ad with the unit id from
                            // resources.
                            AdLoader.Builder builder = new AdLoader.Builder(accountfansactivity, accountfansactivity.getResources().getString(R.string.nativeadvanced));
                            builder.forUnifiedNativeAd(
                                    unifiedNativeAd -> {
                                        try {
                                            LayoutInflater inflater = LayoutInflater.from(accountfansactivity);
                                            // Inflated without attaching, and stored in the shared
                                            // field, so a newer Google ad replaces the older one
                                            // there.
                                            adviewgoogle = (UnifiedNativeAdView) inflater.inflate(R.layout.recycler_nativeadgoogle_compact, framelayoutgoogle, false);

                                            // Set the icon, headline and body views.
                                            adviewgoogle.setIconView(adviewgoogle.findViewById(R.id.imageviewicon_nativeadgoogle_compact));
                                            adviewgoogle.setHeadlineView(adviewgoogle.findViewById(R.id.textviewheadline_nativeadgoogle_compact));
                                            adviewgoogle.setBodyView(adviewgoogle.findViewById(R.id.textviewbody_nativeadgoogle_compact));

                                            // Uses a built-in drawable when the ad has no icon, so
                                            // the icon view never shows a recycled image.
                                            if(unifiedNativeAd.getIcon() != null)
                                                ((ImageView)adviewgoogle.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
                                            else
                                                ((ImageView)adviewgoogle.getIconView()).setImageResource(R.drawable.ic_no_wallpaper);

                                            ((TextView)adviewgoogle.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

                                            if(unifiedNativeAd.getBody() != null) {
                                                ((TextView) adviewgoogle.getBodyView()).setText(unifiedNativeAd.getBody());
                                                adviewgoogle.getBodyView().setVisibility(View.VISIBLE);
                                            }
                                            else
                                                adviewgoogle.getBodyView().setVisibility(View.GONE);

                                            // The asset views are registered before setNativeAd
                                            // links the ad to them. removeAllViews then leaves
                                            // exactly one ad view in the frame.
                                            adviewgoogle.setNativeAd(unifiedNativeAd);
                                            framelayoutgoogle.removeAllViews();
                                            framelayoutgoogle.addView(adviewgoogle);
                                            framelayoutgoogle.setVisibility(View.VISIBLE);
                                        }
                                        catch(Exception e) {
                                            new ClsError().add_error(accountfansactivity, "AccountFansAdapter", "onUnifiedNativeAdLoaded", e.getMessage(), 0, false, accountfansactivity.activitystatus);
                                        }

                            });

                            // If the Google ad also fails, its frame is hidden too, so the row
                            // shows no ad content.
                            AdLoader adLoader = builder.withAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    // Hide the Google ad container
                                    try {
                                        framelayoutgoogle.setVisibility(View.GONE);
                                    }
                                    catch(Exception e) {
                                        new ClsError().add_error(accountfansactivity, "AccountFansAdapter", "onAdFailedToLoad", e.getMessage(), 0, false, accountfansactivity.activitystatus);
                                    }
                                }
                            }).build();

                            adLoader.loadAd(new AdRequest.Builder().build());
                        }
                        catch(Exception e) {
                            new ClsError().add_error(accountfansactivity, "AccountFansAdapter", "onError", e.getMessage(), 0, false, accountfansactivity.activitystatus);
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        try {
                            // Native ad is loaded and ready to be displayed
                            if (nativeadholder != ad) {
                                // Loaded ad is not the current one
                                nativeadlayoutfacebook.setVisibility(View.GONE);
                                return;
                            }

                            // Unregister last ad
                            nativeadholder.unregisterView();

                            LayoutInflater nativeadinflaterfacebook = LayoutInflater.from(accountfansactivity);
                            LinearLayout nativeadlinearlayoutfacebook = (LinearLayout) nativeadinflaterfacebook.inflate(R.layout.recycler_nativeadfacebook_compact, nativeadlayoutfacebook, false);
                            // The compact layout is added under the Facebook container before its
                            // child views are looked up.
                            nativeadlayoutfacebook.addView(nativeadlinearlayoutfacebook);

                            ImageView nativeadiconfacebook = nativeadlinearlayoutfacebook.findViewById(R.id.imageviewicon_nativeadfacebook_compact);
                            TextView nativeadtextadvertisefacebook = nativeadlinearlayoutfacebook.findViewById(R.id.textviewadvertiser_nativeadfacebook_compact);
                            TextView nativeadtextbodyfacebook = nativeadlinearlayoutfacebook.findViewById(R.id.textviewbody_nativeadfacebook_compact);

                            // Set the Text.
                            if (nativeadholder.getAdvertiserName() != null)
                                nativeadtextadvertisefacebook.setText(nativeadholder.getAdvertiserName());
                            else
                                nativeadtextadvertisefacebook.setText("");

                            // The body text is hidden when the ad has none; the advertiser text is
                            // set to an empty string instead.
                            if (nativeadholder.getAdBodyText() != null) {
                                nativeadtextbodyfacebook.setText(nativeadholder.getAdBodyText());
                                nativeadtextbodyfacebook.setVisibility(View.VISIBLE);
                            }
                            else
                                nativeadtextbodyfacebook.setVisibility(View.GONE);

                            // Register the advertiser view as clickable, with the icon view
                            List<View> clickableViews = new ArrayList<>();
                            // Only the advertiser text is clickable. The icon is passed separately
                            // as the ad's icon view, and null is passed for the media view.
                            clickableViews.add(nativeadtextadvertisefacebook);

                            nativeadholder.registerViewForInteraction(nativeadlinearlayoutfacebook, null, nativeadiconfacebook, clickableViews);
                            nativeadlayoutfacebook.setVisibility(View.VISIBLE);
                        }
                        catch(Exception e) {
                            new ClsError().add_error(accountfansactivity, "AccountFansAdapter", "onAdLoaded", e.getMessage(), 0, false, accountfansactivity.activitystatus);
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                };

                // The listener is attached through the load config. loadAd returns at once, and
                // the callbacks above run later.
                NativeAdBase.NativeLoadAdConfig nativeadconfig = nativeadfacebook.buildLoadAdConfig().withAdListener(nativeadlistener).build();
                nativeadfacebook.loadAd(nativeadconfig);
            }
            catch(Exception e) {
                new ClsError().add_error(accountfansactivity, "AccountFansAdapter", "ViewHolderAd", e.getMessage(), 0, true, accountfansactivity.activitystatus);
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout layoutuser;
        private ImageView imageviewuser;
        private TextView textviewuser;
        private TextView textviewnickname;

        private ViewHolder(View view) {
            super(view);

            try {
                // These ids are looked up in the recycler_user layout inflated by
                // onCreateViewHolder.
                this.layoutuser = view.findViewById(R.id.layoutuser_community);
                this.imageviewuser = view.findViewById(R.id.imageviewuser_post);
                this.textviewuser = view.findViewById(R.id.textviewuser_post);
                this.textviewnickname = view.findViewById(R.id.textviewusernick_post);
            }
            catch(Exception e) {
                new ClsError().add_error(accountfansactivity, "AccountFansAdapter", "ViewHolder", e.getMessage(), 0, false, accountfansactivity.activitystatus);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        try {
            // Only binding the last row can start a load. A list size that is an exact multiple of
            // the scroll limit suggests the last page was full; with a limit of 20, 40 users may
            // load more but 47 will not. No load starts while one is running or while the activity
            // is setting up its list.
            if (position == getItemCount() - 1) {
                if (list_user.size() % accountfansactivity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0 && !running_loadmorefollower && !accountfansactivity.running_inizializefollower) {
                    //aggiorna automaticamente i follower
                    if((System.currentTimeMillis() - lastresult_loadmorefollower) > accountfansactivity.getResources().getInteger(R.integer.serverurl_refresh) ||
                            accountfansactivity.userrefresh.get_lastfollowerrefresh() > lastresult_loadmorefollower ||
                            accountfansactivity.userrefresh.get_lasteditrefresh() > lastresult_loadmorefollower) {
                        // After a failure this bind only clears the flag, so the next bind of the
                        // last row can try again. A set duplicate flag blocks the load here.
                        if (!failed_loadmorefollower && !duplicated_loadmorefollower) {
                            // Set before the thread starts, so a bind that follows before the
                            // runnable runs sees a load already in progress.
                            running_loadmorefollower = true;
                            new Thread(runnable_loadmorefollower).start();
                        }
                        else
                            failed_loadmorefollower = false;
                    }
                }
            }

            if(getItemViewType(position) == VIEWTYPEUSER) {
                ViewHolder viewholder = (ViewHolder) holder;
                // Ad rows skip this block; user rows are mapped past the ad rows before reading
                // the list.
                final ClsUser user = this.list_user.get(get_reallistposition(position));

                accountfansactivity.userutility.inizialize_picassophoto(user, picasso, viewholder.imageviewuser);

                viewholder.textviewuser.setText(accountfansactivity.userutility.get_publicname(user));
                viewholder.textviewnickname.setText(accountfansactivity.userutility.get_publicnickname(user));

                viewholder.layoutuser.setOnClickListener(v -> {
                    try {
                        Bundle bundle = accountfansactivity.userutility.set_userbundle(user, null, false);
                        // The activity's refresh time is added to the user bundle before
                        // AuthorActivity is opened.
                        bundle.putLong("refresh", accountfansactivity.refresh_inizializefollower);

                        Intent intent = new Intent(accountfansactivity, AuthorActivity.class);
                        intent.putExtras(bundle);
                        accountfansactivity.startActivity(intent);
                    }
                    catch (Exception e) {
                        new ClsError().add_error(accountfansactivity, "AccountFansAdapter", "onClick", e.getMessage(), 2, true, accountfansactivity.activitystatus);
                    }
                });
            }
        }
        catch(Exception e) {
            new ClsError().add_error(accountfansactivity, "AccountFansAdapter", "onBindViewHolder", e.getMessage(), 0, false, accountfansactivity.activitystatus);
        }
    }

    /**
     * The count adds one ad row for every nine users after the first ten. For example, 25 users give
     * 25 + 23 / 9 = 27 rows, 20 users give 22, 11 users give 12, and 10 users give 10. The last row
     * is therefore always a
     * user, and an ad only appears when a user follows it.
     */
    @Override
    public int getItemCount() {
        try {
            if(!premium.get_silver()) {
                // This count must match get_reallistposition: with 20 users the last row, 21, maps
                // to 21 - 21 / 10 = 19, the last index.
                if(list_user.size() - 1 >= SHOWPOSITIONAD) {
                    //quocienti d'intero: arrotondamento per difetto
                    return list_user.size() + ((list_user.size() - 2) / (SHOWPOSITIONAD - 1));
                }
            }
        }
        catch(Exception e) {
            new ClsError().add_error(accountfansactivity, "AccountFansAdapter", "getItemCount", e.getMessage(), 0, true, accountfansactivity.activitystatus);
        }

        return list_user.size();
    }

    /**
     * Runs on the worker thread. It returns true only when the request, the parse and the addition
     * of users all succeed, and false for an empty list or any exception.
     */
    private boolean run_loadmorefollower() {
        try {
            if (this.list_user != null && this.list_user.size() > 0) {
                String responseserver = "";
                HttpURLConnection urlconnection;
                OutputStreamWriter streamwriter;

                //set post
                ClsServerControl servercontrol = new ClsServerControl(accountfansactivity);

                // The current list size is sent as lastlimit, the offset of the next page, and the
                // scroll limit as the page size. The control token is URL-encoded, and
                // SERVERPOST_FOLLOWER is added as it is.
                String post = "control=" + Uri.encode(servercontrol.get_control()) +
                        accountfansactivity.SERVERPOST_FOLLOWER +
                        "&lastlimit=" + list_user.size() +
                        "&limit=" + accountfansactivity.getResources().getInteger(R.integer.serverurl_scrolllimit);

                URL url = new URL(accountfansactivity.SERVERURL_FOLLOWER);
                urlconnection = (HttpURLConnection) url.openConnection();
                // Both the connect and read timeouts come from the same resource value.
                urlconnection.setConnectTimeout(accountfansactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlconnection.setReadTimeout(accountfansactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlconnection.setDoInput(true);
                urlconnection.setDoOutput(true);
                urlconnection.setRequestMethod("POST");
                // The body is sent and closed before the response is read. getInputStream throws
                // for HTTP error statuses, which ends in the catch and returns false.
                streamwriter = new OutputStreamWriter(urlconnection.getOutputStream());
                streamwriter.write(post);
                streamwriter.flush();
                streamwriter.close();

                StringBuilder responsestringbuilder = new StringBuilder();
                try {
                    BufferedReader streamreader = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));
                    try {
                        String stringline;

                        // Lines are joined without separators, which is enough for parsing a JSON
                        // array.
                        while ((stringline = streamreader.readLine()) != null)
                            responsestringbuilder.append(stringline);
                    }
                    finally {
                        streamreader.close();
                    }
                }
                finally {
                    urlconnection.disconnect();
                }

                responseserver = responsestringbuilder.toString();

                boolean result = loadmore_followerjsonarray(responseserver);
                // The cache is written only after a full success. By then add_followeruithread has
                // returned, so the saved list includes the new users.
                if(result)
                    update_cachefollower();

                return result;
            }
        }
        catch(Exception e) {
            new ClsError().add_error(accountfansactivity, "AccountFansAdapter", "run_loadmorefollower", e.getMessage(), 1, false, accountfansactivity.activitystatus);
        }

        return false;
    }

    /**
     * Converts each element of the response array to a user and appends the accepted ones. It
     * returns false for null or empty text, a parse error or a duplicate.
     */
    private boolean loadmore_followerjsonarray(String result) {
        try {
            // An empty array, "[]", passes this test and returns true with no users added, so the
            // handler sees 0 new users and records the end of the list.
            if(this.list_user != null && result != null && !result.isEmpty()) {
                JSONArray jsonarray = new JSONArray(result);
                List<ClsUser> list_newuser = new ArrayList<>();

                for(int i = 0; i < jsonarray.length(); i++) {
                    JSONObject follower = jsonarray.getJSONObject(i);
                    ClsUser user = accountfansactivity.userutility.get_userjson(follower);

                    // Each id is checked against the existing list and against users accepted
                    // earlier in the same response.
                    for (int j = 0; j < this.list_user.size(); j++) {
                        if (this.list_user.get(j).get_id().equals(user.get_id()))
                            duplicated_loadmorefollower = true;
                    }

                    for (int j = 0; j < list_newuser.size(); j++) {
                        if (list_newuser.get(j).get_id().equals(user.get_id()))
                            duplicated_loadmorefollower = true;
                    }

                    if(!duplicated_loadmorefollower)
                        list_newuser.add(user);
                    else {
                        // Users accepted before the duplicate are still added, and the set
                        // duplicate flag tells the runnable not to retry.
                        add_followeruithread(list_newuser);
                        return false;
                    }
                }

                add_followeruithread(list_newuser);
                return true;
            }
        }
        catch(Exception e) {
            new ClsError().add_error(accountfansactivity, "AccountFansAdapter", "loadmore_followerjsonarray", e.getMessage(), 1, false, accountfansactivity.activitystatus);
        }

        return false;
    }

    /**
     * Adds users on the UI thread and blocks the worker until that is done, so the list only
     * changes on the UI thread and the caller then sees the new size.
     */
    private void add_followeruithread(List<ClsUser> list_newuser) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        accountfansactivity.runOnUiThread(() -> {
            try {
                list_user.addAll(list_newuser);
                notifyDataSetChanged();
            }
            finally {
                // The countdown sits in finally so the worker never waits forever if the add or
                // refresh throws.
                latch.countDown();
            }
        });
        latch.await();
    }

    /**
     * Writes the whole current list as a JSON array to the activity's cache file. The activity's
     * running_updatecachefollower flag makes a second caller skip, and finally resets it.
     */
    private void update_cachefollower() {
        try {
            if(!accountfansactivity.running_updatecachefollower) {
                accountfansactivity.running_updatecachefollower = true;

                try {
                    if(this.list_user != null) {
                        JSONArray jsonarray = new JSONArray();

                        for (int i = 0; i < this.list_user.size(); i++) {
                            JSONObject userjson = accountfansactivity.userutility.set_userjson(this.list_user.get(i));
                            jsonarray.put(userjson);
                        }

                        //cartella
                        File folder = new File(accountfansactivity.CACHEFOLDERPATH_USER);
                        if (!folder.exists())
                            folder.mkdirs();

                        File file = new File(accountfansactivity.CACHEFILEPATH_USERFOLLOWER);
                        // The old file is deleted before a new one is created. If createNewFile
                        // returns false, nothing is written.
                        if (file.exists())
                            file.delete();

                        if (file.createNewFile()) {
                            FileOutputStream fileos = new FileOutputStream(file);
                            try {
                                OutputStreamWriter writerfileos = new OutputStreamWriter(fileos);
                                writerfileos.append(jsonarray.toString());
                                // Closing the writer flushes its buffered text into the file
                                // stream, and the stream is closed again in finally if writing
                                // throws.
                                writerfileos.close();
                                fileos.flush();
                            }
                            finally {
                                fileos.close();
                            }
                        }
                    }
                }
                finally {
                    accountfansactivity.running_updatecachefollower = false;
                }
            }
        }
        catch(Exception e) {
            new ClsError().add_error(accountfansactivity, "AccountFansAdapter", "update_cachepost", e.getMessage(), 1, false, accountfansactivity.activitystatus);
        }
    }
}
