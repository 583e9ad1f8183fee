/*
 * Shows a bottom sheet built from the community_add_message_bottomsheet layout and reacts to how
 * it is dragged. setupDialog inflates the layout into the dialog and attaches a callback to the
 * BottomSheetBehavior found on the content's parent. That callback dismisses the fragment once the
 * sheet is hidden and toggles a close button while the sheet slides.
 */
package com.garmera.creative.community;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garmera.creative.R;

public class CommunityAddMessageBottonsheet extends BottomSheetDialogFragment {

    private ImageView closeButton;

    public static CommunityAddMessageBottonsheet newInstance() {
        Bundle args = new Bundle();
        CommunityAddMessageBottonsheet fragment = new CommunityAddMessageBottonsheet();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        View view = View.inflate(getContext(), R.layout.community_add_message_bottomsheet, null);
        dialog.setContentView(view);

        // The inflated view's parent is the sheet container the dialog supplies, so this cast only
        // works after setContentView has run.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        if (behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                // Dismissing here removes the fragment when the sheet is swiped fully away,
                // instead of leaving an invisible dialog open.
                CommunityAddMessageBottonsheet.this.dismiss();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
            // Returns early while no close button view is held.
            if (closeButton == null) {
                return;
            }
            // slideOffset runs from 0 at the collapsed height to 1 when expanded, so 0.7 shows the
            // button and 0.3 hides it.
            if (slideOffset > 0.5) {
                closeButton.setVisibility(View.VISIBLE);
            } else {
                closeButton.setVisibility(View.GONE);
            }
        }
    };
}
