/*
 * Shows the comments on a ringtone card as rows with the author's image and nick, a date and the
 * comment text, and works through shared fields and helpers of the card activity. Binding the last
 * row of a full page asks the card for more comments. Tapping the author image stores an intent
 * for the author screen and a shared-element transition on the card, then calls
 * card.initializeOpen. The more button replaces any open comment bottom sheet with a new one built
 * from the comment and its position.
 */
package com.garmera.creative.ringtones;

import app.core.ErrorLogger;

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

import app.http.TimeFormatter;

import app.ringtones.CommentBottomSheet;

import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;

import comment.Comment;

import de.hdodenhof.circleimageview.CircleImageView;

import com.garmera.creative.cls.colorize_chars.ClsColorizeChars;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class RingtonesCardCommentAdapter extends RecyclerView.Adapter {

    /**
     * Raw list of Comment objects passed in; elements are cast back on bind, and its size decides
     * paging.
     */
    private final ArrayList items;
    private final RingtonesCard card;

    RingtonesCardCommentAdapter(ArrayList<Comment> items, RingtonesCard card) {
        this.items = items;
        this.card = card;
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder{
        private ConstraintLayout commentLayout;
        private TextView nickView;
        private TextView dateTimeView;
        private ImageButton moreButton;
        private TextView commentView;
        private CircleImageView userImage;

        /**
         * Looks up the row views once per inflated row, and wires the comment text view to a
         * colorizer.
         */
        public CommentViewHolder(View view){
            super(view);

            try {
                commentLayout = (ConstraintLayout) view.findViewById(R.id.linearlayout_comments);
                userImage = (CircleImageView) view.findViewById(R.id.imageviewuser_comments);
                nickView = (TextView) view.findViewById(R.id.textviewusernick_comments);
                dateTimeView = (TextView) view.findViewById(R.id.textviewdatetime_post);
                moreButton = (ImageButton) view.findViewById(R.id.imageviewmore_comments);
                commentView = (TextView) view.findViewById(R.id.textview_comments);
                // Tapped text inside the comment is passed on to the card's colorizer.
                new ClsColorizeChars(card, commentView, true, true, true, text -> {
                    try {
                        card.colorizer.execute_colorizecharsclick(text , 3);
                    } catch (Exception e) {
                        new ErrorLogger().logError(card, "RingtonesCardCommentAdapter", "onColorizeClicked",
                                e.getMessage(), 2, true, card.activityState);
                    }
                });
            } catch (Exception e) {
                new ErrorLogger().logError(card, "RingtonesCardCommentAdapter", "ViewHolderComment",
                        e.getMessage(), 0, true, card.activityState);
            }
        }
    }

    @Override
    public int getItemCount() {
        try {
            return items.size();
        } catch (Exception e) {
            new ErrorLogger().logError(card, "RingtonesCardCommentAdapter", "getItemCount",
                    e.getMessage(), 0, true, card.activityState);
            // Falls back to 0 only when reading the list size throws, after logging.
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // request the next page when the last item of a full page is bound
            if ((position == (getItemCount() - 1)) && items.size() % card.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {
                card.loadMoreComments();
            }
            CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
            Comment comment = (Comment) items.get(position);
            // The author image and nick both come from the card's user helper, keyed by the
            // comment's author.
            card.userHelper.loadUserImage(comment.getAuthor(), commentViewHolder.userImage);
            commentViewHolder.nickView.setText(card.userHelper.getUserNick(comment.getAuthor()));
            // The datetime string is converted to milliseconds by TimeFormatter and shown as a
            // date only, in the default locale's medium style. A null or empty value clears the
            // text so a recycled row does not keep another comment's date.
            if (comment.getDatetime() != null && !comment.getDatetime().isEmpty()) {
                Date commentDate = new Date(TimeFormatter.toMillis(comment.getDatetime()));
                DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                commentViewHolder.dateTimeView.setText(dateFormat.format(commentDate));
            } else {
                commentViewHolder.dateTimeView.setText("");
            }
            // A comment without text hides its whole layout. Otherwise the layout is made visible
            // again, since an earlier bind may have hidden this recycled row.
            if (comment.getText() != null && !comment.getText().isEmpty()) {
                commentViewHolder.commentView.setText(comment.getText());
                commentViewHolder.commentLayout.setVisibility(View.VISIBLE);
            } else {
                commentViewHolder.commentLayout.setVisibility(View.GONE);
            }
            commentViewHolder.userImage.setOnClickListener(view -> {
                try {
                    // The intent and transition are stored on the card before card.initializeOpen
                    // is called, and the author's id serves as both the extra and the
                    // shared-element transition name.
                    card.pendingIntent = new Intent(card, AuthorActivity.class);
                    card.pendingIntent.putExtra("id", comment.getAuthor().getId());
                    card.transitionOptions = ActivityOptions.makeSceneTransitionAnimation(card,
                            commentViewHolder.userImage, comment.getAuthor().getId());
                    card.initializeOpen();
                } catch (Exception e) {
                    new ErrorLogger().logError(card, "RingtonesCardCommentAdapter", "onClick",
                            e.getMessage(), 2, true, card.activityState);
                }
            });
            commentViewHolder.moreButton.setOnClickListener(view -> {
                try {
                    // The bundle carries the comment tagged with the ringtones section and the
                    // position captured at bind time.
                    Bundle bundle = card.commentParser.toBundle(comment, "ringtones");
                    bundle.putInt("position", position);
                    // Any sheet already held by the card is dismissed first, so the card holds one
                    // comment sheet at a time.
                    if (card.commentSheet != null) {
                        card.commentSheet.dismiss();
                    }
                    card.commentSheet = new CommentBottomSheet();
                    card.commentSheet.setArguments(bundle);
                    card.commentSheet.show(card.getSupportFragmentManager(), "RingtonesCardCommentBottomsheet");
                } catch (Exception e) {
                    new ErrorLogger().logError(card, "RingtonesCardCommentAdapter", "onClick",
                            e.getMessage(), 2, true, card.activityState);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(card, "RingtonesCardCommentAdapter", "onBindViewHolder",
                    e.getMessage(), 0, true, card.activityState);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // Every row uses the same comment layout; on failure, null is returned after the error
            // is logged.
            View view = LayoutInflater.from(card).inflate(R.layout.recycler_comments, parent, false);
            return new CommentViewHolder(view);
        } catch (Exception e) {
            new ErrorLogger().logError(card, "RingtonesCardCommentAdapter", "onCreateViewHolder",
                    e.getMessage(), 0, true, card.activityState);
            return null;
        }
    }

}
