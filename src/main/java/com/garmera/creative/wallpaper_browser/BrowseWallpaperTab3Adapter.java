/*
 * Feeds a RecyclerView grid of wallpaper thumbnails from a list shared with its tab. Each bound
 * cell loads its item's thumbnail through Glide, and binding the last cell can ask the tab for
 * another page. A tap hands the wallpaper, plus the refresh flag from the tab's thread status, to
 * the activity. Each callback catches its own exceptions and reports them through ClsError with
 * the activity's status.
 */
package com.garmera.creative.wallpaper_browser;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.wallpaper.ClsWallpaper;

import java.util.ArrayList;

public class BrowseWallpaperTab3Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //PRIVATE
    private final ArrayList<ClsWallpaper> list_wallpaper;
    private final BrowseWallpaperActivity browsewallpaperactivity;
    private final BrowseWallpaperTab3 browsewallpapertab3;

    /**
     * Keeps the list reference it is given, not a copy, so getItemCount and binding always read
     * the list's current contents.
     */
    BrowseWallpaperTab3Adapter(ArrayList<ClsWallpaper> list_wallpaper, BrowseWallpaperActivity browsewallpaperactivity, BrowseWallpaperTab3 browsewallpapertab3) {
        this.list_wallpaper = list_wallpaper;
        this.browsewallpaperactivity = browsewallpaperactivity;
        this.browsewallpapertab3 = browsewallpapertab3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // Every view type gets the same grid layout; attachToRoot is false because
            // RecyclerView attaches the view itself.
            View view = LayoutInflater.from(browsewallpaperactivity).inflate(R.layout.recycler_wallpaper_grid, parent, false);
            return new ViewHolderWallpaper(view);
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab3Adapter","onCreateViewHolder", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);
        }
        return null;
    }

    public class ViewHolderWallpaper extends RecyclerView.ViewHolder {
        private CardView cardview;
        private ImageView imageview;
        private ViewHolderWallpaper(View view) {
            super(view);
            try {
                // findViewById yields null for an id missing from the layout, which only shows up
                // later as an exception caught inside onBindViewHolder.
                cardview = view.findViewById(R.id.rv_large);
                imageview = view.findViewById(R.id.imageview_rv);
            }  catch (Exception e) {
                new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab3Adapter","ViewHolderWallpaper", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {

            // Asks for more only when the last position is bound and the list size is an exact
            // multiple of the page limit, meaning the last page came back full: with a limit of
            // 20, binding position 39 of 40 items calls loadmore_wallpaper, while 45 items (45 %
            // 20 = 5) make no call. It runs again whenever that last cell is rebound.
            if (position == getItemCount()-1 && (list_wallpaper.size() % browsewallpaperactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) == 0) {
                browsewallpapertab3.loadmore_wallpaper();
            }

            ViewHolderWallpaper viewholderwallpaper = (ViewHolderWallpaper) holder;
            ClsWallpaper wallpaper = list_wallpaper.get(position);

            // DiskCacheStrategy.ALL keeps both the fetched and the resized image on disk, and
            // centerInside fits the whole thumbnail in the cell without cropping; the placeholder
            // shows until the request ends.
            Glide.with(browsewallpaperactivity)
                    .load(wallpaper.get_thumb())
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerInside()
                    .placeholder(R.drawable.ic_no_wallpaper)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            try {
                                // Shows the fallback image when the thumbnail cannot be loaded;
                                // returning false below still lets Glide run its own failure
                                // handling on the target.
                                viewholderwallpaper.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                            } catch (Exception ex) {
                                new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab3Adapter","onLoadFailed", ex.getMessage(), 0, true, browsewallpaperactivity.activitystatus);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(viewholderwallpaper.imageview);

            // The listener is replaced on every bind, so a recycled card opens the wallpaper it
            // now shows; the refresh flag is read at tap time, not bind time.
            viewholderwallpaper.cardview.setOnClickListener(view -> {
                try {

                    browsewallpaperactivity.set_browsewallpaper(wallpaper, browsewallpapertab3.threadstatusinitializewallpaper.get_refresh());

                } catch (Exception e) {
                    new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab3Adapter","onClick", e.getMessage(), 2, true, browsewallpaperactivity.activitystatus);
                }
            });

        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab3Adapter","onBindViewHolder", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);
        }
    }

    @Override
    public int getItemCount() {
        // Stays 0 if reading the list throws, so the grid then shows empty.
        int value = 0;
        try {
            value = list_wallpaper.size();
        } catch (Exception e) {
            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab3Adapter","getItemCount", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);
        }
        return value;
    }
}
