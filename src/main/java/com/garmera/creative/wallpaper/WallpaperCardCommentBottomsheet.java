/*
 * Offers copy, remove and report actions for one comment on the wallpaper card screen, showing
 * only the actions that the comment and the signed-in user allow. onCreate takes the hosting
 * WallpaperCard and picks a dark or light sheet theme from its night-mode setting. setupDialog
 * then rebuilds the comment from the fragment arguments, inflates the layout, decides each
 * action's visibility and wires clicks that hand the comment back to WallpaperCard before
 * dismissing. A callback on the sheet's behavior keeps its background transparent and dismisses
 * the fragment once the sheet is hidden.
 */
package com.garmera.creative.wallpaper;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.comment.ClsComment;

public class WallpaperCardCommentBottomsheet extends BottomSheetDialogFragment {

    //- Bottom sheet which appears if you click on the more buttons for each comment.

    private WallpaperCard wallpapercard;

    @Override
    public void onCreate(Bundle savedinstancestate){

        super.onCreate(savedinstancestate);

        try
        {

            // Every later step reads settings, utilities and sign-in state through this field, and
            // onCreate runs before setupDialog, so the field is set by the time the dialog is
            // built.
            wallpapercard = (WallpaperCard) requireContext();

            // setStyle only takes effect before the dialog is created, which is why the theme is
            // chosen here rather than in setupDialog.
            if(wallpapercard.settings.get_nightmode()) { setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Dark); }
            else { setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Light); }

        } //Try End
        catch (Exception e)
        {

            new ClsError().add_error(wallpapercard, "WallpaperCardCommentBottomsheet", "onCreate", e.getMessage(), 0, true, wallpapercard.activitystatus);

        } //Catch End

    } //onCreate End

    @Override
    public void setupDialog(Dialog dialog, int style){

        super.setupDialog(dialog, style);

        try
        {

            // Without arguments there is no comment to act on, so the sheet dismisses itself at
            // once.
            Bundle args = getArguments();

            if(args != null)
            {

                // getInt yields 0 when the key is absent; the value is only passed on unchanged to
                // the remove action.
                int position = args.getInt("position");
                // The comment is rebuilt from the same bundle, using the host's sign-in state and
                // the wallpaper type string.
                ClsComment clscomment = wallpapercard.commentutility.get_commentbundle(args, wallpapercard.signin, "wallpaper");

                @SuppressLint("InflateParams") View view = View.inflate(wallpapercard, R.layout.forum_comment_bottomsheet, null);
                dialog.setContentView(view);

                // The inflated view's parent is the sheet container inside a CoordinatorLayout, so
                // its layout params hold the behavior; the callback is attached only when that
                // behavior is a BottomSheetBehavior.
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
                CoordinatorLayout.Behavior behavior = params.getBehavior();
                if(behavior instanceof BottomSheetBehavior) { ((BottomSheetBehavior) behavior).addBottomSheetCallback(bottomsheetcallback); }

                TextView textcopytext = view.findViewById(R.id.text_copytext);
                TextView textremove = view.findViewById(R.id.text_remove);
                TextView textreport = view.findViewById(R.id.text_report);

                // Copying is offered only when there is text, so a comment with null or empty text
                // shows no copy action.
                if(clscomment.get_text() == null || clscomment.get_text().isEmpty()) { textcopytext.setVisibility(View.GONE); }
                else { textcopytext.setVisibility(View.VISIBLE); }

                // Remove needs a valid comment id, a valid author id and a signed-in user, and
                // then shows only for the author, an admin, or a moderator with strictly higher
                // authorization; a moderator at 2 over an author at 1 sees it, but at equal levels
                // it stays hidden.
                if(wallpapercard.commentutility.check_commentid(clscomment) && wallpapercard.userutility.check_userid(clscomment.get_user()))
                {

                    if(wallpapercard.signin.is_signedin())
                    {

                        if(clscomment.get_user().is_signinuser() || wallpapercard.signin.is_admin() || (wallpapercard.signin.is_moderator() && wallpapercard.signin.get_authorization() > clscomment.get_user().get_authorization())) { textremove.setVisibility(View.VISIBLE); }
                        else { textremove.setVisibility(View.GONE); }

                    } //If End
                    else
                    {

                        textremove.setVisibility(View.GONE);

                    } //Else End

                } //If End
                else
                {

                    textremove.setVisibility(View.GONE);

                } //Else End

                // Report shows for any valid comment not written by the signed-in user; unlike
                // remove, sign-in is not checked here.
                if(wallpapercard.commentutility.check_commentid(clscomment) && !clscomment.get_user().is_signinuser()) { textreport.setVisibility(View.VISIBLE); }
                else { textreport.setVisibility(View.GONE); }

                // If the host call throws, dismiss is skipped, so the sheet stays open while the
                // error is recorded.
                textcopytext.setOnClickListener(view2 -> {

                    try
                    {

                        wallpapercard.copy_textcomment(clscomment);
                        dismiss();

                    } //Try End
                    catch (Exception e)
                    {

                        new ClsError().add_error(wallpapercard,"WallpaperCardCommentBottomsheet", "onClick", e.getMessage(), 2, true, wallpapercard.activitystatus);

                    } //Catch End

                });

                textremove.setOnClickListener(view2 -> {

                    try
                    {

                        // The position from the arguments tells the host which comment row to
                        // remove.
                        wallpapercard.initialize_removecomment(position, clscomment);
                        dismiss();

                    } //Try End
                    catch (Exception e)
                    {

                        new ClsError().add_error(wallpapercard,"WallpaperCardCommentBottomsheet", "onClick", e.getMessage(), 2, true, wallpapercard.activitystatus);

                    } //Catch End

                });

                textreport.setOnClickListener(view2 -> {

                    try
                    {

                        wallpapercard.report_comment(clscomment);
                        dismiss();

                    } //Try End
                    catch (Exception e)
                    {

                        new ClsError().add_error(wallpapercard,"WallpaperCardCommentBottomsheet", "onClick", e.getMessage(), 2, true, wallpapercard.activitystatus);

                    } //Catch End

                });

            } //If End
            else { dismiss(); }

        } //Try End
        catch (Exception e)
        {

            new ClsError().add_error(wallpapercard, "WallpaperCardCommentBottomsheet", "setupDialog", e.getMessage(), 0, true, wallpapercard.activitystatus);

        } //Catch End

    } //setupDialog End

    /**
     * Attached in setupDialog; it reacts to the sheet being dragged or changing state.
     */
    private final BottomSheetBehavior.BottomSheetCallback bottomsheetcallback = new BottomSheetBehavior.BottomSheetCallback()
    {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState){

            try
            {

                // Swiping the sheet fully down reaches STATE_HIDDEN, and dismissing then removes
                // the fragment instead of leaving an invisible dialog; any other state resets the
                // background.
                if(BottomSheetBehavior.STATE_HIDDEN == newState) { dismiss(); }
                else { bottomSheet.setBackgroundColor(Color.TRANSPARENT); }

            } //Try End
            catch (Exception e)
            {

                new ClsError().add_error(wallpapercard,"WallpaperCardCommentBottomsheet", "onStateChanged", e.getMessage(), 0, true, wallpapercard.activitystatus);

            } //Catch End

        } //onStateChanged End

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset){

            try
            {

                // Reapplied on every slide step so the background stays transparent while the
                // sheet is dragged.
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);

            } //Try
            catch (Exception e)
            {

                new ClsError().add_error(wallpapercard,"WallpaperCardCommentBottomsheet", "onSlide", e.getMessage(), 0, true, wallpapercard.activitystatus);

            } //Catch end

        } //onSlide End

    }; //bottomsheetcallback End

}
