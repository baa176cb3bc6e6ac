/*
 * Groups spaces under a title and copies the title and list through a Parcel or through Java
 * object streams. The Parcel path writes the list with writeList and rebuilds it with
 * readArrayList using this class's loader, so each Space goes through its own Parcelable support.
 * The stream path writes the whole ArrayList as one object.
 */
package ly.secret.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

public class SpaceGroup implements Externalizable, Parcelable {
    private static final long serialVersionUID = 4286425366164936123L;
    public String Title;
    public ArrayList<Space> Spaces;
    public SpaceGroup() {
        //do nothing
    }
    public SpaceGroup(Parcel in) {
        this.Title = in.readString();
        this.Spaces = in.readArrayList(getClass().getClassLoader());
    }
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    	this.Title = (String) in.readObject();
    	// Unchecked cast: only the list type is checked, not its elements.
    	this.Spaces = (ArrayList<Space>) in.readObject();
    }
    public void writeExternal(ObjectOutput out) throws IOException {
    	out.writeObject(this.Title);
    	out.writeObject(this.Spaces);
    }
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.Title);
		dest.writeList(this.Spaces);	
	}
    public static final Parcelable.Creator<SpaceGroup> CREATOR
	    = new Parcelable.Creator<SpaceGroup>() {
	public SpaceGroup createFromParcel(Parcel in) {
	    return new SpaceGroup(in);
	}
	
	public SpaceGroup[] newArray(int size) {
	    return new SpaceGroup[size];
	}
    };
}
