package com.garmera.creative.ringtones;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.core.TimestampedPreferences;
import app.session.SignInManager;
import app.session.SignInSession;
import com.garmera.creative.R;
import server.TestServer;

/** What the ringtone tests share: stored ringtones, a signed-in user, waiting for the screens' worker threads. */
final class RingtonesScreens {

    private RingtonesScreens() {}

    /** A ringtone row as the upload stores it (RingtonesActions' keys), datetime in seconds. */
    static JSONObject store(String id, String user, String title, int type, long datetime) throws Exception {
        return TestServer.store().table("ringtones").insert(new JSONObject().put("id", id).put("user", user)
                .put("url", "http://127.0.0.1/files/ringtones/" + id + ".mp3").put("tags", "calm").put("date", "2024-05-01")
                .put("size", "1000").put("title", title).put("author", "Band").put("duration", "12").put("text", title + " text")
                .put("downloads", 0).put("type", type).put("views", 0).put("datetime", datetime));
    }

    /**
     * Signs the app in as a stored user of the given authorization (0 normal, 1 vip, 2 moderator, 3 admin), as the sign-in screen leaves it.
     * The session is a number, as the app makes it, and the app is signed, as an installed one is: the older request helper
     * (ClsHttpUtility) reads the session as a long and sends the signatures.
     */
    static void signIn(Context context, String id, String nickname, int authorization) throws Exception {
        TestServer.store().table("users").insert(new JSONObject().put("id", id).put("email", nickname + "@example.org")
                .put("session", "555" + id.replaceAll("\\D", "")).put("creativename", nickname).put("creativenickname", nickname)
                .put("banned", 0).put("authorization", authorization));
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new android.content.pm.Signature[]{new android.content.pm.Signature("0a1b2c3d")};
        SignInSession session = new SignInSession(context);
        session.setSession("555" + id.replaceAll("\\D", ""));
        session.setEmail(nickname + "@example.org");
        session.setId(id);
        SignInManager manager = new SignInManager(context);
        manager.setCreativeName(nickname);
        manager.setCreativeNickname(nickname);
        new TimestampedPreferences(context, context.getString(R.string.sharedpreferences_signin_file))
                .putString(context.getString(R.string.sharedpreferences_signinauthorization_key), String.valueOf(authorization));
    }

    /** Runs the main looper until the condition holds (the screens load on their own threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(5, condition);
    }

    static void waitFor(int seconds, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < seconds * 40 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * As waitFor, for a drawn screen whose frames wait for the clock (ShadowChoreographer.setPaused(true)):
     * the clock moves one frame at a time, so a screen that keeps redrawing cannot hold the test past the seconds given.
     */
    static void framesUntil(int seconds, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(5);
        }
    }

    /** True once no thread started since {@code earlier} runs the screen's code and the main looper has nothing left to run. */
    static boolean settled(Class<?> screen, Set<Thread> earlier) {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (earlier.contains(thread.getKey())) continue;
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().equals(screen.getName()) || frame.getClassName().startsWith(screen.getName() + "$")) return false;
            }
        }
        return shadowOf(Looper.getMainLooper()).isIdle();
    }

    static int count(RecyclerView list) {
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Each time the list lays out its rows and the last one ends a full page (its binding asks the
     * screen for the next page), holds the main thread there for millis (real time) and notes the
     * rows the list's adapter held as the layout began and after the wait, as {before, after}.
     */
    static List<int[]> holdAtPageEnds(RecyclerView list, int page, long millis) {
        List<int[]> holds = new ArrayList<>();
        list.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            private RecyclerView.Adapter<?> adapter;
            private int rows;

            @Override
            public void onChildViewAttachedToWindow(View view) {
                int position = list.getChildAdapterPosition(view);
                if (position == 0) {
                    adapter = list.getAdapter();
                    rows = adapter.getItemCount();
                }
                if (list.getAdapter() != adapter || position != rows - 1 || rows % page != 0) return;
                try {
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                holds.add(new int[]{rows, adapter.getItemCount()});
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {}
        });
        return holds;
    }
}
