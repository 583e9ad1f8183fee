/*
 * Turns a binder into an AdIdService. A null binder gives null. An AdIdService registered locally
 * under the descriptor is returned as is, and any other binder is wrapped in a proxy.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AdIdServiceStub extends BinderStub implements AdIdService {
    public static AdIdService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        return localInterface instanceof AdIdService ? (AdIdService) localInterface : new AdIdServiceProxy(binder);
    }
}
