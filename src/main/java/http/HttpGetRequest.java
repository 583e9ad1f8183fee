/*
 * Sends one HTTPS GET and returns its status code and body. A caller builds the request with a
 * base URL and parameters, adds headers with the chainable addHeader, then calls execute, which
 * checks the network through NetworkGuard, appends the form-encoded parameters to the URL, logs
 * it, opens the connection with 10-second timeouts, sends the headers, and reads the whole body as
 * UTF-8 before closing the stream and disconnecting.
 */
package http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import logging.AppLogger;

import network.NetworkGuard;

public class HttpGetRequest {
    private final String url;
    private final Map params;
    private final Map headers;

    public HttpGetRequest(String url, Map params) {
        this.url = url;
        this.params = params;
        this.headers = new HashMap();
    }

    /**
     * An empty params map gives an empty string. Keys are copied as they are; only values are
     * UTF-8 form-encoded, and a null value becomes "key=". Example: {q: "a b"} gives "q=a+b".
     */
    private String encodeParams(Map params) throws UnsupportedEncodingException {
        StringBuilder s = new StringBuilder();
        Iterator i = params.entrySet().iterator();
        if (!i.hasNext()) {
            return "";
        }
        Map.Entry entry = (Map.Entry) i.next();
        s.append((String) entry.getKey());
        s.append("=");
        s.append((String) entry.getValue() != null ? URLEncoder.encode((String) entry.getValue(), "UTF-8") : "");
        while (i.hasNext()) {
            entry = (Map.Entry) i.next();
            s.append("&");
            s.append((String) entry.getKey());
            s.append("=");
            s.append((String) entry.getValue() != null ? URLEncoder.encode((String) entry.getValue(), "UTF-8") : "");
        }
        return s.toString();
    }

    /**
     * Chooses the joiner from the URL: "a/b" becomes "a/b?q=1", "a/b?x=2" becomes "a/b?x=2&q=1",
     * and "a/b?x=2&" gets no second ampersand. With no parameters the URL is returned as is.
     */
    private String appendParams(String url, Map params) throws UnsupportedEncodingException {
        String encoded = encodeParams(params);
        String full = url;

        if (encoded.isEmpty()) {
            return full;
        }

        if (full.contains("?")) {
            full += !full.endsWith("&") ? ("&" + encoded) : encoded;
        }
        else {
            full += "?" + encoded;
        }

        return full;
    }

    private String readStream(InputStream stream) throws IOException {
        Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        char[] buffer = new char[8192];
        StringBuilder data = new StringBuilder();
        int read;

        // Reads in 8192-char chunks until read returns -1 at end of stream.
        while ((read = reader.read(buffer)) != -1) {
            data.append(buffer, 0, read);
        }

        return data.toString();
    }

    public HttpResponse execute() throws IOException {
        NetworkGuard.check();

        String fullUrl = this.appendParams(this.url, this.params);
        AppLogger.getLogger().i("GET Request URL: " + fullUrl);

        // The cast limits this to https URLs; for an http URL openConnection returns a connection
        // type that fails it.
        HttpsURLConnection conn = (HttpsURLConnection) new URL(fullUrl).openConnection();
        InputStream inputStream = null;
        String body = null;
        int responseCode;

        try {
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("GET");

            // Only headers added before execute are sent.
            Iterator i = this.headers.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry header = (Map.Entry) i.next();
                conn.addRequestProperty((String) header.getKey(), (String) header.getValue());
            }

            conn.connect();

            responseCode = conn.getResponseCode();
            // For status codes of 400 and above, HttpURLConnection throws from getInputStream, so
            // the exception leaves execute after the finally block and no HttpResponse is built.
            inputStream = conn.getInputStream();
            if (inputStream != null) {
                body = readStream(inputStream);
            }
        }
        finally {
            if (inputStream != null) {
                inputStream.close();
            }
            conn.disconnect();
        }

        return new HttpResponse(responseCode, body);
    }

    /**
     * Returns this so calls chain; a repeated name replaces the earlier value.
     */
    public HttpGetRequest addHeader(String name, String value) {
        this.headers.put(name, value);
        return this;
    }
}
