/*
 * Asks the server for a fresh insert id and checks ids against one rule. getInsertId returns -1 on
 * any failure, and the validity checks treat -1 as invalid, so a caller can pass the result
 * straight to them.
 */
package app.http;

import app.core.ErrorLogger;

import android.content.Context;

import app.request.RequestBuilder;

import com.garmera.creative.R;

// insert id helper
public abstract class InsertIdHelper {

    // is valid id
    public static boolean isValidId(int insertid) {

        boolean isvalid = false;

        // An id is valid when it is zero or more. For example, 0 and 57 pass, while -1 (the
        // failure value from getInsertId) and every other negative number fail.
        if (insertid > -1) {
            isvalid = true;
        }

        return isvalid;
    }

    /**
     * Both aliases delegate unchanged to isValidId, so they share its zero-or-more rule.
     */
    public static boolean isValidInsertId(int insertid) { return isValidId(insertid); }
    public static boolean checkInsertId(int insertid) { return isValidId(insertid); }

    // get insert id
    public static int getInsertId(Context context) {

        int insertid;

        try {
            RequestService requestservice = new RequestService(context);
            RequestBuilder requestbuilder = new RequestBuilder(context);
            requestbuilder.addParam(new RequestParam(context.getResources().getString(R.string.httpbody_request), "insertid/get_insertid"));
            // Goes to the primary server. A reply is accepted only when isSuccessCode parses it as
            // a whole number at or above the success threshold, so the parseInt below cannot fail
            // on an accepted reply.
            String response = requestservice.executeRequest(requestbuilder.build(), true);
            if (response != null && !response.isEmpty() && requestservice.isSuccessCode(response)) {
                insertid = Integer.parseInt(response); // success
            } else {
                // This covers an empty reply, a non-numeric reply and a number below the
                // threshold; all three give -1.
                insertid = -1; //server error
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsInsertId", "get_insertid", e.getMessage(), 0, false, 3);
            insertid = -1; //a critical error occurred
        }

        return insertid;
    }

}
