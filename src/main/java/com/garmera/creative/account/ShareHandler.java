/*
 * Main-thread handler for the result of shareRunnable in AccountActivity. It hides the share
 * progress and, on success, builds a message from the share text and the account card link, copies
 * it to the clipboard and sends it with the image through ACTION_SEND. On Android 10 and later the
 * MediaStore Uri from shareAccount is attached directly; on older versions the written file is
 * scanned first and the scan's content Uri replaces shareUri before sending. A failure result is
 * reported.
 */
package com.garmera.creative.account;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garmera.creative.R;
import utility.ErrorReporter;

class ShareHandler extends Handler {

    /**
     * Strong reference to the activity; AccountActivity.onDestroy removes messages already queued
     * on this handler.
     */
    final AccountActivity accountActivity;

    ShareHandler(AccountActivity accountActivity, Looper looper) {
        super(looper);
        this.accountActivity = accountActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            String accountLink;

            int action = msg.getData().getInt("action");
            // Hidden before the switch, so the indicator goes away on failure as well as success.
            accountActivity.shareManager.hideProgress();

            switch (action) {
                case 0:

                    accountLink = "";

                    // Same nickname-first rule as copyAccountLink.
                    if (accountActivity.userManager.getNickname() != null && !accountActivity.userManager.getNickname().isEmpty()) {
                        accountLink = "https://" + accountActivity.getResources().getString(R.string.serverurl_cardaccountnickname) + accountActivity.userManager.getNickname();
                    } else {
                        accountLink = "https://" + accountActivity.getResources().getString(R.string.serverurl_cardaccount) + accountActivity.userManager.getUserId();
                    }

                    String message = accountActivity.getResources().getString(R.string.share_message_account) + "\n\n" + accountLink;

                    ClipboardManager cm = (ClipboardManager) accountActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(accountActivity.getResources().getString(R.string.app_name), message);

                    // The full message is copied even though the intent also carries it in
                    // EXTRA_TEXT.
                    if (cm != null) cm.setPrimaryClip(clip);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Intent intent = new Intent();

                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_TEXT, message);
                        intent.putExtra(Intent.EXTRA_STREAM, accountActivity.shareUri);
                        accountActivity.startActivity(intent);
                    } else {
                        // The scan supplies a content Uri for the file path; its callback sends
                        // the intent with that Uri.
                        MediaScannerConnection.scanFile(accountActivity, new String[] {accountActivity.shareFilePath}, null, (path, uri) -> startShareIntent(message, path, uri));
                    }


                    break;
                case 1:
                    new ErrorReporter().report(accountActivity, "AccountActivity", "handler_shareexternalaccount", accountActivity.getResources().getString(R.string.handler_error), 2, true, accountActivity.lifecycleState);
                    break;

            }
        } catch (Exception e) {
            new ErrorReporter().report(accountActivity, "AccountActivity", "handler_accountshareaccount", e.getMessage(), 2, true, accountActivity.lifecycleState);
        }
        super.handleMessage(msg);
    }

    /**
     * Stores the scanned Uri in shareUri, so deleteShareFile later removes the media entry through
     * the content resolver as well as the file, then sends the image and text.
     */
    private void startShareIntent(String message, String path, Uri uri) {
        try {

            accountActivity.shareUri = uri;

            Intent intent = new Intent();

            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.putExtra(Intent.EXTRA_STREAM, accountActivity.shareUri);
            accountActivity.startActivity(intent);

        } catch (Exception e) {
            new ErrorReporter().report(accountActivity, "AccountActivity", "onScanCompleted", e.getMessage(), 2, false, accountActivity.lifecycleState);
        }
    }
}
