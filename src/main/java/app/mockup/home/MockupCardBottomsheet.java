/*
 * Shows a bottom sheet of actions for the mockup on the hosting MockupCard activity. onCreate
 * casts that activity from requireActivity, and setupDialog and every listener then read its
 * mockup, author, session and helpers. onCreate also picks a dark or light sheet style from the
 * theme helper. setupDialog inflates the layout, attaches bottomSheetCallback to the sheet's
 * behavior, and hides five rows, showing each back only when its condition holds. It then wires
 * every row to a MockupCard method followed by dismiss, and any error in a callback is caught and
 * passed to ErrorLogger with the activity and its activityState.
 */
package app.mockup.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.core.ErrorLogger;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garmera.creative.R;
import com.garmera.creative.mockup.MockupCard;

public class MockupCardBottomsheet extends BottomSheetDialogFragment
{
    /**
     * Set in onCreate and read by setupDialog, the sheet callback and every click listener, so it
     * must be assigned before the dialog is set up; the DialogFragment lifecycle runs onCreate
     * before the dialog is built.
     */
    private MockupCard mockupCard;

    /**
     * Reaching STATE_HIDDEN calls dismiss. Every other state change and every slide resets the
     * sheet background to transparent.
     */
    private final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback()
    {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState)
        {
            try
            {
                // Dismissing on STATE_HIDDEN removes the fragment once the sheet is dragged fully
                // away, instead of leaving it attached with nothing on screen.
                if (newState == BottomSheetBehavior.STATE_HIDDEN)
                    MockupCardBottomsheet.this.dismiss();
                else
                    bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            }
            catch (Exception e1)
            {
                // Failures in the sheet callback, setupDialog and onCreate are logged with level
                // 0, while failures inside click listeners use level 2.
                new ErrorLogger().logError(mockupCard, "MockupCardBottomsheet", "onStateChanged", e1.getMessage(), 0, true, mockupCard.activityState);
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset)
        {
            try
            {
                // onSlide fires on every step of a drag, so the background is reset repeatedly
                // while the sheet moves.
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            }
            catch (Exception e1)
            {
                new ErrorLogger().logError(mockupCard, "MockupCardBottomsheet", "onSlide", e1.getMessage(), 0, true, mockupCard.activityState);
            }
        }
    };

