package com.garmera.creative.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsPost;
import com.garmera.creative.cls.user.ClsUser;
import com.garmera.creative.community.CommunityAddPost;
import com.garmera.creative.community.CommunityPost;
import com.garmera.creative.homescreen.HomescreenCard;
import com.garmera.creative.ringtones.RingtonesCard;
import com.garmera.creative.wallpaper.WallpaperCard;
import com.squareup.picasso.Picasso;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for the first upload tab of the account screen. It binds post cards and starts the next
 * page load when the last row is bound. Each card's listeners capture the post and user from that
 * bind.
 */
public class AccountUploadTab1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final AccountActivity accountactivity;
    private final AccountUploadTab1 accountuploadtab1;

    private final List<ClsPost> list_post;
    private final List<ClsUser> list_user;

    private Picasso picasso;

    private boolean running_loadmorepost;
    private long lastresult_loadmorepost;
    private boolean failed_loadmorepost, duplicated_loadmorepost;

    private boolean running_insertremovepostlike;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int index) {
        try {
            //linear load more
            if (index == getItemCount() - 1 && list_post.size() % accountactivity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0 && !running_loadmorepost && !accountuploadtab1.running_inizializepost && (System.currentTimeMillis() - lastresult_loadmorepost > accountactivity.getResources().getInteger(R.integer.serverurl_refresh) || accountuploadtab1.postrefresh.get_lasteditrefresh() > lastresult_loadmorepost || accountactivity.userrefresh.get_lasteditrefresh() > lastresult_loadmorepost || accountactivity.userrefresh.get_lastfollowerrefresh() > lastresult_loadmorepost || accountuploadtab1.wallpaperrefresh.get_lasteditrefresh() > lastresult_loadmorepost || accountuploadtab1.ringtonesrefresh.get_lasteditrefresh() > lastresult_loadmorepost || accountuploadtab1.homescreenrefresh.get_lasteditrefresh() > lastresult_loadmorepost))  {
                // A failed load is not retried on this bind. The flag is cleared instead, so the
                // next bind of the last row tries again. A duplicated result stops further loads
                // until the flag is reset.
                if (!failed_loadmorepost && !duplicated_loadmorepost) new Thread(runnable_loadmorepost).start();
                else failed_loadmorepost = false;
            }

            //card
            if (getItemViewType(index) == 0) {
                ViewHolder viewholder = (ViewHolder) holder;

                //reset layout
                reset_previewlayout(viewholder);
                reset_sharelayout(viewholder);

                // list_post and list_user are parallel lists. The same mapped position must select
                // the post and its author.
                ClsPost post = list_post.get(get_reallistposition(index));
                ClsUser user = list_user.get(get_reallistposition(index));

                // Creative posts (wallpaper, ringtones, homescreen) are cached through their own
                // item id, not through the post cache.
                boolean check_useridplatform = true;

                //cache post extra (creative)
                if (post.extra != null && !post.extra.isEmpty()) {
                    if (post.extra.startsWith("wallpaper?id=")) {
                        // split takes a regex, but "<;>" has no special characters, so it splits
                        // on the literal text. Trailing empty segments are dropped.
                        String[] splitextra = post.extra.split("<;>");
                        // 13 is the length of "wallpaper?id=". For example,
                        // "wallpaper?id=42<;>..." gives "42".
                        String walpaperid = splitextra[0].substring(splitextra[0].lastIndexOf("wallpaper?id=") + 13);
                        inizialize_cachewallpaper(index, walpaperid, post);
                        check_useridplatform = false;
                    } else if (post.extra.startsWith("ringtones?id=")) {
                        String[] splitextra = post.extra.split("<;>");
                        // "ringtones?id=" is also 13 characters long.
                        String ringtonesid = splitextra[0].substring(splitextra[0].lastIndexOf("ringtones?id=") + 13);
                        inizialize_cacheringtones(index, ringtonesid, post);
                        check_useridplatform = false;
                    } else if (post.extra.startsWith("homescreen?id=")) {
                        String[] splitextra = post.extra.split("<;>");
                        // "homescreen?id=" is 14 characters, one more than the two prefixes above.
                        String homescreenid = splitextra[0].substring(splitextra[0].lastIndexOf("homescreen?id=") + 14);
                        inizialize_cachehomescreen(index, homescreenid, post);
                        check_useridplatform = false;
                    }
                }

                //cache post
                if (check_useridplatform) inizialize_cachepost(index, post.id);

                //cache user
                inizialize_cacheuser(index, post.user);

                //inizialize post layout
                accountactivity.userutility.inizialize_picassophoto(user, picasso, viewholder.imageviewuser);
                viewholder.textviewuser.setText(accountactivity.userutility.get_publicname(user));
                viewholder.textviewnickname.setText(accountactivity.userutility.get_publicnickname(user));
                // Set explicitly even when empty, so a recycled holder does not keep the previous
                // post's text.
                if (post.text != null && !post.text.isEmpty()) viewholder.textview.setText(post.text); else viewholder.textview.setText("");
                if (post.datetime != null && !post.datetime.isEmpty()) {
                    // datetime holds seconds, and Date expects milliseconds. For example, "1000"
                    // becomes 1000000 ms. A non-numeric value throws here, and the outer catch
                    // ends the rest of this bind.
                    Date mydate = new Date(Long.parseLong(post.datetime) * 1000);
                    DateFormat mydateformat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                    String datetext = mydateformat.format(mydate);
                    viewholder.textviewdatetime.setText(datetext);
                } else {
                    viewholder.textviewdatetime.setText("");
                }

                //inizialize image or wallpaper post
                if (post.extra != null && !post.extra.isEmpty()) {
                    if (post.extra.startsWith("image?url=")) {
                        String[] splitextra = post.extra.split("<;>");
                        // The card shows the thumbnail from the second segment, not the full image
                        // URL in the first. 12 is the length of "image?thumb=". An extra with a
                        // single segment throws on this index, and the outer catch handles it.
                        String imagepost = splitextra[1].substring(splitextra[1].lastIndexOf("image?thumb=") + 12);
                        picasso.load(imagepost).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholder.imageviewpost, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                //success
                            }

                            @Override
                            public void onError() {
                                try {
                                    viewholder.imageviewpost.setImageResource(R.drawable.ic_no_wallpaper);
                                } catch (Exception e) {
                                    new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onError", e.getMessage(), 0, true, accountactivity.activitystatus);
                                }
                            }
                        });
                        viewholder.imageviewpost.setVisibility(View.VISIBLE);
                        viewholder.cardviewimage.setVisibility(View.VISIBLE);

                        //cache linkpreview post
                        if (splitextra.length == 4 && splitextra[3].startsWith("link?url=")) {
                            String linkpostpreview = splitextra[3].substring(splitextra[3].lastIndexOf("link?url=") + 9);
                            inizialize_cachelinkpreview(viewholder, index, linkpostpreview, false);
                        }

                    } else if (post.extra.startsWith("link?url=")) {
                        String[] splitextra = post.extra.split("<;>");
                        String linkpostpreview = splitextra[0].substring(splitextra[0].lastIndexOf("link?url=") + 9);
                        // A standalone link post passes true here, while a link attached to an
                        // image passes false.
                        inizialize_cachelinkpreview(viewholder, index, linkpostpreview, true);

                    } else if (post.extra.startsWith("post?id=")) {
                        String[] splitextra = post.extra.split("<;>");
                        String useridpostpreview = splitextra[0].substring(splitextra[0].lastIndexOf("post?id=") + 8);
                        // Only the nickname starts as "", because it is the one value allowed to
                        // be absent below.
                        String postuserpreview, posttextpreview, postextrapreview, usernamepreview, userphotopreview, usernicknamepreview = "";
                        // A quoted id beginning with "D" shows the not-found text and an empty
                        // author instead of the quote. An empty id throws on substring, and the
                        // outer catch handles it.
                        if (useridpostpreview.substring(0, 1).equals("D")) {
                            viewholder.layoutpostquote.setVisibility(View.VISIBLE);
                            viewholder.textviewuserquote.setText("");
                            viewholder.imageviewuserquote.setImageResource(R.drawable.ic_img_login);
                            viewholder.textviewnicknamequote.setText("");
                            viewholder.textviewquote.setText(accountactivity.getResources().getString(R.string.post_notfound));
                        } else {

                            // Quote segment layout: 0 id, 1 user, 3 text, 4 extra, 5 name, 6
                            // photo, 7 nickname. Segment 2 is not read. Any of 1 to 6 missing
                            // throws, and the outer catch handles it.
                            postuserpreview = splitextra[1].substring(splitextra[1].lastIndexOf("post?user=") + 10);
                            posttextpreview = splitextra[3].substring(splitextra[3].lastIndexOf("post?text=") + 10);
                            postextrapreview = splitextra[4].substring(splitextra[4].lastIndexOf("post?extra=") + 11);
                            usernamepreview = splitextra[5].substring(splitextra[5].lastIndexOf("user?name=") + 10);
                            userphotopreview = splitextra[6].substring(splitextra[6].lastIndexOf("user?photo=") + 11);
                            // The nickname segment is optional. If it is missing, the index
                            // exception is swallowed and the nickname stays "".
                            try {
                                usernicknamepreview = splitextra[7].substring(splitextra[7].lastIndexOf("user?nickname=") + 14);
                            } catch (Exception e) {
                            }

                            //inizialize post preview share
                            inizialize_sharepostlayout(viewholder, index, usernamepreview, userphotopreview, usernicknamepreview, posttextpreview, postextrapreview);

                            String finalpostuserpreview = postuserpreview;
                            // Tapping the quoted author's photo opens that author, not the author
                            // of this post.
                            viewholder.imageviewuserquote.setOnClickListener(view -> {
                                try {
                                    Intent i = new Intent(accountactivity, AuthorActivity.class);
                                    i.putExtra("id", finalpostuserpreview);
                                    accountactivity.startActivity(i);
                                } catch (Exception e) {
                                    new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onClick", e.getMessage(), 2, true, accountactivity.activitystatus);
                                }
                            });

                            //listener open quoted post
                            viewholder.layoutpostquote.setOnClickListener(view -> {
                                try {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", useridpostpreview);
                                    bundle.putString("user", finalpostuserpreview);
                                    bundle.putString("text", posttextpreview);
                                    bundle.putString("extra", postextrapreview);
                                    Intent i = new Intent(accountactivity, CommunityPost.class);
                                    i.putExtras(bundle);
                                    accountactivity.startActivity(i);
                                } catch (Exception e) {
                                    new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onClick", e.getMessage(), 2, true, accountactivity.activitystatus);
                                }
                            });
                            // Tapping the quoted text behaves like tapping the quote box.
                            viewholder.textviewquote.setOnClickListener(view -> {
                                try {
                                    viewholder.layoutpostquote.performClick();
                                } catch (Exception e) {
                                    new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onClick", e.getMessage(), 2, true, accountactivity.activitystatus);
                                }
                            });
                        }
                    } else if (post.extra.startsWith("wallpaper?id=")) {
                        String[] splitextra = post.extra.split("<;>");
                        // 16 is the length of "wallpaper?thumb=".
                        String wallpaperthumb = splitextra[1].substring(splitextra[1].lastIndexOf("wallpaper?thumb=") + 16);
                        picasso.load(wallpaperthumb).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholder.imageviewpost, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                //success
                            }

                            @Override
                            public void onError() {
                                try {
                                    viewholder.imageviewpost.setImageResource(R.drawable.ic_no_wallpaper);
                                } catch (Exception e) {
                                    new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onError", e.getMessage(), 0, true, accountactivity.activitystatus);
                                }
                            }
                        });
                        viewholder.imageviewpost.setVisibility(View.VISIBLE);
                        viewholder.cardviewimage.setVisibility(View.VISIBLE);
                    } else if (post.extra.startsWith("ringtones?id=")) {
                        // A ringtone post has no picture, so it reuses the URL-preview row with a
                        // fixed drawable, the title and the author.
                        viewholder.imageviewurlpost.setImageResource(R.drawable.preview_ringtones);
                        String[] splitextra = post.extra.split("<;>");
                        String title = splitextra[1].substring(splitextra[1].lastIndexOf("ringtones?title=") + 16);
                        // 17 is the length of "ringtones?author=".
                        String author = splitextra[2].substring(splitextra[2].lastIndexOf("ringtones?author=") + 17);
                        viewholder.textviewurlpost.setText(title);
                        viewholder.textviewsummaryurlpost.setText(author);
                        viewholder.layouturlpost.setVisibility(View.VISIBLE);
                    } else if (post.extra.startsWith("homescreen?id=")) {
                        String[] splitextra = post.extra.split("<;>");
                        // The homescreen image comes from the "homescreen?url=" segment, whose
                        // prefix is 15 characters.
                        String homescreen = splitextra[1].substring(splitextra[1].lastIndexOf("homescreen?url=") + 15);
                        picasso.load(homescreen).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholder.imageviewpost, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                //success
                            }

                            @Override
                            public void onError() {
                                try {
                                    viewholder.imageviewpost.setImageResource(R.drawable.ic_no_wallpaper);
                                } catch (Exception e) {
                                    new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onError", e.getMessage(), 0, true, accountactivity.activitystatus);
                                }
                            }
                        });
                        viewholder.imageviewpost.setVisibility(View.VISIBLE);
                        viewholder.cardviewimage.setVisibility(View.VISIBLE);
                    }
                }

                //inizialize post buttons
                if (post.likes < 0) post.likes = 0;
                viewholder.buttonlikes.setText(accountactivity.roundthousands.get_roundthousands(post.likes));
                viewholder.buttonshared.setText(accountactivity.roundthousands.get_roundthousands(post.shared));
                viewholder.buttoncomments.setText(accountactivity.roundthousands.get_roundthousands(post.comments));

                //check like post
                if (post.likes > 0 && post.likeuser > 0)  {
                    viewholder.buttonlikes.setChecked(true);
                } else {
                    viewholder.buttonlikes.setChecked(false);
                }

                //listener open author
                viewholder.imageviewuser.setOnClickListener(view -> {
                    try {
                        Intent i = new Intent(accountactivity, AuthorActivity.class);
                        i.putExtra("id", post.user);
                        accountactivity.startActivity(i);
                    } catch (Exception e) {
                        new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onClick", e.getMessage(), 2, true, accountactivity.activitystatus);
                    }
                });

                //listener open single post
                viewholder.linearpost.setOnClickListener(view -> {
                    // Creative posts open their own card screen. Only id, user and the thumbnail
                    // or URL are filled in, and every other field goes as empty or zero. The
                    // clicked extra is recorded in postrefresh first.
                    try {
                        Intent i;
                        if (post.extra != null && !post.extra.isEmpty()) {
                            if (post.extra.startsWith("wallpaper?id=")) {
                                String[] splitextra = post.extra.split("<;>");
                                String wallpaperid = splitextra[0].substring(splitextra[0].lastIndexOf("wallpaper?id=") + 13);
                                String wallpapercard = splitextra[1].substring(splitextra[1].lastIndexOf("wallpaper?thumb=") + 16);

                                Bundle bundle = new Bundle();
                                bundle.putString("id", wallpaperid);
                                bundle.putString("user", post.user);
                                bundle.putString("url", "");
                                bundle.putString("tags", "");
                                bundle.putString("date", "");
                                bundle.putString("thumb", wallpapercard);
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

                                i = new Intent(accountactivity, WallpaperCard.class);
                                i.putExtras(bundle);
                                accountuploadtab1.postrefresh.set_lastextraclick(post.extra);

                            } else if (post.extra.startsWith("ringtones?id=")) {
                                String[] splitextra = post.extra.split("<;>");
                                String ringtonesid = splitextra[0].substring(splitextra[0].lastIndexOf("ringtones?id=") + 13);
                                String ringtonestitle = splitextra[1].substring(splitextra[1].lastIndexOf("ringtones?title=") + 16);
                                String ringtonesauthor = splitextra[2].substring(splitextra[2].lastIndexOf("ringtones?author=") + 17);

                                Bundle bundle = new Bundle();
                                bundle.putString("id", ringtonesid);
                                bundle.putString("title", ringtonestitle);
                                bundle.putString("author", ringtonesauthor);
                                bundle.putString("user", post.user);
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

                                i = new Intent(accountactivity, RingtonesCard.class);
                                i.putExtras(bundle);
                                accountuploadtab1.postrefresh.set_lastextraclick(post.extra);

                            } else if (post.extra.startsWith("homescreen?id=")) {
                                String[] splitextra = post.extra.split("<;>");

                                String homescreenid = splitextra[0].substring(splitextra[0].lastIndexOf("homescreen?id=") + 14);
                                String homescreenurl = splitextra[1].substring(splitextra[1].lastIndexOf("homescreen?url=") + 15);

                                Bundle bundle = new Bundle();
                                bundle.putString("id", homescreenid);
                                bundle.putString("user", post.user);
                                bundle.putString("url", homescreenurl);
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

                                i = new Intent(accountactivity, HomescreenCard.class);
                                i.putExtras(bundle);
                                accountuploadtab1.postrefresh.set_lastextraclick(post.extra);

                            } else {
                                i = null;
                                // Other extra types (image, link, quoted post) record the clicked
                                // extra but still open the generic post screen below.
                                accountuploadtab1.postrefresh.set_lastextraclick(post.extra);
                            }
                        } else {
                            i = null;
                        }

                        // The generic post screen receives the full post and author, plus the
                        // tab's refresh_inizializepost value.
                        if (i == null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", post.id);
                            bundle.putString("user", post.user);
                            bundle.putString("datetime", post.datetime);
                            bundle.putString("editdatetime", post.editdatetime);
                            bundle.putInt("type", post.type);
                            bundle.putString("text", post.text);
                            bundle.putString("extra", post.extra);
                            bundle.putString("tags", post.tags);
                            bundle.putInt("likes", post.likes);
                            bundle.putInt("comments", post.comments);
                            bundle.putInt("likeuser", post.likeuser);
                            bundle.putInt("shared", post.shared);
                            bundle.putString("displayname", user.get_displayname());
                            bundle.putString("familyname", user.get_familyname());
                            bundle.putString("givenname", user.get_givenname());
                            bundle.putString("photo", user.get_photo());
                            bundle.putString("creativename", user.get_creativename());
                            bundle.putString("creativephoto", user.get_creativephoto());
                            bundle.putString("creativenickname", user.get_creativenickname());
                            bundle.putLong("refresh", accountuploadtab1.refresh_inizializepost);
                            i = new Intent(accountactivity, CommunityPost.class);
                            i.putExtras(bundle);
                        }

                        // Position and id are recorded for every type before the screen is
                        // launched.
                        accountuploadtab1.postrefresh.set_lastpositionclick(index);
                        accountuploadtab1.postrefresh.set_lastidclick(post.id);

                        accountactivity.startActivity(i);
                    } catch (Exception e) {
                        new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onClick", e.getMessage(), 2, true, accountactivity.activitystatus);
                    }
                });

                //listener text post
                viewholder.textview.setOnClickListener(view -> {
                    try {
                        viewholder.linearpost.performClick();
                    } catch (Exception e) {
                        new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onClick", e.getMessage(), 2, true, accountactivity.activitystatus);
                    }
                });

                //listener text datetime
                viewholder.textviewdatetime.setOnClickListener(view -> {
                    try {
                        viewholder.linearpost.performClick();
                    } catch (Exception e) {
                        new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onClick", e.getMessage(), 2, true, accountactivity.activitystatus);
                    }
                });

                //listener url post
                viewholder.layouturlpost.setOnClickListener(view -> {
                    try {
                        // The URL row reacts only to an image post with a link, a link post, or a
                        // ringtone post. Any other type does nothing.
                        if (post.extra != null && !post.extra.isEmpty()) {
                            if (post.extra.startsWith("image?url=")) {
                                String[] splitextra = post.extra.split("<;>");
                                if (splitextra.length == 4 && splitextra[3].startsWith("link?url=")) {
                                    String linkpostpreview = splitextra[3].substring(splitextra[3].lastIndexOf("link?url=") + 9);
                                    // Uri.parse does not check the link. An unusable value fails
                                    // in startActivity, and the catch below logs it.
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkpostpreview));
                                    accountactivity.startActivity(browserIntent);
                                }
                            } else if (post.extra.startsWith("link?url=")) {
                                String[] splitextra = post.extra.split("<;>");
                                String linkpostpreview = splitextra[0].substring(splitextra[0].lastIndexOf("link?url=") + 9);
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkpostpreview));
                                accountactivity.startActivity(browserIntent);
                            } else if (post.extra.startsWith("ringtones?id=")) {
                                String[] splitextra = post.extra.split("<;>");
                                String ringtonesid = splitextra[0].substring(splitextra[0].lastIndexOf("ringtones?id=") + 13);

                                // Unlike the card tap, this opens the ringtone screen with the id
                                // alone.
                                Intent i = new Intent(accountactivity, RingtonesCard.class);
                                i.putExtra("id", ringtonesid);

                                accountuploadtab1.postrefresh.set_lastextraclick(post.extra);
                                accountuploadtab1.postrefresh.set_lastpositionclick(index);
                                accountuploadtab1.postrefresh.set_lastidclick(post.id);

                                accountactivity.startActivity(i);
                            }
                        }
                    } catch (Exception e) {
                        new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onClick", e.getMessage(), 2, true, accountactivity.activitystatus);
                    }
                });

                //listener like
                viewholder.buttonlikes.setOnTouchListener((view, motionEvent) -> {
                    try {
                        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP){
                            // While running_insertremovepostlike is true, the tap shows a toast
                            // instead of sending another like or unlike.
                            if (!running_insertremovepostlike) {
                                Thread thread = null;

                                // The button is updated at once, before the request finishes. The
                                // displayed count changes by one, but post.likes is left as it
                                // was.
                                if (post.likeuser > 0) {
                                    viewholder.buttonlikes.setChecked(false);
                                    int likes = post.likes -1;
                                    // Keeps the displayed count from going below zero. For
                                    // example, 0 likes shows 0, not -1.
                                    if (likes < 0) likes = 0;
                                    viewholder.buttonlikes.setText(accountactivity.roundthousands.get_roundthousands(likes));
                                    if (post.extra != null && !post.extra.isEmpty()) {
                                        if (post.extra.startsWith("wallpaper?id=")) {
                                            String[] splitextra = post.extra.split("<;>");
                                            String wallpaperid = splitextra[0].substring(splitextra[0].lastIndexOf("wallpaper?id=") + 13);
                                            // A like on a creative post goes to that item's own
                                            // like endpoint, keyed by the id in the first segment.
                                            thread = new Thread(runnable_removewallpaperlike(index, wallpaperid));
                                        } else if (post.extra.startsWith("ringtones?id=")) {
                                            String[] splitextra = post.extra.split("<;>");
                                            String ringtonesid = splitextra[0].substring(splitextra[0].lastIndexOf("ringtones?id=") + 13);
                                            thread = new Thread(runnable_removeringtoneslike(index, ringtonesid));
                                        } else if (post.extra.startsWith("homescreen?id=")) {
                                            String[] splitextra = post.extra.split("<;>");
                                            String homescreenid = splitextra[0].substring(splitextra[0].lastIndexOf("homescreen?id=") + 14);
                                            thread = new Thread(runnable_removehomescreenlike(index, homescreenid));
                                        }
                                    }
                                    // Posts without a creative extra, or with another extra type,
                                    // use the post like instead.
                                    if (thread == null) thread = new Thread(runnable_removepostlike(index, post));

                                } else {
                                    viewholder.buttonlikes.setChecked(true);
                                    int likes = post.likes + 1;
                                    viewholder.buttonlikes.setText(accountactivity.roundthousands.get_roundthousands(likes));
                                    if (post.extra != null && !post.extra.isEmpty()) {
                                        if (post.extra.startsWith("wallpaper?id=")) {
                                            String[] splitextra = post.extra.split("<;>");
                                            String wallpaperid = splitextra[0].substring(splitextra[0].lastIndexOf("wallpaper?id=") + 13);
                                            thread = new Thread(runnable_insertwallpaperlike(index, wallpaperid, post));
                                        } else if (post.extra.startsWith("ringtones?id=")) {
                                            String[] splitextra = post.extra.split("<;>");
                                            String ringtonesid = splitextra[0].substring(splitextra[0].lastIndexOf("ringtones?id=") + 13);
                                            thread = new Thread(runnable_insertringtoneslike(index, ringtonesid, post));
                                        } else if (post.extra.startsWith("homescreen?id=")) {
                                            String[] splitextra = post.extra.split("<;>");
                                            String homescreenid = splitextra[0].substring(splitextra[0].lastIndexOf("homescreen?id=") + 14);
                                            thread = new Thread(runnable_inserthomescreenlike(index, homescreenid, post));
                                        }
                                    }
                                    if (thread == null) thread = new Thread(runnable_insertpostlike(index, post));
                                }

                                thread.start();

                            } else {
                                // A second tap while a like request is running only shows this
                                // message.
                                Toast.makeText(accountactivity, accountactivity.getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onTouch", e.getMessage(), 2, true, accountactivity.activitystatus);
                    }
                    // Returning true consumes the whole gesture, including the events before
                    // ACTION_UP.
                    return true;
                });

                //listener comment
                viewholder.buttoncomments.setOnTouchListener((view, motionEvent) -> {
                    try {
                        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP){
                            // The comment button never stays checked. It just opens the post like
                            // a tap on the card.
                            viewholder.buttoncomments.setChecked(false);
                            viewholder.linearpost.performClick();
                        }
                    } catch (Exception e) {
                        new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onTouch", e.getMessage(), 2, true, accountactivity.activitystatus);
                    }
                    return true;
                });

                //listener share
                viewholder.buttonshared.setOnTouchListener((view, motionEvent) -> {
                    try {
                        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP){
                            // Sharing opens the add-post screen in share mode with a copy of the
                            // whole post and its author. The button never stays checked.
                            viewholder.buttonshared.setChecked(false);
                            Bundle bundle = new Bundle();
                            bundle.putInt("action", accountactivity.getResources().getInteger(R.integer.ADDPOST_SHARE));
                            bundle.putString("id", post.id);
                            bundle.putString("user", post.user);
                            bundle.putString("datetime", post.datetime);
                            bundle.putString("editdatetime", post.editdatetime);
                            bundle.putInt("type", post.type);
                            bundle.putString("text", post.text);
                            bundle.putString("extra", post.extra);
                            bundle.putString("tags", post.tags);
                            bundle.putInt("likes", post.likes);
                            bundle.putInt("comments", post.comments);
                            bundle.putInt("likeuser", post.likeuser);
                            bundle.putInt("shared", post.shared);
                            bundle.putString("displayname", user.get_displayname());
                            bundle.putString("familyname", user.get_familyname());
                            bundle.putString("givenname", user.get_givenname());
                            bundle.putString("photo", user.get_photo());
                            bundle.putString("creativename", user.get_creativename());
                            bundle.putString("creativephoto", user.get_creativephoto());
                            bundle.putString("creativenickname", user.get_creativenickname());
                            Intent i = new Intent(accountactivity, CommunityAddPost.class);
                            i.putExtras(bundle);
                            accountactivity.startActivity(i);
                        }
                    } catch (Exception e) {
                        new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onTouch", e.getMessage(), 2, true, accountactivity.activitystatus);
                    }
                    return true;
                });
            }
        } catch (Exception e) {
            // Any exception ends the bind at that point. Fields set before it keep their values,
            // and fields after it keep the values from the holder's earlier use.
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onBindViewHolder", e.getMessage(), 0, true, accountactivity.activitystatus);
        }
    }

}
