/*
 * Turns a RequestBuilder into bundle entries and back: toBundle writes two parallel string lists
 * and two strings, and fromBundle reads exactly those four keys into a new builder, so the key
 * names on both sides must change together. toIntent and requestFromIntent wrap the same two steps
 * around an Intent's extras. Any exception inside either step is logged and swallowed, so callers
 * get a partly filled bundle or request rather than an exception.
 */
package analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.core.ErrorLogger;
import app.http.RequestParam;
import app.request.RequestBuilder;

import java.util.ArrayList;

/**
 * The app.* side of ClsInitializeContentVarsUtility: carries a request (its parameters, cache
 * file and key) in a bundle or intent to the screen it opens, which reads the same request back.
 * A null request writes an empty one; reading never returns null, and a missing extra leaves that
 * part empty.
 */
public class AnalyticsHelper {

    /**
     * Handed to every RequestBuilder made here and to the error logger.
     */
    private final Context context;

    public AnalyticsHelper(Context context) {
        this.context = context;
    }

    /**
     * Does nothing for a null bundle. A null request is replaced by a new empty builder, so the
     * bundle still gets two empty lists and the builder's initial file and key.
     */
    public void toBundle(RequestBuilder request, Bundle bundle) {
        if (bundle != null) {
            try {
                if (request == null) request = new RequestBuilder(context);
                // Names and values go into two lists at matching indexes: params a=1 and b=2 give
                // [a, b] and [1, 2], and fromBundle pairs them back by index.
                ArrayList<String> names = new ArrayList<>();
                ArrayList<String> values = new ArrayList<>();
                for (RequestParam param : request.build()) {
                    names.add(param.getName());
                    values.add(param.getValue());
                }
                bundle.putStringArrayList("httpbodyname", names);
                bundle.putStringArrayList("httpbodyvalue", values);
                bundle.putString("file", request.getCacheFile());
                bundle.putString("key", request.getCacheKey());
            } catch (Exception e) {
                new ErrorLogger().logError(context, "ClsInitializeContentVarsUtility", "set_initializecontentvarsbundle", e.getMessage(), 0, false, 3);
            }
        }
    }

    /**
     * Never returns null: a null bundle, missing lists or an exception all leave a builder with no
     * params and its initial file and key.
     */
    public RequestBuilder fromBundle(Bundle bundle) {
        RequestBuilder request = new RequestBuilder(context);
        if (bundle != null) {
            try {
                ArrayList<String> names = bundle.getStringArrayList("httpbodyname");
                ArrayList<String> values = bundle.getStringArrayList("httpbodyvalue");
                // Both lists must be present; if either is missing, no params are added at all.
                if (names != null && values != null) {
                    // Stops at the shorter list, so unmatched entries are dropped: names [a, b, c]
                    // with values [1, 2] give a=1 and b=2.
                    for (int i = 0; i < names.size() && i < values.size(); i++) {
                        request.addParam(new RequestParam(names.get(i), values.get(i)));
                    }
                }
                // A missing file or key keeps the builder's initial value instead of setting null.
                if (bundle.getString("file") != null) request.setCacheFile(bundle.getString("file"));
                if (bundle.getString("key") != null) request.setCacheKey(bundle.getString("key"));
            } catch (Exception e) {
                new ErrorLogger().logError(context, "ClsInitializeContentVarsUtility", "get_initializecontentvarsbundle", e.getMessage(), 0, false, 3);
            }
        }
        return request;
    }

    /**
     * Merges a fresh bundle into the intent's existing extras, replacing any entries with the same
     * four keys. A null intent does nothing.
     */
    public void toIntent(RequestBuilder request, Intent intent) {
        if (intent != null) {
            Bundle bundle = new Bundle();
            toBundle(request, bundle);
            intent.putExtras(bundle);
        }
    }

    /**
     * A null intent and an intent without extras both pass null to fromBundle and give an empty
     * request.
     */
    public RequestBuilder requestFromIntent(Intent intent) {
        return fromBundle(intent != null ? intent.getExtras() : null);
    }

    // The same calls under the other names the screens use.
    public void fillBundle(RequestBuilder request, Bundle bundle) { toBundle(request, bundle); }
    public void applyBundle(RequestBuilder request, Bundle bundle) { toBundle(request, bundle); }
    public void logBundle(RequestBuilder request, Bundle bundle) { toBundle(request, bundle); }
    public void logEvent(RequestBuilder request, Bundle bundle) { toBundle(request, bundle); }
    public void sendEvent(RequestBuilder request, Bundle bundle) { toBundle(request, bundle); }
    public void update(RequestBuilder request, Bundle bundle) { toBundle(request, bundle); }
    public void saveBundle(RequestBuilder request, Bundle bundle) { toBundle(request, bundle); }
    public void saveExtras(RequestBuilder request, Bundle bundle) { toBundle(request, bundle); }
    public void storeBundle(RequestBuilder request, Bundle bundle) { toBundle(request, bundle); }
    public void putBundle(RequestBuilder request, Bundle bundle) { toBundle(request, bundle); }
    public void put(RequestBuilder request, Bundle bundle) { toBundle(request, bundle); }
    public void save(RequestBuilder request, Bundle bundle) { toBundle(request, bundle); }
    public void track(RequestBuilder request, Bundle bundle) { toBundle(request, bundle); }
    public void request(RequestBuilder request, Bundle bundle) { toBundle(request, bundle); }
    /**
     * Both are fromBundle, so neither returns null.
     */
    public RequestBuilder requestFromBundle(Bundle bundle) { return fromBundle(bundle); }
    public RequestBuilder getRequestBuilder(Bundle bundle) { return fromBundle(bundle); }
    public void putExtras(RequestBuilder request, Intent intent) { toIntent(request, intent); }
}
