package com.garmera.creative.author;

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
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.github.ponnamkarthik.richlinkpreview.MetaData;
import io.github.ponnamkarthik.richlinkpreview.ResponseListener;
import io.github.ponnamkarthik.richlinkpreview.RichPreview;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the author's uploads tab. Without silver premium the row count is larger than the
 * post list, so positions do not map one-to-one to posts.
 */
public class AuthorUploadTab1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final AuthorActivity authoractivity;
    private final List<ClsPost> list_post;

    private ClsCacheLinkPreview cachelinkpreview;
    private ClsPremium premium;
    private Picasso picasso;

    // Opens the card of the shared upload, or the community post when the extra names none
    public void open_post(String extra, String user, String[] extraarray, String id, String text, View view) {

        try {

            // Stays null when the extra matches none of the three shared-upload prefixes, which
            // sends the tap to the community post branch below.
            Intent intentcard = null;

            if (extra.startsWith("wallpaper?id=")) {

                // The extra is a set of "<;;>"-separated segments, and their order matters: the id
                // is first, the thumbnail second. Fewer than two segments throws, the catch logs
                // it and no activity opens.
                String[] arrayurl = extra.split("<;;>");

                // The offset is the length of the marker, so only the value after it is kept:
                // "wallpaper?id=abc" gives "abc". The thumb offset of 16 is the length of
                // "wallpaper?thumb=".
                String id0 = arrayurl[0].substring(arrayurl[0].lastIndexOf("wallpaper?id=") + 13);
                String thumb1 = arrayurl[1].substring(arrayurl[1].lastIndexOf("wallpaper?thumb=") + 16);

                // Only id, user and thumb carry data. Every other key the card reads is set to an
                // empty string or zero.
                Bundle bundle = new Bundle();
                bundle.putString("id", id0);
                bundle.putString("user", user);
                bundle.putString("url", "");
                bundle.putString("tags", "");
                bundle.putString("date", "");
                bundle.putString("thumb", thumb1);
                bundle.putString("resolution", "");
                bundle.putString("title", "");
                bundle.putString("credit", "");
                bundle.putString("size", "");
                bundle.putInt("downloads", 0);
                bundle.putInt("colorpalette", 0);
                bundle.putString("text", "");
                bundle.putLong("refresh", 0);

                bundle.putString("serverurl", "");
                bundle.putString("serverpost", "");
                bundle.putString("cachefolderpath", "");
                bundle.putString("cachefilepath", "");

                intentcard = new Intent(authoractivity, WallpaperCard.class);
                intentcard.putExtras(bundle);
            }

            else if (extra.startsWith("ringtones?id=")) {

                // Segments are id, title and author, in that order. Three are required or the
                // index throws into the catch.
                String[] arrayurl = extra.split("<;;>");

                // Offsets match the marker lengths: "ringtones?id=" is 13, "ringtones?title=" is
                // 16 and "ringtones?author=" is 17.
                String id0 = arrayurl[0].substring(arrayurl[0].lastIndexOf("ringtones?id=") + 13);
                String title1 = arrayurl[1].substring(arrayurl[1].lastIndexOf("ringtones?title=") + 16);
                String author2 = arrayurl[2].substring(arrayurl[2].lastIndexOf("ringtones?author=") + 17);

                Bundle bundle = new Bundle();
                bundle.putString("id", id0);
                bundle.putString("title", title1);
                bundle.putString("author", author2);
                bundle.putString("user", user);
                bundle.putString("url", "");
                bundle.putString("tags", "");
                bundle.putString("date", "");
                bundle.putString("duration", "");
                bundle.putString("size", "");
                bundle.putInt("downloads", 0);
                bundle.putString("text", "");
                bundle.putLong("refresh", 0);
                bundle.putInt("colorstart", 0);
                bundle.putInt("colorend", 0);

                intentcard = new Intent(authoractivity, RingtonesCard.class);
                intentcard.putExtras(bundle);
            }

            else if (extra.startsWith("homescreen?id=")) {

                // Segments are id and then url.
                String[] arrayurl = extra.split("<;;>");

                // Offsets match the marker lengths: "homescreen?id=" is 14 and "homescreen?url="
                // is 15.
                String id0 = arrayurl[0].substring(arrayurl[0].lastIndexOf("homescreen?id=") + 14);
                String url1 = arrayurl[1].substring(arrayurl[1].lastIndexOf("homescreen?url=") + 15);

                Bundle bundle = new Bundle();
                bundle.putString("id", id0);
                bundle.putString("user", user);
                bundle.putString("url", url1);
                bundle.putString("date", "");
                bundle.putString("launchername", "");
                bundle.putString("launcherurl", "");
                bundle.putString("widgetname", "");
                bundle.putString("widgetprovider", "");
                bundle.putString("widgeturl", "");
                bundle.putString("iconname", "");
                bundle.putString("iconurl", "");
                bundle.putString("wallpaperid", "");
                bundle.putString("wallpaperurl", "");
                bundle.putString("info", "");
                bundle.putString("launcherbackup", "");
                bundle.putInt("colorpalette", 0);
                bundle.putString("tags", "");
                bundle.putString("text", "");
                bundle.putLong("refresh", 0);

                bundle.putString("serverurl", "");
                bundle.putString("serverpost", "");
                bundle.putString("cachefolderpath", "");
                bundle.putString("cachefilepath", "");

                intentcard = new Intent(authoractivity, HomescreenCard.class);
                intentcard.putExtras(bundle);
            }

            // Fallback for a plain community post. The datetime comes from the third segment of
            // extraarray, so that array needs at least three entries.
            if (intentcard == null) {

                //post?datetime=
                String datetime = extraarray[2].substring(extraarray[2].lastIndexOf("post?datetime=") + 14);

                // Its "post?datetime=" marker is 14 characters long.
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                bundle.putString("user", user);
                bundle.putString("datetime", datetime);
                bundle.putString("editdatetime", "");
                bundle.putInt("type", 0);
                bundle.putString("text", text);
                // The "<;;>" separator is rewritten to "<;>" before the extra is passed on.
                bundle.putString("extra", extra.replaceAll("<;;>", "<;>"));
                bundle.putString("tags", "");
                bundle.putInt("likes", 0);
                bundle.putInt("comments", 0);
                bundle.putInt("likeuser", 0);
                bundle.putInt("shared", 0);
                bundle.putString("displayname", "");
                bundle.putString("familyname", "");
                bundle.putString("givenname", "");
                bundle.putString("photo", "");
                bundle.putString("creativename", "");
                bundle.putString("creativephoto", "");
                bundle.putString("creativenickname", "");
                bundle.putLong("refresh", 0);

                intentcard = new Intent(authoractivity, CommunityPost.class);
                intentcard.putExtras(bundle);
            }

            // intentcard is never null here, because every path above either sets it or throws. A
            // null extra or short array ends in the catch, logged under "onClick", and nothing
            // opens.
            authoractivity.startActivity(intentcard);

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);
        }
    }

    @Override
    public int getItemCount() {

        try {
            // Without silver premium, one extra slot is counted for every 7 posts after the first.
            // With 8 posts (8-1)/7 = 1 gives 9 rows, 15 posts give 17, and 7 or fewer add nothing.
            // An empty list gives 0.
            if (!premium.get_silver()) {
                if ((list_post.size() - 1) >= 7) {
                    return list_post.size() + ((list_post.size() - 1) / 7);
                } else {
                    return list_post.size();
                }
            } else {
                return list_post.size();
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "getItemCount", e.getMessage(), 0, true, authoractivity.activitystatus);
        }

        // Reached only when the premium check throws, and then no extra slots are counted.
        return list_post.size();

    }

    /**
     * Hides the preview parts and blanks every image and text, so a recycled holder shows nothing
     * of the post it held before.
     */
    private void reset_previewlayout(ViewHolder holder) {

        try {

            // setImageResource(0) below clears the drawable and loads no image.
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
            new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "reset_previewlayout", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Same reset for the quoted/shared part of the row.
     */
    private void reset_sharelayout(ViewHolder holder) {

        try {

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
            new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "reset_sharelayout", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Fills the link preview from the cached list. A stale or missing entry starts a background
     * fetch, which rebinds the row when it completes.
     */
    private void inizialize_cachelinkpreview(ViewHolder holder, int position, String url, boolean image) {

        try {

            boolean found = false;

            if (cachelinkpreview.list_linkpreview != null) {
                // The loop does not stop at the first hit. Every entry whose weburl matches
                // case-insensitively is applied, the last one wins on screen, and each stale match
                // starts its own fetch.
                for (int i=0; i<cachelinkpreview.list_linkpreview.size(); i++) {
                    if (cachelinkpreview.list_linkpreview.get(i).weburl.equalsIgnoreCase(url)) {
                        found = true;

                        if (image) {
                            if (cachelinkpreview.list_linkpreview.get(i).imageurl != null) {
                                // The placeholder shows while loading. A failed load falls back to
                                // the same drawable instead of leaving the view empty.
                                picasso.load(cachelinkpreview.list_linkpreview.get(i).imageurl).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(holder.imageviewurlpost, new Callback() {

                                    @Override
                                    public void onSuccess() {}

                                    @Override
                                    public void onError() {
                                        try {
                                            holder.imageviewurlpost.setImageResource(R.drawable.ic_no_wallpaper);
                                        } catch (Exception e) {
                                            new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onError", e.getMessage(), 0, true, authoractivity.activitystatus);
                                        }
                                    }
                                });

                                holder.imageviewurlpost.setVisibility(View.VISIBLE);
                            } else {
                                holder.imageviewurlpost.setImageResource(R.drawable.ic_no_wallpaper);
                                holder.imageviewurlpost.setVisibility(View.GONE);
                            }
                        } else {
                            holder.imageviewurlpost.setImageResource(R.drawable.ic_no_wallpaper);
                            holder.imageviewurlpost.setVisibility(View.GONE);
                        }

                        // A missing or empty title falls back to the url itself, so the preview
                        // never shows a blank heading.
                        if (cachelinkpreview.list_linkpreview.get(i).webtitle != null && !cachelinkpreview.list_linkpreview.get(i).webtitle.isEmpty()) {
                            holder.textviewurlpost.setText(cachelinkpreview.list_linkpreview.get(i).webtitle);
                        } else {
                            holder.textviewurlpost.setText(url);
                        }

                        if (cachelinkpreview.list_linkpreview.get(i).webdescription != null && !cachelinkpreview.list_linkpreview.get(i).webdescription.isEmpty()) {
                            holder.textviewsummaryurlpost.setText(cachelinkpreview.list_linkpreview.get(i).webdescription);
                        } else {
                            holder.textviewsummaryurlpost.setText("");
                        }

                        holder.layouturlpost.setVisibility(View.VISIBLE);

                        // Elapsed milliseconds since the last fetch are compared with the
                        // serverurl_refresh resource. The stale cached data stays visible while
                        // the new fetch runs.
                        if ((System.currentTimeMillis() - cachelinkpreview.list_linkpreview.get(i).lastrefresh) > authoractivity.getResources().getInteger(R.integer.serverurl_refresh)) {
                            inizialize_richpreview(position, url);
                        }
                    }
                }
            }

            // With no cached entry, the bare url is shown at once and the fetch fills in the rest
            // later.
            if (!found) {
                inizialize_richpreview(position, url);

                holder.imageviewurlpost.setImageResource(R.drawable.ic_no_wallpaper);
                holder.imageviewurlpost.setVisibility(View.GONE);
                holder.textviewurlpost.setText(url);
                holder.textviewsummaryurlpost.setText("");

                holder.layouturlpost.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "inizialize_cachelinkpreview", e.getMessage(), 1, false, authoractivity.activitystatus);
        }
    }

    /**
     * Fetches the page metadata asynchronously. The result is merged into the shared cache, saved,
     * and the row at position is rebound.
     */
    private void inizialize_richpreview(int position, String url) {

        try {

            RichPreview richPreview = new RichPreview(new ResponseListener() {
                @Override
                public void onData(MetaData metaData) {
                    // A null result or onError changes nothing. A url with no entry is then
                    // fetched again on its next bind.
                    if (metaData != null) {
                        try {
                            if (cachelinkpreview.list_linkpreview == null) {
                                cachelinkpreview.list_linkpreview = new ArrayList<>();
                            }

                            boolean found = false;

                            for (int i=0; i<cachelinkpreview.list_linkpreview.size(); i++) {
                                if (cachelinkpreview.list_linkpreview.get(i).weburl.equalsIgnoreCase(url)) {
                                    found = true;

                                    // An existing image url is replaced only by a non-empty one.
                                    // Title and description are replaced by any non-null value,
                                    // including an empty one.
                                    if (metaData.getImageurl() != null && !metaData.getImageurl().isEmpty()) {
                                        cachelinkpreview.list_linkpreview.get(i).imageurl = metaData.getImageurl();
                                    }

                                    if (metaData.getTitle() != null) {
                                        cachelinkpreview.list_linkpreview.get(i).webtitle = metaData.getTitle();
                                    }

                                    if (metaData.getDescription() != null) {
                                        cachelinkpreview.list_linkpreview.get(i).webdescription = metaData.getDescription();
                                    }

                                    // Stamping lastrefresh keeps the rebind from notifyItemChanged
                                    // from passing the age check and fetching again in a loop.
                                    cachelinkpreview.list_linkpreview.get(i).lastrefresh = System.currentTimeMillis();
                                }
                            }

                            if (!found) {
                                ClsLinkPreview item = new ClsLinkPreview();
                                item.weburl = url;
                                // A new entry takes the image url even when it is empty.
                                if (metaData.getImageurl() != null) {
                                    item.imageurl = metaData.getImageurl();
                                }
                                if (metaData.getTitle() != null) {
                                    item.webtitle = metaData.getTitle();
                                }
                                if (metaData.getDescription() != null) {
                                    item.webdescription = metaData.getDescription();
                                }
                                item.lastrefresh = System.currentTimeMillis();

                                cachelinkpreview.list_linkpreview.add(item);
                            }

                            // The cache is saved before the rebind, so the cached list is already
                            // updated when the row binds again.
                            cachelinkpreview.save_cachelinkpreview();
                            notifyItemChanged(position);
                        } catch (Exception e) {
                            new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onData", e.getMessage(), 0, true, authoractivity.activitystatus);
                        }
                    }
                }

                @Override
                public void onError(Exception e) {}

            });

            richPreview.getPreview(url);

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "inizialize_richpreview", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }
}
