/*
 * Shows a bottom sheet of actions (copy text, remove, report) for one comment on a ringtones card
 * screen. It requires its host context to be a RingtonesCard: onCreate reads the card's night-mode
 * setting to pick a dark or light style, and setupDialog then uses the card's comment, user and
 * sign-in helpers. setupDialog rebuilds the comment from the fragment arguments, inflates the
 * layout, hooks a callback onto the sheet's behavior, and shows each action only when its
 * condition holds. Each action hands the comment to a method on the card and then dismisses the
 * sheet, and errors are passed to ClsError rather than thrown.
 */
package com.garmera.creative.ringtones;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.comment.ClsComment;

public class RingtonesCardCommentBottomsheet extends BottomSheetDialogFragment {

    /**
     * Host screen, assigned in onCreate, which must run before setupDialog and the callbacks
     * because they all read its helpers and activity status.
     */
    private RingtonesCard ringtonescard;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try
        {
            // The cast only succeeds when the fragment is shown from a RingtonesCard, and it gives
            // access to its settings and helper objects.
            ringtonescard = (RingtonesCard) requireContext();
            if (ringtonescard.settings.get_nightmode()) {
                setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Dark);
            } else {
                setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Light);
            }
        } catch (Exception e) {
            new ClsError().add_error(ringtonescard, "RingtonesCardCommentBottomsheet", "onCreate", e.getMessage(), 0, true, ringtonescard.activitystatus);
        }
    }

    /**
     * Shared by the sheet's behavior for its whole life, so the same instance handles both state
     * changes and slides.
     */
    private final BottomSheetBehavior.BottomSheetCallback bottomsheetcallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bsheet, int newState) {
            try {
                // A swipe down to the hidden state also closes the fragment, so no empty dialog is
                // left behind.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss();
                } else {
                    // Any other state, and every slide step below, clears the sheet container's
                    // background to transparent.
                    bsheet.setBackgroundColor(Color.TRANSPARENT);
                }
            } catch (Exception e) {
                new ClsError().add_error(ringtonescard, "RingtonesCardCommentBottomsheet", "onStateChanged", e.getMessage(), 0, true, ringtonescard.activitystatus);
            }
        }
        @Override
        public void onSlide(@NonNull View bsheet, float slideOffset) {
            try {
                bsheet.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                new ClsError().add_error(ringtonescard, "RingtonesCardCommentBottomsheet", "onSlide", e.getMessage(), 0, true, ringtonescard.activitystatus);
            }
        }
    };

    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {

        super.setupDialog(dialog, style);

        try {

            Bundle bundle = getArguments();

            if(bundle != null) {

                // Index of the comment in the card's list, used only by the remove action; getInt
                // returns 0 when the key is absent.
                int position = bundle.getInt("position");
                // The comment is rebuilt from the bundle together with the current sign-in state
                // and the "ringtones" section name.
                ClsComment comment = ringtonescard.commentutility.get_commentbundle(bundle, ringtonescard.signin, "ringtones");

                @SuppressLint("InflateParams") View view = View.inflate(ringtonescard, R.layout.forum_comment_bottomsheet, null);
                dialog.setContentView(view);

                // The inflated view's parent is the sheet container inside the dialog's
                // CoordinatorLayout, and its layout params carry the behavior that the callback is
                // attached to.
                CoordinatorLayout.LayoutParams coordinatorlayoutparams = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
                CoordinatorLayout.Behavior behavior = coordinatorlayoutparams.getBehavior();

                if(behavior instanceof BottomSheetBehavior) {
                    ((BottomSheetBehavior<?>) behavior).addBottomSheetCallback(bottomsheetcallback);
                }

                TextView textview_copytext = view.findViewById(R.id.text_copytext);
                TextView textview_remove = view.findViewById(R.id.text_remove);
                TextView textview_report = view.findViewById(R.id.text_report);

                // Copying is offered only when the comment has non-null, non-empty text.
                if(comment.get_text() != null && !comment.get_text().isEmpty()) {
                    textview_copytext.setVisibility(View.VISIBLE);
                }
                else {
                    textview_copytext.setVisibility(View.GONE);
                }

                // Removal is allowed for the comment's own author, admins, or moderators ranking above the author
                if(ringtonescard.commentutility.check_commentid(comment) && ringtonescard.userutility.check_userid(comment.get_user()) && ringtonescard.signin.is_signedin()) {
                    // The moderator comparison is strict: a moderator with authorization 3 sees
                    // the option for an author with 2, but not for one with 3.
                    if (comment.get_user().is_signinuser() || ringtonescard.signin.is_admin() || (ringtonescard.signin.is_moderator() && ringtonescard.signin.get_authorization() > comment.get_user().get_authorization())) {
                        textview_remove.setVisibility(View.VISIBLE);
                    }
                    else {
                        textview_remove.setVisibility(View.GONE);
                    }
                }
                else {
                    textview_remove.setVisibility(View.GONE);
                }

                // Reporting needs a valid comment id and a comment not written by the signed-in
                // user, and unlike removal it does not check is_signedin here.
                if(ringtonescard.commentutility.check_commentid(comment) && !comment.get_user().is_signinuser()) {
                    textview_report.setVisibility(View.VISIBLE);
                }
                else {
                    textview_report.setVisibility(View.GONE);
                }

                textview_copytext.setOnClickListener(v -> {
                    try {
                        ringtonescard.copy_textcomment(comment);
                        dismiss();
                    } catch (Exception e) {
                        new ClsError().add_error(ringtonescard, "RingtonesCardCommentBottomsheet", "onClick", e.getMessage(), 2, true, ringtonescard.activitystatus);
                    }
                });

                textview_remove.setOnClickListener(v -> {
                    try {

                        // The list position goes with the comment so the card can find the item to
                        // remove; the sheet closes only if this call does not throw.
                        ringtonescard.initialize_removecomment(position, comment);

                        dismiss();

                    } catch (Exception e) {
                        new ClsError().add_error(ringtonescard, "RingtonesCardCommentBottomsheet", "onClick", e.getMessage(), 2, true, ringtonescard.activitystatus);
                    }
                });

                textview_report.setOnClickListener(v -> {
                    try {
                        ringtonescard.report_comment(comment);
                        dismiss();
                    } catch (Exception e) {
                        new ClsError().add_error(ringtonescard, "RingtonesCardCommentBottomsheet", "onClick", e.getMessage(), 2, true, ringtonescard.activitystatus);
                    }
                });

            }
            else {
                // Without arguments there is no comment to act on, so the sheet closes at once.
                dismiss();
            }

        } catch (Exception e) {
            // Any failure while building the sheet is reported under the setupDialog name, and the
            // dialog keeps whatever content was already set.
            new ClsError().add_error(ringtonescard, "RingtonesCardCommentBottomsheet", "setupDialog", e.getMessage(), 0, true, ringtonescard.activitystatus);
        }

    }

}
