/*
 * Binds Comment objects in a CommunityPost screen. Each row shows the author's avatar and public
 * name through post.userHelper, a medium-length localized date, and the comment text; the text
 * layout is hidden when the text is empty. Tapping the avatar stores an AuthorActivity intent and
 * transition options on the host and calls initialize_openintent. Tapping the more button opens a
 * PostCommentBottomSheet with the comment's bundle and its position. As in the other list
 * adapters, binding the last row of a full page calls loadmore_comment, and every exception is
 * logged through ErrorLogger with the host's activityState.
 */
package com.garmera.creative.community;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ErrorLogger;
import app.http.TimeFormatter;
import comment.Comment;
import com.garmera.creative.cls.colorize_chars.ClsColorizeChars;

import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import community.ui.PostCommentBottomSheet;

public class CommunityPostCommentAdapter extends RecyclerView.Adapter {

    /**
     * The host's comment list, held by reference. Entries are cast to Comment.
     */
    private final ArrayList items;
    private final CommunityPost post;

    CommunityPostCommentAdapter(ArrayList items, CommunityPost post){
        this.items = items;
        this.post = post;
    }

    @Override
    public int getItemCount() {
        try{
            return items.size();
        }
        catch (Exception e){
            new ErrorLogger().logError(post, "CommunityPostCommentAdapter", "getItemCount", e.getMessage(), 0, true, post.activityState);
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try{
            // Paging rule: with a scroll limit of 20 and 60 comments, binding position 59 calls
            // loadmore_comment. With 45 comments the last page was short, so no call is made.
            if (position == (getItemCount() - 1)
                    && items.size() % post.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0)
                post.loadmore_comment();

            CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
            final Comment comment = (Comment) items.get(position);

            post.userHelper.loadPhoto(comment.getAuthor(), commentViewHolder.avatar);
            commentViewHolder.nick.setText(post.userHelper.getPublicName(comment.getAuthor()));

            // The stored datetime is converted to milliseconds by TimeFormatter and shown as a
            // MEDIUM date in the device locale. A null or empty value clears the field, so a
            // recycled row does not keep the previous comment's date.
            if(comment.getDatetime() != null && !comment.getDatetime().isEmpty()){
                Date date = new Date(TimeFormatter.toMillis(comment.getDatetime()));
                DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                commentViewHolder.dateTime.setText(format.format(date));
            }
            else
                commentViewHolder.dateTime.setText("");

            // Empty or null text hides the whole text layout. The old text stays in the hidden
            // view until a later bind with text replaces it.
            if(comment.getText() != null && !comment.getText().isEmpty()){
                commentViewHolder.text.setText(comment.getText());
                commentViewHolder.layout.setVisibility(View.VISIBLE);
            }
            else
                commentViewHolder.layout.setVisibility(View.GONE);

            // Both pendingIntent and pendingOptions are assigned before initialize_openintent is
            // called, so the host finds them already set. The author's user id is used as the
            // extra and as the shared-element transition name.
            commentViewHolder.avatar.setOnClickListener(v -> {
                try {
                    post.pendingIntent = new Intent(post, AuthorActivity.class);
                    post.pendingIntent.putExtra("id", comment.getAuthor().getUserId());

                    post.pendingOptions = ActivityOptions.makeSceneTransitionAnimation(post, commentViewHolder.avatar, comment.getAuthor().getUserId());
                    post.initialize_openintent();
                }
                catch (Exception e){
                    new ErrorLogger().logError(post, "CommunityPostCommentAdapter", "onClick", e.getMessage(), 2, true, post.activityState);
                }
            });

            commentViewHolder.moreButton.setOnClickListener(v -> {
                try{
                    // The bundle comes from post.commentFactory with the "post" argument. The
                    // position captured by this bind's lambda is added so the sheet can refer back
                    // to the row.
                    Bundle bundle = post.commentFactory.toBundle(comment, "post");
                    bundle.putInt("position", position);

                    // Any earlier sheet is passed to dismiss before a new one replaces it, so the
                    // activity references only one sheet at a time.
                    if (post.commentSheet != null)
                        post.commentSheet.dismiss();
                    post.commentSheet = new PostCommentBottomSheet();
                    post.commentSheet.setArguments(bundle);
                    post.commentSheet.show(post.getSupportFragmentManager(), "CommunityPostCommentBottomsheet");
                }
                catch(Exception e){
                    new ErrorLogger().logError(post, "CommunityPostCommentAdapter", "onClick", e.getMessage(), 2, true, post.activityState);
                }
            });

        }
        catch (Exception e){
            new ErrorLogger().logError(post, "CommunityPostCommentAdapter", "onBindViewHolder", e.getMessage(), 0, true, post.activityState);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null if inflation or holder creation fails; the failure is only logged.
        RecyclerView.ViewHolder viewHolder = null;

        try {
            View view;
            LayoutInflater inflater = LayoutInflater.from(post);

            view = inflater.inflate(R.layout.recycler_comments, parent, false);
            viewHolder = new CommentViewHolder(view);

        }catch (Exception e){
            new ErrorLogger().logError(post, "CommunityPostCommentAdapter", "onCreateViewHolder", e.getMessage(), 0, true, post.activityState);
        }

        return viewHolder;
    }

    /**
     * Holds one comment row's views and is created once per inflated row, not once per bind.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout layout;
        private CircleImageView avatar;
        private TextView nick;
        private TextView dateTime;
        private ImageButton moreButton;
        private TextView text;

        public CommentViewHolder(View view){
            super(view);

            try {
                layout = view.findViewById(R.id.linearlayout_comments);
                avatar = view.findViewById(R.id.imageviewuser_comments);
                nick   = view.findViewById(R.id.textviewusernick_comments);
                dateTime = view.findViewById(R.id.textviewdatetime_post);
                moreButton = view.findViewById(R.id.imageviewmore_comments);
                text = view.findViewById(R.id.textview_comments);

                // The ClsColorizeChars handler is attached once per holder, so a recycled row
                // keeps the same handler across binds. Clicks on colorized text go to
                // post.textHelper.execute_colorizecharsclick with the argument 1. The lambda's
                // text parameter hides the text field inside it.
                new ClsColorizeChars(post, text, true, true, true, text -> {
                    try{
                        post.textHelper.execute_colorizecharsclick(text, 1);
                    }
                    catch(Exception e){
                        new ErrorLogger().logError(post, "CommunityPostCommentAdapter", "onColorizeClicked", e.getMessage(), 2, true, post.activityState);
                    }
                });
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(post, "CommunityPostCommentAdapter", "ViewHolderComment", e.getMessage(), 0, true, post.activityState);
            }
        }

    }
}
