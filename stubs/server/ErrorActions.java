// Stand-in for the app's servers (stubs/server): error/insert_error, the errors the app reports
// (ErrorLogger).
package server;

import org.json.JSONObject;

public final class ErrorActions {

    private ErrorActions() {}

    public static String insert_error(Call call) throws Exception {
        call.table("error").insert(new JSONObject(call.params()).put("user", call.userId()).put("datetime", Call.now()));
        return Protocol.SUCCESS;
    }
}
