/*
 * Shows a list of VIP users in a RecyclerView with no banner rows or ad gating, so list positions
 * map one to one onto items. When the last row is bound and the loaded count fills whole pages,
 * the adapter asks the activity for more. Tapping a row first updates the user's cache entry with
 * the activity's refresh value. It then opens AuthorActivity with the user's data, sharing the
 * avatar as a transition element.
 */
package com.garmera.creative.author;

import app.core.ErrorLogger;
import app.session.User;
import app.session.UserCache;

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

public class VipAdapter extends RecyclerView.Adapter {

    private final ArrayList items;
    private final VipActivity activity;

    VipAdapter(ArrayList vip, VipActivity from) {
        items = vip;
        activity = from;
    }

    @Override
    public int getItemCount() {
        final String TAG = "getItemCount";

        try {
            return items.size();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "VipAdapter", TAG, e.getMessage(), 0, true, activity.lifecycleState);
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final String TAG = "onBindViewHolder";

        try {
            // Fires on the last row only when the size is a whole multiple of the page size. With
            // a page of 20: 60 users request more, 59 do not.
            if (position == getItemCount() - 1 && ((items.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit)) == 0)) {
                activity.loadMoreVip();
            }

            VipViewHolder userholder = (VipViewHolder) holder;

            User user = (User) items.get(position);

            activity.vipHelper.setUserImage(user, userholder.imageUser);

            userholder.textUser.setText(activity.vipHelper.getDisplayName(user));

            userholder.textNick.setText(activity.vipHelper.getNickname(user));

            userholder.layoutUser.setOnClickListener(v -> {
                final String TAG2 = "onClick";

                try {
                    // The cache is updated with the same refresh value that goes into the bundle,
                    // so AuthorActivity receives data consistent with this tap.
                    UserCache userCache = new UserCache(activity, activity.session, user.getId(), user.getCreativeNickname());
                    userCache.updateCache(user, activity.vipCache.getRefresh(), false);

                    Bundle bundle = activity.vipHelper.createBundle(user, null, false);
                    bundle.putLong("refresh", activity.vipCache.getRefresh());

                    Intent intent = new Intent(activity, AuthorActivity.class);
                    intent.putExtras(bundle);

                    // The user id is the transition name, linking this avatar to the matching view
                    // in AuthorActivity.
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, userholder.imageUser, user.getId());
                    activity.startActivity(intent, options.toBundle());
                } catch (Exception e2) {
                    new ErrorLogger().logError(activity, "VipAdapter", TAG2, e2.getMessage(), 2, true, activity.lifecycleState);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "VipAdapter", TAG, e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final String TAG = "onCreateViewHolder";

        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.recycler_user, parent, false);

            return new VipViewHolder(view);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "VipAdapter", TAG, e.getMessage(), 0, true, activity.lifecycleState);
            return null;
        }
    }

    /**
     * Holds one row's views, found once when the row is created; as an inner class it can reach
     * activity for error logging.
     */
    public class VipViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout layoutUser;
        private ImageView imageUser;
        private TextView textUser;
        private TextView textNick;

        private VipViewHolder(View view) {
            super(view);

            final String TAG = "ViewHolderUser";

            try {
                layoutUser = view.findViewById(R.id.layoutuser_community);
                imageUser = view.findViewById(R.id.imageviewuser_post);
                textUser = view.findViewById(R.id.textviewuser_post);
                textNick = view.findViewById(R.id.textviewusernick_post);
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "VipAdapter", TAG, e.getMessage(), 0, true, activity.lifecycleState);
            }
        }
    }
}
