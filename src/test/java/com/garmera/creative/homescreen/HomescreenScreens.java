package com.garmera.creative.homescreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.core.TimestampedPreferences;
import app.homescreen2.HomescreenTabFragment;
import app.session.SignInManager;
import app.session.SignInSession;
import com.garmera.creative.R;
import server.TestServer;

/** What the homescreen tests share: stored homescreens, waiting for the screens' worker threads, a card's option sheet, the first tab's list, a laid-out list. */
final class HomescreenScreens {

    private HomescreenScreens() {}

    /** A homescreen row as an upload stores it (HomescreenActions' keys), datetime in seconds. */
    static JSONObject store(String id, String user, String text, long datetime) throws Exception {
        return TestServer.store().table("homescreen").insert(new JSONObject().put("id", id).put("user", user)
                .put("url", "http://127.0.0.1/files/homescreen/" + id + ".jpg").put("date", "2024-05-01")
                .put("launchername", "Nova").put("launcherurl", "").put("widgetname", "Clock").put("widgetprovider", "")
                .put("widgeturl", "").put("iconname", "Whicons").put("iconurl", "").put("wallpaperid", "")
                .put("wallpaperurl", "").put("launcherbackup", "").put("colorpalette", 0).put("tags", "dark")
                .put("text", text).put("views", 0).put("datetime", datetime));
    }

    /**
     * Signs the app in as a stored user of the given authorization (2 moderator, 3 admin), as the
     * sign-in screen leaves it; done once the app's screens are up, as a user signs in.
     */
    static void signIn(Context context, String id, String nickname, int authorization) throws Exception {
        // a number, as the older request helper (ClsHttpUtility) reads the session
        String number = String.valueOf(5550000 + Math.abs(id.hashCode() % 100000));
        if (TestServer.store().table("users").first("id", id) == null) {
            TestServer.store().table("users").insert(new JSONObject().put("id", id).put("email", nickname + "@example.org")
                    .put("session", number).put("creativename", nickname).put("creativenickname", nickname)
                    .put("banned", 0).put("authorization", authorization));
        }
        // an installed app is signed: the older request helper (ClsHttpUtility) sends its signatures
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new android.content.pm.Signature[]{new android.content.pm.Signature("0a1b2c3d")};
        SignInSession session = new SignInSession(context);
        session.setEmail(nickname + "@example.org");
        session.setId(id);
        // last: a new e-mail or id starts a new session
        session.setSession(number);
        SignInManager manager = new SignInManager(context);
        manager.setCreativeName(nickname);
        manager.setCreativeNickname(nickname);
        new TimestampedPreferences(context, context.getString(R.string.sharedpreferences_signin_file))
                .putString(context.getString(R.string.sharedpreferences_signinauthorization_key), String.valueOf(authorization));
    }

    /** Runs the main looper until the condition holds (the screens load on their own threads); false waits the whole time. */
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

    /** The card's option sheet, opened as its option button opens it. */
    static Dialog sheet(HomescreenCard card) {
        card.findViewById(R.id.button_option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) card.getSupportFragmentManager().findFragmentByTag("HomescreenCardBottomsheet")).getDialog();
    }

    /** The list of the section's first tab. */
    static RecyclerView firstTabList(HomescreenActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomescreenTabFragment && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.recyclerview_homescreentab);
            }
        }
        return null;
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

    /** The row at that position, bound as the list binds it (a best-homescreens row fills the list's height, so the rows under it are not laid out). */
    static View bound(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }
}
