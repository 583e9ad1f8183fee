/*
 * RecyclerView adapter for the fullscreen mockup pager. Each page loads the mockup thumbnail into
 * a zoomable TouchImageView through Glide, with a FullscreenImageListener attached. That listener
 * calls initializeTransition, which waits for the image view's next pre-draw. Only the first time
 * across the activity, guarded by activity.postponedTransitionStarted, it names the view after the
 * mockup id and starts the postponed enter transition. Each new holder also records its image view
 * as activity.fullscreenImageView, and binding the last page requests more when the list length is
 * a multiple of the scroll limit.
 */
package com.garmera.creative.mockup;

import app.core.ErrorLogger;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import app.mockup2.Mockup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garmera.creative.R;
import com.ortiz.touchview.TouchImageView;

import java.util.ArrayList;

public class MockupFullscreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<Mockup> items;
    /**
     * Package-private so FullscreenImageListener can reach the activity's mockupManager, cache
     * update and lifecycleState.
     */
    final MockupFullscreenActivity activity;

    MockupFullscreenAdapter(ArrayList<Mockup> _items, MockupFullscreenActivity _activity) {
        items = _items;
        activity = _activity;
    }

    @Override
    public int getItemCount() {

        try {

            return items.size();

        } catch (Exception e) {

            new ErrorLogger().logError(activity, "MockupFullscreenAdapter", "getItemCount",
                    e.getMessage(), 0, true, activity.lifecycleState);
            return 0;

        }

    }

    /**
     * Called from both of the listener's callbacks, and each call adds its own one-shot pre-draw
     * listener, so repeated loads are cheap once the flag is set.
     */
    final void initializeTransition(TouchImageView touchImageView, Mockup mockup) {

        try {

            if (touchImageView != null) {

                touchImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        try {

                            // The listener removes itself before doing any work, so it runs for a
                            // single frame even if the rest throws.
                            touchImageView.getViewTreeObserver().removeOnPreDrawListener(this);

                            // The flag lives on the activity, not the holder, so among all pages
                            // and reloads only the first pre-draw starts the transition.
                            if (!activity.postponedTransitionStarted) {

                                // An invalid mockup leaves the view unnamed, but the transition is
                                // still started so the screen is not held back.
                                if (activity.mockupManager.isValid(mockup)) touchImageView.setTransitionName(mockup.getMockupId());
                                activity.startPostponedEnterTransition();

                                activity.postponedTransitionStarted = true;

                            }

                        } catch (Exception e) {

                            new ErrorLogger().logError(activity, "MockupFullscreenAdapter", "onPreDraw",
                                    e.getMessage(), 0, true, activity.lifecycleState);

                        }

                        // Returning true lets the current frame draw.
                        return true;
                    }
                });

            }

        } catch (Exception e) {

            new ErrorLogger().logError(activity, "MockupFullscreenAdapter", "initialize_touchimageviewtransition",
                    e.getMessage(), 0, true, activity.lifecycleState);

        }

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {

            // With a limit of 20, binding page 19 of 20 calls loadMoreMockupAdapter, while 19
            // pages give 19 % 20 = 19 and request nothing.
            if ((position == getItemCount() - 1) && (items.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0))
                activity.loadMoreMockupAdapter();

            FullscreenViewHolder viewHolder = (FullscreenViewHolder) holder;
            Mockup mockup = items.get(position);

            // The thumbnail URL is loaded, center-cropped, into the zoomable view, and the
            // placeholder stands in until the listener runs.
            Glide.with(activity)
                    .load(mockup.getThumbnail())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_no_wallpaper)
                    .listener(new FullscreenImageListener(this, viewHolder, mockup))
                    .into(viewHolder.touchImageView);

        } catch (Exception e) {

            new ErrorLogger().logError(activity, "MockupFullscreenAdapter", "onBindViewHolder",
                    e.getMessage(), 0, true, activity.lifecycleState);

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        try {

            View view = LayoutInflater.from(activity).inflate(R.layout.fullscreen_slide, parent, false);
            return new FullscreenViewHolder(view);

        } catch (Exception e) {

            new ErrorLogger().logError(activity, "MockupFullscreenAdapter", "onCreateViewHolder",
                    e.getMessage(), 0, true, activity.lifecycleState);
            return null;

        }

    }

    public class FullscreenViewHolder extends RecyclerView.ViewHolder {

        TouchImageView touchImageView;

        private FullscreenViewHolder(View v) {

            super(v);

            try {

                touchImageView = (TouchImageView) v.findViewById(R.id.touchimageview_fullscreenslide);
                // Every new holder overwrites this activity field, so it points at the image view
                // of the most recently created page, not necessarily the one on screen.
                activity.fullscreenImageView = touchImageView;

            } catch (Exception e) {

                new ErrorLogger().logError(activity, "MockupFullscreenAdapter", "ViewHolderMockup",
                        e.getMessage(), 0, true, activity.lifecycleState);

            }

        }

    }

}
