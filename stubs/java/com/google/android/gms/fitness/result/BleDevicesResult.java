// Stand-in for Google Fit (play-services-fitness is not served as a jar): only the members this app calls.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.BleDevice;

import java.util.Collections;
import java.util.List;

/** The claimed BLE devices and the call's status. */
public final class BleDevicesResult {
    private final int versionCode;
    private final List<BleDevice> claimedBleDevices;
    private final Status status;

    public BleDevicesResult(int versionCode, List<BleDevice> claimedBleDevices, Status status) {
        this.versionCode = versionCode;
        this.claimedBleDevices = claimedBleDevices == null ? null : Collections.unmodifiableList(claimedBleDevices);
        this.status = status;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public List<BleDevice> getClaimedBleDevices() {
        return claimedBleDevices;
    }

    public Status getStatus() {
        return status;
    }
}
