/*
 * Builds the action menu for an author profile as a bottom sheet. onCreate binds the host
 * AuthorActivity and picks a light or dark style. setupDialog then inflates the menu, hides every
 * role-dependent entry and shows each one again only when the viewer's sign-in state, role and
 * role level fit the profile being viewed. Each entry hands its action to the activity or opens a
 * browser or activity. A BottomSheetBehavior callback keeps the sheet background transparent and
 * closes the fragment when the sheet is swiped hidden.
 */
package app.author;

import app.core.ErrorLogger;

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
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.author.BlockedActivity;

public class AuthorMenuBottomSheet extends BottomSheetDialogFragment {

    /**
     * Host activity, assigned in onCreate; setupDialog, every click handler and the sheet callback
     * read the profile user, account manager and helpers through it.
     */
    private AuthorActivity activity;

    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        try {
            // With no valid profile user, no content is set and dismiss() is called instead.
            if (activity.userHelper.isValid(activity.user)) {
                // Inflated with a null parent; setContentView below gives it its layout parameters
                // inside the sheet container.
                View v = View.inflate(activity, R.layout.account_activity_bottomsheet_author, null);
                dialog.setContentView(v);
                // v.getParent() is the sheet container only after setContentView has run. Its
                // CoordinatorLayout params carry the BottomSheetBehavior that the transparency and
                // hide callback is attached to.
                CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) v.getParent()).getLayoutParams()).getBehavior();
                if (behavior instanceof BottomSheetBehavior) {
                    ((BottomSheetBehavior) behavior).addBottomSheetCallback(bottomSheetCallback);
                }

                TextView banText = (TextView) v.findViewById(R.id.text_ban);
                TextView tempBanText = (TextView) v.findViewById(R.id.text_temporaryban);
                TextView unBanText = (TextView) v.findViewById(R.id.text_unban);
                TextView addUserText = (TextView) v.findViewById(R.id.text_add_creative);
                TextView removeCreativeText = (TextView) v.findViewById(R.id.text_remove_creative);
                TextView addModeratorText = (TextView) v.findViewById(R.id.text_add_moderator);
                TextView removeModeratorText = (TextView) v.findViewById(R.id.text_remove_moderator);
                TextView editText = (TextView) v.findViewById(R.id.text_edit);
                TextView copylinkText = (TextView) v.findViewById(R.id.text_copylink);
                TextView shareText = (TextView) v.findViewById(R.id.text_share);
                TextView reportText = (TextView) v.findViewById(R.id.text_report);
                TextView blockedText = (TextView) v.findViewById(R.id.text_blocked);
                TextView signoutText = (TextView) v.findViewById(R.id.text_signout);
                TextView privacyText = (TextView) v.findViewById(R.id.text_privacy);
                TextView termsText = (TextView) v.findViewById(R.id.text_terms);
                TextView deletePersonalDataText = (TextView) v.findViewById(R.id.text_deletepersonaldata);

                // Every role-dependent entry starts hidden and is re-shown below only when its
                // conditions hold. Copy link and share are not hidden here, so they keep their
                // layout visibility for every viewer.
                banText.setVisibility(View.GONE);
                tempBanText.setVisibility(View.GONE);
                unBanText.setVisibility(View.GONE);
                addUserText.setVisibility(View.GONE);
                removeCreativeText.setVisibility(View.GONE);
                addModeratorText.setVisibility(View.GONE);
                removeModeratorText.setVisibility(View.GONE);
                editText.setVisibility(View.GONE);
                reportText.setVisibility(View.GONE);
                blockedText.setVisibility(View.GONE);
                signoutText.setVisibility(View.GONE);
                privacyText.setVisibility(View.GONE);
                termsText.setVisibility(View.GONE);
                deletePersonalDataText.setVisibility(View.GONE);

                // Signed-out viewers skip this block and can see at most copy link, share and
                // report.
                if (activity.accountManager.isSignedIn()) {
                    // The role level comparison is strict. An admin at level 3 viewing a level-2
                    // moderator gets these options, but an admin viewing a user of the same level
                    // gets none.
                    if (activity.accountManager.isAdmin() && activity.accountManager.getRoleLevel() > activity.user.getRoleLevel()) {
                        if (!activity.user.isBanned()) {
                            banText.setVisibility(View.VISIBLE);
                            // The checks run in order and only the first match counts. A regular
                            // user can be promoted, a moderator can be demoted, and a creative can
                            // lose that role or be raised to moderator.
                            if (activity.user.isRegularUser()) {
                                addUserText.setVisibility(View.VISIBLE);
                            } else if (activity.user.isModerator()) {
                                removeModeratorText.setVisibility(View.VISIBLE);
                            } else if (activity.user.isCreative()) {
                                removeCreativeText.setVisibility(View.VISIBLE);
                                addModeratorText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A banned user of lower level shows only unban from this block; the
                            // promotion and demotion entries stay hidden.
                            unBanText.setVisibility(View.VISIBLE);
                        }
                    }

                    // Temporary ban also needs a strictly higher level, a profile that is not
                    // banned and a profile that is not the viewer's own. Unlike the full ban,
                    // moderators get it as well as admins.
                    if (!activity.user.isSignedInUser() && (activity.accountManager.isAdmin() || activity.accountManager.isModerator()) && activity.accountManager.getRoleLevel() > activity.user.getRoleLevel() && !activity.user.isBanned()) {
                        tempBanText.setVisibility(View.VISIBLE);
                    }

                    // Because && binds tighter than ||, the level comparison applies only to the
                    // moderator case. The profile owner and any admin see Edit whatever the
                    // levels, while a moderator needs a strictly higher level.
                    if (activity.user.isSignedInUser() || activity.accountManager.isAdmin() || activity.accountManager.isModerator() && activity.accountManager.getRoleLevel() > activity.user.getRoleLevel()) {
                        editText.setVisibility(View.VISIBLE);
                    }

                    // Account-level entries such as blocked list, sign-out, privacy, terms and
                    // personal-data deletion appear only on the viewer's own profile.
                    if (activity.user.isSignedInUser()) {
                        blockedText.setVisibility(View.VISIBLE);
                        signoutText.setVisibility(View.VISIBLE);
                        privacyText.setVisibility(View.VISIBLE);
                        termsText.setVisibility(View.VISIBLE);
                        deletePersonalDataText.setVisibility(View.VISIBLE);
                    }
                }

                // Report does not depend on sign-in, so a signed-out viewer can report any profile
                // that is neither banned nor their own.
                if (!activity.user.isBanned() && !activity.user.isSignedInUser()) {
                    reportText.setVisibility(View.VISIBLE);
                }

                // Captured by every click lambda so each handler can reach the fragment's
                // dismiss(), startActivity and activity field.
                AuthorMenuBottomSheet bottomSheet = this;

                // Each handler runs its action first and then calls dismiss(). A failure is logged
                // and dismiss() is skipped.
                banText.setOnClickListener((View view) -> {
                    try {
                        bottomSheet.activity.initializeBan();
                        bottomSheet.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(bottomSheet.activity, "AuthorActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, bottomSheet.activity.activityState);
                    }
                });

                tempBanText.setOnClickListener((View view) -> {
                    try {
                        bottomSheet.activity.initializeTemporaryBan();
                        bottomSheet.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(bottomSheet.activity, "AuthorActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, bottomSheet.activity.activityState);
                    }
                });

                unBanText.setOnClickListener((View view) -> {
                    try {
                        bottomSheet.activity.initializeUnban();
                        bottomSheet.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(bottomSheet.activity, "AuthorActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, bottomSheet.activity.activityState);
                    }
                });

                addUserText.setOnClickListener((View view) -> {
                    try {
                        bottomSheet.activity.initializeAddVip();
                        bottomSheet.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(bottomSheet.activity, "AuthorActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, bottomSheet.activity.activityState);
                    }
                });

                removeCreativeText.setOnClickListener((View view) -> {
                    try {
                        bottomSheet.activity.initializeRemoveVip();
                        bottomSheet.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(bottomSheet.activity, "AuthorActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, bottomSheet.activity.activityState);
                    }
                });

                addModeratorText.setOnClickListener((View view) -> {
                    try {
                        bottomSheet.activity.initializeAddModerator();
                        bottomSheet.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(bottomSheet.activity, "AuthorActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, bottomSheet.activity.activityState);
                    }
                });

                removeModeratorText.setOnClickListener((View view) -> {
                    try {
                        bottomSheet.activity.initializeRemoveModerator();
                        bottomSheet.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(bottomSheet.activity, "AuthorActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, bottomSheet.activity.activityState);
                    }
                });

                editText.setOnClickListener((View view) -> {
                    try {
                        bottomSheet.activity.editUser();
                        bottomSheet.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(bottomSheet.activity, "AuthorActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, bottomSheet.activity.activityState);
                    }
                });

                copylinkText.setOnClickListener((View view) -> {
                    try {
                        bottomSheet.activity.copyLinkUser();
                        bottomSheet.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(bottomSheet.activity, "AuthorActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, bottomSheet.activity.activityState);
                    }
                });

                shareText.setOnClickListener((View view) -> {
                    try {
                        bottomSheet.activity.initializeShareExternal();
                        bottomSheet.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(bottomSheet.activity, "AuthorActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, bottomSheet.activity.activityState);
                    }
                });

                reportText.setOnClickListener((View view) -> {
                    try {
                        bottomSheet.activity.reportUser();
                        bottomSheet.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(bottomSheet.activity, "AuthorActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, bottomSheet.activity.activityState);
                    }
                });

                blockedText.setOnClickListener((View view) -> {
                    try {
                        // Launched through the fragment, so it uses the fragment's host context;
                        // the sheet is then dismissed.
                        bottomSheet.startActivity(new Intent(bottomSheet.activity, BlockedActivity.class));
                        bottomSheet.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(bottomSheet.activity, "AuthorActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, bottomSheet.activity.activityState);
                    }
                });

                signoutText.setOnClickListener((View view) -> {
                    try {
                        bottomSheet.activity.initializeSignOut();
                        bottomSheet.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(bottomSheet.activity, "AuthorActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, bottomSheet.activity.activityState);
                    }
                });

                privacyText.setOnClickListener((View view) -> {
                    try {
                        // ACTION_VIEW opens the page in whatever app handles web links.
                        // normalizeScheme lowercases the scheme so intent filters that match on
                        // scheme still resolve.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.appstudio.example/app/privacy-policy").normalizeScheme());
                        bottomSheet.activity.startActivity(i);
                        bottomSheet.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(bottomSheet.activity, "AuthorActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, bottomSheet.activity.activityState);
                    }
                });

                termsText.setOnClickListener((View view) -> {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.appstudio.example/app/terms-of-service").normalizeScheme());
                        bottomSheet.activity.startActivity(i);
                        bottomSheet.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(bottomSheet.activity, "AuthorActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, bottomSheet.activity.activityState);
                    }
                });

                deletePersonalDataText.setOnClickListener((View view) -> {
                    try {
                        // Same pattern as the privacy and terms entries: open the page externally,
                        // then close the sheet.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appstudio.example/app/delete-personal-data/").normalizeScheme());
                        bottomSheet.activity.startActivity(i);
                        bottomSheet.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(bottomSheet.activity, "AuthorActivityMenuBottomsheet", "onClick", e.getMessage(), 2, true, bottomSheet.activity.activityState);
                    }
                });
            } else {
                // Nothing was inflated, so the dialog is closed right away instead of showing an
                // empty sheet.
                dismiss();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorActivityMenuBottomsheet", "setupDialog", e.getMessage(), 0, true, activity.activityState);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style must be set here, before the dialog exists, because setStyle affects only
        // dialogs created after the call.
        super.onCreate(savedInstanceState);
        try {
            // Throws if the fragment is not attached or the host is not an AuthorActivity. The
            // exception is caught below, but activity is then still null.
            activity = (AuthorActivity) requireActivity();
            if (activity.themeManager.isDarkMode()) {
                setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Dark);
            } else {
                setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Light);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorActivityMenuBottomsheet", "onCreate", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Keeps the sheet background transparent while it slides and on every state change; reaching
     * STATE_HIDDEN calls dismiss() instead.
     */
    private final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            try {
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "AuthorActivityMenuBottomsheet", "onSlide", e.getMessage(), 0, true, activity.activityState);
            }
        }

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            try {
                // Swiping the sheet fully down reaches STATE_HIDDEN. Dismissing here removes the
                // fragment rather than leaving an invisible dialog on screen.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss();
                } else {
                    bottomSheet.setBackgroundColor(Color.TRANSPARENT);
                }
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "AuthorActivityMenuBottomsheet", "onStateChanged", e.getMessage(), 0, true, activity.activityState);
            }
        }
    };
}
