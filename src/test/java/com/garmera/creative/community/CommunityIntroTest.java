/*
 * Signs in user 8 with an empty nickname and walks the intro pager. The first next moves to the
 * second slide, where a name and nickname are typed, and the second next saves them. The server
 * row should then hold both fields, and the local sign-in state should hold the nickname.
 */
package com.garmera.creative.community;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.garmera.creative.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.session.SignInManager;
import server.TestServer;

/** The community intro: a signed-in user with no nickname names itself; the server and the app keep both names. */
@RunWith(RobolectricTestRunner.class)
public class CommunityIntroTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    @Test
    public void theLastSlideSavesTheNameAndNickname() throws Exception {
        CommunityScreens.signIn(RuntimeEnvironment.getApplication(), "8", "", 0);

        CommunityIntro intro = Robolectric.buildActivity(CommunityIntro.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.viewpager_communityintro);
        Button next = intro.findViewById(R.id.buttonnext_communityintro);
        next.performClick();
        // The page change is awaited rather than assumed right after the click.
        CommunityScreens.waitFor(() -> pager.getCurrentItem() == 1);
        // The fields are read from the pager's last child view, taken here to be the second slide.
        EditText name = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.edittextname_communityintro);
        EditText nickname = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.edittextnickname_communityintro);
        name.setText("Maria Rossi");
        nickname.setText("maria_r");
        next.performClick();

        // Waits on the local nickname; the server row is read only after it.
        CommunityScreens.waitFor(() -> "maria_r".equals(new SignInManager(intro).getCreativeNickname()));
        assertEquals("maria_r", TestServer.store().table("users").first("id", "8").optString("creativenickname"));
        assertEquals("Maria Rossi", TestServer.store().table("users").first("id", "8").optString("creativename"));
        assertEquals("maria_r", new SignInManager(intro).getCreativeNickname());
    }
}
