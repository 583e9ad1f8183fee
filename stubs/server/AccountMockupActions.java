// Stand-in for the app's servers (stubs/server): mockup/get_usermockup, the author's mockups tab:
// the stored rows of "user" in table "mockup", as AccountRingtonesActions.userRows pages them.
package server;

public final class AccountMockupActions {

    public static final String AREA = "mockup";

    private AccountMockupActions() {}

    public static String get_usermockup(Call call) throws Exception {
        return AccountRingtonesActions.userRows(call, "mockup");
    }
}
