/*
 * Promo holds one promotional stream card: an id, a position, a type string and a PromoArguments
 * payload whose fields are tagged with @JsonField keys. Instances cross process boundaries through
 * Parcel and are stored through Java Externalizable streams. Both paths write id, position, type
 * and then arguments, and their readers rely on that order. getIntegerType turns the type string
 * into a numeric code, which getType passes to the TypeableModel interface, and getCanonicalId
 * exposes id. The other helpers read from arguments, and equality and hashing cover the four
 * persisted fields.
 */
package ly.secret.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import util.JsonField;
import android.text.TextUtils;

public class Promo implements Parcelable, Externalizable, TypeableModel {
  private static final long serialVersionUID = -7795618544815624631L;

  public static final String ACTION = "action";
  public static final String UNKNOWN = "unknown";
  public static final String ANNOUNCEMENT = "announcement";
  public static final String ANNOUNCEMENT_FLAG = "announcement-flag";
  public static final String INVITE = "invite";
  public static final String MILESTONE = "milestone";
  public static final String ICEBREAKER = "icebreaker";
  public static final String WEBVIEW = "webview";

  public static final String ACTION_TOPO = "action-topo";
  public static final String ACTION_BLOCKS = "action-blocks";

  public static final String ACTION_FACEBOOK_CONNECT = "fb-connect";
  public static final String ACTION_DISMISS = "dismiss";
  public static final String ACTION_SEND_VERIFICATION_EMAIL = "send-verification-email";
  public static final String ACTION_SEND_VERIFICATION_TEXT = "send-verification-text";
  public static final String ACTION_OPEN_URL = "open-url";
  public static final String ACTION_BEGIN_COMPOSE = "begin-compose";
  public static final String ACTION_BEGIN_SHARE = "begin-share";
  public static final String ACTION_REFRESH_STREAM = "refresh-stream";
  public static final String ACTION_ENABLE_CONTACTS = "enable-contacts";
  public static final String ACTION_ENABLE_NEARBY = "enable-nearby";
  public static final String ACTION_INVITE_FRIENDS = "invite-friends";
  public static final String ACTION_MANAGE_ACCOUNT = "manage-account";
  public static final String ACTION_ADD_EMAIL = "add-email";
  public static final String ACTION_ADD_PHONE = "add-phone";

  public static final float TOPO_BACKGROUND_ALPHA = 0.16f;

  @JsonField("Id")
  public String id;
  @JsonField("Arguments")
  public PromoArguments arguments = new PromoArguments();
  @JsonField("Position")
  public int position;
  @JsonField("Type")
  public String type;

  /**
   * Neither writeToParcel nor writeExternal writes this field, and equals and hashCode skip it, so
   * after any round trip it is back to 0 and it never affects whether two promos match.
   */
  public transient int translatedStreamOrder;

  public Promo() {
  }
  /**
   * Reads fields in exactly the order writeToParcel writes them, so reordering either side puts
   * values in the wrong fields. The arguments default from the field initializer is replaced by
   * whatever object was parcelled, including null.
   */
  public Promo(Parcel in) {
    id   = in.readString();
    position    = in.readInt();
    type        = in.readString();
    arguments   = in.readParcelable(getClass().getClassLoader());
  }

  @Override
  public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
    id = (String) objectInput.readObject();
    position = objectInput.readInt();
    type = (String) objectInput.readObject();
    arguments = (PromoArguments) objectInput.readObject();
  }

  @Override
  public void writeExternal(ObjectOutput objectOutput) throws IOException {
    objectOutput.writeObject(id);
    objectOutput.writeInt(position);
    objectOutput.writeObject(type);
    objectOutput.writeObject(arguments);
  }

  public int getIntegerType() {
    // type must be non-null, because a switch on a null String throws NullPointerException. Known
    // strings map to 4 through 12 and everything else maps to 13. For example, "milestone" gives
    // 11, while "unknown" and the "fb-connect"-style action names all fall to the default and give
    // 13.
    switch (type) {
      case Promo.ACTION:
        return 4;
      case Promo.ACTION_BLOCKS :
        return 5;
      case Promo.ACTION_TOPO :
        return 6;
      case Promo.INVITE:
        return 7;
      case Promo.WEBVIEW:
        return 8;
      case Promo.ANNOUNCEMENT:
        return 9;
      case Promo.ANNOUNCEMENT_FLAG:
        return 10;
      case Promo.MILESTONE:
        return 11;
      case Promo.ICEBREAKER:
        return 12;
      default:
        return 13;
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeInt(position);
    dest.writeString(type);
    dest.writeParcelable(arguments, flags);
  }

  public static final Parcelable.Creator<Promo> CREATOR = new
      Parcelable.Creator<Promo>() {
        @Override
        public Promo createFromParcel(Parcel in) {
          return new Promo(in);
        }

        @Override
        public Promo[] newArray(int size) {
          return new Promo[size];
        }
      };

  /**
   * Requires non-null arguments and imageName, and turns hyphens into underscores, so "gift-box"
   * becomes "gift_box".
   */
  public String getImageName() {
    return arguments.imageName.replace('-', '_');
  }

  public boolean isWebview() {
    // Depends only on arguments.url being non-empty, not on type being WEBVIEW.
    return !TextUtils.isEmpty(arguments.url);
  }

  public boolean hasCounterAndDenominator() {
    // The constant is on the left, so a null type returns false instead of throwing.
    return MILESTONE.equals(type);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Promo promo = (Promo) o;

    if (position != promo.position) return false;
    if (arguments != null ? !arguments.equals(promo.arguments) : promo.arguments != null)
      return false;
    if (id != null ? !id.equals(promo.id) : promo.id != null) return false;
    if (type != null ? !type.equals(promo.type) : promo.type != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = id != null ? id.hashCode() : 0;
    result = 31 * result + position;
    result = 31 * result + (type != null ? type.hashCode() : 0);
    result = 31 * result + (arguments != null ? arguments.hashCode() : 0);
    return result;
  }

  @Override
  public int getType() {
    return getIntegerType();
  }

  @Override
  public String getCanonicalId() {
    return id;
  }
}
