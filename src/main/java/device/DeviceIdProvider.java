package device;

import android.content.Context;

import com.garmera.creative.cls.ClsServerControl;

/**
 * ClsServerControl under the name the account screens use: the control value their form posts
 * send.
 */
public class DeviceIdProvider extends ClsServerControl {

    public DeviceIdProvider(Context context) {
        super(context);
    }

    public String getDeviceId() {
        return get_control();
    }
}
