package com.garmera.creative.account;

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
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.button.MaterialButton;
import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.cls.ClsColorizeChars;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.search.SearchActivity;

import de.hdodenhof.circleimageview.CircleImageView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Supplies ad rows and post rows, and writes like values into the cache folders of
 * accountuploadtab1 using the signed-in user's id from accountactivity.
 */
public class AccountUploadTab1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

/**
 * This field is shared by every ViewHolderAd, and it refers to the ad created by the most recently
 * constructed holder.
 */
private NativeAd nativeadfacebook;
/**
 * Like nativeadfacebook, this holds only the Google ad view inflated most recently, whichever
 * holder it belongs to.
 */
private UnifiedNativeAdView adviewgoogle;
private final AccountActivity accountactivity;
private final AccountUploadTab1 accountuploadtab1;


    /**
     * Replaces the cached value for one wallpaper and the signed-in user with the given number.
     */
    private void update_cachewallpaperlike(String id, int like) {

        try {

            // This entry is per user: for user id "u7" and item id "42" the name ends in
            // "WALLPAPERLIKE_u7_42". The name is joined to the folder path with no separator, so
            // it lands inside the folder created below only if that path ends with one.
            String filelikepath = accountuploadtab1.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERLIKE_" + accountactivity.signin.get_id() + "_" + id;

            File folder = new File(accountuploadtab1.CACHEFOLDERPATH_WALLPAPER);
            // The folder must exist before createNewFile, which otherwise throws an exception that
            // is caught below.
            if (!folder.exists()) { folder.mkdirs(); }

            File filel = new File(filelikepath);

            // createNewFile returns false when the file already exists, so the old entry is
            // deleted first to let the write below happen. If the delete fails, nothing is written
            // and the old value stays.
            if(filel.exists()) { filel.delete(); }

            if(filel.createNewFile()) {

                FileOutputStream fileout = new FileOutputStream(filel);
                OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);
                // The value is written as plain decimal text with no newline, in the platform
                // default charset. For example, 15 becomes "15".
                outputWriter.append(String.valueOf(like));
                outputWriter.close();
                fileout.flush();
                fileout.close();

            }

        } catch (Exception e) {
            // Any exception ends the write and is only logged. If it comes after the delete, the
            // cache entry is left missing.
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "update_cachewallpaperlike", e.getMessage(), 1, false, accountactivity.activitystatus);
        }

    }

    /**
     * Replaces the cached count for one ringtone, independent of the signed-in user.
     */
    private void update_cacheringtoneslikes(String id, int likes) {

        try {

            // This entry is keyed by item id alone, unlike the RINGTONESLIKE_ entries, so all
            // users on the device share one file per ringtone.
            String fileringtoneslikespath = accountuploadtab1.CACHEFOLDERPATH_RINGTONES + "RINGTONESLIKES_" + id;

            File folder = new File(accountuploadtab1.CACHEFOLDERPATH_RINGTONES);
            if (!folder.exists()) { folder.mkdirs(); }

            File filel = new File(fileringtoneslikespath);

            if(filel.exists()) { filel.delete(); }

            if(filel.createNewFile()) {

                FileOutputStream fileout = new FileOutputStream(filel);
                OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);
                outputWriter.append(String.valueOf(likes));
                outputWriter.close();
                fileout.flush();
                fileout.close();

            }

        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "update_cacheringtoneslikes", e.getMessage(), 1, false, accountactivity.activitystatus);
        }

    }

    /**
     * Replaces the cached value for one ringtone and the signed-in user.
     */
    private void update_cacheringtoneslike(String id, int like) {

        try {

            // The name combines the signed-in user's id and the item id, e.g.
            // "RINGTONESLIKE_u7_42".
            String fileringtoneslikepath = accountuploadtab1.CACHEFOLDERPATH_RINGTONES + "RINGTONESLIKE_" + accountactivity.signin.get_id() + "_" + id;

            File folder = new File(accountuploadtab1.CACHEFOLDERPATH_RINGTONES);
            if (!folder.exists()) { folder.mkdirs(); }

            File filel = new File(fileringtoneslikepath);

            if(filel.exists()) { filel.delete(); }

            if(filel.createNewFile()) {

                FileOutputStream fileout = new FileOutputStream(filel);
                OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);
                outputWriter.append(String.valueOf(like));
                outputWriter.close();
                fileout.flush();
                fileout.close();

            }

        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "update_cacheringtoneslike", e.getMessage(), 1, false, accountactivity.activitystatus);
        }

    }

    /**
     * Replaces the cached count for one homescreen, independent of the signed-in user.
     */
    private void update_cachehomescreenlikes(String id, int likes) {

        try {

            // This entry is keyed by item id alone, so every signed-in user shares one file per
            // homescreen.
            String filehomescreenlikespath = accountuploadtab1.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENLIKES_" + id;

            File folder = new File(accountuploadtab1.CACHEFOLDERPATH_HOMESCREEN);
            if (!folder.exists()) { folder.mkdirs(); }

            File filel = new File(filehomescreenlikespath);

            if(filel.exists()) { filel.delete(); }

            if(filel.createNewFile()) {

                FileOutputStream fileout = new FileOutputStream(filel);
                OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);
                outputWriter.append(String.valueOf(likes));
                outputWriter.close();
                fileout.flush();
                fileout.close();

            }

        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "update_cachehomescreenlikes", e.getMessage(), 1, false, accountactivity.activitystatus);
        }

    }

    /**
     * Replaces the cached value for one homescreen and the signed-in user.
     */
    private void update_cachehomescreenlike(String id, int like) {

        try {

            // The name combines the user id and the item id, e.g. "HOMESCREENLIKE_u7_42".
            String filehomescreenlikepath = accountuploadtab1.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENLIKE_" + accountactivity.signin.get_id() + "_" + id;

            File folder = new File(accountuploadtab1.CACHEFOLDERPATH_HOMESCREEN);
            if (!folder.exists()) { folder.mkdirs(); }

            File filel = new File(filehomescreenlikepath);

            if(filel.exists()) { filel.delete(); }

            if(filel.createNewFile()) {

                FileOutputStream fileout = new FileOutputStream(filel);
                OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);
                outputWriter.append(String.valueOf(like));
                outputWriter.close();
                fileout.flush();
                fileout.close();

            }

        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "update_cachehomescreenlike", e.getMessage(), 1, false, accountactivity.activitystatus);
        }

    }


    /**
     * A row holding one native ad. The Facebook ad is tried first, and a Google ad is loaded only
     * when Facebook reports an error.
     */
    public class ViewHolderAd extends RecyclerView.ViewHolder {

        ViewHolderAd(View view) {
            super(view);
            try {

                final NativeAdLayout nativeadlayoutfacebook = view.findViewById(R.id.nativeadlayoutfacebook_ad);
                final FrameLayout framelayoutgoogle = view.findViewById(R.id.framelayoutgoogle_ad);
                // The Audience Network SDK is initialized before the NativeAd is built. This runs
                // again for every ad holder created.
                AudienceNetworkAds.initialize(accountactivity);
                nativeadfacebook = new NativeAd(accountactivity, accountactivity.getResources().getString(R.string.facebook_native));

                NativeAdListener nativeAdListener = new NativeAdListener() {

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    // When the Facebook ad fails, a Google native ad is loaded instead
                    @Override
                    public void onError(Ad ad, AdError adError) {

                        try {

                            // The Facebook slot is hidden first, so at most one of the two ad
                            // slots is visible.
                            nativeadlayoutfacebook.setVisibility(View.GONE);
                            AdLoader.Builder builder = new AdLoader.Builder(accountactivity, accountactivity.getResources().getString(R.string.nativeadvanced));
                            builder.forUnifiedNativeAd(unifiedNativeAd -> {

                                try {

                                    LayoutInflater inflater = LayoutInflater.from(accountactivity);
                                    adviewgoogle = (UnifiedNativeAdView) inflater.inflate(R.layout.recycler_nativeadgoogle, framelayoutgoogle, false);
                                    // Asset views are registered on the ad view before setNativeAd
                                    // further down. setNativeAd must come last for the Google SDK
                                    // to track clicks and impressions on these views.
                                    adviewgoogle.setIconView(adviewgoogle.findViewById(R.id.imageviewicon_nativeadgoogle));
                                    adviewgoogle.setHeadlineView(adviewgoogle.findViewById(R.id.textviewheadline_nativeadgoogle));
                                    adviewgoogle.setBodyView(adviewgoogle.findViewById(R.id.textviewbody_nativeadgoogle));
                                    adviewgoogle.setMediaView((MediaView) adviewgoogle.findViewById(R.id.mediaview_nativeadgoogle));
                                    adviewgoogle.setCallToActionView(adviewgoogle.findViewById(R.id.materialbutton_nativeadgoogle));

                                    // An ad without an icon gets a local placeholder, so the icon
                                    // slot always shows an image.
                                    if (unifiedNativeAd.getIcon() != null) { ((ImageView) adviewgoogle.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable()); }
                                    else { ((ImageView) adviewgoogle.getIconView()).setImageResource(R.drawable.ic_img_login); }

                                    ((TextView) adviewgoogle.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

                                    if (unifiedNativeAd.getBody() != null) {
                                        ((TextView) adviewgoogle.getBodyView()).setText(unifiedNativeAd.getBody());
                                        adviewgoogle.getBodyView().setVisibility(View.VISIBLE);
                                    } else {
                                        adviewgoogle.getBodyView().setVisibility(View.GONE);
                                    }

                                    adviewgoogle.getMediaView().setMediaContent(unifiedNativeAd.getMediaContent());

                                    // A missing call to action uses INVISIBLE rather than GONE, so
                                    // the button keeps its space in the layout.
                                    if (unifiedNativeAd.getCallToAction() != null) {
                                        adviewgoogle.getCallToActionView().setVisibility(View.VISIBLE);
                                        ((Button) adviewgoogle.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
                                    } else {
                                        adviewgoogle.getCallToActionView().setVisibility(View.INVISIBLE);
                                    }

                                    adviewgoogle.setNativeAd(unifiedNativeAd);

                                    // The frame is cleared first, so a later load for this slot
                                    // replaces the old ad view instead of stacking a second one.
                                    framelayoutgoogle.removeAllViews();
                                    framelayoutgoogle.addView(adviewgoogle);
                                    framelayoutgoogle.setVisibility(View.VISIBLE);

                                } catch (Exception e) {
                                    new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onUnifiedNativeAdLoaded", e.getMessage(), 0, false, accountactivity.activitystatus);
                                }

                            });

                            AdLoader adLoader = builder.withAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {

                                    try {
                                        // When the Google fallback fails as well, both slots are
                                        // hidden and the row shows no ad.
                                        framelayoutgoogle.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onAdFailedToLoad", e.getMessage(), 0, false, accountactivity.activitystatus);
                                    }

                                }
                            }).build();
                            adLoader.loadAd(new AdRequest.Builder().build());

                        } catch (Exception e) {
                            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onError", e.getMessage(), 0, false, accountactivity.activitystatus);
                        }

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                        try {

                            // nativeadfacebook is an adapter-wide field that each new ViewHolderAd
                            // replaces. An ad that finishes loading for an earlier holder
                            // therefore no longer matches here, and that holder's Facebook layout
                            // is hidden instead of filled.
                            if (nativeadfacebook == ad) {

                                // Any earlier registration is detached before the freshly inflated
                                // views are registered below.
                                nativeadfacebook.unregisterView();

                                LayoutInflater inflater = LayoutInflater.from(accountactivity);
                                LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.recycler_nativeadfacebook, nativeadlayoutfacebook, false);

                                nativeadlayoutfacebook.addView(adView);

                                ImageView imageviewicon = adView.findViewById(R.id.imageviewicon_nativeadfacebook);
                                TextView textviewadvertiser = adView.findViewById(R.id.textviewadvertiser_nativeadfacebook);
                                TextView textviewbody = adView.findViewById(R.id.textviewbody_nativeadfacebook);
                                com.facebook.ads.MediaView mediaviewnativead = adView.findViewById(R.id.mediaview_nativeadfacebook);
                                MaterialButton materialbutton = adView.findViewById(R.id.materialbutton_nativeadfacebook);

                                if (nativeadfacebook.getAdvertiserName() != null) { textviewadvertiser.setText(nativeadfacebook.getAdvertiserName()); }
                                else { textviewadvertiser.setText(""); }

                                if (nativeadfacebook.getAdBodyText() != null) {
                                    textviewbody.setText(nativeadfacebook.getAdBodyText());
                                    textviewbody.setVisibility(View.VISIBLE);
                                } else {
                                    textviewbody.setVisibility(View.GONE);
                                }

                                // The button is shown only when the ad reports a call to action
                                // and also supplies its text.
                                if (nativeadfacebook.hasCallToAction() && nativeadfacebook.getAdCallToAction() != null) {
                                    materialbutton.setText(nativeadfacebook.getAdCallToAction());
                                    materialbutton.setVisibility(View.VISIBLE);
                                } else {
                                    materialbutton.setVisibility(View.GONE);
                                }

                                // Only the advertiser name and the button take clicks; the body
                                // text does not. The media view and icon are handed to the SDK
                                // separately.
                                List<View> clickable = new ArrayList<View>();
                                clickable.add(textviewadvertiser);
                                clickable.add(materialbutton);

                                nativeadfacebook.registerViewForInteraction(adView, mediaviewnativead, imageviewicon, clickable);

                                nativeadlayoutfacebook.setVisibility(View.VISIBLE);

                            } else {

                                nativeadlayoutfacebook.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onAdLoaded", e.getMessage(), 0, false, accountactivity.activitystatus);
                        }

                    }

                    @Override
                    public void onAdClicked(Ad ad) { }

                    @Override
                    public void onLoggingImpression(Ad ad) { }
                };

                // The listener is attached through the load config. loadAd returns at once, and
                // the callbacks above run when the request completes.
                NativeAdBase.NativeLoadAdConfig adconfig = nativeadfacebook.buildLoadAdConfig().withAdListener(nativeAdListener).build();

                nativeadfacebook.loadAd(adconfig);

            } catch (Exception e) {
                // A failure here is logged and the holder is still created, leaving the ad views
                // as the layout defines them.
                new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "ViewHolderAd", e.getMessage(), 0, true, accountactivity.activitystatus);
            }

        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout linearpost;

        private CircleImageView imageviewuser;
        private TextView textviewuser;
        private TextView textviewnickname;
        private TextView textviewdatetime;

        private TextView textview;

        private CardView cardviewimage;
        private ImageView imageviewpost;

        private CardView layouturlpost;
        private ImageView imageviewurlpost;
        private TextView textviewurlpost;
        private TextView textviewsummaryurlpost;

        private CardView layoutpostquote;
        private CircleImageView imageviewuserquote;
        private TextView textviewuserquote;
        private TextView textviewnicknamequote;
        private TextView textviewquote;
        private ImageView imageviewbigquote;

        private ConstraintLayout cardviewimagebigquote;
        private ConstraintLayout layoutpreviewquote;
        private ImageView imageviewsmallquote;
        private TextView textviewtitlequote;
        private TextView textviewsummaryquote;

        private MaterialButton buttonlikes;
        private MaterialButton buttonshared;
        private MaterialButton buttoncomments;


        public ViewHolder(View view) {

            super(view);
            try {

                linearpost = view.findViewById(R.id.linear_post);
                imageviewuser = view.findViewById(R.id.imageviewuser_post);
                textviewuser = view.findViewById(R.id.textviewuser_post);
                textviewnickname = view.findViewById(R.id.textviewusernick_post);
                textviewdatetime = view.findViewById(R.id.textviewdatetime_post);
                textview = view.findViewById(R.id.textview_community);
                cardviewimage = view.findViewById(R.id.cardview_image);
                imageviewpost = view.findViewById(R.id.imageview_post);
                layouturlpost = view.findViewById(R.id.layouturl_post);
                imageviewurlpost = view.findViewById(R.id.imageviewurl_post);
                textviewurlpost = view.findViewById(R.id.textviewurl_post);
                textviewsummaryurlpost = view.findViewById(R.id.textviewsummaryurl_post);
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
                buttonlikes = view.findViewById(R.id.button_likes);
                buttonshared = view.findViewById(R.id.button_quote);
                buttoncomments = view.findViewById(R.id.button_comments);

                new ClsColorizeChars(accountactivity, textview, true, true, true, word -> {

                        try {

                            // replace drops every '#', not only the leading one, so "#art#2"
                            // searches for "art2". The search opens on tab 1.
                            if (word.startsWith("#")) {

                                String hashtagopen = word.replace("#", "");

                                Bundle bundlesearch = new Bundle();
                                bundlesearch.putString("search", hashtagopen);
                                bundlesearch.putInt("tab", 1);

                                Intent search = new Intent(accountactivity, SearchActivity.class);
                                search.putExtras(bundlesearch);
                                accountactivity.startActivity(search);

                            } else if (word.startsWith("@")) {

                                // Every '@' is removed, so "@nick" opens the author screen for
                                // "nick".
                                String authornick = word.replace("@", "");

                                Intent author = new Intent(accountactivity, AuthorActivity.class);
                                author.putExtra("creativenickname", authornick);
                                accountactivity.startActivity(author);

                            } else if (word.toLowerCase().startsWith("http://") || word.toLowerCase().startsWith("https://")) {

                                Intent openurl = new Intent(Intent.ACTION_VIEW, Uri.parse(word));
                                accountactivity.startActivity(openurl);

                            }

                        } catch (Exception e) {
                            // This also catches startActivity failures, such as
                            // ActivityNotFoundException when no app handles the link.
                            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onColorizeClicked", e.getMessage(), 2, true, accountactivity.activitystatus);
                        }

                });

                // This handler for the quoted text mirrors the one above line for line, so a
                // change reaches both only if it is made in both.
                new ClsColorizeChars(accountactivity, textviewquote, true, true, true, word -> {

                        try {

                            if (word.startsWith("#")) {

                                String hashtagopen = word.replace("#", "");

                                Bundle bundlesearch = new Bundle();
                                bundlesearch.putString("search", hashtagopen);
                                bundlesearch.putInt("tab", 1);

                                Intent search = new Intent(accountactivity, SearchActivity.class);
                                search.putExtras(bundlesearch);
                                accountactivity.startActivity(search);

                            } else if (word.startsWith("@")) {

                                String authornick = word.replace("@", "");

                                Intent author = new Intent(accountactivity, AuthorActivity.class);
                                author.putExtra("creativenickname", authornick);
                                accountactivity.startActivity(author);

                            } else if (word.toLowerCase().startsWith("http://") || word.toLowerCase().startsWith("https://")) {

                                Intent openurl = new Intent(Intent.ACTION_VIEW, Uri.parse(word));
                                accountactivity.startActivity(openurl);

                            }

                        } catch (Exception e) {
                            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onColorizeClicked", e.getMessage(), 2, true, accountactivity.activitystatus);
                        }

                });

            } catch (Exception e) {
                // If any lookup or listener setup throws, the error is logged and every field
                // after that point stays null.
                new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "ViewHolder", e.getMessage(), 0, true, accountactivity.activitystatus);
            }

        }

    }

}
