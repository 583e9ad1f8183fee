package app.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import app.core.ErrorLogger;
import app.http.RequestParam;
import app.request.RequestBuilder;

/**
 * Carries the request that filled a list (its parameters, cache file and cache key) in the Bundle
 * or Intent that opens one of the list's items, so the screen opened can page through the same
 * list. Written from its callers: the keys are "httpbody" (names), "httpbodyvalue" (values),
 * "file" and "key". A null request writes an empty one; a missing key reads back as null.
 */
public class AnalyticsHelper {

    private final Context context;

    public AnalyticsHelper(Context context) {
        this.context = context;
    }

    // writes the request into the bundle (a null bundle does nothing)
    public void logEvent(RequestBuilder request, Bundle bundle) {
        if (bundle != null) {
            try {
                RequestBuilder copy = request == null ? new RequestBuilder(context) : request.clone();
                ArrayList<String> names = new ArrayList<>();
                ArrayList<String> values = new ArrayList<>();
                if (copy.build() != null) {
                    for (RequestParam param : copy.build()) {
                        names.add(param.getName());
                        values.add(param.getValue());
                    }
                }
                bundle.putStringArrayList("httpbody", names);
                bundle.putStringArrayList("httpbodyvalue", values);
                bundle.putString("file", copy.getCacheFile());
                bundle.putString("key", copy.getCacheKey());
            } catch (Exception e) {
                new ErrorLogger().logError(context, "AnalyticsHelper", "logEvent", e.getMessage(), 0, false, 3);
            }
        }
    }

    public void sendEvent(RequestBuilder request, Bundle bundle) { logEvent(request, bundle); }
    public void saveBundle(RequestBuilder request, Bundle bundle) { logEvent(request, bundle); }
    public void saveExtras(RequestBuilder request, Bundle bundle) { logEvent(request, bundle); }
    public void storeBundle(RequestBuilder request, Bundle bundle) { logEvent(request, bundle); }

    // always returns a request; a null bundle gives an empty one
    public RequestBuilder fromBundle(Bundle bundle) {
        RequestBuilder request = new RequestBuilder(context);
        if (bundle != null) {
            try {
                ArrayList<String> names = bundle.getStringArrayList("httpbody");
                ArrayList<String> values = bundle.getStringArrayList("httpbodyvalue");
                if (names != null && values != null) {
                    for (int i = 0; i < names.size() && i < values.size(); i++) {
                        request.addParam(new RequestParam(names.get(i), values.get(i)));
                    }
                }
                request.setCacheFile(bundle.getString("file"));
                request.setCacheKey(bundle.getString("key"));
            } catch (Exception e) {
                new ErrorLogger().logError(context, "AnalyticsHelper", "fromBundle", e.getMessage(), 0, false, 3);
            }
        }
        return request;
    }

    public void toBundle(RequestBuilder request, Bundle bundle) { logEvent(request, bundle); }

    // writes the request into the intent's extras (a null intent does nothing)
    public void toIntent(RequestBuilder request, Intent intent) {
        if (intent != null) {
            Bundle extras = new Bundle();
            logEvent(request, extras);
            intent.putExtras(extras);
        }
    }

    public RequestBuilder fromIntent(Intent intent) {
        return fromBundle(intent == null ? null : intent.getExtras());
    }

}
