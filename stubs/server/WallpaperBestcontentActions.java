// Stand-in for the app's servers (stubs/server): bestcontent/get_bestcontent, the most downloaded
// published items of a content type (1 wallpaper, 2 ringtones, 3 home screens: the table named
// after the area), ties by views then recency, at most limit (10 without one). One handler serves
// every content type (Handlers refuses two of one name): the ringtones and homescreen areas only
// keep their rows in their tables.
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class WallpaperBestcontentActions {

    private WallpaperBestcontentActions() {}

    public static final String AREA = "bestcontent";
    private static final String[] TABLES = {"", WallpaperActions.TABLE, "ringtones", "homescreen"};

    public static String get_bestcontent(Call call) throws Exception {
        int content = call.intParam("content", 0);
        if (content < 1 || content >= TABLES.length) return Protocol.ERROR;
        List<JSONObject> rows = call.table(TABLES[content]).where(content == 2 ? RingtonesActions::published : content == 3 ? HomescreenActions::published : WallpaperActions::published);
        rows.sort(Comparator.<JSONObject>comparingInt(row -> row.optInt("downloads")).thenComparingInt(row -> row.optInt("views"))
                .thenComparingLong(row -> row.optLong("datetime")).reversed());
        int limit = call.intParam("limit", 10);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : rows) {
            if (out.size() >= limit) break;
            out.add(content == 1 ? WallpaperActions.json(row) : content == 2 ? RingtonesActions.json(row) : row);
        }
        return Call.array(out);
    }
}
