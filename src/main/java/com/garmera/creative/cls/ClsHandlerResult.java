/*
 * Integer result codes a handler reports: success, error or interruption.
 */
package com.garmera.creative.cls;

public class ClsHandlerResult {

    public static final int HANDLERRESULT_SUCCESS = 0;
    public static final int HANDLERRESULT_ERROR = 1;
    public static final int HANDLERRESULT_INTERRUPTED = 2;

}
