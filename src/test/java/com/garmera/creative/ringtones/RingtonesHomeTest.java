package com.garmera.creative.ringtones;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ringtones.RingtonesTab;
import server.TestServer;

/** The ringtone section: its first tab lists the server's published ringtones of the ringtone type. */
@RunWith(RobolectricTestRunner.class)
public class RingtonesHomeTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    private static RecyclerView firstTabList(RingtonesActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RingtonesTab && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.recyclerview_ringtonestab);
            }
        }
        return null;
    }

    @Test
    public void firstTabListsThePublishedRingtonesOnly() throws Exception {
        RingtonesScreens.store("ringtone_1", "1", "Older", 1, 100);
        RingtonesScreens.store("ringtone_2", "1", "Newer", 1, 200);
        RingtonesScreens.store("tone_3", "1", "A tone", 2, 250);
        RingtonesScreens.store("tobeapproved_4", "2", "Waiting", 1, 300);

        RingtonesActivity activity = Robolectric.buildActivity(RingtonesActivity.class).setup().get();
        RingtonesScreens.waitFor(() -> RingtonesScreens.count(firstTabList(activity)) >= 2);

        RecyclerView list = firstTabList(activity);
        // the ringtone rows, newest first, under the best-ringtones row (each bound as the list binds it)
        java.util.List<String> titles = new java.util.ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            if (adapter.getItemViewType(position) != 1) continue;
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 1);
            adapter.bindViewHolder(holder, position);
            titles.add(((TextView) holder.itemView.findViewById(R.id.textviewtitle_ringtones)).getText().toString());
        }
        assertEquals(java.util.Arrays.asList("Newer", "Older"), titles);
    }
}
