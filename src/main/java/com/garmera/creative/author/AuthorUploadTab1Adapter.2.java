package com.garmera.creative.author;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsPost;
import com.garmera.creative.cls.user.ClsUser;
import com.garmera.creative.community.CommunityAddPost;
import com.garmera.creative.community.CommunityPost;
import com.garmera.creative.homescreen.HomescreenCard;
import com.garmera.creative.ringtones.RingtonesCard;
import com.garmera.creative.wallpaper.WallpaperCard;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Binds the posts uploaded by one author. Each post row shows the author, text, date, an optional
 * media, link or quoted-post preview, and like, comment and share buttons. It also requests more
 * posts as the list is scrolled.
 */
public class AuthorUploadTab1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private final AuthorActivity authoractivity;
    private final AuthorUploadTab1 authoruploadtab1;
    private final List<ClsPost> list_post;
    private final List<ClsUser> list_user;

    /**
     * Used for every image in the rows, including the user photos loaded through userutility.
     */
    private Picasso picasso;
    private boolean running_loadmorepost;
    /**
     * The time of the last loaded page in milliseconds. It is compared with the refresh interval
     * and with the trackers' edit times.
     */
    private long lastresult_loadmorepost;
    private boolean failed_loadmorepost;
    /**
     * Set from outside this method. While true, reaching the last row never starts another page
     * load.
     */
    private boolean duplicated_loadmorepost;


    /**
     * Set outside this method while a like or unlike request is in flight. It blocks any further
     * like taps.
     */
    private boolean running_insertremovepostlike;


    /**
     * This first decides whether to fetch the next page, then binds post rows (view type 0). Rows
     * of any other type only take part in the page check. Any exception is logged and leaves the
     * row as far as it was bound.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        try
        {
            // load the next page when the last item of a full page is shown and data may be stale
            if((position == getItemCount() - 1) && (list_post.size() % authoractivity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) && !running_loadmorepost && !authoruploadtab1.running_inizializepost)
            {
                // A new page is fetched only if the last result is older than serverurl_refresh
                // milliseconds, or if any refresh tracker records an edit or follower change after
                // that result. Otherwise scrolling to the end repeatedly would resend the same
                // request.
                if (((System.currentTimeMillis() - lastresult_loadmorepost) > authoractivity.getResources().getInteger(R.integer.serverurl_refresh)) || (authoractivity.postrefresh.get_lasteditrefresh() > lastresult_loadmorepost) || (authoractivity.userrefresh.get_lasteditrefresh() > lastresult_loadmorepost) || (authoractivity.userrefresh.get_lastfollowerrefresh() > lastresult_loadmorepost) || (authoractivity.wallpaperrefresh.get_lasteditrefresh() > lastresult_loadmorepost) || (authoractivity.ringtonesrefresh.get_lasteditrefresh() > lastresult_loadmorepost) || (authoractivity.homescreenrefresh.get_lasteditrefresh() > lastresult_loadmorepost))
                {
                    // A failure suppresses exactly one trigger and is then cleared, so the next
                    // bind of the last row retries. While the duplicated flag is set, no load
                    // starts here and this branch never clears it.
                    if(!failed_loadmorepost && !duplicated_loadmorepost)
                    {
                        new Thread(runnable_loadmorepost).start();
                    }else{
                        failed_loadmorepost = false;
                    }
                }
            }

            // Only post rows are filled. Other view types receive no binding here.
            if (getItemViewType(position) == 0)
            {
                ViewHolder viewholder = (ViewHolder) holder;
                // Holders are reused across rows. Starting from reset preview and share layouts
                // keeps a previous row's link preview or quote from showing on this one.
                reset_previewlayout(viewholder);
                reset_sharelayout(viewholder);

                // Wallpaper, ringtone and homescreen posts fill their media cache instead of the
                // post cache. Only the other posts load through inizialize_cachepost.
                boolean loadphoto = true;

                // Both lists are read at the same index, so list_post and list_user must stay
                // aligned entry for entry.
                ClsPost clspost = list_post.get(get_reallistposition(position));
                ClsUser clsuser = list_user.get(get_reallistposition(position));

                if(clspost.extra != null && !clspost.extra.isEmpty())
                {
                    if(clspost.extra.startsWith("wallpaper?id="))
                    {
                        loadphoto = false;
                        // split takes a regex, but "<;>" holds no metacharacters, so it splits on
                        // that literal. Segment 0 always starts with the type marker.
                        String[] extrarray = clspost.extra.split("<;>");
                        // The offset is the marker's length. For
                        // "wallpaper?id=42<;>wallpaper?thumb=t", segment 0 is "wallpaper?id=42",
                        // lastIndexOf returns 0, and substring(0 + 13) gives "42".
                        String idwallpaper = extrarray[0].substring(extrarray[0].lastIndexOf("wallpaper?id=") + 13);
                        inizialize_cachewallpaper(position, idwallpaper,  clspost);

                    }
                    else if(clspost.extra.startsWith("ringtones?id="))
                    {
                        loadphoto = false;
                        String[] extrarray = clspost.extra.split("<;>");
                        String idringtones = extrarray[0].substring(extrarray[0].lastIndexOf("ringtones?id=") + 13);
                        inizialize_cacheringtones(position, idringtones, clspost);

                    }
                    else if(clspost.extra.startsWith("homescreen?id="))
                    {
                        loadphoto = false;
                        String[] extrarray = clspost.extra.split("<;>");
                        // "homescreen?id=" is 14 characters, one longer than the wallpaper and
                        // ringtone markers.
                        String idhomescreen = extrarray[0].substring(extrarray[0].lastIndexOf("homescreen?id=") + 14);
                        inizialize_cachehomescreen(position, idhomescreen, clspost);

                    }
                }

                if(loadphoto) {inizialize_cachepost(position, clspost.id);}
                // The author is cached by clspost.user. The name and photo below come from the
                // matching list_user entry.
                inizialize_cacheuser(position, clspost.user);

                authoractivity.userutility.inizialize_picassophoto(clsuser, picasso, viewholder.imageviewuser);

                viewholder.textviewuser.setText(authoractivity.userutility.get_publicname(clsuser));
                viewholder.textviewnickname.setText(authoractivity.userutility.get_publicnickname(clsuser));

                // An empty or null text clears the field, so a recycled view does not keep the old
                // text.
                if (clspost.text != null && !clspost.text.isEmpty())
                {
                    viewholder.textview.setText(clspost.text);
                }else{
                    viewholder.textview.setText("");
                }

                if (clspost.datetime != null && !clspost.datetime.isEmpty())
                {
                    // datetime holds seconds since the epoch and Date needs milliseconds.
                    // "1600000000" becomes 1600000000000L. A value that is not numeric throws
                    // NumberFormatException, and the outer catch then aborts the rest of this
                    // bind.
                    Date date = new Date(Long.parseLong(clspost.datetime) * 1000L);
                    DateFormat dateformat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                    viewholder.textviewdatetime.setText(dateformat.format(date));
                }else{
                    viewholder.textviewdatetime.setText("");
                }

                if (clspost.extra != null && !clspost.extra.isEmpty())
                {
                    if(clspost.extra.startsWith("image?url="))
                    {
                        String[] extrarray = clspost.extra.split("<;>");
                        // The preview uses segment 1, the thumbnail, not the full-size url in
                        // segment 0. The length 12 of "image?thumb=" is skipped.
                        String imageurl = extrarray[1].substring(extrarray[1].lastIndexOf("image?thumb=") + 12);
                        picasso.load(imageurl).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholder.imageviewpost, new Callback()
                        {
                            @Override
                            public void onSuccess(){}

                            @Override
                            public void onError()
                            {
                                try
                                {
                                    // On a failed load, the placeholder is set again so the view
                                    // does not keep another row's image.
                                    viewholder.imageviewpost.setImageResource(R.drawable.ic_no_wallpaper);
                                }catch(Exception e) {new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onError", e.getMessage(), 0, true, authoractivity.activitystatus);}
                            }

                        });
                        viewholder.imageviewpost.setVisibility(View.VISIBLE);
                        viewholder.cardviewimage.setVisibility(View.VISIBLE);

                        // A link preview is added to an image post only when the extra has exactly
                        // four segments and the fourth is a link.
                        if(extrarray.length == 4 && extrarray[3].startsWith("link?url="))
                        {
                            String urllink = extrarray[3].substring(extrarray[3].lastIndexOf("link?url=") + 9);
                            inizialize_cachelinkpreview(viewholder, position, urllink, false);
                        }
                    }
                    else if(clspost.extra.startsWith("link?url="))
                    {
                        String[] extrarray = clspost.extra.split("<;>");
                        // A plain link post keeps its url in segment 0. The true argument differs
                        // from the image-post call above.
                        String urllink = extrarray[0].substring(extrarray[0].lastIndexOf("link?url=") + 9);
                        inizialize_cachelinkpreview(viewholder, position, urllink, true);
                    }
                    else if(clspost.extra.startsWith("post?id="))
                    {
                        String[] extrarray = clspost.extra.split("<;>");
                        // "post?id=" is 8 characters. The quoted post's fields follow in segments
                        // 1 to 7.
                        String idpost = extrarray[0].substring(extrarray[0].lastIndexOf("post?id=") + 8);

                        // A quoted id beginning with "D" shows the not-found text with a blank
                        // author. No quote click handlers are bound in this case.
                        if(idpost.substring(0,1).equals("D"))
                        {
                            viewholder.layoutpostquote.setVisibility(View.VISIBLE);
                            viewholder.textviewuserquote.setText("");
                            viewholder.imageviewuserquote.setImageResource(R.drawable.ic_img_login);
                            viewholder.textviewnicknamequote.setText("");

                            viewholder.textviewquote.setText(authoractivity.getResources().getString(R.string.post_notfound));
                        }
                        else
                        {
                            // The offsets are the marker lengths: "post?user=" 10, "post?text="
                            // 10, "post?extra=" 11, "user?name=" 10 and "user?photo=" 11. Segment
                            // 2 is not read.
                            String useridquote = extrarray[1].substring(extrarray[1].lastIndexOf("post?user=") + 10);
                            String selectedtextquote = extrarray[3].substring(extrarray[3].lastIndexOf("post?text=") + 10);
                            String selectedextraquote = extrarray[4].substring(extrarray[4].lastIndexOf("post?extra=") + 11);

                            String usernamequote = extrarray[5].substring(extrarray[5].lastIndexOf("user?name=") + 10);
                            String userphotoquote = extrarray[6].substring(extrarray[6].lastIndexOf("user?photo=") + 11);
                            String usernicknamequote = "";

                            // The nickname segment is optional. When segment 7 is absent, the
                            // exception is swallowed and the nickname stays empty.
                            try
                            {
                                usernicknamequote = extrarray[7].substring(extrarray[7].lastIndexOf("user?nickname=") + 14);
                            }catch(Exception e){}

                            inizialize_sharepostlayout(viewholder, position, usernamequote, userphotoquote, usernicknamequote, selectedtextquote, selectedextraquote);

                            viewholder.imageviewuserquote.setOnClickListener(v ->
                            {
                                try
                                {
                                    // The quoted author's profile opens with only the user id
                                    // taken from the quote.
                                    Intent intent = new Intent(authoractivity, AuthorActivity.class);
                                    intent.putExtra("id", useridquote);
                                    authoractivity.startActivity(intent);
                                }catch(Exception e) {new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);}
                            });

                            // Nothing opens when the quoted post has no extra. A quoted extra of
                            // any other type opens the quoted post itself.
                            viewholder.layoutpostquote.setOnClickListener(v ->
                            {
                                try
                                {
                                    if (selectedextraquote != null && !selectedextraquote.isEmpty())
                                    {
                                        if (selectedextraquote.startsWith("wallpaper?id="))
                                        {
                                            String[] extrasharearray = selectedtextquote.split("<;>");
                                            String idwallpapershare = extrasharearray[0].substring(extrasharearray[0].lastIndexOf("wallpaper?id=") + 13);
                                            String thumbwallpapershare = extrasharearray[1].substring(extrasharearray[1].lastIndexOf("wallpaper?thumb=") + 16);

                                            // Only id, user and thumb carry data. Every other key
                                            // is present with an empty or zero value.
                                            Bundle bundle = new Bundle();
                                            bundle.putString("id", idwallpapershare);
                                            bundle.putString("user", useridquote);
                                            bundle.putString("url", "");
                                            bundle.putString("tags", "");
                                            bundle.putString("date", "");
                                            bundle.putString("thumb", thumbwallpapershare);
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
                                            Intent intent = new Intent(authoractivity, WallpaperCard.class);
                                            intent.putExtras(bundle);
                                            authoractivity.startActivity(intent);
                                        }
                                        else if (selectedextraquote.startsWith("ringtones?id="))
                                        {
                                            String[] extrasharearray = selectedtextquote.split("<;>");
                                            String idringtonesshare = extrarray[0].substring(extrarray[0].lastIndexOf("ringtones?id=") + 13);
                                            String titlesshare = extrasharearray[1].substring(extrasharearray[1].lastIndexOf("ringtones?title=") + 16);
                                            String authorshare = extrasharearray[2].substring(extrasharearray[2].lastIndexOf("ringtones?author=") + 17);

                                            Bundle bundle = new Bundle();
                                            bundle.putString("id", idringtonesshare);
                                            bundle.putString("title", titlesshare);
                                            bundle.putString("author", authorshare);
                                            bundle.putString("user", useridquote);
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
                                            Intent intent = new Intent(authoractivity, RingtonesCard.class);
                                            intent.putExtras(bundle);
                                            authoractivity.startActivity(intent);
                                        }
                                        else if (selectedextraquote.startsWith("homescreen?id="))
                                        {
                                            String[] extrasharearray = selectedtextquote.split("<;>");
                                            String idhomescreentext = extrasharearray[0].substring(extrasharearray[0].lastIndexOf("homescreen?id=") + 14);
                                            String urlhomescreenshare = extrasharearray[1].substring(extrasharearray[1].lastIndexOf("homescreen?url=") + 15);

                                            Bundle bundle = new Bundle();
                                            bundle.putString("id", idhomescreentext);
                                            bundle.putString("user", useridquote);
                                            bundle.putString("url", urlhomescreenshare);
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
                                            Intent intent = new Intent(authoractivity, HomescreenCard.class);
                                            intent.putExtras(bundle);
                                            authoractivity.startActivity(intent);
                                        }
                                        else
                                        {
                                            // The quoted post opens with only its id, author, text
                                            // and extra. Counts and user fields are zero or empty.
                                            Bundle bundle = new Bundle();
                                            bundle.putString("id", idpost);
                                            bundle.putString("user", useridquote);
                                            bundle.putString("datetime", "");
                                            bundle.putString("editdatetime", "");
                                            bundle.putInt("type", 0);
                                            bundle.putString("text", selectedtextquote);
                                            bundle.putString("extra", selectedextraquote);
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
                                            Intent intent = new Intent(authoractivity, CommunityPost.class);
                                            intent.putExtras(bundle);
                                            authoractivity.startActivity(intent);
                                        }
                                    }
                                } catch (Exception e) {new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);}
                            });

                            // A tap on the quote text is handled as a tap on the whole quote
                            // block.
                            viewholder.textviewquote.setOnClickListener(v ->
                            {
                                try
                                {
                                    viewholder.layoutpostquote.performClick();
                                }catch(Exception e) {new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);}
                            });

                        }

                    }
                    else if(clspost.extra.startsWith("wallpaper?id="))
                    {
                        String[] extrarray = clspost.extra.split("<;>");
                        // The wallpaper preview uses the thumbnail from segment 1, after the 16
                        // characters of "wallpaper?thumb=".
                        String imageurl = extrarray[1].substring(extrarray[1].lastIndexOf("wallpaper?thumb=") + 16);
                        picasso.load(imageurl).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholder.imageviewpost, new Callback()
                        {
                            @Override
                            public void onSuccess(){}

                            @Override
                            public void onError()
                            {
                                try
                                {
                                    viewholder.imageviewpost.setImageResource(R.drawable.ic_no_wallpaper);
                                }catch(Exception e) {new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onError", e.getMessage(), 0, true, authoractivity.activitystatus);}
                            }

                        });
                        viewholder.imageviewpost.setVisibility(View.VISIBLE);
                        viewholder.cardviewimage.setVisibility(View.VISIBLE);

                    }
                    else if(clspost.extra.startsWith("ringtones?id="))
                    {
                        // A ringtone post shows a fixed drawable instead of an image. Its title
                        // (offset 16) and author (offset 17) fill the url preview layout.
                        viewholder.imageviewurlpost.setImageResource(R.drawable.preview_ringtones);
                        String[] extrarray = clspost.extra.split("<;>");
                        String ringtonestitle = extrarray[1].substring(extrarray[1].lastIndexOf("ringtones?title=") + 16);
                        String ringtonesauthor = extrarray[2].substring(extrarray[2].lastIndexOf("ringtones?author=") + 17);
                        viewholder.textviewurlpost.setText(ringtonestitle);
                        viewholder.textviewsummaryurlpost.setText(ringtonesauthor);
                        viewholder.layouturlpost.setVisibility(View.VISIBLE);

                    }
                    else if(clspost.extra.startsWith("homescreen?id="))
                    {
                        String[] extrarray = clspost.extra.split("<;>");
                        // Homescreen posts preview the url from segment 1, after the 15 characters
                        // of "homescreen?url=".
                        String imageurl = extrarray[1].substring(extrarray[1].lastIndexOf("homescreen?url=") + 15);
                        picasso.load(imageurl).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholder.imageviewpost, new Callback()
                        {
                            @Override
                            public void onSuccess(){}

                            @Override
                            public void onError()
                            {
                                try
                                {
                                    viewholder.imageviewpost.setImageResource(R.drawable.ic_no_wallpaper);
                                }catch(Exception e) {new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onError", e.getMessage(), 0, true, authoractivity.activitystatus);}
                            }

                        });
                        viewholder.imageviewpost.setVisibility(View.VISIBLE);
                        viewholder.cardviewimage.setVisibility(View.VISIBLE);

                    }

                }

                // A negative like count is stored back as zero before it is displayed or passed
                // on.
                if(clspost.likes < 0)
                {
                    clspost.likes = 0;
                }
                viewholder.buttonlikes.setText(authoractivity.roundthousands.get_roundthousands(clspost.likes));
                viewholder.buttonshared.setText(authoractivity.roundthousands.get_roundthousands(clspost.shared));
                viewholder.buttoncomments.setText(authoractivity.roundthousands.get_roundthousands(clspost.comments));

                // The heart shows as checked only when the post has likes and the current user has
                // liked it.
                if(clspost.likes > 0 && clspost.likeuser > 0)
                {
                    viewholder.buttonlikes.setChecked(true);
                }
                else
                {
                    viewholder.buttonlikes.setChecked(false);
                }

                viewholder.imageviewuser.setOnClickListener(v ->
                {
                    try
                    {
                        Intent intent = new Intent(authoractivity, AuthorActivity.class);
                        intent.putExtra("id", clspost.user);
                        authoractivity.startActivity(intent);
                    }catch(Exception e) {new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);}
                });

                viewholder.linearpost.setOnClickListener(v ->
                {
                    try
                    {
                        // The intent stays null for posts without a wallpaper, ringtone or
                        // homescreen extra, and those posts fall through to CommunityPost below.
                        Intent intent = null;

                        if(clspost.extra != null && !clspost.extra.isEmpty())
                        {
                            if(clspost.extra.startsWith("wallpaper?id="))
                            {
                                String[] extrarray = clspost.extra.split("<;>");
                                String idwallpaper = extrarray[0].substring(extrarray[0].lastIndexOf("wallpaper?id=") + 13);
                                String thumbwallpaper = extrarray[1].substring(extrarray[1].lastIndexOf("wallpaper?thumb=") + 16);

                                Bundle bundle = new Bundle();
                                bundle.putString("id", idwallpaper);
                                bundle.putString("user", clspost.user);
                                bundle.putString("url", "");
                                bundle.putString("tags", "");
                                bundle.putString("date", "");
                                bundle.putString("thumb", thumbwallpaper);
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
                                intent = new Intent(authoractivity, WallpaperCard.class);
                                intent.putExtras(bundle);
                            }
                            else if(clspost.extra.startsWith("ringtones?id="))
                            {
                                String[] extrarray = clspost.extra.split("<;>");
                                String idringtones = extrarray[0].substring(extrarray[0].lastIndexOf("ringtones?id=") + 13);
                                String title = extrarray[1].substring(extrarray[1].lastIndexOf("ringtones?title=") + 16);
                                String author = extrarray[2].substring(extrarray[2].lastIndexOf("ringtones?author=") + 17);

                                Bundle bundle = new Bundle();
                                bundle.putString("id", idringtones);
                                bundle.putString("title", title);
                                bundle.putString("author", author);
                                bundle.putString("user", clspost.user);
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
                                intent = new Intent(authoractivity, RingtonesCard.class);
                                intent.putExtras(bundle);
                            }
                            else if(clspost.extra.startsWith("homescreen?id="))
                            {
                                String[] extrarray = clspost.extra.split("<;>");
                                String idhomescreen = extrarray[0].substring(extrarray[0].lastIndexOf("homescreen?id=") + 14);
                                String url = extrarray[1].substring(extrarray[1].lastIndexOf("homescreen?url=") + 15);

                                Bundle bundle = new Bundle();
                                bundle.putString("id", idhomescreen);
                                bundle.putString("user", clspost.user);
                                bundle.putString("url", url);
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
                                intent = new Intent(authoractivity, HomescreenCard.class);
                                intent.putExtras(bundle);
                            }
                            // The clicked extra is recorded for every post with a non-empty extra,
                            // whether or not a media card opens.
                            authoractivity.postrefresh.set_lastextraclick(clspost.extra);
                        }

                        if(intent == null)
                        {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", clspost.id);
                            bundle.putString("user", clspost.user);
                            bundle.putString("datetime", clspost.datetime);
                            bundle.putString("editdatetime", clspost.editdatetime);
                            bundle.putInt("type", clspost.type);
                            bundle.putString("text", clspost.text);
                            bundle.putString("extra", clspost.extra);
                            bundle.putString("tags", clspost.tags);
                            bundle.putInt("likes", clspost.likes);
                            bundle.putInt("comments", clspost.comments);
                            bundle.putInt("likeuser", clspost.likeuser);
                            bundle.putInt("shared", clspost.shared);
                            bundle.putString("displayname", clsuser.get_displayname());
                            bundle.putString("familyname", clsuser.get_familyname());
                            bundle.putString("givenname", clsuser.get_givenname());
                            bundle.putString("photo", clsuser.get_photo());
                            bundle.putString("creativename", clsuser.get_creativename());
                            bundle.putString("creativephoto", clsuser.get_creativephoto());
                            bundle.putString("creativenickname", clsuser.get_creativenickname());
                            // The tab's current refresh value is passed so that CommunityPost can
                            // compare it with its own data.
                            bundle.putLong("refresh", authoruploadtab1.refresh_inizializepost);

                            intent = new Intent(authoractivity, CommunityPost.class);
                            intent.putExtras(bundle);
                        }

                        // The position and id are recorded before the activity starts, so they are
                        // set by the time it returns.
                        authoractivity.postrefresh.set_lastpositionclick(position);
                        authoractivity.postrefresh.set_lastidclick(clspost.id);
                        authoractivity.startActivity(intent);

                    }catch(Exception e) {new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);}
                });

                viewholder.textview.setOnClickListener(v ->
                {
                    try
                    {
                        // Taps on the text and on the date both act as a tap on the post body.
                        viewholder.linearpost.performClick();
                    }catch(Exception e) {new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);}
                });

                viewholder.textviewdatetime.setOnClickListener(v ->
                {
                    try
                    {
                        viewholder.linearpost.performClick();
                    }catch(Exception e) {new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);}
                });

                // Image links and plain links open in an external viewer through ACTION_VIEW. A
                // ringtone opens its card with only the id. Other extras do nothing here.
                viewholder.layouturlpost.setOnClickListener(v ->
                {
                    try
                    {
                        if(clspost.extra != null && !clspost.extra.isEmpty())
                        {
                            if(clspost.extra.startsWith("image?url="))
                            {
                                String[] extrarray = clspost.extra.split("<;>");

                                // This is the same four-segment rule as for the preview. An image
                                // without a link segment ignores the tap.
                                if(extrarray.length == 4 && extrarray[3].startsWith("link?url="))
                                {
                                    String urllink = extrarray[3].substring(extrarray[3].lastIndexOf("link?url=") + 9);
                                    Intent intenturl = new Intent(Intent.ACTION_VIEW, Uri.parse(urllink));
                                    authoractivity.startActivity(intenturl);
                                }
                            }
                            else if(clspost.extra.startsWith("link?url="))
                            {
                                String[] extrarray = clspost.extra.split("<;>");
                                String urllink = extrarray[0].substring(extrarray[0].lastIndexOf("link?url=") + 9);
                                Intent intenturl = new Intent(Intent.ACTION_VIEW, Uri.parse(urllink));
                                authoractivity.startActivity(intenturl);
                            }
                            else if(clspost.extra.startsWith("ringtones?id="))
                            {
                                String[] extrarray = clspost.extra.split("<;>");
                                String idringtones = extrarray[0].substring(extrarray[0].lastIndexOf("ringtones?id=") + 13);

                                Intent intent = new Intent(authoractivity, RingtonesCard.class);
                                intent.putExtra("id", idringtones);

                                // The same click state as a tap on the post is recorded, so the
                                // return is handled alike.
                                authoractivity.postrefresh.set_lastextraclick(clspost.extra);
                                authoractivity.postrefresh.set_lastpositionclick(position);
                                authoractivity.postrefresh.set_lastidclick(clspost.id);
                                authoractivity.startActivity(intent);
                            }
                        }
                    }catch(Exception e) {new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);}
                });

                // The listener returns true for every event, so the toggle never flips itself. Its
                // checked state and count are set here by hand, and only on ACTION_UP.
                viewholder.buttonlikes.setOnTouchListener((v, event) ->
                {
                    try
                    {
                        if(event.getActionMasked() == MotionEvent.ACTION_UP)
                        {
                            // Only one like or unlike request may run at a time. A tap during a
                            // running request only shows a toast and changes nothing.
                            if(!running_insertremovepostlike)
                            {
                                // likesmodified is only used for display. The request threads
                                // receive the position and, on insert, the post.
                                int likesmodified;
                                Thread thread = null;

                                if(clspost.likeuser > 0)
                                {
                                    viewholder.buttonlikes.setChecked(false);
                                    // The count shown is updated before the request finishes.
                                    // clspost.likes is not changed here. Removing clamps at zero,
                                    // so a post with 0 likes still shows 0.
                                    likesmodified = clspost.likes - 1;
                                    if(likesmodified < 0) {likesmodified = 0;}
                                    viewholder.buttonlikes.setText(authoractivity.roundthousands.get_roundthousands(likesmodified));

                                    if(clspost.extra != null && !clspost.extra.isEmpty())
                                    {
                                        if(clspost.extra.startsWith("wallpaper?id="))
                                        {
                                            String[] extrarray = clspost.extra.split("<;>");
                                            String idwallpaper = extrarray[0].substring(extrarray[0].lastIndexOf("wallpaper?id=") + 13);
                                            thread = new Thread(runnable_removewallpaperlike(position, idwallpaper));
                                        }
                                        else if(clspost.extra.startsWith("ringtones?id="))
                                        {
                                            String[] extrarray = clspost.extra.split("<;>");
                                            String idringtones = extrarray[0].substring(extrarray[0].lastIndexOf("ringtones?id=") + 13);
                                            thread = new Thread(runnable_removeringtoneslike(position, idringtones));
                                        }
                                        else if(clspost.extra.startsWith("homescreen?id="))
                                        {
                                            String[] extrarray = clspost.extra.split("<;>");
                                            String idhomescreen = extrarray[0].substring(extrarray[0].lastIndexOf("homescreen?id=") + 14);
                                            thread = new Thread(runnable_removehomescreenlike(position, idhomescreen));
                                        }
                                    }

                                    // A post whose extra is not a wallpaper, ringtone or
                                    // homescreen has its like removed from the post itself. Media
                                    // posts have it removed from the media item instead.
                                    if(thread == null) {thread = new Thread(runnable_removepostlike(position, clspost));}
                                    thread.start();

                                }
                                else
                                {
                                    // Liking never clamps, so the shown count is one more than the
                                    // stored value.
                                    viewholder.buttonlikes.setChecked(true);
                                    likesmodified = clspost.likes + 1;
                                    viewholder.buttonlikes.setText(authoractivity.roundthousands.get_roundthousands(likesmodified));

                                    if(clspost.extra != null && !clspost.extra.isEmpty())
                                    {
                                        if(clspost.extra.startsWith("wallpaper?id="))
                                        {
                                            String[] extrarray = clspost.extra.split("<;>");
                                            String idwallpaper = extrarray[0].substring(extrarray[0].lastIndexOf("wallpaper?id=") + 13);
                                            thread = new Thread(runnable_insertwallpaperlike(position, idwallpaper, clspost));
                                        }
                                        else if(clspost.extra.startsWith("ringtones?id="))
                                        {
                                            String[] extrarray = clspost.extra.split("<;>");
                                            String idringtones = extrarray[0].substring(extrarray[0].lastIndexOf("ringtones?id=") + 13);
                                            thread = new Thread(runnable_insertringtoneslike(position, idringtones, clspost));
                                        }
                                        else if(clspost.extra.startsWith("homescreen?id="))
                                        {
                                            String[] extrarray = clspost.extra.split("<;>");
                                            String idhomescreen = extrarray[0].substring(extrarray[0].lastIndexOf("homescreen?id=") + 14);
                                            thread = new Thread(runnable_inserthomescreenlike(position, idhomescreen, clspost));
                                        }
                                    }

                                    // This is the same fallback as on removal. The insert path
                                    // passes clspost along with the position.
                                    if(thread == null) {thread = new Thread(runnable_insertpostlike(position, clspost));}
                                    thread.start();

                                }

                            }
                            else
                            {
                                Toast.makeText(authoractivity, authoractivity.getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }catch(Exception e) {new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onTouch", e.getMessage(), 2, true, authoractivity.activitystatus);}

                    // Consuming every event also keeps the button's own click handling from
                    // running.
                    return true;
                });

                // The comment button never stays checked. A release unchecks it and opens the post
                // exactly as a tap on the post body does.
                viewholder.buttoncomments.setOnTouchListener((v, event) ->
                {
                    try
                    {
                        if (event.getActionMasked() == MotionEvent.ACTION_UP)
                        {
                            viewholder.buttoncomments.setChecked(false);
                            viewholder.linearpost.performClick();
                        }
                    }catch(Exception e) {new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onTouch", e.getMessage(), 2, true, authoractivity.activitystatus);}

                    return true;
                });

                // Sharing opens CommunityAddPost with the ADDPOST_SHARE action and the full post
                // and author data. The button is unchecked so it never stays checked.
                viewholder.buttonshared.setOnTouchListener((v, event) ->
                {
                    try
                    {
                        if(event.getActionMasked() == MotionEvent.ACTION_UP)
                        {
                            viewholder.buttonshared.setChecked(false);

                            Bundle bundle = new Bundle();
                            bundle.putInt("action", authoractivity.getResources().getInteger(R.integer.ADDPOST_SHARE));
                            bundle.putString("id", clspost.id);
                            bundle.putString("user", clspost.user);
                            bundle.putString("datetime", clspost.datetime);
                            bundle.putString("editdatetime", clspost.editdatetime);
                            bundle.putInt("type", clspost.type);
                            bundle.putString("text", clspost.text);
                            bundle.putString("extra", clspost.extra);
                            bundle.putString("tags", clspost.tags);
                            bundle.putInt("likes", clspost.likes);
                            bundle.putInt("comments", clspost.comments);
                            bundle.putInt("likeuser", clspost.likeuser);
                            bundle.putInt("shared", clspost.shared);
                            bundle.putString("displayname", clsuser.get_displayname());
                            bundle.putString("familyname", clsuser.get_familyname());
                            bundle.putString("givenname", clsuser.get_givenname());
                            bundle.putString("photo", clsuser.get_photo());
                            bundle.putString("creativename", clsuser.get_creativename());
                            bundle.putString("creativephoto", clsuser.get_creativephoto());
                            bundle.putString("creativenickname", clsuser.get_creativenickname());

                            Intent intent = new Intent(authoractivity, CommunityAddPost.class);
                            intent.putExtras(bundle);
                            authoractivity.startActivity(intent);
                        }
                    }catch(Exception e) {new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onTouch", e.getMessage(), 2, true, authoractivity.activitystatus);}

                    return true;
                });

            }

        } catch (Exception e) {new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onBindViewHolder", e.getMessage(), 0, true, authoractivity.activitystatus);}
    }

}
