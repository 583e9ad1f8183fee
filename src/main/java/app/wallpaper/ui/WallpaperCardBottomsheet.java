/*
 * Builds a bottom-sheet action menu for the wallpaper shown by the hosting WallpaperCard activity.
 * onCreate takes the host activity into card and picks a dark or light sheet style. setupDialog
 * then reads card's validator, session, wallpaper, author and user provider to decide which
 * actions are visible, and wires each action to a WallpaperCard method followed by dismiss(). A
 * BottomSheetBehavior callback keeps the sheet background transparent and closes the sheet when it
 * is hidden. Errors at each stage go to ErrorLogger, with card as the context and card.wallpaperId
 * as the last argument.
 */
package app.wallpaper.ui;

import app.core.ErrorLogger;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garmera.creative.R;
import com.garmera.creative.wallpaper.WallpaperCard;

public class WallpaperCardBottomsheet extends BottomSheetDialogFragment {

    /**
     * Host activity, cast from requireActivity() in onCreate. It is also the Context used for
     * inflation and for every ErrorLogger call in this class.
     */
    private WallpaperCard card;

    /**
     * Reads card, which is assigned only in onCreate(). When card.wallpaper is not valid, no layout
     * is built and dismiss() is called instead.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        // Runs the dialog fragment's default setup before this sheet attaches its own content
        // view.
        super.setupDialog(dialog, style);
        try {
            if (card.wallpaperValidator.isValidWallpaper(card.wallpaper)) {

                // With a null root, inflation gives the view no layout params. setContentView then
                // places it inside the bottom-sheet container, whose params the cast below reads
                // through getParent().
                View view = View.inflate(card, R.layout.wallpaper_card_bottomsheet, null);
                dialog.setContentView(view);

                // The cast assumes the content view's parent carries CoordinatorLayout params. If
                // it does not, the cast throws and the rest of the setup is logged and abandoned.
                // bottomSheetCallback is handed to addBottomSheetCallback only when the behavior is
                // a BottomSheetBehavior.
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
                CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
                if (behavior instanceof BottomSheetBehavior) {
                    ((BottomSheetBehavior) behavior).addBottomSheetCallback(bottomSheetCallback);
                }

                // Copy link and share externally are never hidden in this method. The other seven
                // items start GONE below and appear only through the checks that follow.
                TextView textViewApprove = view.findViewById(R.id.textviewapprove_wallpapercardbottomsheet);
                TextView textViewEnableDownload = view.findViewById(R.id.textviewenabledownload_wallpapercardbottomsheet);
                TextView textViewDisableDownload = view.findViewById(R.id.textviewdisabledownload_wallpapercardbottomsheet);
                TextView textViewEdit = view.findViewById(R.id.textviewedit_wallpapercardbottomsheet);
                TextView textViewCopy = view.findViewById(R.id.textviewcopy_wallpapercardbottomsheet);
                TextView textViewRemove = view.findViewById(R.id.textviewremove_wallpapercardbottomsheet);
                TextView textViewCopyLink = view.findViewById(R.id.textviewcopylink_wallpapercardbottomsheet);
                TextView textViewShareExternal = view.findViewById(R.id.textviewshareexternal_wallpapercardbottomsheet);
                TextView textViewReportWallpaper = view.findViewById(R.id.textviewreport_wallpapercardbottomsheet);

                // Everything is hidden first so that each later check only has to switch an item
                // on. No check below hides an item again, so the checks can run in any order.
                textViewApprove.setVisibility(View.GONE);
                textViewEnableDownload.setVisibility(View.GONE);
                textViewDisableDownload.setVisibility(View.GONE);
                textViewEdit.setVisibility(View.GONE);
                textViewCopy.setVisibility(View.GONE);
                textViewRemove.setVisibility(View.GONE);
                textViewReportWallpaper.setVisibility(View.GONE);

                // Approve, the download toggles, edit and remove all require a signed-in session.
                // Copy and report are decided outside this block.
                if (card.session.isSignedIn()) {
                    // Approve needs both conditions. For example, an admin viewing a wallpaper
                    // that is not awaiting approval gets no approve item, and a plain signed-in
                    // user never gets one.
                    if (card.wallpaper.isToBeApproved() && (card.session.isModerator() || card.session.isAdmin())) {
                        textViewApprove.setVisibility(View.VISIBLE);
                    }

                    // Moderators and admins see exactly one of the two download toggles, the one
                    // that flips the current state. A downloadable wallpaper offers disable; a
                    // non-downloadable one offers enable.
                    if (card.session.isModerator() || card.session.isAdmin()) {
                        if (card.wallpaper.isDownloadable()) {
                            textViewDisableDownload.setVisibility(View.VISIBLE);
                        } else {
                            textViewEnableDownload.setVisibility(View.VISIBLE);
                        }
                    }

                    // Edit and remove need a valid author plus one of these: it is the
                    // current user, the session is admin, or the session is a moderator with a
                    // strictly higher role level. A moderator at an equal level sees neither
                    // action.
                    if (card.userProvider.hasId(card.author) && (card.author.isSignedInUser() || card.session.isAdmin() || (card.session.isModerator() && card.session.getAuthorization() > card.author.getAuthorization()))) {
                        textViewEdit.setVisibility(View.VISIBLE);
                        textViewRemove.setVisibility(View.VISIBLE);
                    }
                }

                // Copy is offered only for text that is neither null nor empty. The null test
                // comes first, so isEmpty() is never called on null.
                if (card.wallpaper.getText() != null && !card.wallpaper.getText().isEmpty()) {
                    textViewCopy.setVisibility(View.VISIBLE);
                }

                // Report is offered only for approved wallpapers. It is then hidden only when
                // author is valid and is the current user. Sign-in is not required.
                if (card.wallpaper.isUserOrOfficialType()) {
                    if (card.userProvider.hasId(card.author)) {
                        if (card.userProvider.hasId(card.author) && !card.author.isSignedInUser()) {
                            textViewReportWallpaper.setVisibility(View.VISIBLE);
                        }
                    } else {
                        textViewReportWallpaper.setVisibility(View.VISIBLE);
                    }
                }

                // Each action calls its WallpaperCard method and then dismiss(). If the method
                // throws, dismiss() is skipped and the error is logged with level 2.
                textViewApprove.setOnClickListener(view1 -> {
                    try {
                        card.confirmApprove();
                        dismiss();

                    } catch (Exception e) {
                        new ErrorLogger().logError(card, "WallpaperCardBottomsheet", "onClick", e.getMessage(), 2, true, card.wallpaperId);
                    }
                });

                // Passes true to enable downloads; the disable item below passes false to the same
                // method.
                textViewEnableDownload.setOnClickListener(view1 -> {
                    try {
                        card.updateDownloadEnabledWallpaper(true);
                        dismiss();

                    } catch (Exception e) {
                        new ErrorLogger().logError(card, "WallpaperCardBottomsheet", "onClick", e.getMessage(), 2, true, card.wallpaperId);
                    }
                });

                textViewDisableDownload.setOnClickListener(view1 -> {
                    try {
                        card.updateDownloadEnabledWallpaper(false);
                        dismiss();

                    } catch (Exception e) {
                        new ErrorLogger().logError(card, "WallpaperCardBottomsheet", "onClick", e.getMessage(), 2, true, card.wallpaperId);
                    }
                });

                textViewEdit.setOnClickListener(view1 -> {
                    try {
                        card.editWallpaper();
                        dismiss();

                    } catch (Exception e) {
                        new ErrorLogger().logError(card, "WallpaperCardBottomsheet", "onClick", e.getMessage(), 2, true, card.wallpaperId);
                    }
                });

                textViewCopy.setOnClickListener(view1 -> {
                    try {
                        card.copyText();
                        dismiss();

                    } catch (Exception e) {
                        new ErrorLogger().logError(card, "WallpaperCardBottomsheet", "onClick", e.getMessage(), 2, true, card.wallpaperId);
                    }
                });

                textViewRemove.setOnClickListener(view1 -> {
                    try {
                        card.confirmRemoveWallpaper();
                        dismiss();

                    } catch (Exception e) {
                        new ErrorLogger().logError(card, "WallpaperCardBottomsheet", "onClick", e.getMessage(), 2, true, card.wallpaperId);
                    }
                });

                textViewCopyLink.setOnClickListener(view1 -> {
                    try {
                        card.copyLinkWallpaper();
                        dismiss();

                    } catch (Exception e) {
                        new ErrorLogger().logError(card, "WallpaperCardBottomsheet", "onClick", e.getMessage(), 2, true, card.wallpaperId);
                    }
                });

                textViewShareExternal.setOnClickListener(view1 -> {
                    try {
                        // The argument 2 is passed unchanged to downloadOrShareWallpaper, which
                        // decides what that mode does.
                        card.downloadOrShareWallpaper(2);
                        dismiss();

                    } catch (Exception e) {
                        new ErrorLogger().logError(card, "WallpaperCardBottomsheet", "onClick", e.getMessage(), 2, true, card.wallpaperId);
                    }
                });

                textViewReportWallpaper.setOnClickListener(view1 -> {
                    try {
                        card.reportWallpaper();
                        dismiss();

                    } catch (Exception e) {
                        new ErrorLogger().logError(card, "WallpaperCardBottomsheet", "onClick", e.getMessage(), 2, true, card.wallpaperId);
                    }
                });

            } else {
                dismiss();
            }

        } catch (Exception e) {
            // Setup failures are logged at level 0, while action clicks use level 2. The sheet is
            // left in whatever state it had reached when the exception was thrown.
            new ErrorLogger().logError(card, "WallpaperCardBottomsheet", "setupDialog", e.getMessage(), 0, true, card.wallpaperId);
        }
    }


    /**
     * The only assignment of card, which setupDialog and every listener read. The sheet style
     * follows card.themeSettings.isDarkMode().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // requireActivity() throws if the fragment is not attached, and the cast throws if the
            // host is not a WallpaperCard. In either case setStyle is skipped and control goes to
            // the catch.
            card = (WallpaperCard) requireActivity();
            if (card.themeSettings.isDarkMode()) {
                setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Dark);
            } else {
                setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog_Light);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(card, "WallpaperCardBottomsheet", "onCreate", e.getMessage(), 0, true, card.wallpaperId);
        }
    }

    /**
     * Created by a field initializer, so it exists before setupDialog registers it with the
     * sheet's BottomSheetBehavior. Every exception inside it is caught and logged, not propagated.
     */
    private final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View view, int newState) {
            try {
                // The hidden state calls dismiss(). Any other state, and every slide, resets the
                // sheet background to 0, which is fully transparent.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss();
                } else {
                    view.setBackgroundColor(0);
                }

            } catch (Exception e) {
                new ErrorLogger().logError(card, "WallpaperCardBottomsheet", "onStateChanged", e.getMessage(), 0, true, card.wallpaperId);
            }
        }

        @Override
        public void onSlide(View view, float v) {
            try {
                // Clearing the background on every slide, and not only on state changes, keeps it
                // transparent while the sheet is being dragged.
                view.setBackgroundColor(0);
            } catch (Exception e) {
                new ErrorLogger().logError(card, "WallpaperCardBottomsheet", "onSlide", e.getMessage(), 0, true, card.wallpaperId);
            }
        }
    };
}
