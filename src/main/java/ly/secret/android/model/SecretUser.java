/*
 * Holds the signed-in account's identity and flags, and copies them through a Parcel only. The
 * Parcel constructor reads id, session id, email, phone, the unlink flag, the two verification
 * flags and the den name and tag. It reads them in exactly the order writeToParcel writes them.
 * friendCount and FacebookId are not part of that parcel, so a copy rebuilt from one holds 0 and
 * null for them.
 */
package ly.secret.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.ui.ApiField;

public class SecretUser implements Parcelable {
    public String Id;
    public String SessionId;
    public String Email;
    public String PhoneNumber;
    /**
     * emailVerified is written only through its setter and carried by the parcel; accountVerified
     * can also be read back through getAccountVerified.
     */
    private boolean emailVerified;
    private boolean accountVerified;
    public String DenName;
    public String DenTag;
    @ApiField(value = "FC") public int friendCount;
    @ApiField(value = "FbId")  public String FacebookId;
    private boolean UnlinkDisabled;
    public SecretUser () { }

    public SecretUser(Parcel in) {
        this.Id = in.readString();
        this.SessionId = in.readString();
        this.Email = in.readString();
        this.PhoneNumber = in.readString();
        // UnlinkDisabled is read before the verification flags because writeToParcel writes it
        // there, not in declaration order; each flag is 1 for true.
        this.UnlinkDisabled = in.readInt() == 1;
        this.emailVerified = in.readInt() == 1;
        this.accountVerified = in.readInt() == 1;
        this.DenName = in.readString();
        this.DenTag = in.readString();
    }

    public String getId() {
        return Id;
    }

    public String getSessionId() {
        return SessionId;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public void setAccountVerified(boolean accountVerified) {
        this.accountVerified = accountVerified;
    }

    public void setFriendCount(int friendCount) {
        this.friendCount = friendCount;
    }

    public int getFriendCount () {
        return this.friendCount;
    }
    public boolean getAccountVerified() { return this.accountVerified; }
    public String getPhoneNumber () {
        return this.PhoneNumber;
    }

    public String getFacebookId() {
        return FacebookId;
    }

    public void setFacebookId(String facebookId) {
        FacebookId = facebookId;
    }

    public boolean isUnlinkDisabled() {
        return UnlinkDisabled;
    }

    public void setUnlinkDisabled(boolean unlinkDisabled) {
        UnlinkDisabled = unlinkDisabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Id);        
        dest.writeString(this.SessionId);
        dest.writeString(this.Email);
        dest.writeString(this.PhoneNumber);
        // This int position must stay in step with the constructor's read; moving it would swap
        // the meaning of the three flags.
        dest.writeInt(this.UnlinkDisabled ? 1 : 0);
        dest.writeInt(this.emailVerified ? 1 : 0);
        dest.writeInt(this.accountVerified ? 1 : 0);  
        dest.writeString(this.DenName);
        dest.writeString(this.DenTag);
    }

    public static final Parcelable.Creator<SecretUser> CREATOR
            = new Parcelable.Creator<SecretUser>() {
        public SecretUser createFromParcel(Parcel in) {
            return new SecretUser(in);
        }

        public SecretUser[] newArray(int size) {
            return new SecretUser[size];
        }
    };
}
