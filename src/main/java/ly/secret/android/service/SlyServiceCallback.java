package ly.secret.android.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries a SlyServiceResponder to SlyService inside a started-service Intent (extra "e_callback").
 * The responder is a Binder, so within the app's process the service gets the same object back.
 */
public class SlyServiceCallback implements Parcelable {
    private final SlyServiceResponder responder;

    public SlyServiceCallback(SlyServiceResponder responder) {
        this.responder = responder;
    }

    protected SlyServiceCallback(Parcel in) {
        IBinder binder = in.readStrongBinder();
        responder = binder instanceof SlyServiceResponder ? (SlyServiceResponder) binder : null;
    }

    public SlyServiceResponder getResponder() {
        return responder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStrongBinder(responder);
    }

    public static final Parcelable.Creator<SlyServiceCallback> CREATOR = new Parcelable.Creator<SlyServiceCallback>() {
        public SlyServiceCallback createFromParcel(Parcel in) {
            return new SlyServiceCallback(in);
        }

        public SlyServiceCallback[] newArray(int size) {
            return new SlyServiceCallback[size];
        }
    };
}
