/*
 * Holds one notification: the related StreamItem, a read flag, heart, comment and answer counts
 * and an update time. It can cross process boundaries as a Parcel or be stored through Java
 * Externalizable, and each form reads fields in the order it wrote them. equals and hashCode use
 * only the five scalar fields, so secret plays no part in them.
 */
package ly.secret.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import app.ui.JsonName;

public class ClientNotification implements Parcelable, Externalizable {
	private static final long serialVersionUID = 7956226946365535028L;
	public static final Parcelable.Creator<ClientNotification> CREATOR = new Parcelable.Creator<ClientNotification>() {
		public ClientNotification createFromParcel(Parcel in) {
			return new ClientNotification(in);
		}

		public ClientNotification[] newArray(int size) {
			return new ClientNotification[size];
		}
	};

	@JsonName("Secret") public StreamItem secret;
	@JsonName("IsRead") public boolean isRead;
	@JsonName("NumHearts") public int numHearts;
	@JsonName("NumComments") public int numComments;
	@JsonName("NumAnswers") public int numAnswers;
	@JsonName("UpdateTime") public long updateTime;

	public ClientNotification() {
	}

	/**
	 * Mirrors writeToParcel field by field; the class loader lets readParcelable resolve
	 * StreamItem, and the boolean comes back true only when the stored int is exactly 1.
	 */
	public ClientNotification(Parcel in) {
		secret = in.readParcelable(getClass().getClassLoader());
		isRead = (in.readInt() == 1);
		numHearts = in.readInt();
		numComments = in.readInt();
		numAnswers = in.readInt();
		updateTime = in.readLong();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(secret, flags);
		out.writeInt(isRead ? 1 : 0);
		out.writeInt(numHearts);
		out.writeInt(numComments);
		out.writeInt(numAnswers);
		out.writeLong(updateTime);
	}

  /**
   * The externalized form holds only the five scalar fields, so an object rebuilt through the
   * public no-arg constructor keeps secret null; reads follow writeExternal's order.
   */
  @Override
  public void readExternal(ObjectInput objectInput) throws IOException {
    this.isRead = objectInput.readBoolean();
    this.numHearts = objectInput.readInt();
    this.numComments = objectInput.readInt();
    this.numAnswers = objectInput.readInt();
    this.updateTime = objectInput.readLong();
  }

  @Override
  public void writeExternal(ObjectOutput objectOutput) throws IOException {
    objectOutput.writeBoolean(this.isRead);
    objectOutput.writeInt(this.numHearts);
    objectOutput.writeInt(this.numComments);
    objectOutput.writeInt(this.numAnswers);
    objectOutput.writeLong(this.updateTime);
  }

  @Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ClientNotification that = (ClientNotification) o;

		if (isRead != that.isRead) return false;
		if (numComments != that.numComments) return false;
		if (numHearts != that.numHearts) return false;
		if (numAnswers != that.numAnswers) return false;
		if (updateTime != that.updateTime) return false;

		return true;
	}

	/**
	 * Example: isRead true, numHearts 2, others 0 gives 1, then 33, 1023, 31713, and finally
	 * 983103.
	 */
	@Override
	public int hashCode() {
		int result = (isRead ? 1 : 0);
		result = 31 * result + numHearts;
		result = 31 * result + numComments;
		result = 31 * result + numAnswers;
		result = 31 * result + (int) (updateTime ^ (updateTime >>> 32));
		return result;
	}
}
