/*
 * Writes a CameraPosition as five numbered fields and rebuilds it from a parcel by reading fields
 * until the recorded end position. writeToParcel and createFromParcel must use the same numbering:
 * 1 version code, 2 target, 3 zoom, 4 tilt and 5 bearing.
 */
package app.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.a;
import com.google.android.gms.common.internal.safeparcel.b;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * An implementation of {@link android.os.Parcelable.Creator}
 * so {@link CameraPosition}
 * can be passed as a parcelable.
 */

public class CameraPositionCreator implements Parcelable.Creator<CameraPosition> {
    /**
     * Writes the given {@link CameraPosition}
     * to a {@link Parcel}
     */

    public static void writeToParcel(CameraPosition cameraPosition, Parcel out, int i) {
        // The value returned here is passed to b.H after the last field, so the fields are written
        // between these two calls.
        int headerStart = b.D(out);
        b.c(out, 1, cameraPosition.getVersionCode());
        b.a(out, 2, cameraPosition.target, i, false);
        b.a(out, 3, cameraPosition.zoom);
        b.a(out, 4, cameraPosition.tilt);
        b.a(out, 5, cameraPosition.bearing);
        b.H(out, headerStart);
    }

    /**
     * Creates the {@link CameraPosition} object in
     * which the {@link CameraPosition} data is stored.
     */

    @Override
    public CameraPosition createFromParcel(Parcel parcel) {
        // end is the position where this object's data stops, and the loop reads until
        // dataPosition reaches it.
        int end = a.C(parcel);
        // A field that never appears keeps these defaults: version 0, a null target, and 0.0f for
        // zoom, tilt and bearing.
        int versionCode = 0;
        LatLng latLng = null;
        float bearing = 0.0f;
        float tilt = 0.0f;
        float zoom = 0.0f;
        while (parcel.dataPosition() < end) {
            int header = a.B(parcel);
            switch (a.aD(header)) {
                case 1:
                    versionCode = a.g(parcel, header);
                    break;
                case 2:
                    latLng = a.a(parcel, header, LatLng.CREATOR);
                    break;
                case 3:
                    zoom = a.l(parcel, header);
                    break;
                case 4:
                    tilt = a.l(parcel, header);
                    break;
                case 5:
                    bearing = a.l(parcel, header);
                    break;
                // Field numbers other than 1 to 5 go to a.b instead of into any value.
                default:
                    a.b(parcel, header);
                    break;
            }
        }
        // Stopping past end means more was read than this object's data allowed, so a.a is thrown
        // instead of a result.
        if (parcel.dataPosition() == end) {
            return new CameraPosition(versionCode, latLng, zoom, tilt, bearing);
        }
        throw new a.a("Overread allowed size end=" + end, parcel);
    }

    /**
     * Creates an empty array of {@link CameraPosition}.
     */

    @Override
    public CameraPosition[] newArray(int i) {
        return new CameraPosition[i];
    }
}
