package ads.identifier;

import android.os.Parcel;

/**
 * Booleans in the advertising-id service's parcels, written as an int (1 true, 0 false).
 */
final class ParcelHelper {

    private ParcelHelper() {
    }

    static boolean readBoolean(Parcel parcel) {
        return parcel.readInt() != 0;
    }

    static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }
}