    @Override
    public void setupDialog(Dialog dialog, int style)
    {
        super.setupDialog(dialog, style);

        try
        {
            // A mockup that fails isMockupValid gets no content view, and dismiss is called
            // instead.
            if(mockupCard.mockupUtility.isValidMockup(mockupCard.mockup))
            {
                @SuppressLint("InflateParams")
                View contentView = View.inflate(mockupCard, R.layout.mockup_card_bottomsheet, null);
                dialog.setContentView(contentView);

                // The content view's parent is the sheet container inside the dialog's
                // CoordinatorLayout, and its layout params carry the behavior that drives dragging
                // and hiding.
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)((View)contentView.getParent()).getLayoutParams();
                CoordinatorLayout.Behavior behavior = params.getBehavior();
                // The callback is added only when that behavior is a BottomSheetBehavior;
                // otherwise the sheet still shows but does not dismiss itself on hide or reset its
                // background.
                if(behavior instanceof BottomSheetBehavior)
                {
                    ((BottomSheetBehavior)behavior).addBottomSheetCallback(bottomSheetCallback);
                }

                TextView approve = (TextView)contentView.findViewById(R.id.textviewapprove_mockupcardbottomsheet);
                TextView edit = (TextView)contentView.findViewById(R.id.textviewedit_mockupcardbottomsheet);
                TextView copy = (TextView)contentView.findViewById(R.id.textviewcopy_mockupcardbottomsheet);
                TextView remove = (TextView)contentView.findViewById(R.id.textviewremove_mockupcardbottomsheet);
                TextView copyLink = (TextView)contentView.findViewById(R.id.textviewcopylink_mockupcardbottomsheet);
                TextView share = (TextView)contentView.findViewById(R.id.textviewshareexternal_mockupcardbottomsheet);
                TextView report = (TextView)contentView.findViewById(R.id.textviewreport_mockupcardbottomsheet);

                // Only five rows start hidden; copyLink and share are never hidden, so they show
                // for every valid mockup, signed in or not.
                approve.setVisibility(View.GONE);
                edit.setVisibility(View.GONE);
                copy.setVisibility(View.GONE);
                remove.setVisibility(View.GONE);
                report.setVisibility(View.GONE);

                // Approve, edit and remove can only become visible for a signed-in session.
                if(mockupCard.session.isSignedIn())
                {
                    // Approve needs a pending mockup and a moderator or admin session; unlike edit
                    // and remove, no rank comparison applies here.
                    if((mockupCard.mockup.isStatusPending()) && (mockupCard.session.isModerator() || mockupCard.session.isAdmin()))
                        approve.setVisibility(View.VISIBLE);

                    // && binds tighter than ||. A moderator without admin therefore also needs
                    // getRank() to exceed author.getAuthorization(). Edit and remove always appear
                    // together.
                    if(mockupCard.userUtility.isValid(mockupCard.author) && (mockupCard.author.isSignedInUser() || mockupCard.session.isAdmin() || (mockupCard.session.isModerator()) && (mockupCard.session.getRank() > mockupCard.author.getAuthorization())))
                    {
                        edit.setVisibility(View.VISIBLE);
                        remove.setVisibility(View.VISIBLE);
                    }
                }

                // Copy appears only for a non-null, non-empty text, whether or not the user is
                // signed in.
                if(mockupCard.mockup.getText() != null && !mockupCard.mockup.getText().isEmpty())
                    copy.setVisibility(View.VISIBLE);

                // Report shows for an approved mockup unless the author is valid and is the
                // signed-in user, and a session check is not needed. For example, an approved
                // mockup whose author fails userUtility.isValid shows report even to a signed-out
                // user.
                if((mockupCard.mockup.isStatusApproved()) && (!mockupCard.userUtility.isValid(mockupCard.author) || !mockupCard.author.isSignedInUser()))
                    report.setVisibility(View.VISIBLE);

                // Each action runs before dismiss. If the action throws, dismiss is skipped and the
                // error is logged with level 2.
                approve.setOnClickListener(v ->
                {
                    try
                    {
                        // Approve and remove call the card's confirm methods, and the sheet closes
                        // as soon as that call returns.
                        mockupCard.confirmApproveMockup();

                        dismiss();
                    }
                    catch (Exception e1)
                    {
                        new ErrorLogger().logError(mockupCard, "MockupCardBottomsheet", "onClick", e1.getMessage(), 2, true, mockupCard.activityState);
                    }
                });

                edit.setOnClickListener(v ->
                {
                    try
                    {
                        mockupCard.editMockup();

                        dismiss();
                    }
                    catch (Exception e1)
                    {
                        new ErrorLogger().logError(mockupCard, "MockupCardBottomsheet", "onClick", e1.getMessage(), 2, true, mockupCard.activityState);
                    }
                });

                copy.setOnClickListener(v ->
                {
                    try
                    {
                        mockupCard.copyMockupText();

                        dismiss();
                    }
                    catch (Exception e1)
                    {
                        new ErrorLogger().logError(mockupCard, "MockupCardBottomsheet", "onClick", e1.getMessage(), 2, true, mockupCard.activityState);
                    }
                });

                remove.setOnClickListener(v ->
                {
                    try
                    {
                        mockupCard.confirmRemoveMockup();

                        dismiss();
                    }
                    catch (Exception e1)
                    {
                        new ErrorLogger().logError(mockupCard, "MockupCardBottomsheet", "onClick", e1.getMessage(), 2, true, mockupCard.activityState);
                    }
                });

                copyLink.setOnClickListener(v ->
                {
                    try
                    {
                        mockupCard.copyMockupLink();

                        dismiss();
                    }
                    catch (Exception e1)
                    {
                        new ErrorLogger().logError(mockupCard, "MockupCardBottomsheet", "onClick", e1.getMessage(), 2, true, mockupCard.activityState);
                    }
                });

                share.setOnClickListener(v ->
                {
                    try
                    {
                        mockupCard.shareExternalMockup();

                        dismiss();
                    }
                    catch (Exception e1)
                    {
                        new ErrorLogger().logError(mockupCard, "MockupCardBottomsheet", "onClick", e1.getMessage(), 2, true, mockupCard.activityState);
                    }
                });

                report.setOnClickListener(v ->
                {
                    try
                    {
                        mockupCard.reportMockup();

                        dismiss();
                    }
                    catch (Exception e1)
                    {
                        new ErrorLogger().logError(mockupCard, "MockupCardBottomsheet", "onClick", e1.getMessage(), 2, true, mockupCard.activityState);
                    }
                });
            }
            else
            {
                // An invalid mockup closes the sheet before any content view or listener is set
                // up.
                dismiss();
            }
        }
        catch (Exception e1)
        {
            // If any step throws, such as a findViewById result being null, the error is logged
            // and the dialog keeps whatever was set up before the throw.
            new ErrorLogger().logError(mockupCard, "MockupCardBottomsheet", "setupDialog", e1.getMessage(), 0, true, mockupCard.activityState);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            // requireActivity throws when the fragment is not attached, and the cast throws when
            // the host is not a MockupCard; in either case no style is set.
            mockupCard = (MockupCard) requireActivity();

            // setStyle has to run in onCreate, before the dialog is created, for the chosen theme
            // to apply to it.
            if(mockupCard.themeHelper.isDarkMode())
                setStyle(STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Dark);
            else
                setStyle(STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Light);
        }
        catch (Exception e1)
        {
            new ErrorLogger().logError(mockupCard, "MockupCardBottomsheet", "onCreate", e1.getMessage(), 0, true, mockupCard.activityState);
        }
    }
}
