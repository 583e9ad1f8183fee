/*
 * Walks the edit path end to end. The post's author opens it from the home list, opens its bottom
 * sheet through the option button and picks edit, which starts the add-post screen. That screen is
 * built from the started intent, filled from the stored post, edited and sent. The same row is
 * expected to change in place, keeping its id and topic.
 */
package com.garmera.creative.community;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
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

import community.ui.CommunityHomeTab;
import server.TestServer;

/** Editing a post: its author opens the edit from the post's sheet, and the changed title and text are stored. */
@RunWith(RobolectricTestRunner.class)
public class CommunityEditPostTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    @Test
    public void theAuthorEditsThePostFromItsSheet() throws Exception {
        CommunityScreens.storePost("approved_1", "7", "wallpapers", "The first words of my post", 100).put("title", "Old title");
        // Signed in as user 7, the post's author.
        CommunityScreens.signIn(RuntimeEnvironment.getApplication(), "7", "anna", 0);

        CommunityHomeActivity home = Robolectric.buildActivity(CommunityHomeActivity.class).setup().get();
        // A one-slot array lets the lambda hand back the list it finds, since a lambda can only
        // read effectively final locals.
        RecyclerView[] list = new RecyclerView[1];
        // The fragment lookup sits inside the wait, so it repeats until the first tab has a view
        // and its list has rows.
        CommunityScreens.waitFor(() -> {
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof CommunityHomeTab && fragment.getView() != null) {
                    list[0] = fragment.getView().findViewById(R.id.recyclerview_communityhometab);
                }
            }
            return CommunityScreens.count(list[0]) > 0;
        });
        CommunityScreens.laidOut(list[0]).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardview_layout).performClick();
        // The tap leaves its intent in home.pendingIntent, and the post screen is built from it
        // here.
        CommunityPost post = Robolectric.buildActivity(CommunityPost.class, home.pendingIntent).setup().get();

        post.findViewById(R.id.button_option).performClick();
        DialogFragment[] sheet = new DialogFragment[1];
        // Both the fragment, found by its tag, and its dialog are awaited, since a
        // DialogFragment's dialog exists only after the fragment is created.
        CommunityScreens.waitFor(() -> (sheet[0] = (DialogFragment) post.getSupportFragmentManager().findFragmentByTag("CommunityPostCardBottomsheet")) != null
                && sheet[0].getDialog() != null);
        sheet[0].getDialog().findViewById(R.id.textviewedit_communitypostcardbottomsheet).performClick();
        Intent edit = shadowOf(post).getNextStartedActivity();
        assertEquals(CommunityAddPost.class.getName(), edit.getComponent().getClassName());

        CommunityAddPost add = Robolectric.buildActivity(CommunityAddPost.class, edit).setup().get();
        TextView text = add.findViewById(R.id.mactextview_text);
        // The typing below waits for the stored text to arrive, so it is not done before the
        // screen fills its fields.
        CommunityScreens.waitFor(() -> "The first words of my post".equals(text.getText().toString()));
        ((EditText) add.findViewById(R.id.edittext_title)).setText("New title");
        text.setText("The first words of my post, now with more");
        add.findViewById(R.id.button_send).performClick();
        CommunityScreens.waitFor(() -> "New title".equals(TestServer.store().table("post").first("id", "approved_1").optString("title")));

        JSONObject stored = TestServer.store().table("post").first("id", "approved_1");
        // One row: the edit updated the existing post and added none.
        assertEquals(1, TestServer.store().table("post").all().size());
        assertEquals("New title", stored.optString("title"));
        assertEquals("The first words of my post, now with more", stored.optString("text"));
        assertEquals("wallpapers", stored.optString("topic"));
    }
}
