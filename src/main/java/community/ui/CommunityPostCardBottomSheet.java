/*
 * Shows a bottom sheet of actions for the post displayed by its host CommunityPost activity, which
 * every method reaches through the post field. onCreate must run first to cast the activity and
 * pick a dark or light style; setupDialog then fills the sheet, showing each action only when the
 * session's roles, the post's approval state and its text allow it. Each action forwards to a
 * method on the activity. A callback attached to the sheet's BottomSheetBehavior keeps the
 * container transparent while it moves or settles.
 */
package community.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.core.ErrorLogger;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garmera.creative.R;
import com.garmera.creative.community.CommunityPost;

public class CommunityPostCardBottomSheet extends BottomSheetDialogFragment
{
    /**
     * Host activity, set only in onCreate; it is also the context for logging and inflation and
     * the target of every action call.
     */
    private CommunityPost post;

    /**
     * Registered in setupDialog only when the content view's parent uses a BottomSheetBehavior.
     */
    private final BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback()
    {
        @Override
        public void onStateChanged(View view, int newState)
        {
            try
            {
                // Reaching STATE_HIDDEN calls dismiss(). Every other state and every slide step sets
                // the sheet container transparent again, so only the inflated layout's own
                // background shows.
                if (newState == BottomSheetBehavior.STATE_HIDDEN)
                {
                    dismiss();
                }
                else
                {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(post, "CommunityPostCardBottomsheet", "onStateChanged", e.getMessage(), 0, true, post.activityState);
            }
        }

        @Override
        public void onSlide(View view, float offset)
        {
            try
            {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(post, "CommunityPostCardBottomsheet", "onSlide", e.getMessage(), 0, true, post.activityState);
            }
        }
    };

    /**
     * Runs after onCreate, so post is already set; an exception from any step is logged and leaves
     * the dialog as far as it got.
     */
    @Override
    public void setupDialog(Dialog dialog, int style)
    {
        super.setupDialog(dialog, style);

        try
        {
            // An invalid post gets no content view, and dismiss() is called straight away.
            if (post.postFactory.isPostValid(post.post))
            {
                View view = View.inflate(post, R.layout.forum_card_bottomsheet, null);

                dialog.setContentView(view);

                // Must come after setContentView, which places the view inside the sheet
                // container; that container's CoordinatorLayout params carry the behavior.
                View parent = (View) view.getParent();
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
                CoordinatorLayout.Behavior behavior = params.getBehavior();

                // The instanceof check also rejects a null behavior, so the callback is simply not
                // attached when the params carry none.
                if (behavior instanceof BottomSheetBehavior)
                {
                    ((BottomSheetBehavior<?>) behavior).addBottomSheetCallback(sheetCallback);
                }

                // A missing id here makes the later setVisibility or listener call throw; the
                // outer catch logs it and the listeners after that point are not set.
                TextView approveLayout = view.findViewById(R.id.textviewapprove_communitypostcardbottomsheet);
                TextView editLayout = view.findViewById(R.id.textviewedit_communitypostcardbottomsheet);
                TextView copyLayout = view.findViewById(R.id.textviewcopy_communitypostcardbottomsheet);
                TextView removeLayout = view.findViewById(R.id.textviewremove_communitypostcardbottomsheet);
                TextView copylinkLayout = view.findViewById(R.id.textviewcopylink_communitypostcardbottomsheet);
                TextView externalLayout = view.findViewById(R.id.textviewshareexternal_communitypostcardbottomsheet);
                TextView reportLayout = view.findViewById(R.id.textviewreport_communitypostcardbottomsheet);

                // Five actions start hidden and are revealed by the checks below; copy link and
                // external share are never hidden, so they show for every valid post.
                approveLayout.setVisibility(View.GONE);
                editLayout.setVisibility(View.GONE);
                copyLayout.setVisibility(View.GONE);
                removeLayout.setVisibility(View.GONE);
                reportLayout.setVisibility(View.GONE);

                if (post.signInSession.isSignedIn())
                {
                    // Approve appears only for posts awaiting approval and only to moderators or
                    // admins.
                    if (post.post.isToBeApproved() && (post.signInSession.isModerator() || post.signInSession.isAdmin()))
                    {
                        approveLayout.setVisibility(View.VISIBLE);
                    }

                    // own posts, admins, and moderators ranking above the author may edit or remove
                    if (post.post.getUser().isSignedInUser() || post.signInSession.isAdmin() || (post.signInSession.isModerator() && post.signInSession.getAuthorization() > post.post.getUser().getAuthorization()))
                    {
                        // Example: a moderator with authorization 3 gets edit and remove on a post
                        // by an author with 2, but not with 3, because the comparison is strict.
                        editLayout.setVisibility(View.VISIBLE);
                        removeLayout.setVisibility(View.VISIBLE);
                    }
                }

                // Copy needs non-empty text, so a post without text has no copy action.
                if (post.post.getText(true) != null && !post.post.getText(true).isEmpty())
                {
                    copyLayout.setVisibility(View.VISIBLE);
                }

                // Checked outside the signed-in block, so report also shows to signed-out users,
                // but never on an unapproved post or on the signed-in user's own post.
                if (post.post.isApproved() && !post.post.getUser().isSignedInUser())
                {
                    reportLayout.setVisibility(View.VISIBLE);
                }

                // Each action runs before dismiss(). If the action throws, dismiss() is skipped and the
                // error is logged.
                approveLayout.setOnClickListener(vdialog ->
                {
                    try
                    {
                        post.initialize_approvepost();

                        dismiss();
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(post, "CommunityPostCardBottomsheet", "onClick", e.getMessage(), 2, true, post.activityState);
                    }
                });

                editLayout.setOnClickListener(vdialog ->
                {
                    try
                    {
                        post.edit_post();

                        dismiss();
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(post, "CommunityPostCardBottomsheet", "onClick", e.getMessage(), 2, true, post.activityState);
                    }
                });

                copyLayout.setOnClickListener(vdialog ->
                {
                    try
                    {
                        post.copy_textpost();

                        dismiss();
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(post, "CommunityPostCardBottomsheet", "onClick", e.getMessage(), 2, true, post.activityState);
                    }
                });

                copylinkLayout.setOnClickListener(vdialog ->
                {
                    try
                    {
                        post.copy_linkpost();

                        dismiss();
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(post, "CommunityPostCardBottomsheet", "onClick", e.getMessage(), 2, true, post.activityState);
                    }
                });

                externalLayout.setOnClickListener(vdialog ->
                {
                    try
                    {
                        post.initialize_shareexternalpost();

                        dismiss();
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(post, "CommunityPostCardBottomsheet", "onClick", e.getMessage(), 2, true, post.activityState);
                    }
                });

                removeLayout.setOnClickListener(vdialog ->
                {
                    try
                    {
                        post.initialize_removepost();

                        dismiss();
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(post, "CommunityPostCardBottomsheet", "onClick", e.getMessage(), 2, true, post.activityState);
                    }
                });

                reportLayout.setOnClickListener(vdialog ->
                {
                    try
                    {
                        post.report_post();

                        dismiss();
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(post, "CommunityPostCardBottomsheet", "onClick", e.getMessage(), 2, true, post.activityState);
                    }
                });
            }
            else
            {
                dismiss();
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(post, "CommunityPostCardBottomsheet", "setupDialog", e.getMessage(), 0, true, post.activityState);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            // The cast requires getActivity() to return a CommunityPost, and every other method
            // dereferences post. The style is chosen here because a DialogFragment's style must be
            // set before its dialog is created.
            post = (CommunityPost) getActivity();

            // Style 0 keeps the normal dialog style and only the theme changes, chosen from the
            // host's theme helper.
            if (post.themeHelper.isDarkTheme())
            {
                setStyle(0, R.style.AppTheme_BottomSheetDialog_Dark);
            }
            else
            {
                setStyle(0, R.style.AppTheme_BottomSheetDialog_Light);
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(post, "CommunityPostCardBottomsheet", "onCreate", e.getMessage(), 0, true, post.activityState);
        }
    }
}
