package com.garmera.creative.ringtones;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.garmera.creative.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ringtones.RingtonesUtility;
import server.TestServer;

/** Its owner edits a ringtone's title and text in the upload screen; the server keeps the new ones. */
@RunWith(RobolectricTestRunner.class)
public class RingtonesEditTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    @Test
    public void ownerEditsTheTitleAndTagsOfARingtone() throws Exception {
        RingtonesScreens.signIn(RuntimeEnvironment.getApplication(), "creative4", "owner", 1);
        JSONObject row = RingtonesScreens.store("ringtone_5", "creative4", "Harbour", 1, 100);
        RingtonesUtility utility = new RingtonesUtility(RuntimeEnvironment.getApplication());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RingtonesUploadActivity.class)
                .putExtras(utility.toBundle(utility.getRingtoneFromJson(new JSONObject(row.toString()), null)));

        RingtonesUploadActivity upload = Robolectric.buildActivity(RingtonesUploadActivity.class, open).setup().get();
        RingtonesScreens.waitFor(() -> false);
        ((EditText) upload.findViewById(R.id.edittexttitle_uploadringtones)).setText("Harbour at night");
        ((EditText) upload.findViewById(R.id.mactextviewtext_ringtonesupload)).setText("waves #sea");
        upload.findViewById(R.id.button_send).performClick();
        RingtonesScreens.waitFor(() -> "Harbour at night".equals(row.optString("title")));

        assertEquals("Harbour at night", row.optString("title"));
        assertEquals("waves #sea", row.optString("text"));
    }
}
