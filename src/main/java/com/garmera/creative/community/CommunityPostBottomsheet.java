/*
 * Shows a bottom sheet listing four kinds of new post (text, wallpapers, ringtones and homescreen)
 * and starts the matching activity for each before dismissing itself. onCreate applies the
 * bottom-sheet theme. On API 23 and later, onCreateDialog layers the window background so only the
 * part below the display height takes the theme's primary colour, picked by the night mode
 * setting. setupDialog inflates the menu, hooks a callback that dismisses the fragment once the
 * sheet is hidden, and wires the four clicks. Each step catches its own exceptions and reports
 * them to ClsError, so a failure is logged instead of thrown.
 */
package com.garmera.creative.community;

import android.app.Dialog;
import android.content.Intent;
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
import com.garmera.creative.homescreen.HomescreenUploadActivity;
import com.garmera.creative.ringtones.RingtonesUploadActivity;
import com.garmera.creative.wallpaper.WallpaperUploadActivity;

public class CommunityPostBottomsheet extends BottomSheetDialogFragment {

    /**
     * Creates the fragment with an empty arguments bundle; the fragment reads no arguments.
     */
    public static CommunityPostBottomsheet newInstance() {
        Bundle args = new Bundle();
        CommunityPostBottomsheet fragment = new CommunityPostBottomsheet();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setStyle(STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog);  //Fa si che la bottomsheet si visualizza correttamente
        } catch (Exception e) {
            new ClsError().add_error(getContext(), "CommunityPostBottomsheet", "onCreate", e.getMessage(), 0, false, 3);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Window window = dialog.getWindow();
                if (window != null) {
                    //Questo codice colora la barra di navigazione con il colore primario del tema
                    DisplayMetrics metrics = new DisplayMetrics();
                    window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // Left without a colour, this first layer stays transparent and fills the
                    // window above the coloured layer.
                    GradientDrawable dimDrawable = new GradientDrawable();

                    GradientDrawable navigationBarDrawable = new GradientDrawable();
                    navigationBarDrawable.setShape(GradientDrawable.RECTANGLE);

                    // Night mode is read from ClsSettings each time the dialog is created, so a
                    // changed setting applies the next time the sheet opens.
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
                    // of 2000 the coloured rectangle starts at y=2000, so only window area beyond
                    // the display height is painted, while everything above shows the transparent
                    // first layer.
                    windowBackground.setLayerInsetTop(1, metrics.heightPixels);

                    window.setBackgroundDrawable(windowBackground);
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(getContext(), "CommunityPostBottomsheet", "onCreateDialog", e.getMessage(), 0,false,3);
        }
        // Returned even if colouring failed, so the sheet still opens on the default background.
        return dialog;
    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // Only STATE_HIDDEN ends the fragment; collapsing or dragging keeps it showing.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                try {
                    dismiss();  //Chiude la bottomsheet quando viene nascosta
                } catch (Exception e) {
                    new ClsError().add_error(getContext(), "CommunityPostBottomsheet", "onStateChanged", e.getMessage(), 0,false,3);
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
            View contentView = View.inflate(getContext(), R.layout.community_new_post_bottomsheet, null);  //Setto il content della bottomSheet
            dialog.setContentView(contentView);

            // The content's parent is the sheet container inside a CoordinatorLayout. If its
            // LayoutParams are of another type the cast throws, the catch below logs it, and no
            // click is wired.
            final CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
            CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
            // The hide callback is attached only when the container uses a BottomSheetBehavior;
            // otherwise hiding the sheet would not dismiss the fragment.
            if (behavior != null && behavior instanceof BottomSheetBehavior) {
                ((BottomSheetBehavior) behavior).addBottomSheetCallback(mBottomSheetBehaviorCallback);
            }

            //definisco le componenti del layout che userò
            TextView textview_text = (TextView)contentView.findViewById(R.id.textview_text);
            TextView textview_wallpapers = (TextView)contentView.findViewById(R.id.textview_wallpapers);
            TextView textview_ringtones = (TextView)contentView.findViewById(R.id.textview_ringtones);
            TextView textview_homescreen = (TextView)contentView.findViewById(R.id.textview_homescreen);

            textview_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The activity starts before dismiss. If startActivity throws, dismiss is
                        // skipped and the sheet stays open while the error is logged.
                        Intent intent = new Intent(getContext(), CommunityAddPost.class);
                        startActivity(intent);
                        CommunityPostBottomsheet.this.dismiss();
                    } catch (Exception e) {
                        new ClsError().add_error(getContext(),"CommunityPostBottomsheet", "onClick", e.getMessage(), 2, true, 0);
                    }
                }
            });
            textview_wallpapers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Same pattern for wallpaper upload: start the activity, then close the
                        // sheet.
                        Intent intent = new Intent(getContext(), WallpaperUploadActivity.class);
                        startActivity(intent);
                        CommunityPostBottomsheet.this.dismiss();
                    } catch (Exception e) {
                        new ClsError().add_error(getContext(),"CommunityPostBottomsheet", "onClick", e.getMessage(), 2, true, 0);
                    }
                }
            });
            textview_ringtones.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Same order for ringtone upload.
                        Intent intent = new Intent(getContext(), RingtonesUploadActivity.class);
                        startActivity(intent);
                        CommunityPostBottomsheet.this.dismiss();
                    } catch (Exception e) {
                        new ClsError().add_error(getContext(),"CommunityPostBottomsheet", "onClick", e.getMessage(), 2, true, 0);
                    }
                }
            });
            textview_homescreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Same order for homescreen upload; as with the others, no extras are
                        // passed to the started activity.
                        Intent intent = new Intent(getContext(), HomescreenUploadActivity.class);
                        startActivity(intent);
                        CommunityPostBottomsheet.this.dismiss();
                    } catch (Exception e) {
                        new ClsError().add_error(getContext(),"CommunityPostBottomsheet", "onClick", e.getMessage(), 2, true, 0);
                    }
                }
            });

        } catch (Exception e) {
            // Any failure during setup, such as a missing view id giving a null TextView, ends the
            // wiring early; listeners set before the failure remain.
            new ClsError().add_error(getContext(), "CommunityPostBottomsheet", "setupDialog", e.getMessage(), 0,false,3);
        }
    }
}
