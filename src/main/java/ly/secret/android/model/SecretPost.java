/*
 * Holds one feed post from the API, with Gson filling the public fields from their serialized
 * names, and carries it between components either as an Android Parcel or through Java
 * Externalizable streams. Each format is a pair of methods: writeToParcel with the Parcel
 * constructor, and writeExternal with readExternal. Each pair must handle the superclass state
 * first and then these fields in exactly the same order. The other methods are small queries over
 * the fields and local like and read changes, while equals and hashCode cover every field declared
 * here on top of Post's own comparison.
 */
package ly.secret.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ly.secret.android.api.SecretService;

import com.google.gson.annotations.SerializedName;

import o.ko;

public class SecretPost extends Post implements Parcelable, Externalizable, TypeableModel {
  public static final String CONTACTS = "CONTACTS";
  public static final String DISTANT = "DISTANT";
  public static final String FRIEND = "Friend";
  public static final String HIDDEN = "HIDDEN";
  public static final String FRIEND_OF_FRIEND = "Friend of friend";
  public static final String RESHARE = "RESHARE";

  /**
   * Android unmarshals Parcelables through a public static field that must be named CREATOR;
   * createFromParcel hands off to the Parcel constructor, so the field order lives there.
   */
  public static final Parcelable.Creator<SecretPost> CREATOR = new Parcelable.Creator<SecretPost>() {
    @Override
    public SecretPost createFromParcel(Parcel in) {
      return new SecretPost(in);
    }

    @Override
    public SecretPost[] newArray(int size) {
      return new SecretPost[size];
    }
  };

  /**
   * Externalizable classes still have this value checked against the stream, so changing it makes
   * streams written with the old value fail to load.
   */
  private static final long serialVersionUID = 427361285L;

  @SerializedName("ImageUrls")
  public ImageUrls imageUrls;

  @SerializedName("Comments")
  public List<SecretComment> comments = new ArrayList<SecretComment>();

  @SerializedName("LikeCount")
  public int likeCount;

  @SerializedName("IsOwner")
  public boolean owner;

  @SerializedName("IsSpecial")
  public boolean special;

  @SerializedName("DeliveredIcon")
  public String deliveredIcon;

  @SerializedName("DeliveredReason")
  public String deliveredReason;

  @SerializedName("SentTime")
  public long sentTime = 0;

  @SerializedName("Poll")
  public SecretPoll secretPoll;

  @SerializedName("AverageColorHex")
  public String averageColorHex;

  @SerializedName("AttributionText")
  public String attributionText;

  @SerializedName("AttributionUrl")
  public String attributionUrl;

  public SecretPost() {
    this.comments = new ArrayList<SecretComment>();
  }

  /**
   * Reads fields in the order writeToParcel writes them, after Post has consumed its own part;
   * adding or moving a field in one method without the other shifts every later read.
   */
  public SecretPost(Parcel in) {
    super(in);

    // The class's own loader is passed because the Parcel must instantiate app classes such as
    // ImageUrls and SecretComment.
    imageUrls = in.readParcelable(getClass().getClassLoader());

    Parcelable[] parcels = in.readParcelableArray(getClass().getClassLoader());
    // An empty array gives a growable ArrayList, while a non-empty one gives a fixed-size list
    // from Arrays.asList, on which add or remove throw UnsupportedOperationException; copyOf with
    // SecretComment[].class turns the Parcelable[] into a typed array.
    this.comments = parcels.length == 0 ? new ArrayList<SecretComment>()
        : Arrays.asList(Arrays.copyOf(parcels, parcels.length, SecretComment[].class));

    likeCount = in.readInt();

    // Booleans travel as ints written as 1 or 0; any value other than 1 reads as false.
    owner = in.readInt() == 1;
    special = in.readInt() == 1;
    deliveredIcon = in.readString();
    deliveredReason = in.readString();
    sentTime = in.readLong();

    secretPoll = in.readParcelable(getClass().getClassLoader());

    averageColorHex = in.readString();
    attributionText = in.readString();
    attributionUrl = in.readString();

  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public String getDefaultImage() {
    if (imageUrls == null)
      return null;
    return imageUrls.defaultImage;
  }

  /**
   * Unlike hasImage, this also rejects an empty string: with defaultImage equal to "" hasImage
   * returns true and hasBackground returns false.
   */
  public boolean hasBackground() {
    return imageUrls != null && !TextUtils.isEmpty(imageUrls.defaultImage);
  }

  @Override
  public boolean hasImage() {
    return imageUrls != null && imageUrls.defaultImage != null;
  }

  public boolean hasDeliveredIcon() {
    return !TextUtils.isEmpty(deliveredIcon);
  }

  /**
   * like and unlike change only the in-memory liked flag from Post and move likeCount by one per
   * call, without checking the current flag.
   */
  public void unlike() {
    liked = false;
    likeCount--;
  }

  public void like() {
    liked = true;
    likeCount++;
  }

  public void markRead() {
    readTime = System.currentTimeMillis();
  }

  public int getCommentCount() {
    return comments == null ? 0 : comments.size();
  }

  @Override
  public int getLikeCount() {
    return likeCount;
  }

  /**
   * True only when the reflected experiments object has EnablePolls set and a poll was received,
   * so a received poll stays hidden while the experiment is off.
   */
  public boolean hasPoll() {
    try {
      // the client experiments holder is looked up reflectively
      return ((SecretService.ClientExperiments) Class.forName("o.\u15ab").getField("\u02cf").get(null)).EnablePolls
          && this.secretPoll != null;
    } catch (Throwable thrown) {
      // Any failure of the reflective lookup, checked or not, reaches the caller as the original
      // throwable rather than as a false result.
      throw rethrow(thrown);
    }
  }

  public int getAverageColor() {
    return ko.parseColor(averageColorHex);
  }

  /*
   * (non-Javadoc)
   * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
   */
  @SuppressWarnings("unchecked")
  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    // Same field order as writeExternal, after Post reads its part; a null comments object becomes
    // an empty list so getCommentCount and writeToParcel always see a list.
    super.readExternal(in);

    imageUrls = (ImageUrls) in.readObject();
    Object obj = in.readObject();
    this.comments = obj == null ? new ArrayList<SecretComment>() : (List<SecretComment>) obj;
    likeCount = in.readInt();
    owner = in.readBoolean();
    special = in.readBoolean();
    deliveredIcon = (String) in.readObject();
    deliveredReason = (String) in.readObject();
    sentTime = in.readLong();
    secretPoll = (SecretPoll) in.readObject();
    averageColorHex = (String) in.readObject();
    attributionText = (String) in.readObject();
    attributionUrl = (String) in.readObject();
  }

