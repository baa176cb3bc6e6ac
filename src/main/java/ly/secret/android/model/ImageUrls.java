/*
 * Wraps a single image URL string, stored under the JSON key default, and lets it travel as a
 * Parcel or through Java Externalizable. equals and hashCode look only at that string and treat
 * null as a value of its own.
 */
package ly.secret.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import app.ui.JsonName;

public class ImageUrls implements Parcelable, Externalizable {
	private static final long serialVersionUID = 7885365882977392985L;

	public static final Parcelable.Creator<ImageUrls> CREATOR = new Parcelable.Creator<ImageUrls>() {
		public ImageUrls createFromParcel(Parcel in) {
			return new ImageUrls(in);
		}

		public ImageUrls[] newArray(int size) {
			return new ImageUrls[size];
		}
	};

	@JsonName("default") public String defaultImage;

	public ImageUrls() {
	}

	public ImageUrls(Parcel in) {
		defaultImage = in.readString();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(defaultImage);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ImageUrls that = (ImageUrls) o;

		// Two null strings count as equal, and a null never equals a non-null string.
		if (defaultImage != null ? !defaultImage.equals(that.defaultImage) : that.defaultImage != null) return false;

		return true;
	}

	/**
	 * A null string hashes to 0, matching equals, where two nulls are equal.
	 */
	@Override public int hashCode() {
		return defaultImage != null ? defaultImage.hashCode() : 0;
	}

  /**
   * The string is read back as an object, so the cast relies on writeExternal having written a
   * String or null.
   */
  @Override
  public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
    this.defaultImage = (String) objectInput.readObject();
  }

  @Override
  public void writeExternal(ObjectOutput objectOutput) throws IOException {
    objectOutput.writeObject(this.defaultImage);
  }
}
