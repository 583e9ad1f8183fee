// Stand-in for the app's servers (stubs/server): what the search screen's actions and the tag
// screen's scripts share. A query
// is the text the search field sent ("search"); a row matches when every word of it is found,
// ignoring case, in one of the row's named fields. Without a query ("get_previewsearch...") every
// listed row matches. Rows are the ones the areas' own actions store, newest first, paged by
// "lastlimit" and "limit".
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class SearchStore {

    private SearchStore() {}

    /** The query's words in lower case; none for an empty query. */
    static List<String> words(Call call) {
        List<String> words = new ArrayList<>();
        for (String word : call.param("search").trim().toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!word.isEmpty()) words.add(word);
        }
        return words;
    }

    static boolean matches(List<String> words, JSONObject row, String... fields) {
        for (String word : words) {
            boolean found = false;
            for (String field : fields) {
                if (row.optString(field).toLowerCase(Locale.ROOT).contains(word)) {
                    found = true;
                    break;
                }
            }
            if (!found) return false;
        }
        return true;
    }

    /**
     * Whether the row carries the tag (the tag screen's scripts): one of the words of its "tags"
     * field, or a #hashtag of its "text", equal to the tag ignoring case. An empty tag matches
     * nothing.
     */
    static boolean tagged(JSONObject row, String tag) {
        String wanted = tag.trim();
        if (wanted.isEmpty()) return false;
        for (String word : row.optString("tags").split("[\\s,#]+")) {
            if (word.equalsIgnoreCase(wanted)) return true;
        }
        java.util.regex.Matcher hashtag = java.util.regex.Pattern.compile("#(\\w+)").matcher(row.optString("text"));
        while (hashtag.find()) {
            if (hashtag.group(1).equalsIgnoreCase(wanted)) return true;
        }
        return false;
    }

    /** Rows whose id carries none of the prefixes of a row not (or no longer) shown. */
    static boolean listed(JSONObject row) {
        String id = row.optString("id");
        return !id.startsWith("tobeapproved_") && !id.startsWith("deleted_");
    }

    interface Answer {
        JSONObject of(JSONObject row) throws Exception;
    }

    /** Newest first, then the page "lastlimit".."limit" (all when no limit is sent). */
    static String page(Call call, List<JSONObject> rows, Answer answer) throws Exception {
        List<JSONObject> sorted = new ArrayList<>(rows);
        sorted.sort((a, b) -> Long.compare(b.optLong("datetime"), a.optLong("datetime")));
        int from = Math.max(0, call.intParam("lastlimit", 0));
        int limit = Math.max(0, call.intParam("limit", Integer.MAX_VALUE));
        List<JSONObject> out = new ArrayList<>();
        for (int i = from; i < sorted.size() && out.size() < limit; i++) out.add(answer.of(sorted.get(i)));
        return Call.array(out);
    }

    /** The row under the given text and number keys, each present ("" or 0 when the row lacks it). */
    static JSONObject keys(JSONObject row, String[] text, String[] numbers) throws Exception {
        JSONObject json = new JSONObject();
        for (String key : text) json.put(key, row.optString(key));
        for (String key : numbers) json.put(key, row.optInt(key));
        return json;
    }
}
