/*
 * Sends form-style POST requests to the app's server and reduces its encrypted JSON reply to a
 * single string. executeRequest and uploadFile build the same leading body: token, sign-in
 * session, email, id, control key, a fixed version literal and a signing string. Each field name
 * passes through SecureRequestHelper.loadDecrypted and each value through storeEncrypted or
 * encrypt. Caller parameters or file fields follow. The reply is decrypted and read as a JSON
 * array, and a named field of its first object is taken. A numeric code below the success
 * threshold is kept in timestamped preferences, and any other reply clears it. The short methods
 * at the end are aliases that delegate unchanged.
 */
package app.http;

import app.core.TimestampedPreferences;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.util.Base64;

import app.request.RequestBuilder;
import app.session.SignInSession;

import com.garmera.creative.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// http request service
public class RequestService {

    private final Context context;
    /**
     * These three helpers are created in the constructor. If that fails they stay null, every call
     * then fails inside its try block, and requests return "" or false.
     */
    private SignInSession session;
    private SecureRequestHelper secureHelper;
    private TimestampedPreferences preferences;

    // constructor
    public RequestService(Context context) {
        this.context = context;
        // Failures are swallowed here, so a half-built service only shows up later as empty
        // results.
        try {
            this.session = new SignInSession(this.context);
            this.secureHelper = new SecureRequestHelper(this.context);
            this.preferences = new TimestampedPreferences(this.context, this.context.getResources().getString(R.string.sharedpreferences_httpresponsecodeerror_file));
        } catch (Exception e) {
            //ignored
        }
    }

