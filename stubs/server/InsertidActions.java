// Stand-in for the app's servers (stubs/server): insertid/get_insertid, a new number for an id the
// app makes itself (a new user's id is signinservice_creative + this number).
package server;

public final class InsertidActions {

    private InsertidActions() {}

    public static String get_insertid(Call call) throws Exception {
        return String.valueOf(call.store().next("insertid"));
    }
}
