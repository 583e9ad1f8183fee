/*
 * Builds a bottom sheet of actions for one comment on a community post: reply, copy, remove and
 * report. onCreate must run first, because it takes the host activity as the CommunityPost that
 * every later step reads, and it picks a dark or light style. setupDialog rebuilds the Comment
 * from the fragment arguments and shows each action only when the comment, its author and the
 * session allow it. It wires each click to a call on the host followed by dismiss. A callback on
 * the sheet behavior dismisses the fragment once the sheet is hidden and otherwise keeps the sheet
 * background transparent.
 */
package community.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garmera.creative.R;
import com.garmera.creative.community.CommunityPost;

import app.core.ErrorLogger;
import comment.Comment;

public class PostCommentBottomSheet extends BottomSheetDialogFragment {

    /**
     * Host activity, assigned in onCreate; setupDialog, the click handlers, the sheet callback and
     * every error log read it.
     */
    private CommunityPost post;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        try {
            Bundle arguments = getArguments();
            // Without arguments no views are built and dismiss() is called straight away.
            if(arguments != null) {
                // Bundle.getInt returns 0 when the key is absent; only the remove action uses this
                // value, to tell the host which row to remove.
                int position = arguments.getInt("position");
                // The comment is rebuilt from the same arguments through the host's factory and
                // with the host's sign-in session, so the visibility checks below judge it against
                // the current session.
                Comment comment = post.commentFactory.fromBundle(arguments, post.signInSession, "post");

                View contentView = View.inflate(post, R.layout.forum_comment_bottomsheet, null);
                dialog.setContentView(contentView);
                // After setContentView the content view sits inside the sheet container that
                // CoordinatorLayout lays out, so that container's layout params carry the sheet
                // behavior; before setContentView there is no parent and this cast would fail.
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)((View)contentView.getParent()).getLayoutParams();
                CoordinatorLayout.Behavior<?> behavior = layoutParams.getBehavior();
                // If the behavior is missing or of another type, no callback is added and hiding
                // the sheet won't dismiss the fragment through the callback below.
                if(behavior instanceof BottomSheetBehavior) {
                    ((BottomSheetBehavior) behavior).addBottomSheetCallback(bottomSheetCallback);
                }

                TextView replyText = contentView.findViewById(R.id.text_reply);
                TextView copyText = contentView.findViewById(R.id.text_copytext);
                TextView removeText = contentView.findViewById(R.id.text_remove);
                TextView reportText = contentView.findViewById(R.id.text_report);

                // signed-in users cannot reply to their own comments
                if(!post.userHelper.hasId(comment.getAuthor())) {
                    replyText.setVisibility(View.GONE);
                } else {
                    // This reduces to "signed out, or not the author": for example, a signed-in
                    // user opening their own comment sees no Reply, while a signed-out visitor
                    // always sees it here.
                    if(!post.signInSession.isSignedIn() ||
                            (post.signInSession.isSignedIn() && !comment.getAuthor().isSignedInUser()))
                        replyText.setVisibility(View.VISIBLE);
                    else
                        replyText.setVisibility(View.GONE);
                }

                // Copy is offered only when there is text; both null and "" hide it.
                if(comment.getText() == null || comment.getText().isEmpty()) {
                    copyText.setVisibility(View.GONE);
                } else {
                    copyText.setVisibility(View.VISIBLE);
                }

                // removal is allowed for the author, admins, or moderators of a higher rank than the author
                if(!post.commentFactory.isValid(comment) || !post.userHelper.hasId(comment.getAuthor())) {
                    removeText.setVisibility(View.GONE);
                } else {
                    if(post.signInSession.isSignedIn()) {
                        // Authors and admins always see Remove; a moderator sees it only with a
                        // strictly higher authorization, so a moderator at 3 can remove a comment
                        // by an author at 2 but not by one at 3.
                        if(comment.getAuthor().isSignedInUser() || post.signInSession.isAdmin())
                            removeText.setVisibility(View.VISIBLE);
                        else if(post.signInSession.isModerator() && post.signInSession.getAuthorization() > comment.getAuthor().getAuthorization())
                            removeText.setVisibility(View.VISIBLE);
                        else
                            removeText.setVisibility(View.GONE);
                    } else {
                        // Signed-out users never see Remove, whatever the comment.
                        removeText.setVisibility(View.GONE);
                    }
                }

                // Report needs no sign-in here: it is hidden only for invalid comments or the
                // viewer's own comments.
                if(!post.commentFactory.isValid(comment) || comment.getAuthor().isSignedInUser()) {
                    reportText.setVisibility(View.GONE);
                } else {
                    reportText.setVisibility(View.VISIBLE);
                }

                // Each action calls into post first and then dismiss(). If the post call throws, dismiss()
                // is skipped and the error is logged instead.
                replyText.setOnClickListener(view -> {
                    try {
                        post.reply_comment(comment);
                        dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(post, "CommunityPostCommentBottomsheet", "onClick", e.getMessage(), 2, true, post.activityState);
                    }
                });

                copyText.setOnClickListener(view -> {
                    try {
                        post.copy_textcomment(comment);
                        dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(post, "CommunityPostCommentBottomsheet", "onClick", e.getMessage(), 2, true, post.activityState);
                    }
                });

                removeText.setOnClickListener(view -> {
                    try {
                        post.initialize_removecomment(position, comment);
                        dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(post, "CommunityPostCommentBottomsheet", "onClick", e.getMessage(), 2, true, post.activityState);
                    }
                });

                reportText.setOnClickListener(view -> {
                    try {
                        post.report_comment(comment);
                        dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(post, "CommunityPostCommentBottomsheet", "onClick", e.getMessage(), 2, true, post.activityState);
                    }
                });
            } else {
                // With no arguments there is no comment to act on, so the sheet closes at once.
                dismiss();
            }
        } catch (Exception e) {
            // An exception anywhere above is logged and the dialog stays with whatever was set up
            // before the failure.
            new ErrorLogger().logError(post, "CommunityPostCommentBottomsheet", "setupDialog", e.getMessage(), 0, true, post.activityState);
        }
    }

    /**
     * HIDDEN leads to dismiss(). Every other state change and every slide step resets the sheet
     * background to transparent.
     */
    private final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View view, int state) {
            try {
                // Hiding the sheet (for example by swiping it down) ends the fragment too, so no
                // invisible dialog is left open.
                if (state == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss();
                } else {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
            } catch (Exception e) {
                new ErrorLogger().logError(post, "CommunityPostCommentBottomsheet", "onStateChanged", e.getMessage(), 0, true, post.activityState);
            }
        }

        @Override
        public void onSlide(@NonNull View view, float slideOffset) {
            try {
                view.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                new ErrorLogger().logError(post, "CommunityPostCommentBottomsheet", "onSlide", e.getMessage(), 0, true, post.activityState);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The fragment must be hosted by a CommunityPost; every other method reaches its
            // helpers and session through this reference.
            post = (CommunityPost) getActivity();
            // setStyle has to run here, before the dialog is created, for the chosen theme to
            // apply to it.
            if(post.themeHelper.isDarkTheme())
                setStyle(STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Dark);
            else
                setStyle(STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Light);
        } catch (Exception e) {
            new ErrorLogger().logError(post, "CommunityPostCommentBottomsheet", "onCreate", e.getMessage(), 0, true, post.activityState);
        }
    }
}
