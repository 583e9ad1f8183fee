package com.garmera.creative.search;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmera.creative.R;

import org.json.JSONObject;

import java.util.function.BooleanSupplier;

import server.TestServer;

/** What the search tests share: rows stored as the areas' actions store them, waiting, the tabs' lists. */
final class SearchData {

    private SearchData() {}

    static JSONObject wallpaper(String id, String title, long datetime) throws Exception {
        return TestServer.store().table("wallpaper").insert(new JSONObject().put("id", id).put("user", "7")
                .put("url", "http://127.0.0.1/files/wallpaper/" + id + ".jpg").put("thumb", "http://127.0.0.1/files/wallpaper/" + id + "_t.jpg")
                .put("tags", "").put("date", "2024-05-01").put("resolution", "1080x1920").put("title", title).put("size", "1 MB")
                .put("downloads", 0).put("colorpalette", 0).put("text", title).put("views", 0).put("downloadenabled", 1).put("datetime", datetime));
    }

    static JSONObject user(String id, String nickname, int banned) throws Exception {
        return TestServer.store().table("users").insert(new JSONObject().put("id", id).put("email", id + "@example.org")
                .put("displayname", nickname).put("creativename", nickname).put("creativenickname", nickname)
                .put("creativephoto", "photo").put("authorization", 0).put("banned", banned).put("datetime", 1L));
    }

    static JSONObject post(String id, String title, long datetime) throws Exception {
        return TestServer.store().table("post").insert(new JSONObject().put("id", id).put("user", "7").put("title", title)
                .put("text", title).put("topic", "general").put("extra", "").put("tags", "").put("views", 0).put("datetime", datetime));
    }

    static JSONObject ringtone(String id, String title, long datetime) throws Exception {
        return TestServer.store().table("ringtones").insert(new JSONObject().put("id", id).put("user", "7").put("title", title)
                .put("url", "http://127.0.0.1/files/ringtones/" + id + ".mp3").put("author", "band").put("duration", "30")
                .put("tags", "").put("text", "").put("type", 0).put("downloads", 0).put("views", 0).put("datetime", datetime));
    }

    static JSONObject homescreen(String id, String launcher, long datetime) throws Exception {
        return TestServer.store().table("homescreen").insert(new JSONObject().put("id", id).put("user", "7")
                .put("url", "http://127.0.0.1/files/homescreen/" + id + ".jpg").put("launchername", launcher).put("text", "")
                .put("tags", "").put("colorpalette", 0).put("views", 0).put("datetime", datetime));
    }

    static JSONObject mockup(String id, String title, long datetime) throws Exception {
        return TestServer.store().table("mockup").insert(new JSONObject().put("id", id).put("user", "7").put("title", title)
                .put("url", "http://127.0.0.1/files/mockup/" + id + ".png").put("thumb", "http://127.0.0.1/files/mockup/" + id + "_t.png")
                .put("text", "").put("tags", "").put("width", 100).put("height", 200).put("datetime", datetime));
    }

    /** Runs the main looper until the condition holds (the tabs load on their own threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 240 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the search screen's tab of that type, once the pager made it; else null. */
    static RecyclerView list(SearchActivity activity, Class<? extends Fragment> tab) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment) && fragment.getView() != null) return fragment.getView().findViewById(R.id.recyclerview_searchtab);
        }
        return null;
    }

    /** Waits until no tab the pager made shows its loading spinner (their first loads are done). */
    static void settle(SearchActivity activity) throws InterruptedException {
        waitFor(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment.getView() == null) continue;
                SwipeRefreshLayout spinner = fragment.getView().findViewById(R.id.swiperefreshlayout_searchtab);
                if (spinner != null && spinner.isRefreshing()) return false;
            }
            return true;
        });
    }

    static int count(RecyclerView list) {
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The list laid out on a phone-sized area, so its rows exist and are bound. */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }
}
