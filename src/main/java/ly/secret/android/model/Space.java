/*
 * Describes one space a user can browse or post into, filled from API data. Its count, id, name,
 * colour, posting requirement, placeholder, icon, type and guideline id travel through a Parcel
 * and through Java object streams, in the same order on both paths. Streams, chats, isNew and
 * reverseGeoCode are not carried by either path, so copies hold their defaults. getHexColor and
 * getIconUrl turn the stored colour and icon into display-ready values.
 */
package ly.secret.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

import ly.secret.android.api.SecretApi;

import app.ui.ApiField;
import app.ui.ChatUtils;

public class Space implements Parcelable, Externalizable {
    /**
     * The enum travels as a Serializable in a Parcel and as an object in a stream, both by
     * constant name. Renaming or removing a constant breaks reading data saved with it.
     */
    public enum SpaceType {
        SpaceTypeSecrets,
        SpaceTypeFriends,
        SpaceTypeDomain,
        SpaceTypeMessages,
        SpaceTypeActivity
    }
    @ApiField(value = "Count")
    public int numSecrets;
    @ApiField(value = "Id")
    public String spaceId;
    @ApiField(value = "Name")
    public String spaceName;
    @ApiField(value = "BackgroundColorHex")
    public String hexColor;
    @ApiField(value = "Requirement")
    public String requirement;
    @ApiField(value = "PostPlaceholderText")
    public String placeHolder;
    @ApiField(value = "IconUrl")
    public String iconUrl;
    @ApiField(value = "SpaceType")
    public SpaceType spaceType;
    @ApiField(value = "DeliveredLabel")
    public String reverseGeoCode;
    @ApiField(value = "Streams")
    public List<Stream> streams;
    @ApiField(value = "New")
    public boolean isNew;
    @ApiField(value = "GID")
    public String guidelineId;

    @ApiField(value = "Chats")
    public List<SecretApi.ClientChat> chats;

    private static final long serialVersionUID = 5457011714813599663L;
	public Space() {}
    public Space(Parcel in) {
        this.numSecrets = in.readInt();
        this.spaceId = in.readString();
        this.spaceName = in.readString();
        this.hexColor = in.readString();
        this.requirement = in.readString();
        this.placeHolder = in.readString();
        this.iconUrl = in.readString();
        // readSerializable returns a Serializable, hence the cast; a null written by
        // writeSerializable reads back as null.
        this.spaceType = (SpaceType)in.readSerializable();
        this.guidelineId = in.readString();
    }
    /**
     * Reads the int count first, then seven objects, mirroring writeExternal; the type is the
     * eighth value and the guideline id the last.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        this.numSecrets = in.readInt();
    	this.spaceId = (String) in.readObject();
    	this.spaceName = (String) in.readObject();
    	this.hexColor = (String) in.readObject();
    	this.requirement = (String) in.readObject();
    	this.placeHolder = (String) in.readObject();
    	this.iconUrl = (String) in.readObject();
    	this.spaceType = (SpaceType) in.readObject();
        this.guidelineId = (String)in.readObject();
    }
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(this.numSecrets);
    	out.writeObject(this.spaceId);
    	out.writeObject(this.spaceName);
    	out.writeObject(this.hexColor);
    	out.writeObject(this.requirement);
    	out.writeObject(this.placeHolder);
    	out.writeObject(this.iconUrl);
    	out.writeObject(this.spaceType);
        out.writeObject(this.guidelineId);
    }
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.numSecrets);
    	dest.writeString(this.spaceId);
    	dest.writeString(this.spaceName);
    	dest.writeString(this.hexColor);
    	dest.writeString(this.requirement);
    	dest.writeString(this.placeHolder);
    	dest.writeString(this.iconUrl);
    	dest.writeSerializable(this.spaceType);
        dest.writeString(this.guidelineId);
	}
    public static final Parcelable.Creator<Space> CREATOR
	    = new Parcelable.Creator<Space>() {
	public Space createFromParcel(Parcel in) {
	    return new Space(in);
	}
	public Space[] newArray(int size) {
	    return new Space[size];
	}
    };

    public String getIconUrl(Context context) {
    	return ChatUtils.getDensityImageUrl(context, this.iconUrl);
    }

    /**
     * Always returns a value with a leading #. Empty or null gives the default; "0x1A2B3C" drops
     * the 0x and gives "#1A2B3C"; "1A2B3C" gives "#1A2B3C".
     */
    public String getHexColor () {
        if (TextUtils.isEmpty(this.hexColor)) {
            return "#f93822"; // red
        } else if (this.hexColor.startsWith("0x")) {
            return "#" + this.hexColor.substring(2);
        } else {
            return "#" + this.hexColor;
        }
    }
    
    /**
     * True for any non-empty requirement text; null and "" both count as no requirement.
     */
    public boolean hasRequirement() {
    	return !TextUtils.isEmpty(this.requirement);
    }
}
