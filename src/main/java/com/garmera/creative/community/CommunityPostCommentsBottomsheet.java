/*
 * Shows a bottom sheet of actions for one comment, with copy, remove and report buttons that call
 * back into the hosting CommunityPost activity and then close the sheet. onCreate must run first
 * because it captures that activity. onCreateDialog then reads the activity's night-mode setting,
 * and setupDialog uses its signed-in user and its action methods. The comment is rebuilt in
 * setupDialog from the fragment arguments, and each button's visibility depends on which of those
 * values are present. When the sheet is swiped to hidden, the shared callback dismisses the
 * fragment.
 */
package com.garmera.creative.community;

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
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsComment;
import com.garmera.creative.cls.ClsError;

import java.util.Objects;

public class CommunityPostCommentsBottomsheet extends BottomSheetDialogFragment {

    /**
     * Host activity, taken from the fragment context in onCreate; every later method and every
     * error report depends on it.
     */
    private CommunityPost communitypost;

    /**
     * Registered in setupDialog on the sheet's behavior. It turns a drag to the hidden state into
     * a real dismissal, so the fragment is removed once the sheet has left the screen.
     */
    private final BottomSheetBehavior.BottomSheetCallback bottomsheetcallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomsheet, int newstate) {
            if(newstate == BottomSheetBehavior.STATE_HIDDEN){
                try {
                    // Dismissing the fragment, not just hiding the sheet, is what removes it from
                    // the fragment manager.
                    dismiss();
                } catch (Exception e){
                    new ClsError().add_error(communitypost, "CommunityPostCommentsBottomsheet", "onStateChanged", e.getMessage(), 0, true, communitypost.activitystatus);
                }
            }
        }
        @Override
        public void onSlide(@NonNull View bottomsheet, float slideoffset) {
        }
    };

    /**
     * Attaches an empty Bundle, so setupDialog takes its non-null branch but reads null for every
     * key. All three buttons are then hidden unless those keys are put into the arguments before
     * the dialog is set up.
     */
    public static CommunityPostCommentsBottomsheet newInstance() {
        Bundle args = new Bundle();
        CommunityPostCommentsBottomsheet fragment = new CommunityPostCommentsBottomsheet();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Throws if the fragment has no context yet or if the host is not a CommunityPost.
            // Either case goes to the catch below, and the bottom-sheet style is then not applied.
            communitypost = (CommunityPost) Objects.requireNonNull(getContext());
            setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog);
        } catch (Exception e){
            new ClsError().add_error(communitypost, "CommunityPostCommentsBottomsheet", "onCreate",  e.getMessage(), 0, true, communitypost.activitystatus);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog bottomsheetdialog = super.onCreateDialog(savedInstanceState);
        try {
            // LayerDrawable.setLayerInsetTop needs API 23, so older devices keep the default
            // window background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                Window window = bottomsheetdialog.getWindow();
                if(window != null) {
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    window.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    GradientDrawable colorDrawable = new GradientDrawable();
                    GradientDrawable colorDrawableSheet = new GradientDrawable();
                    colorDrawableSheet.setShape(GradientDrawable.RECTANGLE);
                    if(communitypost.settings.get_nightmode()){
                        colorDrawableSheet.setColor(ContextCompat.getColor(communitypost,R.color.colorSurfaceDark));
                    } else {
                        colorDrawableSheet.setColor(ContextCompat.getColor(communitypost,R.color.colorSurface));
                    }
                    // The first layer has no color set. The second is pushed down by the full
                    // reported display height, so the surface color shows only where the window
                    // reaches past that height. For example, with heightPixels 2000 and a window
                    // 2100 tall, only the bottom 100 pixels take the surface color.
                    Drawable[] layers = {colorDrawable, colorDrawableSheet};
                    LayerDrawable layerDrawable = new LayerDrawable(layers);
                    layerDrawable.setLayerInsetTop(1, displaymetrics.heightPixels);
                    window.setBackgroundDrawable(layerDrawable);
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(communitypost, "CommunityPostCommentsBottomsheet", "onCreateDialog", e.getMessage(), 0, true, communitypost.activitystatus);
        }
        return bottomsheetdialog;
    }

    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        try {
            // Expected keys are id, user, post, datetime and text; post is stored in the comment's
            // reference field.
            Bundle arguments = getArguments();
            if (arguments != null) {
                ClsComment comment = new ClsComment();
                comment.id = arguments.getString("id");
                comment.user = arguments.getString("user");
                comment.reference = arguments.getString("post");
                comment.datetime = arguments.getString("datetime");
                comment.text = arguments.getString("text");
                View view = View.inflate(communitypost, R.layout.community_comment_bottomsheet, null);
                dialog.setContentView(view);
                // The inflated view's parent is the sheet container inside the dialog's
                // CoordinatorLayout, and that container holds the BottomSheetBehavior. Registering
                // the callback there is what makes swipe-to-hide dismiss the fragment.
                CoordinatorLayout.LayoutParams layoutparams = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
                CoordinatorLayout.Behavior behavior = layoutparams.getBehavior();
                if (behavior instanceof BottomSheetBehavior) {
                    ((BottomSheetBehavior<?>) behavior).addBottomSheetCallback(bottomsheetcallback);
                }

                //bottomsheet buttons
                TextView textcopy = view.findViewById(R.id.text_copytext);
                TextView textremove = view.findViewById(R.id.text_remove);
                TextView textreport = view.findViewById(R.id.text_report);

                // Copy is offered only when there is non-empty text to copy.
                if(comment.text != null && !comment.text.isEmpty()){
                    textcopy.setVisibility(View.VISIBLE);
                } else {
                    textcopy.setVisibility(View.GONE);
                }

                // Remove shows only when both id and user are non-empty and the signed-in account
                // is an admin or owns the comment. For example, a non-admin signed in as u1 sees
                // no remove button on a comment by u2.
                if(((comment.id != null && !comment.id.isEmpty()) && (comment.user != null && !comment.user.isEmpty())) && (communitypost.signin.is_admin() || communitypost.signin.get_id().equals(comment.user))){
                    textremove.setVisibility(View.VISIBLE);
                } else {
                    textremove.setVisibility(View.GONE);
                }

                // Report needs only a non-empty comment id, so it can show for comments whose
                // author is unknown.
                if(comment.id != null && !comment.id.isEmpty()){
                    textreport.setVisibility(View.VISIBLE);
                } else {
                    textreport.setVisibility(View.GONE);
                }

                // Each action dismisses only after the host call returns normally; if the call
                // throws, the error is logged and the sheet stays open.
                textcopy.setOnClickListener(v -> {
                    try {
                        communitypost.copy_textcomment(comment);
                        dismiss();
                    } catch (Exception click) {
                        new ClsError().add_error(communitypost, "CommunityPostCommentsBottomsheet", "onClick", click.getMessage(), 2, true, communitypost.activitystatus);
                    }
                });

                textremove.setOnClickListener(v -> {
                    try {
                        communitypost.inizialize_removecomment(comment);
                        dismiss();
                    } catch (Exception click) {
                        new ClsError().add_error(communitypost, "CommunityPostCommentsBottomsheet", "onClick", click.getMessage(), 2, true, communitypost.activitystatus);
                    }
                });

                textreport.setOnClickListener(v -> {
                    try {
                        communitypost.report_comment(comment);
                        dismiss();
                    } catch (Exception click) {
                        new ClsError().add_error(communitypost, "CommunityPostCommentsBottomsheet", "onClick", click.getMessage(), 2, true, communitypost.activitystatus);
                    }
                });
            } else {
                // With no arguments there is no comment to act on, so the sheet closes straight
                // away.
                dismiss();
            }
        } catch (Exception e) {
            new ClsError().add_error(communitypost, "CommunityPostCommentsBottomsheet", "setupDialog", e.getMessage(), 0, true, communitypost.activitystatus);
        }
    }
}
