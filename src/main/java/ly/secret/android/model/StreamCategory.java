/*
 * Describes one category of streams by title, id, image URL and stream type. It can be carried two
 * ways: as an Android Parcel through writeToParcel and the Parcel constructor or CREATOR, or
 * through Java externalization with writeExternal and readExternal. Both formats move the four
 * strings in the same order: title, id, imageUrl, streamType. A reader that departs from that
 * order assigns values to the wrong fields. equals and hashCode cover all four fields with
 * null-safe checks.
 */
package ly.secret.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import app.ui.ApiField;

/**
 * Configuration for a category of streams
 */
public class StreamCategory implements Parcelable, Externalizable {
    @ApiField("Title")
    public String title;

    @ApiField("Id")
    public String id;

    @ApiField("ImageUrl")
    public String imageUrl;

    @ApiField("Type")
    public String streamType;

    /**
     * Required by Externalizable; fields are filled in by readExternal.
     */
    public StreamCategory() {
    }

    /**
     * The arguments come in the order id, title, imageUrl, unlike the serialized order, and
     * streamType is left null.
     */
    public StreamCategory(String id, String title, String imageUrl) {
        this.title = title;
        this.id = id;
        this.imageUrl = imageUrl;
    }

    /**
     * Reads the strings in the order writeToParcel writes them. Changing one side without the
     * other swaps field values.
     */
    public StreamCategory(Parcel in) {
        title = in.readString();
        id = in.readString();
        imageUrl = in.readString();
        streamType = in.readString();
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Must read in the same order writeExternal writes. A null written by writeObject comes
        // back as null.
        title = (String) in.readObject();
        id = (String) in.readObject();
        imageUrl = (String) in.readObject();
        streamType = (String) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(title);
        out.writeObject(id);
        out.writeObject(imageUrl);
        out.writeObject(streamType);
    }

    @Override
    public int describeContents() {
        // Returns no special-content flags, since the parcel holds only strings.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(id);
        dest.writeString(imageUrl);
        dest.writeString(streamType);
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a parcel. createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Creator<StreamCategory> CREATOR
        = new Creator<StreamCategory>() {
        @Override
        public StreamCategory createFromParcel(Parcel in) {
            return new StreamCategory(in);
        }

        @Override
        public StreamCategory[] newArray(int size) {
            return new StreamCategory[size];
        }
    };

    @Override
    public boolean equals(Object o1) {
        if (this == o1) return true;
        if (o1 == null || getClass() != o1.getClass()) return false;

        StreamCategory that = (StreamCategory) o1;

        // Each string field counts as equal when both sides are null or when equals holds, so two
        // categories with all fields null are equal.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (imageUrl != null ? !imageUrl.equals(that.imageUrl) : that.imageUrl != null) return false;
        if (streamType != null ? !streamType.equals(that.streamType) : that.streamType != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals with multiplier 31, and a null field contributes 0.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + (streamType != null ? streamType.hashCode() : 0);
        return result;
    }
}
