package com.garmera.creative.author;

import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsCacheLinkPreview;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsPost;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * Binds the posts of the author upload tab. list_post is final but its entries are replaced in
 * place from the on-disk cache while rows are bound.
 */
public class AuthorUploadTab1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final AuthorActivity authoractivity;
    private final AuthorUploadTab1 authoruploadtab1;
    private final List<ClsPost> list_post;

    private ClsCacheLinkPreview cachelinkpreview;

    private Picasso picasso;

    /**
     * Fills the quoted-post block of a holder. It only ever makes the big image, its card and the
     * preview layout visible and never hides them. The small image is the only view it sets to
     * GONE. nicknamequote must not be null, because isEmpty is called on it directly.
     */
    private void inizialize_sharepostlayout(ViewHolder holder, int position, String userquote, String imagequote, String nicknamequote, String textquote, String extraquote) {
        try {
            holder.layoutpostquote.setVisibility(VISIBLE);

            holder.textviewuserquote.setText(userquote);

            int inizializeimage = 0;

            // No remote avatar is loaded when imagequote is null, the literal text "null", the
            // literal text "photo" or empty. Those cases fall through to the placeholder set
            // below.
            if (imagequote != null) {
                if (!imagequote.equals("null")) {
                    if (!imagequote.equals("photo")) {
                        if (!imagequote.isEmpty()) {
                            picasso.load(imagequote).centerCrop().noFade().fit().placeholder(R.drawable.ic_img_login).into(holder.imageviewuserquote, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                // A failed load restores the placeholder. An exception while doing
                                // so is logged, not thrown back into Picasso.
                                @Override
                                public void onError() {
                                    try {
                                        holder.imageviewuserquote.setImageResource(R.drawable.ic_img_login);
                                    } catch (Exception e) {
                                        new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onError", e.getMessage(), 0, true, authoractivity.activitystatus);
                                    }
                                }
                            });

                            // Marks that Picasso now owns the image view, so the fallback below
                            // must not overwrite it.
                            inizializeimage = 1;

                        }

                    }

                }

            }

            if (inizializeimage == 0) {
                holder.imageviewuserquote.setImageResource(R.drawable.ic_img_login);
            }

            // An empty nickname leaves the view empty rather than showing a lone "@".
            String nicknamequoted = "";
            if (!nicknamequote.isEmpty()) {
                nicknamequoted = "@" + nicknamequote;
            }

            holder.textviewnicknamequote.setText(nicknamequoted);

            // Null and empty text both clear the view, so a reused holder never keeps an earlier
            // post's quote.
            if (textquote != null) {
                if (!textquote.isEmpty()) {
                    holder.textviewquote.setText(textquote);
                } else {
                    holder.textviewquote.setText("");
                }
            } else {
                holder.textviewquote.setText("");
            }

            if (extraquote != null) {
                if (!extraquote.isEmpty()) {

                    String imagevalue = "";
                    String urlvalue = "";

                    // extraquote is a list of segments joined by "<;;>", and the prefix of the
                    // first segment picks the branch, e.g.
                    // "image?url=...<;;>image?thumb=T<;;>...<;;>link?url=U". Every branch except
                    // "link?url=" reads splitextra[1] or later. Too few segments throw and end in
                    // the outer catch, which leaves the views set so far in place.
                    if (extraquote.startsWith("image?url=")) {

                        String[] splitextra = extraquote.split("<;;>");

                        // The thumbnail URL is whatever follows the last "image?thumb=" in the
                        // second segment; 12 is the length of that marker. If the marker is
                        // missing, lastIndexOf gives -1 and the substring starts at index 11,
                        // silently dropping the first 11 characters instead of failing.
                        imagevalue = splitextra[1].substring(splitextra[1].lastIndexOf("image?thumb=") + 12);

                        picasso.load(imagevalue).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(holder.imageviewbigquote, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                try {
                                    holder.imageviewbigquote.setImageResource(R.drawable.ic_no_wallpaper);
                                } catch (Exception e) {
                                    new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onError", e.getMessage(), 0, true, authoractivity.activitystatus);
                                }
                            }
                        });

                        holder.imageviewbigquote.setVisibility(VISIBLE);
                        holder.cardviewimagebigquote.setVisibility(VISIBLE);

                        // An image share carries a link only when it splits into exactly 4
                        // segments and the fourth starts with "link?url="; 9 is the length of that
                        // marker.
                        if (splitextra.length == 4) {

                            if (splitextra[3].startsWith("link?url=")) {
                                urlvalue = splitextra[3].substring(splitextra[3].lastIndexOf("link?url=") + 9);
                            }

                        }

                    } else if (extraquote.startsWith("link?url=")) {

                        String[] splitextra = extraquote.split("<;;>");

                        urlvalue = splitextra[0].substring(splitextra[0].lastIndexOf("link?url=") + 9);

                    } else if (extraquote.startsWith("wallpaper?id=")) {

                        String[] splitextra = extraquote.split("<;;>");

                        // 16 is the length of "wallpaper?thumb=".
                        imagevalue = splitextra[1].substring(splitextra[1].lastIndexOf("wallpaper?thumb=") + 16);

                        picasso.load(imagevalue).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(holder.imageviewbigquote, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                try {
                                    holder.imageviewbigquote.setImageResource(R.drawable.ic_no_wallpaper);
                                } catch (Exception e) {
                                    new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onError", e.getMessage(), 0, true, authoractivity.activitystatus);
                                }
                            }
                        });

                        holder.imageviewbigquote.setVisibility(VISIBLE);
                        holder.cardviewimagebigquote.setVisibility(VISIBLE);

                    } else if (extraquote.startsWith("ringtones?id=")) {

                        holder.imageviewsmallquote.setImageResource(R.drawable.preview_ringtones);

                        String[] splitextra = extraquote.split("<;;>");

                        // Needs at least 3 segments: the title follows "ringtones?title=" (16
                        // characters) in segment 1, and the author follows "ringtones?author=" (17
                        // characters) in segment 2.
                        String titlevalue = splitextra[1].substring(splitextra[1].lastIndexOf("ringtones?title=") + 16);
                        String authorvalue = splitextra[2].substring(splitextra[2].lastIndexOf("ringtones?author=") + 17);

                        holder.textviewtitlequote.setText(titlevalue);
                        holder.textviewsummaryquote.setText(authorvalue);

                        holder.layoutpreviewquote.setVisibility(VISIBLE);

                    } else if (extraquote.startsWith("homescreen?id=")) {

                        String[] splitextra = extraquote.split("<;;>");

                        // 15 is the length of "homescreen?url=".
                        imagevalue = splitextra[1].substring(splitextra[1].lastIndexOf("homescreen?url=") + 15);

                        picasso.load(imagevalue).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(holder.imageviewbigquote, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                try {
                                    holder.imageviewbigquote.setImageResource(R.drawable.ic_no_wallpaper);
                                } catch (Exception e) {
                                    new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onError", e.getMessage(), 0, true, authoractivity.activitystatus);
                                }
                            }
                        });

                        holder.imageviewbigquote.setVisibility(VISIBLE);
                        holder.cardviewimagebigquote.setVisibility(VISIBLE);

                    }

                    // A link preview is built only when a URL was found, either from a link share
                    // or from the fourth segment of an image share.
                    if (!urlvalue.isEmpty()) {

                        boolean linkfound = false;

                        if (cachelinkpreview.list_linkpreview != null) {
                            // The loop does not break, so every cache entry whose URL matches
                            // (ignoring case) is applied in turn; the last match decides the text,
                            // and each stale match requests its own refresh.
                            for (int i = 0; i < cachelinkpreview.list_linkpreview.size(); i++) {

                                if (cachelinkpreview.list_linkpreview.get(i).weburl.equalsIgnoreCase(urlvalue)) {

                                    // The site image goes into the small view only when the share
                                    // has no big image of its own. Otherwise the small view is
                                    // hidden.
                                    if (imagevalue.isEmpty()) {

                                        if (cachelinkpreview.list_linkpreview.get(i).imageurl != null) {

                                            picasso.load(cachelinkpreview.list_linkpreview.get(i).imageurl).centerCrop().noFade().fit().
                                                    placeholder(R.drawable.ic_no_wallpaper).into(holder.imageviewsmallquote, new Callback() {
                                                @Override
                                                public void onSuccess() {

                                                }

                                                @Override
                                                public void onError() {
                                                    try {
                                                        holder.imageviewsmallquote.setImageResource(R.drawable.ic_no_wallpaper);
                                                    } catch (Exception e) {
                                                        new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onError", e.getMessage(), 0, true, authoractivity.activitystatus);
                                                    }
                                                }
                                            });

                                            holder.imageviewsmallquote.setVisibility(VISIBLE);

                                        } else {
                                            holder.imageviewsmallquote.setImageResource(R.drawable.ic_no_wallpaper);
                                            holder.imageviewsmallquote.setVisibility(GONE);
                                        }

                                    } else {
                                        holder.imageviewsmallquote.setImageResource(R.drawable.ic_no_wallpaper);
                                        holder.imageviewsmallquote.setVisibility(GONE);
                                    }

                                    // An empty or missing page title falls back to the raw URL, so
                                    // the title line is never blank for a found link.
                                    if (cachelinkpreview.list_linkpreview.get(i).webtitle != null && !cachelinkpreview.list_linkpreview.get(i).webtitle.isEmpty()) {
                                        holder.textviewtitlequote.setText(cachelinkpreview.list_linkpreview.get(i).webtitle);
                                    } else {
                                        holder.textviewtitlequote.setText(urlvalue);
                                    }

                                    if (cachelinkpreview.list_linkpreview.get(i).webdescription != null && !cachelinkpreview.list_linkpreview.get(i).webdescription.isEmpty()) {
                                        holder.textviewsummaryquote.setText(cachelinkpreview.list_linkpreview.get(i).webdescription);
                                    } else {
                                        holder.textviewsummaryquote.setText("");
                                    }

                                    holder.layoutpreviewquote.setVisibility(VISIBLE);

                                    // An entry is stale once its age in milliseconds exceeds
                                    // R.integer.serverurl_refresh. For example, with a limit of
                                    // 60000, an entry refreshed 90000 ms ago is requested again.
                                    // The cached values stay on screen meanwhile.
                                    if (System.currentTimeMillis() - cachelinkpreview.list_linkpreview.get(i).lastrefresh > authoractivity.getResources().getInteger(R.integer.serverurl_refresh)) {
                                        inizialize_richpreview(position, urlvalue);
                                    }

                                    linkfound = true;

                                }
                            }
                        }

                        // Cache miss: a preview is requested and the bare URL is shown until it
                        // arrives.
                        if (!linkfound) {

                            inizialize_richpreview(position, urlvalue);

                            holder.imageviewsmallquote.setImageResource(R.drawable.ic_no_wallpaper);
                            holder.imageviewsmallquote.setVisibility(GONE);

                            holder.textviewtitlequote.setText(urlvalue);
                            holder.textviewsummaryquote.setText("");
                        }

                        // Shown for both the hit and the miss path.
                        holder.layoutpreviewquote.setVisibility(VISIBLE);

                    }

                }

            }

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "inizialize_sharepostlayout", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Replaces the list entry for idpost with the cached copy. This happens only if the per-user
     * cache file exists and was modified strictly after refresh_inizializepost. Older files are
     * ignored, so the list keeps its current data.
     */
    private void inizialize_cachepost(int position, String idpost) {
        try {

            String fullfilenamecache = authoruploadtab1.CACHEFOLDERPATH_POST + "POST_" + authoractivity.signin.get_id() + "_" + idpost;

            File sourcecachefile = new File(fullfilenamecache);

            if (sourcecachefile.exists() && sourcecachefile.lastModified() > authoruploadtab1.refresh_inizializepost) {

                FileInputStream fis = new FileInputStream(sourcecachefile);
                BufferedReader in = new BufferedReader(new InputStreamReader(fis));
                StringBuilder sb_cache = new StringBuilder();

                String line_cache;
                // readLine strips line breaks, so a JSON document split over lines is joined back
                // without them.
                while ((line_cache = in.readLine()) != null) {
                    sb_cache.append(line_cache);
                }
                in.close();
                fis.close();

                String json_cache = sb_cache.toString();

                if (!json_cache.isEmpty()) {

                    JSONArray jsonarray = new JSONArray(json_cache);

                    if (jsonarray.length() > 0) {

                        // Only the first array element is used. Every key read below must be
                        // present, or getString/getInt throws and no replacement happens.
                        JSONObject jsonobject = jsonarray.getJSONObject(0);

                        ClsPost ret_post = new ClsPost();

                        ret_post.id = jsonobject.getString("id");
                        ret_post.user = jsonobject.getString("user");
                        ret_post.datetime = jsonobject.getString("datetime");
                        ret_post.editdatetime = jsonobject.getString("editdatetime");
                        ret_post.type = jsonobject.getInt("type");
                        ret_post.text = jsonobject.getString("text");
                        ret_post.extra = jsonobject.getString("extra");
                        ret_post.tags = jsonobject.getString("tags");
                        ret_post.likes = jsonobject.getInt("likes");
                        ret_post.comments = jsonobject.getInt("comments");
                        ret_post.likeuser = jsonobject.getInt("likeuser");
                        ret_post.shared = jsonobject.getInt("shared");

                        if (list_post != null) {
                            if (list_post.size() > 0) {

                                // The slot mapped from the adapter position is tried first. If its
                                // id differs, a linear scan replaces the first entry with the same
                                // id, and nothing is replaced when none matches.
                                if (list_post.get(get_reallistposition(position)).id.equals(idpost)) {
                                    list_post.set(get_reallistposition(position), ret_post);
                                } else {
                                    for (int i = 0; i < list_post.size(); i++) {
                                        if (list_post.get(i).id.equals(idpost)) {
                                            list_post.set(i, ret_post);
                                            break;
                                        }
                                    }
                                }

                            }
                        }

                    }

                }

            }

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "inizialize_cachepost", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Merges five separate wallpaper cache files into postitem. Each file has its own try, so a
     * missing, stale or unreadable file skips only its own field and the others still apply.
     */
    private void inizialize_cachewallpaper(int position, String idwallpaper, ClsPost postitem) {
        try {
            boolean update = false;

            try {

                // Text cache: a JSON array whose first object carries "text". An empty text leaves
                // postitem.text unchanged.
                String fullfilenamecache = authoruploadtab1.CACHEFOLDERPATH_WALLPAPER + "WALLPAPER_" + idwallpaper;

                File sourcecachefile = new File(fullfilenamecache);

                if (sourcecachefile.exists() && sourcecachefile.lastModified() > authoruploadtab1.refresh_inizializepost) {

                    FileInputStream fis = new FileInputStream(sourcecachefile);
                    BufferedReader in = new BufferedReader(new InputStreamReader(fis));
                    StringBuilder sb_cache = new StringBuilder();

                    String line_cache;
                    while ((line_cache = in.readLine()) != null) {
                        sb_cache.append(line_cache);
                    }
                    in.close();
                    fis.close();

                    String json_cache = sb_cache.toString();

                    if (!json_cache.isEmpty()) {

                        JSONArray jsonarray = new JSONArray(json_cache);

                        if (jsonarray.length() > 0) {

                            JSONObject jsonobject = jsonarray.getJSONObject(0);

                            String ret_text = jsonobject.getString("text");

                            if (!ret_text.isEmpty()) {

                                postitem.text = ret_text;

                                update = true;

                            }

                        }

                    }

                }

            } catch (Exception ignored) {
            }

            try {

                // This file name includes the signed-in user's id, so likeuser is kept per user.
                // The counter files below are per wallpaper only.
                String fullfilenamecache = authoruploadtab1.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERLIKE_" + authoractivity.signin.get_id() + "_" + idwallpaper;

                File sourcecachefile = new File(fullfilenamecache);

                if (sourcecachefile.exists() && sourcecachefile.lastModified() > authoruploadtab1.refresh_inizializepost) {

                    FileInputStream fis = new FileInputStream(sourcecachefile);
                    BufferedReader in = new BufferedReader(new InputStreamReader(fis));
                    StringBuilder sb_cache = new StringBuilder();

                    String line_cache;
                    while ((line_cache = in.readLine()) != null) {
                        sb_cache.append(line_cache);
                    }
                    in.close();
                    fis.close();

                    String json_cache = sb_cache.toString();

                    if (!json_cache.isEmpty()) {

                        // Counter files hold a bare integer, not JSON. Anything Integer.parseInt
                        // rejects is ignored and keeps the old value.
                        postitem.likeuser = Integer.parseInt(json_cache);

                    }

                }

            } catch (Exception ignored) {
            }

            try {

                String fullfilenamecache = authoruploadtab1.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERLIKES_" + idwallpaper;

                File sourcecachefile = new File(fullfilenamecache);

                if (sourcecachefile.exists() && sourcecachefile.lastModified() > authoruploadtab1.refresh_inizializepost) {

                    FileInputStream fis = new FileInputStream(sourcecachefile);
                    BufferedReader in = new BufferedReader(new InputStreamReader(fis));
                    StringBuilder sb_cache = new StringBuilder();

                    String line_cache;
                    while ((line_cache = in.readLine()) != null) {
                        sb_cache.append(line_cache);
                    }
                    in.close();
                    fis.close();

                    String json_cache = sb_cache.toString();

                    if (!json_cache.isEmpty()) {

                        postitem.likes = Integer.parseInt(json_cache);

                        update = true;
                    }

                }

            } catch (Exception ignored) {
            }

            try {

                String fullfilenamecache = authoruploadtab1.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERCOMMENTS_" + idwallpaper;

                File sourcecachefile = new File(fullfilenamecache);

                if (sourcecachefile.exists() && sourcecachefile.lastModified() > authoruploadtab1.refresh_inizializepost) {

                    FileInputStream fis = new FileInputStream(sourcecachefile);
                    BufferedReader in = new BufferedReader(new InputStreamReader(fis));
                    StringBuilder sb_cache = new StringBuilder();

                    String line_cache;
                    while ((line_cache = in.readLine()) != null) {
                        sb_cache.append(line_cache);
                    }
                    in.close();
                    fis.close();

                    String json_cache = sb_cache.toString();

                    if (!json_cache.isEmpty()) {

                        postitem.comments = Integer.parseInt(json_cache);

                        update = true;
                    }

                }

            } catch (Exception ignored) {
            }

            try {

                String fullfilenamecache = authoruploadtab1.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERSHARED_" + idwallpaper;

                File sourcecachefile = new File(fullfilenamecache);

                if (sourcecachefile.exists() && sourcecachefile.lastModified() > authoruploadtab1.refresh_inizializepost) {

                    FileInputStream fis = new FileInputStream(sourcecachefile);
                    BufferedReader in = new BufferedReader(new InputStreamReader(fis));
                    StringBuilder sb_cache = new StringBuilder();

                    String line_cache;
                    while ((line_cache = in.readLine()) != null) {
                        sb_cache.append(line_cache);
                    }
                    in.close();
                    fis.close();

                    String json_cache = sb_cache.toString();

                    if (!json_cache.isEmpty()) {

                        postitem.shared = Integer.parseInt(json_cache);

                        update = true;
                    }

                }

            } catch (Exception ignored) {

            }

            // Written back only when text, likes, comments or shared changed. It uses the same
            // position-first, then id-scan lookup as inizialize_cachepost.
            if (update) {

                if (list_post != null) {
                    if (list_post.size() > 0) {

                        if (list_post.get(get_reallistposition(position)).id.equals(postitem.id)) {
                            list_post.set(get_reallistposition(position), postitem);
                        } else {
                            for (int i = 0; i < list_post.size(); i++) {
                                if (list_post.get(i).id.equals(postitem.id)) {
                                    list_post.set(i, postitem);
                                    break;
                                }
                            }
                        }

                    }
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "inizialize_cachewallpaper", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Same merge as inizialize_cachewallpaper, reading the ringtone cache folder and RINGTONES*
     * file names.
     */
    private void inizialize_cacheringtones(int position, String idringtones, ClsPost postitem) {
        try {
            boolean update = false;

            try {

                String fullfilenamecache = authoruploadtab1.CACHEFOLDERPATH_RINGTONES + "RINGTONES_" + idringtones;

                File sourcecachefile = new File(fullfilenamecache);

                if (sourcecachefile.exists() && sourcecachefile.lastModified() > authoruploadtab1.refresh_inizializepost) {

                    FileInputStream fis = new FileInputStream(sourcecachefile);
                    BufferedReader in = new BufferedReader(new InputStreamReader(fis));
                    StringBuilder sb_cache = new StringBuilder();

                    String line_cache;
                    while ((line_cache = in.readLine()) != null) {
                        sb_cache.append(line_cache);
                    }
                    in.close();
                    fis.close();

                    String json_cache = sb_cache.toString();

                    if (!json_cache.isEmpty()) {

                        JSONArray jsonarray = new JSONArray(json_cache);

                        if (jsonarray.length() > 0) {

                            JSONObject jsonobject = jsonarray.getJSONObject(0);

                            String ret_text = jsonobject.getString("text");

                            if (!ret_text.isEmpty()) {

                                postitem.text = ret_text;

                                update = true;

                            }

                        }

                    }

                }

            } catch (Exception ignored) {
            }

            try {

                // Per-user file, like WALLPAPERLIKE_. The likeuser value read here does not set
                // update either.
                String fullfilenamecache = authoruploadtab1.CACHEFOLDERPATH_RINGTONES + "RINGTONESLIKE_" + authoractivity.signin.get_id() + "_" + idringtones;

                File sourcecachefile = new File(fullfilenamecache);

                if (sourcecachefile.exists() && sourcecachefile.lastModified() > authoruploadtab1.refresh_inizializepost) {

                    FileInputStream fis = new FileInputStream(sourcecachefile);
                    BufferedReader in = new BufferedReader(new InputStreamReader(fis));
                    StringBuilder sb_cache = new StringBuilder();

                    String line_cache;
                    while ((line_cache = in.readLine()) != null) {
                        sb_cache.append(line_cache);
                    }
                    in.close();
                    fis.close();

                    String json_cache = sb_cache.toString();

                    if (!json_cache.isEmpty()) {

                        postitem.likeuser = Integer.parseInt(json_cache);

                    }

                }

            } catch (Exception ignored) {
            }

            try {

                String fullfilenamecache = authoruploadtab1.CACHEFOLDERPATH_RINGTONES + "RINGTONESLIKES_" + idringtones;

                File sourcecachefile = new File(fullfilenamecache);

                if (sourcecachefile.exists() && sourcecachefile.lastModified() > authoruploadtab1.refresh_inizializepost) {

                    FileInputStream fis = new FileInputStream(sourcecachefile);
                    BufferedReader in = new BufferedReader(new InputStreamReader(fis));
                    StringBuilder sb_cache = new StringBuilder();

                    String line_cache;
                    while ((line_cache = in.readLine()) != null) {
                        sb_cache.append(line_cache);
                    }
                    in.close();
                    fis.close();

                    String json_cache = sb_cache.toString();

                    if (!json_cache.isEmpty()) {

                        postitem.likes = Integer.parseInt(json_cache);

                        update = true;
                    }

                }

            } catch (Exception ignored) {
            }

            try {

                String fullfilenamecache = authoruploadtab1.CACHEFOLDERPATH_RINGTONES + "RINGTONESCOMMENTS_" + idringtones;

                File sourcecachefile = new File(fullfilenamecache);

                if (sourcecachefile.exists() && sourcecachefile.lastModified() > authoruploadtab1.refresh_inizializepost) {

                    FileInputStream fis = new FileInputStream(sourcecachefile);
                    BufferedReader in = new BufferedReader(new InputStreamReader(fis));
                    StringBuilder sb_cache = new StringBuilder();

                    String line_cache;
                    while ((line_cache = in.readLine()) != null) {
                        sb_cache.append(line_cache);
                    }
                    in.close();
                    fis.close();

                    String json_cache = sb_cache.toString();

                    if (!json_cache.isEmpty()) {

                        postitem.comments = Integer.parseInt(json_cache);

                        update = true;
                    }

                }

            } catch (Exception ignored) {
            }

            try {

                String fullfilenamecache = authoruploadtab1.CACHEFOLDERPATH_RINGTONES + "RINGTONESSHARED_" + idringtones;

                File sourcecachefile = new File(fullfilenamecache);

                if (sourcecachefile.exists() && sourcecachefile.lastModified() > authoruploadtab1.refresh_inizializepost) {

                    FileInputStream fis = new FileInputStream(sourcecachefile);
                    BufferedReader in = new BufferedReader(new InputStreamReader(fis));
                    StringBuilder sb_cache = new StringBuilder();

                    String line_cache;
                    while ((line_cache = in.readLine()) != null) {
                        sb_cache.append(line_cache);
                    }
                    in.close();
                    fis.close();

                    String json_cache = sb_cache.toString();

                    if (!json_cache.isEmpty()) {

                        postitem.shared = Integer.parseInt(json_cache);

                        update = true;
                    }

                }

            } catch (Exception ignored) {

            }

            // The list entry is replaced only if text, likes, comments or shared were updated.
            if (update) {

                if (list_post != null) {
                    if (list_post.size() > 0) {

                        if (list_post.get(get_reallistposition(position)).id.equals(postitem.id)) {
                            list_post.set(get_reallistposition(position), postitem);
                        } else {
                            for (int i = 0; i < list_post.size(); i++) {
                                if (list_post.get(i).id.equals(postitem.id)) {
                                    list_post.set(i, postitem);
                                    break;
                                }
                            }
                        }

                    }
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "inizialize_cacheringtones", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

}
