// Stand-in for the app's servers (stubs/server): ads/insert_traceads, the device report that
// ads.TraceAdsManager sends when a due ad did not come (an ad blocker, or no fill).
package server;

import org.json.JSONObject;

public final class AdsActions {

    private AdsActions() {}

    private static final String[] FIELDS = {"version", "manufacturer", "brand", "product", "model", "android", "locale"};

    /** Stores one row of the device's details in "traceads". */
    public static String insert_traceads(Call call) throws Exception {
        JSONObject row = new JSONObject();
        for (String field : FIELDS) row.put(field, call.param(field));
        call.table("traceads").insert(row.put("user", call.userId()).put("datetime", Call.now()));
        return Protocol.SUCCESS;
    }
}
