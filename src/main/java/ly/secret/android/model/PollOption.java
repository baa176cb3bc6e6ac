/*
 * Holds one poll choice, its id and the text shown for it, and copies both strings through a
 * Parcel or a Java object stream in the same order, id first and then display text.
 */
package ly.secret.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import app.ui.FieldName;

public class PollOption implements Parcelable, Externalizable {
    private static final long serialVersionUID = 4187188376635397307L;

    @FieldName(value = "Id")
    public String id;
    @FieldName(value = "DisplayText")
    public String displayText;

    public PollOption() {
    }

    /**
     * Must read in the order writeToParcel writes; a null string is carried through as null in
     * both formats.
     */
    public PollOption(Parcel in) {
        this.id = in.readString();
        this.displayText = in.readString();
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        this.id = (String)in.readObject();
        this.displayText = (String) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(this.id);
        out.writeObject(this.displayText);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.displayText);
    }

    public static final Parcelable.Creator<PollOption> CREATOR = new Parcelable.Creator<PollOption>() {
        public PollOption createFromParcel(Parcel in) {
            return new PollOption(in);
        }

        public PollOption[] newArray(int size) {
            return new PollOption[size];
        }
    };
}
