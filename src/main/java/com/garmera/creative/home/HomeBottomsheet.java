/*
 * Shows a modal bottom sheet with four upload shortcuts: a new community post, a wallpaper, a
 * ringtone and a homescreen. onCreate takes the HomeActivity from the fragment's context, and
 * later steps read that field for settings, theming and the shared open counter, so onCreate must
 * run first, as the fragment lifecycle ensures. onCreateDialog layers a surface-colored window
 * background on API 23 and up. setupDialog inflates the content, wires each shortcut and hooks a
 * callback that dismisses the sheet once it is dragged hidden. Each shortcut starts its activity,
 * increments the counter and then dismisses.
 */
package com.garmera.creative.home;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.community.CommunityAddPost;
import com.garmera.creative.homescreen.HomescreenUploadActivity;
import com.garmera.creative.ringtones.RingtonesUploadActivity;
import com.garmera.creative.wallpaper.WallpaperUploadActivity;

import java.util.Objects;

public class HomeBottomsheet extends BottomSheetDialogFragment {

    private HomeActivity homeactivity;

    /**
     * Factory that attaches an empty arguments Bundle; nothing in this class reads arguments.
     */
    public static HomeBottomsheet newInstance() {

        Bundle args = new Bundle();

        HomeBottomsheet fragment = new HomeBottomsheet();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // The host context is cast to HomeActivity, so the sheet can only be shown from that
            // activity. requireNonNull throws when the fragment has no context.
            homeactivity = (HomeActivity) Objects.requireNonNull(getContext());
            // setStyle has to be called before the dialog is built, which is why it sits in
            // onCreate.
            setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog);
        }
        catch(Exception e){
            new ClsError().add_error(homeactivity, "HomeBottomsheet", "onCreate", e.getMessage(), 0, true, homeactivity.activitystatus);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        try{
            // Limited to API 23 and up because LayerDrawable.setLayerInsetTop exists from that
            // level.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                Window window = dialog.getWindow();
                if(window != null){
                    DisplayMetrics metrics = new DisplayMetrics();

                    // Fills metrics with the display size in pixels; heightPixels is used below as
                    // an inset.
                    window.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    // dim has no color set, so layer 0 is an empty layer.
                    GradientDrawable dim = new GradientDrawable();
                    final GradientDrawable background = new GradientDrawable ();
                    background.setShape(GradientDrawable.RECTANGLE);
                    // The activity's night mode setting chooses between the dark and light surface
                    // colors.
                    if(homeactivity.settings.get_nightmode()){
                        background.setColor(ContextCompat.getColor(homeactivity, R.color.colorSurfaceDark));
                    }
                    else{
                        background.setColor(ContextCompat.getColor(homeactivity, R.color.colorSurface));
                    }

                    Drawable[] layers = {dim, background};
                    LayerDrawable windowBackground = new LayerDrawable(layers);
                    // Layer 1 is pushed down by the full display height. On a 2400-pixel-tall
                    // display its top edge sits at y=2400, so the colored rectangle covers only
                    // window area below that line.
                    windowBackground.setLayerInsetTop(1, metrics.heightPixels);
                    window.setBackgroundDrawable(windowBackground);
                }
            }
        }
        catch(Exception e){
            new ClsError().add_error(homeactivity, "HomeBottomsheet", "onCreateDialog", e.getMessage(), 0, true, homeactivity.activitystatus);
        }
        // Returned even when the styling step throws, so the sheet still shows, just with the
        // default background.
        return dialog;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        try{
            // Inflated with a null parent because setContentView attaches it to the dialog.
            @SuppressLint("InflateParams") View view = View.inflate(homeactivity, R.layout.home_bottomsheet, null);
            dialog.setContentView(view);

            // After setContentView, the view's parent is the sheet container inside a
            // CoordinatorLayout. If that container's behavior is a BottomSheetBehavior, it gets
            // the hide-to-dismiss callback.
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
            CoordinatorLayout.Behavior behavior = params.getBehavior();
            if (behavior instanceof BottomSheetBehavior){
                ((BottomSheetBehavior) behavior).addBottomSheetCallback(bottomsheetcallback);
            }

            TextView textviewpost = view.findViewById(R.id.textview_post);
            TextView textviewwallpapers = view.findViewById(R.id.textview_wallpapers);
            TextView textviewringtones = view.findViewById(R.id.textview_ringtones);
            TextView textviewhomescreens = view.findViewById(R.id.textview_homescreens);

            // Each shortcut runs the same sequence: start the activity, increment the home
            // counter, then dismiss. If startActivity throws, the catch skips the rest, so the
            // counter is unchanged and the sheet stays open.
            textviewpost.setOnClickListener(view1 -> {
                try{
                    Intent createpost = new Intent(homeactivity, CommunityAddPost.class);
                    startActivity(createpost);

                    homeactivity.homecounter.set_opencount(homeactivity.homecounter.get_opencount() + 1);

                    dismiss();
                }
                catch (Exception e){
                    new ClsError().add_error(homeactivity, "HomeBottomsheet", "onClick", e.getMessage(), 2, true, homeactivity.activitystatus);
                }
            });

            textviewwallpapers.setOnClickListener(v -> {
                try{
                    Intent uploadwallpaper = new Intent(homeactivity, WallpaperUploadActivity.class);
                    startActivity(uploadwallpaper);

                    homeactivity.homecounter.set_opencount(homeactivity.homecounter.get_opencount() + 1);

                    dismiss();
                }
                catch (Exception e){
                    new ClsError().add_error(homeactivity, "HomeBottomsheet", "onClick", e.getMessage(), 2, true, homeactivity.activitystatus);
                }
            });

            textviewringtones.setOnClickListener(v -> {
                try{
                    Intent uploadringtone = new Intent(homeactivity, RingtonesUploadActivity.class);
                    startActivity(uploadringtone);

                    homeactivity.homecounter.set_opencount(homeactivity.homecounter.get_opencount() + 1);

                    dismiss();
                }
                catch (Exception e){
                    new ClsError().add_error(homeactivity, "HomeBottomsheet", "onClick", e.getMessage(), 2, true, homeactivity.activitystatus);
                }
            });

            textviewhomescreens.setOnClickListener(v -> {
                try{
                    Intent uploadhomescreen = new Intent(homeactivity, HomescreenUploadActivity.class);
                    startActivity(uploadhomescreen);

                    homeactivity.homecounter.set_opencount(homeactivity.homecounter.get_opencount() + 1);

                    dismiss();
                }
                catch (Exception e){
                    new ClsError().add_error(homeactivity, "HomeBottomsheet", "onClick", e.getMessage(), 2, true, homeactivity.activitystatus);
                }
            });
        }
        catch(Exception e){
            new ClsError().add_error(homeactivity, "HomeBottomsheet", "setupDialog", e.getMessage(), 0, true, homeactivity.activitystatus);
        }
    }

    /**
     * Field initializers run at construction, so this callback exists before setupDialog registers
     * it.
     */
    private final BottomSheetBehavior.BottomSheetCallback bottomsheetcallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Only the hidden state is handled: a sheet swiped fully away is dismissed, which
            // removes the fragment.
            if (newState == BottomSheetBehavior.STATE_HIDDEN){
                try{
                    dismiss();
                }
                catch (Exception e){
                    new ClsError().add_error(homeactivity, "HomeBottomsheet", "onStateChanged", e.getMessage(), 0, true, homeactivity.activitystatus);
                }
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {


        }
    };
}
