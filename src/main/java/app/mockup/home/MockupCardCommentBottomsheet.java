/*
 * Shows a bottom sheet of actions on one comment inside a MockupCard screen: reply, copy text,
 * remove and report. onCreate casts the host activity to MockupCard and picks a dark or light
 * sheet style. setupDialog then rebuilds the Comment from the fragment arguments, inflates the
 * layout and hooks the sheet behavior callback. It also decides which action rows are visible from
 * the comment, its author and the session's role. The host activity must be a MockupCard, since
 * every helper, session and logger argument used here is read from it.
 */
package app.mockup.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.core.ErrorLogger;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garmera.creative.R;
import com.garmera.creative.mockup.MockupCard;

import comment.Comment;

public class MockupCardCommentBottomsheet extends BottomSheetDialogFragment {

    /**
     * Host activity, set in onCreate and read by every later method for its helpers, session and
     * activityState.
     */
    private MockupCard mockupCard;

    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);

        try {

            this.mockupCard = (MockupCard) requireActivity();

            // setStyle has to run in onCreate, before the dialog is built, for the chosen dark or
            // light theme to take effect.
            if (this.mockupCard.themeHelper.isDarkMode()) {
                setStyle(STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Dark);
            } else {
                setStyle(STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Light);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this.mockupCard, "MockupCardCommentBottomsheet", "onCreate", e.getMessage(), 0, true, this.mockupCard.activityState);
        }

    }

    @Override
    public void setupDialog(final Dialog dialog, final int style) {
        super.setupDialog(dialog, style);

        try {

            // With no arguments bundle, dismiss is called and no content is built.
            final Bundle bundle = getArguments();

            if (bundle != null) {

                // Used only by the remove action. getInt yields 0 when the key is absent.
                final int position = bundle.getInt("position");

                // Rebuilds the comment from the same arguments bundle, with the session and the
                // "mockup" tag passed through to the parser.
                final Comment comment = this.mockupCard.commentParser.fromBundle(bundle, this.mockupCard.session, "mockup");

                // Inflated with no parent because setContentView below attaches it to the dialog's
                // sheet container.
                @SuppressLint("InflateParams") View v = View.inflate(this.mockupCard, com.garmera.creative.R.layout.forum_comment_bottomsheet, null);

                dialog.setContentView(v);

                // The behavior is read from the layout params of the view's parent, which exists
                // only after setContentView. The instanceof check skips the callback when the
                // container carries some other behavior.
                CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) v.getParent()).getLayoutParams()).getBehavior();
                if (behavior instanceof BottomSheetBehavior) {
                    ((BottomSheetBehavior) behavior).addBottomSheetCallback(bottomSheetCallback);
                }

                final TextView replyTextView = (TextView) v.findViewById(R.id.text_reply);
                final TextView copyTextView = (TextView) v.findViewById(R.id.text_copytext);
                final TextView removeTextView = (TextView) v.findViewById(R.id.text_remove);
                final TextView reportTextView = (TextView) v.findViewById(R.id.text_report);

                // Reply needs a valid author and is then hidden only for the signed-in user's own
                // comment. Once isSignedIn is true its negation in the middle clause is false, so
                // the test reduces to the author check, and a signed-out viewer always sees Reply.
                if (this.mockupCard.userUtility.isUserValid(comment.getAuthor())) {

                    if (this.mockupCard.session.isSignedIn() && (!this.mockupCard.session.isSignedIn() || comment.getAuthor().isSignedInUser())) {
                        replyTextView.setVisibility(View.GONE);
                    } else {
                        replyTextView.setVisibility(View.VISIBLE);
                    }

                } else {
                    replyTextView.setVisibility(View.GONE);
                }

                // Copy appears only for non-null, non-empty text.
                if (comment.getText() != null && !comment.getText().isEmpty()) {
                    copyTextView.setVisibility(View.VISIBLE);
                } else {
                    copyTextView.setVisibility(View.GONE);
                }

                // Remove needs a valid comment, a valid author and a signed-in session, plus one
                // of these: own comment, admin, or a moderator whose authorization is strictly
                // above the author's. Example: a moderator at 3 may remove an author at 2 but not
                // one at 3.
                if (this.mockupCard.commentParser.isValid(comment) && this.mockupCard.userUtility.isUserValid(comment.getAuthor())) {

                    if (this.mockupCard.session.isSignedIn()) {

                        if (comment.getAuthor().isSignedInUser() || this.mockupCard.session.isAdmin() || (this.mockupCard.session.isModerator() && this.mockupCard.session.getAuthorization() > comment.getAuthor().getAuthorization())) {
                            removeTextView.setVisibility(View.VISIBLE);
                        } else {
                            removeTextView.setVisibility(View.GONE);
                        }

                    } else {
                        removeTextView.setVisibility(View.GONE);
                    }

                } else {
                    removeTextView.setVisibility(View.GONE);
                }

                // Report is offered for any valid comment not written by the signed-in user;
                // sign-in itself is not checked here.
                if (this.mockupCard.commentParser.isValid(comment) && !comment.getAuthor().isSignedInUser()) {
                    reportTextView.setVisibility(View.VISIBLE);
                } else {
                    reportTextView.setVisibility(View.GONE);
                }

                // Each action runs its MockupCard method first, then calls dismiss.
                replyTextView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {
                            MockupCardCommentBottomsheet.this.mockupCard.replyToComment(comment);
                            MockupCardCommentBottomsheet.this.dismiss();
                        } catch (Exception e) {
                            new ErrorLogger().logError(MockupCardCommentBottomsheet.this.mockupCard, "MockupCardCommentBottomsheet", "onClick", e.getMessage(), 2, true, MockupCardCommentBottomsheet.this.mockupCard.activityState);
                        }

                    }

                });

                copyTextView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {
                            MockupCardCommentBottomsheet.this.mockupCard.copyCommentText(comment);
                            MockupCardCommentBottomsheet.this.dismiss();
                        } catch (Exception e) {
                            new ErrorLogger().logError(MockupCardCommentBottomsheet.this.mockupCard, "MockupCardCommentBottomsheet", "onClick", e.getMessage(), 2, true, MockupCardCommentBottomsheet.this.mockupCard.activityState);
                        }

                    }

                });

                removeTextView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {
                            // Remove is the only action that also passes the position read from
                            // the arguments.
                            MockupCardCommentBottomsheet.this.mockupCard.confirmRemoveComment(position, comment);
                            MockupCardCommentBottomsheet.this.dismiss();
                        } catch (Exception e) {
                            new ErrorLogger().logError(MockupCardCommentBottomsheet.this.mockupCard, "MockupCardCommentBottomsheet", "onClick", e.getMessage(), 2, true, MockupCardCommentBottomsheet.this.mockupCard.activityState);
                        }

                    }

                });

                reportTextView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {
                            MockupCardCommentBottomsheet.this.mockupCard.reportComment(comment);
                            MockupCardCommentBottomsheet.this.dismiss();
                        } catch (Exception e) {
                            new ErrorLogger().logError(MockupCardCommentBottomsheet.this.mockupCard, "MockupCardCommentBottomsheet", "onClick", e.getMessage(), 2, true, MockupCardCommentBottomsheet.this.mockupCard.activityState);
                        }

                    }

                });

            } else {
                dismiss();
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this.mockupCard, "MockupCardCommentBottomsheet", "setupDialog", e.getMessage(), 0, true, this.mockupCard.activityState);
        }

    }

    /**
     * A hidden sheet calls dismiss. Any other state change sets the sheet background to
     * transparent.
     */
    private final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(View bottomSheet, int newState) {

            try {

                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    MockupCardCommentBottomsheet.this.dismiss();
                } else {
                    bottomSheet.setBackgroundColor(Color.TRANSPARENT);
                }

            } catch (Exception e) {
                new ErrorLogger().logError(MockupCardCommentBottomsheet.this.mockupCard, "MockupCardCommentBottomsheet", "onStateChanged", e.getMessage(), 0, true, MockupCardCommentBottomsheet.this.mockupCard.activityState);
            }

        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

            try {
                // Also cleared on every slide frame, so the background stays transparent while the
                // sheet is dragged.
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                new ErrorLogger().logError(MockupCardCommentBottomsheet.this.mockupCard, "MockupCardCommentBottomsheet", "onSlide", e.getMessage(), 0, true, MockupCardCommentBottomsheet.this.mockupCard.activityState);
            }

        }

    };

}
