// Stand-in for the app's servers (stubs/server): ringtones/get_userringtones, the author's
// ringtones tab: the published ringtones of "user" (its owner sees its waiting ones too), paged and
// answered as RingtonesActions keeps and answers them.
package server;

import org.json.JSONObject;

import java.util.List;

public final class AccountRingtonesActions {

    public static final String AREA = "ringtones";

    private AccountRingtonesActions() {}

    public static String get_userringtones(Call call) throws Exception {
        String user = call.param("user");
        boolean own = call.signedIn() && user.equals(call.userId());
        List<JSONObject> rows = call.table(RingtonesActions.TABLE).where(r -> user.equals(r.optString("user"))
                && (own || RingtonesActions.published(r)));
        return RingtonesActions.page(call, rows);
    }
}
