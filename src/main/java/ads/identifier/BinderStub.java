package ads.identifier;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Base of the service side of a binder interface: the binder is the interface's own object.
 */
public abstract class BinderStub extends Binder implements IInterface {

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }
}
