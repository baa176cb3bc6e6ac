/*
 * Carries a popup's id, message and title between Android components as a Parcel, and defines
 * value equality over the same three strings.
 */
package ly.secret.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Popup implements Parcelable {
    public String Id;
    public String Message;
    public String Title;

    public Popup() {}

    /**
     * Reads Id, Message and Title in the same order writeToParcel writes them.
     */
    public Popup(Parcel in) {
        this.Id = in.readString();
        this.Message = in.readString();
        this.Title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Id);
        dest.writeString(Message);
        dest.writeString(Title);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Popup popup = (Popup) o;

        if (Id != null ? !Id.equals(popup.Id) : popup.Id != null) return false;
        if (Message != null ? !Message.equals(popup.Message) : popup.Message != null) return false;
        if (Title != null ? !Title.equals(popup.Title) : popup.Title != null) return false;

        return true;
    }

    /**
     * Folds the three hashes with multiplier 31, treating null as 0; with Id "a" and the other two
     * null, 97 becomes 3007 and then 93217.
     */
    @Override
    public int hashCode() {
        int result = Id != null ? Id.hashCode() : 0;
        result = 31 * result + (Message != null ? Message.hashCode() : 0);
        result = 31 * result + (Title != null ? Title.hashCode() : 0);
        return result;
    }

    public static final Parcelable.Creator<Popup> CREATOR = new Parcelable.Creator<Popup>() {
        public Popup createFromParcel(Parcel in) {
            return new Popup(in);
        }

        public Popup[] newArray(int size) {
            return new Popup[size];
        }
    };
}
