/*
 * Shows posts as user rows (photo, public name, nickname) in a RecyclerView hosted by
 * CommunityApprove, and opens CommunityPost when a row is tapped. The adapter reads the host's
 * items list directly. Binding the last row of a list whose size is a whole multiple of the scroll
 * limit asks the host to load more. The one UserUtility built in the constructor is shared by
 * every bind and click handler. Each method catches its own exceptions and logs them through
 * ErrorLogger with the host's lifecycleState instead of rethrowing them.
 */
package com.garmera.creative.community;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ErrorLogger;
import app.post.Post;
import app.session.UserUtility;

import com.garmera.creative.R;

import java.util.ArrayList;

public class CommunityApproveAdapter extends RecyclerView.Adapter {

    /**
     * The host's list, held by reference rather than copied. onBindViewHolder casts each entry to
     * Post.
     */
    private final ArrayList items;
    private final CommunityApprove activity;
    private UserUtility userUtility;

    CommunityApproveAdapter(ArrayList items, CommunityApprove activity){
        this.items = items;
        this.activity = activity;

        try {
            // If this throws, userUtility stays null. Every later bind then fails and is only
            // logged, leaving the rows blank.
            userUtility = new UserUtility(activity, activity.userSession);
        }
        catch (Exception e){
            new ErrorLogger().logError(activity, "CommunityApproveAdapter", "CommunityApproveAdapter", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    @Override
    public int getItemCount() {
        // If items is null, size() throws; the exception is caught and logged, and the count falls
        // through to 0.
        try{
            return items.size();
        }
        catch (Exception e){
            new ErrorLogger().logError(activity, "CommunityApproveAdapter", "getItemCount", e.getMessage(), 0, true, activity.lifecycleState);
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try{
            // The last row of a full page triggers paging. With a scroll limit of 20 and 40 items,
            // binding position 39 calls loadMore. With 35 items the last page came back short, so
            // nothing more is requested.
            if (position == (getItemCount() - 1)
                    && items.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0)
                activity.loadMore();

            // This cast relies on onCreateViewHolder, which only ever creates PostViewHolder.
            PostViewHolder postHolder = (PostViewHolder) holder;

            final Post post = (Post) items.get(position);

            // Invalid posts are not shown; the row's photo, text and click listener are cleared
            // instead.
            if(activity.postParser.isPostValid(post)){
                userUtility.loadPhoto(post.getUser(), postHolder.image);

                postHolder.userName.setText(userUtility.getPublicName(post.getUser()));
                postHolder.userNick.setText(userUtility.getPublicNickname(post.getUser()));

                // A new listener is set on each bind, so a recycled row opens the post it now
                // shows, not the one it showed before.
                postHolder.layout.setOnClickListener(v -> {
                    try {
                        Bundle bundle = activity.postParser.toBundle(post);
                        // The extras are the post's bundle plus a refresh time taken from the
                        // host, with scrollcomment false.
                        bundle.putLong("refresh",activity.initializeStatus.getCurrentTime());
                        bundle.putBoolean("scrollcomment", false);

                        Intent intent = new Intent(activity, CommunityPost.class);
                        intent.putExtras(bundle);

                        // The row photo becomes a shared-element transition, named by the user id.
                        // A post whose user has no id starts CommunityPost without the animation.
                        if(userUtility.hasId(post.getUser())){
                            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, postHolder.image, post.getUser().getUserId());
                            activity.startActivity(intent, options.toBundle());
                        }
                        else
                            activity.startActivity(intent);
                    }
                    catch (Exception e){
                        new ErrorLogger().logError(activity, "CommunityApproveAdapter", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                    }
                });

            }
            else {
                // Clearing every field matters because holders are recycled; otherwise a stale
                // photo or click target from an earlier post would remain.
                postHolder.image.setImageDrawable(null);
                postHolder.userName.setText("");
                postHolder.userNick.setText("");
                postHolder.layout.setOnClickListener(null);
            }

        }
        catch (Exception e){
            new ErrorLogger().logError(activity, "CommunityApproveAdapter", "onBindViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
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

            view = inflater.inflate(R.layout.recycler_user, parent, false);
            viewHolder = new PostViewHolder(view);

        }catch (Exception e){
            new ErrorLogger().logError(activity, "CommunityApproveAdapter", "onCreateViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
        }

        return viewHolder;
    }

    /**
     * Holds the row's four views, looked up once per inflated row. If a lookup throws, the fields
     * after it stay null.
     */
    public class PostViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout layout;
        private ImageView image;
        private TextView userName;
        private TextView userNick;

        private PostViewHolder(View view){
            super(view);

            try {
                layout = view.findViewById(R.id.layoutuser_community);
                image = view.findViewById(R.id.imageviewuser_post);
                userName = view.findViewById(R.id.textviewuser_post);
                userNick = view.findViewById(R.id.textviewusernick_post);
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(activity, "CommunityApproveAdapter", "ViewHolderPost", e.getMessage(), 0, true, activity.lifecycleState);
            }
        }

    }
}
