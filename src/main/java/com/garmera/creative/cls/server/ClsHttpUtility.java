/*
 * Sends form-encoded POST requests to configured servers and records the last failing result code.
 * execute_request and upload_file build the same opening fields: stored token, sign-in session,
 * email and id, the daily control hash, a fixed version and app-signature data. They then add
 * their own fields, post the body, pass the reply through security.decrypt, and read one named
 * string from the first JSON object. A code below the success threshold is saved to a dedicated
 * preferences file, and a successful one clears it.
 */
package com.garmera.creative.cls.server;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsSharedPreferences;
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVars;
import com.garmera.creative.cls.user.ClsBaseSignIn;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClsHttpUtility {

    private final Context context;

    /**
     * Set in the constructor. If a constructor step throws, the remaining fields stay null;
     * execute_request and upload_file then fail inside their own try and return empty or false.
     */
    private ClsSecurity security;
    private ClsBaseSignIn basesignin;
    private ClsSharedPreferences sharedpreferences;
    private static final String POST_METHOD = "POST";
    /**
     * Read-loop constants: copy from offset 0, stop when read returns -1, and read in 1024-byte
     * chunks.
     */
    private static final int UPLOAD_OFFSET = 0;
    private static final int UPLOAD_END = -1;
    private static final int UPLOAD_BUFFER = 1024;
    /**
     * Follows every signature entry, including the last, so the joined text always ends with it.
     */
    public static final String SIGNATURE_SEPARATOR = "<;>";
    /**
     * Only the first element of the decrypted JSON array is read.
     */
    private static final int JSONOBJECT_INDEX = 0;

    public ClsHttpUtility(Context Context) {
        context = Context;
        try {
            basesignin = new ClsBaseSignIn(context);
            security = new ClsSecurity(context);
            // Error codes go to their own preferences file, named by a resource, apart from other
            // stored values.
            sharedpreferences = new ClsSharedPreferences(context, context.getResources().getString(R.string.sharedpreferences_httpresponsecodeerror_file));
        } catch (Exception ignored) {}
    }

    /**
     * Returns the named string from the first response object. It returns empty when To_send is
     * null, the token or control is missing, the connection or parsing fails, or the body is
     * empty. Field order is token, session, email, id, control, version, signature, then the
     * caller's fields in list order. Every field name goes through encode; the token value is only
     * encoded, while the other values are encrypted.
     */
    public String execute_request(ArrayList<ClsHttpBody> To_send, boolean Primary_server) {
        String To_return = "";
        HttpURLConnection Http_url_connection = null;
        OutputStreamWriter Output_stream_writer;
        BufferedReader Buffered_reader;
        String Server_url;
        try {
            if (To_send != null) {
                String Token = security.get_token();
                String Control = security.get_control();
                // Without a token or control value, nothing is sent and the method returns empty.
                if ((Token != null) && (!Token.isEmpty()) && (Control != null) && (!Control.isEmpty())) {
                    StringBuilder Data = new StringBuilder();
                    Data.append(security.encode(context.getResources().getString(R.string.httpbody_token)));
                    Data.append("=");
                    Data.append(security.encode(Token));
                    Data.append("&");
                    Data.append(security.encode(context.getResources().getString(R.string.httpbody_signinsession)));
                    Data.append("=");
                    // Sign-in values use baseencrypt, while control, version, signature and caller
                    // values use encrypt.
                    Data.append(security.baseencrypt(String.valueOf(basesignin.get_session())));
                    Data.append("&");
                    Data.append(security.encode(context.getResources().getString(R.string.httpbody_signinemail)));
                    Data.append("=");
                    Data.append(security.baseencrypt(basesignin.get_email()));
                    Data.append("&");
                    Data.append(security.encode(context.getResources().getString(R.string.httpbody_signinid)));
                    Data.append("=");
                    Data.append(security.baseencrypt(basesignin.get_id()));
                    Data.append("&");
                    Data.append(security.encode(context.getResources().getString(R.string.httpbody_control)));
                    Data.append("=");
                    Data.append(security.encrypt(Control));
                    Data.append("&");
                    Data.append(security.encode(context.getResources().getString(R.string.httpbody_version)));
                    Data.append("=");
                    Data.append(security.encrypt(String.valueOf(256)));
                    StringBuilder Signatures = new StringBuilder();
                    // Adds the hashCode of each signing signature plus the separator, then the
                    // signature resource plus one more separator. Two signatures with codes 11 and
                    // 22 give "11<;>22<;>", then the resource and "<;>".
                    Signature[] app_signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
                    for (Signature sign : app_signatures) {
                        Signatures.append(sign.hashCode());
                        Signatures.append(SIGNATURE_SEPARATOR);
                    }
                    Signatures.append(context.getResources().getString(R.string.signature));
                    Signatures.append(SIGNATURE_SEPARATOR);
                    Data.append("&");
                    Data.append(security.encode(context.getResources().getString(R.string.httpbody_signature)));
                    Data.append("=");
                    Data.append(security.encrypt(Signatures.toString()));
                    // Caller fields follow the fixed ones, so a key that repeats a fixed field
                    // name is sent twice.
                    for (ClsHttpBody http_to_send: To_send) {
                        Data.append("&");
                        Data.append(security.encode(http_to_send.get_key()));
                        Data.append("=");
                        Data.append(security.encrypt(http_to_send.get_value()));
                    }
                    if (Primary_server) {
                        Server_url = context.getResources().getString(R.string.serverurlprimary_executerequest);
                    } else {
                        Server_url = context.getResources().getString(R.string.serverurlsecondary_executerequest);
                    }
                    // Connect and read use the same resource timeout, in milliseconds as
                    // HttpURLConnection expects.
                    Http_url_connection = (HttpURLConnection) new URL(Server_url).openConnection();
                    Http_url_connection.setConnectTimeout(context.getResources().getInteger(R.integer.serverurl_timeout));
                    Http_url_connection.setReadTimeout(context.getResources().getInteger(R.integer.serverurl_timeout));
                    Http_url_connection.setDoInput(true);
                    Http_url_connection.setDoOutput(true);
                    Http_url_connection.setRequestMethod(POST_METHOD);
                    Output_stream_writer = new OutputStreamWriter(Http_url_connection.getOutputStream());
                    Output_stream_writer.write(Data.toString());
                    Output_stream_writer.flush();
                    // Closing the writer after the flush finishes the request body before the
                    // response is read.
                    Output_stream_writer.close();
                    StringBuilder httpResult = new StringBuilder();
                    try {
                        // getInputStream throws for HTTP error statuses (400 and above). The outer
                        // catch takes the exception, so the result stays empty and the stored
                        // error code stays unchanged.
                        Buffered_reader = new BufferedReader(new InputStreamReader(Http_url_connection.getInputStream()));
                        String line;
                        try {
                            // readLine drops line breaks, so a multi-line body is joined into one
                            // string before decryption.
                            while ((line = Buffered_reader.readLine()) != null) {
                                httpResult.append(line);
                            }
                        } finally {
                            Buffered_reader.close();
                        }
                    } finally {
                        // The outer finally disconnects again, which also covers failures before
                        // this point.
                        Http_url_connection.disconnect();
                    }
                    if (!httpResult.toString().isEmpty()) {
                        // A body that does not decrypt to a JSON array, an empty array, or a
                        // missing key throws and leaves the result empty.
                        JSONArray jsonArray = new JSONArray(security.decrypt(httpResult.toString()));
                        JSONObject jsonObject = jsonArray.getJSONObject(JSONOBJECT_INDEX);
                        if (jsonObject != null){
                            To_return = jsonObject.getString(context.getResources().getString(R.string.httpresponse_jsonobject));
                        }
                    }
                }
            }
        } catch (Exception ignore) {
        } finally {
            if (Http_url_connection != null) Http_url_connection.disconnect();
        }
        // Runs after the connection is closed. A numeric result below the success threshold is
        // saved as the last error code, and a numeric success or non-numeric text clears it. For
        // example, with a threshold of 1, "0" is saved and "1" clears it. An empty result leaves
        // the saved code as it was.
        try {
            if (!To_return.isEmpty()){
                try {
                    int httpresponse = Integer.parseInt(To_return);
                    if (httpresponse < context.getResources().getInteger(R.integer.responsecode_intsuccess)) {
                        sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_httpresponsecodeerror_key), To_return);
                    } else {
                        sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_httpresponsecodeerror_key), "");
                    }
                } catch (Exception ignored) {sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_httpresponsecodeerror_key), "");}
            }
        } catch (Exception ignore) {}
        return To_return;
    }

    /**
     * Exact string match against the success resource; null or empty input gives false.
     */
    public boolean response_success(String Response) {
        boolean To_return = false;
        try {
            if ((Response != null) && (!Response.isEmpty())) {
                To_return = Response.equals(context.getResources().getString(R.string.responsecode_success));
            }
        } catch (Exception ignored) {}
        return To_return;
    }

    /**
     * Numeric test: true when the response parses as an int at or above the threshold. Non-numeric
     * text makes parseInt throw and gives false.
     */
    public boolean response_intsuccess(String Response) {
        boolean To_return = false;
        try {
            if ((Response != null) && (!Response.isEmpty())) {
                To_return = Integer.parseInt(Response) >= context.getResources().getInteger(R.integer.responsecode_intsuccess);
            }
        } catch (Exception ignored) {}
        return To_return;
    }

    /**
     * Collects the request name and both paths through ClsInitializeContentVars, sends them to the
     * primary server with execute_request, and ignores the reply. A null or empty path sends
     * nothing.
     */
    public void move_file(String oldFile, String newFile){
        try {
            if ((oldFile != null) && (!oldFile.isEmpty()) && (newFile != null) && (!newFile.isEmpty())) {
                ClsInitializeContentVars initializevars = new ClsInitializeContentVars(context);
                initializevars.add_httpbody(new ClsHttpBody(context.getResources().getString(R.string.httpbody_request), "file/move_file"));
                initializevars.add_httpbody(new ClsHttpBody("oldfile", oldFile));
                initializevars.add_httpbody(new ClsHttpBody("newfile", newFile));
                execute_request(initializevars.get_httpbody(), true);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Sends the same opening fields as execute_request, then the request name, the encrypted
     * target path and the whole file as Base64, always to the primary server. Returns true only
     * when the reply equals the success resource exactly, and false on any failure.
     */
    public boolean upload_file(String uploadPath, String uploadFile){
        FileInputStream fileInStream;
        ByteArrayOutputStream byteArrayOutputStream;
        OutputStreamWriter outputStream;
        HttpURLConnection httpURLConnection = null;
        BufferedReader bufferedReader;
        byte[] bytes;
        boolean To_return = false;
        try {
            if ((uploadPath != null) && (!uploadPath.isEmpty()) && (uploadFile != null) && (!uploadFile.isEmpty())){
                String Token = security.get_token();
                String Control = security.get_control();
                if ((Token != null) && (!Token.isEmpty()) && (Control != null) && (!Control.isEmpty())) {
                    StringBuilder Data = new StringBuilder();
                    Data.append(security.encode(context.getResources().getString(R.string.httpbody_token)));
                    Data.append("=");
                    Data.append(security.encode(Token));
                    Data.append("&");
                    Data.append(security.encode(context.getResources().getString(R.string.httpbody_signinsession)));
                    Data.append("=");
                    Data.append(security.baseencrypt(String.valueOf(basesignin.get_session())));
                    Data.append("&");
                    Data.append(security.encode(context.getResources().getString(R.string.httpbody_signinemail)));
                    Data.append("=");
                    Data.append(security.baseencrypt(basesignin.get_email()));
                    Data.append("&");
                    Data.append(security.encode(context.getResources().getString(R.string.httpbody_signinid)));
                    Data.append("=");
                    Data.append(security.baseencrypt(basesignin.get_id()));
                    Data.append("&");
                    Data.append(security.encode(context.getResources().getString(R.string.httpbody_control)));
                    Data.append("=");
                    Data.append(security.encrypt(Control));
                    Data.append("&");
                    Data.append(security.encode(context.getResources().getString(R.string.httpbody_version)));
                    Data.append("=");
                    Data.append(security.encrypt(String.valueOf(256)));
                    StringBuilder Signatures = new StringBuilder();
                    Signature[] app_signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
                    for (Signature sign : app_signatures) {
                        Signatures.append(sign.hashCode());
                        Signatures.append(SIGNATURE_SEPARATOR);
                    }
                    Signatures.append(context.getResources().getString(R.string.signature));
                    Signatures.append(SIGNATURE_SEPARATOR);
                    Data.append("&");
                    Data.append(security.encode(context.getResources().getString(R.string.httpbody_signature)));
                    Data.append("=");
                    Data.append(security.encrypt(Signatures.toString()));

                    // Upload-specific fields follow the shared opening: the request name and the
                    // target path, both encrypted.
                    Data.append("&");
                    Data.append(security.encode(context.getResources().getString(R.string.httpbody_request)));
                    Data.append("=");
                    Data.append(security.encrypt("file/upload_file"));
                    Data.append("&");
                    Data.append(security.encode("path"));
                    Data.append("=");
                    Data.append(security.encrypt(uploadPath));

                    byte[] buffer = new byte[UPLOAD_BUFFER];
                    // Reads the whole file into memory in 1024-byte chunks before building the
                    // body. Base64 then makes it about a third larger, plus line breaks.
                    fileInStream = new FileInputStream(uploadFile);
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    int bytesRead;
                    while ((bytesRead = fileInStream.read(buffer)) != UPLOAD_END) {
                        byteArrayOutputStream.write(buffer, UPLOAD_OFFSET, bytesRead);
                    }
                    bytes = byteArrayOutputStream.toByteArray();

                    Data.append("&");
                    Data.append(security.encode("file"));
                    Data.append("=");
                    // The file content is only encoded, not encrypted like the path and the other
                    // values.
                    Data.append(security.encode(Base64.encodeToString(bytes, Base64.DEFAULT)));

                    byteArrayOutputStream.flush();
                    byteArrayOutputStream.close();
                    fileInStream.close();

                    //make HttpURLConnection and POST
                    String Server_url = context.getResources().getString(R.string.serverurlprimary_executerequest);
                    // Unlike execute_request, there is no choice of secondary server here.
                    httpURLConnection = (HttpURLConnection) new URL(Server_url).openConnection();
                    httpURLConnection.setConnectTimeout(context.getResources().getInteger(R.integer.serverurl_timeout));
                    httpURLConnection.setReadTimeout(context.getResources().getInteger(R.integer.serverurl_timeout));
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setRequestMethod(POST_METHOD);

                    outputStream = new OutputStreamWriter(httpURLConnection.getOutputStream());
                    outputStream.write(Data.toString());
                    outputStream.flush();
                    outputStream.close();
                    StringBuilder httpResult = new StringBuilder();
                    try {
                        bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        String line;
                        try {
                            while ((line = bufferedReader.readLine()) != null) {
                                httpResult.append(line);
                            }
                        } finally {
                            bufferedReader.close();
                        }
                    } finally {
                        httpURLConnection.disconnect();
                    }
                    // Parses the reply as execute_request does, but saves or clears the error code
                    // inside the connection try. An empty code string leaves the saved code
                    // unchanged and the result false.
                    if (!httpResult.toString().isEmpty()) {
                        JSONArray jsonArray = new JSONArray(security.decrypt(httpResult.toString()));
                        JSONObject jsonObject = jsonArray.getJSONObject(JSONOBJECT_INDEX);
                        if (jsonObject != null){
                            String httpresponse = jsonObject.getString(context.getResources().getString(R.string.httpresponse_jsonobject));
                            if (!httpresponse.isEmpty()){
                                try {
                                    int httpresponse_int = Integer.parseInt(httpresponse);
                                    if (httpresponse_int < context.getResources().getInteger(R.integer.responsecode_intsuccess)) {
                                        sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_httpresponsecodeerror_key), httpresponse);
                                    } else {
                                        sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_httpresponsecodeerror_key), "");
                                    }
                                } catch (Exception ignored) {sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_httpresponsecodeerror_key), "");}
                                // Success is an exact text match, checked apart from the numeric
                                // threshold above. If the success text were "1" and the server
                                // returned "2", the code would be cleared yet the method would
                                // return false.
                                To_return = response_success(httpresponse);
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored){
        } finally {
            if (httpURLConnection != null) httpURLConnection.disconnect();
        }
        return To_return;
    }

}
