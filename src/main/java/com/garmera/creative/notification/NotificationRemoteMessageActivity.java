/*
 * Collects a title and a text, posts them to the server on a worker thread, and closes the screen
 * once the server reports success. The send button's listener takes a snapshot of both fields,
 * disables the button and starts the thread, allowing only one at a time. That thread builds the
 * request with RequestBuilder, sends it through RequestService and always posts one result message
 * to a main-looper handler. The handler re-enables the button, then either finishes the activity
 * or logs an error, so no view is touched off the main thread.
 */
package com.garmera.creative.notification;

import app.core.ErrorLogger;
import app.core.ThemeUtility;
import app.http.RequestParam;
import app.http.RequestService;
import app.request.RequestBuilder;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.garmera.creative.R;
import com.garmera.creative.databinding.NotificationRemotemessageActivityBinding;

/**
 * Written from its caller (NotificationActivity's admin-only "remote message" menu item) and its
 * layout (notification_remotemessage_activity: title, text, send): sends a news message to every
 * user. News messages carry the title in the extra field and the body in the message field, as
 * NotificationRunnable reads them; the server stores the message and pushes it to the "news" topic.
 */
public class NotificationRemoteMessageActivity extends AppCompatActivity {

    /**
     * Bound in onCreate. The handler and the click listener both read its views, so it must be set
     * before the first send.
     */
    private NotificationRemotemessageActivityBinding binding;

    private RequestService httpSender;

    /**
     * The last send thread started, or null before the first click. The click listener checks
     * isAlive on it so that only one send runs at a time.
     */
    private Thread sendThread;

    /**
     * Set to 0 in onCreate and to 2 in onDestroy, and passed along with every logged error.
     */
    public int activityState;

    private final Handler sendHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {

            try {
                // Re-enabled on both outcomes, so after a failed send the user can tap again to
                // retry.
                binding.materialbuttonsend.setEnabled(true);
                // The worker puts 0 under "action" only for an accepted send. Its default of 1
                // covers every failure.
                if (msg.getData().getInt("action") == 0) {
                    finish();
                } else {
                    new ErrorLogger().logError(NotificationRemoteMessageActivity.this, "NotificationRemoteMessageActivity", "handler_sendremotemessage", getResources().getString(R.string.handler_error), 2, true, activityState);
                }
            } catch (Exception e) {
                new ErrorLogger().logError(NotificationRemoteMessageActivity.this, "NotificationRemoteMessageActivity", "handler_sendremotemessage", e.getMessage(), 2, true, activityState);
            }
            super.handleMessage(msg);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);
            ThemeUtility.setTheme(this, R.layout.notification_remotemessage_activity);

            activityState = 0;
            // The layout already sits in the content view at this point, so the binding attaches
            // to its first child instead of inflating a new tree.
            binding = NotificationRemotemessageActivityBinding.bind(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
            httpSender = new RequestService(this);

            setSupportActionBar(binding.toolbarHomescreencard);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            binding.materialbuttonsend.setOnClickListener(v -> {
                try {

                    // Both values are trimmed, so a text of spaces only counts as empty. The title
                    // may be empty and is still sent.
                    String title = binding.edittexttitle.getText().toString().trim();
                    String text = binding.edittexttext.getText().toString().trim();
                    // Example: with text filled in, the user taps twice quickly. The first tap
                    // starts a thread; the second finds it alive and does nothing.
                    if (!text.isEmpty() && (sendThread == null || !sendThread.isAlive())) {
                        binding.materialbuttonsend.setEnabled(false);
                        sendThread = new Thread(buildSendRunnable(title, text));
                        sendThread.start();
                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(NotificationRemoteMessageActivity.this, "NotificationRemoteMessageActivity", "onClick", e.getMessage(), 2, true, activityState);
                }
            });

        } catch (Exception e) {
            new ErrorLogger().logError(this, "NotificationRemoteMessageActivity", "onCreate", e.getMessage(), 0, true, activityState);
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onDestroy() {
        // Set before the interrupt so that anything logged from here on carries the destroyed
        // state.
        activityState = 2;
        if (sendThread != null) {
            sendThread.interrupt();
        }
        super.onDestroy();
    }

    private Runnable buildSendRunnable(String title, String text) {

        // title and text are captured at click time, so edits made while the send runs do not
        // change the request.
        return () -> {

            Bundle resBundle = new Bundle();
            Message resMex = Message.obtain();
            // Failure is the default. An exception or an unsuccessful response leaves 1, and only
            // the check below switches it to 0.
            resBundle.putInt("action", 1);

            try {

                RequestBuilder requestBuilder = new RequestBuilder(NotificationRemoteMessageActivity.this);
                requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "notification/send_remotemessage"));
                requestBuilder.addParam(new RequestParam("title", title));
                requestBuilder.addParam(new RequestParam("text", text));
                String response = httpSender.executeRequest(requestBuilder.getBody(), true);
                // Success needs all three: a non-null response, a non-empty one, and one that
                // isSuccessResponse accepts.
                if (response != null && !response.isEmpty() && httpSender.isSuccessResponse(response)) {
                    resBundle.putInt("action", 0);
                }

            } catch (Exception e) {
                new ErrorLogger().logError(NotificationRemoteMessageActivity.this, "NotificationRemoteMessageActivity", "runnable_sendremotemessage", e.getMessage(), 2, false, activityState);
            }

            // Reached on every path, including after an exception, so the handler always runs and
            // the button never stays disabled.
            resMex.setData(resBundle);
            sendHandler.sendMessage(resMex);

        };
    }
}
