/*
 * Shows a bottom-sheet menu of actions for one comment on the post shown by the host CommunityPost
 * activity. The comment and its list position come from the fragment arguments; the host's
 * commentutility rebuilds the comment from them together with the signed-in state. Theme choice
 * and the swipe-to-dismiss callback work as in the post card sheet. setupDialog sets the
 * visibility of copy, remove and report explicitly on every branch and wires each option to an
 * activity method followed by dismiss. Missing arguments close the sheet without content.
 */
package com.garmera.creative.community;

import android.app.Dialog;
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

public class CommunityPostCommentBottomsheet extends BottomSheetDialogFragment {

    /**
     * Host activity cast from the context in onCreate; setupDialog and all listeners depend on it
     * being set first.
     */
    private CommunityPost communitypost;

    /**
     * Closes the fragment when the sheet is swiped to STATE_HIDDEN; otherwise keeps the sheet
     * background at 0, a transparent color.
     */
    private final BottomSheetBehavior.BottomSheetCallback bottomsheetcallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomsheet, int newState) {
            try {
                if (newState == BottomSheetBehavior.STATE_HIDDEN){
                    dismiss();
                }else{
                    bottomsheet.setBackgroundColor(0);
                }
            }catch (Exception e){
                new ClsError().add_error(communitypost, "CommunityPostCommentBottomsheet", "onStateChanged", e.getMessage(), 0, true, communitypost.activitystatus);
            }
        }

        @Override
        public void onSlide(@NonNull View bottomsheet, float offset) {
            try {
                bottomsheet.setBackgroundColor(0);
            }catch (Exception e){
                new ClsError().add_error(communitypost, "CommunityPostCommentBottomsheet", "onSlide", e.getMessage(), 0, true, communitypost.activitystatus);
            }
        }

    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            communitypost = (CommunityPost) requireContext();
            if(communitypost.settings.get_nightmode()){
                setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Dark);
            }else{
                setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Light);
            }
        }catch (Exception e){
            new ClsError().add_error(communitypost, "CommunityPostCommentBottomsheet", "onCreate", e.getMessage(), 0, true, communitypost.activitystatus);
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        try {
            Bundle bundle = getArguments();

            if (bundle != null) {
                // Bundle.getInt returns 0 when the key is absent, so a missing position silently
                // targets the first item when remove is used.
                int position = bundle.getInt("position");
                // The rebuilt comment is the one passed to copy, remove and report below.
                ClsComment comment = communitypost.commentutility.get_commentbundle(bundle, communitypost.signin, "post");

                View view = View.inflate(communitypost, R.layout.forum_comment_bottomsheet, null);
                dialog.setContentView(view);

                // The sheet container around the inflated view holds the BottomSheetBehavior; the
                // instanceof check skips attaching the callback if none is present.
                View parent = ((View) view.getParent());
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
                CoordinatorLayout.Behavior behavior = params.getBehavior();

                if(behavior instanceof BottomSheetBehavior){
                    ((BottomSheetBehavior<?>)behavior).addBottomSheetCallback(bottomsheetcallback);
                }

                TextView textviewcopytext = view.findViewById(R.id.text_copytext);
                TextView textviewremove = view.findViewById(R.id.text_remove);
                TextView textviewreport = view.findViewById(R.id.text_report);

                // Copy text is shown only for non-null, non-empty comment text.
                if(comment.get_text() != null && !comment.get_text().isEmpty()) {
                    textviewcopytext.setVisibility(View.VISIBLE);
                }else{
                    textviewcopytext.setVisibility(View.GONE);
                }

                // Remove needs a valid comment id, a valid author id, a signed-in user, and either
                // authorship, admin rights or a moderator authorization strictly above the
                // author's, e.g. 4 over 3 passes, 3 over 3 fails.
                if(communitypost.commentutility.check_commentid(comment) && communitypost.userutility.check_userid(comment.get_user())) {
                    if (communitypost.signin.is_signedin()) {
                        if (comment.get_user().is_signinuser() || communitypost.signin.is_admin() || (communitypost.signin.is_moderator() && communitypost.signin.get_authorization() > comment.get_user().get_authorization())) {
                            textviewremove.setVisibility(View.VISIBLE);
                        } else {
                            textviewremove.setVisibility(View.GONE);
                        }
                    } else {
                        textviewremove.setVisibility(View.GONE);
                    }
                } else {
                    textviewremove.setVisibility(View.GONE);
                }

                // Report needs only a valid comment id and an author other than the signed-in
                // user; sign-in is not checked.
                if (communitypost.commentutility.check_commentid(comment) && !comment.get_user().is_signinuser()) {
                    textviewreport.setVisibility(View.VISIBLE);
                }else{
                    textviewreport.setVisibility(View.GONE);
                }

                textviewcopytext.setOnClickListener(v -> {
                    try {
                        communitypost.copy_textcomment(comment);

                        dismiss();
                    }catch (Exception e){
                        new ClsError().add_error(communitypost, "CommunityPostCommentBottomsheet", "onClick", e.getMessage(), 2, true, communitypost.activitystatus);
                    }
                });

                // position and comment are captured when the sheet is set up, so removal acts on
                // the index the caller passed in the arguments.
                textviewremove.setOnClickListener(v -> {
                    try {
                        communitypost.initialize_removecomment(position, comment);

                        dismiss();
                    }catch (Exception e){
                        new ClsError().add_error(communitypost, "CommunityPostCommentBottomsheet", "onClick", e.getMessage(), 2, true, communitypost.activitystatus);
                    }
                });

                // As with the other options, a throwing activity call skips dismiss and leaves the
                // sheet open.
                textviewreport.setOnClickListener(v -> {
                    try {
                        communitypost.report_comment(comment);

                        dismiss();
                    }catch (Exception e){
                        new ClsError().add_error(communitypost, "CommunityPostCommentBottomsheet", "onClick", e.getMessage(), 2, true, communitypost.activitystatus);
                    }
                });
            }else{
                dismiss();
            }
        }catch (Exception e){
            new ClsError().add_error(communitypost, "CommunityPostCommentBottomsheet", "setupDialog", e.getMessage(), 0, true, communitypost.activitystatus);
        }
    }

}
