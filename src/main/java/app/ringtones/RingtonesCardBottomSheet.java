/*
 * Shows a bottom sheet of actions for the ringtone open in the hosting RingtonesCard activity.
 * onCreate runs first and stores the activity as ringtonesCard and picks a dark or light style;
 * setupDialog then inflates the layout, hooks a callback onto the sheet's behavior and decides
 * which action rows to show from the session, the author and the ringtone. Each row calls a card
 * method and then dismisses the sheet. Each callback catches its own exceptions and passes the
 * message to ErrorLogger with the card's activityState.
 */
package app.ringtones;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.core.ErrorLogger;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garmera.creative.R;
import com.garmera.creative.ringtones.RingtonesCard;

public class RingtonesCardBottomSheet extends BottomSheetDialogFragment {

    /**
     * Set in onCreate by casting requireActivity(), so the sheet expects a RingtonesCard host;
     * setupDialog and both callbacks read the session, author, ringtone and helpers through it.
     */
    private RingtonesCard ringtonesCard;

    /**
     * Registered in setupDialog; it keeps the sheet view's background at colour 0 (fully
     * transparent) while sliding and in every state except hidden, where it dismisses the fragment
     * so the dialog does not stay up after the sheet is swiped away.
     */
    private final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(View view, float slideOffset) {
            try {
                view.setBackgroundColor(0);
            } catch (Exception e) {
                new ErrorLogger().logError(ringtonesCard, "RingtonesCardBottomsheet", "onSlide", e.getMessage(), 0, true, ringtonesCard.activityState);
            }
        }
        @Override
        public void onStateChanged(View view, int newState) {
            try {
                // Reaching STATE_HIDDEN calls dismiss() instead of clearing the background.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss();
                } else {
                    view.setBackgroundColor(0);
                }
            } catch (Exception e) {
                new ErrorLogger().logError(ringtonesCard, "RingtonesCardBottomsheet", "onStateChanged", e.getMessage(), 0, true, ringtonesCard.activityState);
            }
        }
    };

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // The superclass sets up the dialog before the content view is replaced below.
        super.setupDialog(dialog, style);
        try {
            // The layout is inflated and wired only for a ringtone that passes the validator.
            // Otherwise dismiss() is called and no content view is set.
            if (ringtonesCard.ringtoneValidator.isValid(ringtonesCard.ringtone)) {
                View view = View.inflate(ringtonesCard, R.layout.ringtones_card_bottomsheet, null);
                dialog.setContentView(view);

                // The sheet's parent is the container the bottom sheet dialog wraps content in,
                // and its CoordinatorLayout params carry the BottomSheetBehavior that the callback
                // must attach to.
                CoordinatorLayout.LayoutParams parent = (CoordinatorLayout.LayoutParams)((View) view.getParent()).getLayoutParams();
                CoordinatorLayout.Behavior<?> behavior = parent.getBehavior();
                // Without a BottomSheetBehavior no callback is attached, so the background is not
                // cleared and hiding does not dismiss.
                if (behavior instanceof BottomSheetBehavior) {
                    ((BottomSheetBehavior<?>)behavior).addBottomSheetCallback(bottomSheetCallback);
                }

                TextView approve = view.findViewById(R.id.textviewapprove_ringtonescardbottomsheet);
                TextView edit = view.findViewById(R.id.textviewedit_ringtonescardbottomsheet);
                TextView copy = view.findViewById(R.id.textviewcopy_ringtonescardbottomsheet);
                TextView remove = view.findViewById(R.id.textviewremove_ringtonescardbottomsheet);
                TextView copylink = view.findViewById(R.id.textviewcopylink_ringtonescardbottomsheet);
                TextView shareexternal = view.findViewById(R.id.textviewshareexternal_ringtonescardbottomsheet);
                TextView report = view.findViewById(R.id.textviewreport_ringtonescardbottomsheet);

                // Every row except copylink and shareexternal starts hidden, and the checks below
                // only ever make rows visible, so those two rows always show.
                approve.setVisibility(View.GONE);
                edit.setVisibility(View.GONE);
                copy.setVisibility(View.GONE);
                remove.setVisibility(View.GONE);
                report.setVisibility(View.GONE);

                if(ringtonesCard.session.isSignedIn()) {
                    // Approve needs a signed-in user, a ringtone pending approval and a moderator
                    // or admin session.
                    if(ringtonesCard.ringtone.isPendingApproval() && (ringtonesCard.session.isModerator() || ringtonesCard.session.isAdmin())) {
                        approve.setVisibility(View.VISIBLE);
                    }
                    // Edit and remove need a valid author and either authorship, an admin session,
                    // or a moderator whose role number is strictly greater than the author's; for
                    // example moderator role 3 over author role 2 shows them, while equal roles
                    // hide them.
                    if(ringtonesCard.userHelper.isValidUser(ringtonesCard.author) && (ringtonesCard.author.isSignedInUser() || ringtonesCard.session.isAdmin() || (ringtonesCard.session.isModerator() && (ringtonesCard.session.getRole() > ringtonesCard.author.getRole())))) {
                        edit.setVisibility(View.VISIBLE);
                        remove.setVisibility(View.VISIBLE);
                    }
                }

                // Copy shows only for non-null, non-empty ringtone text.
                if(!(ringtonesCard.ringtone.getText() == null || ringtonesCard.ringtone.getText().isEmpty())) {
                    copy.setVisibility(View.VISIBLE);
                }

                // Reporting is offered unless the user is the signed-in one
                if (ringtonesCard.ringtone.isReportable()) {
                    // For a reportable ringtone, an author that fails isValidUser always gets the
                    // report row; a valid author gets it only when the author is not the signed-in
                    // user.
                    if (ringtonesCard.userHelper.isValidUser(ringtonesCard.author)) {
                        if (ringtonesCard.userHelper.isValidUser(ringtonesCard.author) && !ringtonesCard.author.isSignedInUser()) {
                            report.setVisibility(View.VISIBLE);
                        }
                    } else {
                        report.setVisibility(View.VISIBLE);
                    }
                }

                // Each action runs the card method first and then dismiss(). If the card method
                // throws, dismiss() is skipped and the error is logged at level 2.
                approve.setOnClickListener(view1 -> {
                    try {
                        ringtonesCard.showApproveDialog();
                        dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(ringtonesCard, "RingtonesCardBottomsheet", "onClick", e.getMessage(), 2, true, ringtonesCard.activityState);
                    }
                });
                edit.setOnClickListener(view1 -> {
                    try {
                        ringtonesCard.editRingtone();
                        dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(ringtonesCard, "RingtonesCardBottomsheet", "onClick", e.getMessage(), 2, true, ringtonesCard.activityState);
                    }
                });
                copy.setOnClickListener(view1 -> {
                    try {
                        ringtonesCard.copyRingtoneText();
                        dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(ringtonesCard, "RingtonesCardBottomsheet", "onClick", e.getMessage(), 2, true, ringtonesCard.activityState);
                    }
                });
                remove.setOnClickListener(view1 -> {
                    try {
                        ringtonesCard.confirmRemoveRingtones();
                        dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(ringtonesCard, "RingtonesCardBottomsheet", "onClick", e.getMessage(), 2, true, ringtonesCard.activityState);
                    }
                });
                copylink.setOnClickListener(view1 -> {
                    try {
                        ringtonesCard.copyLink();
                        dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(ringtonesCard, "RingtonesCardBottomsheet", "onClick", e.getMessage(), 2, true, ringtonesCard.activityState);
                    }
                });
                shareexternal.setOnClickListener(view1 -> {
                    try {
                        ringtonesCard.shareExternalRingtones();
                        dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(ringtonesCard, "RingtonesCardBottomsheet", "onClick", e.getMessage(), 2, true, ringtonesCard.activityState);
                    }
                });
                report.setOnClickListener(view1 -> {
                    try {
                        ringtonesCard.reportRingtones();
                        dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(ringtonesCard, "RingtonesCardBottomsheet", "onClick", e.getMessage(), 2, true, ringtonesCard.activityState);
                    }
                });
            } else {
                // An invalid ringtone closes the sheet at once.
                dismiss();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(ringtonesCard, "RingtonesCardBottomsheet", "setupDialog", e.getMessage(), 0, true, ringtonesCard.activityState);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // requireActivity() throws if the fragment is not attached; the cast throws if the
            // host is some other activity.
            ringtonesCard = (RingtonesCard) requireActivity();
            if (ringtonesCard.themeHelper.isDarkTheme()) {
                // Style 0 is STYLE_NORMAL; setStyle has to run before the dialog is built, which
                // is why it sits in onCreate.
                setStyle(0, R.style.AppTheme_BottomSheetDialog_Dark);
            } else {
                setStyle(0, R.style.AppTheme_BottomSheetDialog_Light);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(ringtonesCard, "RingtonesCardBottomsheet", "onCreate", e.getMessage(), 0, true, ringtonesCard.activityState);
        }
    }

}
