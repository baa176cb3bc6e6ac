/*
 * Pairs a poll option with its vote count and serializes the pair through either a Parcel or
 * Externalizable, writing the option before the count in both.
 */
package ly.secret.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import app.ui.FieldName;

public class PollResult implements Parcelable, Externalizable {
    private static final long serialVersionUID = -6563706784876979877L;

    @FieldName(value = "Option")
    public PollOption pollOption;
    @FieldName(value = "Count")
    public int count;

    public PollResult(Parcel in) {
        // writeParcelable records the option's class name, so reading it back needs a loader that
        // can see PollOption; this class's own loader is used, and a null option comes back as
        // null.
        this.pollOption = in.readParcelable(this.getClass().getClassLoader());
        this.count = in.readInt();
    }

    public PollResult() {}

    /**
     * The option is read as a whole object, so PollOption's own readExternal decides its inner
     * layout.
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        this.pollOption = (PollOption)in.readObject();
        this.count = in.readInt();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(this.pollOption);
        out.writeInt(this.count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.pollOption, flags);
        dest.writeInt(this.count);
    }

    public static final Parcelable.Creator<PollResult> CREATOR = new Parcelable.Creator<PollResult>() {
        public PollResult createFromParcel(Parcel in) {
            return new PollResult(in);
        }

        public PollResult[] newArray(int size) {
            return new PollResult[size];
        }
    };
}