  /*
   * (non-Javadoc)
   * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
   */
  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    // Strings and nested models go through writeObject so nulls survive the round trip; primitives
    // are written directly.
    super.writeExternal(out);

    out.writeObject(imageUrls);
    out.writeObject(comments);
    out.writeInt(likeCount);
    out.writeBoolean(owner);
    out.writeBoolean(special);
    out.writeObject(deliveredIcon);
    out.writeObject(deliveredReason);
    out.writeLong(sentTime);
    out.writeObject(secretPoll);
    out.writeObject(averageColorHex);
    out.writeObject(attributionText);
    out.writeObject(attributionUrl);
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);

    out.writeParcelable(imageUrls, flags);
    // Flattened to an array because the Parcel constructor reads it back with readParcelableArray.
    out.writeParcelableArray(comments.toArray(new SecretComment[comments.size()]), flags);
    out.writeInt(likeCount);
    out.writeInt(owner ? 1 : 0);
    out.writeInt(special ? 1 : 0);
    out.writeString(deliveredIcon);
    out.writeString(deliveredReason);
    out.writeLong(sentTime);

    out.writeParcelable(secretPoll, flags);
    out.writeString(averageColorHex);
    out.writeString(attributionText);
    out.writeString(attributionUrl);
  }

  @Override
  public int getType() {
    return 1;
  }

  @Override
  public String getCanonicalId() {
    return id;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing exact classes means a subclass instance never equals a SecretPost, keeping equals
    // symmetric; Post's fields are checked before these.
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    SecretPost that = (SecretPost) o;

    if (likeCount != that.likeCount) return false;
    if (owner != that.owner) return false;
    if (sentTime != that.sentTime) return false;
    if (special != that.special) return false;
    if (attributionText != null ? !attributionText.equals(that.attributionText) : that.attributionText != null)
      return false;
    if (attributionUrl != null ? !attributionUrl.equals(that.attributionUrl) : that.attributionUrl != null)
      return false;
    if (averageColorHex != null ? !averageColorHex.equals(that.averageColorHex) : that.averageColorHex != null)
      return false;
    if (comments != null ? !comments.equals(that.comments) : that.comments != null) return false;
    if (deliveredIcon != null ? !deliveredIcon.equals(that.deliveredIcon) : that.deliveredIcon != null)
      return false;
    if (deliveredReason != null ? !deliveredReason.equals(that.deliveredReason) : that.deliveredReason != null)
      return false;
    if (imageUrls != null ? !imageUrls.equals(that.imageUrls) : that.imageUrls != null) return false;
    if (secretPoll != null ? !secretPoll.equals(that.secretPoll) : that.secretPoll != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (imageUrls != null ? imageUrls.hashCode() : 0);
    result = 31 * result + (comments != null ? comments.hashCode() : 0);
    result = 31 * result + likeCount;
    result = 31 * result + (owner ? 1 : 0);
    result = 31 * result + (special ? 1 : 0);
    result = 31 * result + (deliveredIcon != null ? deliveredIcon.hashCode() : 0);
    result = 31 * result + (deliveredReason != null ? deliveredReason.hashCode() : 0);
    // Folds the high 32 bits into the low ones: sentTime 4294967297 (2^32 + 1) gives 4294967297 ^
    // 1 = 4294967296, which casts to int 0.
    result = 31 * result + (int) (sentTime ^ (sentTime >>> 32));
    result = 31 * result + (secretPoll != null ? secretPoll.hashCode() : 0);
    result = 31 * result + (averageColorHex != null ? averageColorHex.hashCode() : 0);
    result = 31 * result + (attributionText != null ? attributionText.hashCode() : 0);
    result = 31 * result + (attributionUrl != null ? attributionUrl.hashCode() : 0);
    return result;
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
