/*
 * Shows a bottom sheet that confirms a purchase or subscription chosen in the hosting
 * InAppBillingActivity. onCreate takes the activity first and picks a dark or light sheet style
 * from its theme. setupDialog then reads the activity's selectedPlan and billingManager and either
 * fills in the texts or dismisses at once. The purchase button starts the matching billingManager
 * call only when the approval checkbox is ticked. The sheet callback keeps the sheet background
 * transparent and dismisses the sheet once it is swiped hidden. Exceptions are caught and passed
 * to ErrorLogger along with the activity's activityState.
 */
package app.billing;

import app.core.BinaryUtility;
import app.core.ErrorLogger;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;

public class InAppBillingBottomSheet extends BottomSheetDialogFragment {

    /**
     * Assigned in onCreate by casting requireActivity(). setupDialog, both sheet callbacks and all click handlers
     * read it.
     */
    private InAppBillingActivity activity;

    /**
     * Attached in setupDialog only when the sheet's behavior is a BottomSheetBehavior. With any
     * other behavior, neither the swipe-to-hide dismissal nor the background reset happens.
     */
    private final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {

            try {

                // A hidden state leads to dismiss(). Every other state re-applies the transparent
                // background.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {

                    dismiss();

                }
                else {

                    bottomSheet.setBackgroundColor(Color.TRANSPARENT);

                }
            }
            catch (Exception e) {

                new ErrorLogger().logError(activity, "InAppBillingBottomsheet", "onStateChanged", e.getMessage(), 0, true, activity.activityState);

            }
        }

        @Override
        public void onSlide(@NonNull View bottomsheet, float slideOffset) {

            try {

                // Runs on each slide step, so the background stays transparent while the sheet is
                // being dragged, not only once it settles into a state.
                bottomsheet.setBackgroundColor(Color.TRANSPARENT);

            }
            catch (Exception e) {

                new ErrorLogger().logError(activity, "InAppBillingBottomsheet", "onSlide", e.getMessage(), 0, true, activity.activityState);

            }
        }
    };

    /**
     * Runs when the dialog is built, after onCreate, so activity and the style chosen there are
     * already set.
     */
    @Override
    public void setupDialog(android.app.Dialog diag, int style) {
        super.setupDialog(diag, style);

        try {

            // Plan 1 is the one-time silver purchase and plan 2 the one-year subscription. Any
            // other positive value is the one-month subscription. A plan of zero or below, or no
            // billingManager, goes straight to dismiss() without inflating the layout.
            if (activity.billingManager!=null && activity.selectedPlan>0) {

                View view = View.inflate(activity, R.layout.inapp_billing_bottomsheet, null);
                diag.setContentView(view);

                // After setContentView, the inflated view sits inside the sheet container. That
                // container's layout params belong to the CoordinatorLayout and carry the sheet
                // behavior, and the cast relies on that parent.
                CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
                CoordinatorLayout.Behavior behavior = lp.getBehavior();
                if (behavior instanceof BottomSheetBehavior) {
                    ((BottomSheetBehavior) behavior).addBottomSheetCallback(bottomSheetCallback);
                }

                TextView title = view.findViewById(R.id.textviewtitle_inappbilling_bottomsheet);
                TextView message = view.findViewById(R.id.textviewmessage_inappbilling_bottomsheet);
                TextView terms = view.findViewById(R.id.textviewterms_inappbilling_bottomsheet);
                TextView approve = view.findViewById(R.id.textviewapprove_inappbilling_bottomsheet);
                CheckBox approvecheckbox = view.findViewById(R.id.checkboxapprove_inappbilling_bottomsheet);
                MaterialButton purchase = view.findViewById(R.id.buttonpurchase_inappbilling_bottomsheet);

                // Title, message and terms depend only on whether the plan is 1 or any other
                // value. The button text further separates plan 2 from the rest, matching the
                // branches in the purchase handler below.
                if (activity.selectedPlan==1) {

                    title.setText(activity.getResources().getText(R.string.inappbilling_bottomsheet_titlepurchase));
                    message.setText(activity.getResources().getText(R.string.inappbilling_bottomsheet_messagepurchase));
                    terms.setText(activity.getResources().getText(R.string.inappbilling_bottomsheet_termspurchase));
                    purchase.setText(activity.getResources().getText(R.string.inappbilling_buysilver));

                }
                else {

                    title.setText(activity.getResources().getText(R.string.inappbilling_bottomsheet_titlesubscription));
                    message.setText(activity.getResources().getText(R.string.inappbilling_bottomsheet_messagesubscription));
                    terms.setText(activity.getResources().getText(R.string.inappbilling_bottomsheet_termssubscription));
                    if (activity.selectedPlan==2) {

                        purchase.setText(activity.getResources().getText(R.string.inappbilling_subscribesilveroneyear));

                    }
                    else {

                        purchase.setText(activity.getResources().getText(R.string.inappbilling_subscribesilveronemonth));

                    }
                }

                // Tapping the approval text toggles the checkbox as well, so the whole label works
                // like part of the checkbox.
                approve.setOnClickListener(v -> {

                    try {

                        approvecheckbox.setChecked(!approvecheckbox.isChecked());

                    } catch (Exception e) {

                        new ErrorLogger().logError(activity, "InAppBillingBottomsheet", "onClick", e.getMessage(), 2, true, activity.activityState);

                    }
                });

                purchase.setOnClickListener(v -> {

                    try {

                        // Without approval, no billing call is made and the sheet stays open. The
                        // terms error toast appears only when BinaryUtility.isZeroOrOne holds for
                        // activityState.
                        if (approvecheckbox.isChecked()) {

                            // Uses the same plan mapping as the texts: 1 calls purchaseSilver, 2
                            // calls subscribeSilverOneYear, and any other value calls
                            // subscribeSilverOneMonth. setupDialog has already turned away plans
                            // of zero or below.
                            if (activity.selectedPlan==1) {

                                activity.billingManager.purchaseSilver();

                            } else if (activity.selectedPlan==2) {

                                activity.billingManager.subscribeSilverOneYear();

                            } else {

                                activity.billingManager.subscribeSilverOneMonth();

                            }
                            // dismiss() follows the billing call. If that call throws, dismiss() is skipped
                            // and the error is logged.
                            dismiss();
                        } else {

                            if (BinaryUtility.isZeroOrOne(activity.activityState)) {

                                Toast.makeText(activity, getResources().getString(R.string.inappbilling_bottomsheet_termserror), Toast.LENGTH_SHORT).show();

                            }
                        }
                    }
                    catch (Exception e) {

                        new ErrorLogger().logError(activity, "InAppBillingBottomsheet", "onClick", e.getMessage(), 2, true, activity.activityState);

                    }
                });

            }
            else {

                dismiss();

            }
        }

        catch (Exception e) {

            new ErrorLogger().logError(activity, "InAppBillingBottomsheet", "setupDialog", e.getMessage(), 0, true, activity.activityState);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            // requireActivity throws if the fragment is not attached, and the cast throws if the
            // host is not an InAppBillingActivity. In both cases the exception goes to the catch
            // below.
            activity = (InAppBillingActivity) requireActivity();
            // setStyle is called here, before the dialog exists, so the chosen dark or light theme
            // is in place when the dialog is created.
            if (activity.activityHelper.isDarkTheme()) {

                setStyle(STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Dark);

            }
            else {

                setStyle(STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Light);

            }
        }
        catch (Exception e) {

            new ErrorLogger().logError(activity, "InAppBillingBottomsheet", "onCreate", e.getMessage(), 0, true, activity.activityState);

        }

    }

}
