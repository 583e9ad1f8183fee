/*
 * A bottom sheet that offers copy, remove and report actions for one comment on a MockupCard
 * screen. onCreate picks a dark or light theme from the host's night-mode setting. setupDialog
 * rebuilds the comment from the fragment arguments, inflates the sheet and shows each action only
 * when the comment and the signed-in user allow it. Each action hands the work to the host
 * MockupCard and then dismisses the sheet. A behavior callback closes the dialog once the sheet is
 * swiped hidden.
 */
package com.garmera.creative.mockup;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.comment.ClsComment;

public class MockupCardCommentBottomsheet extends BottomSheetDialogFragment {

    /**
     * Host screen, set in onCreate and read by setupDialog, every click listener and the sheet
     * callback, so onCreate must run before any of them.
     */
    private MockupCard mockupcard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            // The cast assumes the fragment lives in a MockupCard; any other host throws
            // ClassCastException here.
            mockupcard = (MockupCard) requireContext();

            // setStyle only takes effect before the dialog is built, which is why the theme is
            // chosen in onCreate rather than in setupDialog.
            if(mockupcard.settings.get_nightmode()) setStyle(STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Dark);
            else setStyle(STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Light);

        }
        catch (Exception e) { new ClsError().add_error(mockupcard, "MockupCardCommentBottomsheet", "onCreate", e.getMessage(), 0, true, mockupcard.activitystatus); }
    }

    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        try {

            Bundle bundle = this.getArguments();
            // Without arguments there is no comment to act on, so the sheet closes at once.
            if(bundle != null) {

                // Index of the comment in the host's list, passed to initialize_removecomment;
                // Bundle.getInt returns 0 if the key is absent.
                int indexstring = bundle.getInt("position");

                // The comment is rebuilt from the same arguments bundle, tagged with the "mockup"
                // context.
                ClsComment comment = mockupcard.commentutility.get_commentbundle(bundle, mockupcard.signin, "mockup");

                @SuppressLint("InflateParams")
                View contentView = View.inflate(mockupcard, R.layout.forum_comment_bottomsheet, null);
                dialog.setContentView(contentView);

                // The inflated view's parent sits in a CoordinatorLayout, and its layout params
                // carry the BottomSheetBehavior that the callback is attached to.
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)((View)contentView.getParent()).getLayoutParams();
                CoordinatorLayout.Behavior behavior = params.getBehavior();
                if(behavior instanceof BottomSheetBehavior) ((BottomSheetBehavior)behavior).addBottomSheetCallback(bottomsheetcallback);

                TextView textview_copy = (TextView) contentView.findViewById(R.id.text_copytext);
                TextView textview_remove = (TextView) contentView.findViewById(R.id.text_remove);
                TextView textview_report = (TextView) contentView.findViewById(R.id.text_report);

                // Copy is offered only for a non-null, non-empty text.
                if(comment.get_text() != null && !comment.get_text().isEmpty()) textview_copy.setVisibility(View.VISIBLE);
                else textview_copy.setVisibility(View.GONE);

                // Remove needs a valid comment id, a valid author id and a signed-in user who is
                // the author, an admin, or a moderator whose authorization is strictly higher than
                // the author's. For example, a moderator at level 3 sees it on a level 2 author's
                // comment but not on a level 3 author's.
                if(mockupcard.commentutility.check_commentid(comment) && mockupcard.userutility.check_userid(comment.get_user())) {

                    if(mockupcard.signin.is_signedin()) {

                        if(comment.get_user().is_signinuser() || mockupcard.signin.is_admin() || (mockupcard.signin.is_moderator() && mockupcard.signin.get_authorization() > comment.get_user().get_authorization())) textview_remove.setVisibility(View.VISIBLE);
                        else textview_remove.setVisibility(View.GONE);
                    }
                    else textview_remove.setVisibility(View.GONE);
                }
                else textview_remove.setVisibility(View.GONE);

                // Report needs only a valid comment id and an author other than the signed-in
                // user.
                if(mockupcard.commentutility.check_commentid(comment) && !comment.get_user().is_signinuser()) textview_report.setVisibility(View.VISIBLE);
                else textview_report.setVisibility(View.GONE);

                // Each action first runs on the host and then dismisses, so a failure in the host
                // call leaves the sheet open.
                textview_copy.setOnClickListener(v -> {

                    try {

                        mockupcard.copy_textcomment(comment);
                        dismiss();

                    }
                    catch (Exception e) { new ClsError().add_error(mockupcard, "MockupCardCommentBottomsheet", "onClick", e.getMessage(), 2, true, mockupcard.activitystatus); }
                });

                textview_remove.setOnClickListener(v -> {

                    try {

                        mockupcard.initialize_removecomment(indexstring, comment);
                        dismiss();

                    }
                    catch (Exception e) { new ClsError().add_error(mockupcard, "MockupCardCommentBottomsheet", "onClick", e.getMessage(), 2, true, mockupcard.activitystatus); }
                });

                textview_report.setOnClickListener(v -> {

                    try {

                        mockupcard.report_comment(comment);
                        dismiss();

                    }
                    catch (Exception e) { new ClsError().add_error(mockupcard, "MockupCardCommentBottomsheet", "onClick", e.getMessage(), 2, true, mockupcard.activitystatus); }
                });
            }
            else dismiss();
        }
        catch (Exception e) { new ClsError().add_error(mockupcard, "MockupCardCommentBottomsheet", "setupDialog", e.getMessage(), 0, true, mockupcard.activitystatus); }
    }

    /**
     * Keeps the sheet background transparent while it moves and closes the fragment when the sheet
     * is swiped down.
     */
    private final BottomSheetBehavior.BottomSheetCallback bottomsheetcallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomsheet, int newState) {
            try {
                // STATE_HIDDEN means the sheet was dragged fully away; dismissing removes the
                // fragment instead of leaving an empty dialog behind.
                if(newState == BottomSheetBehavior.STATE_HIDDEN) dismiss();
                else bottomsheet.setBackgroundColor(Color.TRANSPARENT);
            }
            catch (Exception e) { new ClsError().add_error(mockupcard, "MockupCardCommentBottomsheet", "onStateChanged", e.getMessage(), 0, true, mockupcard.activitystatus); }
        }

        @Override
        public void onSlide(@NonNull View bottomsheet, float slideOffset) {
            try {
                bottomsheet.setBackgroundColor(Color.TRANSPARENT);
            }
            catch (Exception e) { new ClsError().add_error(mockupcard, "MockupCardCommentBottomsheet", "onSlide", e.getMessage(), 0, true, mockupcard.activitystatus); }
        }
    };
}
