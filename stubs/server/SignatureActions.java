// Stand-in for the app's servers (stubs/server): signature/insert_signature, the device report the
// app sends once (SignatureChecker); the signature itself is checked on every request.
package server;

import org.json.JSONObject;

public final class SignatureActions {

    private SignatureActions() {}

    public static String insert_signature(Call call) throws Exception {
        call.table("signature").insert(new JSONObject(call.params()).put("user", call.userId()).put("datetime", Call.now()));
        return Protocol.SUCCESS;
    }
}
