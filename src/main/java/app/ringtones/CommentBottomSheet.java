/*
 * Shows a bottom sheet of actions for one ringtone comment. onCreate stores the host RingtonesCard
 * activity and picks a dark or light style. setupDialog then rebuilds the Comment from the
 * fragment arguments, inflates the sheet and shows or hides the reply, copy, remove and report
 * actions based on the session and the comment's author. Each action calls into the activity and
 * then dismisses the sheet, while a callback on the sheet's behavior keeps its background
 * transparent and closes it once swiped hidden.
 */
package app.ringtones;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garmera.creative.R;
import com.garmera.creative.ringtones.RingtonesCard;

import app.core.ErrorLogger;
import comment.Comment;

public class CommentBottomSheet extends BottomSheetDialogFragment {

    /**
     * Host activity, set in onCreate; setupDialog, the listeners and the callback all read its
     * parser, session, helpers and activityState.
     */
    private RingtonesCard ringtonesCard;

    @Override
    public void setupDialog(Dialog mBottomSheetDialog, int style) {
        super.setupDialog(mBottomSheetDialog, style);
        try {
            Bundle bundle = getArguments();
            // Without arguments there is no comment to act on, so the sheet closes at once.
            if (bundle != null) {
                // Bundle.getInt yields 0 when the key is absent; the value is only passed on to
                // confirmRemoveComment.
                int position = bundle.getInt("position");
                Comment comment = ringtonesCard.commentParser.fromBundle(bundle, ringtonesCard.session, "ringtones");
                View contentView = View.inflate(ringtonesCard, R.layout.forum_comment_bottomsheet, null);
                mBottomSheetDialog.setContentView(contentView);
                // The BottomSheetBehavior sits on the CoordinatorLayout params of the content
                // view's parent, which exists only after setContentView; a failed cast here jumps
                // to the outer catch, leaving the listeners unset.
                CoordinatorLayout.Behavior mBehavior = ((CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams()).getBehavior();
                if (mBehavior instanceof BottomSheetBehavior) {
                    ((BottomSheetBehavior) mBehavior).addBottomSheetCallback(bottomSheetCallback);
                }
                TextView reply = contentView.findViewById(R.id.text_reply);
                TextView copyText = contentView.findViewById(R.id.text_copytext);
                TextView remove = contentView.findViewById(R.id.text_remove);
                TextView report = contentView.findViewById(R.id.text_report);
                if (this.ringtonesCard.userHelper.isUserValid(comment.getAuthor())) {
                    // This reduces to "signed in and author is the current user": when isSignedIn
                    // is true the negated clause is false, so only the isCurrentUser test matters.
                    // A signed-out user sees reply, and a signed-in user does not see it on their
                    // own comment.
                    if (this.ringtonesCard.session.isSignedIn() && (!this.ringtonesCard.session.isSignedIn() || comment.getAuthor().isCurrentUser()))
                        reply.setVisibility(View.GONE);
                    else
                        reply.setVisibility(View.VISIBLE);
                } else
                    reply.setVisibility(View.GONE);
                // Null and empty text both hide the copy action.
                if (comment.getText() == null || comment.getText().isEmpty())
                    copyText.setVisibility(View.GONE);
                else
                    copyText.setVisibility(View.VISIBLE);
                if (this.ringtonesCard.commentParser.isValid(comment) && this.ringtonesCard.userHelper.isUserValid(comment.getAuthor())) {
                    if (this.ringtonesCard.session.isSignedIn()) {
                        // Own comments, admins, and moderators whose role number is strictly
                        // greater than the author's may remove; for example, a moderator at role 3
                        // can remove a role-2 author's comment but not a role-3 one.
                        if (comment.getAuthor().isCurrentUser() || this.ringtonesCard.session.isAdmin() || (this.ringtonesCard.session.isModerator() && this.ringtonesCard.session.getRole() > comment.getAuthor().getRole()))
                            remove.setVisibility(View.VISIBLE);
                        else
                            remove.setVisibility(View.GONE);
                    } else
                        remove.setVisibility(View.GONE);
                } else
                    remove.setVisibility(View.GONE);
                // Unlike reply and remove, this does not check userHelper.isUserValid.
                if (this.ringtonesCard.commentParser.isValid(comment) && !comment.getAuthor().isCurrentUser())
                    report.setVisibility(View.VISIBLE);
                else
                    report.setVisibility(View.GONE);
                // The sheet is dismissed only after the activity call returns; if that call
                // throws, the sheet stays open and the error is logged at level 2.
                reply.setOnClickListener(v -> {
                    try {
                        this.ringtonesCard.replyComment(comment);
                        dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(this.ringtonesCard, "RingtonesCardCommentBottomsheet", "onClick", e.getMessage(), 2, true, this.ringtonesCard.activityState);
                    }
                });
                copyText.setOnClickListener(v -> {
                    try {
                        this.ringtonesCard.copyCommentText(comment);
                        dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(this.ringtonesCard, "RingtonesCardCommentBottomsheet", "onClick", e.getMessage(), 2, true, this.ringtonesCard.activityState);
                    }
                });
                remove.setOnClickListener(v -> {
                    try {
                        this.ringtonesCard.confirmRemoveComment(position, comment);
                        dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(this.ringtonesCard, "RingtonesCardCommentBottomsheet", "onClick", e.getMessage(), 2, true, this.ringtonesCard.activityState);
                    }
                });
                report.setOnClickListener(v -> {
                    try {
                        this.ringtonesCard.reportComment(comment);
                        dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(this.ringtonesCard, "RingtonesCardCommentBottomsheet", "onClick", e.getMessage(), 2, true, this.ringtonesCard.activityState);
                    }
                });
            } else
                dismiss();
        } catch (Exception e) {
            // A setup failure is logged at level 0 and the dialog is not dismissed, so it may show
            // only partly configured.
            new ErrorLogger().logError(ringtonesCard, "RingtonesCardCommentBottomsheet", "setupDialog", e.getMessage(), 0, true, ringtonesCard.activityState);
        }
    }

    /**
     * Built when the fragment is constructed, so it already exists when setupDialog registers it
     * on the behavior.
     */
    private final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
            try {
                // Resets the sheet container's background on every slide step while dragging.
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                new ErrorLogger().logError(ringtonesCard, "RingtonesCardCommentBottomsheet", "onSlide", e.getMessage(), 0, true, ringtonesCard.activityState);
            }
        }

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            try {
                // Swiping the sheet fully hidden dismisses the fragment; every other state change
                // repaints the container transparent.
                if (newState == BottomSheetBehavior.STATE_HIDDEN)
                    dismiss();
                else
                    bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                new ErrorLogger().logError(ringtonesCard, "RingtonesCardCommentBottomsheet", "onStateChanged", e.getMessage(), 0, true, ringtonesCard.activityState);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // requireActivity throws when the fragment is not attached, and the cast fails for any
            // host other than RingtonesCard; both land in the catch below.
            ringtonesCard = (RingtonesCard) requireActivity();
            // setStyle has to run here in onCreate, before the dialog is built, for the chosen
            // theme to apply to it.
            if (ringtonesCard.themeHelper.isDarkTheme())
                setStyle(STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Dark);
            else
                setStyle(STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Light);
        } catch (Exception e) {
            new ErrorLogger().logError(ringtonesCard, "RingtonesCardCommentBottomsheet", "onCreate", e.getMessage(), 0, true, ringtonesCard.activityState);
        }
    }

}
