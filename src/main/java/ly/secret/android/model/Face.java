/*
 * Holds one face region as five floats: a confidence, the X and Y midpoint, and a width and
 * height. Values travel as a Parcel or through Java Externalizable, and both pairs of methods
 * write and read the fields in one fixed order, Confidence first and Height last; a new field has
 * to go in at the same position in all four methods.
 */
package ly.secret.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import app.ui.JsonName;

public class Face implements Parcelable, Externalizable {
	private static final long serialVersionUID = -3690599908806675651L;
	public static final Parcelable.Creator<Face> CREATOR = new Parcelable.Creator<Face>() {
		public Face createFromParcel(Parcel in) {
			return new Face(in);
		}

		public Face[] newArray(int size) {
			return new Face[size];
		}
	};

	@JsonName("Confidence") public float Confidence;
	@JsonName("XMidpoint") public float XMidpoint;
	@JsonName("YMidpoint") public float YMidpoint;
	@JsonName("Width") public float Width;
	@JsonName("Height") public float Height;

	public Face() {
	}

	/**
	 * Reads the five floats back in the order writeToParcel wrote them; each entry is a bare
	 * float, so reordering either side would swap values without any error.
	 */
	public Face(Parcel in) {
		Confidence = in.readFloat();
		XMidpoint = in.readFloat();
		YMidpoint = in.readFloat();
		Width = in.readFloat();
		Height = in.readFloat();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeFloat(Confidence);
		out.writeFloat(XMidpoint);
		out.writeFloat(YMidpoint);
		out.writeFloat(Width);
		out.writeFloat(Height);
	}

	public void readExternal(ObjectInput objectInput) throws IOException {
		this.Confidence = objectInput.readFloat();
		this.XMidpoint = objectInput.readFloat();
		this.YMidpoint = objectInput.readFloat();
		this.Width = objectInput.readFloat();
		this.Height = objectInput.readFloat();
	}

	public void writeExternal(ObjectOutput objectOutput) throws IOException {
		objectOutput.writeFloat(this.Confidence);
		objectOutput.writeFloat(this.XMidpoint);
		objectOutput.writeFloat(this.YMidpoint);
		objectOutput.writeFloat(this.Width);
		objectOutput.writeFloat(this.Height);
	}
}
