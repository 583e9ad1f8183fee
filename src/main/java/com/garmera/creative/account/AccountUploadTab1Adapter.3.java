package com.garmera.creative.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsCacheLinkPreview;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsLinkPreview;
import com.garmera.creative.cls.ClsPost;
import com.garmera.creative.cls.ClsPremium;
import com.garmera.creative.community.CommunityPost;
import com.garmera.creative.homescreen.HomescreenCard;
import com.garmera.creative.ringtones.RingtonesCard;
import com.garmera.creative.wallpaper.WallpaperCard;
import com.squareup.picasso.Picasso;

import io.github.ponnamkarthik.richlinkpreview.MetaData;
import io.github.ponnamkarthik.richlinkpreview.ResponseListener;
import io.github.ponnamkarthik.richlinkpreview.RichPreview;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists a user's uploaded posts, opens the matching card or community post on click, and fills
 * link previews from a shared cache that is refreshed in the background.
 */
public class AccountUploadTab1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final AccountActivity accountactivity;
    private final List<ClsPost> list_post;
    private ClsCacheLinkPreview cachelinkpreview;
    private Picasso picasso;
    private ClsPremium premium;

    @Override
    public int getItemCount() {
        int result = 0;
        try {
            // Non-premium rows get one extra slot for every 7 posts after the first. For example,
            // 8 posts give 8 + 7/7 = 9 and 15 posts give 15 + 14/7 = 17. Up to 7 posts, including
            // an empty list, the count is just the size.
            if (premium.get_silver() || list_post.size() - 1 < 7) {
                result = list_post.size();
            } else {
                // non-premium users get one extra item for every 7 posts
                result = list_post.size() + (list_post.size() - 1) / 7;
            }
        } catch (Exception e) {
            // If the count cannot be worked out, for example when premium is not set, it falls
            // back to one row per post so the list still shows.
            result = list_post.size();
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "getItemCount", e.getMessage(), 0, true, accountactivity.activitystatus);
        }
        return result;
    }

    //ON_POST_CLICK

    public void on_post_click(String extra, String user, String[] arraypost, String id, String text, View view) {
        try {
            //CREATE_INTENT

            Intent mIntent = null;
            if (extra.startsWith("wallpaper?id=")) {
                String[] array = extra.split("<;;>");
                // The offsets 13, 16, 17, 14 and 15 in these branches are the lengths of the key
                // prefixes, such as "wallpaper?id=". A missing "<;;>" part throws, which the catch
                // below logs, and no activity is started.
                String wallpaperid = array[0].substring(array[0].lastIndexOf("wallpaper?id=") + 13);
                String urlsmall = array[1].substring(array[1].lastIndexOf("wallpaper?thumb=") + 16);
                Bundle mBundle = new Bundle();
                mBundle.putString("id", wallpaperid);
                mBundle.putString("user", user);
                // The card gets only the id, the user and the thumb from the post. Every other key
                // is still put, with an empty or zero value.
                mBundle.putString("url", "");
                mBundle.putString("tags", "");
                mBundle.putString("date", "");
                mBundle.putString("thumb", urlsmall);
                mBundle.putString("resolution", "");
                mBundle.putString("title", "");
                mBundle.putString("credit", "");
                mBundle.putString("size", "");
                mBundle.putInt("downloads", 0);
                mBundle.putInt("colorpalette", 0);
                mBundle.putString("text", "");
                mBundle.putLong("refresh", 0);
                mBundle.putString("serverurl", "");
                mBundle.putString("serverpost", "");
                mBundle.putString("cachefolderpath", "");
                mBundle.putString("cachefilepath", "");
                mIntent = new Intent(accountactivity, WallpaperCard.class);
                mIntent.putExtras(mBundle);
            } else if (extra.startsWith("ringtones?id=")) {
                String[] array = extra.split("<;;>");
                String ringtonesid = array[0].substring(array[0].lastIndexOf("ringtones?id=") + 13);
                String title = array[1].substring(array[1].lastIndexOf("ringtones?title=") + 16);
                String author = array[2].substring(array[2].lastIndexOf("ringtones?author=") + 17);
                Bundle mBundle = new Bundle();
                mBundle.putString("id", ringtonesid);
                mBundle.putString("title", title);
                mBundle.putString("author", author);
                mBundle.putString("user", user);
                mBundle.putString("url", "");
                mBundle.putString("tags", "");
                mBundle.putString("date", "");
                mBundle.putString("duration", "");
                mBundle.putString("size", "");
                mBundle.putInt("downloads", 0);
                mBundle.putString("text", "");
                mBundle.putLong("refresh", 0);
                mBundle.putInt("colorstart", 0);
                mBundle.putInt("colorend", 0);
                mIntent = new Intent(accountactivity, RingtonesCard.class);
                mIntent.putExtras(mBundle);
            } else if (extra.startsWith("homescreen?id=")) {
                String[] array = extra.split("<;;>");
                String homescreenid = array[0].substring(array[0].lastIndexOf("homescreen?id=") + 14);
                String url = array[1].substring(array[1].lastIndexOf("homescreen?url=") + 15);
                Bundle mBundle = new Bundle();
                mBundle.putString("id", homescreenid);
                mBundle.putString("user", user);
                mBundle.putString("url", url);
                mBundle.putString("date", "");
                mBundle.putString("launchername", "");
                mBundle.putString("launcherurl", "");
                mBundle.putString("widgetname", "");
                mBundle.putString("widgetprovider", "");
                mBundle.putString("widgeturl", "");
                mBundle.putString("iconname", "");
                mBundle.putString("iconurl", "");
                mBundle.putString("wallpaperid", "");
                mBundle.putString("wallpaperurl", "");
                mBundle.putString("info", "");
                mBundle.putString("launcherbackup", "");
                mBundle.putInt("colorpalette", 0);
                mBundle.putString("tags", "");
                mBundle.putString("text", "");
                mBundle.putLong("refresh", 0);
                mBundle.putString("serverurl", "");
                mBundle.putString("serverpost", "");
                mBundle.putString("cachefolderpath", "");
                mBundle.putString("cachefilepath", "");
                mIntent = new Intent(accountactivity, HomescreenCard.class);
                mIntent.putExtras(mBundle);
            }

            if (mIntent == null) {
                // This point is reached only when extra matched none of the three prefixes.
                // arraypost[2] must hold the "post?datetime=" part, whose 14 characters are
                // skipped.
                String postdatetime = arraypost[2].substring(arraypost[2].lastIndexOf("post?datetime=") + 14);
                // CommunityPost receives extra with "<;>" separators instead of the "<;;>" used in
                // the post list.
                String postextra = extra.replaceAll("<;;>", "<;>");
                Bundle mBundle = new Bundle();
                mBundle.putString("id", id);
                mBundle.putString("user", user);
                mBundle.putString("datetime", postdatetime);
                mBundle.putString("editdatetime", "");
                mBundle.putInt("type", 0);
                mBundle.putString("text", text);
                mBundle.putString("extra", postextra);
                mBundle.putString("tags", "");
                mBundle.putInt("likes", 0);
                mBundle.putInt("comments", 0);
                mBundle.putInt("likeuser", 0);
                mBundle.putInt("shared", 0);
                mBundle.putString("displayname", "");
                mBundle.putString("familyname", "");
                mBundle.putString("givenname", "");
                mBundle.putString("photo", "");
                mBundle.putString("creativename", "");
                mBundle.putString("creativephoto", "");
                mBundle.putString("creativenickname", "");
                mBundle.putLong("refresh", 0);
                mIntent = new Intent(accountactivity, CommunityPost.class);
                mIntent.putExtras(mBundle);
            }
            accountactivity.startActivity(mIntent);
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onClick", e.getMessage(), 2, true, accountactivity.activitystatus);
        }
    }

    //RESET_PREVIEWLAYOUT

    private void reset_previewlayout(ViewHolder holder) {
        try {
            // Views are recycled, so every field is cleared before binding to avoid showing the
            // previous row's preview.
            holder.layouturlpost.setVisibility(View.GONE);
            holder.imageviewpost.setVisibility(View.GONE);
            holder.cardviewimage.setVisibility(View.GONE);
            holder.imageviewuser.setImageResource(0);
            holder.imageviewpost.setImageResource(0);
            holder.imageviewurlpost.setImageResource(0);
            holder.textviewuser.setText("");
            holder.textviewdatetime.setText("");
            holder.textview.setText("");
            holder.textviewurlpost.setText("");
            holder.textviewsummaryurlpost.setText("");
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "reset_previewlayout", e.getMessage(), 0, true, accountactivity.activitystatus);
        }
    }

    //RESET_SHARELAYOUT

    private void reset_sharelayout(ViewHolder holder) {
        try {
            // This clears the quoted-post views of a recycled holder before a new post is bound.
            holder.layoutpostquote.setVisibility(View.GONE);
            holder.imageviewbigquote.setVisibility(View.GONE);
            holder.layoutpreviewquote.setVisibility(View.GONE);
            holder.cardviewimagebigquote.setVisibility(View.GONE);
            holder.imageviewuserquote.setImageResource(0);
            holder.imageviewbigquote.setImageResource(0);
            holder.imageviewsmallquote.setImageResource(0);
            holder.textviewuserquote.setText("");
            holder.textviewnicknamequote.setText("");
            holder.textviewquote.setText("");
            holder.textviewtitlequote.setText("");
            holder.textviewsummaryquote.setText("");
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "reset_sharelayout", e.getMessage(), 0, true, accountactivity.activitystatus);
        }
    }

    //INIZIALIZE_CACHELINKPREVIEW

    private void inizialize_cachelinkpreview(ViewHolder holder, int position, String linkweb, boolean linkpreview) {
        try {
            boolean linktrovato = false;
            if (cachelinkpreview.list_linkpreview != null) {
                // The loop has no break, so duplicate cache entries for one URL each set the views
                // and may each ask for a refresh. The last match is what stays visible.
                for (int y=0; y<cachelinkpreview.list_linkpreview.size(); y++) {
                    // URLs are matched ignoring case, both here and when the result is stored.
                    if (cachelinkpreview.list_linkpreview.get(y).weburl.equalsIgnoreCase(linkweb)) {
                        if (linkpreview) {
                            if (cachelinkpreview.list_linkpreview.get(y).imageurl != null) {
                                // On a load failure the placeholder replaces any half-loaded
                                // image.
                                picasso.load(cachelinkpreview.list_linkpreview.get(y).imageurl).centerCrop().noFade().fit()
                                        .placeholder(R.drawable.ic_no_wallpaper)
                                        .into(holder.imageviewurlpost, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {}

                                            @Override
                                            public void onError() {
                                                try {
                                                    holder.imageviewurlpost.setImageResource(R.drawable.ic_no_wallpaper);
                                                } catch (Exception e) {
                                                    new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onError", e.getMessage(), 0, true, accountactivity.activitystatus);
                                                }
                                            }
                                        });
                                holder.imageviewurlpost.setVisibility(View.VISIBLE);
                            } else {
                                holder.imageviewurlpost.setImageResource(R.drawable.ic_no_wallpaper);
                                holder.imageviewurlpost.setVisibility(View.GONE);
                            }
                        } else {
                            // With previews turned off, the image stays hidden, but the title and
                            // summary are still filled from the cache.
                            holder.imageviewurlpost.setImageResource(R.drawable.ic_no_wallpaper);
                            holder.imageviewurlpost.setVisibility(View.GONE);
                        }

                        if (cachelinkpreview.list_linkpreview.get(y).webtitle != null && !cachelinkpreview.list_linkpreview.get(y).webtitle.isEmpty()) {
                            holder.textviewurlpost.setText(cachelinkpreview.list_linkpreview.get(y).webtitle);
                        } else {
                            holder.textviewurlpost.setText(linkweb);
                        }

                        if (cachelinkpreview.list_linkpreview.get(y).webdescription != null && !cachelinkpreview.list_linkpreview.get(y).webdescription.isEmpty()) {
                            holder.textviewsummaryurlpost.setText(cachelinkpreview.list_linkpreview.get(y).webdescription);
                        } else {
                            holder.textviewsummaryurlpost.setText("");
                        }
                        holder.layouturlpost.setVisibility(View.VISIBLE);

                        // The cached preview is shown first, even when stale. A refresh is
                        // requested when it is older than serverurl_refresh in milliseconds, and
                        // its result re-binds the row later.
                        long datetime = System.currentTimeMillis();
                        long lastrefresh = cachelinkpreview.list_linkpreview.get(y).lastrefresh;
                        long difference = datetime - lastrefresh;
                        // notifyItemChanged re-binds the row and reads the cache again. Because
                        // lastrefresh was just updated, that bind finds a fresh entry and does not
                        // request again.
                        if (difference > accountactivity.getResources().getInteger(R.integer.serverurl_refresh)) {
                            inizialize_richpreview(position, linkweb);
                        }
                        linktrovato = true;
                    }
                }
            }

            // On a cache miss the bare URL is shown with no image until the async preview arrives
            // and re-binds this position.
            if (!linktrovato) {
                inizialize_richpreview(position, linkweb);

                holder.imageviewurlpost.setImageResource(R.drawable.ic_no_wallpaper);
                holder.imageviewurlpost.setVisibility(View.GONE);

                holder.textviewurlpost.setText(linkweb);

                holder.textviewsummaryurlpost.setText("");
                holder.layouturlpost.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "inizialize_cachelinkpreview", e.getMessage(), 1, false, accountactivity.activitystatus);
        }
    }

    //INIZIALIZE_RICHPREVIEW

    private void inizialize_richpreview(int position, String linkweb) {
        try {
            RichPreview mRichText = new RichPreview(new ResponseListener() {
                @Override
                public void onData(MetaData mMetaData) {
                    // Null metadata and errors leave the cache untouched, so the next bind of this
                    // URL requests the preview again.
                    if (mMetaData != null) {
                        try {
                            // The cache list may not exist yet on the first preview ever received.
                            if (cachelinkpreview.list_linkpreview == null) {
                                cachelinkpreview.list_linkpreview = new ArrayList<>();
                            }

                            boolean linktrovato = false;
                            for (int y=0; y<cachelinkpreview.list_linkpreview.size(); y++) {
                                if (cachelinkpreview.list_linkpreview.get(y).weburl.equalsIgnoreCase(linkweb)) {
                                    // An existing image URL is kept unless the new one is
                                    // non-empty. Title and description are replaced by any
                                    // non-null value, empty ones included.
                                    if (mMetaData.getImageurl() != null && !mMetaData.getImageurl().isEmpty()) {
                                        cachelinkpreview.list_linkpreview.get(y).imageurl = mMetaData.getImageurl();
                                    }
                                    if (mMetaData.getTitle() != null) {
                                        cachelinkpreview.list_linkpreview.get(y).webtitle = mMetaData.getTitle();
                                    }
                                    if (mMetaData.getDescription() != null) {
                                        cachelinkpreview.list_linkpreview.get(y).webdescription = mMetaData.getDescription();
                                    }
                                    cachelinkpreview.list_linkpreview.get(y).lastrefresh = System.currentTimeMillis();
                                    linktrovato = true;
                                }
                            }

                            if (!linktrovato) {
                                ClsLinkPreview mLinkPreview = new ClsLinkPreview();
                                mLinkPreview.weburl = linkweb;
                                // A new entry takes the image URL even when it is empty. The bind
                                // code then loads it only if it is non-null.
                                if (mMetaData.getImageurl() != null) {
                                    mLinkPreview.imageurl = mMetaData.getImageurl();
                                }
                                if (mMetaData.getTitle() != null) {
                                    mLinkPreview.webtitle = mMetaData.getTitle();
                                }
                                if (mMetaData.getDescription() != null) {
                                    mLinkPreview.webdescription = mMetaData.getDescription();
                                }
                                mLinkPreview.lastrefresh = System.currentTimeMillis();
                                cachelinkpreview.list_linkpreview.add(mLinkPreview);
                            }

                            // The cache is saved after every received preview, so entries persist
                            // beyond this adapter.
                            cachelinkpreview.save_cachelinkpreview();
                            // Re-binds the row that asked for the preview, so it now shows the
                            // cached title, description and image.
                            notifyItemChanged(position);
                        } catch (Exception e) {
                            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onData", e.getMessage(), 0, true, accountactivity.activitystatus);
                        }
                    }
                }

                @Override
                public void onError(Exception e) {}
            });
            mRichText.getPreview(linkweb);
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "inizialize_richpreview", e.getMessage(), 0, true, accountactivity.activitystatus);
        }
    }

}
