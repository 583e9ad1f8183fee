/*
 * Shows a wallpaper's action menu as a bottom sheet over the WallpaperCard host. It reads the
 * wallpaper, its author, the sign-in state and the helper utilities from that host. onCreate picks
 * a dark or light style from the host's night mode setting. setupDialog then inflates the menu,
 * hides the role-dependent entries, and shows each one only when the signed-in user's role or the
 * wallpaper's state allows it. Each entry calls a WallpaperCard method and then dismisses the
 * sheet, and a behavior callback closes the sheet once it is dragged hidden.
 */
package com.garmera.creative.wallpaper;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;

public class WallpaperCardBottomsheet extends BottomSheetDialogFragment {

    /**
     * Host activity, taken from the context in onCreate; every later method and error report
     * depends on it, so the fragment must be attached to a WallpaperCard.
     */
    private WallpaperCard wallpapercard;
    /**
     * Attached in setupDialog to the BottomSheetBehavior of the sheet's container.
     */
    private final BottomSheetBehavior.BottomSheetCallback bottomsheetcallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View view, int newState) {
            try {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    // Swiping the sheet fully down closes the fragment rather than leaving a
                    // hidden dialog open.
                    dismiss();
                } else {
                    //rimuove l'alone grigio che colora lo sfondo
                    view.setBackgroundColor(0);
                }
            } catch (Exception e) {
                new ClsError().add_error(wallpapercard, "WallpaperCardBottomsheet", "onStateChanged", e.getMessage(), 0, true, wallpapercard.activitystatus);
            }
        }
        @Override
        public void onSlide(@NonNull View view, float v) {
            try {
                //rimuove l'alone grigio che colora lo sfondo
                view.setBackgroundColor(0);
            } catch (Exception e) {
                new ClsError().add_error(wallpapercard, "WallpaperCardBottomsheet", "onSlide", e.getMessage(), 0, true, wallpapercard.activitystatus);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // requireContext throws if the fragment is not attached, and the cast throws if the
            // host is not a WallpaperCard.
            wallpapercard = (WallpaperCard) requireContext();
            // setStyle only takes effect when called before the dialog is created, which is why it
            // runs in onCreate.
            if (wallpapercard.settings.get_nightmode()) {
                setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Dark);
            } else {
                setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Light);
            }
        } catch (Exception e) {
            new ClsError().add_error(wallpapercard, "WallpaperCardBottomsheet", "onCreate", e.getMessage(), 0, true, wallpapercard.activitystatus);
        }
    }

    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        try {
            // The menu is built only for a wallpaper whose id passes check_wallpaperid; otherwise
            // the sheet is dismissed with no content.
            if (wallpapercard.wallpaperutility.check_wallpaperid(wallpapercard.wallpaper)) {
                View v = View.inflate(wallpapercard, R.layout.wallpaper_card_bottomsheet, null);
                dialog.setContentView(v);
                // After setContentView, the inflated view's parent is the sheet container inside
                // the CoordinatorLayout, and that container's layout params carry the
                // BottomSheetBehavior.
                final CoordinatorLayout.Behavior<View> behavior = ((CoordinatorLayout.LayoutParams) ((View)v.getParent()).getLayoutParams()).getBehavior();
                // The instanceof test also fails for a null behavior, so in that case the callback
                // is simply not registered.
                if (behavior instanceof BottomSheetBehavior) {
                    ((BottomSheetBehavior) behavior).addBottomSheetCallback(bottomsheetcallback);
                }
                final TextView textviewapprove = v.findViewById(R.id.textviewapprove_wallpapercardbottomsheet);
                final TextView textviewenabledownload = v.findViewById(R.id.textviewenabledownload_wallpapercardbottomsheet);
                final TextView textviewdisabledownload = v.findViewById(R.id.textviewdisabledownload_wallpapercardbottomsheet);
                final TextView textviewedit = v.findViewById(R.id.textviewedit_wallpapercardbottomsheet);
                final TextView textviewcopy = v.findViewById(R.id.textviewcopy_wallpapercardbottomsheet);
                final TextView textviewremove = v.findViewById(R.id.textviewremove_wallpapercardbottomsheet);
                final TextView textviewcopylink = v.findViewById(R.id.textviewcopylink_wallpapercardbottomsheet);
                final TextView textviewshareexternal = v.findViewById(R.id.textviewshareexternal_wallpapercardbottomsheet);
                final TextView textviewreport = v.findViewById(R.id.textviewreport_wallpapercardbottomsheet);
                // Seven role- or state-dependent entries start hidden; copy link and external
                // share are not touched and keep the visibility the layout gives them.
                textviewapprove.setVisibility(View.GONE);
                textviewenabledownload.setVisibility(View.GONE);
                textviewdisabledownload.setVisibility(View.GONE);
                textviewedit.setVisibility(View.GONE);
                textviewcopy.setVisibility(View.GONE);
                textviewremove.setVisibility(View.GONE);
                textviewreport.setVisibility(View.GONE);
                // Approve, the download toggles, edit and remove can only be shown to a signed-in
                // user.
                if (wallpapercard.signin.is_signedin()) {
                    // Approve needs a wallpaper still waiting for approval and a moderator or
                    // admin.
                    if (wallpapercard.wallpaper.is_tobeapproved() && (wallpapercard.signin.is_moderator() || wallpapercard.signin.is_admin())) {
                        textviewapprove.setVisibility(View.VISIBLE);
                    }
                    if (wallpapercard.signin.is_moderator() || wallpapercard.signin.is_admin()) {
                        // Only one of the two download entries is shown, the one that flips the
                        // current state: with downloads enabled, the disable entry appears.
                        if (wallpapercard.wallpaper.get_downloadenabled()) {
                            textviewdisabledownload.setVisibility(View.VISIBLE);
                        } else {
                            textviewenabledownload.setVisibility(View.VISIBLE);
                        }
                    }
                    // Edit and remove need a valid author plus one of three conditions: the author
                    // is the signed-in user, the user is an admin, or a moderator's authorization
                    // is strictly higher than the author's. For example, a moderator at 3 over an
                    // author at 2 qualifies, but equal levels do not.
                    if (wallpapercard.userutility.check_userid(wallpapercard.user) && (wallpapercard.user.is_signinuser() || wallpapercard.signin.is_admin() ||
                            (wallpapercard.signin.is_moderator() && (wallpapercard.signin.get_authorization() > wallpapercard.user.get_authorization())))) {
                        textviewedit.setVisibility(View.VISIBLE);
                        textviewremove.setVisibility(View.VISIBLE);
                    }
                }
                // Copy text appears for anyone, signed in or not, when the wallpaper has non-null,
                // non-empty text.
                if (wallpapercard.wallpaper.get_text() != null && !wallpapercard.wallpaper.get_text().isEmpty()) {
                    textviewcopy.setVisibility(View.VISIBLE);
                }
                // Report appears on approved wallpapers whose author fails check_userid or is not
                // the signed-in user, so people cannot report their own wallpaper.
                if (wallpapercard.wallpaper.is_approved() && (!wallpapercard.userutility.check_userid(wallpapercard.user) ||
                        (wallpapercard.userutility.check_userid(wallpapercard.user) && !wallpapercard.user.is_signinuser()))) {
                    textviewreport.setVisibility(View.VISIBLE);
                }
                // Each listener runs the host action before dismiss; if the action throws, the
                // error is reported with 2 as its level argument and dismiss is skipped, so the
                // sheet stays open.
                textviewapprove.setOnClickListener(view -> {
                    try {
                        wallpapercard.initialize_approvewallpaper();
                        dismiss();
                    } catch (Exception e) {
                        new ClsError().add_error(wallpapercard, "WallpaperCardBottomsheet", "onClick", e.getMessage(), 2, true, wallpapercard.activitystatus);
                    }
                });
                textviewenabledownload.setOnClickListener(view -> {
                    try {
                        // true enables downloads; the disable entry below passes false.
                        wallpapercard.initialize_updatedownloadenabledwallpaper(true);
                        dismiss();
                    } catch (Exception e) {
                        new ClsError().add_error(wallpapercard, "WallpaperCardBottomsheet", "onClick", e.getMessage(), 2, true, wallpapercard.activitystatus);
                    }
                });
                textviewdisabledownload.setOnClickListener(view -> {
                    try {
                        wallpapercard.initialize_updatedownloadenabledwallpaper(false);
                        dismiss();
                    } catch (Exception e) {
                        new ClsError().add_error(wallpapercard, "WallpaperCardBottomsheet", "onClick", e.getMessage(), 2, true, wallpapercard.activitystatus);
                    }
                });
                textviewedit.setOnClickListener(view -> {
                    try {
                        wallpapercard.edit_wallpaper();
                        dismiss();
                    } catch (Exception e) {
                        new ClsError().add_error(wallpapercard, "WallpaperCardBottomsheet", "onClick", e.getMessage(), 2, true, wallpapercard.activitystatus);
                    }
                });
                textviewcopy.setOnClickListener(view -> {
                    try {
                        wallpapercard.copy_textwallpaper();
                        dismiss();
                    } catch (Exception e) {
                        new ClsError().add_error(wallpapercard, "WallpaperCardBottomsheet", "onClick", e.getMessage(), 2, true, wallpapercard.activitystatus);
                    }
                });
                textviewremove.setOnClickListener(view -> {
                    try {
                        wallpapercard.initialize_removewallpaper();
                        dismiss();
                    } catch (Exception e) {
                        new ClsError().add_error(wallpapercard, "WallpaperCardBottomsheet", "onClick", e.getMessage(), 2, true, wallpapercard.activitystatus);
                    }
                });
                textviewcopylink.setOnClickListener(view -> {
                    try {
                        wallpapercard.copy_linkwallpaper();
                        dismiss();
                    } catch (Exception e) {
                        new ClsError().add_error(wallpapercard, "WallpaperCardBottomsheet", "onClick", e.getMessage(), 2, true, wallpapercard.activitystatus);
                    }
                });
                textviewshareexternal.setOnClickListener(view -> {
                    try {
                        wallpapercard.initialize_downloadshareexternalwallpaper(2);
                        dismiss();
                    } catch (Exception e) {
                        new ClsError().add_error(wallpapercard, "WallpaperCardBottomsheet", "onClick", e.getMessage(), 2, true, wallpapercard.activitystatus);
                    }
                });
                textviewreport.setOnClickListener(view -> {
                    try {
                        wallpapercard.report_wallpaper();
                        dismiss();
                    } catch (Exception e) {
                        new ClsError().add_error(wallpapercard, "WallpaperCardBottomsheet", "onClick", e.getMessage(), 2, true, wallpapercard.activitystatus);
                    }
                });
            } else {
                dismiss();
            }
        } catch (Exception e) {
            // Setup errors are reported with 0 as the level argument, unlike the 2 used by the
            // click handlers.
            new ClsError().add_error(wallpapercard, "WallpaperCardBottomsheet", "setupDialog", e.getMessage(), 0, true, wallpapercard.activitystatus);
        }
    }

}
