// Stand-in for the app's servers (stubs/server): "trace/check_tracepost" and
// "trace/check_tracecomments", how many posts and comments the signed-in user wrote in the last
// 24 hours (the app compares the count with its daily limits).
package server;

public final class CommunityTraceActions {

    public static final String AREA = "trace";

    private static final long DAY = 24L * 60L * 60L;

    private CommunityTraceActions() {}

    public static String check_tracepost(Call call) throws Exception {
        if (!call.signedIn()) return Protocol.ERROR;
        long since = Call.now() - DAY;
        return String.valueOf(call.table("post").where(p -> call.userId().equals(p.optString("user")) && p.optLong("datetime") > since).size());
    }

    public static String check_tracecomments(Call call) throws Exception {
        if (!call.signedIn()) return Protocol.ERROR;
        long since = Call.now() - DAY;
        return String.valueOf(call.table("commentpost").where(c -> call.userId().equals(c.optString("user")) && c.optLong("datetime") > since).size());
    }
}
