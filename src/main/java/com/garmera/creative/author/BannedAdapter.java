/*
 * Lists users from the host activity's paged data with one row per user, no banners and no ad
 * gating. Binding the last row may request another page, and a tap caches the user and opens
 * AuthorActivity right away with the avatar as the shared transition element.
 */
package com.garmera.creative.author;

import app.core.ErrorLogger;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;

import java.util.ArrayList;

import app.session.User;
import app.session.UserCache;

public class BannedAdapter extends RecyclerView.Adapter {

    /**
     * Positions map directly to indexes in this list, because no banner rows are inserted.
     */
    private final ArrayList items;
    private final BannedActivity activity;

    BannedAdapter(ArrayList items, BannedActivity activity) {
        this.items = items;
        this.activity = activity;
    }

    /**
     * On an exception, 0 is returned after logging, so the list shows no rows.
     */
    @Override
    public int getItemCount() {

        try {

            return items.size();

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "BannedAdapter", "getItemCount", e.getMessage(), 0, true, this.activity.lifecycleState);
        }

        return 0;

    }

    /**
     * The next page is requested only while the size is an exact multiple of the page limit: with
     * a limit of 20, 40 items trigger loadMoreBanned, while 35 items mean the last page was short
     * and nothing is requested.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {

            /*
            load more data when reaching the end of the list and the list size is a multiple of the request limit
            */
            if (position == getItemCount()-1 && (items.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0)) { activity.loadMoreBanned(); }

            /*
            recycler_user
            */
            BannedUserViewHolder viewHolder = (BannedUserViewHolder) holder;
            // With no banners, the adapter position is used as the list index unchanged.
            User user = (User) items.get(position);

            /*
            profileImage
            */
            activity.userMapper.setUserPhoto(user, viewHolder.image);

            /*
            textview name
            */
            viewHolder.title.setText(activity.userMapper.getDisplayName(user));

            /*
            textview nickname
            */
            viewHolder.nickname.setText(activity.userMapper.getDisplayNickname(user));

            /*
            onClick
            */
            viewHolder.layout.setOnClickListener(v -> {

                try {

                    /*
                    intent
                    */
                    UserCache userCache = new UserCache(activity, activity.session, user.getUserId(), user.getCreativeNickname());
                    // The refresh value written to the cache is the same one passed to
                    // AuthorActivity in the bundle.
                    userCache.updateCache(user, activity.refreshState.getRefresh(), false);
                    Bundle bundle = activity.userMapper.createBundle(user, null, false);
                    bundle.putLong("refresh", activity.refreshState.getRefresh());
                    // Unlike the ad-gated adapters, the intent stays local and is started
                    // immediately, so nothing is kept between taps.
                    Intent intent = new Intent(activity, AuthorActivity.class);
                    intent.putExtras(bundle);
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, viewHolder.image, user.getUserId());
                    activity.startActivity(intent, options.toBundle());

                } catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "BannedAdapter", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                }

            });

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "BannedAdapter", "onBindViewHolder", e.getMessage(), 0, true, this.activity.lifecycleState);
        }

    }

    /**
     * A single row type exists, so viewType is ignored; null is returned after logging if
     * inflation fails.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        try {

            /*
            recycler_user
            */
            View view = LayoutInflater.from(this.activity).inflate(R.layout.recycler_user, parent, false);
            return new BannedUserViewHolder(view);

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "BannedAdapter", "onCreateViewHolder", e.getMessage(), 0, true, this.activity.lifecycleState);
        }

        return null;

    }

    /**
     * A non-static inner class, so its constructor can log through the outer activity.
     */
    public class BannedUserViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout layout;
        private ImageView image;
        private TextView title;
        private TextView nickname;

        private BannedUserViewHolder(View view) {

            super(view);

            try {

                this.layout = view.findViewById(R.id.layoutuser_community);
                this.image = view.findViewById(R.id.imageviewuser_post);
                this.title = view.findViewById(R.id.textviewuser_post);
                this.nickname = view.findViewById(R.id.textviewusernick_post);

            } catch (Exception e) {
                new ErrorLogger().logError(activity, "BannedAdapter", "ViewHolderUser", e.getMessage(), 0, true, activity.lifecycleState);
            }

        }

    }

}
