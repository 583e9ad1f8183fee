/*
 * Shows a bottom sheet of actions for one comment on the HomescreenCard screen: copy its text,
 * remove it, or report it. The comment's fields arrive in the fragment's argument Bundle.
 * setupDialog rebuilds a ClsComment from them, shows only the actions that the comment and the
 * signed-in user allow, and hands the chosen action to the host HomescreenCard before closing.
 * onCreate must run first, since it captures the host that onCreateDialog, setupDialog and every
 * handler use. Swiping the sheet fully down dismisses the fragment through the shared bottom sheet
 * callback.
 */
package com.garmera.creative.homescreen;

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

public class HomescreenCardCommentsBottomsheet extends BottomSheetDialogFragment {

    /**
     * Host activity captured in onCreate; it supplies colours, sign-in state, the comment actions
     * and error reporting.
     */
    private HomescreenCard homescreencard;

    /**
     * Returns a fragment with an empty argument Bundle, so callers must fill it with the keys id,
     * user, homescreen, datetime and text before showing it; left empty, setupDialog finds every
     * field null and hides all three actions.
     */
    public static HomescreenCardCommentsBottomsheet newInstance() {

        HomescreenCardCommentsBottomsheet fragment = new HomescreenCardCommentsBottomsheet();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            // The sheet must be attached to a HomescreenCard; any other host makes this cast
            // throw, which lands in the catch below.
            this.homescreencard = (HomescreenCard) Objects.requireNonNull(this.getContext());

            setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog);

        } catch (Exception e) {
            new ClsError().add_error(homescreencard, "HomescreenCardCommentsBottomsheet", "onCreate", e.getMessage(), 0, true, homescreencard.activitystatus);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        try {

            // LayerDrawable.setLayerInsetTop exists only from API 23, so older devices keep the
            // default window background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                Window window = dialog.getWindow();

                if (window != null) {

                    // transparent window background with a surface-coloured layer below the screen height, behind the navigation bar

                    DisplayMetrics metrics = new DisplayMetrics();
                    window.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    // No colour is set, so this first layer draws nothing and the window stays
                    // see-through down to the screen height.
                    GradientDrawable dimDrawable = new GradientDrawable();

                    GradientDrawable navigationBarDrawable = new GradientDrawable();
                    navigationBarDrawable.setShape(GradientDrawable.RECTANGLE);
                    if (this.homescreencard.settings.get_nightmode()) {
                        navigationBarDrawable.setColor(ContextCompat.getColor(this.homescreencard, R.color.colorSurfaceDark));
                    } else {
                        navigationBarDrawable.setColor(ContextCompat.getColor(this.homescreencard, R.color.colorSurface));
                    }

                    Drawable[] layers = {dimDrawable, navigationBarDrawable};

                    LayerDrawable windowBackground = new LayerDrawable(layers);
                    // Pushes the surface layer down by the full display height, so on a 2340 px
                    // tall display it starts at y = 2340 and only covers window area that extends
                    // past the screen.
                    windowBackground.setLayerInsetTop(1, metrics.heightPixels);

                    window.setBackgroundDrawable(windowBackground);

                }

            }

        } catch (Exception e) {
            new ClsError().add_error(homescreencard, "HomescreenCardCommentsBottomsheet", "onCreateDialog", e.getMessage(), 0, true, homescreencard.activitystatus);
        }

        return dialog;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        try {

            // Missing arguments mean there is no comment to act on, so the else branch closes the
            // sheet right away.
            Bundle bundleRead = this.getArguments();

            if (bundleRead != null) {

                final ClsComment comment = new ClsComment();
                comment.id = bundleRead.getString("id");
                comment.user = bundleRead.getString("user");
                // The reference is read from the homescreen key.
                comment.reference = bundleRead.getString("homescreen");
                comment.datetime = bundleRead.getString("datetime");
                comment.text = bundleRead.getString("text");

                final View contentView = View.inflate(this.homescreencard, R.layout.community_comment_bottomsheet, null);
                dialog.setContentView(contentView);

                // BottomSheetDialog places the content inside a view held by a CoordinatorLayout,
                // which is why the parent's layout params can be cast to CoordinatorLayout params
                // and carry the BottomSheetBehavior.
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();

                CoordinatorLayout.Behavior behavior = params.getBehavior();

                if (behavior instanceof BottomSheetBehavior) {
                    ((BottomSheetBehavior) behavior).addBottomSheetCallback(bottomsheetcallback);
                }

                TextView textcopytext = contentView.findViewById(R.id.text_copytext);
                TextView textremove = contentView.findViewById(R.id.text_remove);
                TextView textreport = contentView.findViewById(R.id.text_report);

                if (comment.text != null && !comment.text.isEmpty()) {
                    textcopytext.setVisibility(View.VISIBLE);
                } else {
                    textcopytext.setVisibility(View.GONE);
                }

                // Removal needs both an id and an owner, a signed-in user, and either admin rights
                // or a signed-in id equal to the comment's user; for example, a non-admin signed
                // in as u1 who looks at a comment by u2 sees no remove option.
                if (comment.id != null && !comment.id.isEmpty() && comment.user != null && !comment.user.isEmpty()) {
                    if (this.homescreencard.signin.get_signedin()) {
                        if (this.homescreencard.signin.is_admin() || this.homescreencard.signin.get_id().equals(comment.user)) {
                            textremove.setVisibility(View.VISIBLE);
                        } else {
                            textremove.setVisibility(View.GONE);
                        }
                    } else {
                        textremove.setVisibility(View.GONE);
                    }
                } else {
                    textremove.setVisibility(View.GONE);
                }

                // Reporting needs only an id, so it also shows for signed-out users.
                if (comment.id != null && !comment.id.isEmpty()) {
                    textreport.setVisibility(View.VISIBLE);
                } else {
                    textreport.setVisibility(View.GONE);
                }

                // Each handler delegates to the host and then dismisses; if the host call throws,
                // dismiss is skipped and the sheet stays open.
                textcopytext.setOnClickListener(v -> {
                    try {

                        homescreencard.copy_textcomment(comment);
                        dismiss();

                    } catch (Exception e) {
                        new ClsError().add_error(homescreencard, "HomescreenCardCommentsBottomsheet", "onClick", e.getMessage(), 2, true, homescreencard.activitystatus);
                    }
                });

                textremove.setOnClickListener(v -> {
                    try {

                        homescreencard.inizialize_removecomment(comment);
                        dismiss();

                    } catch (Exception e) {
                        new ClsError().add_error(homescreencard, "HomescreenCardCommentsBottomsheet", "onClick", e.getMessage(), 2, true, homescreencard.activitystatus);
                    }
                });

                textreport.setOnClickListener(v -> {
                    try {

                        homescreencard.report_comment(comment);
                        dismiss();

                    } catch (Exception e) {
                        new ClsError().add_error(homescreencard, "HomescreenCardCommentsBottomsheet", "onClick", e.getMessage(), 2, true, homescreencard.activitystatus);
                    }
                });

            } else {
                dismiss();
            }

        } catch (Exception e) {
            new ClsError().add_error(homescreencard, "HomescreenCardCommentsBottomsheet", "setupDialog", e.getMessage(), 0, true, homescreencard.activitystatus);
        }
    }

    /**
     * Created at field initialisation, so it exists before setupDialog registers it; only the
     * hidden state is acted on, which turns a swipe-away into a fragment dismiss.
     */
    private final BottomSheetBehavior.BottomSheetCallback bottomsheetcallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {

            if (newState==BottomSheetBehavior.STATE_HIDDEN) {
                try {

                    dismiss();

                } catch (Exception e) {
                    new ClsError().add_error(homescreencard, "HomescreenCardCommentsBottomsheet", "onStateChanged", e.getMessage(), 0, true, homescreencard.activitystatus);
                }
            }

        }

        // Dragging needs no response.
        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }

    };

}
