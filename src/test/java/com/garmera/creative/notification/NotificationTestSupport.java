/*
 * Gives the notification tests a signed-in user and a way to watch the app react. signIn runs the
 * test server's e-mail sign-in steps in their required order, sending each one through the app's
 * own RequestBuilder and RequestService. It then patches the server's user row and writes the same
 * session and profile into SignInManager. otherUser only inserts a row. waitFor pumps the main
 * looper while worker threads finish, and posted and allPosted read what reached Robolectric's
 * NotificationManager, which allowNotifications opens by granting POST_NOTIFICATIONS.
 */
package com.garmera.creative.notification;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import app.http.RequestParam;
import app.http.RequestService;
import app.request.RequestBuilder;
import app.session.SignInManager;

import com.garmera.creative.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;
import java.util.function.BooleanSupplier;

import server.TestServer;

/** Helpers of the notifications tests: a user signed in on the server stand-in, waiting for threads. */
final class NotificationTestSupport {

    private NotificationTestSupport() {}

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void allowNotifications() {
        Shadows.shadowOf((Application) context()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Sends one action to the test server and returns the raw response body, with the action
     * stored under the key read from resources.
     */
    private static String request(String action, String... params) {
        Context context = context();
        RequestBuilder builder = new RequestBuilder(context);
        builder.addParam(new RequestParam(context.getString(R.string.httpbody_request), action));
        // The remaining params alternate key and value, so an odd count makes params[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) builder.addParam(new RequestParam(params[i], params[i + 1]));
        return new RequestService(context).executeRequest(builder.build(), true);
    }

    /** Signs a new user in through the stand-in's e-mail sign-in and stores the session in the app. */
    static String signIn(String email, String nickname, boolean admin) throws Exception {
        Context context = context();
        // Each nickname gets its own client, for example "client-ada", and the same client is sent
        // with every later step.
        String client = "client-" + nickname;
        request("signin/send_code", "client", client, "email", email);
        // The code is read back from the server's records rather than from mail, then validated
        // with an empty id because no id exists yet.
        String code = TestServer.lastCode(email);
        request("signin/validate_code", "client", client, "email", email, "code", code, "id", "");
        // The user id is the creative prefix from resources followed by the insert id the server
        // returns.
        String id = context.getString(R.string.signinservice_creative) + request("insertid/get_insertid");
        request("signin/insert_creativenamenickname", "client", client, "email", email, "code", code, "id", id,
                "creativename", nickname, "creativenickname", nickname);
        // The response must be a JSON array whose first object holds the session; an empty array
        // or any other shape throws JSONException.
        String session = new JSONArray(request("signin/get_session", "client", client, "email", email, "code", code, "id", id))
                .getJSONObject(0).getString("session");
        // Display name and authorization are written straight into the stored row, for example
        // "ADA" and, for an admin, 3.
        JSONObject row = TestServer.store().table("users").first("id", id);
        row.put("displayname", nickname.toUpperCase());
        if (admin) row.put("authorization", 3);

        // Mirrors the server row into the app's sign-in state, with 3 for an admin and 0
        // otherwise, so app code reading the session sees this user.
        SignInManager signIn = new SignInManager(context);
        signIn.setSession(session);
        signIn.setEmail(email);
        signIn.setId(id);
        signIn.setCreativeName(nickname);
        signIn.setCreativeNickname(nickname);
        signIn.setDisplayName(nickname.toUpperCase());
        signIn.setAuthorization(admin ? 3 : 0);
        return id;
    }

    /** A user of the stand-in that the app is not signed in as. */
    static String otherUser(String id, String displayName) throws Exception {
        TestServer.store().table("users").insert(new JSONObject().put("id", id).put("email", id + "@example.org")
                .put("session", "").put("displayname", displayName).put("familyname", "").put("givenname", "")
                .put("photo", "").put("creativename", displayName).put("creativephoto", "photo")
                .put("creativenickname", displayName.toLowerCase()).put("authorization", 0).put("banned", 0));
        return id;
    }

    /** Runs the main looper until the condition holds (the app's workers post back to it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 15 s. Each round idles the main looper so callbacks posted by workers
        // run, then sleeps 20 ms to give the workers time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle and check after the loop lets a condition met right at the deadline still
        // pass; otherwise the test fails with "timed out".
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    static NotificationManager notificationManager() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Tests treat null as "not posted"; the id is the one the app passed to notify.
     */
    static Notification posted(int id) {
        return Shadows.shadowOf(notificationManager()).getNotification(id);
    }

    static List<Notification> allPosted() {
        return Shadows.shadowOf(notificationManager()).getAllNotifications();
    }
}
