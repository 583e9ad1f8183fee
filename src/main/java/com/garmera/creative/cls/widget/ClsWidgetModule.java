/*
 * Holds one widget layer as a type code, an untyped payload and a checked flag, and flattens it
 * into an Android Parcel. The type code decides how the payload is serialised. writeToParcel and
 * the Parcel constructor walk the same order: an int type, then a ClsWidgetText payload only for
 * MODULETYPE_TEXT, then one byte for the flag. A restored instance has no Context.
 */
package com.garmera.creative.cls.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.garmera.creative.cls.ClsError;

public class ClsWidgetModule implements Parcelable {

    /**
     * Type codes stored in moduletype; MODULETYPE_TEXT is the only one whose payload is written to
     * and read from a Parcel.
     */
    public static final int MODULETYPE_NONE = 0;
    public static final int MODULETYPE_TEXT = 1;
    public static final int MODULETYPE_IMAGE = 2;
    public static final int MODULETYPE_ICON = 3;
    public static final int MODULETYPE_SHAPE = 4;

    private Context context;
    private int moduletype;
    /**
     * Payload whose class follows moduletype; set_module and set_moduletype change their fields
     * independently, so callers keep the two in step.
     */
    private Object module;
    private boolean checked;

    public ClsWidgetModule(Context activity_context) {
        context = activity_context;
        moduletype = MODULETYPE_NONE;
        module = null;
        checked = false;
    }

    /**
     * Reads in the exact order writeToParcel wrote; for any type other than text, module comes
     * back null, e.g. a type 4 module round-trips as type 4 with no payload.
     */
    protected ClsWidgetModule(Parcel in) {
        try {
            context = null;

            moduletype = in.readInt();
            if (moduletype == MODULETYPE_TEXT) {
                module = in.readParcelable(ClsWidgetText.class.getClassLoader());
            } else {
                module = null;
            }
            // The flag travels as a byte, 1 for true and 0 for false.
            checked = in.readByte() != 0;

        } catch (Exception e) {
            if (context != null) {
                ClsError error = new ClsError();
                error.add_error(context, "ClsWidgetModule", "ClsWidgetModule", e.getMessage(), 0, false, 3);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeInt(moduletype);
            if (moduletype == MODULETYPE_TEXT) {
                dest.writeParcelable((ClsWidgetText) module, flags);
            }
            dest.writeByte((byte) (checked ? 1 : 0));
        } catch (Exception e) {
            if (context != null) {
                ClsError error = new ClsError();
                error.add_error(context, "ClsWidgetModule", "writeToParcel", e.getMessage(), 0, false, 3);
            }
        }
    }

    public static final Creator<ClsWidgetModule> CREATOR = new Creator<ClsWidgetModule>() {
        @Override
        public ClsWidgetModule createFromParcel(Parcel in) {
            return new ClsWidgetModule(in);
        }

        @Override
        public ClsWidgetModule[] newArray(int size) {
            return new ClsWidgetModule[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean get_checked() { return checked; }

    public Object get_module() {
        return module;
    }

    public int get_moduletype() { return moduletype; }

    public void set_checked(boolean arg_checked) { checked = arg_checked; }

    public void set_module(Object arg_module) { module = arg_module; }

    public void set_moduletype(int arg_moduletype) { moduletype = arg_moduletype; }
}
