package com.garmera.creative.author;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.button.MaterialButton;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsColorizeChars;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.search.SearchActivity;

import de.hdodenhof.circleimageview.CircleImageView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class AuthorUploadTab1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private NativeAd nativeadfacebook;
    private UnifiedNativeAdView adviewgoogle;
    private final AuthorActivity authoractivity;
    private final AuthorUploadTab1 authoruploadtab1;


    /**
     * Stores this signed-in user's own like value for one wallpaper upload. The file name carries
     * both the user id and the upload id, e.g. user "u7" and upload "42" give
     * "WALLPAPERLIKE_u7_42", so each user's value is kept apart.
     */
    private void update_cachewallpaperlike(String idupload, int likevalue){

        try{

            String filepath = authoruploadtab1.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERLIKE_" +
                    authoractivity.signin.get_id() + "_" + idupload;

            File cachefolder = new File(authoruploadtab1.CACHEFOLDERPATH_WALLPAPER);

            // The cache folder may not exist yet on a fresh install or after the cache is cleared.
            // Without it, createNewFile throws and the value is only logged as an error.
            if(!cachefolder.exists()){
                cachefolder.mkdirs();
            }

            File cachefile = new File(filepath);

            // The old file is removed so the new value replaces it rather than being appended to
            // it.
            if(cachefile.exists()){
                cachefile.delete();
            }

            // The value is written only when createNewFile returns true. If the earlier delete
            // left the file in place, createNewFile returns false and the previous value stays on
            // disk.
            if(cachefile.createNewFile()) {
                FileOutputStream fOut = new FileOutputStream(cachefile);
                OutputStreamWriter osw = new OutputStreamWriter(fOut);
                // The value is stored as decimal text with no line break, e.g. 12 becomes "12", in
                // the platform default charset. Readers must parse it the same way.
                osw.append(String.valueOf(likevalue));
                // Closing the writer flushes its buffer into fOut and closes fOut as well. Closing
                // fOut first would drop any buffered characters.
                osw.close();
                fOut.flush();
                fOut.close();
            }

        }catch (Exception e) {
            ClsError clserror=new ClsError();
            clserror.add_error(authoractivity,"AuthorUploadTab1Adapter","update_cachewallpaperlike",e.getMessage(),1, false,authoractivity.activitystatus);
        }

    }

    /**
     * Stores the like count of a ringtone upload. The name has no user id, e.g.
     * "RINGTONESLIKES_42", so one file per upload is shared by every account on the device.
     */
    private void update_cacheringtoneslikes(String idupload, int likesvalue){

        try{

            String filepath = authoruploadtab1.CACHEFOLDERPATH_RINGTONES + "RINGTONESLIKES_" + idupload;

            File cachefolder = new File(authoruploadtab1.CACHEFOLDERPATH_RINGTONES);

            if(!cachefolder.exists()){
                cachefolder.mkdirs();
            }

            File cachefile = new File(filepath);

            if(cachefile.exists()){
                cachefile.delete();
            }

            if(cachefile.createNewFile()) {
                FileOutputStream fOut = new FileOutputStream(cachefile);
                OutputStreamWriter osw = new OutputStreamWriter(fOut);
                osw.append(String.valueOf(likesvalue));
                osw.close();
                fOut.flush();
                fOut.close();
            }

        }catch (Exception e) {
            ClsError clserror=new ClsError();
            clserror.add_error(authoractivity,"AuthorUploadTab1Adapter","update_cacheringtoneslikes",e.getMessage(),1, false,authoractivity.activitystatus);
        }

    }

    /**
     * Per-user counterpart of update_cacheringtoneslikes. The name includes the signed-in id, e.g.
     * "RINGTONESLIKE_u7_42", so the "LIKE_" and "LIKES_" files for the same upload never collide.
     */
    private void update_cacheringtoneslike(String idupload, int likevalue){

        try{

            String filepath = authoruploadtab1.CACHEFOLDERPATH_RINGTONES + "RINGTONESLIKE_" +
                    authoractivity.signin.get_id() + "_" + idupload;

            File cachefolder = new File(authoruploadtab1.CACHEFOLDERPATH_RINGTONES);

            if(!cachefolder.exists()){
                cachefolder.mkdirs();
            }

            File cachefile = new File(filepath);

            if(cachefile.exists()){
                cachefile.delete();
            }

            if(cachefile.createNewFile()) {
                FileOutputStream fOut = new FileOutputStream(cachefile);
                OutputStreamWriter osw = new OutputStreamWriter(fOut);
                osw.append(String.valueOf(likevalue));
                osw.close();
                fOut.flush();
                fOut.close();
            }

        }catch (Exception e) {
            ClsError clserror=new ClsError();
            clserror.add_error(authoractivity,"AuthorUploadTab1Adapter","update_cacheringtoneslike",e.getMessage(),1, false,authoractivity.activitystatus);
        }

    }

    /**
     * Shared like count for a homescreen upload, keyed only by upload id, e.g.
     * "HOMESCREENLIKES_42".
     */
    private void update_cachehomescreenlikes(String idupload, int likesvalue){

        try{

            String filepath = authoruploadtab1.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENLIKES_" + idupload;

            File cachefolder = new File(authoruploadtab1.CACHEFOLDERPATH_HOMESCREEN);

            if(!cachefolder.exists()){
                cachefolder.mkdirs();
            }

            File cachefile = new File(filepath);

            if(cachefile.exists()){
                cachefile.delete();
            }

            if(cachefile.createNewFile()) {
                FileOutputStream fOut = new FileOutputStream(cachefile);
                OutputStreamWriter osw = new OutputStreamWriter(fOut);
                osw.append(String.valueOf(likesvalue));
                osw.close();
                fOut.flush();
                fOut.close();
            }

        }catch (Exception e) {
            ClsError clserror=new ClsError();
            clserror.add_error(authoractivity,"AuthorUploadTab1Adapter","update_cachehomescreenlikes",e.getMessage(),1, false,authoractivity.activitystatus);
        }

    }

    /**
     * Per-user like value for a homescreen upload, keyed by signed-in id and upload id, e.g.
     * "HOMESCREENLIKE_u7_42".
     */
    private void update_cachehomescreenlike(String idupload, int likevalue){

        try{

            String filepath = authoruploadtab1.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENLIKE_" +
                    authoractivity.signin.get_id() + "_" + idupload;

            File cachefolder = new File(authoruploadtab1.CACHEFOLDERPATH_HOMESCREEN);

            if(!cachefolder.exists()){
                cachefolder.mkdirs();
            }

            File cachefile = new File(filepath);

            if(cachefile.exists()){
                cachefile.delete();
            }

            if(cachefile.createNewFile()) {
                FileOutputStream fOut = new FileOutputStream(cachefile);
                OutputStreamWriter osw = new OutputStreamWriter(fOut);
                osw.append(String.valueOf(likevalue));
                osw.close();
                fOut.flush();
                fOut.close();
            }

        }catch (Exception e) {
            ClsError clserror=new ClsError();
            clserror.add_error(authoractivity,"AuthorUploadTab1Adapter","update_cachehomescreenlike",e.getMessage(),1, false,authoractivity.activitystatus);
        }

    }

    /**
     * Row that shows a native ad. It tries Audience Network first. Only when that request reports
     * an error does it request a Google native ad for the same row.
     */
    public class ViewHolderAd extends RecyclerView.ViewHolder {

        ViewHolderAd(View view) {
            super(view);

            try{

                NativeAdLayout nativeadlayoutfacebook= view.findViewById(R.id.nativeadlayoutfacebook_ad);
                FrameLayout framelayoutgoogle= view.findViewById(R.id.framelayoutgoogle_ad);

                // This runs again for every ad row that is created, before the first ad object is
                // built.
                AudienceNetworkAds.initialize(authoractivity);
                // The new ad is stored in the adapter-wide field, so creating another ad row
                // replaces the one held by an earlier row.
                nativeadfacebook = new NativeAd(authoractivity,authoractivity.getResources().getString(R.string.facebook_native));

                NativeAdListener nal = new NativeAdListener() {

                    @Override
                    public void onMediaDownloaded(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onError(com.facebook.ads.Ad ad, AdError adError) {

                        try{

                            // The Audience Network container is hidden before the Google request
                            // starts, so a failed request leaves no empty space behind.
                            nativeadlayoutfacebook.setVisibility(View.GONE);

                            AdLoader.Builder builder = new AdLoader.Builder(authoractivity,authoractivity.getResources().getString(R.string.nativeadvanced));

                            builder.forUnifiedNativeAd(unifiedNativeAd -> {

                                try{

                                    LayoutInflater adlayoutInflater = LayoutInflater.from(authoractivity);
                                    // The layout is inflated with attachToRoot false. It is
                                    // attached below only after every asset view has been filled
                                    // in.
                                    adviewgoogle = (UnifiedNativeAdView)adlayoutInflater.inflate(R.layout.recycler_nativeadgoogle, framelayoutgoogle,false);
                                    adviewgoogle.setIconView(adviewgoogle.findViewById(R.id.imageviewicon_nativeadgoogle));
                                    adviewgoogle.setHeadlineView(adviewgoogle.findViewById(R.id.textviewheadline_nativeadgoogle));
                                    adviewgoogle.setBodyView(adviewgoogle.findViewById(R.id.textviewbody_nativeadgoogle));
                                    adviewgoogle.setMediaView((MediaView) adviewgoogle.findViewById(R.id.mediaview_nativeadgoogle));
                                    adviewgoogle.setCallToActionView(adviewgoogle.findViewById(R.id.materialbutton_nativeadgoogle));

                                    // Without an icon, a local drawable is shown, so the icon slot
                                    // never stays blank.
                                    if(unifiedNativeAd.getIcon()!=null) {
                                        ((ImageView) adviewgoogle.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
                                    } else {
                                        ((ImageView) adviewgoogle.getIconView()).setImageResource(R.drawable.ic_img_login);
                                    }

                                    ((TextView) adviewgoogle.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

                                    if(unifiedNativeAd.getBody()!=null) {
                                        ((TextView) adviewgoogle.getBodyView()).setText(unifiedNativeAd.getBody());
                                        adviewgoogle.getBodyView().setVisibility(View.VISIBLE);
                                    } else {
                                        adviewgoogle.getBodyView().setVisibility(View.GONE);
                                    }

                                    adviewgoogle.getMediaView().setMediaContent(unifiedNativeAd.getMediaContent());

                                    // A missing call-to-action uses INVISIBLE, which keeps the
                                    // button's space. A missing body uses GONE, which collapses
                                    // it.
                                    if (unifiedNativeAd.getCallToAction() == null) {
                                        adviewgoogle.getCallToActionView().setVisibility(View.INVISIBLE);
                                    } else {
                                        adviewgoogle.getCallToActionView().setVisibility(View.VISIBLE);
                                        ((Button) adviewgoogle.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
                                    }

                                    // setNativeAd comes after all asset views are registered and
                                    // populated, so the ad object is bound to views that are
                                    // already complete.
                                    adviewgoogle.setNativeAd(unifiedNativeAd);
                                    // Existing children are removed first so a repeated load shows
                                    // one ad, not a stack of them.
                                    framelayoutgoogle.removeAllViews();
                                    framelayoutgoogle.addView(adviewgoogle);
                                    framelayoutgoogle.setVisibility(View.VISIBLE);

                                }catch (Exception e) {
                                    ClsError clserror=new ClsError();
                                    clserror.add_error(authoractivity,"AuthorUploadTab1Adapter","onUnifiedNativeAdLoaded",e.getMessage(),0, false,authoractivity.activitystatus);
                                }

                            });

                            com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError adError) {

                                    try{

                                        // If both networks fail, both containers end up hidden and
                                        // the row shows no ad.
                                        framelayoutgoogle.setVisibility(View.GONE);

                                    }catch (Exception e) {
                                        ClsError clserror=new ClsError();
                                        clserror.add_error(authoractivity,"AuthorUploadTab1Adapter","onAdFailedToLoad",e.getMessage(),0, false,authoractivity.activitystatus);
                                    }

                                }

                            };

                            AdLoader adLoader = builder.withAdListener(adListener).build();
                            AdRequest adRequest = new AdRequest.Builder().build();
                            adLoader.loadAd(adRequest);

                        }catch (Exception e) {
                            ClsError clserror=new ClsError();
                            clserror.add_error(authoractivity,"AuthorUploadTab1Adapter","onError",e.getMessage(),0, false,authoractivity.activitystatus);
                        }

                    }

                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {

                        try{

                            // The adapter field may already hold a newer ad from another row. A
                            // callback for an older ad only hides its own container and does not
                            // draw content it no longer owns.
                            if (nativeadfacebook != ad) {
                                nativeadlayoutfacebook.setVisibility(View.GONE);
                                return;
                            }

                            // Unregister last ad
                            nativeadfacebook.unregisterView();

                            LinearLayout adView = (LinearLayout)LayoutInflater.from(authoractivity).inflate(R.layout.recycler_nativeadfacebook, nativeadlayoutfacebook, false);
                            nativeadlayoutfacebook.addView(adView);

                            ImageView nativeAdIcon = adView.findViewById(R.id.imageviewicon_nativeadfacebook);
                            TextView nativeAdTitle = adView.findViewById(R.id.textviewadvertiser_nativeadfacebook);
                            TextView nativeAdBody = adView.findViewById(R.id.textviewbody_nativeadfacebook);
                            com.facebook.ads.MediaView nativeAdMedia = adView.findViewById(R.id.mediaview_nativeadfacebook);
                            MaterialButton nativeAdCallToAction = adView.findViewById(R.id.materialbutton_nativeadfacebook);

                            if(nativeadfacebook.getAdvertiserName()!= null) {
                                nativeAdTitle.setText(nativeadfacebook.getAdvertiserName());
                            } else {
                                // The title is set to an empty string when there is none, so a
                                // recycled view cannot keep text from a previous ad.
                                nativeAdTitle.setText("");
                            }

                            if(nativeadfacebook.getAdBodyText()!= null) {
                                nativeAdBody.setText(nativeadfacebook.getAdBodyText());
                                nativeAdBody.setVisibility(View.VISIBLE);
                            } else {
                                nativeAdBody.setVisibility(View.GONE);
                            }

                            // The button is shown only when the ad has a call-to-action and its
                            // text is not null.
                            if((nativeadfacebook.hasCallToAction())&&(nativeadfacebook.getAdCallToAction()!= null)) {
                                nativeAdCallToAction.setText(nativeadfacebook.getAdCallToAction());
                                nativeAdCallToAction.setVisibility(View.VISIBLE);
                            } else {
                                nativeAdCallToAction.setVisibility(View.GONE);
                            }

                            // Only the advertiser title and the call-to-action button accept
                            // clicks. Icon and media are passed separately to
                            // registerViewForInteraction.
                            List<View> clickableViews = new ArrayList<>();
                            clickableViews.add(nativeAdTitle);
                            clickableViews.add(nativeAdCallToAction);

                            nativeadfacebook.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);

                            // The container becomes visible only after the ad is fully bound. It
                            // stays hidden if any earlier step throws.
                            nativeadlayoutfacebook.setVisibility(View.VISIBLE);

                        }catch (Exception e) {
                            ClsError clserror=new ClsError();
                            clserror.add_error(authoractivity,"AuthorUploadTab1Adapter","onAdLoaded",e.getMessage(),0, false,authoractivity.activitystatus);
                        }

                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {

                    }

                };

                NativeAdBase.NativeLoadAdConfig loadAdConfig = nativeadfacebook.buildLoadAdConfig().withAdListener(nal).build();
                nativeadfacebook.loadAd(loadAdConfig);

            }
            catch (Exception e) {
                ClsError clserror=new ClsError();
                clserror.add_error(authoractivity,"AuthorUploadTab1Adapter","ViewHolderAd",e.getMessage(),0, true,authoractivity.activitystatus);
            }
        }

    }

    /**
     * Row for a post. It holds the author header, the text, an optional image or link preview, an
     * optional quoted post with its own previews, and the action buttons.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout linearpost;

        //layout user
        private CircleImageView imageviewuser;
        private TextView textviewuser;
        private TextView textviewnickname;
        private TextView textviewdatetime;

        //layout content
        private TextView textview;

        //preview image post
        private CardView cardviewimage;
        private ImageView imageviewpost;

        //preview url post
        private CardView layouturlpost;
        private ImageView imageviewurlpost;
        private TextView textviewurlpost;
        private TextView textviewsummaryurlpost;

        //layout quote
        private CardView layoutpostquote;

        //user quote
        private CircleImageView imageviewuserquote;
        private TextView textviewuserquote;
        private TextView textviewnicknamequote;

        private TextView textviewquote;

        //preview image quote
        private ImageView imageviewbigquote;
        private ConstraintLayout cardviewimagebigquote;

        //preview url quote
        private ConstraintLayout layoutpreviewquote;

        private ImageView imageviewsmallquote;
        private TextView textviewtitlequote;
        private TextView textviewsummaryquote;

        //bottom buttons
        private MaterialButton buttonlikes;
        private MaterialButton buttonshared;
        private MaterialButton buttoncomments;

        public ViewHolder(View view){
            super(view);

            try {

                linearpost =  view.findViewById(R.id.linear_post);

                imageviewuser =  view.findViewById(R.id.imageviewuser_post);
                textviewuser =  view.findViewById(R.id.textviewuser_post);
                textviewnickname =  view.findViewById(R.id.textviewusernick_post);
                textviewdatetime =  view.findViewById(R.id.textviewdatetime_post);

                textview =  view.findViewById(R.id.textview_community);

                cardviewimage =  view.findViewById(R.id.cardview_image);
                imageviewpost =  view.findViewById(R.id.imageview_post);

                layouturlpost =  view.findViewById(R.id.layouturl_post);

                imageviewurlpost =  view.findViewById(R.id.imageviewurl_post);
                textviewurlpost =  view.findViewById(R.id.textviewurl_post);
                textviewsummaryurlpost =  view.findViewById(R.id.textviewsummaryurl_post);

                layoutpostquote = view.findViewById(R.id.layout_post_quote);

                imageviewuserquote = view.findViewById(R.id.imageview_user_quote);
                textviewuserquote = view.findViewById(R.id.textview_user_quote);
                textviewnicknamequote = view.findViewById(R.id.textview_nickname_quote);

                textviewquote = view.findViewById(R.id.textview_post_quote);

                imageviewbigquote = view.findViewById(R.id.imageview_big_quote);

                cardviewimagebigquote = view.findViewById(R.id.cardview_quote);

                layoutpreviewquote = view.findViewById(R.id.layout_url_quote);

                imageviewsmallquote = view.findViewById(R.id.imageview_small_url_quote);
                textviewtitlequote = view.findViewById(R.id.textview_title_url_quote);
                textviewsummaryquote = view.findViewById(R.id.textview_summary_url_quote);

                //bottom buttons
                buttonlikes = view.findViewById(R.id.button_likes);
                buttonshared = view.findViewById(R.id.button_quote);
                buttoncomments = view.findViewById(R.id.button_comments);

                // Makes the tokens in the post text clickable. The quoted text below gets the same
                // handler.
                new ClsColorizeChars(authoractivity, textview, true, true, true, (text) -> {

                    try{

                        if(text.startsWith("#")){

                            // replace removes every '#' in the token, not just the first, e.g.
                            // "#a#b" searches for "ab".
                            String searchvalue = text.replace("#","");

                            Bundle bundlesearch = new Bundle();
                            bundlesearch.putString("search", searchvalue);
                            // Opens SearchActivity on tab index 1 with the tag as the query.
                            bundlesearch.putInt("tab", 1);

                            final Intent searchIntent = new Intent(authoractivity, SearchActivity.class);
                            searchIntent.putExtras(bundlesearch);
                            authoractivity.startActivity(searchIntent);

                        } else if(text.startsWith("@")){

                            // As with '#', every '@' is removed, e.g. "@nick" opens the author
                            // page for "nick".
                            String creativenickname = text.replace("@","");

                            Intent activity = new Intent(authoractivity, AuthorActivity.class);
                            activity.putExtra("creativenickname", creativenickname);
                            authoractivity.startActivity(activity);

                        } else if (text.toLowerCase().startsWith("http://")||text.toLowerCase().startsWith("https://")){

                            // The scheme check above is case-insensitive, but the URI is parsed
                            // from the token exactly as written.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
                            authoractivity.startActivity(browserIntent);

                        }

                    }catch (Exception e) {
                        ClsError clserror=new ClsError();
                        clserror.add_error(authoractivity,"AuthorUploadTab1Adapter","onColorizeClicked",e.getMessage(),2, true,authoractivity.activitystatus);
                    }

                });

                // Same routing as the post text, applied to the text of the quoted post.
                new ClsColorizeChars(authoractivity, textviewquote, true, true, true, (text) -> {

                    try{

                        if(text.startsWith("#")){

                            String searchvalue = text.replace("#","");

                            Bundle bundlesearch = new Bundle();
                            bundlesearch.putString("search", searchvalue);
                            bundlesearch.putInt("tab", 1);

                            final Intent searchIntent = new Intent(authoractivity, SearchActivity.class);
                            searchIntent.putExtras(bundlesearch);
                            authoractivity.startActivity(searchIntent);

                        } else if(text.startsWith("@")){

                            String creativenickname = text.replace("@","");

                            Intent activity = new Intent(authoractivity, AuthorActivity.class);
                            activity.putExtra("creativenickname", creativenickname);
                            authoractivity.startActivity(activity);

                        } else if (text.toLowerCase().startsWith("http://")||text.toLowerCase().startsWith("https://")){

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
                            authoractivity.startActivity(browserIntent);

                        }

                    }catch (Exception e) {
                        ClsError clserror=new ClsError();
                        clserror.add_error(authoractivity,"AuthorUploadTab1Adapter","onColorizeClicked",e.getMessage(),2, true,authoractivity.activitystatus);
                    }

                });

            }catch(Exception e){
                ClsError clserror=new ClsError();
                clserror.add_error(authoractivity, "AuthorUploadTab1Adapter", "ViewHolder", e.getMessage(), 0, true,authoractivity.activitystatus);
            }

        }

    }

}
