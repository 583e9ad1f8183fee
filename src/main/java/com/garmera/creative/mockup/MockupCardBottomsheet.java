/*
 * Shows a bottom-sheet menu of actions for the mockup held by the hosting MockupCard activity.
 * onCreate takes the host from the context and picks a dark or light sheet theme from its
 * night-mode setting. setupDialog then builds the menu only when the mockup's id passes the host's
 * check, and otherwise dismisses. Options start hidden and are revealed by sign-in state, role,
 * authorization and the mockup's state. Each option calls back into the host and closes the sheet,
 * and every failure goes to ClsError with the host's activity status.
 */
package com.garmera.creative.mockup;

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
import com.garmera.creative.cls.ClsError;

public class MockupCardBottomsheet extends BottomSheetDialogFragment {

    /**
     * Host activity, set in onCreate; setupDialog, the listeners and the error reports all read
     * mockup, user and sign-in state through it, so onCreate must have run first.
     */
    private MockupCard mockupcard;

    /**
     * Added to the sheet's behavior in setupDialog, after the content view is in place.
     */
    private final BottomSheetBehavior.BottomSheetCallback bottomsheetcallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            try{
                // A swiped-away sheet is only hidden, so the fragment is dismissed here to close
                // the dialog as well.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss();
                }
                else{
                    // Clears the container background on every other state change, so only the
                    // inflated layout's own drawing shows.
                    bottomSheet.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            catch (Exception e){
                new ClsError().add_error(mockupcard, "MockupCardBottomsheet", "onStateChanged", e.getMessage(), 0, true, mockupcard.activitystatus);
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            try{
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            }
            catch (Exception e){
                new ClsError().add_error(mockupcard, "MockupCardBottomsheet", "onSlide", e.getMessage(), 0, true, mockupcard.activitystatus);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // Requires the host context to be a MockupCard; any other host throws a
            // ClassCastException, which lands in the catch.
            mockupcard = (MockupCard) requireContext();

            // setStyle only takes effect before the dialog is created, which is why the theme is
            // chosen here rather than in setupDialog.
            if (mockupcard.settings.get_nightmode())
            {
                setStyle(STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Dark);
            }
            else{
                setStyle(STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Light);
            }
        }
        catch (Exception e){
            new ClsError().add_error(mockupcard, "MockupCardBottomsheet", "onCreate", e.getMessage(), 0, true, mockupcard.activitystatus);
        }
    }

    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        try{
            // When the mockup's id fails the check, no content is inflated and the sheet is
            // dismissed at once.
            if (mockupcard.mockuputility.check_mockupid(mockupcard.mockup))
            {
                View contentView = View.inflate(mockupcard, R.layout.mockup_card_bottomsheet, null);
                dialog.setContentView(contentView);

                // The behavior sits on the layout params of the container that setContentView
                // placed the content in, so this lookup only works after that call.
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
                CoordinatorLayout.Behavior behavior = params.getBehavior();
                if( behavior instanceof BottomSheetBehavior) {
                    ((BottomSheetBehavior) behavior).addBottomSheetCallback(bottomsheetcallback);
                }

                TextView textviewapprove = (TextView) contentView.findViewById(R.id.textviewapprove_mockupcardbottomsheet);
                TextView textviewedit = (TextView) contentView.findViewById(R.id.textviewedit_mockupcardbottomsheet);
                TextView textviewcopy = (TextView) contentView.findViewById(R.id.textviewcopy_mockupcardbottomsheet);
                TextView textviewremove = (TextView) contentView.findViewById(R.id.textviewremove_mockupcardbottomsheet);
                TextView textviewcopylink = (TextView) contentView.findViewById(R.id.textviewcopylink_mockupcardbottomsheet);
                TextView textviewshareexternal = (TextView) contentView.findViewById(R.id.textviewshareexternal_mockupcardbottomsheet);
                TextView textviewreport = (TextView) contentView.findViewById(R.id.textviewreport_mockupcardbottomsheet);

                // Copy link and share external are never hidden; the other five options start
                // hidden and each is shown only if its condition below holds.
                textviewapprove.setVisibility(View.GONE);
                textviewedit.setVisibility(View.GONE);
                textviewcopy.setVisibility(View.GONE);
                textviewremove.setVisibility(View.GONE);
                textviewreport.setVisibility(View.GONE);

                if (mockupcard.signin.is_signedin()) {
                    // Approve needs a mockup awaiting approval and a moderator or admin session.
                    if (mockupcard.mockup.is_tobeapproved() && (mockupcard.signin.is_moderator() || mockupcard.signin.is_admin())){
                        textviewapprove.setVisibility(View.VISIBLE);
                    }

                    // Because && binds tighter than ||, owner and admin qualify outright, while a
                    // moderator also needs higher authorization than the author; for example,
                    // moderator 3 over author 2 shows edit and remove, but 2 over 2 does not.
                    if (mockupcard.userutility.check_userid(mockupcard.user) && (mockupcard.user.is_signinuser() || mockupcard.signin.is_admin() || mockupcard.signin.is_moderator() && mockupcard.signin.get_authorization() > mockupcard.user.get_authorization())){
                        textviewedit.setVisibility(View.VISIBLE);
                        textviewremove.setVisibility(View.VISIBLE);
                    }
                }

                // Copy text is offered only for non-null, non-empty text.
                if (mockupcard.mockup.get_text() != null && !mockupcard.mockup.get_text().isEmpty()) {
                    textviewcopy.setVisibility(View.VISIBLE);
                }

                // Report is offered for approved mockups unless the user has a valid id and is the
                // signed-in user, so it also shows to signed-out viewers.
                if (mockupcard.mockup.is_approved() && (!mockupcard.userutility.check_userid(mockupcard.user) || (mockupcard.userutility.check_userid(mockupcard.user) && !mockupcard.user.is_signinuser()))) {
                    textviewreport.setVisibility(View.VISIBLE);
                }

                // Each listener runs its host action before dismiss; if the action throws, the
                // sheet stays open and the error is logged with code 2 instead of the 0 used
                // elsewhere.
                textviewapprove.setOnClickListener(v -> {
                    try {
                        mockupcard.initialize_approvemockup();
                        dismiss();
                    }
                    catch (Exception e){
                        new ClsError().add_error(mockupcard, "MockupCardBottomsheet", "onClick", e.getMessage(), 2, true, mockupcard.activitystatus);
                    }
                });

                textviewedit.setOnClickListener(v -> {
                    try {
                        mockupcard.edit_mockup();
                        dismiss();
                    }
                    catch (Exception e){
                        new ClsError().add_error(mockupcard, "MockupCardBottomsheet", "onClick", e.getMessage(), 2, true, mockupcard.activitystatus);
                    }
                });

                textviewcopy.setOnClickListener(v -> {
                    try {
                        mockupcard.copy_textmockup();
                        dismiss();
                    }
                    catch (Exception e){
                        new ClsError().add_error(mockupcard, "MockupCardBottomsheet", "onClick", e.getMessage(), 2, true, mockupcard.activitystatus);
                    }
                });

                textviewremove.setOnClickListener(v -> {
                    try {
                        mockupcard.initialize_removemockup();
                        dismiss();
                    }
                    catch (Exception e){
                        new ClsError().add_error(mockupcard, "MockupCardBottomsheet", "onClick", e.getMessage(), 2, true, mockupcard.activitystatus);
                    }
                });

                textviewcopylink.setOnClickListener(v -> {
                    try {
                        mockupcard.copy_linkmockup();
                        dismiss();
                    }
                    catch (Exception e){
                        new ClsError().add_error(mockupcard, "MockupCardBottomsheet", "onClick", e.getMessage(), 2, true, mockupcard.activitystatus);
                    }
                });

                textviewshareexternal.setOnClickListener(v -> {
                    try {
                        mockupcard.initialize_shareexternalmockup();
                        dismiss();
                    }
                    catch (Exception e){
                        new ClsError().add_error(mockupcard, "MockupCardBottomsheet", "onClick", e.getMessage(), 2, true, mockupcard.activitystatus);
                    }
                });

                textviewreport.setOnClickListener(v -> {
                    try {
                        mockupcard.report_mockup();
                        dismiss();
                    }
                    catch (Exception e){
                        new ClsError().add_error(mockupcard, "MockupCardBottomsheet", "onClick", e.getMessage(), 2, true, mockupcard.activitystatus);
                    }
                });
            }
            else{
                // Closes the sheet when the mockup id is invalid, so an empty sheet is never left
                // on screen.
                dismiss();
            }
        }
        catch (Exception e){
            // Catches errors from the role and state checks and from the view setup, so a failure
            // is logged instead of crashing the host.
            new ClsError().add_error(mockupcard, "MockupCardBottomsheet", "setupDialog", e.getMessage(), 0, true, mockupcard.activitystatus);
        }
    }
}
