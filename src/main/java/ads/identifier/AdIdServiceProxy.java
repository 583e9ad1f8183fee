/*
 * Sends each AdIdService call across the binder. The request parcel starts with the interface
 * token and goes out through transactAndRead under a fixed code: 1 reads the id, 6 reads the flag
 * and 2 sets it. One value is read back from the reply. Each method recycles the reply after
 * reading it, because transactAndRead leaves the reply to the caller.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdIdServiceProxy extends AdIdProxyBase implements AdIdService {
    AdIdServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override // ads.identifier.AdIdService
    public final String getId() throws RemoteException {
        Parcel reply = transactAndRead(1, newParcelWithToken());
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }

    @Override // ads.identifier.AdIdService
    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        Parcel reply = transactAndRead(6, newParcelWithToken());
        boolean b = ParcelHelper.readBoolean(reply);
        reply.recycle();
        return b;
    }

    @Override // ads.identifier.AdIdService
    public final boolean setLimitAdTracking(boolean enabled) throws RemoteException {
        Parcel data = newParcelWithToken();
        ParcelHelper.writeBoolean(data, true);
        Parcel reply = transactAndRead(2, data);
        boolean b = ParcelHelper.readBoolean(reply);
        reply.recycle();
        return b;
    }
}
