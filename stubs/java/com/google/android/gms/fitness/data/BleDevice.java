// Stand-in for Google Fit (play-services-fitness is not served as a jar): only the members this app calls.
package com.google.android.gms.fitness.data;

import android.os.Parcel;
import android.os.Parcelable;

/** A Bluetooth Low Energy device: its address and name. */
public final class BleDevice implements Parcelable {
    private final String address;
    private final String name;

    public BleDevice(String address, String name) {
        this.address = address;
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(address);
        out.writeString(name);
    }

    public static final Parcelable.Creator<BleDevice> CREATOR = new Parcelable.Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel in) {
            String address = in.readString();
            return new BleDevice(address, in.readString());
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };
}