    // execute request
    public String executeRequest(ArrayList<RequestParam> requestParameters, boolean isPrimaryServer) {

        // Starts empty and is returned as is on every failure path. The result is "" or the named
        // field of the reply's first object, which may be a numeric code or data text.
        String jsonobject_response = "";
        BufferedReader bufferedreader;
        StringBuilder stringbuilder_line;
        OutputStreamWriter outputstreamwriter;
        InputStreamReader inputstreamreader;
        InputStream inputstream;
        String line;
        StringBuilder stringbuilder_body;
        HttpURLConnection httpurlconnection = null;
        JSONArray jsonarray;
        JSONObject jsonobject_element;
        String serverurl;
        PackageInfo packageInfo;
        Signature[] signatures;
        StringBuilder stringbuilder_signature;

        // A null parameter list returns "" without building a body or touching the network.
        if (requestParameters != null) {
            try {
                String store_token = this.secureHelper.getToken();
                String store_control = this.secureHelper.getControlKey();
                // Without both a stored token and a control key nothing is sent. The reply-code
                // bookkeeping below is skipped as well, because the response stays empty.
                if (store_token != null && !store_token.isEmpty() && store_control != null && !store_control.isEmpty()) {

                    stringbuilder_body = new StringBuilder();
                    // Field names come from resources and go through loadDecrypted. Session, email
                    // and id values go through storeEncrypted. The control key, version, signature
                    // and caller values go through encrypt, which draws a new random IV each call.
                    stringbuilder_body.append(this.secureHelper.loadDecrypted(this.context.getResources().getString(R.string.httpbody_token)));
                    stringbuilder_body.append("=");
                    stringbuilder_body.append(this.secureHelper.loadDecrypted(store_token));
                    stringbuilder_body.append("&");
                    stringbuilder_body.append(this.secureHelper.loadDecrypted(this.context.getResources().getString(R.string.httpbody_signinsession)));
                    stringbuilder_body.append("=");
                    stringbuilder_body.append(this.secureHelper.storeEncrypted(String.valueOf(this.session.getSession())));
                    stringbuilder_body.append("&");
                    stringbuilder_body.append(this.secureHelper.loadDecrypted(this.context.getResources().getString(R.string.httpbody_signinemail)));
                    stringbuilder_body.append("=");
                    stringbuilder_body.append(this.secureHelper.storeEncrypted(this.session.getEmail()));
                    stringbuilder_body.append("&");
                    stringbuilder_body.append(this.secureHelper.loadDecrypted(this.context.getResources().getString(R.string.httpbody_signinid)));
                    stringbuilder_body.append("=");
                    stringbuilder_body.append(this.secureHelper.storeEncrypted(this.session.getId()));
                    stringbuilder_body.append("&");
                    stringbuilder_body.append(this.secureHelper.loadDecrypted(this.context.getResources().getString(R.string.httpbody_control)));
                    stringbuilder_body.append("=");
                    stringbuilder_body.append(this.secureHelper.encrypt(store_control));
                    stringbuilder_body.append("&");
                    stringbuilder_body.append(this.secureHelper.loadDecrypted(this.context.getResources().getString(R.string.httpbody_version)));
                    stringbuilder_body.append("=");
                    stringbuilder_body.append(this.secureHelper.encrypt(String.valueOf(266)));

                    stringbuilder_signature = new StringBuilder();

                    // The signing string lists each APK signer's hashCode followed by "<;>", then
                    // the signature resource and a final "<;>". With one signer whose hash is 123,
                    // it becomes "123<;>" plus the resource plus "<;>".
                    packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                    if (packageInfo != null && packageInfo.signingInfo != null) {
                        signatures = packageInfo.signingInfo.getApkContentsSigners();
                        for (Signature signature : signatures) {
                            stringbuilder_signature.append(signature.hashCode());
                            stringbuilder_signature.append("<;>");
                        }
                    }

                    stringbuilder_signature.append(this.context.getResources().getString(R.string.signature));
                    stringbuilder_signature.append("<;>");

                    stringbuilder_body.append("&");
                    stringbuilder_body.append(this.secureHelper.loadDecrypted(this.context.getResources().getString(R.string.httpbody_signature)));
                    stringbuilder_body.append("=");
                    stringbuilder_body.append(this.secureHelper.encrypt(stringbuilder_signature.toString()));

                    // Caller parameters follow the fixed fields in list order, each as
                    // "&name=value", with the name passed through loadDecrypted and the value
                    // through encrypt.
                    for (RequestParam param : requestParameters) {
                        stringbuilder_body.append("&");
                        stringbuilder_body.append(this.secureHelper.loadDecrypted(param.getName()));
                        stringbuilder_body.append("=");
                        stringbuilder_body.append(this.secureHelper.encrypt(param.getValue()));
                    }

                    // true selects the primary URL resource and false the secondary.
                    // MaintenanceManager passes false, and InsertIdHelper and moveFile pass true.
                    if (isPrimaryServer) {
                        serverurl = this.context.getResources().getString(R.string.serverurlprimary_executerequest);
                    } else {
                        serverurl = this.context.getResources().getString(R.string.serverurlsecondary_executerequest);
                    }
                    httpurlconnection = (HttpURLConnection) new URL(serverurl).openConnection();
                    // The same serverurl_timeout value, in milliseconds, applies to both
                    // connecting and reading.
                    httpurlconnection.setConnectTimeout(this.context.getResources().getInteger(R.integer.serverurl_timeout));
                    httpurlconnection.setReadTimeout(this.context.getResources().getInteger(R.integer.serverurl_timeout));
                    httpurlconnection.setDoInput(true);
                    httpurlconnection.setDoOutput(true);
                    httpurlconnection.setRequestMethod("POST");

                    // The body is written and the stream closed before the reply is read, which
                    // completes the POST.
                    outputstreamwriter = new OutputStreamWriter(httpurlconnection.getOutputStream());
                    outputstreamwriter.write(stringbuilder_body.toString());
                    outputstreamwriter.flush();
                    outputstreamwriter.close();

                    // Reply lines are joined with no separator, so line breaks in the reply are
                    // dropped before decryption. The inner finally disconnects even when reading
                    // fails.
                    try {
                        inputstream = httpurlconnection.getInputStream();
                        inputstreamreader = new InputStreamReader(inputstream);
                        bufferedreader = new BufferedReader(inputstreamreader);
                        stringbuilder_line = new StringBuilder();
                        try {
                            while ((line = bufferedreader.readLine()) != null) {
                                stringbuilder_line.append(line);
                            }
                        } finally {
                            bufferedreader.close();
                        }
                    } finally {
                        httpurlconnection.disconnect();
                    }

                    // An empty body returns "". Otherwise the body is decrypted and parsed as a
                    // JSON array. A failed decryption yields "", which makes JSONArray throw, and
                    // the catch below returns "".
                    if (!stringbuilder_line.toString().isEmpty()) {
                        jsonarray = new JSONArray(this.secureHelper.decrypt(stringbuilder_line.toString()));

                        jsonobject_element = jsonarray.getJSONObject(0);
                        if (jsonobject_element != null) {
                            // The field name comes from the httpresponse_jsonobject resource. A
                            // missing field throws and ends in the catch below.
                            jsonobject_response = jsonobject_element.getString(this.context.getResources().getString(R.string.httpresponse_jsonobject));
                        } else {
                            return jsonobject_response; // an error occurred
                        }
                    } else {
                        return jsonobject_response; // an error occurred
                    }
                }
            } catch (Exception e) {
                // Any exception returns "". This includes an HTTP error status, for which
                // getInputStream throws, as well as timeouts and malformed JSON.
                return jsonobject_response; // an error occurred
            } finally {
                // The connection is released on every path, including the early returns above.
                if (httpurlconnection != null) httpurlconnection.disconnect();
            }

            // If the threshold were 200, a reply of "150" is saved under the error key, while
            // "200" or non-numeric data text clears that key to "". An empty reply leaves the key
            // unchanged.
            try {
                if (!jsonobject_response.isEmpty()) {
                    try {
                        if (Integer.parseInt(jsonobject_response) < this.context.getResources().getInteger(R.integer.responsecode_intsuccess)) {
                            // httpresponsecode == unsuccess
                            this.preferences.putString(this.context.getResources().getString(R.string.sharedpreferences_httpresponsecodeerror_key), jsonobject_response);
                        } else {
                            // httpresponsecode == success
                            this.preferences.putString(this.context.getResources().getString(R.string.sharedpreferences_httpresponsecodeerror_key), "");
                        }
                    } catch (Exception e) {
                        // httpresponsecode != int, it's the response
                        this.preferences.putString(this.context.getResources().getString(R.string.sharedpreferences_httpresponsecodeerror_key), "");
                    }
                }
            } catch (Exception e) {
                //ignored
            }
        }

        return jsonobject_response;
    }

