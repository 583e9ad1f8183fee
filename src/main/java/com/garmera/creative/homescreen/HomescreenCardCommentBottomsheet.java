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
import com.garmera.creative.cls.comment.ClsComment;

/**
 * Action sheet for a single comment on a HomescreenCard, offering copy, remove and report. It can
 * only be hosted by a HomescreenCard.
 */
public class HomescreenCardCommentBottomsheet extends BottomSheetDialogFragment {

    private HomescreenCard homescreencard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{

            // The host context is cast straight to HomescreenCard. Every later step reads
            // settings, sign-in state and utilities from it.
            homescreencard = (HomescreenCard) requireContext();

            // setStyle has to run here, before the dialog is built, or the night or day theme is
            // not applied.
            if (homescreencard.settings.get_nightmode()) {
                setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Dark);
            } else {
                setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Light);
            }

        }catch (Exception e){
            new ClsError().add_error(homescreencard, "HomescreenCardCommentBottomsheet", "onCreate", e.getMessage(),  0, true, homescreencard.activitystatus);
        }
    }

    @Override
    public void setupDialog(final Dialog dialog, final int style) {
        super.setupDialog(dialog, style);

        try{

            Bundle bundle = getArguments();

            if(bundle != null){

                // The row index is passed back so the card can drop the matching item when the
                // comment is removed.
                int position = bundle.getInt("position");
                final ClsComment comment = homescreencard.commentutility.get_commentbundle(bundle, homescreencard.signin, "homescreen");

                View contentView = View.inflate(homescreencard, R.layout.forum_comment_bottomsheet, null);
                dialog.setContentView(contentView);

                // The content view's parent is the bottom-sheet container inside a
                // CoordinatorLayout. Its behavior is the hook for the hide-to-dismiss callback.
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
                CoordinatorLayout.Behavior behavior = params.getBehavior();

                if( behavior instanceof BottomSheetBehavior ) {
                    ((BottomSheetBehavior) behavior).addBottomSheetCallback(bottomsheetcallback);
                }

                final TextView textviewcopytext = (TextView) contentView.findViewById(R.id.text_copytext);
                final TextView textviewremove = (TextView) contentView.findViewById(R.id.text_remove);
                TextView textviewreport = (TextView) contentView.findViewById(R.id.text_report);

                // Copy is offered only when there is some text. Null and empty text both hide it.
                if(comment.get_text() != null && !comment.get_text().isEmpty())
                    textviewcopytext.setVisibility(View.VISIBLE);
                else
                    textviewcopytext.setVisibility(View.GONE);

                // Remove needs a valid comment id, a valid author id and a signed-in user. That
                // user must be the author, an admin, or a moderator with strictly higher
                // authorization than the author. Example: a moderator at level 2 may remove a
                // level-1 author's comment, but not a level-2 author's.
                if(homescreencard.commentutility.check_commentid(comment)  && homescreencard.userutility.check_userid(comment.get_user())){
                    if(homescreencard.signin.is_signedin()){
                        if(comment.get_user().is_signinuser() || homescreencard.signin.is_admin() || (homescreencard.signin.is_moderator() && homescreencard.signin.get_authorization() > comment.get_user().get_authorization()))
                            textviewremove.setVisibility(View.VISIBLE);
                        else
                            textviewremove.setVisibility(View.GONE);
                    }else{
                        textviewremove.setVisibility(View.GONE);
                    }
                }else{
                    textviewremove.setVisibility(View.GONE);
                }

                // Users cannot report their own comments.
                if(homescreencard.commentutility.check_commentid(comment) && !comment.get_user().is_signinuser())
                    textviewreport.setVisibility(View.VISIBLE);
                else
                    textviewreport.setVisibility(View.GONE);

                // The sheet closes only after the action returns. If the action throws, the sheet
                // stays open.
                textviewcopytext.setOnClickListener(v -> {
                    try{
                        homescreencard.copy_textcomment(comment);

                        dismiss();
                    }catch (Exception e){
                        new ClsError().add_error(homescreencard, "HomescreenCardCommentBottomsheet", "onClick", e.getMessage(),  2, true, homescreencard.activitystatus);
                    }
                });

                textviewremove.setOnClickListener(v -> {
                    try{
                        homescreencard.initialize_removecomment(position, comment);

                        dismiss();
                    }catch (Exception e){
                        new ClsError().add_error(homescreencard, "HomescreenCardCommentBottomsheet", "onClick", e.getMessage(),  2, true, homescreencard.activitystatus);
                    }
                });

                textviewreport.setOnClickListener(v -> {
                    try{
                        homescreencard.report_comment(comment);

                        dismiss();
                    }catch (Exception e){
                        new ClsError().add_error(homescreencard, "HomescreenCardCommentBottomsheet", "onClick", e.getMessage(),  2, true, homescreencard.activitystatus);
                    }
                });
            }else{
                dismiss();
            }

        }catch (Exception e){
            new ClsError().add_error(homescreencard, "HomescreenCardCommentBottomsheet", "setupDialog", e.getMessage(),  0, true, homescreencard.activitystatus);
        }
    }

    /**
     * A swipe down to hidden dismisses the fragment. On every other state change and on every
     * slide, the sheet container's background is reset to transparent.
     */
    private final BottomSheetBehavior.BottomSheetCallback bottomsheetcallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(final View bottomSheet, int newState) {

            try{

                if(newState == BottomSheetBehavior.STATE_HIDDEN){
                    dismiss();
                }else{
                    bottomSheet.setBackgroundColor(Color.TRANSPARENT);
                }

            }catch (Exception e){
                new ClsError().add_error(homescreencard, "HomescreenCardCommentBottomsheet", "onStateChanged", e.getMessage(),  0, true, homescreencard.activitystatus);
            }
        }

        @Override
        public void onSlide(final View view, final float v) {

            try{

                view.setBackgroundColor(Color.TRANSPARENT);

            }catch (Exception e){
                new ClsError().add_error(homescreencard, "HomescreenCardCommentBottomsheet", "onSlide", e.getMessage(),  0, true, homescreencard.activitystatus);
            }
        }
    };
}
