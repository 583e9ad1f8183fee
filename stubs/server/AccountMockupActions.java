// Stand-in for the app's servers (stubs/server): mockup/get_usermockup, the author's mockups tab:
// the approved mockups of "user" (its owner sees its waiting ones too), newest first, paged and
// answered as MockupActions keeps and answers them.
package server;

import org.json.JSONObject;

import java.util.List;

public final class AccountMockupActions {

    public static final String AREA = "mockup";

    private AccountMockupActions() {}

    public static String get_usermockup(Call call) throws Exception {
        String user = call.param("user");
        boolean own = call.signedIn() && user.equals(call.userId());
        List<JSONObject> rows = call.table("mockup").where(m -> user.equals(m.optString("user")) && (own || MockupActions.approved(m)));
        return MockupActions.page(call, rows, 1);
    }
}