    // move file
    public void moveFile(String oldfilename, String newfilename) {

        // Sends the move and ignores both the reply and any exception, so the caller gets no sign
        // of whether the move happened. Nothing is sent if either name is null or empty.
        try {
            if (oldfilename != null && !oldfilename.isEmpty() && newfilename != null && !newfilename.isEmpty()) {
                RequestBuilder requestbuilder = new RequestBuilder(this.context);
                requestbuilder.addParam(new RequestParam(this.context.getResources().getString(R.string.httpbody_request), "file/move_file"));
                // These raw names reach executeRequest, which passes every parameter name through
                // loadDecrypted, the same as resource names.
                requestbuilder.addParam(new RequestParam("oldfile", oldfilename));
                requestbuilder.addParam(new RequestParam("newfile", newfilename));
                this.executeRequest(requestbuilder.build(), true);
            }
        } catch (Exception e) {
            //ignored
        }

    }

    // is success code
    public boolean isSuccessCode(String code) {

        // Returns true only for a whole number at or above responsecode_intsuccess. Null, empty,
        // non-numeric and overflowing text all return false. With a threshold of 200, "404" gives
        // true and "150" gives false.
        try {
            if (code != null && !code.isEmpty()) {
                if (Integer.parseInt(code) >= this.context.getResources().getInteger(R.integer.responsecode_intsuccess)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // ignored
        }

        return false;
    }

    // is success response
    public boolean isSuccessResponse(String response) {

        try {
            if (response != null && !response.isEmpty()) {
                // An exact string comparison with the responsecode_success resource, with no
                // numeric parsing. A number written differently does not match.
                return response.equals(this.context.getResources().getString(R.string.responsecode_success));
            }
        } catch (Exception e) {
            //ignored
        }

        return false;
    }

    // upload file
    public boolean uploadFile(String destinationfilename, String sourcepathfilename) {

        // Returns true only when the reply field equals the success resource. Missing names, a
        // missing token or control key, an unreadable file, a network failure and a bad reply all
        // leave it false.
        boolean success = false;
        BufferedReader bufferedreader;
        StringBuilder stringbuilder_line;
        OutputStreamWriter outputstreamwriter;
        InputStreamReader inputstreamreader;
        InputStream inputstream;
        String line;
        StringBuilder stringbuilder_body;
        HttpURLConnection httpurlconnection = null;
        JSONArray jsonarray;
        JSONObject jsonobject_element;
        PackageInfo packageInfo;
        Signature[] signatures;
        StringBuilder stringbuilder_signature;
        String encryptedfile = "";
        String responsecode;

        try {
            if (destinationfilename != null && !destinationfilename.isEmpty() && sourcepathfilename != null && !sourcepathfilename.isEmpty()) {

                String store_token = this.secureHelper.getToken();
                String store_control = this.secureHelper.getControlKey();
                if (store_token != null && !store_token.isEmpty() && store_control != null && !store_control.isEmpty()) {

                    stringbuilder_body = new StringBuilder();
                    stringbuilder_body.append(this.secureHelper.loadDecrypted(this.context.getResources().getString(R.string.httpbody_token)));
                    stringbuilder_body.append("=");
                    stringbuilder_body.append(this.secureHelper.loadDecrypted(store_token));
                    stringbuilder_body.append("&");
                    stringbuilder_body.append(this.secureHelper.loadDecrypted(this.context.getResources().getString(R.string.httpbody_signinsession)));
                    stringbuilder_body.append("=");
                    stringbuilder_body.append(this.secureHelper.storeEncrypted(String.valueOf(this.session.getSession())));
                    stringbuilder_body.append("&");
                    stringbuilder_body.append(this.secureHelper.loadDecrypted(this.context.getResources().getString(R.string.httpbody_signinemail)));
                    stringbuilder_body.append("=");
                    stringbuilder_body.append(this.secureHelper.storeEncrypted(this.session.getEmail()));
                    stringbuilder_body.append("&");
                    stringbuilder_body.append(this.secureHelper.loadDecrypted(this.context.getResources().getString(R.string.httpbody_signinid)));
                    stringbuilder_body.append("=");
                    stringbuilder_body.append(this.secureHelper.storeEncrypted(this.session.getId()));
                    stringbuilder_body.append("&");
                    stringbuilder_body.append(this.secureHelper.loadDecrypted(this.context.getResources().getString(R.string.httpbody_control)));
                    stringbuilder_body.append("=");
                    stringbuilder_body.append(this.secureHelper.encrypt(store_control));
                    stringbuilder_body.append("&");
                    stringbuilder_body.append(this.secureHelper.loadDecrypted(this.context.getResources().getString(R.string.httpbody_version)));
                    stringbuilder_body.append("=");
                    stringbuilder_body.append(this.secureHelper.encrypt(String.valueOf(266)));

                    stringbuilder_signature = new StringBuilder();

                    packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                    if (packageInfo != null && packageInfo.signingInfo != null) {
                        signatures = packageInfo.signingInfo.getApkContentsSigners();
                        for (Signature signature : signatures) {
                            stringbuilder_signature.append(signature.hashCode());
                            stringbuilder_signature.append("<;>");
                        }
                    }

                    stringbuilder_signature.append(this.context.getResources().getString(R.string.signature));
                    stringbuilder_signature.append("<;>");

                    stringbuilder_body.append("&");
                    stringbuilder_body.append(this.secureHelper.loadDecrypted(this.context.getResources().getString(R.string.httpbody_signature)));
                    stringbuilder_body.append("=");
                    stringbuilder_body.append(this.secureHelper.encrypt(stringbuilder_signature.toString()));

                    // The request name is fixed to file/upload_file and the destination path
                    // follows. These take the place of caller parameters in executeRequest.
                    stringbuilder_body.append("&");
                    stringbuilder_body.append(this.secureHelper.loadDecrypted(this.context.getResources().getString(R.string.httpbody_request)));
                    stringbuilder_body.append("=");
                    stringbuilder_body.append(this.secureHelper.encrypt("file/upload_file"));

                    stringbuilder_body.append("&");
                    stringbuilder_body.append(this.secureHelper.loadDecrypted("path"));
                    stringbuilder_body.append("=");
                    stringbuilder_body.append(this.secureHelper.encrypt(destinationfilename));

                    // The whole source file is read into memory in 1024-byte chunks before Base64
                    // encoding, so memory use grows with the file size.
                    FileInputStream fileinputstream = new FileInputStream(sourcepathfilename);
                    ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                    int bytes_read;
                    byte data[] = new byte[1024];
                    while ((bytes_read = fileinputstream.read(data)) != -1) {
                        bytearrayoutputstream.write(data, 0, bytes_read);
                    }
                    encryptedfile = Base64.encodeToString(bytearrayoutputstream.toByteArray(), Base64.DEFAULT);
                    bytearrayoutputstream.flush();
                    bytearrayoutputstream.close();
                    fileinputstream.close();

                    stringbuilder_body.append("&");
                    stringbuilder_body.append(this.secureHelper.loadDecrypted("file"));
                    stringbuilder_body.append("=");
                    stringbuilder_body.append(this.secureHelper.loadDecrypted(encryptedfile));

                    // Uploads always go to the primary server. No choice of server is offered
                    // here.
                    URL urlconnection = new URL(this.context.getResources().getString(R.string.serverurlprimary_executerequest));
                    httpurlconnection = (HttpURLConnection) urlconnection.openConnection();
                    httpurlconnection.setConnectTimeout(this.context.getResources().getInteger(R.integer.serverurl_timeout));
                    httpurlconnection.setReadTimeout(this.context.getResources().getInteger(R.integer.serverurl_timeout));
                    httpurlconnection.setDoInput(true);
                    httpurlconnection.setDoOutput(true);
                    httpurlconnection.setRequestMethod("POST");

                    outputstreamwriter = new OutputStreamWriter(httpurlconnection.getOutputStream());
                    outputstreamwriter.write(stringbuilder_body.toString());
                    outputstreamwriter.flush();
                    outputstreamwriter.close();

                    try {
                        inputstream = httpurlconnection.getInputStream();
                        inputstreamreader = new InputStreamReader(inputstream);
                        bufferedreader = new BufferedReader(inputstreamreader);
                        stringbuilder_line = new StringBuilder();
                        try {
                            while ((line = bufferedreader.readLine()) != null) {
                                stringbuilder_line.append(line);
                            }
                        } finally {
                            bufferedreader.close();
                        }
                    } finally {
                        httpurlconnection.disconnect();
                    }

                    if (!stringbuilder_line.toString().isEmpty()) {
                        jsonarray = new JSONArray(this.secureHelper.decrypt(stringbuilder_line.toString()));

                        jsonobject_element = jsonarray.getJSONObject(0);
                        if (jsonobject_element != null) {
                            responsecode = jsonobject_element.getString(this.context.getResources().getString(R.string.httpresponse_jsonobject));
                            // The same error-key bookkeeping as in executeRequest, applied to the
                            // upload's reply.
                            if (!responsecode.isEmpty()) {
                                try {
                                    if (Integer.parseInt(responsecode) < this.context.getResources().getInteger(R.integer.responsecode_intsuccess)) {
                                        // httpresponsecode == unsuccess
                                        this.preferences.putString(this.context.getResources().getString(R.string.sharedpreferences_httpresponsecodeerror_key), responsecode);
                                    } else {
                                        // httpresponsecode == success
                                        this.preferences.putString(this.context.getResources().getString(R.string.sharedpreferences_httpresponsecodeerror_key), "");
                                    }
                                } catch (Exception e) {
                                    // httpresponsecode != int, it's the response
                                    this.preferences.putString(this.context.getResources().getString(R.string.sharedpreferences_httpresponsecodeerror_key), "");
                                }
                                // Success is decided by string equality with the success resource,
                                // not by the numeric threshold used for the error key.
                                success = this.isSuccessResponse(responsecode);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // ignored
        } finally {
            // Releases the connection even when an exception skipped the inner finally.
            if (httpurlconnection != null) httpurlconnection.disconnect();
        }

        return success;
    }

    // the names the callers use for the same calls
    public String execute(ArrayList<RequestParam> requestParameters, boolean isPrimaryServer) { return executeRequest(requestParameters, isPrimaryServer); }
    /**
     * send, sendRequest, request, getResponse and post also forward unchanged to executeRequest,
     * with the same server flag.
     */
    public String send(ArrayList<RequestParam> requestParameters, boolean isPrimaryServer) { return executeRequest(requestParameters, isPrimaryServer); }
    public String sendRequest(ArrayList<RequestParam> requestParameters, boolean isPrimaryServer) { return executeRequest(requestParameters, isPrimaryServer); }
    public String request(ArrayList<RequestParam> requestParameters, boolean isPrimaryServer) { return executeRequest(requestParameters, isPrimaryServer); }
    public String getResponse(ArrayList<RequestParam> requestParameters, boolean isPrimaryServer) { return executeRequest(requestParameters, isPrimaryServer); }
    public String post(ArrayList<RequestParam> requestParameters, boolean isPrimaryServer) { return executeRequest(requestParameters, isPrimaryServer); }
    /**
     * These six aliases all use isSuccessResponse, so they match the success resource text
     * exactly.
     */
    public boolean isSuccess(String response) { return isSuccessResponse(response); }
    public boolean isSuccessful(String response) { return isSuccessResponse(response); }
    public boolean isValidResponse(String response) { return isSuccessResponse(response); }
    public boolean isResponseValid(String response) { return isSuccessResponse(response); }
    public boolean checkResult(String response) { return isSuccessResponse(response); }
    public boolean checkResponse(String response) { return isSuccessResponse(response); }
    /**
     * These three use isSuccessCode, so they are true only for whole numbers at or above the
     * success threshold. A valid number below it gives false.
     */
    public boolean isNumeric(String code) { return isSuccessCode(code); }
    public boolean isInteger(String code) { return isSuccessCode(code); }
    public boolean isIntegerResponse(String code) { return isSuccessCode(code); }

}
