package com.garmera.creative.account;
import android.view.View;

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

// Adapter of the Upload tab post list: media cache readers and the quoted-post layout.
public class AccountUploadTab1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<ClsPost> list_post;
    private final AccountActivity accountactivity;
    private final AccountUploadTab1 accountuploadtab1;
    private Picasso picasso;
    private ClsCacheLinkPreview cachelinkpreview;

    /**
     * Fills the quoted-post block of a row from the quoted author fields and its extra string.
     * Every view is set on each call because RecyclerView reuses holders, so leftovers from a
     * previous row must be overwritten.
     */
    private void inizialize_sharepostlayout(final ViewHolder holder, final int position, String username, String userimage, String displayname, String text, String extra) {

        try {

            //visibilità layout post condiviso
            holder.layoutpostquote.setVisibility(View.VISIBLE);

            //nome utente del post condiviso
            holder.textviewuserquote.setText(username);

            //immagine utente del post condiviso
            boolean loadimage_error = true;
            // The literal strings "null" and "photo" count as no image, the same as null or empty,
            // and the login placeholder is shown.
            if (userimage != null && !userimage.equals("null") && !userimage.equals("photo") && !userimage.isEmpty()) {

                picasso.load(userimage)
                        .centerCrop()
                        .noFade()
                        .fit()
                        .placeholder(R.drawable.ic_img_login)
                        .into(holder.imageviewuserquote, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                                try {
                                    holder.imageviewuserquote.setImageResource(R.drawable.ic_img_login);
                                } catch (Exception ex) {
                                    new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onError", ex.getMessage(), 0, true, accountactivity.activitystatus);
                                }
                            }
                        });

                // Picasso loads asynchronously, so the flag only records that a load was started.
                // A later failure is handled by the onError callback above.
                loadimage_error = false;
            }

            if (loadimage_error) {
                holder.imageviewuserquote.setImageResource(R.drawable.ic_img_login);
            }

            //nickname utente del post condiviso
            String nickname = "";
            // An empty display name leaves the nickname blank rather than a lone "@". A null
            // display name throws here and is caught below.
            if (!displayname.isEmpty()) {
                nickname = "@" + displayname;
            }

            holder.textviewnicknamequote.setText(nickname);

            //testo post condiviso
            if (text != null && !text.isEmpty()) {
                holder.textviewquote.setText(text);
            } else {
                // Cleared explicitly so a reused holder does not keep the previous row's text.
                holder.textviewquote.setText("");
            }

            //contenuto extra post condiviso
            if (extra != null && !extra.isEmpty()) {

                String weburl = "";
                String imageurl = "";

                if (extra.startsWith("image?url=")) {

                    String[] splitextra = extra.split("<;;>");

                    // Cuts off the 12-character marker "image?thumb=", so "image?thumb=abc.jpg"
                    // gives "abc.jpg". The extra is split on the literal "<;;>": field 0 is the
                    // image URL entry, field 1 the thumbnail, and field 3 an optional link.
                    imageurl = splitextra[1].substring(splitextra[1].lastIndexOf("image?thumb=") + 12);
                    picasso.load(imageurl)
                            .centerCrop()
                            .noFade()
                            .fit()
                            .placeholder(R.drawable.ic_no_wallpaper)
                            .into(holder.imageviewbigquote, new Callback() {
                                @Override
                                public void onSuccess() {}

                                @Override
                                public void onError() {
                                    try {
                                        holder.imageviewbigquote.setImageResource(R.drawable.ic_no_wallpaper);
                                    } catch (Exception ex) {
                                        new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onError", ex.getMessage(), 0, true, accountactivity.activitystatus);
                                    }
                                }
                            });

                    holder.imageviewbigquote.setVisibility(View.VISIBLE);
                    holder.cardviewimagebigquote.setVisibility(View.VISIBLE);

                    // A link is read only when there are exactly four fields and the fourth starts
                    // with "link?url="; any other count leaves weburl empty and no link preview is
                    // built.
                    if (splitextra.length == 4 && splitextra[3].startsWith("link?url=")) {

                        // Skips the 9-character "link?url=" marker, so "link?url=example.org"
                        // gives "example.org".
                        weburl = splitextra[3].substring(splitextra[3].lastIndexOf("link?url=") + 9);
                    }

                } else if (extra.startsWith("link?url=")) {

                    String[] splitextra = extra.split("<;;>");

                    weburl = splitextra[0].substring(splitextra[0].lastIndexOf("link?url=") + 9);

                } else if (extra.startsWith("wallpaper?id=")) {

                    String[] splitextra = extra.split("<;;>");

                    // Skips the 16-character "wallpaper?thumb=" marker in field 1; wallpaper
                    // extras never set weburl, so no link preview follows.
                    imageurl = splitextra[1].substring(splitextra[1].lastIndexOf("wallpaper?thumb=") + 16);
                    picasso.load(imageurl)
                            .centerCrop()
                            .noFade()
                            .fit()
                            .placeholder(R.drawable.ic_no_wallpaper)
                            .into(holder.imageviewbigquote, new Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError() {
                                    try {
                                        holder.imageviewbigquote.setImageResource(R.drawable.ic_no_wallpaper);
                                    } catch (Exception ex) {
                                        new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onError", ex.getMessage(), 0, true, accountactivity.activitystatus);
                                    }
                                }
                            });

                    holder.imageviewbigquote.setVisibility(View.VISIBLE);
                    holder.cardviewimagebigquote.setVisibility(View.VISIBLE);

                } else if (extra.startsWith("ringtones?id=")) {

                    holder.imageviewsmallquote.setImageResource(R.drawable.preview_ringtones);

                    String title = "";
                    String author = "";

                    String[] splitextra = extra.split("<;;>");

                    // Title comes from field 1 after the 16-character "ringtones?title=" marker,
                    // and the author from field 2 after the 17-character "ringtones?author="
                    // marker. An extra with fewer than three fields throws here and ends in the
                    // outer catch.
                    title = splitextra[1].substring(splitextra[1].lastIndexOf("ringtones?title=") + 16);
                    author = splitextra[2].substring(splitextra[2].lastIndexOf("ringtones?author=") + 17);

                    holder.textviewtitlequote.setText(title);
                    holder.textviewsummaryquote.setText(author);

                    holder.layoutpreviewquote.setVisibility(View.VISIBLE);

                } else if (extra.startsWith("homescreen?id=")) {

                    String[] splitextra = extra.split("<;;>");

                    // Skips the 15-character "homescreen?url=" marker in field 1.
                    imageurl = splitextra[1].substring(splitextra[1].lastIndexOf("homescreen?url=") + 15);
                    picasso.load(imageurl)
                            .centerCrop()
                            .noFade()
                            .fit()
                            .placeholder(R.drawable.ic_no_wallpaper)
                            .into(holder.imageviewbigquote, new Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError() {
                                    try {
                                        holder.imageviewbigquote.setImageResource(R.drawable.ic_no_wallpaper);
                                    } catch (Exception ex) {
                                        new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onError", ex.getMessage(), 0, true, accountactivity.activitystatus);
                                    }
                                }
                            });

                    holder.imageviewbigquote.setVisibility(View.VISIBLE);
                    holder.cardviewimagebigquote.setVisibility(View.VISIBLE);
                }

                if (!weburl.isEmpty()) {

                    boolean previewfounded = false;

                    if (cachelinkpreview.list_linkpreview != null) {
                        // There is no break, so every cached entry whose URL matches
                        // case-insensitively is applied in turn. The last match decides what is
                        // shown, and each stale match triggers its own refresh.
                        for (int i = 0; i < cachelinkpreview.list_linkpreview.size(); i++) {
                            if (cachelinkpreview.list_linkpreview.get(i).weburl.equalsIgnoreCase(weburl)) {

                                // When the quoted post already shows a big image, the small link
                                // thumbnail is hidden so only one picture is shown.
                                if (imageurl.isEmpty()) {

                                    //imposto l'image retrieve dall'url
                                    if (cachelinkpreview.list_linkpreview.get(i).imageurl != null) {

                                        picasso.load(cachelinkpreview.list_linkpreview.get(i).imageurl)
                                                .centerCrop()
                                                .noFade()
                                                .fit()
                                                .placeholder(R.drawable.ic_no_wallpaper)
                                                .into(holder.imageviewsmallquote, new Callback() {
                                                    @Override
                                                    public void onSuccess() {
                                                    }

                                                    @Override
                                                    public void onError() {
                                                        try {
                                                            holder.imageviewsmallquote.setImageResource(R.drawable.ic_no_wallpaper);
                                                        } catch (Exception ex) {
                                                            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onError", ex.getMessage(), 0, true, accountactivity.activitystatus);
                                                        }
                                                    }
                                                });

                                        holder.imageviewsmallquote.setVisibility(View.VISIBLE);

                                    } else {

                                        // The drawable is reset before hiding so a reused view
                                        // carries no earlier bitmap into a later row.
                                        holder.imageviewsmallquote.setImageResource(R.drawable.ic_no_wallpaper);
                                        holder.imageviewsmallquote.setVisibility(View.GONE);
                                    }

                                } else {

                                    holder.imageviewsmallquote.setImageResource(R.drawable.ic_no_wallpaper);
                                    holder.imageviewsmallquote.setVisibility(View.GONE);
                                }

                                //imposto il title retrieve dall'url
                                if (cachelinkpreview.list_linkpreview.get(i).webtitle != null && !cachelinkpreview.list_linkpreview.get(i).webtitle.isEmpty()) {
                                    holder.textviewtitlequote.setText(cachelinkpreview.list_linkpreview.get(i).webtitle);
                                } else {
                                    holder.textviewtitlequote.setText(weburl);
                                }

                                //imposto la description retrieve dall'url
                                if (cachelinkpreview.list_linkpreview.get(i).webdescription != null && !cachelinkpreview.list_linkpreview.get(i).webdescription.isEmpty()) {
                                    holder.textviewsummaryquote.setText(cachelinkpreview.list_linkpreview.get(i).webdescription);
                                } else {
                                    holder.textviewsummaryquote.setText("");
                                }

                                //rendo visibile il layout del rich preview link
                                holder.layoutpreviewquote.setVisibility(View.VISIBLE);

                                //verifico se i dati sono datti, in caso negativo aggiorno la preview
                                if ((System.currentTimeMillis() - cachelinkpreview.list_linkpreview.get(i).lastrefresh) > accountactivity.getResources().getInteger(R.integer.serverurl_refresh)) {
                                    inizialize_richpreview(position, weburl);
                                }

                                previewfounded = true;
                            }
                        }
                    }


                    // With no cached entry, a fetch is started and the bare URL stands in as the
                    // title until the preview arrives.
                    if (!previewfounded) {

                        //inizializzo la rich preview
                        inizialize_richpreview(position, weburl);

                        holder.imageviewsmallquote.setImageResource(R.drawable.ic_no_wallpaper);
                        holder.imageviewsmallquote.setVisibility(View.GONE);

                        holder.textviewtitlequote.setText(weburl);
                        holder.textviewsummaryquote.setText("");
                    }

                    // Set on both paths, cache hit and miss, whenever a web URL was found.
                    holder.layoutpreviewquote.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception ex) {
            // Any exception here, including a short split array, is logged, and the views already
            // set before the failure keep their values.
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "inizialize_sharepostlayout", ex.getMessage(), 0, true, accountactivity.activitystatus);
        }
    }

    /**
     * Replaces the list entry for idpost with the version cached on disk for the signed-in user.
     * Missing, old, empty or unparsable cache leaves the list untouched.
     */
    private void inizialize_cachepost(int position, String idpost) {

        try {

            //path cache
            String path = accountuploadtab1.CACHEFOLDERPATH_POST + "POST_" + accountactivity.signin.get_id() + "_" + idpost;

            File CacheView = new File(path);

            //check cache view esistente
            if (CacheView.exists()) {

                //check cache view aggiornata
                if (CacheView.lastModified() > accountuploadtab1.refresh_inizializepost) {

                    //dichiaro il file input reader
                    FileInputStream cachereader = new FileInputStream(CacheView);

                    //dichiaro il buffer
                    BufferedReader cachebuffered = new BufferedReader(new InputStreamReader(cachereader));

                    //creo la stringa in append
                    StringBuilder result_cache = new StringBuilder();

                    String line;
                    while ((line = cachebuffered.readLine()) != null) {

                        // readLine drops line breaks, so a multi-line JSON file is joined into one
                        // string. JSON parsing is unaffected.
                        result_cache.append(line);
                    }

                    //chiudo cachebuffered e cachereader
                    cachebuffered.close();
                    cachereader.close();

                    //creo l'engine
                    if (!result_cache.toString().isEmpty()) {

                        JSONArray engine = new JSONArray(result_cache.toString());

                        //leggo dall'engine
                        if (engine.length() > 0){

                            // Only the first element of the cached array is used.
                            JSONObject jsonobject = engine.getJSONObject(0);

                            ClsPost post = new ClsPost();

                            // Each getString or getInt throws if its key is missing. The whole
                            // cached post is then discarded and the error logged, leaving the list
                            // unchanged.
                            post.id = jsonobject.getString("id");
                            post.user = jsonobject.getString("user");
                            post.datetime = jsonobject.getString("datetime");
                            post.editdatetime = jsonobject.getString("editdatetime");
                            post.type = jsonobject.getInt("type");
                            post.text = jsonobject.getString("text");
                            post.extra = jsonobject.getString("extra");
                            post.tags = jsonobject.getString("tags");
                            post.likes = jsonobject.getInt("likes");
                            post.comments = jsonobject.getInt("comments");
                            post.likeuser = jsonobject.getInt("likeuser");
                            post.shared = jsonobject.getInt("shared");

                            if (list_post != null) {
                                if (list_post.size() > 0) {
                                    // The slot derived from position is tried first. If it holds a
                                    // different post, the list is searched by id and only the
                                    // first match is replaced. If the id is absent, nothing
                                    // changes.
                                    if (list_post.get(get_reallistposition(position)).id.equals(idpost)) {
                                        list_post.set(get_reallistposition(position), post);
                                    } else {
                                        for (int i = 0; i < list_post.size(); i++) {
                                            if (list_post.get(i).id.equals(idpost)) {
                                                list_post.set(i, post);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "inizialize_cachepost", ex.getMessage(), 0, true, accountactivity.activitystatus);
        }
    }

    /**
     * Overlays cached wallpaper data onto post: text, per-user like state, likes, comments and
     * shares, each from its own file. Each read has its own try, so one missing or malformed file
     * does not block the others.
     */
    private void inizialize_cachewallpaper(int position, String idpost, ClsPost post) {

        //check cachewall engine
        boolean cachewall = false;

        try {

            // The main wallpaper cache is keyed by post id alone, while the like file below also
            // carries the user id because likeuser is per account.
            String path = accountuploadtab1.CACHEFOLDERPATH_WALLPAPER + "WALLPAPER_" + idpost;

            File CachePost = new File(path);

            if (CachePost.exists()) {

                if (CachePost.lastModified() > accountuploadtab1.refresh_inizializepost) {

                    FileInputStream cachereader = new FileInputStream(CachePost);

                    BufferedReader cachebuffered = new BufferedReader(new InputStreamReader(cachereader));

                    StringBuilder result_cache = new StringBuilder();

                    String line;
                    while ((line = cachebuffered.readLine()) != null) {
                        result_cache.append(line);
                    }

                    cachebuffered.close();
                    cachereader.close();

                    if (!result_cache.toString().isEmpty()) {

                        //dichiaro l'engine
                        JSONArray engine = new JSONArray(result_cache.toString());

                        if (engine.length() > 0) {

                            String text = engine.getJSONObject(0).getString("text");

                            if (!text.isEmpty()) {

                                post.text = text;

                                // Text counts as a cache hit only when it is non-empty. An empty
                                // cached text keeps the text already in post.
                                cachewall = true;
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {

        }

        //like user
        try {

            String path = accountuploadtab1.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERLIKE_" + accountactivity.signin.get_id() + "_" + idpost;

            File CachePost = new File(path);

            if (CachePost.exists()) {

                if (CachePost.lastModified() > accountuploadtab1.refresh_inizializepost) {

                    FileInputStream cachereader = new FileInputStream(CachePost);

                    BufferedReader cachebuffered = new BufferedReader(new InputStreamReader(cachereader));

                    StringBuilder result_cache = new StringBuilder();

                    String line;
                    while ((line = cachebuffered.readLine()) != null) {
                        result_cache.append(line);
                    }

                    cachebuffered.close();
                    cachereader.close();

                    if (!result_cache.toString().isEmpty()) {

                        // The whole file must be a plain integer. Anything else throws
                        // NumberFormatException, which is swallowed, and likeuser keeps its
                        // passed-in value.
                        post.likeuser = Integer.parseInt(result_cache.toString());

                    }
                }
            }

        } catch (Exception ex) {

        }

        //likes
        try {

            String path = accountuploadtab1.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERLIKES_" + idpost;

            File CachePost = new File(path);

            if (CachePost.exists()) {

                if (CachePost.lastModified() > accountuploadtab1.refresh_inizializepost) {

                    FileInputStream cachereader = new FileInputStream(CachePost);

                    BufferedReader cachebuffered = new BufferedReader(new InputStreamReader(cachereader));

                    StringBuilder result_cache = new StringBuilder();

                    String line;
                    while ((line = cachebuffered.readLine()) != null) {
                        result_cache.append(line);
                    }

                    cachebuffered.close();
                    cachereader.close();

                    if (!result_cache.toString().isEmpty()) {

                        // Same integer rule as the like file. A failed parse leaves likes
                        // unchanged and does not set the flag.
                        post.likes = Integer.parseInt(result_cache.toString());
                        cachewall = true;

                    }
                }
            }

        } catch (Exception ex) {

        }

        //comments
        try {

            String path = accountuploadtab1.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERCOMMENTS_" + idpost;

            File CachePost = new File(path);

            if (CachePost.exists()) {

                if (CachePost.lastModified() > accountuploadtab1.refresh_inizializepost) {

                    FileInputStream cachereader = new FileInputStream(CachePost);

                    BufferedReader cachebuffered = new BufferedReader(new InputStreamReader(cachereader));

                    StringBuilder result_cache = new StringBuilder();

                    String line;
                    while ((line = cachebuffered.readLine()) != null) {
                        result_cache.append(line);
                    }

                    cachebuffered.close();
                    cachereader.close();

                    if (!result_cache.toString().isEmpty()) {

                        post.comments = Integer.parseInt(result_cache.toString());
                        cachewall = true;

                    }
                }
            }

        } catch (Exception ex) {

        }

        //shared
        try {

            String path = accountuploadtab1.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERSHARED_" + idpost;

            File CachePost = new File(path);

            if (CachePost.exists()) {

                if (CachePost.lastModified() > accountuploadtab1.refresh_inizializepost) {

                    FileInputStream cachereader = new FileInputStream(CachePost);

                    BufferedReader cachebuffered = new BufferedReader(new InputStreamReader(cachereader));

                    StringBuilder result_cache = new StringBuilder();

                    String line;
                    while ((line = cachebuffered.readLine()) != null) {
                        result_cache.append(line);
                    }

                    cachebuffered.close();
                    cachereader.close();

                    if (!result_cache.toString().isEmpty()) {

                        post.shared = Integer.parseInt(result_cache.toString());
                        cachewall = true;

                    }
                }
            }

        } catch (Exception ex) {

        }

        //elaboro la cache
        try {

            // The list is updated only if text, likes, comments or shared came from cache. A
            // likeuser value alone changes the post object but does not trigger the replacement.
            if (cachewall) {
                if (list_post != null && list_post.size() > 0) {

                    // The slot derived from the bound position is tried first. If another post now
                    // sits there, the whole list is searched by id and only the first match is
                    // replaced.
                    if (list_post.get(get_reallistposition(position)).id.equals(post.id)) {

                        list_post.set(get_reallistposition(position), post);
                    } else {

                        for (int i = 0; i < list_post.size(); i++) {
                            if (list_post.get(i).id.equals(post.id)) {
                                list_post.set(i, post);
                                break;
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "inizialize_cachewallpaper", ex.getMessage(), 0, true, accountactivity.activitystatus);
        }
    }

    /**
     * Same overlay as the wallpaper cache, but reading the ringtones cache folder and file
     * prefixes.
     */
    private void inizialize_cacheringtones(int position, String idpost, ClsPost post) {
        //check cachering engine
        boolean cacherings = false;

        try {

            String path = accountuploadtab1.CACHEFOLDERPATH_RINGTONES + "RINGTONES_" + idpost;

            File CachePost = new File(path);

            if (CachePost.exists()) {

                if (CachePost.lastModified() > accountuploadtab1.refresh_inizializepost) {

                    FileInputStream cachereader = new FileInputStream(CachePost);

                    BufferedReader cachebuffered = new BufferedReader(new InputStreamReader(cachereader));

                    StringBuilder result_cache = new StringBuilder();

                    String line;
                    while ((line = cachebuffered.readLine()) != null) {
                        result_cache.append(line);
                    }

                    cachebuffered.close();
                    cachereader.close();

                    if (!result_cache.toString().isEmpty()) {

                        //dichiaro l'engine
                        JSONArray engine = new JSONArray(result_cache.toString());

                        if (engine.length() > 0) {

                            String text = engine.getJSONObject(0).getString("text");

                            if (!text.isEmpty()) {

                                post.text = text;

                                // As with wallpapers, only non-empty cached text replaces
                                // post.text and marks a hit.
                                cacherings = true;
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {

        }

        //like user
        try {

            String path = accountuploadtab1.CACHEFOLDERPATH_RINGTONES + "RINGTONESLIKE_" + accountactivity.signin.get_id() + "_" + idpost;

            File CachePost = new File(path);

            if (CachePost.exists()) {

                if (CachePost.lastModified() > accountuploadtab1.refresh_inizializepost) {

                    FileInputStream cachereader = new FileInputStream(CachePost);

                    BufferedReader cachebuffered = new BufferedReader(new InputStreamReader(cachereader));

                    StringBuilder result_cache = new StringBuilder();

                    String line;
                    while ((line = cachebuffered.readLine()) != null) {
                        result_cache.append(line);
                    }

                    cachebuffered.close();
                    cachereader.close();

                    if (!result_cache.toString().isEmpty()) {

                        post.likeuser = Integer.parseInt(result_cache.toString());

                    }
                }
            }

        } catch (Exception ex) {

        }

        //likes
        try {

            String path = accountuploadtab1.CACHEFOLDERPATH_RINGTONES + "RINGTONESLIKES_" + idpost;

            File CachePost = new File(path);

            if (CachePost.exists()) {

                if (CachePost.lastModified() > accountuploadtab1.refresh_inizializepost) {

                    FileInputStream cachereader = new FileInputStream(CachePost);

                    BufferedReader cachebuffered = new BufferedReader(new InputStreamReader(cachereader));

                    StringBuilder result_cache = new StringBuilder();

                    String line;
                    while ((line = cachebuffered.readLine()) != null) {
                        result_cache.append(line);
                    }

                    cachebuffered.close();
                    cachereader.close();

                    if (!result_cache.toString().isEmpty()) {

                        post.likes = Integer.parseInt(result_cache.toString());
                        cacherings = true;

                    }
                }
            }

        } catch (Exception ex) {

        }

        //comments
        try {

            String path = accountuploadtab1.CACHEFOLDERPATH_RINGTONES + "RINGTONESCOMMENTS_" + idpost;

            File CachePost = new File(path);

            if (CachePost.exists()) {

                if (CachePost.lastModified() > accountuploadtab1.refresh_inizializepost) {

                    FileInputStream cachereader = new FileInputStream(CachePost);

                    BufferedReader cachebuffered = new BufferedReader(new InputStreamReader(cachereader));

                    StringBuilder result_cache = new StringBuilder();

                    String line;
                    while ((line = cachebuffered.readLine()) != null) {
                        result_cache.append(line);
                    }

                    cachebuffered.close();
                    cachereader.close();

                    if (!result_cache.toString().isEmpty()) {

                        post.comments = Integer.parseInt(result_cache.toString());
                        cacherings = true;

                    }
                }
            }

        } catch (Exception ex) {

        }

        //shared
        try {

            String path = accountuploadtab1.CACHEFOLDERPATH_RINGTONES + "RINGTONESSHARED_" + idpost;

            File CachePost = new File(path);

            if (CachePost.exists()) {

                if (CachePost.lastModified() > accountuploadtab1.refresh_inizializepost) {

                    FileInputStream cachereader = new FileInputStream(CachePost);

                    BufferedReader cachebuffered = new BufferedReader(new InputStreamReader(cachereader));

                    StringBuilder result_cache = new StringBuilder();

                    String line;
                    while ((line = cachebuffered.readLine()) != null) {
                        result_cache.append(line);
                    }

                    cachebuffered.close();
                    cachereader.close();

                    if (!result_cache.toString().isEmpty()) {

                        post.shared = Integer.parseInt(result_cache.toString());
                        cacherings = true;

                    }
                }
            }

        } catch (Exception ex) {

        }

        //elaboro la cache
        try {

            // As with wallpapers, likeuser alone does not mark a hit. Only text, likes, comments
            // or shared cause the list entry to be replaced.
            if (cacherings) {
                if (list_post != null && list_post.size() > 0) {

                    if (list_post.get(get_reallistposition(position)).id.equals(post.id)) {

                        list_post.set(get_reallistposition(position), post);
                    } else {

                        for (int i = 0; i < list_post.size(); i++) {
                            if (list_post.get(i).id.equals(post.id)) {
                                list_post.set(i, post);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "inizialize_cacheringtones", ex.getMessage(), 0, true, accountactivity.activitystatus);
        }
    }
}
