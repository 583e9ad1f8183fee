/*
 * Pages through a list of PostImage entries as full-screen zoomable TouchImageView slides, loaded
 * with Glide. Each bind cancels any Glide request on the recycled view and shows the no-wallpaper
 * drawable. A new load starts only for entries that are loaded and have a URL. The host's premium
 * flag picks between the full URL and the thumbnail, and a failed load puts the placeholder
 * drawable back. Errors are logged through ErrorLogger with the host's activityState.
 */
package com.garmera.creative.community;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ErrorLogger;
import app.post.PostImage;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garmera.creative.R;
import com.ortiz.touchview.TouchImageView;

import java.util.ArrayList;

public class CommunityFullscreenAdapter extends RecyclerView.Adapter {

    /**
     * The host's list, held by reference. Entries are cast to PostImage and may be null.
     */
    private final ArrayList photos;
    private final CommunityFullscreenActivity activity;

    CommunityFullscreenAdapter(ArrayList photos, CommunityFullscreenActivity activity){
        this.photos = photos;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        try{
            // A null list makes size() throw; the exception is caught and logged, and the count
            // falls back to 0.
            return photos.size();
        }
        catch (Exception e){
            new ErrorLogger().logError(activity, "CommunityFullscreenAdapter", "getItemCount", e.getMessage(), 0, true, activity.activityState);
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try{
            ImageViewHolder imageHolder = (ImageViewHolder) holder;

            PostImage currentPhoto = (PostImage) photos.get(position);
            // Null entries, and images that are not loaded or have no URL, are not bound. A reused
            // view is cleared first so it does not keep whatever image it showed before.
            Glide.with(activity).clear(imageHolder.image);
            imageHolder.image.setImageResource(R.drawable.ic_no_wallpaper);
            if(currentPhoto != null){
                if(currentPhoto.isLoaded() && currentPhoto.hasUrl()){

                    // Both callbacks return false, so Glide still updates the target in its usual
                    // way. The listener only adds a reset to the placeholder on failure.
                    RequestListener<Drawable> listener = new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            try {
                                // Puts the placeholder back, so a failed page shows the same
                                // drawable as an empty one.
                                imageHolder.image.setImageResource(R.drawable.ic_no_wallpaper);
                            }
                            catch (Exception exc){
                                new ErrorLogger().logError(activity, "CommunityFullscreenAdapter", "onLoadFailed", exc.getMessage(), 0, false, activity.activityState);
                            }

                            return false;
                        }
                    };

                    // Premium (high-quality) sessions load the full URL and all others the thumbnail. Both
                    // go through the same request chain and cache strategy.
                    String imageUrl = (activity.premium.isPremium()) ? currentPhoto.getUrl() : currentPhoto.getThumbUrl() ;

                    // Glide.with(activity) ties the request to the activity's lifecycle.
                    // dontAnimate shows the image without a crossfade. DiskCacheStrategy.ALL
                    // caches both the source and the transformed image. fitCenter scales the image
                    // to fit inside the view while keeping its aspect ratio.
                    Glide.with(activity)
                            .load(imageUrl)
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .fitCenter()
                            .placeholder(R.drawable.ic_no_wallpaper)
                            .listener(listener)
                            .into(imageHolder.image);

                }
            }

        }
        catch (Exception e){
            new ErrorLogger().logError(activity, "CommunityFullscreenAdapter", "onBindViewHolder", e.getMessage(), 0, true, activity.activityState);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null if inflation or holder creation fails; the failure is only logged.
        RecyclerView.ViewHolder viewHolder = null;

        try {
            View view;
            LayoutInflater inflater = LayoutInflater.from(activity);

            view = inflater.inflate(R.layout.fullscreen_slide, parent, false);
            viewHolder = new ImageViewHolder(view);

        }catch (Exception e){
            new ErrorLogger().logError(activity, "CommunityFullscreenAdapter", "onCreateViewHolder", e.getMessage(), 0, true, activity.activityState);
        }

        return viewHolder;
    }

    /**
     * Wraps the single zoomable image view of a slide, looked up once per inflated slide.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {

        private TouchImageView image;

        private ImageViewHolder(View view){
            super(view);

            try {
                image = view.findViewById(R.id.touchimageview_fullscreenslide);

            }
            catch (Exception e)
            {
                new ErrorLogger().logError(activity, "CommunityFullscreenAdapter", "ViewHolderPostImage", e.getMessage(), 0, true, activity.activityState);
            }
        }

    }
}
