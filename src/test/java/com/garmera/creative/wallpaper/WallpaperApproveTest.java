/*
 * Checks a moderator's approve queue against a TestServer that is started fresh before each test
 * and stopped after it. The test stores a waiting wallpaper with a file on disk, a published
 * wallpaper by the same owner and the owner's user row, then signs in user creative9. It opens the
 * queue, taps the only listed card and builds the card from the intent that tap recorded. It
 * confirms Approve in the card's dialog and then checks the stored row: its new id, its moved
 * file, the removed old file and its tags.
 */
package com.garmera.creative.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import server.TestServer;

/** A moderator's approve queue lists the waiting wallpapers only; opening one approves nothing, its card's confirmed Approve publishes it under a new id, with its files. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperApproveTest {

    @Before
    public void start() {
        // Each test gets an empty server store, so rows and files from one test never reach
        // another.
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    @Test
    public void moderatorApprovesAWaitingWallpaperFromTheQueue() throws Exception {
        String files = RuntimeEnvironment.getApplication().getString(R.string.serverurl_httpwallpaper);
        // The url and thumb are the server's wallpaper files address plus a file name, so the
        // approval has a real file to move; the returned object is read again later, once the
        // server has changed it.
        JSONObject waiting = WallpaperScreens.store("tobeapproved_1", "creative4", "Waiting", 100)
                .put("url", files + "tobeapproved_1.jpg").put("thumb", files + "tobeapproved_1_thumb.jpg");
        // A published row by the same owner; the count of 1 below shows that the queue lists only
        // the waiting row.
        WallpaperScreens.store("user_2", "creative4", "Published", 200);
        File stored = new File(TestServer.store().files(), "wallpaper/tobeapproved_1.jpg");
        stored.getParentFile().mkdirs();
        // Three placeholder bytes are enough, because only whether the file exists is checked.
        Files.write(stored.toPath(), new byte[]{1, 2, 3});
        // The owner's user row, neither banned nor given any authorization.
        TestServer.store().table("users").insert(new JSONObject().put("id", "creative4").put("creativename", "owner")
                .put("creativenickname", "owner").put("authorization", 0).put("banned", 0));
        WallpaperScreens.signIn(RuntimeEnvironment.getApplication(), "creative9", "mo", 2);

        WallpaperApprove queue = Robolectric.buildActivity(WallpaperApprove.class).setup().get();
        RecyclerView list = queue.findViewById(R.id.recyclerview_approvewallpaper);
        // The queue fills in the background, so the test polls before it counts.
        WallpaperScreens.waitFor(() -> WallpaperScreens.count(list) > 0);
        assertEquals(1, WallpaperScreens.count(list));

        // laidOut creates the view holders, because without them position 0 has no holder to
        // click; Robolectric only records the started activity and does not launch it.
        WallpaperScreens.laidOut(list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.materialcardview).performClick();
        Intent open = shadowOf(queue).getNextStartedActivity();
        // Threads that already exist are recorded so that settled can tell when the card's own
        // threads have ended.
        Set<Thread> earlier = new HashSet<>(Thread.getAllStackTraces().keySet());
        WallpaperCard card = Robolectric.buildActivity(WallpaperCard.class, open).setup().get();
        // The test waits for the author to load and the card's threads to end, so the id check
        // below cannot race a load that is still running.
        WallpaperScreens.waitFor(() -> card.author != null && WallpaperScreens.settled(WallpaperCard.class, earlier));
        // opening the waiting wallpaper approves nothing; the confirmed Approve does
        assertEquals("tobeapproved_1", waiting.optString("id"));
        // confirmApprove only shows the dialog; the positive button runs the approval.
        card.confirmApprove();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After approval the row's id carries the user_ prefix; the test polls because the request
        // runs off the main thread.
        WallpaperScreens.waitFor(() -> waiting.optString("id").startsWith("user_"));

        assertTrue(waiting.optString("id").startsWith("user_"));
        // Takes the part of the new url after "/files/" and resolves it in the store's files
        // folder; for example, ".../files/wallpaper/user_3.jpg" gives "wallpaper/user_3.jpg".
        String moved = waiting.optString("url").substring(waiting.optString("url").indexOf("/files/") + "/files/".length());
        assertTrue(new File(TestServer.store().files(), moved).isFile());
        // The old file is gone, so the file was moved and not copied.
        assertFalse(stored.exists());
        assertEquals("sea,blue", waiting.optString("tags"));
    }
}
