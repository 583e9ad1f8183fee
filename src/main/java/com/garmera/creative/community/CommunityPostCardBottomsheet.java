/*
 * Shows a bottom-sheet menu of actions for the one post held by the host CommunityPost activity.
 * onCreate stores the host activity and picks a dark or light sheet theme from its night-mode
 * setting; setupDialog, which runs later, reads that stored reference, so the fragment must be
 * attached to a CommunityPost. setupDialog inflates the layout, hooks a callback that closes the
 * sheet when it is swiped hidden, hides every conditional option and then shows each one by
 * sign-in role, post state and post text. Each option calls one method on the activity and then
 * dismisses; failures go to ClsError.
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

public class CommunityPostCardBottomsheet extends BottomSheetDialogFragment {

    /**
     * Host activity, cast from the context in onCreate and null until then; every action and error
     * report goes through it.
     */
    private CommunityPost communitypost;

    /**
     * Dismisses the fragment once the sheet reaches STATE_HIDDEN, so swiping it away also removes
     * the dialog; in every other state, and while sliding, it resets the sheet background to 0,
     * which is a fully transparent color, so the themed layout shows through.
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
                new ClsError().add_error(communitypost, "CommunityPostCardBottomsheet", "onStateChanged", e.getMessage(), 0, true, communitypost.activitystatus);
            }
        }

        @Override
        public void onSlide(@NonNull View bottomsheet, float offset) {
            try {
                bottomsheet.setBackgroundColor(0);
            }catch (Exception e){
                new ClsError().add_error(communitypost, "CommunityPostCardBottomsheet", "onSlide", e.getMessage(), 0, true, communitypost.activitystatus);
            }
        }

    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Throws ClassCastException if the fragment is hosted by any other context; the catch
            // below then logs it and the theme stays the default.
            communitypost = (CommunityPost) requireContext();
            if(communitypost.settings.get_nightmode()){
                setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Dark);
            }else{
                setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Light);
            }
        }catch (Exception e){
            new ClsError().add_error(communitypost, "CommunityPostCardBottomsheet", "onCreate", e.getMessage(), 0, true, communitypost.activitystatus);
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        try {
            // Without a valid post id nothing is inflated, and the else branch closes the sheet at
            // once.
            if(communitypost.postutility.check_postid(communitypost.post)){
                View view = View.inflate(communitypost, R.layout.forum_card_bottomsheet, null);
                dialog.setContentView(view);

                // setContentView puts the view inside the dialog's sheet container; that
                // container's CoordinatorLayout params carry the BottomSheetBehavior the callback
                // is attached to. The instanceof check skips attaching when the behavior is null
                // or of another type.
                View parent = ((View) view.getParent());
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
                CoordinatorLayout.Behavior behavior = params.getBehavior();

                if(behavior instanceof BottomSheetBehavior){
                    ((BottomSheetBehavior<?>)behavior).addBottomSheetCallback(bottomsheetcallback);
                }

                TextView textviewapprove = view.findViewById(R.id.textviewapprove_communitypostcardbottomsheet);
                TextView textviewedit = view.findViewById(R.id.textviewedit_communitypostcardbottomsheet);
                TextView textviewcopy = view.findViewById(R.id.textviewcopy_communitypostcardbottomsheet);
                TextView textviewremove = view.findViewById(R.id.textviewremove_communitypostcardbottomsheet);
                TextView textviewcopylink = view.findViewById(R.id.textviewcopylink_communitypostcardbottomsheet);
                TextView textviewshareexternal = view.findViewById(R.id.textviewshareexternal_communitypostcardbottomsheet);
                TextView textviewreport = view.findViewById(R.id.textviewreport_communitypostcardbottomsheet);

                // Copy link and external share are never hidden here, so they are offered for
                // every valid post; the other five start hidden and are only turned on by the
                // checks below.
                textviewapprove.setVisibility(View.GONE);
                textviewedit.setVisibility(View.GONE);
                textviewcopy.setVisibility(View.GONE);
                textviewremove.setVisibility(View.GONE);
                textviewreport.setVisibility(View.GONE);

                if(communitypost.signin.is_signedin()){
                    if(communitypost.post.is_tobeapproved()) {
                        // Approve needs a post still awaiting approval and a signed-in moderator
                        // or admin.
                        if(communitypost.signin.is_moderator() || communitypost.signin.is_admin()) {
                            textviewapprove.setVisibility(View.VISIBLE);
                        }
                    }
                    // Edit and remove go to the author, any admin, or a moderator whose
                    // authorization is strictly higher than the author's: a moderator at 3 editing
                    // a post by a user at 2 passes, but a moderator at 3 against 3 does not.
                    if(communitypost.post.get_user().is_signinuser() || communitypost.signin.is_admin()
                            || (communitypost.signin.is_moderator() && communitypost.signin.get_authorization() > communitypost.post.get_user().get_authorization())){
                        textviewedit.setVisibility(View.VISIBLE);
                        textviewremove.setVisibility(View.VISIBLE);
                    }
                }
                // Copy is offered whenever the text returned by get_text(true) is neither null nor
                // empty, whoever is signed in.
                if(communitypost.post.get_text(true) != null && !communitypost.post.get_text(true).isEmpty()) {
                    textviewcopy.setVisibility(View.VISIBLE);
                }
                // Report has no sign-in check: any approved post not written by the signed-in user
                // can be reported.
                if(communitypost.post.is_approved() && !communitypost.post.get_user().is_signinuser()){
                    textviewreport.setVisibility(View.VISIBLE);
                }

                // Every listener follows the same order: call the activity method, then dismiss.
                // If the call throws, dismiss is skipped, so the sheet stays open and the error is
                // logged.
                textviewapprove.setOnClickListener(v -> {
                    try {
                        communitypost.initialize_approvepost();

                        dismiss();
                    }catch (Exception e){
                        new ClsError().add_error(communitypost, "CommunityPostCardBottomsheet", "onClick", e.getMessage(), 2, true, communitypost.activitystatus);
                    }
                });

                textviewedit.setOnClickListener(v -> {
                    try {
                        communitypost.edit_post();

                        dismiss();
                    }catch (Exception e){
                        new ClsError().add_error(communitypost, "CommunityPostCardBottomsheet", "onClick", e.getMessage(), 2, true, communitypost.activitystatus);
                    }
                });

                textviewcopy.setOnClickListener(v -> {
                    try {
                        communitypost.copy_textpost();

                        dismiss();
                    }catch (Exception e){
                        new ClsError().add_error(communitypost, "CommunityPostCardBottomsheet", "onClick", e.getMessage(), 2, true, communitypost.activitystatus);
                    }
                });

                textviewremove.setOnClickListener(v -> {
                    try {
                        communitypost.initialize_removepost();

                        dismiss();
                    }catch (Exception e){
                        new ClsError().add_error(communitypost, "CommunityPostCardBottomsheet", "onClick", e.getMessage(), 2, true, communitypost.activitystatus);
                    }
                });

                textviewcopylink.setOnClickListener(v -> {
                    try {
                        communitypost.copy_linkpost();

                        dismiss();
                    }catch (Exception e){
                        new ClsError().add_error(communitypost, "CommunityPostCardBottomsheet", "onClick", e.getMessage(), 2, true, communitypost.activitystatus);
                    }
                });

                textviewshareexternal.setOnClickListener(v -> {
                    try {
                        communitypost.initialize_shareexternalpost();

                        dismiss();
                    }catch (Exception e){
                        new ClsError().add_error(communitypost, "CommunityPostCardBottomsheet", "onClick", e.getMessage(), 2, true, communitypost.activitystatus);
                    }
                });

                textviewreport.setOnClickListener(v -> {
                    try {
                        communitypost.report_post();

                        dismiss();
                    }catch (Exception e){
                        new ClsError().add_error(communitypost, "CommunityPostCardBottomsheet", "onClick", e.getMessage(), 2, true, communitypost.activitystatus);
                    }
                });
            }else{
                dismiss();
            }
        }catch (Exception e){
            new ClsError().add_error(communitypost, "CommunityPostCardBottomsheet", "setupDialog", e.getMessage(), 0, true, communitypost.activitystatus);
        }
    }

}
