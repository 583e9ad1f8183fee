/*
 * Exercises the author-account screens under Robolectric against a test server whose tables
 * (users, follower, blockeduser, files, post and the content tables) the tests seed directly and
 * later inspect. Each test seeds rows, signs a user in on both the server and the app side, builds
 * a screen from an intent like the ones other screens make, and then polls with waitFor until the
 * tables or the views reach the expected state. The screens' work finishes off the test thread, so
 * each check comes after a poll. Helpers find the profile fragment, nested tab fragments and list
 * counts, and laidOut forces a fixed-size layout before views are searched. Each test starts its
 * own server and stops it afterwards, and the After method also clears a system property that one
 * test sets.
 */
package com.garmera.creative.author;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.session.SignInManager;
import app.session.SignInSession;
import app.session.User;
import app.session.UserUtility;

import com.garmera.creative.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import server.TestServer;

/** The accounts' jobs, each from the screen the app opens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthorJobsTest {

    /**
     * Application context from Robolectric, fetched again before each test.
     */
    private Context context;

    @Before
    public void start() {
        TestServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        TestServer.stop();
        // Undoes the activity-context property set in menuSharesTheOwnAccountCardAsAnImage, so the
        // tests that follow run with Robolectric's default contexts.
        System.clearProperty("robolectric.createActivityContexts");
    }

    /**
     * Fields are derived from the id: for "u1" the session is "s-u1", the creative name "Nu1", the
     * nickname "nu1" and the bio "Bio of u1", with banned and bannedend both 0; the tests later
     * compare against these derived strings.
     */
    private static JSONObject storeUser(String id, int authorization) throws Exception {
        return TestServer.store().table("users").insert(new JSONObject().put("id", id).put("email", id + "@example.org")
                .put("session", "s-" + id).put("displayname", "D" + id).put("creativename", "N" + id)
                .put("creativenickname", "n" + id).put("creativephoto", "null").put("photo", "").put("bio", "Bio of " + id)
                .put("country", "").put("authorization", authorization).put("banned", 0).put("bannedend", 0L));
    }

    /** The user signed in on both sides: the stand-in's row and the app's session. */
    private void signIn(String id, int authorization) throws Exception {
        storeUser(id, authorization);
        // The app-side session repeats the session and email that storeUser wrote, so the
        // signed-in user and the stored row agree.
        SignInSession session = new SignInSession(context);
        session.setSession("s-" + id);
        session.setEmail(id + "@example.org");
        session.setId(id);
        SignInManager manager = new SignInManager(context);
        manager.setCreativeName("N" + id);
        manager.setCreativeNickname("n" + id);
        // The app side keeps the same authorization as the row, so the role checks on either side
        // see one value.
        manager.setAuthorization(authorization);
    }

    private static void follow(String follower, String user, long datetime) throws Exception {
        // Stores that follower follows user; the tests give each row its own datetime.
        TestServer.store().table("follower").insert(new JSONObject().put("user", user).put("follower", follower).put("datetime", datetime));
    }

    /** The intent other screens build to open an author: its user bundle. */
    private Intent authorIntent(Class<? extends Activity> screen, String id) {
        // Only the user id is set; the author screens load the rest from the server once they
        // start.
        User user = new User(context, new SignInManager(context));
        user.setUserId(id);
        return new Intent(context, screen).putExtras(new UserUtility(context, new SignInManager(context)).putUserBundle(user, null, false));
    }

    /**
     * Polls up to 400 times. Each round advances the main looper's clock by 20 ms and sleeps 20 ms
     * of real time, which comes to about 8 seconds of each at most. It returns without failing
     * when it gives up, so the assertion after each call is what reports a timeout.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            // Advancing the looper runs delayed main-thread tasks, and the sleep gives work on
            // other threads real time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // A final idle runs anything posted by the last round, including when the condition was
        // already true on entry.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs a full measure and layout pass at exactly 1080x1920 and returns the decor view. The
     * tests call it inside their polls so that views added since the previous round are laid out
     * before they are searched.
     */
    private static View laidOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    private static AuthorTab1Profile profile(FragmentActivity activity) {
        // Only the activity's top-level fragments are searched, and the result is null until the
        // profile page exists.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AuthorTab1Profile) return (AuthorTab1Profile) fragment;
        }
        return null;
    }

    private static String text(Fragment fragment, int id) {
        // Returns an empty string while the fragment, its view or the id is missing, so poll
        // conditions can call it before the page is built.
        if (fragment == null || fragment.getView() == null) return "";
        TextView view = fragment.getView().findViewById(id);
        return view == null ? "" : String.valueOf(view.getText());
    }

    private static String text(View view) {
        return view instanceof TextView ? String.valueOf(((TextView) view).getText()) : "";
    }

    private static int count(RecyclerView list) {
        // A list without an adapter counts as empty, so polls can run before the data arrives.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void authorPageShowsTheProfileAndFollowsOnTheServer() throws Exception {
        // u1 has two followers, f1 and f2, and the signed-in viewer s1 does not follow u1, so the
        // fans count starts at "2".
        storeUser("u1", 0);
        storeUser("f1", 0);
        storeUser("f2", 0);
        follow("f1", "u1", 1);
        follow("f2", "u1", 2);
        signIn("s1", 0);

        AuthorActivity activity = Robolectric.buildActivity(AuthorActivity.class, authorIntent(AuthorActivity.class, "u1")).setup().get();
        waitFor(() -> { laidOut(activity); return text(profile(activity), R.id.textview_fans_account).equals("2"); });
        AuthorTab1Profile profile = profile(activity);
        assertNotNull(profile);
        assertEquals("2", text(profile, R.id.textview_fans_account));
        assertEquals("Bio of u1", text(profile, R.id.textviewbio_account));

        profile.getView().findViewById(R.id.button_addremovefollow).performClick();
        // Waits for the row in which s1 follows u1, written by the follow button's request.
        waitFor(() -> !TestServer.store().table("follower").where(r -> "s1".equals(r.optString("follower")) && "u1".equals(r.optString("user"))).isEmpty());
        // Exactly one row for s1 shows the click stored a single follow and no duplicate.
        assertEquals(1, TestServer.store().table("follower").find("follower", "s1").size());
        // The fans count goes from 2 to 3 only once the page reloads after the follow.
        waitFor(() -> text(profile(activity), R.id.textview_fans_account).equals("3"));
        assertEquals("3", text(profile(activity), R.id.textview_fans_account));
    }

    @Test
    public void adminBansTheAuthorFromTheMenu() throws Exception {
        // u2 starts at authorization 1, and a1 signs in with 3, the admin of this test's name.
        storeUser("u2", 1);
        signIn("a1", 3);

        ActivityController<AuthorActivity> controller = Robolectric.buildActivity(AuthorActivity.class, authorIntent(AuthorActivity.class, "u2")).setup();
        AuthorActivity activity = controller.get();
        // The menu is opened only after the author's row has loaded into the screen's user, so its
        // entries reflect u2.
        waitFor(() -> activity.intentLoaded && activity.user.getAuthorization() == 1);

        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Ban goes through the settings dialog first and then a confirmation AlertDialog; both
        // waits are needed because each dialog appears after the previous click is handled.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_ban).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> TestServer.store().table("users").first("id", "u2").optInt("banned") == 1);

        JSONObject banned = TestServer.store().table("users").first("id", "u2");
        // After this ban the row has banned 1, its authorization dropped from 1 to 0, and
        // bannedend still 0, with no end time.
        assertEquals(1, banned.optInt("banned"));
        assertEquals(0, banned.optInt("authorization"));
        assertEquals(0L, banned.optLong("bannedend"));
    }

    @Test
    public void moderatorMayNotBanForGoodButMayBanForAWhile() throws Exception {
        storeUser("u3", 0);
        // m1 signs in with 2, the moderator of this test's name.
        signIn("m1", 2);

        AuthorActivity activity = Robolectric.buildActivity(AuthorActivity.class, authorIntent(AuthorActivity.class, "u3")).setup().get();
        waitFor(() -> activity.intentLoaded);
        // Both ban dialogs are opened by direct calls rather than through the menu, and each
        // confirmation is accepted in turn.
        activity.initializeBan();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.initializeTemporaryBan();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only bannedend is awaited; the checks then need banned 1 and an end later than the
        // current time in epoch seconds, the unit the row's bannedend is compared in.
        waitFor(() -> TestServer.store().table("users").first("id", "u3").optLong("bannedend") > 0);

        JSONObject user = TestServer.store().table("users").first("id", "u3");
        assertEquals(1, user.optInt("banned"));
        assertTrue(user.optLong("bannedend") > System.currentTimeMillis() / 1000);
    }

    @Test
    public void fansAndFriendsListTheFollowers() throws Exception {
        // u4 is followed by f3 and f4 and follows only f3 back, so its fans list expects 2 rows
        // and its friends list 1.
        storeUser("u4", 0);
        storeUser("f3", 0);
        storeUser("f4", 0);
        follow("f3", "u4", 1);
        follow("f4", "u4", 2);
        follow("u4", "f3", 3);
        signIn("s2", 0);

        AuthorFansActivity fans = Robolectric.buildActivity(AuthorFansActivity.class, authorIntent(AuthorFansActivity.class, "u4")).setup().get();
        RecyclerView fansList = fans.findViewById(R.id.recyclerview_user);
        // Polls for at least the expected number of rows, then asserts the exact count, so any
        // extra row fails the test.
        waitFor(() -> count(fansList) >= 2);
        assertEquals(2, count(fansList));

        AuthorFriendsActivity friends = Robolectric.buildActivity(AuthorFriendsActivity.class, authorIntent(AuthorFriendsActivity.class, "u4")).setup().get();
        RecyclerView friendsList = friends.findViewById(R.id.recyclerview_user);
        waitFor(() -> count(friendsList) >= 1);
        assertEquals(1, count(friendsList));
    }

    @Test
    public void editSavesTheProfileOnTheServer() throws Exception {
        signIn("e1", 0);

        AuthorEditActivity edit = Robolectric.buildActivity(AuthorEditActivity.class, authorIntent(AuthorEditActivity.class, "e1")).setup().get();
        // Waits until the loaded bio fills the field, so the new text is not replaced by the load
        // arriving later.
        waitFor(() -> ((TextView) edit.findViewById(R.id.edittextbio_accountedit)).getText().length() > 0);
        ((TextView) edit.findViewById(R.id.edittextbio_accountedit)).setText("A new bio");
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        waitFor(() -> "A new bio".equals(TestServer.store().table("users").first("id", "e1").optString("bio")));

        assertEquals("A new bio", TestServer.store().table("users").first("id", "e1").optString("bio"));
    }

    @Test
    public void editOverTheDaysPhotoUploadsSaysSoAndNotThatTheNameIsTaken() throws Exception {
        signIn("e3", 0);
        // Upload rows use epoch seconds, and every row is dated now.
        long now = System.currentTimeMillis() / 1000;
        // The bound is inclusive, so one row more than upload_normallimit is stored: a limit of 5
        // gives 6 rows, over the limit.
        for (int i = 0; i <= context.getResources().getInteger(R.integer.upload_normallimit); i++) {
            TestServer.store().table("files").insert(new JSONObject().put("user", "e3").put("path", "userphoto/e3_" + i + ".jpg").put("datetime", now));
        }

        AuthorEditActivity edit = Robolectric.buildActivity(AuthorEditActivity.class, authorIntent(AuthorEditActivity.class, "e3")).setup().get();
        waitFor(() -> ((TextView) edit.findViewById(R.id.edittextbio_accountedit)).getText().length() > 0);
        ((TextView) edit.findViewById(R.id.edittextbio_accountedit)).setText("Another bio");
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        // the progress dialog is one too: wait for the one with a message
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && !text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).isEmpty());

        AlertDialog limit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(limit.isShowing());
        assertEquals(edit.getString(R.string.traceuploaderror_message), text(limit.findViewById(android.R.id.message)));
        // The bio is unchanged on the server, so the save stopped at the upload-limit message.
        assertEquals("Bio of e3", TestServer.store().table("users").first("id", "e3").optString("bio"));
    }

    @Test
    public void blockedVipAndBannedListsShowTheirUsers() throws Exception {
        // m2 signs in with 3; v1 has authorization 1, b1 is banned, and k1 is blocked by m2, so
        // each list below expects one row.
        signIn("m2", 3);
        storeUser("v1", 1);
        storeUser("b1", 0).put("banned", 1);
        storeUser("k1", 0);
        TestServer.store().table("blockeduser").insert(new JSONObject().put("user", "m2").put("blocked", "k1").put("datetime", 1));

        // Built with no intent; the blocked list is read for the signed-in user.
        BlockedActivity blocked = Robolectric.buildActivity(BlockedActivity.class).setup().get();
        RecyclerView blockedList = blocked.findViewById(R.id.recyclerview_user);
        waitFor(() -> count(blockedList) >= 1);
        assertEquals(1, count(blockedList));

        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        RecyclerView vipList = vip.findViewById(R.id.recyclerview_vip);
        waitFor(() -> count(vipList) >= 1);
        assertEquals(1, count(vipList));

        BannedActivity banned = Robolectric.buildActivity(BannedActivity.class).setup().get();
        RecyclerView bannedList = banned.findViewById(R.id.recyclerview_banned);
        waitFor(() -> count(bannedList) >= 1);
        assertEquals(1, count(bannedList));
    }

    @Test
    public void bannedListSignedOutMeanwhileGoesHomeOnResume() throws Exception {
        signIn("m4", 3);
        storeUser("b2", 0).put("banned", 1);

        ActivityController<BannedActivity> controller = Robolectric.buildActivity(BannedActivity.class).setup();
        RecyclerView bannedList = controller.get().findViewById(R.id.recyclerview_banned);
        // Waiting for the list first means the screen has finished loading before the sign-out
        // happens between pause and resume.
        waitFor(() -> count(bannedList) >= 1);
        controller.pause();
        new SignInManager(context).signOut();
        controller.resume();
        // On resume the screen finds no signed-in user and finishes itself.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void contentPageListsTheAuthorsPosts() throws Exception {
        storeUser("u5", 0);
        // Two posts by u5 with different id prefixes; the content page is expected to list only
        // one of them.
        TestServer.store().table("post").insert(new JSONObject().put("id", "approved_p1").put("user", "u5").put("datetime", 10)
                .put("editdatetime", 10).put("topic", "").put("title", "Hello").put("text", "First post").put("extra", "")
                .put("tags", "").put("mentions", "").put("views", 0));
        TestServer.store().table("post").insert(new JSONObject().put("id", "tobeapproved_p2").put("user", "u5").put("datetime", 11)
                .put("editdatetime", 11).put("topic", "").put("title", "Waiting").put("text", "Not yet").put("extra", "")
                .put("tags", "").put("mentions", "").put("views", 0));
        signIn("s3", 0);

        ActivityController<AuthorActivity> controller = Robolectric.buildActivity(AuthorActivity.class, authorIntent(AuthorActivity.class, "u5")).setup();
        AuthorActivity activity = controller.get();
        waitFor(() -> activity.intentLoaded);
        ((com.google.android.material.navigation.NavigationBarView) activity.findViewById(R.id.bottom_navigation_account)).setSelectedItemId(R.id.page_content);
        // A one-element array lets the poll lambda hand the list it found back to the test.
        RecyclerView[] posts = new RecyclerView[1];
        waitFor(() -> {
            View root = laidOut(activity);
            posts[0] = root.findViewById(R.id.recyclerview_authortab);
            return count(posts[0]) >= 1;
        });
        assertEquals(1, count(posts[0]));

        // Rebuilt (as on rotation), the content page keeps its own tabs: none shares a tag with the screen's pages.
        controller.recreate();
        AuthorActivity rebuilt = controller.get();
        waitFor(() -> rebuilt.intentLoaded && resumed(rebuilt, app.author.AuthorPostsTab.class));
        java.util.Set<String> tags = new java.util.HashSet<>();
        // HashSet.add returns false for a tag already seen, and the assertion message is that tag.
        for (Fragment page : rebuilt.getSupportFragmentManager().getFragments()) assertTrue(page.getTag(), tags.add(page.getTag()));
        waitFor(() -> { laidOut(rebuilt); return count(tabList(rebuilt, app.author.AuthorPostsTab.class)) >= 1; });
        assertEquals(1, count(tabList(rebuilt, app.author.AuthorPostsTab.class)));
    }

    @Test
    public void ownAccountOpensFromTheDrawerAndSignsOut() throws Exception {
        signIn("o1", 0);

        com.garmera.creative.community.CommunityHomeActivity home = Robolectric.buildActivity(com.garmera.creative.community.CommunityHomeActivity.class).setup().get();
        com.google.android.material.navigation.NavigationView drawer = home.findViewById(R.id.navigation_home);
        // Runs the drawer item's action as a tap would; the intent it starts is read back instead
        // of being launched.
        drawer.getMenu().performIdentifierAction(R.id.page_profile, 0);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AuthorActivity.class.getName(), next.getComponent().getClassName());

        AuthorActivity own = Robolectric.buildActivity(AuthorActivity.class, next).setup().get();
        // The intent from the drawer carries the signed-in user, so o1's own bio appears on the
        // profile.
        waitFor(() -> { laidOut(own); return text(profile(own), R.id.textviewbio_account).equals("Bio of o1"); });
        assertTrue(own.user.isSignedInUser());
        assertEquals("Bio of o1", text(profile(own), R.id.textviewbio_account));

        shadowOf(own).clickMenuItem(R.id.menu_settings);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        View signOut = ShadowDialog.getLatestDialog().findViewById(R.id.text_signout);
        // The sign-out entry is visible when the account is the viewer's own.
        assertEquals(View.VISIBLE, signOut.getVisibility());
        signOut.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sign-out finishes after the confirmation is accepted, so the app-side state is polled.
        waitFor(() -> !new SignInManager(context).isSignedIn());
        assertTrue(!new SignInManager(context).isSignedIn());
    }

    @Test
    public void adminStepsARoleUpAndDown() throws Exception {
        // u6 starts at 0 and a2 signs in with 3; the steps below take u6 from 0 to 1, to 2, and
        // back to 1.
        storeUser("u6", 0);
        signIn("a2", 3);

        AuthorActivity activity = Robolectric.buildActivity(AuthorActivity.class, authorIntent(AuthorActivity.class, "u6")).setup().get();
        waitFor(() -> activity.intentLoaded);
        activity.initializeAddVip();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> TestServer.store().table("users").first("id", "u6").optInt("authorization") == 1);
        assertEquals(1, TestServer.store().table("users").first("id", "u6").optInt("authorization"));

        activity.initializeAddModerator();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> TestServer.store().table("users").first("id", "u6").optInt("authorization") == 2);
        assertEquals(2, TestServer.store().table("users").first("id", "u6").optInt("authorization"));
        // The screen's loaded user also picks up the new authorization, not only the stored row.
        waitFor(() -> activity.user.getAuthorization() == 2);
        assertEquals(2, activity.user.getAuthorization());

        activity.initializeRemoveModerator();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> TestServer.store().table("users").first("id", "u6").optInt("authorization") == 1);
        assertEquals(1, TestServer.store().table("users").first("id", "u6").optInt("authorization"));
    }

    @Test
    public void blockingAnAuthorEndsTheFollow() throws Exception {
        storeUser("u7", 0);
        signIn("s4", 0);
        // s4 follows u7 before the screen opens, so the fans count starts at "1".
        follow("s4", "u7", 1);

        AuthorActivity activity = Robolectric.buildActivity(AuthorActivity.class, authorIntent(AuthorActivity.class, "u7")).setup().get();
        waitFor(() -> { laidOut(activity); return text(profile(activity), R.id.textview_fans_account).equals("1"); });
        profile(activity).getView().findViewById(R.id.button_userBlock).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the stand-in stores the block, then ends the follow
        waitFor(() -> !TestServer.store().table("blockeduser").find("user", "s4").isEmpty() && TestServer.store().table("follower").find("follower", "s4").isEmpty());

        // The block row names u7 as blocked, and no follow row by s4 remains.
        assertEquals("u7", TestServer.store().table("blockeduser").first("user", "s4").optString("blocked"));
        assertTrue(TestServer.store().table("follower").find("follower", "s4").isEmpty());
    }

    /** The screen's pages and the pages nested in them. */
    private static java.util.List<Fragment> pages(FragmentActivity activity) {
        // Only one level of nesting is added; fragments nested deeper are not included.
        java.util.List<Fragment> pages = new java.util.ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) pages.addAll(page.getChildFragmentManager().getFragments());
        return pages;
    }

    private static boolean resumed(FragmentActivity activity, Class<? extends Fragment> tab) {
        for (Fragment page : pages(activity)) {
            // Checks only the first fragment of that class and returns false when none exists yet.
            if (tab.isInstance(page)) return page.getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED);
        }
        return false;
    }

    private static RecyclerView tabList(FragmentActivity activity, Class<? extends Fragment> tab) {
        for (Fragment page : pages(activity)) {
            // Skips instances whose view is not yet created and returns null when none has one.
            if (tab.isInstance(page) && page.getView() != null) return page.getView().findViewById(R.id.recyclerview_authortab);
        }
        return null;
    }

    @Test
    public void contentTabsListTheAuthorsContent() throws Exception {
        storeUser("u8", 0);
        // One row per content table for u8; each tab below expects exactly one item.
        TestServer.store().table("wallpaper").insert(new JSONObject().put("id", "user_w1").put("user", "u8")
                .put("url", "http://127.0.0.1/files/wallpaper/w1.jpg").put("thumb", "http://127.0.0.1/files/wallpaper/w1_thumb.jpg")
                .put("tags", "sea").put("date", "2024-05-01").put("resolution", "1080x1920").put("title", "Sea").put("size", "1 MB")
                .put("text", "Sea").put("downloads", 0).put("colorpalette", 0).put("views", 0).put("downloadenabled", 1).put("datetime", 5));
        TestServer.store().table("homescreen").insert(new JSONObject().put("id", "approved_h1").put("user", "u8")
                .put("url", "http://127.0.0.1/files/homescreen/h1.jpg").put("date", "2024-05-01").put("launchername", "Nova")
                .put("tags", "").put("text", "Home").put("colorpalette", 0).put("views", 0).put("datetime", 6));
        TestServer.store().table("ringtones").insert(new JSONObject().put("id", "ringtone_r1").put("user", "u8").put("datetime", 8)
                .put("url", "http://127.0.0.1/files/ringtones/r1.mp3").put("tags", "").put("date", "2024-05-01").put("size", "1 MB")
                .put("title", "Bell").put("author", "Nu8").put("duration", "10").put("text", "Bell").put("downloads", 0).put("type", 1).put("views", 0));
        TestServer.store().table("mockup").insert(new JSONObject().put("id", "approved_m1").put("user", "u8").put("datetime", 7)
                .put("url", "").put("thumb", "").put("title", "Phone").put("text", "A phone").put("tags", "")
                .put("screenresolution", "1080x1920").put("mentions", "").put("views", 0));
        signIn("s5", 0);

        AuthorActivity activity = Robolectric.buildActivity(AuthorActivity.class, authorIntent(AuthorActivity.class, "u8")).setup().get();
        waitFor(() -> activity.intentLoaded);
        ((com.google.android.material.navigation.NavigationBarView) activity.findViewById(R.id.bottom_navigation_account)).setSelectedItemId(R.id.page_content);
        // The tab strip exists only after the content page is shown and laid out.
        waitFor(() -> laidOut(activity).findViewById(R.id.tabs_upload) != null);
        com.google.android.material.tabs.TabLayout tabs = activity.findViewById(R.id.tabs_upload);

        // Tabs 1 to 4 are awaited as the wallpaper, ringtone, homescreen and mockup fragments; tab
        // 0 is not selected here.
        tabs.getTabAt(1).select();
        // Waiting for the tab's fragment to resume makes sure the list that is counted belongs to
        // the tab just selected.
        waitFor(() -> resumed(activity, app.author.AuthorWallpapersFragment.class));
        waitFor(() -> { laidOut(activity); return count(tabList(activity, app.author.AuthorWallpapersFragment.class)) >= 1; });
        assertEquals(1, count(tabList(activity, app.author.AuthorWallpapersFragment.class)));

        tabs.getTabAt(2).select();
        waitFor(() -> resumed(activity, app.author.AuthorRingtonesTab.class));
        waitFor(() -> { laidOut(activity); return count(tabList(activity, app.author.AuthorRingtonesTab.class)) >= 1; });
        assertEquals(1, count(tabList(activity, app.author.AuthorRingtonesTab.class)));

        tabs.getTabAt(3).select();
        waitFor(() -> resumed(activity, app.author.AuthorHomescreenTab.class));
        waitFor(() -> { laidOut(activity); return count(tabList(activity, app.author.AuthorHomescreenTab.class)) >= 1; });
        assertEquals(1, count(tabList(activity, app.author.AuthorHomescreenTab.class)));

        tabs.getTabAt(4).select();
        waitFor(() -> resumed(activity, app.author.AuthorMockupFragment.class));
        waitFor(() -> { laidOut(activity); return count(tabList(activity, app.author.AuthorMockupFragment.class)) >= 1; });
        assertEquals(1, count(tabList(activity, app.author.AuthorMockupFragment.class)));
    }

    @Test
    public void menuReportsAnotherAuthorAndEditsTheOwnProfile() throws Exception {
        storeUser("u9", 0);
        signIn("s6", 0);

        AuthorActivity other = Robolectric.buildActivity(AuthorActivity.class, authorIntent(AuthorActivity.class, "u9")).setup().get();
        // Waits for u9's nickname to load so the report text can contain it.
        waitFor(() -> other.intentLoaded && "nu9".equals(other.user.getCreativeNickname()));
        shadowOf(other).clickMenuItem(R.id.menu_settings);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The edit entry is hidden on another author's menu.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.text_edit).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.text_report).performClick();
        Intent report = shadowOf(other).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, report.getAction());
        // The report is sent as an ACTION_SEND intent whose text carries the author's nickname.
        assertTrue(report.getStringExtra(Intent.EXTRA_TEXT).contains("nu9"));

        User self = new User(context, new SignInManager(context));
        self.setUserId("s6");
        Intent ownIntent = new Intent(context, AuthorActivity.class).putExtras(new UserUtility(context, new SignInManager(context)).putUserBundle(self, null, false));
        AuthorActivity own = Robolectric.buildActivity(AuthorActivity.class, ownIntent).setup().get();
        waitFor(() -> own.intentLoaded);
        shadowOf(own).clickMenuItem(R.id.menu_settings);
        // Polls for the edit entry to become visible, since its visibility can change after the
        // dialog first appears.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.text_edit) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.text_edit).getVisibility() == View.VISIBLE);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_edit).performClick();
        Intent edit = shadowOf(own).getNextStartedActivity();
        assertEquals(AuthorEditActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen receives the signed-in user's id as an "id" extra.
        assertEquals("s6", edit.getStringExtra("id"));
    }

    @Test
    public void menuSharesTheOwnAccountCardAsAnImage() throws Exception {
        signIn("s7", 0);
        // the account has no public photo, so its card is the server's preview card image

        // the card is sized to the activity's display, which Robolectric gives activity contexts only so
        System.setProperty("robolectric.createActivityContexts", "true");
        User self = new User(context, new SignInManager(context));
        self.setUserId("s7");
        Intent ownIntent = new Intent(context, AuthorActivity.class).putExtras(new UserUtility(context, new SignInManager(context)).putUserBundle(self, null, false));
        AuthorActivity own = Robolectric.buildActivity(AuthorActivity.class, ownIntent).setup().get();
        waitFor(() -> own.intentLoaded);
        shadowOf(own).clickMenuItem(R.id.menu_settings);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.text_share) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_share).performClick();
        Intent[] shared = new Intent[1];
        // The assignment inside the poll keeps the started intent, since reading the next started
        // activity consumes it.
        waitFor(() -> (shared[0] = shadowOf(own).getNextStartedActivity()) != null);

        assertNotNull(shared[0]);
        assertEquals(Intent.ACTION_SEND, shared[0].getAction());
        assertEquals("image/*", shared[0].getType());
        assertTrue(shared[0].getStringExtra(Intent.EXTRA_TEXT).contains("ns7"));
        // the card is a JPEG in the Pictures collection, under the URI the intent shares
        android.net.Uri stream = shared[0].getParcelableExtra(Intent.EXTRA_STREAM);
        // The content resolver reports the shared URI as a JPEG, and at least one byte can be read
        // from it.
        assertEquals("image/jpeg", context.getContentResolver().getType(stream));
        try (java.io.InputStream in = context.getContentResolver().openInputStream(stream)) {
            assertTrue(in.read() >= 0);
        }
    }

    @Test
    public void authorOpenedByNicknameGetsItsMenuOnceTheIdArrives() throws Exception {
        storeUser("u10", 0);
        signIn("s8", 0);

        // an @nickname tapped in a post or comment opens the author by nickname only
        Intent byNickname = new Intent(context, AuthorActivity.class).putExtra("creativenickname", "nu10");
        ActivityController<AuthorActivity> controller;
        // the server answers only once the screen is up, as over a slow connection
        synchronized (TestServer.store().table("users")) {
            controller = Robolectric.buildActivity(AuthorActivity.class, byNickname).setup();
            shadowOf(Looper.getMainLooper()).idle();
        }
        AuthorActivity activity = controller.get();
        // The user id comes back from the nickname lookup as u10.
        waitFor(() -> activity.intentLoaded && "u10".equals(activity.user.getUserId()));

        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.toolbar_account);
        // The settings item is in the toolbar menu once the id has arrived.
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_settings));
    }
}
