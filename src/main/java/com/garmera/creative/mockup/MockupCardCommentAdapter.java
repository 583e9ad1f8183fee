/*
 * RecyclerView adapter for the comments under a mockup card. Each row shows the author's photo and
 * nickname through card.userUtility, the comment date and the text, and ClsColorizeChars makes
 * that text clickable. Tapping the avatar prepares an AuthorActivity intent and a shared-element
 * animation on the card, then leaves opening it to card.openIntentOrRewardAd(). The more button
 * opens a MockupCardCommentBottomsheet built from the comment and its position, and the card keeps
 * at most one such sheet. Binding the last row asks the card for the next page when the list
 * length is a whole multiple of the scroll limit.
 */
package com.garmera.creative.mockup;

import app.core.ErrorLogger;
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

import app.http.TimeFormatter;
import app.mockup.home.MockupCardCommentBottomsheet;

import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;

import comment.Comment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MockupCardCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is held by reference, so comments the card adds show up here once the adapter is
     * notified.
     */
    private final ArrayList<Comment> comments;
    private final MockupCard card;

    MockupCardCommentAdapter(ArrayList<Comment> _comments, MockupCard _card) {

        comments = _comments;
        card = _card;

    }

    @Override
    public int getItemCount() {

        try {

            // A null list throws here and the catch below reports 0 rows.
            return comments.size();

        } catch (Exception e) {

            new ErrorLogger().logError(card, "MockupCardCommentAdapter", "getItemCount",
                    e.getMessage(), 0, true, card.activityState);
            return 0;

        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {

            // With a limit of 20, binding position 59 of 60 comments calls loadMoreComments2,
            // while 55 comments give a remainder of 15 and request nothing.
            if ((position == getItemCount() - 1) && (comments.size() % card.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0))
                card.loadMoreComments2();

            CommentViewHolder viewHolder = (CommentViewHolder) holder;
            Comment comment = comments.get(position);

            card.userUtility.loadUserPhoto(comment.getAuthor(), viewHolder.avatar);

            viewHolder.nickView.setText(card.userUtility.getUserNick(comment.getAuthor()));

            if (comment.getDatetime() != null && !comment.getDatetime().isEmpty()) {

                // Date takes the parsed result as epoch milliseconds.
                Date datetime = new Date(TimeFormatter.parseDatetime(comment.getDatetime()));
                // MEDIUM is a date-only style, so the row shows the day in the device locale and
                // no time of day.
                DateFormat formatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                viewHolder.dateTimeView.setText(formatter.format(datetime));

            } else viewHolder.dateTimeView.setText("");

            String text = comment.getText();
            if (text != null && !text.isEmpty()) {

                viewHolder.commentView.setText(comment.getText());
                // The layout is made visible again here, because a recycled holder may have been
                // hidden by an earlier comment with no text.
                viewHolder.layout.setVisibility(View.VISIBLE);

            } else viewHolder.layout.setVisibility(View.GONE);

            viewHolder.avatar.setOnClickListener(view -> {

                try {

                    // The click starts nothing itself; it leaves the intent and the transition
                    // options in fields on the card and then calls card.openIntentOrRewardAd().
                    card.authorIntent = new Intent(card, AuthorActivity.class);
                    card.authorIntent.putExtra("id", comment.getAuthor().getId());
                    // The author id serves as the avatar's shared-element name.
                    card.activityOptions = ActivityOptions.makeSceneTransitionAnimation(card, viewHolder.avatar, comment.getAuthor().getId());

                    card.openIntentOrRewardAd();

                } catch (Exception e) {

                    new ErrorLogger().logError(card, "MockupCardCommentAdapter", "onClick",
                            e.getMessage(), 2, true, card.activityState);

                }

            });

            viewHolder.moreButton.setOnClickListener(view -> {

                try {

                    // position is the one captured at bind time, and it is passed to the sheet
                    // along with the comment fields under the "mockup" type.
                    Bundle bundle = card.commentParser.toBundle(comment, "mockup");
                    bundle.putInt("position", position);

                    // card.commentBottomsheet holds only one sheet, and an existing one gets
                    // dismiss() before the field is replaced.
                    if (card.commentBottomsheet != null) card.commentBottomsheet.dismiss();

                    // The tag passed to show lets the fragment manager identify this sheet.
                    card.commentBottomsheet = new MockupCardCommentBottomsheet();
                    card.commentBottomsheet.setArguments(bundle);
                    card.commentBottomsheet.show(card.getSupportFragmentManager(), "MockupCardCommentBottomsheet");

                } catch (Exception e) {

                    new ErrorLogger().logError(card, "MockupCardCommentAdapter", "onClick",
                            e.getMessage(), 2, true, card.activityState);

                }

            });

        } catch (Exception e) {

            new ErrorLogger().logError(card, "MockupCardCommentAdapter", "onBindViewHolder",
                    e.getMessage(), 0, true, card.activityState);

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        try {

            View view = LayoutInflater.from(card).inflate(R.layout.recycler_comments, parent, false);
            return new CommentViewHolder(view);

        } catch (Exception e) {

            new ErrorLogger().logError(card, "MockupCardCommentAdapter", "onCreateViewHolder",
                    e.getMessage(), 0, true, card.activityState);
            return null;

        }

    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout layout;
        private CircleImageView avatar;
        private TextView nickView;
        private TextView dateTimeView;
        private ImageButton moreButton;
        private TextView commentView;

        public CommentViewHolder(View v) {

            super(v);

            try {

                // All six views come from recycler_comments; a wrong id leaves a field null and
                // later binds fail into their catch.
                layout = (ConstraintLayout) v.findViewById(R.id.linearlayout_comments);
                avatar = (CircleImageView) v.findViewById(R.id.imageviewuser_comments);
                nickView = (TextView) v.findViewById(R.id.textviewusernick_comments);
                dateTimeView = (TextView) v.findViewById(R.id.textviewdatetime_post);
                moreButton = (ImageButton) v.findViewById(R.id.imageviewmore_comments);
                commentView = (TextView) v.findViewById(R.id.textview_comments);

                // ClsColorizeChars is attached once when the holder is created, not on each bind,
                // so the same handler serves every comment the holder later shows.
                new ClsColorizeChars(card, commentView, true, true, true, (colorizedText) -> {

                    try {

                        // A tapped colorized fragment is forwarded to card.colorizer with the
                        // constant 5.
                        card.colorizer.execute_colorizecharsclick(colorizedText, 5);

                    } catch (Exception e) {

                        new ErrorLogger().logError(card, "MockupCardCommentAdapter", "onColorizeClicked",
                                e.getMessage(), 2, true, card.activityState);

                    }

                });

            } catch (Exception e) {

                new ErrorLogger().logError(card, "MockupCardCommentAdapter", "ViewHolderComment",
                        e.getMessage(), 0, true, card.activityState);

            }

        }

    }

}
