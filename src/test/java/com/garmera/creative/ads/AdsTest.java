package com.garmera.creative.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.community.CommunityHomeActivity;
import com.garmera.creative.community.CommunityPost;
import com.garmera.creative.settings.SettingsActivity;
import com.garmera.creative.tag.TagActivity;
import com.garmera.creative.tag.TagTab1;
import com.garmera.creative.wallpaper.WallpaperActivity;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import ads.AdsManager;
import ads.InterstitialRewardedCounter;
import app.purchase.InAppBilling;
import app.purchase.Premium;
import app.core.TimestampedPreferences;
import community.ui.CommunityHomeTab;
import server.TestServer;

/**
 * The ads as the screens use them, each request filled by the ad stand-ins: the drawer's rewarded
 * offer, a post that opens once the full-screen ad is dismissed, a home list's banner row, a list's
 * native ad; the counter that spaces the ads out; the device report and purchase offer when a due
 * ad did not come.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private AppCompatActivity activity;

    @Before
    public void start() {
        TestServer.start();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setContentView(R.layout.ads_banner);
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void watchingTheDrawersRewardedAdOpensThePage() {
        // a free user who has seen no ad yet: the drawer offers one before the page
        SettingsActivity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((NavigationView) host.findViewById(R.id.navigation_home)).getMenu().performIdentifierAction(R.id.page_wallpapers, 0);
        idle();
        assertNull(shadowOf(host).getNextStartedActivity());
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());

        offer.findViewById(R.id.buttonwatch_rewardedvideo).performClick();
        idle();
        assertFalse(offer.isShowing());
        assertEquals(WallpaperActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertTrue(host.isFinishing());
    }

    /** The community home, once its first tab lists the given stored posts, laid out in full. */
    private static RecyclerView communityHome(CommunityHomeActivity home, int rows) throws Exception {
        return listed(home, CommunityHomeTab.class, R.id.recyclerview_communityhometab, rows);
    }

    /** The screen's tab list, once it holds the given rows: every row made, then laid out again once the ad rows have heard back. */
    private static RecyclerView listed(FragmentActivity screen, Class<? extends Fragment> tab, int listId, int rows) throws Exception {
        RecyclerView list = null;
        for (int i = 0; i < 240 && (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() != rows); i++) {
            Thread.sleep(25);
            idle();
            for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
                if (tab.isInstance(fragment) && fragment.getView() != null) list = fragment.getView().findViewById(listId);
            }
        }
        assertEquals(rows, list.getAdapter().getItemCount());
        for (int pass = 0; pass < 2; pass++) {
            idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 40000);
        }
        return list;
    }

    private static void storePosts(int count) throws Exception {
        for (int i = 1; i <= count; i++) {
            TestServer.store().table("post").insert(new JSONObject().put("id", "approved_" + i).put("user", "7").put("tags", "sea")
                    .put("text", "Post " + i).put("date", "2024-05-01").put("datetime", 100 * i));
        }
    }

    @Test
    public void aTappedPostOpensOnceTheFullScreenAdIsDismissed() throws Exception {
        storePosts(1);
        CommunityHomeActivity home = Robolectric.buildActivity(CommunityHomeActivity.class).setup().get();
        RecyclerView list = communityHome(home, 1);
        shadowOf(home).clearNextStartedActivities();

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardview_layout).performClick();
        // the ad is showing: the post waits for its dismissal
        assertNull(shadowOf(home).getNextStartedActivity());
        idle();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(CommunityPost.class.getName(), opened.getComponent().getClassName());
        assertEquals("approved_1", opened.getStringExtra("id"));
    }

    @Test
    public void aHomeListsBannerRowShowsItsAd() throws Exception {
        // ten posts: the eleventh row is a banner
        storePosts(10);
        CommunityHomeActivity home = Robolectric.buildActivity(CommunityHomeActivity.class).setup().get();
        RecyclerView list = communityHome(home, 11);
        ViewGroup banner = list.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.googleadview_recycleradsbanner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
    }

    @Test
    public void counterSpacesTheAdsOut() {
        InterstitialRewardedCounter counter = new InterstitialRewardedCounter(activity);
        assertTrue(counter.shouldShow());
        assertFalse(counter.isSkipNext());

        counter.recordShow();
        assertFalse(counter.shouldShow());
        // within the skip interval the next one is always skipped
        counter.setSkipNext(false);
        assertTrue(counter.isSkipNext());

        // after the skip interval the stored flag decides: the first false after a show was only
        // absorbed, so the show's true still stands; a second false is stored
        TimestampedPreferences preferences = new TimestampedPreferences(activity, activity.getString(R.string.sharedpreferences_interstitialrewardedcounter_file));
        long past = System.currentTimeMillis() - activity.getResources().getInteger(R.integer.interstitialrewarded_skipnextinterval) - 1000;
        preferences.putString(activity.getString(R.string.sharedpreferences_interstitialrewardedcounterlastshow_key), String.valueOf(past));
        assertTrue(counter.isSkipNext());
        counter.setSkipNext(false);
        assertFalse(counter.isSkipNext());
        // still inside the show interval
        assertFalse(counter.shouldShow());

        long longAgo = System.currentTimeMillis() - activity.getResources().getInteger(R.integer.interstitialrewarded_showinterval) - 1000;
        preferences.putString(activity.getString(R.string.sharedpreferences_interstitialrewardedcounterlastshow_key), String.valueOf(longAgo));
        assertTrue(counter.shouldShow());
    }

    private static List<JSONObject> reports() throws Exception {
        return TestServer.store().table("traceads").all();
    }

    /** Waits for the report to reach the server and for the app to mark it sent. */
    private void awaitReports(int count) throws Exception {
        TimestampedPreferences sent = new TimestampedPreferences(activity, activity.getString(R.string.sharedpreferences_traceads_file));
        String yes = String.valueOf(activity.getResources().getInteger(R.integer.booleantype_true));
        for (int i = 0; i < 400 && !(reports().size() >= count && yes.equals(sent.getString(activity.getString(R.string.sharedpreferences_traceads_key)))); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    @Test
    public void aMissingAdIsReportedOnceAndOffersThePurchase() throws Exception {
        AdsManager ads = new AdsManager(activity);

        ads.sendTraceAdsStop();
        awaitReports(1);
        assertEquals(1, reports().size());
        assertEquals(android.os.Build.MODEL, reports().get(0).getString("model"));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(InAppBillingActivity.class.getName(), opened.getComponent().getClassName());
        assertFalse(dialog.isShowing());

        // sent once: the next missing ad only offers the purchase again
        ads.sendTraceAdsStop();
        idle();
        Thread.sleep(200);
        assertEquals(1, reports().size());

        // a shown ad clears the mark, so the next missing one is reported again
        ads.sendTraceAdsStart();
        ads.sendTraceAdsStop();
        awaitReports(2);
        assertEquals(2, reports().size());
    }

    /** The tag screen's posts list, once it holds the given rows, laid out in full. */
    private static RecyclerView posts(int rows) throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TagActivity.class).putExtra("tag", "sea").putExtra("tab", 0);
        TagActivity tag = Robolectric.buildActivity(TagActivity.class, open).setup().get();
        return listed(tag, TagTab1.class, R.id.recyclerview_searchtab, rows);
    }

    @Test
    public void aListsNativeAdRowShowsTheAdAndPremiumHasNone() throws Exception {
        storePosts(6);
        // six posts: the sixth row is a native ad, asked of Audience Network first, bound in the row
        RecyclerView list = posts(7);
        View ad = list.findViewHolderForAdapterPosition(5).itemView;
        assertEquals(View.VISIBLE, ad.findViewById(R.id.nativeadlayoutfacebook_ad).getVisibility());
        assertEquals("Ad", ((TextView) ad.findViewById(R.id.textviewadvertiser_nativeadfacebook)).getText().toString());
        TextView body = ad.findViewById(R.id.textviewbody_nativeadfacebook);
        assertEquals(View.VISIBLE, body.getVisibility());
        assertFalse(body.getText().toString().isEmpty());
        assertEquals(View.VISIBLE, ad.findViewById(R.id.materialbutton_nativeadfacebook).getVisibility());
        // the list goes on after it with the last post
        assertNotNull(list.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.button_likes));

        // a premium user's list has no ad row
        BillingClient.setTestPurchases(BillingClient.ProductType.INAPP, Collections.singletonList(new Purchase(
                "{\"productIds\":[\"" + activity.getString(R.string.product_silver) + "\"],\"purchaseState\":1,\"purchaseToken\":\"s-1\",\"acknowledged\":true}", "")));
        try {
            new InAppBilling(activity, new Premium(activity)).refreshPurchases();
            idle();
            posts(6);
        } finally {
            BillingClient.setTestPurchases(BillingClient.ProductType.INAPP, null);
        }
    }
}
