/*
 * Serializes a BleDevicesResult into a Parcel and rebuilds it, tagging each value with a numeric
 * field id: 1 for the claimed devices list, 2 for the status and 1000 for the version code.
 * writeToParcel writes those three fields between an opening and a closing call. readFromParcel
 * walks the block up to its recorded end and dispatches on each header's id, so the fields may
 * arrive in any order.
 */
package app.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.a;
import com.google.android.gms.common.internal.safeparcel.b;
import com.google.android.gms.fitness.data.BleDevice;
import com.google.android.gms.fitness.result.BleDevicesResult;

import java.util.ArrayList;

public class BleDevicesResultCreator implements Parcelable.Creator {
  public static void writeToParcel(BleDevicesResult result, Parcel parcel, int flags) {
      int start = b.D(parcel);
      b.c(parcel, 1, result.getClaimedBleDevices(), false);
      b.c(parcel, 1000, result.getVersionCode());
      b.a(parcel, 2, result.getStatus(), flags, false);
      b.H(parcel, start);
  }

  @Override
  public Object createFromParcel(Parcel parcel) {
      return readFromParcel(parcel);
  }

  @Override
  public Object[] newArray(int size) {
      return newResultArray(size);
  }

  public BleDevicesResult readFromParcel(Parcel parcel) {
      int end = a.C(parcel);
      int versionCode = 0;
      ArrayList<BleDevice> devices = null;
      Status status = null;
      // Headers are read until the position reaches end. An id seen twice keeps its last value. An
      // id never seen leaves versionCode at 0, or devices or status null, in the returned result.
      while (true) {
          if (parcel.dataPosition() >= end) {
              if (parcel.dataPosition() != end)
                  throw new a.a("Overread allowed size end=" + end,
                        parcel);
              return new BleDevicesResult(versionCode, devices,status);

          }
          int header = a.B(parcel);
          switch (a.aD(header)) {
              default:
                  a.b(parcel, header);
                  break;
              case 1000:
                  versionCode = a.g(parcel, header);
                  break;
              case 1:
                  devices = a.c(parcel, header, BleDevice.CREATOR);
                  break;
              case 2:
                  status = a.a(parcel, header, Status.CREATOR);

          }
      }
  }

  public BleDevicesResult[] newResultArray(int size) {
      return new BleDevicesResult[size];
  }
}
