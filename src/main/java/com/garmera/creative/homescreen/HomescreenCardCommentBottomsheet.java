/*
 * Shows a bottom sheet with copy, remove and report actions for one comment on a homescreen card.
 * onCreate picks a dark or light theme from the host's settings. setupDialog then rebuilds the
 * comment from the fragment arguments, inflates the layout, shows each action only when its rule
 * holds, and wires each click to a host method followed by dismiss. A behavior callback keeps the
 * sheet background transparent and dismisses the sheet once it is hidden. Exceptions are passed to
 * ClsError instead of propagating.
 */
package com.garmera.creative.homescreen;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import comment.Comment;

public class HomescreenCardCommentBottomsheet extends BottomSheetDialogFragment {

    /**
     * Host activity, cast from the context in onCreate; setupDialog, the click handlers and the
     * sheet callback all read it, so onCreate must assign it first.
     */
    private HomescreenCard homescreencard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{

            // The cast requires the fragment to be hosted by a HomescreenCard; requireContext also
            // requires the fragment to be attached.
            homescreencard = (HomescreenCard) requireContext();

            // setStyle only takes effect before the dialog is built, which is why the theme is
            // chosen here rather than in setupDialog.
            if (homescreencard.settings.isDarkMode()) {
                setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Dark);
            } else {
                setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Light);
            }

        }catch (Exception e){
            new ClsError().add_error(homescreencard, "HomescreenCardCommentBottomsheet", "onCreate", e.getMessage(),  0, true, homescreencard.homescreenId);
        }
    }

    @Override
    public void setupDialog(final Dialog dialog, final int style) {
        super.setupDialog(dialog, style);

        try{

            Bundle bundle = getArguments();

            // Without arguments there is no comment to act on, so the sheet dismisses itself in
            // the else branch.
            if(bundle != null){

                // Bundle.getInt yields 0 when the key is absent; this index is handed to
                // initializeRemoveComment unchanged.
                int position = bundle.getInt("position");
                final Comment comment = homescreencard.commentConverter.fromBundle(bundle, homescreencard.session, "homescreen");

                View contentView = View.inflate(homescreencard, R.layout.forum_comment_bottomsheet, null);
                dialog.setContentView(contentView);

                // The inflated view's parent is the sheet container inside the dialog's
                // CoordinatorLayout, so its layout params carry the BottomSheetBehavior; this
                // lookup only works after setContentView.
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
                CoordinatorLayout.Behavior behavior = params.getBehavior();

                // The instanceof test also covers a null behavior, in which case no callback is
                // attached.
                if( behavior instanceof BottomSheetBehavior ) {
                    ((BottomSheetBehavior) behavior).addBottomSheetCallback(bottomsheetcallback);
                }

                final TextView textviewcopytext = (TextView) contentView.findViewById(R.id.text_copytext);
                final TextView textviewremove = (TextView) contentView.findViewById(R.id.text_remove);
                TextView textviewreport = (TextView) contentView.findViewById(R.id.text_report);

                // Copy is offered only for non-null, non-empty text.
                if(comment.getText() != null && !comment.getText().isEmpty())
                    textviewcopytext.setVisibility(View.VISIBLE);
                else
                    textviewcopytext.setVisibility(View.GONE);

                // Remove requires a valid comment whose author has an id and a signed-in session.
                // It is then shown to the author, to an admin, or to a moderator whose
                // authorization is strictly higher: a moderator at 3 sees it on an author at 2,
                // but not on one at 3.
                if(homescreencard.commentConverter.isValid(comment)  && homescreencard.userHelper.hasId(comment.getAuthor())){
                    if(homescreencard.session.isSignedIn()){
                        if(comment.getAuthor().isSignedInUser() || homescreencard.session.isAdmin() || (homescreencard.session.isModerator() && homescreencard.session.getAuthorization() > comment.getAuthor().getAuthorization()))
                            textviewremove.setVisibility(View.VISIBLE);
                        else
                            textviewremove.setVisibility(View.GONE);
                    }else{
                        textviewremove.setVisibility(View.GONE);
                    }
                }else{
                    textviewremove.setVisibility(View.GONE);
                }

                // Report is offered on any valid comment not written by the signed-in user.
                if(homescreencard.commentConverter.isValid(comment) && !comment.getAuthor().isSignedInUser())
                    textviewreport.setVisibility(View.VISIBLE);
                else
                    textviewreport.setVisibility(View.GONE);

                // Each action runs the host method first and dismisses only if that succeeds; on
                // an exception the sheet stays open and the error is logged with level 2.
                textviewcopytext.setOnClickListener(v -> {
                    try{
                        homescreencard.copyTextComment(comment);

                        dismiss();
                    }catch (Exception e){
                        new ClsError().add_error(homescreencard, "HomescreenCardCommentBottomsheet", "onClick", e.getMessage(),  2, true, homescreencard.homescreenId);
                    }
                });

                textviewremove.setOnClickListener(v -> {
                    try{
                        homescreencard.initializeRemoveComment(position, comment);

                        dismiss();
                    }catch (Exception e){
                        new ClsError().add_error(homescreencard, "HomescreenCardCommentBottomsheet", "onClick", e.getMessage(),  2, true, homescreencard.homescreenId);
                    }
                });

                textviewreport.setOnClickListener(v -> {
                    try{
                        homescreencard.reportComment(comment);

                        dismiss();
                    }catch (Exception e){
                        new ClsError().add_error(homescreencard, "HomescreenCardCommentBottomsheet", "onClick", e.getMessage(),  2, true, homescreencard.homescreenId);
                    }
                });
            }else{
                dismiss();
            }

        }catch (Exception e){
            new ClsError().add_error(homescreencard, "HomescreenCardCommentBottomsheet", "setupDialog", e.getMessage(),  0, true, homescreencard.homescreenId);
        }
    }

    private final BottomSheetBehavior.BottomSheetCallback bottomsheetcallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(final View bottomSheet, int newState) {

            try{

                // Once the sheet is swiped fully away it is dismissed, so the fragment does not
                // linger behind a hidden sheet; every other state re-clears the background.
                if(newState == BottomSheetBehavior.STATE_HIDDEN){
                    dismiss();
                }else{
                    bottomSheet.setBackgroundColor(Color.TRANSPARENT);
                }

            }catch (Exception e){
                new ClsError().add_error(homescreencard, "HomescreenCardCommentBottomsheet", "onStateChanged", e.getMessage(),  0, true, homescreencard.homescreenId);
            }
        }

        @Override
        public void onSlide(final View view, final float v) {

            try{

                // The background is reset on every slide step, so it stays transparent while the
                // user drags.
                view.setBackgroundColor(Color.TRANSPARENT);

            }catch (Exception e){
                new ClsError().add_error(homescreencard, "HomescreenCardCommentBottomsheet", "onSlide", e.getMessage(),  0, true, homescreencard.homescreenId);
            }
        }
    };
}
