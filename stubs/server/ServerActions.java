// Stand-in for the app's servers (stubs/server): server/* actions, the build the server runs and
// its maintenance window (both stored in the settings row; TestServer.setMaintenance sets the
// window).
package server;

import org.json.JSONObject;

import java.util.List;

public final class ServerActions {

    private ServerActions() {}

    public static String get_version(Call call) throws Exception {
        return String.valueOf(call.store().settings().optInt("version"));
    }

    /** An admin's app brings the server to its build. */
    public static String update_version(Call call) throws Exception {
        int build = call.intParam("build", -1);
        if (!call.isAdmin() || build < 0) return Protocol.ERROR;
        call.store().settings().put("version", build);
        return Protocol.SUCCESS;
    }

    /** [{"maintenancestart": seconds, "maintenanceend": seconds}] */
    public static String get_maintenance(Call call) throws Exception {
        JSONObject settings = call.store().settings();
        return Call.array(List.of(new JSONObject().put("maintenancestart", settings.optLong("maintenancestart"))
                .put("maintenanceend", settings.optLong("maintenanceend"))));
    }
}
