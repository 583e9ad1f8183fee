/*
 * Adapter for the fullscreen pager of homescreen images. Each bind may trigger the next page, then
 * loads the image into a zoomable TouchImageView with a new FullscreenImageListener. That listener
 * calls setupTransition on both success and failure. The first slide that draws therefore starts
 * the activity's postponed enter transition, and the activity's enterTransitionStarted flag keeps
 * later slides from starting it again. The activity field is not private, and the listener reaches
 * the activity's utility, status and cache update through it.
 */
package com.garmera.creative.homescreen;

import app.core.ErrorLogger;

import app.homescreen.HomescreenCard2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garmera.creative.R;
import com.ortiz.touchview.TouchImageView;

import java.util.ArrayList;

public class HomescreenFullscreenAdapter extends RecyclerView.Adapter {

    private final ArrayList items;
    final HomescreenFullscreenActivity activity;

    HomescreenFullscreenAdapter(ArrayList items, HomescreenFullscreenActivity activity) {
        this.items = items;
        this.activity = activity;
    }

    /**
     * Registers a one-shot pre-draw listener on the image view, so the work runs just before the
     * view's next draw, once layout is done.
     */
    final void setupTransition(final TouchImageView imageView, final HomescreenCard2 item) {
        try {
            if (imageView != null) {
                imageView.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                try {
                                    // Removed first, so the listener runs only once even if a
                                    // later step throws.
                                    imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                                    // Only the first slide to reach a draw runs this block. It
                                    // names its view with the card id when the card is valid,
                                    // starts the postponed transition and sets the flag, and later
                                    // slides skip it. Returning true lets the current draw go
                                    // ahead.
                                    if (!activity.enterTransitionStarted) {
                                        if (activity.homescreenUtility.isValid(item)) {
                                            imageView.setTransitionName(item.getId());
                                        }
                                        activity.startPostponedEnterTransition();
                                        activity.enterTransitionStarted = true;
                                    }
                                } catch (Exception ex) {
                                    new ErrorLogger().logError(activity, HomescreenFullscreenAdapter.class.getSimpleName(), "onPreDraw", ex.getMessage(), 0, true, activity.activityStatus);
                                }
                                return true;
                            }
                        });
            }
        } catch (Exception ex) {
            new ErrorLogger().logError(activity, HomescreenFullscreenAdapter.class.getSimpleName(), "initialize_touchimageviewtransition", ex.getMessage(), 0, true, activity.activityStatus);
        }
    }

    @Override
    public int getItemCount() {
        try {
            return this.items.size();
        } catch (Exception ex) {
            new ErrorLogger().logError(activity, HomescreenFullscreenAdapter.class.getSimpleName(), "getItemCount", ex.getMessage(), 0, true, activity.activityStatus);
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderclient, int position) {

        try {

            // last item of a full page reached: load the next page
            if (position == getItemCount() -1 && (items.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0)) {
                // With a limit of 10, binding position 29 of 30 items calls
                // loadMoreHomescreenAdapter; with 31 items it would not.
                activity.loadMoreHomescreenAdapter();
            }

            ViewHolderFullscreen holder = (ViewHolderFullscreen) holderclient;

            HomescreenCard2 item = (HomescreenCard2)items.get(position);

            // No validity check happens here; the listener checks validity itself before
            // extracting a color. A new listener is created per bind, so it holds this bind's
            // holder and item.
            Glide.with(activity).load(item.getUrl())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .placeholder(R.drawable.ic_no_wallpaper)
                    .listener(new FullscreenImageListener(this, holder, item))
                    .into(holder.image);

        } catch (Exception ex) {
            new ErrorLogger().logError(activity, HomescreenFullscreenAdapter.class.getSimpleName(), "onBindViewHolder", ex.getMessage(), 0, true, activity.activityStatus);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {

        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.fullscreen_slide, parent, false);
            return new ViewHolderFullscreen(view);
        } catch (Exception ex) {
            new ErrorLogger().logError(activity, HomescreenFullscreenAdapter.class.getSimpleName(), "onCreateViewHolder", ex.getMessage(), 0, true, activity.activityStatus);
        }
        return null;
    }

    public class ViewHolderFullscreen extends RecyclerView.ViewHolder {

        /**
         * Not private, so FullscreenImageListener can reach the image view through the holder.
         */
        TouchImageView image;

        private ViewHolderFullscreen(View itemView) {
            super(itemView);
            try {
                image = (TouchImageView) itemView.findViewById(R.id.touchimageview_fullscreenslide);
            } catch (Exception ex) {
                new ErrorLogger().logError(activity, HomescreenFullscreenAdapter.class.getSimpleName(), "ViewHolderHomescreen", ex.getMessage(), 0, true, activity.activityStatus);
            }
        }
    }
}
