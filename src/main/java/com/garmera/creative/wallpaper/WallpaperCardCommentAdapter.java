/*
 * Fills the comment list of a WallpaperCard screen, one row per Comment in the shared items list.
 * Binding may request the next page of comments, then fills avatar, nick, date and text through
 * the activity's userProvider and wires two taps. Tapping the avatar prepares an AuthorActivity
 * launch, and the more button opens a CommentBottomSheetDialog. The pending intent, transition
 * options, current bottom sheet, colorizer and commentJson all live on the activity rather than
 * here. Errors are logged with the activity's wallpaperId and swallowed.
 */
package com.garmera.creative.wallpaper;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.core.ErrorLogger;
import app.http.TimeFormatter;
import com.garmera.creative.cls.colorize_chars.ClsColorizeChars;
import app.wallpaper.ui.CommentBottomSheetDialog;
import comment.Comment;

public class WallpaperCardCommentAdapter extends RecyclerView.Adapter {

    /**
     * Read only; every element is cast to Comment at bind time.
     */
    private final ArrayList items;
    private final WallpaperCard activity;

    WallpaperCardCommentAdapter(ArrayList items, WallpaperCard activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        try {
            return items.size();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperCardCommentAdapter", "getItemCount", e.getMessage(), 0, true, activity.wallpaperId);
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Paging check example: with a page size of 10, 30 comments and position 29 trigger
        // loadMoreComments; 27 comments do not, because 27 % 10 is 7.
        try {
            // Last item of a full page: request the next page
            if (position == getItemCount() - 1 && (items.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0))
                activity.loadMoreComments();

            WallpaperCardCommentViewHolder commentHolder = (WallpaperCardCommentViewHolder) holder;
            Comment comment = (Comment) items.get(position);

            activity.userProvider.loadAvatar(comment.getAuthor(), commentHolder.avatar);

            commentHolder.nick.setText(activity.userProvider.getNick(comment.getAuthor()));

            // Both branches set the date view, so a recycled row never keeps the previous
            // comment's date. The medium style shows only the date, without time of day, in the
            // device locale.
            if (comment.getDatetime() != null && !comment.getDatetime().isEmpty()) {
                Date date = new Date(TimeFormatter.parseDatetime(comment.getDatetime()));
                DateFormat inputFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                commentHolder.dateTime.setText(inputFormat.format(date));
            } else {
                commentHolder.dateTime.setText("");
            }

            // Visibility is set in both branches for the same recycling reason. When the text is
            // empty, the whole comment layout is hidden and commentText keeps whatever it held
            // before.
            if (comment.getText() != null && !comment.getText().isEmpty()) {
                commentHolder.commentText.setText(comment.getText());
                commentHolder.layout.setVisibility(View.VISIBLE);
            } else {
                commentHolder.layout.setVisibility(View.GONE);
            }

            commentHolder.avatar.setOnClickListener(v -> {
                try {
                    // The intent and transition options are written into the activity's fields
                    // rather than started here, and activity.openWallpaper() is then called with
                    // them in place. The avatar is the shared element, named by the author's id.
                    activity.intent = new Intent(activity, AuthorActivity.class);
                    activity.intent.putExtra("id",comment.getAuthor().getId());
                    activity.transitionOptions = ActivityOptions.makeSceneTransitionAnimation(activity, commentHolder.avatar, comment.getAuthor().getId());

                    activity.openWallpaper();
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "WallpaperCardCommentAdapter", "onClick", e.getMessage(), 2, true, activity.wallpaperId);
                }
            });

            commentHolder.moreButton.setOnClickListener(v -> {
                try {
                    // position is the value captured when this row was bound. It travels in the
                    // bundle alongside the comment fields from commentJson.toBundle.
                    Bundle data = activity.commentJson.toBundle(comment, "wallpaper");
                    data.putInt("position", position);

                    // Any earlier currentUser instance gets dismiss() before it is replaced, so the
                    // activity holds only the newest one.
                    if (activity.commentBottomSheet != null) activity.commentBottomSheet.dismiss();
                    activity.commentBottomSheet = new CommentBottomSheetDialog();
                    activity.commentBottomSheet.setArguments(data);
                    // The tag lets the fragment manager find this sheet by name.
                    activity.commentBottomSheet.show(activity.getSupportFragmentManager(), "WallpaperCardCommentBottomsheet");
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "WallpaperCardCommentAdapter", "onClick", e.getMessage(), 2, true, activity.wallpaperId);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperCardCommentAdapter", "onBindViewHolder", e.getMessage(), 0, true, activity.wallpaperId);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // Inflated unattached for RecyclerView to add. On failure, null is returned after
            // logging.
            View view = LayoutInflater.from(activity).inflate(R.layout.recycler_comments, parent, false);
            return new WallpaperCardCommentViewHolder(view);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperCardCommentAdapter", "onCreateViewHolder", e.getMessage(), 0, true, activity.wallpaperId);
            return null;
        }
    }

    public class WallpaperCardCommentViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout layout;
        private CircleImageView avatar;
        private TextView nick, dateTime, commentText;
        private View moreButton;

        /**
         * Looks up the row's views once per inflated row. ClsColorizeChars is set up on
         * commentText here rather than in onBindViewHolder, so each row does it once. Its callback
         * forwards the tapped text to activity.colorizer.
         */
        public WallpaperCardCommentViewHolder(View view) {
            super(view);
            try {
                layout = view.findViewById(R.id.linearlayout_comments);
                avatar = view.findViewById(R.id.imageviewuser_comments);
                nick = view.findViewById(R.id.textviewusernick_comments);
                dateTime = view.findViewById(R.id.textviewdatetime_post);
                moreButton = view.findViewById(R.id.imageviewmore_comments);
                commentText = view.findViewById(R.id.textview_comments);

                new ClsColorizeChars(activity, commentText, true, true, true, (text) -> {
                    try {
                        activity.colorizer.execute_colorizecharsclick(text, 2);
                    } catch (Exception e) {
                        new ErrorLogger().logError(activity, "WallpaperCardCommentAdapter", "onColorizeClicked", e.getMessage(), 2, true, activity.wallpaperId);
                    }
                });
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "WallpaperCardCommentAdapter", "ViewHolderComment", e.getMessage(), 0, true, activity.wallpaperId);
            }
        }
    }
}
