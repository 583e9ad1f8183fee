/*
 * Shows the author screen's action menu as a bottom sheet over AuthorActivity. onCreate picks a
 * dark or light sheet style from the activity's night-mode setting. setupDialog then inflates the
 * menu, hides every role-dependent entry, and re-shows each entry only when the signed-in user's
 * role and authorization level allow it for the profile being viewed. Each entry's click hands the
 * work to an AuthorActivity method or opens a page, then closes the sheet. The shared callback
 * field closes the sheet when it is swiped hidden.
 */
package com.garmera.creative.author;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;

public class AuthorActivityMenuBottomsheet extends BottomSheetDialogFragment {

    /**
     * Cast from the fragment's context in onCreate and used by every later method. setupDialog
     * therefore relies on onCreate having run first.
     */
    private AuthorActivity authoractivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {

            // The sheet only works inside AuthorActivity. Any other host makes this cast throw,
            // and the exception is logged.
            authoractivity = (AuthorActivity) requireContext();

            // The style must be chosen here, before the dialog is created. Setting it after
            // creation would not affect the sheet that is already built.
            if (authoractivity.settings.get_nightmode()) {
                setStyle(STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Dark);
            }
            else {
                setStyle(STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Light);
            }

        }
        catch (Exception e) {

            new ClsError().add_error(authoractivity,"AuthorActivityMenuBottomsheet", "onCreate", e.getMessage(), 0, true, authoractivity.activitystatus);

        }

    }

    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {

        super.setupDialog(dialog, style);

        try {

            // If the viewed user's id does not pass check_userid, no content is inflated and the
            // sheet closes itself at once.
            if (authoractivity.userutility.check_userid(authoractivity.user)) {

                @SuppressLint("InflateParams") View contentview = View.inflate(authoractivity, R.layout.account_activity_bottomsheet_author, null);
                dialog.setContentView(contentview);

                // After setContentView, the inflated view's parent is the sheet container inside
                // the dialog's CoordinatorLayout. Its layout params carry the BottomSheetBehavior,
                // which receives the hide/slide callback.
                CoordinatorLayout.LayoutParams layoutparams = (CoordinatorLayout.LayoutParams) ((View) contentview.getParent()).getLayoutParams();
                CoordinatorLayout.Behavior behavior = layoutparams.getBehavior();
                if (behavior instanceof BottomSheetBehavior) {
                    ((BottomSheetBehavior) behavior).addBottomSheetCallback(bottomsheetcallback);
                }

                TextView textBan = contentview.findViewById(R.id.text_ban);
                TextView textTemporaryBan = contentview.findViewById(R.id.text_temporaryban);
                TextView textUnban = contentview.findViewById(R.id.text_unban);
                TextView textAddCreative = contentview.findViewById(R.id.text_add_creative);
                TextView textRemoveCreative = contentview.findViewById(R.id.text_remove_creative);
                TextView textAddModerator = contentview.findViewById(R.id.text_add_moderator);
                TextView textRemoveModerator = contentview.findViewById(R.id.text_remove_moderator);
                TextView textEdit = contentview.findViewById(R.id.text_edit);
                TextView textCopyLink = contentview.findViewById(R.id.text_copylink);
                TextView textShare = contentview.findViewById(R.id.text_share);
                TextView textReport = contentview.findViewById(R.id.text_report);
                TextView textBlocked = contentview.findViewById(R.id.text_blocked);
                TextView textSignOut = contentview.findViewById(R.id.text_signout);
                TextView textPrivacy = contentview.findViewById(R.id.text_privacy);
                TextView textTerms = contentview.findViewById(R.id.text_terms);
                TextView textDeletePersonalData = contentview.findViewById(R.id.text_deletepersonaldata);

                // Every role-dependent entry starts hidden, and the checks below turn entries back
                // on one by one. Copy link and share are not in this list, so they appear whenever
                // the menu is built.
                textBan.setVisibility(View.GONE);
                textTemporaryBan.setVisibility(View.GONE);
                textUnban.setVisibility(View.GONE);
                textAddCreative.setVisibility(View.GONE);
                textRemoveCreative.setVisibility(View.GONE);
                textAddModerator.setVisibility(View.GONE);
                textRemoveModerator.setVisibility(View.GONE);
                textEdit.setVisibility(View.GONE);
                textReport.setVisibility(View.GONE);
                textBlocked.setVisibility(View.GONE);
                textSignOut.setVisibility(View.GONE);
                textPrivacy.setVisibility(View.GONE);
                textTerms.setVisibility(View.GONE);
                textDeletePersonalData.setVisibility(View.GONE);

                // All entries except report need a signed-in viewer. A signed-out viewer sees only
                // copy link, share and, when allowed, report.
                if (authoractivity.signin.is_signedin()) {

                    // Full moderation needs an admin whose authorization is strictly greater than
                    // the viewed user's. For example, an admin at 5 viewing a user at 3 qualifies,
                    // but at equal levels (5 and 5) nothing here is shown.
                    if (authoractivity.signin.is_admin() && authoractivity.signin.get_authorization() > authoractivity.user.get_authorization()) {

                        if (!authoractivity.user.is_banned()) {

                            textBan.setVisibility(View.VISIBLE);

                            // Exactly one promotion branch applies, checked in this order. A
                            // normal user can be raised to creative, a VIP can lose creative or be
                            // raised to moderator, and a moderator can lose moderator. Any other
                            // role gets only the ban entry.
                            if (authoractivity.user.is_normal()) {

                                textAddCreative.setVisibility(View.VISIBLE);

                            } else if (authoractivity.user.is_moderator()) {

                                textRemoveModerator.setVisibility(View.VISIBLE);

                            } else if (authoractivity.user.is_vip()) {

                                textRemoveCreative.setVisibility(View.VISIBLE);
                                textAddModerator.setVisibility(View.VISIBLE);

                            }

                        } else {
                            // A banned user offers only unban. The promotion entries are not
                            // reached in this case.
                            textUnban.setVisibility(View.VISIBLE);
                        }

                    }

                    // Temporary ban is open to admins and moderators alike, but only when the
                    // viewer outranks the target, the target is not already banned, and the target
                    // is someone else. For example, a moderator at 4 viewing an unbanned user at 2
                    // sees it.
                    if (!authoractivity.user.is_signinuser() && ((authoractivity.signin.is_admin() || authoractivity.signin.is_moderator()) && authoractivity.signin.get_authorization() > authoractivity.user.get_authorization()) && !authoractivity.user.is_banned()) {
                        textTemporaryBan.setVisibility(View.VISIBLE);
                    }

                    // Editing is allowed for one's own profile, for any admin regardless of
                    // authorization level, or for a moderator who outranks the target. For
                    // example, a moderator at 3 viewing a user at 3 cannot edit.
                    if (authoractivity.user.is_signinuser() || (authoractivity.signin.is_admin() || (authoractivity.signin.is_moderator() && authoractivity.signin.get_authorization() > authoractivity.user.get_authorization()))) {
                        textEdit.setVisibility(View.VISIBLE);
                    }

                    // These account-level entries (blocked list, sign-out, privacy, terms,
                    // personal-data deletion) appear only on the viewer's own profile.
                    if (authoractivity.user.is_signinuser()) {

                        textBlocked.setVisibility(View.VISIBLE);
                        textSignOut.setVisibility(View.VISIBLE);
                        textPrivacy.setVisibility(View.VISIBLE);
                        textTerms.setVisibility(View.VISIBLE);
                        textDeletePersonalData.setVisibility(View.VISIBLE);

                    }

                }

                // Reporting needs no sign-in check. It is offered for any profile that is neither
                // banned nor the viewer's own.
                if (!authoractivity.user.is_banned() && !authoractivity.user.is_signinuser()) {
                    textReport.setVisibility(View.VISIBLE);
                }

                // Each listener below follows the same pattern. If the delegated call throws,
                // dismiss is skipped, so the sheet stays open and the error is logged.
                textBan.setOnClickListener(view -> {

                    try {

                        authoractivity.initialize_banuser();

                        dismiss();

                    }
                    catch (Exception e) {

                        new ClsError().add_error(authoractivity, "AuthorActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);

                    }

                });

                textTemporaryBan.setOnClickListener(view -> {

                    try {

                        authoractivity.initialize_temporarybanuser();

                        dismiss();

                    }
                    catch (Exception e) {

                        new ClsError().add_error(authoractivity, "AuthorActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);

                    }

                });

                textUnban.setOnClickListener(view -> {

                    try {

                        authoractivity.initialize_unbanuser();

                        dismiss();

                    }
                    catch (Exception e) {

                        new ClsError().add_error(authoractivity, "AuthorActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);

                    }

                });

                textAddCreative.setOnClickListener(view -> {

                    try {

                        authoractivity.initialize_addvipuser();

                        dismiss();

                    }
                    catch (Exception e) {

                        new ClsError().add_error(authoractivity, "AuthorActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);

                    }

                });

                textRemoveCreative.setOnClickListener(view -> {

                    try {

                        authoractivity.initialize_removevipuser();

                        dismiss();

                    }
                    catch (Exception e) {

                        new ClsError().add_error(authoractivity, "AuthorActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);

                    }

                });

                textAddModerator.setOnClickListener(view -> {

                    try {

                        authoractivity.initialize_addmoderatoruser();

                        dismiss();

                    }
                    catch (Exception e) {

                        new ClsError().add_error(authoractivity, "AuthorActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);

                    }

                });

                textRemoveModerator.setOnClickListener(view -> {

                    try {

                        authoractivity.initialize_removemoderatoruser();

                        dismiss();

                    }
                    catch (Exception e) {

                        new ClsError().add_error(authoractivity, "AuthorActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);

                    }

                });

                textEdit.setOnClickListener(view -> {

                    try {

                        authoractivity.edit_user();

                        dismiss();

                    }
                    catch (Exception e) {

                        new ClsError().add_error(authoractivity, "AuthorActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);

                    }

                });

                textCopyLink.setOnClickListener(view -> {

                    try {

                        authoractivity.copy_linkuser();

                        dismiss();

                    }
                    catch (Exception e) {

                        new ClsError().add_error(authoractivity, "AuthorActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);

                    }

                });

                textShare.setOnClickListener(view -> {

                    try {

                        authoractivity.initialize_shareexternaluser();

                        dismiss();

                    }
                    catch (Exception e) {

                        new ClsError().add_error(authoractivity, "AuthorActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);

                    }

                });

                textReport.setOnClickListener(view -> {

                    try {

                        authoractivity.report_user();

                        dismiss();

                    }
                    catch (Exception e) {

                        new ClsError().add_error(authoractivity, "AuthorActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);

                    }

                });

                textBlocked.setOnClickListener(view -> {

                    try {

                        // This uses the fragment's own startActivity rather than the activity's.
                        // Either way, the blocked-users screen is launched over the author screen.
                        startActivity(new Intent(authoractivity, BlockedActivity.class));

                        dismiss();

                    }
                    catch (Exception e) {

                        new ClsError().add_error(authoractivity, "AuthorActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);

                    }

                });

                textSignOut.setOnClickListener(view -> {

                    try {

                        authoractivity.initialize_signoutuser();

                        dismiss();

                    }
                    catch (Exception e) {

                        new ClsError().add_error(authoractivity, "AuthorActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);

                    }

                });

                textPrivacy.setOnClickListener(view -> {

                    try {

                        // normalizeScheme lowercases the scheme so that ACTION_VIEW resolves
                        // normally. If no app handles the intent, startActivity throws, the sheet
                        // stays open, and the error is logged.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.appmaker.example/creative/privacy-policy").normalizeScheme());

                        authoractivity.startActivity(intent);

                        dismiss();

                    }
                    catch (Exception e) {

                        new ClsError().add_error(authoractivity, "AuthorActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);

                    }

                });

                textTerms.setOnClickListener(view -> {

                    try {

                        // Same handling as privacy. The terms page opens in whichever app resolves
                        // the view intent.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.appmaker.example/creative/creative-terms-of-service").normalizeScheme());

                        authoractivity.startActivity(intent);

                        dismiss();

                    }
                    catch (Exception e) {

                        new ClsError().add_error(authoractivity, "AuthorActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);

                    }

                });

                textDeletePersonalData.setOnClickListener(view -> {

                    try {

                        // Same handling as privacy: any launch failure leaves the sheet open and
                        // is logged.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example/creative/delete-personal-data/").normalizeScheme());

                        authoractivity.startActivity(intent);

                        dismiss();

                    }
                    catch (Exception e) {

                        new ClsError().add_error(authoractivity, "AuthorActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);

                    }

                });

            }
            else {

                // This is reached when the viewed user's id is rejected. The dialog is closed with
                // no content shown.
                dismiss();

            }

        }
        catch (Exception e) {

            new ClsError().add_error(authoractivity,"AuthorActivityMenuBottomsheet", "setupDialog", e.getMessage(), 0, true, authoractivity.activitystatus);

        }

    }

    /**
     * Created with the fragment instance, so it already exists when setupDialog registers it on
     * the behavior. It is also the only listener for swipes.
     */
    private final BottomSheetBehavior.BottomSheetCallback bottomsheetcallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomsheet, int newstate) {

            try {

                // Dragging the sheet fully down puts the behavior in STATE_HIDDEN. Calling dismiss
                // here removes the dialog fragment as well, not just the sheet view.
                if (newstate == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss();
                }
                else {
                    // On every other state change, the container's background is set back to
                    // transparent.
                    bottomsheet.setBackgroundColor(Color.TRANSPARENT);
                }

            }
            catch (Exception e) {

                new ClsError().add_error(authoractivity, "AuthorActivityMenuBottomsheet", "onStateChanged", e.getMessage(), 0, true, authoractivity.activitystatus);

            }

        }

        @Override
        public void onSlide(@NonNull View bottomsheet, float slideoffset) {

            try {

                // The background is cleared on every slide step too, so it stays transparent
                // during the drag as well as after it settles.
                bottomsheet.setBackgroundColor(Color.TRANSPARENT);

            }
            catch (Exception e) {

                new ClsError().add_error(authoractivity, "AuthorActivityMenuBottomsheet", "onSlide", e.getMessage(), 0, true, authoractivity.activitystatus);

            }

        }

    };

}
