package com.garmera.creative.community;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.core.TimestampedPreferences;
import app.session.SignInManager;
import app.session.SignInSession;
import com.garmera.creative.R;
import server.TestServer;

/** What the community tests share: stored posts and users, waiting for the screens' threads, a laid-out list. */
final class CommunityScreens {

    private CommunityScreens() {}

    /** A post row as an upload stores it (CommunityStore's keys), datetime in seconds. */
    static JSONObject storePost(String id, String user, String topic, String text, long datetime) throws Exception {
        return TestServer.store().table("post").insert(new JSONObject().put("id", id).put("user", user)
                .put("datetime", String.valueOf(datetime)).put("editdatetime", String.valueOf(datetime))
                .put("topic", topic).put("title", "").put("text", text).put("extra", "").put("tags", "")
                .put("mentions", "").put("views", 0));
    }

    static JSONObject storeUser(String id, String nickname, int authorization) throws Exception {
        JSONObject user = TestServer.store().table("users").first("id", id);
        if (user == null) {
            user = TestServer.store().table("users").insert(new JSONObject().put("id", id).put("email", "user" + id + "@example.org")
                    .put("session", "5550" + id).put("creativename", nickname).put("creativenickname", nickname)
                    .put("displayname", nickname).put("banned", 0).put("authorization", authorization));
        }
        return user;
    }

    /** Signs the app in as a stored user (2 moderator, 3 admin), as the sign-in screen leaves it. */
    static void signIn(Context context, String id, String nickname, int authorization) throws Exception {
        storeUser(id, nickname, authorization);
        // an installed app is signed: the older request helper (ClsHttpUtility) sends its signatures
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new android.content.pm.Signature[]{new android.content.pm.Signature("0a1b2c3d")};
        SignInSession session = new SignInSession(context);
        session.setEmail("user" + id + "@example.org");
        session.setId(id);
        // last: a new e-mail or id starts a new session
        session.setSession("5550" + id);
        SignInManager manager = new SignInManager(context);
        manager.setCreativeName(nickname);
        manager.setCreativeNickname(nickname);
        // a fresh sign-in: no silent sign-in and no profile reload on the screens' resume
        com.garmera.creative.cls.user.ClsSignIn signin = new com.garmera.creative.cls.user.ClsSignIn(context);
        signin.set_lastsigninrefresh(System.currentTimeMillis());
        signin.set_lastupdaterefresh(System.currentTimeMillis());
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

    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }
}
