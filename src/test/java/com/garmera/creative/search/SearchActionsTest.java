/*
 * Checks the server's search actions through the app's own request path. Each test stores rows
 * with SearchData, sends an action with its parameters, and compares the returned rows' ids, in
 * order, as one comma-joined string. The server is started before each test and stopped after it.
 */
package com.garmera.creative.search;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.garmera.creative.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.http.RequestParam;
import app.http.RequestService;
import app.request.RequestBuilder;
import server.TestServer;

/** The search actions of the server stand-in, asked through the app's RequestService. */
@RunWith(RobolectricTestRunner.class)
public class SearchActionsTest {

    private Context context;

    @Before
    public void start() {
        TestServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    /**
     * Params come as name, value pairs after the action, and an odd count fails with an index
     * error at params[i + 1]. The reply must be a JSON array, or the constructor throws.
     */
    private JSONArray request(String action, String... params) throws Exception {
        RequestBuilder builder = new RequestBuilder(context);
        builder.addParam(new RequestParam(context.getString(R.string.httpbody_request), action));
        for (int i = 0; i < params.length; i += 2) builder.addParam(new RequestParam(params[i], params[i + 1]));
        return new JSONArray(new RequestService(context).executeRequest(builder.build(), true));
    }

    private static String ids(JSONArray rows) throws Exception {
        StringBuilder ids = new StringBuilder();
        // Ids are joined by commas in reply order, so an empty reply gives "" and order is part of
        // every assertion.
        for (int i = 0; i < rows.length(); i++) ids.append(i == 0 ? "" : ",").append(rows.getJSONObject(i).getString("id"));
        return ids.toString();
    }

    @Test
    public void everyWordMustBeFoundIgnoringCaseInOneOfTheRowsFields() throws Exception {
        SearchData.wallpaper("user_1", "Blue harbour", 100);
        // Only this row gets the tag night, which the second query below needs.
        SearchData.wallpaper("user_2", "Harbour", 200).put("tags", "night");
        SearchData.wallpaper("user_3", "Blue sky", 300);

        // Both harbour rows match whatever the case, and user_2 comes first because its datetime
        // of 200 is newer than 100.
        assertEquals("user_2,user_1", ids(request("wallpaper/get_searchwallpaper", "search", "HARBOUR")));
        assertEquals("user_2", ids(request("wallpaper/get_searchwallpaper", "search", "harbour  night")));
        // No row holds both words, so a row must contain every word, not just any one of them.
        assertEquals("", ids(request("wallpaper/get_searchwallpaper", "search", "harbour sky")));
        assertEquals("user_3,user_2,user_1", ids(request("wallpaper/get_previewsearchwallpaper")));
    }

    @Test
    public void rowsNotShownElsewhereAreNotFound() throws Exception {
        SearchData.user("11", "ann", 0);
        // With banned set to 1, anna matches ann but is left out, so only user 11 comes back, and
        // without its email.
        SearchData.user("12", "anna", 1);
        SearchData.post("approved_1", "ann's post", 100);
        SearchData.post("tobeapproved_2", "ann's draft", 200);
        SearchData.ringtone("tobeapproved_3", "ann's tune", 100);
        SearchData.mockup("tobeapproved_4", "ann's frame", 100);

        JSONArray users = request("user/get_searchuser", "search", "ann");
        assertEquals("11", ids(users));
        assertEquals(false, users.getJSONObject(0).has("email"));
        assertEquals("approved_1", ids(request("post/get_searchpost", "search", "ann")));
        assertEquals("", ids(request("ringtones/get_searchringtones", "search", "ann")));
        assertEquals("", ids(request("mockup/get_searchmockup", "search", "ann")));
    }

    @Test
    public void pagesFollowLastlimitAndLimitNewestFirst() throws Exception {
        // Five rows with datetimes 1 to 5: limit 2 gives the two newest, and lastlimit skips that
        // many first, so lastlimit 4 leaves just user_1.
        for (int i = 1; i <= 5; i++) SearchData.homescreen("user_" + i, "Nova " + i, i);

        assertEquals("user_5,user_4", ids(request("homescreen/get_searchhomescreen", "search", "nova", "limit", "2")));
        assertEquals("user_3,user_2", ids(request("homescreen/get_searchhomescreen", "search", "nova", "lastlimit", "2", "limit", "2")));
        assertEquals("user_1", ids(request("homescreen/get_searchhomescreen", "search", "nova", "lastlimit", "4", "limit", "2")));
    }
}
