/*
 * Shows a bottom-sheet menu of actions for one comment on the WallpaperCard screen: reply, copy
 * text, remove and report. onCreate takes the host activity as the card and picks a dark or light
 * style. setupDialog runs later and relies on that card to rebuild the Comment from the arguments,
 * decide which actions are visible and wire each one to a card method. The BottomSheetBehavior
 * callback dismisses the fragment when the sheet is hidden and keeps the sheet's background
 * transparent.
 */
package app.wallpaper.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.core.ErrorLogger;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garmera.creative.R;
import com.garmera.creative.wallpaper.WallpaperCard;

import comment.Comment;

public class CommentBottomSheetDialog extends BottomSheetDialogFragment {

    /**
     * Set in onCreate; setupDialog and the action handlers all read it, so it must be assigned
     * first.
     */
    private WallpaperCard card;

    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {

        super.setupDialog(dialog, style);

        try {
            // The arguments carry the comment and its list position. Without them, only dismiss()
            // is called.
            Bundle bundle = getArguments();

            if (bundle != null) {

                int position = bundle.getInt("position");
                // Rebuilds the comment from the same arguments bundle that holds the position, and
                // the position is later passed to confirmRemoveComment.
                Comment comment = card.commentJson.fromBundle(bundle, card.session, "wallpaper");
                View view = View.inflate(card, R.layout.forum_comment_bottomsheet, null);
                dialog.setContentView(view);
                // After setContentView, the inflated view's parent is the bottom-sheet container,
                // whose CoordinatorLayout params hold the behavior. The callback is attached only
                // when that behavior is a BottomSheetBehavior.
                final View bottomSheetView = (View) view.getParent();
                final CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomSheetView.getLayoutParams();
                final CoordinatorLayout.Behavior behavior = params.getBehavior();
                if (behavior instanceof BottomSheetBehavior) {
                    ((BottomSheetBehavior) behavior).addBottomSheetCallback(bottomSheetCallback);
                }

                TextView reply = view.findViewById(R.id.text_reply);
                TextView copy = view.findViewById(R.id.text_copytext);
                TextView remove = view.findViewById(R.id.text_remove);
                TextView report = view.findViewById(R.id.text_report);

                // The inner condition reduces to "signed in and own comment", so reply hides only
                // on the user's own comments. A signed-out user, or someone else's comment, shows
                // it. Authors without a known id never get reply.
                if (card.userProvider.hasId(comment.getAuthor())) {
                    if (card.session.isSignedIn() && (!card.session.isSignedIn() || comment.getAuthor().isSignedInUser()))
                        reply.setVisibility(View.GONE);
                    else
                        reply.setVisibility(View.VISIBLE);
                } else {
                    reply.setVisibility(View.GONE);
                }

                // Copy appears only for non-null, non-empty text; an empty string hides it.
                if (comment.getText() != null && !comment.getText().isEmpty())
                    copy.setVisibility(View.VISIBLE);
                else
                    copy.setVisibility(View.GONE);

                // Remove needs a valid comment with a known author and a signed-in user. That user
                // must be the author, an admin, or a moderator with strictly higher authorization.
                // A moderator at 3 over an author at 2 sees it; 2 over 2 hides it.
                if (card.commentJson.isValid(comment) && card.userProvider.hasId(comment.getAuthor())) {
                    if (card.session.isSignedIn()) {
                        if (comment.getAuthor().isSignedInUser() || card.session.isAdmin() || (card.session.isModerator() && card.session.getAuthorization() > comment.getAuthor().getAuthorization()))
                            remove.setVisibility(View.VISIBLE);
                        else
                            remove.setVisibility(View.GONE);
                    } else {
                        remove.setVisibility(View.GONE);
                    }
                } else {
                    remove.setVisibility(View.GONE);
                }

                // Report appears for any valid comment not written by the signed-in user. Unlike
                // reply and remove, it does not check the author's id.
                if (card.commentJson.isValid(comment) && !comment.getAuthor().isSignedInUser())
                    report.setVisibility(View.VISIBLE);
                else
                    report.setVisibility(View.GONE);

                // dismiss() runs only after the card handles the action. If the card throws, the
                // error is logged and dismiss() is skipped.
                reply.setOnClickListener(v -> {
                    try {
                        card.replyComment(comment);
                        dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(card, "WallpaperCardCommentBottomsheet", "onClick", e.getMessage(), 2, true, card.wallpaperId);
                    }
                });

                copy.setOnClickListener(v -> {
                    try {
                        card.copyTextComment(comment);
                        dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(card, "WallpaperCardCommentBottomsheet", "onClick", e.getMessage(), 2, true, card.wallpaperId);
                    }
                });

                remove.setOnClickListener(v -> {
                    try {
                        card.confirmRemoveComment(position, comment);
                        dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(card, "WallpaperCardCommentBottomsheet", "onClick", e.getMessage(), 2, true, card.wallpaperId);
                    }
                });

                report.setOnClickListener(v -> {
                    try {
                        card.reportComment(comment);
                        dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(card, "WallpaperCardCommentBottomsheet", "onClick", e.getMessage(), 2, true, card.wallpaperId);
                    }
                });

            } else {
                dismiss();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(card, "WallpaperCardCommentBottomsheet", "setupDialog", e.getMessage(), 0, true, card.wallpaperId);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {

            // requireActivity throws if the fragment is not attached, and the cast assumes the
            // host is a WallpaperCard.
            card = (WallpaperCard) requireActivity();

            // The style must be set in onCreate, before the dialog is created, for it to apply.
            if (card.themeSettings.isDarkMode())
                setStyle(STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Dark);
            else
                setStyle(STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Light);

        } catch (Exception e) {
            new ErrorLogger().logError(card, "WallpaperCardCommentBottomsheet", "onCreate", e.getMessage(), 0, true, card.wallpaperId);
        }
    }

    /**
     * Created with the fragment, so it already exists when setupDialog registers it with the
     * behavior.
     */
    private final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {

            // Any state other than hidden only resets the background to transparent.
            try {
                // 5: the sheet was hidden
                if (newState == 5)
                    dismiss();
                else
                    bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                new ErrorLogger().logError(card, "WallpaperCardCommentBottomsheet", "onStateChanged", e.getMessage(), 0, true, card.wallpaperId);
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            try {
                // Reapplied on every slide step, so the background stays transparent while the
                // sheet is dragged.
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                new ErrorLogger().logError(card, "WallpaperCardCommentBottomsheet", "onSlide", e.getMessage(), 0, true, card.wallpaperId);
            }
        }
    };
}
