/*
 * Keeps an ordered list of RequestParam and two strings, all starting empty. Every other method is
 * a one-line route to addParam, build, or the file or key getter and setter. build() hands out the
 * live list, so changing it changes the request, while clone() gives the copy its own list. The
 * context is only carried along into copies.
 */
package app.request;

import android.content.Context;

import app.http.RequestParam;

import java.util.ArrayList;

/**
 * Holds the parameters of one server request (RequestService.executeRequest takes build()) and the
 * preferences file and key under which the caller caches the answer. The callers reach the same
 * three fields under several names; each name below is one they call.
 */
public class RequestBuilder {

    /**
     * Used only to build the copy in clone.
     */
    private final Context context;
    /**
     * Not final, so clone can give the copy a list of its own.
     */
    private ArrayList<RequestParam> params;
    private String cacheFile;
    private String cacheKey;

    // constructor
    public RequestBuilder(Context context) {
        this.context = context;
        this.params = new ArrayList<>();
        // File and key start as empty strings, not null, so they can be written into a bundle
        // before any setter runs.
        this.cacheFile = "";
        this.cacheKey = "";
    }

    // a copy with its own list (the RequestParam elements are shared)
    @Override
    public RequestBuilder clone() {
        // Builds a fresh builder instead of calling super.clone(), so the class does not need to
        // implement Cloneable.
        RequestBuilder copy = new RequestBuilder(this.context);
        if (this.params != null) {
            // Adding to either list later does not affect the other; the shared RequestParam
            // objects cannot change, since their fields are final with no setters.
            copy.params = new ArrayList<>(this.params);
        }
        copy.cacheFile = this.cacheFile;
        copy.cacheKey = this.cacheKey;
        return copy;
    }

    // parameters
    public void addParam(RequestParam param) {
        if (this.params == null) {
            this.params = new ArrayList<>();
        }
        // Appends at the end; a repeated name is kept as a second entry in order.
        this.params.add(param);
    }

    public ArrayList<RequestParam> build() {
        // The live list, not a copy: anything added to the returned list is added to this request.
        return this.params;
    }

    public void add(RequestParam param) { addParam(param); }
    public void addRequestParam(RequestParam param) { addParam(param); }
    public void setParam(RequestParam param) { addParam(param); }
    public void setRequestParam(RequestParam param) { addParam(param); }
    public ArrayList<RequestParam> getParams() { return build(); }
    public ArrayList<RequestParam> getBody() { return build(); }
    public ArrayList<RequestParam> getRequestParams() { return build(); }
    public ArrayList<RequestParam> buildBody() { return build(); }

    // preferences file of the cached answer
    public String getCacheFile() {
        return this.cacheFile;
    }

    public void setCacheFile(String cacheFile) {
        // Stores null as is; fromBundle avoids that by skipping a missing file.
        this.cacheFile = cacheFile;
    }

    public String getCacheFileName() { return getCacheFile(); }
    public String getFileName() { return getCacheFile(); }
    public String getFile() { return getCacheFile(); }
    public String getPreferencesFile() { return getCacheFile(); }
    public String getPreferencesName() { return getCacheFile(); }
    public String getPrefsFile() { return getCacheFile(); }
    public String getPrefsFileName() { return getCacheFile(); }
    public String getSharedPreferencesFile() { return getCacheFile(); }
    /**
     * Like the lines around them, these two return the cache file string.
     */
    public String getCipher() { return getCacheFile(); }
    public String getContext() { return getCacheFile(); }
    public void setCacheFileName(String file) { setCacheFile(file); }
    public void setCacheName(String file) { setCacheFile(file); }
    public void setFileName(String file) { setCacheFile(file); }
    public void setFile(String file) { setCacheFile(file); }
    public void setPreferencesFile(String file) { setCacheFile(file); }
    public void setPreferencesName(String file) { setCacheFile(file); }
    public void setPrefsFile(String file) { setCacheFile(file); }
    public void setPrefsFileName(String file) { setCacheFile(file); }
    public void setSharedPreferencesFile(String file) { setCacheFile(file); }

    // preferences key of the cached answer
    public String getCacheKey() {
        return this.cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        // Stores null as is; fromBundle skips a missing key for the same reason.
        this.cacheKey = cacheKey;
    }

    public String getKey() { return getCacheKey(); }
    public String getPreferencesKey() { return getCacheKey(); }
    public String getPrefsKey() { return getCacheKey(); }
    public String getSharedPreferencesKey() { return getCacheKey(); }
    public void setKey(String key) { setCacheKey(key); }
    public void setPreferencesKey(String key) { setCacheKey(key); }
    public void setPrefsKey(String key) { setCacheKey(key); }
    public void setSharedPreferencesKey(String key) { setCacheKey(key); }

}
