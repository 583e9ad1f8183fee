/*
 * Inserts one row per area the search covers into the test server's store and returns the inserted
 * object. Every field gets a fixed value except those a test varies. Tests pass ids whose prefix,
 * such as tobeapproved_, together with the banned flag decides whether search finds the row, and
 * datetime decides the order.
 */
package com.garmera.creative.search;

import org.json.JSONObject;

import server.TestServer;

/** The rows the search tests store, as the areas' actions store them. */
final class SearchData {

    private SearchData() {}

    static JSONObject wallpaper(String id, String title, long datetime) throws Exception {
        // Every content row here belongs to user "7", and the title is copied into text, so a word
        // in the title also appears in text.
        return TestServer.store().table("wallpaper").insert(new JSONObject().put("id", id).put("user", "7")
                .put("url", "http://127.0.0.1/files/wallpaper/" + id + ".jpg").put("thumb", "http://127.0.0.1/files/wallpaper/" + id + "_t.jpg")
                .put("tags", "").put("date", "2024-05-01").put("resolution", "1080x1920").put("title", title).put("size", "1 MB")
                .put("downloads", 0).put("colorpalette", 0).put("text", title).put("views", 0).put("downloadenabled", 1).put("datetime", datetime));
    }

    /**
     * Banned, 0 or 1, is the only varied flag; authorization is fixed at 0 and datetime at 1.
     */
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
        // Type is fixed at 0, so in the search tests only the id prefix passed in, official_ or
        // tobeapproved_, sets one ringtone apart from another.
        return TestServer.store().table("ringtones").insert(new JSONObject().put("id", id).put("user", "7").put("title", title)
                .put("url", "http://127.0.0.1/files/ringtones/" + id + ".mp3").put("author", "band").put("duration", "30")
                .put("tags", "").put("text", "").put("type", 0).put("downloads", 0).put("views", 0).put("datetime", datetime));
    }

    static JSONObject homescreen(String id, String launcher, long datetime) throws Exception {
        // Homescreen rows have no title, and text and tags are empty, so the launcher name, such
        // as Nova 1, is what a query matches.
        return TestServer.store().table("homescreen").insert(new JSONObject().put("id", id).put("user", "7")
                .put("url", "http://127.0.0.1/files/homescreen/" + id + ".jpg").put("launchername", launcher).put("text", "")
                .put("tags", "").put("colorpalette", 0).put("views", 0).put("datetime", datetime));
    }

    static JSONObject mockup(String id, String title, long datetime) throws Exception {
        // Width 100 and height 200 are fixed; only id, title and datetime vary.
        return TestServer.store().table("mockup").insert(new JSONObject().put("id", id).put("user", "7").put("title", title)
                .put("url", "http://127.0.0.1/files/mockup/" + id + ".png").put("thumb", "http://127.0.0.1/files/mockup/" + id + "_t.png")
                .put("text", "").put("tags", "").put("width", 100).put("height", 200).put("datetime", datetime));
    }
}
