/*
 * Carries one notification about a secret: the StreamItem itself plus read state, heart, comment
 * and answer counts and an update time. It copies itself either through a Parcel or through Java
 * object streams. On both paths the order is the flag, three counts, the time and then the nested
 * secret, and each reader must follow its writer exactly.
 */
package ly.secret.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import app.ui.ApiField;

public class SecretNotification implements Externalizable, Parcelable {
    private static final long serialVersionUID = -7948794443447255713L;
	@ApiField(value = "Secret")  public StreamItem secret;
    @ApiField(value = "IsRead")  public boolean isRead;
    @ApiField(value = "NumHearts")  public int numHearts;
    @ApiField(value = "NumComments")  public int numComments;
    @ApiField(value = "NumAnswers")  public int numAnswers;
    @ApiField(value = "UpdateTime")  public long updateTime;
    public SecretNotification() {}
    public SecretNotification(Parcel in) {
        // The Parcel path stores the read flag as an int, while the object-stream path uses
        // writeBoolean, so the two byte formats differ.
        this.isRead = in.readInt() == 1;
        this.numHearts = in.readInt();
    	this.numComments = in.readInt();
    	this.numAnswers = in.readInt();
    	this.updateTime = in.readLong();
    	// The nested StreamItem is rebuilt with this class's loader; it is read last because
    	// writeToParcel writes it last.
    	this.secret = in.readParcelable(getClass().getClassLoader());
    }
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    	this.isRead = in.readBoolean();
    	this.numHearts = in.readInt();
    	this.numComments = in.readInt();
    	this.numAnswers = in.readInt();
    	this.updateTime = in.readLong();
    	this.secret = (StreamItem) in.readObject();
    }
    public void writeExternal(ObjectOutput out) throws IOException {
    	out.writeBoolean(this.isRead);
    	out.writeInt(this.numHearts);
    	out.writeInt(this.numComments);
    	out.writeInt(this.numAnswers);
    	out.writeLong(this.updateTime);
    	out.writeObject(this.secret);
    }
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {	
    	dest.writeInt(this.isRead ? 1 : 0);
    	dest.writeInt(this.numHearts);
    	dest.writeInt(this.numComments);
    	dest.writeInt(this.numAnswers);
    	dest.writeLong(this.updateTime);
    	dest.writeParcelable(this.secret, flags);
	}
}
