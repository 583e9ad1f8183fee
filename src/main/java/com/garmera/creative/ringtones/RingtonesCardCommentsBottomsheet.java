/*
 * Shows a bottom sheet over the RingtonesCard activity with copy, remove and report actions for a
 * single comment. onCreate stores the host activity and applies the sheet theme. onCreateDialog
 * gives the window a two-layer background, and setupDialog rebuilds the comment from the arguments
 * bundle, shows only the buttons that apply and sends each tap to a RingtonesCard method before
 * closing. newInstance puts nothing in the bundle, so the caller must add the id, user, ringtones,
 * datetime and text keys to getArguments() before the dialog is set up; any missing key reads as
 * null.
 */
package com.garmera.creative.ringtones;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsComment;
import com.garmera.creative.cls.ClsError;

import java.util.Objects;

public class RingtonesCardCommentsBottomsheet extends BottomSheetDialogFragment {

    /**
     * Host activity, set in onCreate and used for inflation, the button actions and every error
     * report; it stays null until onCreate has run.
     */
    private RingtonesCard ringtonescard;

    /*COSTRUTTORE*/
    public static RingtonesCardCommentsBottomsheet newInstance() {
        // The empty Bundle makes getArguments() non-null, so setupDialog builds the sheet rather
        // than dismissing at once.
        Bundle args = new Bundle();
        RingtonesCardCommentsBottomsheet fragment = new RingtonesCardCommentsBottomsheet();
        fragment.setArguments(args);
        return fragment;
    }

