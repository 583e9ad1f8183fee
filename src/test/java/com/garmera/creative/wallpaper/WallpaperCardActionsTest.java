/*
 * Checks liking and favouriting a wallpaper's card as signed-in user 9, and the likes list that
 * the like count opens. Before each test it starts the TestServer, stores users 2, 3 and 9, gives
 * the package a signature and writes user 9's session and names into the app's sign-in stores.
 * open builds a card from a stored row and waits for the server to count the view.
 * WallpaperCardSaveTest reuses open. favorite and the likes table are read straight from the
 * server store, so each assertion checks server state as well as the card's own state.
 */
package com.garmera.creative.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.item.WallpaperUtility;
import app.session.SignInManager;
import app.session.SignInSession;
import server.TestServer;

/** A signed-in visitor's like and favourite on a wallpaper's card, kept on the server, and the likes list the count opens. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperCardActionsTest {

    /**
     * The application context, set anew in each start.
     */
    private Context context;

    @Before
    public void start() throws Exception {
        TestServer.start();
        context = RuntimeEnvironment.getApplication();
        for (String id : new String[]{"2", "3", "9"}) {
            TestServer.store().table("users").insert(new JSONObject().put("id", id).put("email", "u" + id + "@example.org").put("session", "5550" + id)
                    .put("creativename", "N" + id).put("creativenickname", "n" + id).put("banned", 0).put("authorization", 0));
        }
        // an installed app is signed: the older request helper (ClsHttpUtility) sends its signatures
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new android.content.pm.Signature[]{new android.content.pm.Signature("0a1b2c3d")};
        // Signs the app in as user 9 by writing to the session store directly, with no sign-in
        // screen.
        SignInSession session = new SignInSession(context);
        session.setEmail("u9@example.org");
        session.setId("9");
        // last: a new e-mail or id starts a new session
        session.setSession("55509");
        // "n9" is the nickname the likes list must show for this user.
        SignInManager manager = new SignInManager(context);
        manager.setCreativeName("N9");
        manager.setCreativeNickname("n9");
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    /** The card of user 2's user_5, opened by the signed-in user 9, once its view is counted. */
    static WallpaperCard open(Context context, JSONObject row) throws Exception {
        // The row is copied through toString, so the card's wallpaper does not share the object
        // held by the store.
        WallpaperUtility utility = new WallpaperUtility(context);
        Intent open = new Intent(context, WallpaperCard.class)
                .putExtras(utility.wallpaperToBundle(utility.wallpaperFromJson(new JSONObject(row.toString()), null)));
        WallpaperCard card = Robolectric.buildActivity(WallpaperCard.class, open).setup().get();
        // The view count rises only after the card's startup request reaches the server, so once
        // this returns that request has completed; it works because row is the stored object.
        WallpaperScreens.waitFor(() -> row.optInt("views") > 0);
        return card;
    }

    private static boolean favorite(String user) {
        // True when any favoritewallpaper row pairs user_5 with the given user.
        return !TestServer.store().table("favoritewallpaper").where(r -> "user_5".equals(r.optString("wallpaper")) && user.equals(r.optString("user"))).isEmpty();
    }

    @Test
    public void theFavouriteIsStoredForTheUserAndTheSecondTapTakesItBack() throws Exception {
        WallpaperCard card = open(context, WallpaperScreens.store("user_5", "2", "Harbour", 100));

        // Records the threads that already exist, so settled can wait for the threads the tap
        // starts.
        Set<Thread> earlier = new HashSet<>(Thread.getAllStackTraces().keySet());
        card.findViewById(R.id.button_favorite).performClick();
        // A second tap while the first request runs is refused, so the test waits for it to end.
        WallpaperScreens.waitFor(() -> favorite("9") && card.wallpaper.isFavorite() && WallpaperScreens.settled(WallpaperCard.class, earlier));
        assertTrue(favorite("9"));

        // The second tap comes only after the first request has settled, and it removes the
        // favourite from both the server and the card.
        card.findViewById(R.id.button_favorite).performClick();
        WallpaperScreens.waitFor(() -> !favorite("9") && !card.wallpaper.isFavorite());
        assertFalse(favorite("9"));
    }

    /** The nicknames the likes list shows (banner rows have none). */
    private static List<String> nicknames(RecyclerView list) {
        // Measures at an exact width of 1080 and at most 4000 high, then lays out, so the rows
        // become child views that can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        List<String> nicknames = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nick = list.getChildAt(i).findViewById(R.id.textviewusernick_post);
            // Rows without the nickname view, such as banners, are skipped.
            if (nick != null) nicknames.add(nick.getText().toString());
        }
        return nicknames;
    }

    @Test
    public void theLikeIsStoredForTheUserAndTheLikesCountListsTheLiker() throws Exception {
        // User 3 has already liked user_5, so the card should load a count of 1.
        TestServer.store().table("likewallpaper").insert(new JSONObject().put("wallpaper", "user_5").put("user", "3").put("datetime", 10));
        WallpaperCard card = open(context, WallpaperScreens.store("user_5", "2", "Harbour", 100));
        WallpaperScreens.waitFor(() -> card.wallpaper.getLikeCount() == 1);

        card.findViewById(R.id.button_like).performClick();
        // The tap adds user 9's like: 1 + 1 = 2.
        WallpaperScreens.waitFor(() -> card.wallpaper.getLikeCount() == 2);
        // get(0) fails when the list is empty, so this line also proves that user 9's like row
        // exists.
        assertEquals("9", TestServer.store().table("likewallpaper").where(r -> "user_5".equals(r.optString("wallpaper")) && "9".equals(r.optString("user"))).get(0).optString("user"));

        // The count text opens the likes screen; Robolectric records the intent, and the next
        // lines build the screen from it.
        card.findViewById(R.id.textview_viewlike).performClick();
        Intent likes = shadowOf(card).getNextStartedActivity();
        assertEquals(WallpaperLikesActivity.class.getName(), likes.getComponent().getClassName());
        WallpaperLikesActivity screen = Robolectric.buildActivity(WallpaperLikesActivity.class, likes).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview_user);
        // The test polls until both likers are listed, because the list loads in the background.
        WallpaperScreens.waitFor(() -> nicknames(list).size() >= 2);
        assertTrue(nicknames(list).contains("n9"));
        assertTrue(nicknames(list).contains("n3"));
    }
}
