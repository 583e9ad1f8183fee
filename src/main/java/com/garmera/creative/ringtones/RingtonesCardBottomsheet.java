/*
 * Shows a themed bottom sheet menu of actions for the ringtone open in a host RingtonesCard
 * activity. onCreate takes the host from the context and picks a dark or light style from its
 * night mode setting. setupDialog then relies on that host to inflate the menu, decide which
 * options the signed-in user may see, and attach the sheet callback. Every option calls one host
 * method and then dismisses the sheet. If the host's ringtone id check fails, the sheet dismisses
 * itself instead of showing the menu.
 */
package com.garmera.creative.ringtones;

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

public class RingtonesCardBottomsheet extends BottomSheetDialogFragment {

    /**
     * Assigned in onCreate, which runs before setupDialog and before any callback fires, so all
     * later code can read the host's settings, signin, ringtone and user through it.
     */
    private RingtonesCard ringtonescard;

    /**
     * Registered on the sheet's BottomSheetBehavior in setupDialog; it only takes effect when that
     * behavior is found.
     */
    private final BottomSheetBehavior.BottomSheetCallback bottomsheetcallback =
            new BottomSheetBehavior.BottomSheetCallback() {

                @Override
                public void onStateChanged(@NonNull View bottomsheet, int newState) {
                    try {
                        switch (newState) {
                            case BottomSheetBehavior.STATE_HIDDEN:
                                // Once the user swipes the sheet away, the fragment is dismissed
                                // so the dialog is not left open with nothing visible.
                                dismiss();
                                break;
                            default:
                                // Every state other than hidden, and every slide step in onSlide,
                                // resets the sheet view's background to transparent, so only the
                                // inflated layout's own background is drawn.
                                bottomsheet.setBackgroundColor(Color.TRANSPARENT);

                                break;
                        }
                    } catch (Exception e) {
                        new ClsError().add_error(ringtonescard, "RingtonesCardBottomsheet", "onStateChanged", e.getMessage(), 0, true, ringtonescard.activitystatus);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomsheet, float slideOffset) {
                    try {
                        bottomsheet.setBackgroundColor(Color.TRANSPARENT);
                    } catch (Exception e) {
                        new ClsError().add_error(ringtonescard, "RingtonesCardBottomsheet", "onSlide", e.getMessage(), 0, true, ringtonescard.activitystatus);
                    }
                }

            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The host context must be a RingtonesCard; its settings, signin and ringtone data
            // drive everything below.
            ringtonescard = (RingtonesCard) requireContext();

            // The style has to be set here, before the dialog is created, because setStyle has no
            // effect on a dialog that already exists.
            if (ringtonescard.settings.get_nightmode()) {
                setStyle(STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Dark);
            } else {
                setStyle(STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Light);
            }
        } catch (Exception e) {
            new ClsError().add_error(ringtonescard, "RingtonesCardBottomsheet", "onCreate", e.getMessage(), 0, true, ringtonescard.activitystatus);
        }
    }

    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        try {

            // If the ringtone id check fails, nothing is inflated and the else branch dismisses
            // the sheet.
            if (ringtonescard.ringtonesutility.check_ringtonesid(ringtonescard.ringtones)) {
                View view = View.inflate(ringtonescard, R.layout.ringtones_card_bottomsheet, null);
                dialog.setContentView(view);

                // The inflated view's parent is the bottom sheet container, and its
                // CoordinatorLayout params carry the behavior; the instanceof test skips the
                // callback if the behavior is of some other type.
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
                CoordinatorLayout.Behavior<?> behavior = params.getBehavior();
                if (behavior instanceof BottomSheetBehavior) {
                    ((BottomSheetBehavior<?>) behavior).addBottomSheetCallback(bottomsheetcallback);
                }

                TextView textviewapprove = view.findViewById(R.id.textviewapprove_ringtonescardbottomsheet);
                TextView textviewedit = view.findViewById(R.id.textviewedit_ringtonescardbottomsheet);
                TextView textviewcopy = view.findViewById(R.id.textviewcopy_ringtonescardbottomsheet);
                TextView textviewremove = view.findViewById(R.id.textviewremove_ringtonescardbottomsheet);
                TextView textviewcopylink = view.findViewById(R.id.textviewcopylink_ringtonescardbottomsheet);
                TextView textviewshareexternal = view.findViewById(R.id.textviewshareexternal_ringtonescardbottomsheet);
                TextView textviewreport = view.findViewById(R.id.textviewreport_ringtonescardbottomsheet);

                // The five role- and content-dependent options start hidden and are re-shown by
                // the checks below; copy link and share external are never hidden, so every user
                // sees them.
                textviewapprove.setVisibility(View.GONE);
                textviewedit.setVisibility(View.GONE);
                textviewcopy.setVisibility(View.GONE);
                textviewremove.setVisibility(View.GONE);
                textviewreport.setVisibility(View.GONE);

                if (ringtonescard.signin.is_signedin()) {

                    // Approve appears only when the user is signed in, the ringtone still awaits
                    // approval, and the user is a moderator or admin.
                    if (ringtonescard.ringtones.is_tobeapproved()) {
                        if (ringtonescard.signin.is_moderator() || ringtonescard.signin.is_admin()) {
                            textviewapprove.setVisibility(View.VISIBLE);
                        }
                    }

                    if (ringtonescard.userutility.check_userid(ringtonescard.user)) {

                        // Edit and remove need a signed-in user and a valid ringtone owner. They
                        // are shown to the owner, to an admin, or to a moderator whose
                        // authorization is strictly higher than the owner's; a moderator at 3
                        // against an owner at 2 sees them, while 2 against 2 does not.
                        if (ringtonescard.user.is_signinuser() || ringtonescard.signin.is_admin() || (ringtonescard.signin.is_moderator() && ringtonescard.signin.get_authorization() > ringtonescard.user.get_authorization())) {
                            textviewedit.setVisibility(View.VISIBLE);
                            textviewremove.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // Copy text is offered only when the ringtone text is non-null and non-empty; the
                // null test must come first so that isEmpty is never called on null.
                if (ringtonescard.ringtones.get_text() != null) {
                    if (!ringtonescard.ringtones.get_text().isEmpty()) {
                        textviewcopy.setVisibility(View.VISIBLE);
                    }
                }

                if (ringtonescard.ringtones.is_approved()) {
                    // Report needs neither a signed-in user nor a valid owner. It appears for an
                    // approved ringtone unless the owner is valid and is the signed-in user, so
                    // people cannot report their own ringtones.
                    if (!ringtonescard.userutility.check_userid(ringtonescard.user) || (ringtonescard.userutility.check_userid(ringtonescard.user) && !ringtonescard.user.is_signinuser())) {
                        textviewreport.setVisibility(View.VISIBLE);
                    }
                }

                // In each listener the host action runs before dismiss(); if the action throws,
                // dismiss is skipped, the sheet stays open and the error is logged.
                textviewapprove.setOnClickListener(view1 -> {
                    try {
                        ringtonescard.initialize_approveringtones();
                        dismiss();
                    } catch (Exception e) {
                        new ClsError().add_error(ringtonescard, "RingtonesCardBottomsheet", "onClick", e.getMessage(), 2, true, ringtonescard.activitystatus);
                    }
                });

                textviewedit.setOnClickListener(view1 -> {
                    try {
                        ringtonescard.edit_ringtones();
                        dismiss();
                    } catch (Exception e) {
                        new ClsError().add_error(ringtonescard, "RingtonesCardBottomsheet", "onClick", e.getMessage(), 2, true, ringtonescard.activitystatus);
                    }
                });

                textviewcopy.setOnClickListener(view1 -> {
                    try {
                        ringtonescard.copy_textringtones();
                        dismiss();
                    } catch (Exception e) {
                        new ClsError().add_error(ringtonescard, "RingtonesCardBottomsheet", "onClick", e.getMessage(), 2, true, ringtonescard.activitystatus);
                    }
                });

                textviewremove.setOnClickListener(view1 -> {
                    try {
                        ringtonescard.initialize_removeringtones();
                        dismiss();
                    } catch (Exception e) {
                        new ClsError().add_error(ringtonescard, "RingtonesCardBottomsheet", "onClick", e.getMessage(), 2, true, ringtonescard.activitystatus);
                    }
                });

                textviewcopylink.setOnClickListener(view1 -> {
                    try {
                        ringtonescard.copy_linkringtones();
                        dismiss();
                    } catch (Exception e) {
                        new ClsError().add_error(ringtonescard, "RingtonesCardBottomsheet", "onClick", e.getMessage(), 2, true, ringtonescard.activitystatus);
                    }
                });

                textviewshareexternal.setOnClickListener(view1 -> {
                    try {
                        ringtonescard.initialize_shareexternalringtones();
                        dismiss();
                    } catch (Exception e) {
                        new ClsError().add_error(ringtonescard, "RingtonesCardBottomsheet", "onClick", e.getMessage(), 2, true, ringtonescard.activitystatus);
                    }
                });

                textviewreport.setOnClickListener(view1 -> {
                    try {
                        ringtonescard.report_ringtones();
                        dismiss();
                    } catch (Exception e) {
                        new ClsError().add_error(ringtonescard, "RingtonesCardBottomsheet", "onClick", e.getMessage(), 2, true, ringtonescard.activitystatus);
                    }
                });

            } else {
                // Reached when the ringtone id check fails, so an invalid ringtone never shows a
                // menu.
                dismiss();
            }

        } catch (Exception e) {
            new ClsError().add_error(ringtonescard, "RingtonesCardBottomsheet", "setupDialog", e.getMessage(), 0, true, ringtonescard.activitystatus);
        }
    }

}
