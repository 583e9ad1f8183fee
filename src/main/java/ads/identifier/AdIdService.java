/*
 * Declares the three calls of the advertising-id binder service: read the id, read the
 * limit-tracking flag, and set it.
 */
package ads.identifier;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdIdService extends IInterface {
    String getId() throws RemoteException;

    boolean isLimitAdTrackingEnabled() throws RemoteException;

    boolean setLimitAdTracking(boolean enabled) throws RemoteException;
}
