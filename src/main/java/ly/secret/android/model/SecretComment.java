/*
 * Holds one comment on a secret and copies it two ways: through an Android Parcel via
 * writeToParcel and the Parcel constructor, and through Java object streams via writeExternal and
 * readExternal. Each pair writes and reads the same fields in the same order, and that order is
 * the only thing tying the bytes to the fields. Any field added, removed or moved must therefore
 * change both methods of its pair together. Booleans travel as the ints 1 or 0 on both paths, and
 * the avatar colours travel as nullable Short objects.
 */
package ly.secret.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import app.ui.ApiField;
import app.ui.ChatUtils;

public class SecretComment implements Parcelable, Externalizable {
    @ApiField(value = "ClientId")  public String clientId;
    @ApiField(value = "SecretId")  public String secretId;
    @ApiField(value = "CommentId") public String commentId;
    public String uniqueUserId;
    /**
     * Kept private so callers reach it through getAvatarSymbolUrl, which passes the stored value
     * and a Context to ChatUtils.getDensityImageUrl instead of handing it out directly.
     */
    @ApiField(value = "AvatarSymbolUrl") private String avatarSymbolUrl;
    @ApiField(value = "Message")   public String comment;
    @ApiField(value = "SentTime")  public long sentTime;
    @ApiField(value = "IsOwner")   public boolean owner;
    @ApiField(value = "IsAuthor")  public boolean author;
    @ApiField(value = "IsLiked")   public boolean liked;
    /**
     * Boxed Short rather than short, so a colour can be absent; both copy paths keep a null colour
     * as null.
     */
    @ApiField(value = "AvatarColorR")   public Short avatarColorR;
    @ApiField(value = "AvatarColorG")   public Short avatarColorG;
    @ApiField(value = "AvatarColorB")   public Short avatarColorB;
    @ApiField(value = "LikeCount")   public int  likeCount;
    @ApiField(value = "DeliveredLabel") public String deliveredLabel;
    @ApiField(value ="CanMessage") public boolean canMessage;

    /**
     * Java serialization checks this id when reading; because the class is Externalizable, the
     * stream content itself comes only from writeExternal.
     */
    private static final long serialVersionUID = -1564304033500037527L;
	public SecretComment() {}
    /**
     * Must read in exactly the order writeToParcel writes: six strings, the long time, three flag
     * ints, three colour values, the like count, the label and the final flag. Reading one step
     * out of place shifts every later field.
     */
    public SecretComment(Parcel in) {
        this.clientId = in.readString();
        this.secretId = in.readString();
        this.commentId = in.readString();
        this.uniqueUserId = in.readString();
        this.avatarSymbolUrl = in.readString();
        this.comment = in.readString();
        this.sentTime = in.readLong();
        // Only exactly 1 reads as true, and writeToParcel only ever writes 1 or 0.
        this.owner = (in.readInt() == 1);
        this.author = (in.readInt() == 1);
        this.liked = (in.readInt() == 1);
        // the colours are written with writeValue, so they are read back the same way
        this.avatarColorR = (Short) in.readValue(getClass().getClassLoader());
        this.avatarColorG = (Short) in.readValue(getClass().getClassLoader());
        this.avatarColorB = (Short) in.readValue(getClass().getClassLoader());
        this.likeCount = in.readInt();
        this.deliveredLabel = in.readString();
        this.canMessage = in.readInt() == 1;
    }
    public int describeContents() {
        return 0;
    }
    public String getAvatarSymbolUrl(Context context) {
    	return ChatUtils.getDensityImageUrl(context, this.avatarSymbolUrl);
    }
    /**
     * The flags argument is not used; every field is written unconditionally, and writeString
     * accepts null strings.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.clientId);        
        dest.writeString(this.secretId);
        dest.writeString(this.commentId);
        dest.writeString(this.uniqueUserId);
        dest.writeString(this.avatarSymbolUrl);
        dest.writeString(this.comment);
        dest.writeLong(this.sentTime);
        dest.writeInt(this.owner ? 1 : 0);
        dest.writeInt(this.author ? 1 : 0);
        dest.writeInt(this.liked ? 1 : 0);
        dest.writeValue(avatarColorR);
        dest.writeValue(avatarColorG);
        dest.writeValue(avatarColorB);
        dest.writeInt(this.likeCount);
        dest.writeString(this.deliveredLabel);
        dest.writeInt(this.canMessage ? 1 : 0);

    }
    /**
     * Android uses this to rebuild instances from a Parcel; createFromParcel only delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<SecretComment> CREATOR
            = new Parcelable.Creator<SecretComment>() {
        public SecretComment createFromParcel(Parcel in) {
            return new SecretComment(in);
        }

        public SecretComment[] newArray(int size) {
            return new SecretComment[size];
        }
    };
    
    /**
     * Mirrors writeExternal field for field; strings come back through readObject with a cast, so
     * a null written there reads back as null.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    	this.clientId = (String)in.readObject();
    	this.secretId = (String)in.readObject();
    	this.commentId = (String)in.readObject();
    	this.uniqueUserId = (String)in.readObject();
    	this.avatarSymbolUrl = (String)in.readObject();
    	this.comment = (String)in.readObject();
    	this.sentTime = in.readLong();
    	this.owner = (in.readInt() == 1);
    	this.author = (in.readInt() == 1);
        this.liked = (in.readInt() == 1);
        // The colours are written as objects, so a missing (null) colour reads back as null.
        this.avatarColorR = (Short) in.readObject();
        this.avatarColorG = (Short) in.readObject();
        this.avatarColorB = (Short) in.readObject();
    	this.likeCount = in.readInt();
    	this.deliveredLabel = (String) in.readObject();
    	this.canMessage = (in.readInt() == 1);
    }
    /**
     * Strings go through writeObject rather than writeUTF, which is what lets null strings survive
     * the round trip.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
    	out.writeObject(this.clientId);
    	out.writeObject(this.secretId);
    	out.writeObject(this.commentId);
    	out.writeObject(this.uniqueUserId);
		out.writeObject(this.avatarSymbolUrl);
    	out.writeObject(this.comment);
    	out.writeLong(this.sentTime);
    	out.writeInt(this.owner ? 1 : 0);
    	out.writeInt(this.author ? 1 : 0);
        out.writeInt(this.liked ? 1 : 0);
        // Written as objects, as the Parcel path does with writeValue, so a null colour is kept.
        out.writeObject(this.avatarColorR);
        out.writeObject(this.avatarColorG);
        out.writeObject(this.avatarColorB);
    	out.writeInt(this.likeCount);
    	out.writeObject(this.deliveredLabel);
    	out.writeInt(this.canMessage ? 1 : 0);
    }
}
