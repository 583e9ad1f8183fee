/*
 * Routes some requests to a Play services asset source before they take the normal network path. A
 * request is diverted only when a() returns 0, its URL matches the pattern in config value wv.U4,
 * and the Play services check passes. Any other request goes to the superclass, and so does one
 * for which the source returns null. createRequestQueue builds the queue around this network and a
 * cache directory named admob_volley inside the app cache directory.
 */
package ads.volley;

import android.content.Context;

import com.google.android.gms.internal.ads.bf_2;
import com.google.android.gms.internal.ads.g93;
import com.google.android.gms.internal.ads.gf_2;
import com.google.android.gms.internal.ads.hf_2;
import com.google.android.gms.internal.ads.qe_2;
import com.google.android.gms.internal.ads.qf_2;
import com.google.android.gms.internal.ads.s40;
import com.google.android.gms.internal.ads.ue_2;
import com.google.android.gms.internal.ads.ve_2;
import com.google.android.gms.internal.ads.vf;
import com.google.android.gms.internal.ads.wv;

import java.io.File;
import java.util.regex.Pattern;

import adsutil.PlayServicesChecker;

public final class GmsAssetNetwork extends hf_2 {
    private final Context context;

    private GmsAssetNetwork(Context context, gf_2 stack) {
        super(stack);
        this.context = context;
    }

    public static ve_2 createRequestQueue(Context context) {
        GmsAssetNetwork network = new GmsAssetNetwork(context, new vf(null, null));
        // The directory path is built from the app cache directory and the fixed name
        // admob_volley.
        File cacheDir = new File(g93.a().a(context.getCacheDir(), "admob_volley"));
        ve_2 queue = new ve_2(new qf_2(cacheDir, 20971520), network, 4);
        queue.a();
        return queue;
    }

    @Override // hf_2
    public final qe_2 a(ue_2 request) throws bf_2 {
        if (request.a() != 0) {
            return super.a(request);
        }
        String url = request.n();
        // Pattern.matches needs the whole URL to match, not just a substring. The pattern is read
        // from config on every request.
        if (!Pattern.matches((String) adsclient.AdsConfigProvider.getInstance().getValue(wv.U4), url)) {
            return super.a(request);
        }
        Context context = this.context;
        adsclient.AdsInitializer.initialize();
        if (!PlayServicesChecker.isAvailable(context, 13400000)) {
            return super.a(request);
        }
        qe_2 response = new s40(context).a(request);
        // A null response is logged and passed on to the superclass, so the request still gets an
        // answer from the normal path.
        if (response != null) {
            AdsLogger.debug("Got gmscore asset response: ".concat(String.valueOf(request.n())));
            return response;
        }
        AdsLogger.debug("Failed to get gmscore asset response: ".concat(String.valueOf(request.n())));
        return super.a(request);
    }
}
