/*
 * Shows a bottom sheet with two choices, wallpapers and link, each calling a method on the hosting
 * CommunityAddPost activity and then dismissing the sheet. onCreate applies the bottom-sheet
 * theme. On API 23 and later, onCreateDialog layers the window background so only the area past
 * the display height takes the primary colour chosen by the night mode setting. setupDialog
 * inflates the content, attaches a callback that dismisses the fragment when the sheet is hidden,
 * and wires both clicks. Each step catches its own exceptions and passes them to ClsError, so
 * failures are logged instead of thrown.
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

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSettings;

public class CommunityAddPostBottomsheet extends BottomSheetDialogFragment {

    /**
     * The arguments bundle is empty, and nothing in this class reads arguments back, so the
     * fragment takes no input.
     */
    public static CommunityAddPostBottomsheet newInstance() {
        Bundle args = new Bundle();
        CommunityAddPostBottomsheet fragment = new CommunityAddPostBottomsheet();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setStyle(STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog);  //Fa si che la bottomsheet si visualizza correttamente
        } catch (Exception e) {
            new ClsError().add_error(getContext(), "CommunityAddPostBottomsheet", "onCreate", e.getMessage(), 0, false, 3);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        try {
            // setLayerInsetTop, used below, exists only from API 23, so older devices keep the
            // default dialog background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Window window = dialog.getWindow();
                if (window != null) {
                    //Questo codice colora la barra di navigazione con il colore primario del tema
                    DisplayMetrics metrics = new DisplayMetrics();
                    window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    GradientDrawable dimDrawable = new GradientDrawable();

                    GradientDrawable navigationBarDrawable = new GradientDrawable();
                    navigationBarDrawable.setShape(GradientDrawable.RECTANGLE);

                    ClsSettings clsSettings = new ClsSettings(getContext());
                    if(clsSettings.get_nightmode()) {
                        navigationBarDrawable.setColor(ContextCompat.getColor(getContext(), R.color.darkColorPrimary));
                    } else {
                        navigationBarDrawable.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                    }

                    Drawable[] layers = new Drawable[2];
                    layers[0] = dimDrawable;
                    layers[1] = navigationBarDrawable;

                    LayerDrawable windowBackground = new LayerDrawable(layers);
                    // Layer 1 is inset from the top by the full display height. With heightPixels
                    // of 1920 the coloured rectangle begins at y=1920, so only window area beyond
                    // that height is painted and the rest shows the uncoloured, transparent first
                    // layer.
                    windowBackground.setLayerInsetTop(1, metrics.heightPixels);

                    window.setBackgroundDrawable(windowBackground);
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(getContext(), "CommunityAddPostBottomsheet", "onCreateDialog", e.getMessage(), 0,false,3);
        }
        // The dialog is returned even when colouring failed, so the sheet still opens with the
        // default background.
        return dialog;
    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // Only STATE_HIDDEN dismisses; collapsed, expanded or dragging states leave the
            // fragment showing.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                try {
                    dismiss();  //Chiude la bottomsheet quando viene nascosta
                } catch (Exception e) {
                    new ClsError().add_error(getContext(), "CommunityAddPostBottomsheet", "onStateChanged", e.getMessage(), 0,false,3);
                }
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }
    };

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        try {
            View contentView = View.inflate(getContext(), R.layout.community_add_post_bottomsheet, null);  //Setto il content della bottomSheet
            dialog.setContentView(contentView);

            // The inflated content's parent is the sheet container in a CoordinatorLayout. If its
            // LayoutParams are of another type the cast throws, the outer catch logs it, and
            // neither click is wired.
            final CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
            CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
            // Without a BottomSheetBehavior the callback is not attached, so swiping the sheet
            // hidden would not dismiss the fragment.
            if (behavior != null && behavior instanceof BottomSheetBehavior) {
                ((BottomSheetBehavior) behavior).addBottomSheetCallback(mBottomSheetBehaviorCallback);
            }

            //definisco le componenti del layout che userò
            TextView textview_wallpapers = (TextView)contentView.findViewById(R.id.textview_wallpapers);
            TextView textview_link = (TextView)contentView.findViewById(R.id.textview_link);

            textview_wallpapers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The cast assumes the sheet is shown from a CommunityAddPost activity.
                        // From another host, or once detached so getActivity is null, the call
                        // fails, the error is logged, and dismiss is skipped so the sheet stays
                        // open.
                        CommunityAddPost communityAddPost = (CommunityAddPost)getActivity();
                        communityAddPost.show_imagepicker();
                        CommunityAddPostBottomsheet.this.dismiss();
                    } catch (Exception e) {
                        new ClsError().add_error(getContext(),"CommunityAddPostBottomsheet", "onClick", e.getMessage(), 2, true, 0);
                    }
                }
            });
            textview_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        CommunityAddPost communityAddPost = (CommunityAddPost)getActivity();
                        communityAddPost.show_linkdialog();
                        CommunityAddPostBottomsheet.this.dismiss();
                    } catch (Exception e) {
                        new ClsError().add_error(getContext(),"CommunityAddPostBottomsheet", "onClick", e.getMessage(), 2, true, 0);
                    }
                }
            });

        } catch (Exception e) {
            new ClsError().add_error(getContext(), "CommunityAddPostBottomsheet", "setupDialog", e.getMessage(), 0,false,3);
        }
    }
}
