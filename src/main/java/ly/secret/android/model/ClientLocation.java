package ly.secret.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The device location sent to the server as "Location". set says whether a fix was available; it
 * stays on the client (transient, so Gson leaves it out).
 */
public class ClientLocation implements Parcelable {
    public double Latitude;
    public double Longitude;
    public double HorizontalAccuracy;
    public double Elevation;
    public transient boolean set;

    public ClientLocation() {
    }

    protected ClientLocation(Parcel in) {
        Latitude = in.readDouble();
        Longitude = in.readDouble();
        HorizontalAccuracy = in.readDouble();
        Elevation = in.readDouble();
        set = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(Latitude);
        dest.writeDouble(Longitude);
        dest.writeDouble(HorizontalAccuracy);
        dest.writeDouble(Elevation);
        dest.writeInt(set ? 1 : 0);
    }

    public static final Parcelable.Creator<ClientLocation> CREATOR = new Parcelable.Creator<ClientLocation>() {
        public ClientLocation createFromParcel(Parcel in) {
            return new ClientLocation(in);
        }

        public ClientLocation[] newArray(int size) {
            return new ClientLocation[size];
        }
    };
}
