package com.garmera.creative.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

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

/** What the wallpaper tests share: stored wallpapers, waiting for the screens' worker threads, a laid-out list. */
final class WallpaperScreens {

    private WallpaperScreens() {}

    /** A wallpaper row as an upload stores it (WallpaperActions' keys), datetime in seconds. */
    static JSONObject store(String id, String user, String text, long datetime) throws Exception {
        return TestServer.store().table("wallpaper").insert(new JSONObject().put("id", id).put("user", user)
                .put("url", "http://127.0.0.1/files/wallpaper/" + id + ".jpg").put("thumb", "http://127.0.0.1/files/wallpaper/" + id + "_thumb.jpg")
                .put("tags", "sea,blue").put("date", "2024-05-01").put("resolution", "1080x1920").put("title", text)
                .put("size", "1 MB").put("downloads", 0).put("colorpalette", 0).put("text", text).put("views", 0)
                .put("downloadenabled", 1).put("datetime", datetime));
    }

    /** Signs the app in as a stored user of the given authorization (0 normal, 1 vip, 2 moderator, 3 admin), as the sign-in screen leaves it. */
    static void signIn(Context context, String id, String nickname, int authorization) throws Exception {
        TestServer.store().table("users").insert(new JSONObject().put("id", id).put("email", nickname + "@example.org")
                .put("session", "session" + id).put("creativename", nickname).put("creativenickname", nickname)
                .put("banned", 0).put("authorization", authorization));
        SignInSession session = new SignInSession(context);
        session.setSession("session" + id);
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
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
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

    /** The list laid out on a phone-sized area, so its rows exist. */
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
