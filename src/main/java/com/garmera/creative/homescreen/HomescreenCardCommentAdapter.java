/*
 * Adapter for the comment list under a homescreen card. Each row shows the author's avatar and
 * nickname, the comment date and its text, and binding the last row of a full page asks the card
 * to load more comments. Taps go back to the owning HomescreenCard activity. The avatar opens the
 * author's profile with a shared-element transition, and the more button replaces any open comment
 * bottom sheet with a new one for that comment. The card activity owns the list, the user helper,
 * the converters, the bottom sheet field and the pending intent fields that these handlers write
 * to.
 */
package com.garmera.creative.homescreen;

import app.core.ErrorLogger;


import app.http.TimeFormatter;

import com.garmera.creative.cls.colorize_chars.ClsColorizeChars;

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

import comment.Comment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class HomescreenCardCommentAdapter extends RecyclerView.Adapter {

    /**
     * Raw list owned by the card; elements are cast to Comment on bind.
     */
    private final ArrayList comments;
    private final HomescreenCard card;

    HomescreenCardCommentAdapter(ArrayList comments, HomescreenCard card) {
        this.comments = comments;
        this.card = card;
    }

    @Override
    public int getItemCount() {

        try {
            return this.comments.size();
        } catch (Exception ex) {
            new ErrorLogger().logError(card, HomescreenCardCommentAdapter.class.getSimpleName(), "getItemCount", ex.getMessage(),0, true, card.homescreenId);
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderclient, int position) {

        try {

            // last item of a full page reached: load the next page
            if (position == getItemCount() -1 && (comments.size() % card.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0)) {
                // With a limit of 20, a list of 20 comments triggers loadMoreComments at position
                // 19. A list of 27 comments means a partial last page and no request.
                card.loadMoreComments();
            }

            ViewHolderComment holder = (ViewHolderComment) holderclient;

            Comment comment = (Comment) comments.get(position);

            // The avatar and the nickname both come from card.userHelper, keyed by the comment's
            // author.
            card.userHelper.setImage(comment.getAuthor(), holder.userImage);

            holder.userNick.setText(card.userHelper.getNickname(comment.getAuthor()));

            if (comment.getDatetime() != null && !comment.getDatetime().isEmpty()) {
                // TimeFormatter.getMillis turns the stored string into epoch milliseconds. The
                // MEDIUM date instance in the default locale shows only the date, not the time of
                // day.
                Date date = new Date(TimeFormatter.getMillis(comment.getDatetime()));
                DateFormat datetext = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                holder.dateTime.setText(datetext.format(date));
            } else {
                // Cleared explicitly so a recycled row never keeps the previous comment's date.
                holder.dateTime.setText("");
            }

            if (comment.getText() != null && !comment.getText().isEmpty()) {
                holder.commentText.setText(comment.getText());
                // Visibility is set in both branches because a recycled row may have been hidden
                // by an earlier empty comment. An empty text hides the whole layout rather than
                // clearing the text.
                holder.layout.setVisibility(View.VISIBLE);
            } else {
                holder.layout.setVisibility(View.GONE);
            }

            holder.userImage.setOnClickListener(view -> {
                try {
                    // The intent and the transition options are stored on the card before
                    // initializeOpenIntent is called. The author's id serves both as the extra and
                    // as the shared-element name.
                    card.pendingIntent = new Intent(card, AuthorActivity.class);
                    card.pendingIntent.putExtra("id", comment.getAuthor().getId());
                    card.transitionOptions = ActivityOptions.makeSceneTransitionAnimation(card, holder.userImage, comment.getAuthor().getId());
                    card.initializeOpenIntent();
                } catch (Exception ex) {
                    new ErrorLogger().logError(card, HomescreenCardCommentAdapter.class.getSimpleName(), "onClick", ex.getMessage(), 2, true, card.homescreenId);
                }
            });

            holder.moreButton.setOnClickListener(view -> {
                try {
                    Bundle bundle = card.commentConverter.toBundle(comment, "homescreen");
                    // The position is the one captured when this row was bound, and it travels in
                    // the bundle next to the comment fields.
                    bundle.putInt("position", position);

                    // Dismissing the previous sheet first keeps at most one comment sheet open
                    // from this adapter.
                    if (card.commentBottomsheet != null) {
                        card.commentBottomsheet.dismiss();
                    }

                    card.commentBottomsheet = new HomescreenCardCommentBottomsheet();
                    card.commentBottomsheet.setArguments(bundle);
                    card.commentBottomsheet.show(card.getSupportFragmentManager(), "HomescreenCardCommentBottomsheet");
                } catch (Exception ex) {
                    new ErrorLogger().logError(card, HomescreenCardCommentAdapter.class.getSimpleName(), "onClick", ex.getMessage(), 2, true, card.homescreenId);
                }
            });
        } catch (Exception ex) {
            new ErrorLogger()
                    .logError(card, HomescreenCardCommentAdapter.class.getSimpleName(), "onBindViewHolder", ex.getMessage(), 0, true, card.homescreenId);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {

        try {
            View view = LayoutInflater.from(card).inflate(R.layout.recycler_comments, parent, false);
            return new ViewHolderComment(view);
        } catch (Exception ex) {
            new ErrorLogger().logError(card, HomescreenCardCommentAdapter.class.getSimpleName(), "onCreateViewHolder", ex.getMessage(), 0, true, card.homescreenId);
        }
        // Reached only after inflation failed and was logged; null is returned.
        return null;
    }

    public class ViewHolderComment extends RecyclerView.ViewHolder {

        private ConstraintLayout layout;
        private CircleImageView userImage;
        private TextView userNick;
        private TextView dateTime;
        private View moreButton;
        private TextView commentText;

        public ViewHolderComment(View itemView) {
            super(itemView);

            try {
                layout = itemView.findViewById(R.id.linearlayout_comments);
                userImage = itemView.findViewById(R.id.imageviewuser_comments);
                userNick = itemView.findViewById(R.id.textviewusernick_comments);
                dateTime = itemView.findViewById(R.id.textviewdatetime_post);
                moreButton = itemView.findViewById(R.id.imageviewmore_comments);
                commentText = itemView.findViewById(R.id.textview_comments);
                // Built once per holder around commentText rather than on every bind. Its callback
                // hands the clicked value to the card's colorizeCharsUtility with the argument 4,
                // and logs any failure.
                new ClsColorizeChars(card, commentText, true, true, true, value -> {
                    try {
                        card.colorizeCharsUtility.execute_colorizecharsclick(value, 4);
                    } catch (Exception ex) {
                        new ErrorLogger().logError(card, HomescreenCardCommentAdapter.class.getSimpleName(), "onColorizeClicked", ex.getMessage(), 2, true, card.homescreenId);
                    }
                });
            } catch (Exception ex) {
                new ErrorLogger().logError(card, HomescreenCardCommentAdapter.class.getSimpleName(), "ViewHolderComment", ex.getMessage(), 0, true, card.homescreenId);
            }
        }
    }
}
