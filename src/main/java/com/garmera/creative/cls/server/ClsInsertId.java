/*
 * Asks the server for a new insert id and lets callers test whether one was really obtained. A
 * failed request, a rejected reply or a parse error all leave the result at -1, and check_insertid
 * counts only values above -1 as valid.
 */
package com.garmera.creative.cls.server;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVars;

public class ClsInsertId {

    private final static int INSERTID_NOTINITIALIZED = -1;

    public static int get_insertid(final Context context) {
        //restituisce il nuovo insertid

        int result = INSERTID_NOTINITIALIZED;
        try {
            ClsHttpUtility httputility = new ClsHttpUtility(context);
            ClsInitializeContentVars initializecontentvars = new ClsInitializeContentVars(context);
            initializecontentvars.add_httpbody(new ClsHttpBody(context.getResources().getString(R.string.httpbody_request), "insertid/get_insertid"));
            // The body names the "insertid/get_insertid" route. The reply is parsed as the id only
            // if response_intsuccess accepts it, so an empty or rejected reply keeps the -1
            // default.
            String content = httputility.execute_request(initializecontentvars.get_httpbody(), true);
            if (content != null && !content.isEmpty()) {
                if (httputility.response_intsuccess(content)) result = Integer.parseInt(content);
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsInsertId", "get_insertid", e.getMessage(), 0, false, 3);
        }
        return result;
    }

    public static boolean check_insertid(int insertid) {
        return (insertid > INSERTID_NOTINITIALIZED);
    }
}