    /*FUNZIONI*/
    private final BottomSheetBehavior.BottomSheetCallback bottomsheetcallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomsheet, int newState) {
            // Dragging the sheet fully off screen reports STATE_HIDDEN; dismissing here closes the
            // fragment together with its dialog.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                try {

                    dismiss();

                } catch (Exception e) {

                    new ClsError().add_error(ringtonescard,"RingtonesCardCommentsBottomsheet","onStateChanged",e.getMessage(),0, true, ringtonescard.activitystatus);

                }
            }
        }
        // Slide offsets are ignored; only the final hidden state triggers anything.
        @Override
        public void onSlide(@NonNull View bottomsheet, float slideoffset) {
        }
    };

    /*ON CREATE*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            // The fragment must be attached to a RingtonesCard: a null context throws from
            // requireNonNull, and any other activity throws ClassCastException, and both end in
            // the catch.
            ringtonescard = (RingtonesCard) Objects.requireNonNull(getContext());

            // Style 0 equals DialogFragment.STYLE_NORMAL, so the dialog keeps its normal frame and
            // takes the bottom sheet theme.
            int STYLE_NORMAL = 0;
            int STYLE_BOTTOMSHEET = R.style.AppTheme_BottomSheetDialog;
            setStyle(STYLE_NORMAL, STYLE_BOTTOMSHEET);

        } catch (Exception e) {

            new ClsError().add_error(ringtonescard,"RingtonesCardCommentsBottomsheet","onCreate",e.getMessage(),0, true, ringtonescard.activitystatus);

        }
    }

    /*CREO UN DIALOG*/
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        try {

            // LayerDrawable.setLayerInsetTop exists only from API 23, so older devices keep the
            // theme's window background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                Window window = dialog.getWindow();
                if (window != null) {

                    DisplayMetrics metrics = new DisplayMetrics();
                    window.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    GradientDrawable dimDrawable = new GradientDrawable();

                    GradientDrawable navigationBarDrawable = new GradientDrawable();
                    navigationBarDrawable.setShape(GradientDrawable.RECTANGLE);
                    if (ringtonescard.settings.get_nightmode()) {
                        navigationBarDrawable.setColor(ContextCompat.getColor(ringtonescard, R.color.colorSurfaceDark));
                    } else {
                        navigationBarDrawable.setColor(ContextCompat.getColor(ringtonescard, R.color.colorSurface));
                    }

                    // Layer order matters: index 1, the surface-coloured strip, is the one inset
                    // below and is drawn above the first layer.
                    Drawable[] layers = new Drawable[2];
                    layers[0] = dimDrawable;
                    layers[1] = navigationBarDrawable;

                    LayerDrawable windowBackground = new LayerDrawable(layers);
                    // The strip's top edge is pushed down by the display height. On a display that
                    // reports 2000 pixels, the strip covers only the window area below y = 2000,
                    // which is the part lying past the reported display height.
                    windowBackground.setLayerInsetTop(1, metrics.heightPixels);

                    window.setBackgroundDrawable(windowBackground);

                }
            }

        } catch (Exception e) {

            new ClsError().add_error(ringtonescard,"RingtonesCardCommentsBottomsheet","onCreateDialog",e.getMessage(),0, true, ringtonescard.activitystatus);

        }

        // The dialog is returned even when styling failed, so the sheet still opens with its
        // default background.
        return dialog;

    }
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        try {

            // Without arguments there is no comment to act on, and the else branch dismisses the
            // sheet.
            Bundle bundle = getArguments();
            if (bundle != null) {

                final ClsComment comment = new ClsComment();
                comment.id = bundle.getString("id");
                comment.user = bundle.getString("user");
                // The comment's reference is read from the "ringtones" key, not from a key named
                // "reference".
                comment.reference = bundle.getString("ringtones");
                comment.datetime = bundle.getString("datetime");
                comment.text = bundle.getString("text");

                View view = View.inflate(ringtonescard, R.layout.community_comment_bottomsheet, null);
                dialog.setContentView(view);

                // After setContentView, the inflated view's parent is the sheet container inside
                // the dialog's CoordinatorLayout, and that container's layout params carry the
                // BottomSheetBehavior that receives the hidden-state callback.
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
                CoordinatorLayout.Behavior behavior = params.getBehavior();
                if (behavior instanceof BottomSheetBehavior) {
                    ((BottomSheetBehavior) behavior).addBottomSheetCallback(bottomsheetcallback);
                }

                TextView copy_textbutton = view.findViewById(R.id.text_copytext);
                TextView remove_button = view.findViewById(R.id.text_remove);
                TextView report_button = view.findViewById(R.id.text_report);

                if (comment.text != null && !comment.text.isEmpty()) {
                    copy_textbutton.setVisibility(View.VISIBLE);
                } else {
                    copy_textbutton.setVisibility(View.GONE);
                }

                // Remove appears only for a signed-in admin or for the comment's author. Signed in
                // as "u1", a comment whose user is "u1" shows it, while one by "u2" hides it
                // unless the user is an admin.
                if (comment.id != null && !comment.id.isEmpty() && comment.user != null && !comment.user.isEmpty()) {
                    if (ringtonescard.signin.get_signedin()) {
                        if (ringtonescard.signin.is_admin() || ringtonescard.signin.get_id().equals(comment.user)) {
                            remove_button.setVisibility(View.VISIBLE);
                        } else {
                            remove_button.setVisibility(View.GONE);
                        }
                    } else {
                        remove_button.setVisibility(View.GONE);
                    }
                } else {
                    remove_button.setVisibility(View.GONE);
                }

                // Reporting needs only the comment id; the user does not have to be signed in.
                if (comment.id != null && !comment.id.isEmpty()) {
                    report_button.setVisibility(View.VISIBLE);
                } else {
                    report_button.setVisibility(View.GONE);
                }

                // Each listener hands the same final comment, read once at setup, to the activity
                // and then closes the sheet; its failures are logged with level 2, unlike the 0
                // used by the lifecycle methods.
                copy_textbutton.setOnClickListener(v -> {
                    try {

                        ringtonescard.copy_textcomment(comment);
                        dismiss();

                    } catch (Exception e) {

                        new ClsError().add_error(ringtonescard,"RingtonesCardCommentsBottomsheet","onClick",e.getMessage(),2, true, ringtonescard.activitystatus);

                    }
                });

                remove_button.setOnClickListener(v -> {
                    try {

                        ringtonescard.inizialize_removecomment(comment);
                        dismiss();

                    } catch (Exception e) {

                        new ClsError().add_error(ringtonescard,"RingtonesCardCommentsBottomsheet","onClick",e.getMessage(),2, true, ringtonescard.activitystatus);

                    }
                });

                report_button.setOnClickListener(v -> {
                    try {

                        ringtonescard.report_comment(comment);
                        dismiss();

                    } catch (Exception e) {

                        new ClsError().add_error(ringtonescard,"RingtonesCardCommentsBottomsheet","onClick",e.getMessage(),2, true, ringtonescard.activitystatus);

                    }
                });

            } else {

                // A missing arguments bundle closes the sheet straight away.
                dismiss();

            }

        } catch (Exception e) {

            new ClsError().add_error(ringtonescard,"RingtonesCardCommentsBottomsheet","setupDialog",e.getMessage(),0, true, ringtonescard.activitystatus);

        }
    }

}
