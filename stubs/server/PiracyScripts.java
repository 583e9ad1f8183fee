// Stand-in for the app's servers (stubs/server): piracy/report_piracy.php, the report that
// ClsPiracy posts when the licence check refused a premium install.
package server;

import org.json.JSONObject;

public final class PiracyScripts {

    private PiracyScripts() {}

    private static final String[] FIELDS = {"user", "version", "manufacturer", "brand", "product", "model", "android", "locale"};

    /** Stores one row in "piracy" ("Ok"); the day's control was checked before this runs. */
    public static String report_piracy(Call call) throws Exception {
        JSONObject row = new JSONObject();
        for (String field : FIELDS) row.put(field, call.param(field));
        call.table("piracy").insert(row.put("datetime", Call.now()));
        return Protocol.SCRIPT_OK;
    }
}
