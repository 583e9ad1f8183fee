/*
 * An immutable key/value pair for one form field of a server request, which can be sent through a
 * Parcel. writeToParcel writes the key and then the value, and the Parcel constructor reads them
 * back in that same order, so the two must stay in step.
 */
package com.garmera.creative.cls.server;

import android.os.Parcel;
import android.os.Parcelable;

public class ClsHttpBody implements Parcelable {

    private final String key, value;

    public ClsHttpBody(String Key, String Value) {
        key = Key;
        value = Value;
    }

    String get_key(){
        return key;
    }

    String get_value(){
        return value;
    }

    protected ClsHttpBody(Parcel in) {
        key = in.readString();
        value = in.readString();
    }

    public static final Creator<ClsHttpBody> CREATOR = new Creator<ClsHttpBody>() {
        @Override
        public ClsHttpBody createFromParcel(Parcel in) {
            return new ClsHttpBody(in);
        }

        @Override
        public ClsHttpBody[] newArray(int size) {
            return new ClsHttpBody[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(key);
        parcel.writeString(value);
    }

}
