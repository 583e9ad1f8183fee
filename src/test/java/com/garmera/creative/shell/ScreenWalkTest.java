/*
 * Walks the app by touch on a phone screen: intro, community home, its drawer, sign-in, the
 * wallpaper list, a wallpaper card, another bottom tab and the sort dialog. Each screen's view
 * tree goes through check, which writes every size, bounds or cover fault into the shared faults
 * builder instead of failing at once, so one run reports them all in the final assertion. touch
 * finds a view's centre in window coordinates, uses hit to assert that the touch lands on the view
 * or inside it, dispatches down and up at the root, then draws twenty frames. follow takes the
 * activity that a touch started and builds it. idle moves the main looper's clock on while real
 * time passes, so background loads and animations both progress.
 */
package com.garmera.creative.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garmera.creative.R;
import com.garmera.creative.activity.IntroActivity;
import com.garmera.creative.community.CommunityHomeActivity;
import com.garmera.creative.signin.SignInActivity;
import com.garmera.creative.wallpaper.WallpaperActivity;
import com.garmera.creative.wallpaper.WallpaperCard;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import ads.InterstitialRewardedCounter;
import server.TestServer;

/**
 * A walk from the start by touch on a phone of 360 by 740 dp: each screen's visible controls and texts have a size and lie
 * on the screen (or in something that scrolls), and each control the walk touches is reached by that touch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest {

    /**
     * Each fault found by any check call adds one indented line here; it is read only by the last
     * assertion, so an empty builder means the walk found nothing.
     */
    private final StringBuilder faults = new StringBuilder();

    /**
     * JUnit runs this even when an assertion fails, so the server the test started is stopped in
     * every case.
     */
    @After
    public void stopServer() {
        TestServer.stop();
    }

    @Test
    public void fromTheStartEachScreenShowsItsControls() throws Exception {
        // The server has to run before rows are inserted and before any activity asks it for data.
        TestServer.start();
        // This is in seconds; row i gets datetime now - i, so Sea 1 is the newest of the three
        // rows.
        long now = System.currentTimeMillis() / 1000;
        for (int i = 1; i <= 3; i++) {
            // Three wallpaper rows, official_1 to official_3, tagged sea and titled Sea 1 to Sea
            // 3, give the wallpaper list rows to show and a card to open.
            TestServer.store().table("wallpaper").insert(new JSONObject().put("id", "official_" + i).put("user", "1")
                    .put("url", "http://127.0.0.1/files/wallpaper/10" + i + ".jpg").put("thumb", "http://127.0.0.1/files/wallpaper/10" + i + "_t.jpg")
                    .put("tags", "sea").put("date", "2024-05-01").put("resolution", "1080x1920").put("title", "Sea " + i).put("size", "1 MB")
                    .put("downloads", 0).put("colorpalette", 0).put("text", "Sea " + i).put("views", 0).put("downloadenabled", 1).put("datetime", now - i));
        }
        // StartTest shows that without this permission the intro requests it and starts nothing
        // until the answer, so granting it here lets the touch on button_next lead straight to the
        // home screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);

        // setup takes the activity through create, start and resume to visible, so its views are
        // measured and laid out before check reads their sizes.
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        check(intro.getWindow().getDecorView());
        // touch returns the view it touched, so follow can name that view if no activity was
        // started.
        Activity home = follow(intro, touch(intro.findViewById(R.id.button_next)), CommunityHomeActivity.class);
        // after the start no ad is due yet
        new InterstitialRewardedCounter(home).recordShow();
        // The home screen is checked only after the counter call, so the state that call leaves is
        // the state that gets checked.
        check(home.getWindow().getDecorView());

        // the drawer, opened by the toolbar's button, and its header (signed out: sign-in)
        touch(navigationButton(home.findViewById(R.id.toolbar_community)));
        // touch has already drawn twenty frames, so the drawer has had time to settle before its
        // visibility is read.
        View drawer = home.findViewById(R.id.navigation_home);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        check(drawer);
        // Sign-in is built as a separate activity and home stays alive, so the drawer must be
        // opened again on home before the next entry is touched.
        Activity signIn = follow(home, touch(home.findViewById(R.id.linearlayout_home)), SignInActivity.class);
        check(signIn.getWindow().getDecorView());

        // a drawer entry, a list row and the card it opens
        touch(navigationButton(home.findViewById(R.id.toolbar_community)));
        // labelled finds the drawer entry by its visible text and climbs to the clickable row that
        // holds it.
        Activity wallpapers = follow(home, touch(labelled(drawer, home.getString(R.string.wallpapers))), WallpaperActivity.class);
        // The list fills from the server off the main thread, so rows are polled for instead of
        // being read at once.
        RecyclerView list = waitForRows(wallpapers);
        check(wallpapers.getWindow().getDecorView());
        // getChildAt(0) is the first laid-out row; its first clickable, visible view is the one
        // touched to open the card.
        Activity card = follow(wallpapers, touch(firstClickable(list.getChildAt(0))), WallpaperCard.class);
        check(card.getWindow().getDecorView());

        // another tab
        touch(labelled(wallpapers.findViewById(R.id.bottom_navigation_wallpaper), home.getString(R.string.users)));
        // The card activity is not touched again; the tab switch happens on the wallpapers screen,
        // which is still alive.
        check(wallpapers.getWindow().getDecorView());

        // a dialog opened from the toolbar
        touch(wallpapers.findViewById(R.id.action_sort));
        // getLatestDialog returns whichever dialog was shown last, so the sort touch must be the
        // last thing in the walk that opens one.
        Dialog sort = ShadowDialog.getLatestDialog();
        assertNotNull(sort);
        assertTrue(sort.isShowing());
        check(sort.getWindow().getDecorView());
        // Both sides share the prefix, so when faults is empty they are equal, and otherwise
        // JUnit's failure message shows only the fault lines as the difference.
        assertEquals("on a 360 x 740 dp screen:", "on a 360 x 740 dp screen:" + faults);
    }

    /**
     * Consumes the next intent the from activity started, asserts that it names screen, builds
     * that activity from the intent so its extras arrive, and idles 500 ms so its first loads and
     * animations can run.
     */
    private static Activity follow(Activity from, View touched, Class<? extends Activity> screen) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull("a touch on " + name(touched) + " opens " + screen.getSimpleName(), started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        Activity next = Robolectric.buildActivity(screen, started).setup().get();
        idle(500);
        return next;
    }

    /**
     * Polls up to 200 times with idle(25), at least 5 s in all, for a shown list that has rows;
     * fail throws, so the final return null only satisfies the compiler.
     */
    private static RecyclerView waitForRows(Activity activity) {
        for (int i = 0; i < 200; i++) {
            RecyclerView list = shownList(activity.getWindow().getDecorView());
            if (list != null && list.getChildCount() > 0) {
                return list;
            }
            idle(25);
        }
        fail("no rows shown on " + activity.getClass().getSimpleName());
        return null;
    }

    /**
     * Depth-first, parents before children: a hidden view cuts off its whole subtree, while a
     * RecyclerView that is empty or off the screen is passed over but its children are still
     * searched.
     */
    private static RecyclerView shownList(View view) {
        if (view.getVisibility() != View.VISIBLE || !view.isShown()) {
            return null;
        }
        if (view instanceof RecyclerView && view.getWidth() > 0 && onScreen(view) && ((RecyclerView) view).getChildCount() > 0) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = shownList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Parents come before children, so a clickable row wins over the clickable views inside it; a
     * clickable view that is not visible is skipped but its children are still searched, and null
     * comes back when nothing matches.
     */
    private static View firstClickable(View view) {
        if (view.isClickable() && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = firstClickable(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The first direct ImageButton child of the toolbar is taken as the navigation button; an
     * ImageButton placed before it would be returned instead.
     */
    private static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("the toolbar has no navigation button");
    }

    /** The clickable view that holds the text (a drawer or bottom bar entry). */
    private static View labelled(View root, String text) {
        View found = find(root, text);
        assertNotNull("shown: " + text, found);
        // The label's TextView is usually not the clickable one, so the loop climbs to the nearest
        // clickable ancestor, the entry's row.
        while (!found.isClickable()) {
            found = (View) found.getParent();
        }
        return found;
    }

    /**
     * Returns the first TextView, parents before children, whose text has exactly these
     * characters; contentEquals also matches styled text by its characters alone.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Touches the view at its centre through its window, as a finger would, and checks that the touch reached it. */
    private static View touch(View view) {
        assertNotNull(view);
        // A view that is hidden or has no width or height cannot be touched by a finger, so the
        // walk stops here with the view's name.
        assertTrue(name(view) + " is shown", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // For example, a 144 by 144 px button whose corner is at (0, 63) is touched at (72, 135).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // hit applies the same order as touch dispatch, last child first, so it finds the view
        // that would actually receive the touch.
        View hit = hit(root, (int) x, (int) y);
        // A hit on a descendant still counts, because the event passes through the touched view on
        // its way down to that child.
        assertTrue("a touch on " + name(view) + " reaches it, not " + name(hit), hit == view || isAncestor(view, hit));
        long time = SystemClock.uptimeMillis();
        // Both events go to the root with one down time and an up 50 ms later, so each parent's
        // interception runs as it would for a finger.
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // the window is drawn frame by frame, as a phone's screen is: a drawer settles as it is drawn
        Canvas screen = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 20; frame++) {
            idle(16);
            root.draw(screen);
        }
        return view;
    }

    /**
     * Each shown control (clickable) and text has a size and lies inside the window, unless it sits in something that
     * scrolls; a shown control outside such is not covered by another view at its centre.
     */
    private void check(View root) {
        // Waiting 300 ms first lets pending layouts and animations finish before any size or
        // position is read.
        idle(300);
        check(root, root, false, faults);
    }

    /**
     * A visible view is examined when it is a TextView with non-blank text, or is clickable and
     * enabled; the else-if chain records at most one fault per view, zero size first, then off the
     * screen, then covered.
     */
    private static void check(View view, View root, boolean scrolled, StringBuilder faults) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // trim makes text made only of spaces count as no text.
        boolean text = view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0;
        if (text || (view.isClickable() && view.isEnabled())) {
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                faults.append("\n  ").append(name(view)).append(" is 0 px");
            } else if (!scrolled && !inside(view, root)) {
                faults.append("\n  ").append(name(view)).append(" is off the screen");
            } else if (!scrolled && view.isClickable()) {
                int[] at = new int[2];
                view.getLocationInWindow(at);
                View hit = hit(root, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
                if (hit != view && !isAncestor(view, hit)) {
                    faults.append("\n  ").append(name(view)).append(" is covered by ").append(name(hit));
                }
            }
        }
        if (view instanceof ViewGroup) {
            // A scrolling container is itself checked as unscrolled, but once it or any ancestor
            // scrolls, its whole subtree is exempt from the bounds and cover checks; zero size is
            // still reported there.
            boolean scrolls = scrolled || view instanceof ScrollView || view instanceof NestedScrollView || view instanceof RecyclerView
                    || view instanceof ViewPager || view instanceof HorizontalScrollView || view instanceof AbsListView;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                check(((ViewGroup) view).getChildAt(i), root, scrolls, faults);
            }
        }
    }

    /**
     * Allows 1 px of rounding on each side: a view at x = -1 that is 1081 px wide still fits a
     * 1080 px root, because -1 >= -1 and 1080 <= 1081.
     */
    private static boolean inside(View view, View root) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0] >= -1 && at[1] >= -1 && at[0] + view.getWidth() <= root.getWidth() + 1 && at[1] + view.getHeight() <= root.getHeight() + 1;
    }

    /**
     * Measures against the view's own root, not against a root passed in by the caller.
     */
    private static boolean onScreen(View view) {
        return inside(view, view.getRootView());
    }

    /**
     * Returns the deepest visible view whose bounds contain the point, with left and top edges
     * included and right and bottom edges excluded; children are tried last to first because later
     * children are drawn on top. Clickability is ignored, so any view on top counts.
     */
    private static View hit(View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View hit = hit(((ViewGroup) view).getChildAt(i), x, y);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return view;
    }

    private static boolean isAncestor(View ancestor, View view) {
        // The walk ends at the first parent that is not a View, such as the window's root; a null
        // view gives false, and a view is not counted as its own ancestor.
        for (Object parent = view == null ? null : view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent == ancestor) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds failure text from the class name, #resource entry name when an id is set, and the
     * quoted text of a TextView, for example ImageButton#action_sort.
     */
    private static String name(View view) {
        if (view == null) {
            return "nothing";
        }
        String id = view.getId() == View.NO_ID ? "" : "#" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        return view.getClass().getSimpleName() + id + text;
    }

    /**
     * Repeats one 25 ms looper step and one 25 ms sleep until ms of wall time have passed, so a
     * request for 16 ms still takes one full 25 ms step; an interrupt keeps the flag set and
     * returns before the final idle, which otherwise runs the tasks that are due.
     */
    private static void idle(int ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // the looper's clock goes on with the wait: animations (the drawer's) run their frames
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
