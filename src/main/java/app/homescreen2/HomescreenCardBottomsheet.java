/*
 * Shows a bottom-sheet menu of actions for a homescreen displayed by its host HomescreenCard
 * activity. onCreate takes the host activity and picks a dark or light style from its settings.
 * setupDialog then inflates the layout, attaches the sheet callback, decides which action rows are
 * visible from the session, author and homescreen state, and wires each row to a host method. The
 * callback keeps the sheet background transparent and closes the fragment once the sheet is
 * hidden. Failures are caught and passed to ErrorLogger with the host and homescreen id, so
 * onCreate must run before any other code here that reads homescreenCard.
 */
package app.homescreen2;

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
import com.garmera.creative.homescreen.HomescreenCard;

import app.core.ErrorLogger;

public class HomescreenCardBottomsheet extends BottomSheetDialogFragment {

    /**
     * Assigned in onCreate from the host activity and null until then; every handler and click
     * action below reads state and calls actions through it.
     */
    private HomescreenCard homescreenCard;

    /**
     * Attached in setupDialog only when the sheet container's layout behavior is a
     * BottomSheetBehavior; if it is not, neither handler ever runs.
     */
    private final BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            try {
                // onSlide is called on each position update while the sheet is dragged, so the
                // background is reset to transparent throughout the slide.
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                // Errors here are logged under onSlide with the current homescreen id, and the
                // sheet stays open.
                new ErrorLogger().logError(homescreenCard, "HomescreenCardBottomsheet", "onSlide", e.getMessage(), 0, true, homescreenCard.homescreenId);
            }
        }

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            try {
                // A hidden sheet leads to dismiss(); every other state only resets the background
                // to transparent.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    // dismiss() removes the fragment, so a sheet swiped fully away is closed
                    // rather than left hidden.
                    dismiss();
                } else {
                    bottomSheet.setBackgroundColor(Color.TRANSPARENT);
                }
            } catch (Exception e) {
                new ErrorLogger().logError(homescreenCard, "HomescreenCardBottomsheet", "onStateChanged", e.getMessage(), 0, true, homescreenCard.homescreenId);
            }
        }

    };

    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        // The base setup runs first so the dialog is prepared before its content view is replaced
        // below.
        super.setupDialog(dialog, style);
        try {
            // For a homescreen that fails validation, nothing is inflated and only dismiss() runs.
            if (homescreenCard.cardFactory.isValid(homescreenCard.homescreen)) {
                View view = View.inflate(homescreenCard, R.layout.homescreen_card_bottomsheet, null);
                dialog.setContentView(view);
                // The inflated view's parent is the sheet container created by setContentView, and
                // its CoordinatorLayout params carry the behavior. This lookup therefore only
                // works after setContentView has run.
                CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams()).getBehavior();
                if (behavior instanceof BottomSheetBehavior) {
                    ((BottomSheetBehavior) behavior).addBottomSheetCallback(sheetCallback);
                }

                TextView textViewApprove = view.findViewById(R.id.textviewapprove_homescreencardbottomsheet);
                TextView textViewEdit = view.findViewById(R.id.textviewedit_homescreencardbottomsheet);
                TextView textviewCopy = view.findViewById(R.id.textviewcopy_homescreencardbottomsheet);
                TextView textViewRemove = view.findViewById(R.id.textviewremove_homescreencardbottomsheet);
                TextView textViewCopyLink = view.findViewById(R.id.textviewcopylink_homescreencardbottomsheet);
                TextView textViewShareExternal = view.findViewById(R.id.textviewshareexternal_homescreencardbottomsheet);
                TextView textViewReport = view.findViewById(R.id.textviewreport_homescreencardbottomsheet);

                // Every row that depends on permissions or content starts hidden. Copy-link and
                // share-external are not touched here, so they keep the visibility given by the
                // layout.
                textViewApprove.setVisibility(View.GONE);
                textViewEdit.setVisibility(View.GONE);
                textviewCopy.setVisibility(View.GONE);
                textViewRemove.setVisibility(View.GONE);
                textViewReport.setVisibility(View.GONE);

                // Approve, edit and remove can only become visible for a signed-in session.
                if (homescreenCard.session.isSignedIn()) {
                    // Approve shows for a homescreen still awaiting approval, and only when the
                    // session is a moderator or an admin.
                    if (homescreenCard.homescreen.isToBeApproved() && (homescreenCard.session.isModerator() || homescreenCard.session.isAdmin())) {
                        textViewApprove.setVisibility(View.VISIBLE);
                    }

                    // Edit and remove need an author that passes checkUser, plus one of three
                    // conditions: the author is the signed-in user, the session is an admin, or
                    // the session is a moderator with a strictly higher authorization level. For
                    // example, a moderator at level 2 may edit an author at level 1 but not one at
                    // level 2.
                    if (homescreenCard.userHelper.checkUser(homescreenCard.author) &&
                            (homescreenCard.author.isSignedInUser() || homescreenCard.session.isAdmin() ||
                                    (homescreenCard.session.isModerator() && homescreenCard.session.getAuthorizationLevel() > homescreenCard.author.getAuthorizationLevel()))) {
                        textViewEdit.setVisibility(View.VISIBLE);
                        textViewRemove.setVisibility(View.VISIBLE);
                    }
                }

                // Copy shows only for non-null, non-empty text. The null check comes first, so
                // isEmpty() is never called on null.
                if (homescreenCard.homescreen.getText() != null && !homescreenCard.homescreen.getText().isEmpty()) {
                    textviewCopy.setVisibility(View.VISIBLE);
                }

                // Report is limited to approved homescreens. It shows when checkUser rejects the
                // author, or when the author passes and is not the signed-in user, so a signed-in
                // author never sees report on their own homescreen.
                if (homescreenCard.homescreen.isApproved()) {
                    if (homescreenCard.userHelper.checkUser(homescreenCard.author)) {
                        if (homescreenCard.userHelper.checkUser(homescreenCard.author) && !homescreenCard.author.isSignedInUser()) {
                            textViewReport.setVisibility(View.VISIBLE);
                        }
                    } else {
                        textViewReport.setVisibility(View.VISIBLE);
                    }
                }

                // Each click runs its action and then dismiss(). If the action throws, dismiss() is
                // skipped and the error is logged with 2, not the 0 used by the lifecycle handlers.
                textViewApprove.setOnClickListener(v -> {
                    try {
                        homescreenCard.initializeApprove();
                        dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(homescreenCard, "HomescreenCardBottomsheet", "onClick", e.getMessage(), 2, true, homescreenCard.homescreenId);
                    }

                });

                textViewEdit.setOnClickListener(v -> {
                    try {
                        homescreenCard.editHomescreen();
                        dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(homescreenCard, "HomescreenCardBottomsheet", "onClick", e.getMessage(), 2, true, homescreenCard.homescreenId);
                    }

                });

                textviewCopy.setOnClickListener(v -> {
                    try {
                        homescreenCard.copyText();
                        dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(homescreenCard, "HomescreenCardBottomsheet", "onClick", e.getMessage(), 2, true, homescreenCard.homescreenId);
                    }

                });

                textViewRemove.setOnClickListener(v -> {
                    try {
                        homescreenCard.removeHomescreen();
                        dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(homescreenCard, "HomescreenCardBottomsheet", "onClick", e.getMessage(), 2, true, homescreenCard.homescreenId);
                    }

                });

                // Copy-link and share-external get listeners like the other rows, but no condition
                // in this method affects their visibility.
                textViewCopyLink.setOnClickListener(v -> {
                    try {
                        homescreenCard.copyLinkHomescreen();
                        dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(homescreenCard, "HomescreenCardBottomsheet", "onClick", e.getMessage(), 2, true, homescreenCard.homescreenId);
                    }

                });

                textViewShareExternal.setOnClickListener(v -> {
                    try {
                        homescreenCard.initializeShareExternal();
                        dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(homescreenCard, "HomescreenCardBottomsheet", "onClick", e.getMessage(), 2, true, homescreenCard.homescreenId);
                    }

                });

                textViewReport.setOnClickListener(v -> {
                    try {
                        homescreenCard.reportHomescreen();
                        dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(homescreenCard, "HomescreenCardBottomsheet", "onClick", e.getMessage(), 2, true, homescreenCard.homescreenId);
                    }

                });
            } else {
                dismiss();
            }
        } catch (Exception e) {
            // Any failure while building the sheet is logged under setupDialog and the dialog is
            // not dismissed. Rows whose visibility was already set before the failure keep that
            // state.
            new ErrorLogger().logError(homescreenCard, "HomescreenCardBottomsheet", "setupDialog", e.getMessage(), 0, true, homescreenCard.homescreenId);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // setStyle must be called before the dialog is created. Calling it here, in onCreate,
        // means the chosen style is in place when setupDialog later runs.
        super.onCreate(savedInstanceState);
        try {
            // Every field read in this class comes from this HomescreenCard, so requireActivity()
            // must return that type.
            homescreenCard = ((HomescreenCard) requireActivity());

            // The style is chosen once, at creation. Changing dark mode while the sheet is open
            // does not restyle it.
            if (homescreenCard.settings.isDarkMode()) {
                setStyle(STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Dark);
            } else {
                setStyle(STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Light);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(homescreenCard, "HomescreenCardBottomsheet", "onCreate", e.getMessage(), 0, true, homescreenCard.homescreenId);
        }
    }

}
