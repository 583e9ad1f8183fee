/*
 * Shows a bottom sheet of actions (copy text, remove, report) for one comment, hosted by a
 * WallpaperCard context. The comment is rebuilt from string arguments in setupDialog, which then
 * shows each action only when that comment's fields and the host's sign-in state allow it. A
 * tapped action hands the comment back to the host and dismisses the sheet. onCreate must store
 * the host first, because onCreateDialog, setupDialog and every handler read it.
 */
package com.garmera.creative.wallpaper;

import android.annotation.SuppressLint;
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
import com.garmera.creative.cls.ClsSettings;

import java.util.Objects;

public class WallpaperCardCommentsBottomsheet extends BottomSheetDialogFragment {

    /**
     * Host screen, set in onCreate; it gives the colors, settings, sign-in state and the action
     * methods the buttons call.
     */
    private WallpaperCard wallpapercard;

    public WallpaperCardCommentsBottomsheet() {
    }

    /**
     * The bundle starts empty; setupDialog reads the keys id, user, wallpaper, datetime and text
     * from it, and any key left unset reads as null.
     */
    public static WallpaperCardCommentsBottomsheet newInstance() {
        Bundle args = new Bundle();
        WallpaperCardCommentsBottomsheet fragment = new WallpaperCardCommentsBottomsheet();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            // The host context must be a WallpaperCard; this cast is what ties the sheet to that
            // screen, and the style is set here so it applies before the dialog is built.
            wallpapercard = (WallpaperCard) Objects.requireNonNull(getContext());
            setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog);

        } catch (Exception e) {
            new ClsError().add_error(wallpapercard, "WallpaperCardCommentsBottomsheet", "onCreate", e.getMessage(), 0, true,
                    wallpapercard.activitystatus);
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        try {

            // LayerDrawable.setLayerInsetTop exists only from API 23, so older devices keep the
            // dialog's default window background.
            if (Build.VERSION.SDK_INT >= 23) {

                Window window = dialog.getWindow();
                if (window != null) {

                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    window.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

                    GradientDrawable transparent = new GradientDrawable();

                    GradientDrawable surface = new GradientDrawable();
                    surface.setShape(GradientDrawable.RECTANGLE);

                    ClsSettings settings = new ClsSettings(wallpapercard);
                    // The night-mode setting picks the dark or light surface color.
                    if (settings.get_nightmode()) {
                        surface.setColor(ContextCompat.getColor(wallpapercard, R.color.colorSurfaceDark));
                    } else {
                        surface.setColor(ContextCompat.getColor(wallpapercard, R.color.colorSurface));
                    }

                    // Layer 0 is a transparent drawable and layer 1 the solid surface; insetting
                    // layer 1 by the full display height starts the surface that many pixels down,
                    // e.g. 2000 px on a 2000 px tall display, so the window area above that offset
                    // shows the transparent layer.
                    Drawable[] layers = { transparent, surface };
                    LayerDrawable layerdrawable = new LayerDrawable(layers);
                    layerdrawable.setLayerInsetTop(1, displaymetrics.heightPixels);
                    window.setBackgroundDrawable(layerdrawable);

                }

            }

        } catch (Exception e) {
            new ClsError().add_error(wallpapercard, "WallpaperCardCommentsBottomsheet", "onCreateDialog", e.getMessage(), 0, true,
                    wallpapercard.activitystatus);
        }

        return dialog;
    }

    /**
     * Builds the sheet's content when the dialog is set up; with no arguments bundle the sheet
     * closes at once.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        try {

            Bundle bundle = this.getArguments();
            if (bundle != null) {

                final ClsComment clscomment = new ClsComment();
                clscomment.id = bundle.getString("id");
                clscomment.user = bundle.getString("user");
                // The wallpaper key fills the comment's reference field.
                clscomment.reference = bundle.getString("wallpaper");
                clscomment.datetime = bundle.getString("datetime");
                clscomment.text = bundle.getString("text");

                @SuppressLint("InflateParams") View contentView = View.inflate(wallpapercard, R.layout.community_comment_bottomsheet, null);
                dialog.setContentView(contentView);

                // After setContentView the content's parent is the sheet container, and its
                // CoordinatorLayout params hold the sheet behavior.
                CoordinatorLayout.LayoutParams layoutparams = (CoordinatorLayout.LayoutParams) ((View)contentView.getParent()).getLayoutParams();
                CoordinatorLayout.Behavior behavior = layoutparams.getBehavior();

                // Registering the callback makes a swipe to the hidden state dismiss the fragment
                // too.
                if (behavior instanceof BottomSheetBehavior) {
                    ((BottomSheetBehavior)behavior).addBottomSheetCallback(bottomsheetcallback);
                }

                final TextView copytextView = contentView.findViewById(R.id.text_copytext);
                final TextView removeView = contentView.findViewById(R.id.text_remove);
                final TextView reportView = contentView.findViewById(R.id.text_report);

                // Copy is offered only for a non-null, non-empty text.
                if (clscomment.text != null && !clscomment.text.isEmpty()) {
                    copytextView.setVisibility(View.VISIBLE);
                } else {
                    copytextView.setVisibility(View.GONE);
                }

                // Remove needs a comment id and an author, a signed-in user, and either admin
                // rights or a match between the signed-in id and the author. For example,
                // signed-in id u1 on a comment by u1 shows it, while a non-admin u2 sees it
                // hidden.
                if (clscomment.id != null && !clscomment.id.isEmpty() && clscomment.user != null && !clscomment.user.isEmpty()) {

                    if (wallpapercard.signin.get_signedin()) {

                        if (wallpapercard.signin.is_admin() || wallpapercard.signin.get_id().equals(clscomment.user)) {
                            removeView.setVisibility(View.VISIBLE);
                        } else {
                            removeView.setVisibility(View.GONE);
                        }

                    } else {
                        removeView.setVisibility(View.GONE);
                    }

                } else {
                    removeView.setVisibility(View.GONE);
                }

                // Report depends only on a non-empty id, whether or not anyone is signed in.
                if (clscomment.id != null && !clscomment.id.isEmpty()) {
                    reportView.setVisibility(View.VISIBLE);
                } else {
                    reportView.setVisibility(View.GONE);
                }

                // If the host method throws, dismiss is skipped, so the sheet stays open and the
                // error is logged instead.
                copytextView.setOnClickListener(view -> {
                    try {

                        wallpapercard.copy_textcomment(clscomment);
                        dismiss();

                    } catch (Exception e) {
                        new ClsError().add_error(wallpapercard, "WallpaperCardCommentsBottomsheet", "onClick", e.getMessage(), 2, true,
                                wallpapercard.activitystatus);
                    }
                });

                // Removal itself is left to the host; the sheet only passes the comment on and
                // closes.
                removeView.setOnClickListener(view -> {
                    try {

                        wallpapercard.inizialize_removecomment(clscomment);
                        dismiss();

                    } catch (Exception e) {
                        new ClsError().add_error(wallpapercard, "WallpaperCardCommentsBottomsheet", "onClick", e.getMessage(), 2, true,
                                wallpapercard.activitystatus);
                    }
                });

                // Reporting goes through the host the same way, with the sheet closing after the
                // call returns.
                reportView.setOnClickListener(view -> {
                   try {

                       wallpapercard.report_comment(clscomment);
                       dismiss();

                   } catch (Exception e) {
                       new ClsError().add_error(wallpapercard, "WallpaperCardCommentsBottomsheet", "onClick", e.getMessage(), 2, true,
                               wallpapercard.activitystatus);
                   }
                });

            } else {
                // Without arguments there is no comment to act on.
                dismiss();
            }

        } catch (Exception e) {
            new ClsError().add_error(wallpapercard, "WallpaperCardCommentsBottomsheet", "setupDialog", e.getMessage(), 0, true,
                    wallpapercard.activitystatus);
        }

    }

    /**
     * Created with the fragment, so it exists before setupDialog registers it on the behavior.
     */
    private final BottomSheetBehavior.BottomSheetCallback bottomsheetcallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View view, int newState) {

            // Only the hidden state triggers a dismiss; dragging, settling, expanded and collapsed
            // states are ignored.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                try {

                    dismiss();

                } catch (Exception e) {
                    new ClsError().add_error(wallpapercard, "WallpaperCardCommentsBottomsheet", "onStateChanged", e.getMessage(), 0, true,
                            wallpapercard.activitystatus);
                }
            }

        }

        // Slide offsets are not used.
        @Override
        public void onSlide(@NonNull View view, float v) {}
    };

}
