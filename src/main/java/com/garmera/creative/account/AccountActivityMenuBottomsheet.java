/*
 * A bottom sheet menu for AccountActivity, whose methods run in fragment lifecycle order. onCreate
 * stores the host activity and sets the sheet style. onCreateDialog paints the window background
 * with a night-mode-aware surface color. setupDialog inflates the menu, shows the edit, copy-link
 * and share rows only when signed in, and wires each row to an action followed by dismiss. A
 * callback on the sheet behavior dismisses the fragment once the sheet is hidden, and each step
 * reports exceptions through ClsError with the activity's status.
 */
package com.garmera.creative.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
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
import com.garmera.creative.cls.ClsError;

import java.util.Objects;

public class AccountActivityMenuBottomsheet extends BottomSheetDialogFragment {

    /**
     * Set in onCreate and read by every later method, listener and the callback for settings,
     * sign-in state, activitystatus and the share and copy actions, so all of them rely on
     * onCreate having run first.
     */
    private AccountActivity accountactivity;

    /**
     * Attaches an empty arguments Bundle, so every instance starts the same and carries no
     * parameters.
     */
    public static AccountActivityMenuBottomsheet newInstance() {

        Bundle bundle = new Bundle();

        AccountActivityMenuBottomsheet fragment = new AccountActivityMenuBottomsheet();
        fragment.setArguments(bundle);

        return fragment;

    }

    @Override
    public void onCreate (Bundle savedinstancestate) {

        super.onCreate(savedinstancestate);

        try {

            // The cast throws if the fragment is hosted by any other context, and requireNonNull
            // throws if it is not attached; either case goes to the catch below.
            this.accountactivity = (AccountActivity) Objects.requireNonNull(getContext());

            // DialogFragment applies a style only when it is set before the dialog is created,
            // which is why this runs here rather than in onCreateDialog.
            setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog);

        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountActivityMenuBottomsheet", "onCreate", e.getMessage(), 0, true, accountactivity.activitystatus);
        }

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        try {

            // The version check guards setLayerInsetTop, which LayerDrawable offers only from API
            // 23; older devices keep the default window background.
            if (Build.VERSION.SDK_INT >= 23 ) {

                Window window = dialog.getWindow();
                if (window != null) {

                    DisplayMetrics metrics = new DisplayMetrics();
                    window.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    // Layer 0 is an empty GradientDrawable with no color, so it fills the window
                    // but draws nothing.
                    GradientDrawable dimDrawable = new GradientDrawable();
                    GradientDrawable navigationBarDrawable = new GradientDrawable();
                    navigationBarDrawable.setShape(GradientDrawable.RECTANGLE);

                    if (accountactivity.settings.get_nightmode()) { navigationBarDrawable.setColor(ContextCompat.getColor(accountactivity, R.color.colorSurfaceDark)); }
                    else { navigationBarDrawable.setColor(ContextCompat.getColor(accountactivity, R.color.colorSurface)); }


                    Drawable[] layers = {dimDrawable, navigationBarDrawable};
                    LayerDrawable layerDrawable = new LayerDrawable(layers);

                    //LayerDrawable index 0 is fading
                    // LayerDrawable index 1 is color
                    layerDrawable.setLayerInsetTop(1, metrics.heightPixels);
                    window.setBackgroundDrawable(layerDrawable);

                }

            }

        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountActivityMenuBottomsheet", "onCreateDialog", e.getMessage(), 0, true, accountactivity.activitystatus);
        }

        // The dialog is returned even if styling failed, so the sheet still opens with its default
        // background.
        return dialog;

    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        try {

            // The view is inflated without a parent, and setContentView then places it inside the
            // sheet container, whose layout params carry the behavior read next.
            View contentView = View.inflate(accountactivity, R.layout.account_activity_bottomsheet, null);
            dialog.setContentView(contentView);
            // The cast assumes the container is a CoordinatorLayout child; if it is not, the
            // exception is caught and the rows below get no listeners.
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
            CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
            if( behavior instanceof BottomSheetBehavior) { ((BottomSheetBehavior) behavior).addBottomSheetCallback(bottomsheetcallback); }

            TextView textedit = contentView.findViewById(R.id.text_edit);
            TextView textcopylink = contentView.findViewById(R.id.text_copylink);
            TextView textshare = contentView.findViewById(R.id.text_share);
            TextView textprivacy = contentView.findViewById(R.id.text_privacy);
            TextView textterms = contentView.findViewById(R.id.text_terms);

            // Only these three rows depend on sign-in state; privacy and terms are shown in both
            // cases.
            if (accountactivity.signin.get_signedin()) {

                textedit.setVisibility(View.VISIBLE);
                textcopylink.setVisibility(View.VISIBLE);
                textshare.setVisibility(View.VISIBLE);

            } else {

                textedit.setVisibility(View.GONE);
                textcopylink.setVisibility(View.GONE);
                textshare.setVisibility(View.GONE);

            }

            textedit.setOnClickListener(v -> {

                try {

                    Intent intent = new Intent(getContext(), AccountEditActivity.class);
                    startActivity(intent);

                    // Each row dismisses only after its action succeeds, so if the action throws,
                    // the sheet stays open and the error is logged instead.
                    dismiss();

                } catch (Exception e) {
                    new ClsError().add_error(accountactivity, "AccountActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, accountactivity.activitystatus);
                }

            });

            textcopylink.setOnClickListener(v -> {

                try {

                    accountactivity.copy_linkaccount();

                    dismiss();

                } catch (Exception e) {
                    new ClsError().add_error(accountactivity, "AccountActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, accountactivity.activitystatus);
                }

            });

            textshare.setOnClickListener(v -> {

                try {

                    accountactivity.inizialize_shareexternalaccount();

                    dismiss();

                } catch (Exception e) {
                    new ClsError().add_error(accountactivity, "AccountActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, accountactivity.activitystatus);
                }

            });

            textprivacy.setOnClickListener(v -> {

                try {

                    // This hands the page to whichever app handles ACTION_VIEW. If none exists,
                    // startActivity throws, the catch logs it, and dismiss is skipped.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.appmaker.example/app/privacy-policy"));
                    accountactivity.startActivity(intent);

                    dismiss();

                } catch (Exception e) {
                    new ClsError().add_error(accountactivity, "AccountActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, accountactivity.activitystatus);
                }

            });

            textterms.setOnClickListener(v -> {

                try {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.appmaker.example/app/app-terms-of-service"));
                    accountactivity.startActivity(intent);

                    dismiss();

                } catch (Exception e) {
                    new ClsError().add_error(accountactivity, "AccountActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, accountactivity.activitystatus);
                }

            });

        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountActivityMenuBottomsheet", "setupDialog", e.getMessage(), 0, true, accountactivity.activitystatus);
        }

    }

    /**
     * This field is built when the fragment is constructed, so it already exists when setupDialog
     * registers it with the behavior.
     */
    private final BottomSheetBehavior.BottomSheetCallback bottomsheetcallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {

            // Only the hidden state reacts, so dragging or settling the sheet does nothing, while
            // swiping it fully away closes the fragment as well.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {

                try {

                    dismiss();

                } catch (Exception e) {
                    new ClsError().add_error(accountactivity, "AccountActivityMenuBottomsheet", "onStateChanged", e.getMessage(), 0, true, accountactivity.activitystatus);
                }

            }

        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) { }
    };

}
