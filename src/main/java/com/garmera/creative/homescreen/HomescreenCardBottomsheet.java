/*
 * Builds the action sheet for one home screen card, hosted by a HomescreenCard context. onCreate
 * stores that host and picks a dark or light theme from its night mode setting, so it must run
 * before setupDialog, which reads the host throughout. setupDialog inflates the layout and hides
 * the permission-gated actions. It then shows each one by the signed-in user's role, the card's
 * author, its text and its approval state, and wires every action to a host method followed by
 * dismiss. A behavior callback closes the fragment when the sheet is swiped hidden. Any exception
 * is passed to ClsError with the host's activity status instead of propagating.
 */
package com.garmera.creative.homescreen;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;

public class HomescreenCardBottomsheet extends BottomSheetDialogFragment {

    /**
     * Host card screen taken from the context in onCreate; the sheet reads settings, signin, user,
     * homescreen and the utility objects from it, calls its action methods, and uses it as the
     * error context.
     */
    private HomescreenCard homescreencard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The sheet only works when shown from a HomescreenCard; any other context throws
            // ClassCastException, which is caught and logged below.
            this.homescreencard = (HomescreenCard) requireContext();
            // setStyle has to be called here, before the dialog is created, for the chosen theme
            // to apply to it.
            if (this.homescreencard.settings.get_nightmode())
                setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Dark);
            else
                setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Light);
        } catch (Exception e) {
            new ClsError().add_error(this.homescreencard, "HomescreenCardBottomsheet", "onCreate", e.getMessage(), 0, true, this.homescreencard.activitystatus);
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        try {
            // When the card id check fails, no content is built and the sheet closes at once.
            if (this.homescreencard.homescreenutility.check_homescreenid(this.homescreencard.homescreen)) {
                View view = View.inflate(this.homescreencard, R.layout.homescreen_card_bottomsheet, null);
                dialog.setContentView(view);
                // The inflated view's parent is the bottom sheet container, and its
                // CoordinatorLayout params carry the BottomSheetBehavior that the callback is
                // attached to.
                CoordinatorLayout.LayoutParams layoutparams = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
                CoordinatorLayout.Behavior behavior = layoutparams.getBehavior();
                if( behavior != null && behavior instanceof BottomSheetBehavior) {
                    ((BottomSheetBehavior) behavior).addBottomSheetCallback(this.bottomsheetcallback);
                }
                TextView textviewapprove = (TextView) view.findViewById(R.id.textviewapprove_homescreencardbottomsheet);
                TextView textviewedit = (TextView) view.findViewById(R.id.textviewedit_homescreencardbottomsheet);
                TextView textviewcopy = (TextView) view.findViewById(R.id.textviewcopy_homescreencardbottomsheet);
                TextView textviewremove = (TextView) view.findViewById(R.id.textviewremove_homescreencardbottomsheet);
                TextView textviewcopylink = (TextView) view.findViewById(R.id.textviewcopylink_homescreencardbottomsheet);
                TextView textviewshareexternal = (TextView) view.findViewById(R.id.textviewshareexternal_homescreencardbottomsheet);
                TextView textviewreport = (TextView) view.findViewById(R.id.textviewreport_homescreencardbottomsheet);
                // Approve, edit, copy, remove and report start hidden and are revealed only by the
                // checks below; copy link and share external stay visible for every card that
                // passes the id check.
                textviewapprove.setVisibility(View.GONE);
                textviewedit.setVisibility(View.GONE);
                textviewcopy.setVisibility(View.GONE);
                textviewremove.setVisibility(View.GONE);
                textviewreport.setVisibility(View.GONE);
                if (this.homescreencard.signin.is_signedin()) {
                    //user is signed in
                    if (this.homescreencard.homescreen.isToBeApproved() && (this.homescreencard.signin.is_moderator() || this.homescreencard.signin.is_admin()))
                        textviewapprove.setVisibility(View.VISIBLE);
                    // Edit and remove need a valid author record plus one of three rights: being
                    // the author, being an admin, or being a moderator with a strictly higher
                    // authorization than the author. For example, a moderator at level 3 sees them
                    // on a level 2 author's card but not on a level 3 author's card.
                    if (this.homescreencard.userutility.check_userid(this.homescreencard.user) && (this.homescreencard.user.is_signinuser()
                            || this.homescreencard.signin.is_admin() || (this.homescreencard.signin.is_moderator() && this.homescreencard.signin.get_authorization() > this.homescreencard.user.get_authorization()))) {
                        textviewedit.setVisibility(View.VISIBLE);
                        textviewremove.setVisibility(View.VISIBLE);
                    }
                }
                //--- copytext -------------------------------------------------------------
                if ((this.homescreencard.homescreen.getText() != null) && (!this.homescreencard.homescreen.getText().isEmpty())) {
                    // Copy is offered only when the card has non-null, non-empty text.
                    textviewcopy.setVisibility(View.VISIBLE);
                }
                //--- report ---------------------------------------------------------------
                if (this.homescreencard.homescreen.isApproved() && (!this.homescreencard.userutility.check_userid(this.homescreencard.user)
                        || (this.homescreencard.userutility.check_userid(this.homescreencard.user) && !this.homescreencard.user.is_signinuser()))) {
                    //la card e' stata approvata e l'utente che usa l'app e' diverso da quello che ha postato la card
                    textviewreport.setVisibility(View.VISIBLE);
                }
                // Each action calls the host method first and dismisses only if that call returns
                // normally; a failure is logged at level 2, unlike the level 0 used for setup
                // errors, and leaves the sheet open.
                textviewapprove.setOnClickListener(clickedview -> {
                    try {
                        this.homescreencard.initialize_approvehomescreen();
                        dismiss();
                    } catch (Exception e) {
                        new ClsError().add_error(this.homescreencard, "HomescreenCardBottomsheet", "onClick", e.getMessage(), 2, true, this.homescreencard.activitystatus);
                    }
                });
                textviewedit.setOnClickListener(clickedview -> {
                    try {
                        // Edit and remove only became visible through the author and role check
                        // above, so the host methods are reached only by users who passed it.
                        this.homescreencard.edit_homescreen();
                        dismiss();
                    } catch (Exception e) {
                        new ClsError().add_error(this.homescreencard, "HomescreenCardBottomsheet", "onClick", e.getMessage(), 2, true, this.homescreencard.activitystatus);
                    }
                });
                textviewcopy.setOnClickListener(clickedview -> {
                    try {
                        this.homescreencard.copy_texthomescreen();
                        dismiss();
                    } catch (Exception e) {
                        new ClsError().add_error(this.homescreencard, "HomescreenCardBottomsheet", "onClick", e.getMessage(), 2, true, this.homescreencard.activitystatus);
                    }
                });
                textviewremove.setOnClickListener(clickedview -> {
                    try {
                        this.homescreencard.initialize_removehomescreen();
                        dismiss();
                    } catch (Exception e) {
                        new ClsError().add_error(this.homescreencard, "HomescreenCardBottomsheet", "onClick", e.getMessage(), 2, true, this.homescreencard.activitystatus);
                    }
                });
                textviewcopylink.setOnClickListener(clickedview -> {
                    try {
                        // Copy link and share external are always wired and shown, so they work
                        // for anonymous users too.
                        this.homescreencard.copy_linkhomescreen();
                        dismiss();
                    } catch (Exception e) {
                        new ClsError().add_error(this.homescreencard, "HomescreenCardBottomsheet", "onClick", e.getMessage(), 2, true, this.homescreencard.activitystatus);
                    }
                });
                textviewshareexternal.setOnClickListener(clickedview -> {
                    try {
                        this.homescreencard.initialize_shareexternalhomescreen();
                        dismiss();
                    } catch (Exception e) {
                        new ClsError().add_error(this.homescreencard, "HomescreenCardBottomsheet", "onClick", e.getMessage(), 2, true, this.homescreencard.activitystatus);
                    }
                });
                textviewreport.setOnClickListener(clickedview -> {
                    try {
                        // Report is reachable without signing in: an approved card whose author id
                        // fails the check also shows it.
                        this.homescreencard.report_homescreen();
                        dismiss();
                    } catch (Exception e) {
                        new ClsError().add_error(this.homescreencard, "HomescreenCardBottomsheet", "onClick", e.getMessage(), 2, true, this.homescreencard.activitystatus);
                    }
                });
            } else {
                // Closing here means a card without a valid id never shows an empty sheet.
                dismiss();
            }
        } catch (Exception e) {
            new ClsError().add_error(this.homescreencard, "HomescreenCardBottomsheet", "setupDialog", e.getMessage(), 0, true, this.homescreencard.activitystatus);
        }
    }

    /**
     * Ties the sheet's drag state to the fragment's lifecycle and keeps the container background
     * transparent while it moves.
     */
    private final BottomSheetBehavior.BottomSheetCallback bottomsheetcallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            try {
                // Swiping the sheet fully down only hides the behavior's view, so dismiss is
                // needed to remove the dialog fragment as well.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss();
                } else {
                    // Every other state, such as expanded, collapsed or dragging, resets the
                    // container background to transparent.
                    bottomSheet.setBackgroundColor(Color.TRANSPARENT);
                }
            } catch (Exception e) {
                new ClsError().add_error(homescreencard, "HomescreenCardBottomsheet", "onStateChanged", e.getMessage(), 0, true, homescreencard.activitystatus);
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            try {
                // The reset is repeated on each slide step, so the container shows no background
                // at any point of the drag.
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                new ClsError().add_error(homescreencard, "HomescreenCardBottomsheet", "onSlide", e.getMessage(), 0, true, homescreencard.activitystatus);
            }
        }
    };

}
