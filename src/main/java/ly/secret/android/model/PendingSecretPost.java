/*
 * Models a secret post that has been composed on the device but not yet confirmed as sent. It
 * carries the post's location, image choice, detected faces and target stream, so the post can be
 * shown in the stream and retried. It serializes itself two ways: through an Android Parcel and
 * through Externalizable for Java object streams. Each format writes the StreamItem part first via
 * super, then this class's fields in a fixed order that the matching reader must follow exactly.
 * generateLocalData gives the post its client-side identity and label, and setFailed later swaps
 * that label between the pending and failed strings.
 */
package ly.secret.android.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.UUID;

import ly.secret.android.R;

import app.ui.LocalizedStrings;
import app.ui.FieldName;

public class PendingSecretPost extends StreamItem implements Parcelable, Externalizable, TypeableModel {
    /**
     * Java serialization compares this value with the one recorded in a stored stream, so changing
     * it makes previously written posts unreadable.
     */
    private static final long serialVersionUID = 5207324161139734965L;

    /**
     * Each constant carries the lowercase string that setImageType stores, so only that string,
     * not the enum itself, is kept and serialized.
     */
    public enum ImageType {
        ImageTypeCamera("camera"),
        ImageTypeGallery("gallery"),
        ImageTypeSearch("search")
        ;

        String mImageType;

        ImageType(String imageTypeCamera) {
            mImageType = imageTypeCamera;
        }

        public String getImageType() {
            return mImageType;
        }
    }

    /**
     * Neither serializer writes this flag, so a rebuilt post has it false until setFailed is
     * called again.
     */
    public boolean isFailed;

    /**
     * tempFilePath, StreamId and imageId are written by both serializers, while SpaceId is written
     * by neither and comes back null after a round trip.
     */
    public String tempFilePath;
    public String StreamId;
    public String SpaceId;
    public String imageId;

    /**
     * Kept only in memory: neither writeExternal nor writeToParcel writes the location, yet equals
     * and hashCode include it.
     */
    @FieldName(value = "Location")
    private ClientLocation mLocation;
    /**
     * The bitmap is likewise never serialized, so it is null on any rebuilt post, but it still
     * takes part in equals and hashCode.
     */
    @FieldName(value = "Image")
    private transient Bitmap mPendingImage;
    @FieldName(value = "Lat")
    private double mLat;
    @FieldName(value = "Lng")
    private double mLng;
    private boolean mVerifiedPost = false;
    private boolean mDen;
    private Uri mPendingUri;
    private boolean mHasImage;

    public Face[] faces;
    private String mImageType;

    public PendingSecretPost() {}

    /**
     * Reads fields in exactly the order writeToParcel wrote them, after super has consumed the
     * StreamItem part; reordering either side shifts every later read. Booleans travel as ints,
     * and any value other than 1 reads as false.
     */
    public PendingSecretPost(Parcel in) {
        super(in);
        this.mLat = in.readDouble();
        this.mLng = in.readDouble();
        this.mVerifiedPost = in.readInt() == 1;
        this.mHasImage = in.readInt() == 1;
        // The Uri is read with this class's loader, and a null written by writeParcelable comes
        // back as null.
        this.mPendingUri = in.readParcelable(this.getClass().getClassLoader());
        this.mDen = in.readInt() == 1;
        this.faces = in.createTypedArray(Face.CREATOR);
        this.mImageType = in.readString();
        this.imageId = in.readString();
        this.StreamId = in.readString();
        this.tempFilePath = in.readString();
    }

    @Override
    public String getCanonicalId() {
        return clientId;
    }

    /**
     * Mirrors writeExternal field for field; strings and the faces array go through readObject, so
     * null values are restored as null.
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        this.mLat = in.readDouble();
        this.mLng = in.readDouble();
        this.mVerifiedPost = in.readBoolean();
        this.mHasImage = in.readBoolean();
        // A presence flag comes first because writeExternal skips the Uri when it is null. The
        // full Uri string was written, so the rebuilt Uri is parsed from that string.
        boolean hasPendingUri = in.readBoolean();
        if (hasPendingUri) {
            String path = (String) in.readObject();
            this.mPendingUri = Uri.parse(path);
        }
        this.mDen = in.readBoolean();
        this.faces = (Face[]) in.readObject();
        this.mImageType = (String) in.readObject();
        this.imageId = (String) in.readObject();
        this.StreamId = (String) in.readObject();
        this.tempFilePath = (String) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeDouble(mLat);
        out.writeDouble(mLng);
        out.writeBoolean(mVerifiedPost);
        out.writeBoolean(mHasImage);
        if (mPendingUri != null) {
            out.writeBoolean(true);
            out.writeObject(mPendingUri.toString());
        } else {
            out.writeBoolean(false);
        }
        out.writeBoolean(mDen);
        out.writeObject(faces);
        out.writeObject(mImageType);
        out.writeObject(imageId);
        out.writeObject(StreamId);
        out.writeObject(tempFilePath);
    }



    public boolean isVerifiedPosted() {
        return mVerifiedPost;
    }

    public void setIsVerifiedPosted(boolean verifiedPost){
        mVerifiedPost = verifiedPost;
    }

    public boolean hasBackground() {
        return false;
    }

    @Override
    public int getType() {
        return 2;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void markRead() {

    }

    @Override
    public int getLikeCount() {
        return 0;
    }

    /**
     * Reports an image only when a pending Uri is set; the separate mHasImage flag from
     * setImageSelected is not consulted here.
     */
    public boolean hasImage() {
        return this.mPendingUri != null ? true : false;
    }

    @Override
    public String getDefaultImage() {
        return null;
    }

    public void setLat(double lat) {
        this.mLat = lat;
    }

    public void setLng(double lng){
        this.mLng = lng;
    }

    public double getLat() {
        return this.mLat;
    }

    public double getLng() {
        return this.mLng;
    }

    public Uri getPendingUri() { return mPendingUri; }

    public void setPendingUri(Uri uri) {
        mPendingUri = uri;
    }

    public ClientLocation getmLocation() {
        return mLocation;
    }

    public void setmLocation(ClientLocation mLocation) {
        this.mLocation = mLocation;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(mLat);
        dest.writeDouble(mLng);
        dest.writeInt(mVerifiedPost ? 1 : 0);
        dest.writeInt(mHasImage ? 1 : 0);
        dest.writeParcelable(mPendingUri, flags);
        dest.writeInt(mDen ? 1 : 0);
        dest.writeTypedArray(faces, flags);
        dest.writeString(mImageType);
        dest.writeString(imageId);
        dest.writeString(StreamId);
        dest.writeString(tempFilePath);
    }

    /**
     * A null type clears the stored string; otherwise the enum's string is stored, e.g.
     * ImageTypeGallery becomes "gallery", which getImageTypeString then returns.
     */
    public void setImageType(ImageType imageType) {
        mImageType = imageType == null ? null : imageType.getImageType();
    }

    public String getImageTypeString() {
        return mImageType;
    }

    public boolean getImageSelected() {
        return mHasImage;
    }

    public void setImageSelected(boolean imageSelected) {
        mHasImage = imageSelected;
    }

    public boolean isDen() {
        return mDen;
    }

    public void setDen(boolean den) {
        mDen = den;
    }

    public void setFaces(Face[] faces) {
        this.faces = faces;
    }

    /**
     * Each call assigns a new random UUID as clientId, which both getClientId and getCanonicalId
     * return, so calling it twice changes the post's identity. sentTime becomes the current
     * wall-clock time in milliseconds, and the label becomes the localized pending title.
     */
    public void generateLocalData(Context ctx) {
        this.clientId = UUID.randomUUID().toString();
        this.sentTime = System.currentTimeMillis();
        this.deliveredLabel = LocalizedStrings.getInstance(ctx).getString(R.string.pending_post_title);
    }

    /**
     * The failed label comes straight from the context's resources, while clearing the flag
     * restores the same LocalizedStrings pending title that generateLocalData sets.
     */
    public void setFailed(boolean failed, Context context) {
        this.isFailed = failed;
        if (isFailed) {
            this.deliveredLabel = context.getResources().getString(R.string.secret_sending_failed);
        } else {
            this.deliveredLabel = LocalizedStrings.getInstance(context).getString(R.string.pending_post_title);
        }
    }

    @Override
    public String getClientId() {
        return clientId;
    }

    /**
     * Requires the same concrete class and equality in super. tempFilePath, SpaceId and isFailed
     * are not compared, so posts differing only in those are equal. Double.compare treats NaN as
     * equal to NaN and 0.0 as different from -0.0.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        PendingSecretPost that = (PendingSecretPost) o;

        if (mDen != that.mDen) return false;
        if (mHasImage != that.mHasImage) return false;
        if (Double.compare(that.mLat, mLat) != 0) return false;
        if (Double.compare(that.mLng, mLng) != 0) return false;
        if (mVerifiedPost != that.mVerifiedPost) return false;
        if (!Arrays.equals(faces, that.faces)) return false;
        if (imageId != null ? !imageId.equals(that.imageId) : that.imageId != null) return false;
        if (mImageType != null ? !mImageType.equals(that.mImageType) : that.mImageType != null) return false;
        if (mLocation != null ? !mLocation.equals(that.mLocation) : that.mLocation != null) return false;
        if (mPendingImage != null ? !mPendingImage.equals(that.mPendingImage) : that.mPendingImage != null) return false;
        if (mPendingUri != null ? !mPendingUri.equals(that.mPendingUri) : that.mPendingUri != null) return false;
        if (StreamId != null ? !StreamId.equals(that.StreamId) : that.StreamId != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (mPendingImage != null ? mPendingImage.hashCode() : 0);
        long temp;
        // Each double is hashed from its bit pattern, with the high and low 32 bits XORed, which
        // agrees with the Double.compare test in equals; 0.0 hashes to 0 here, while -0.0 gives a
        // non-zero value.
        temp = Double.doubleToLongBits(mLat);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mLng);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (mVerifiedPost ? 1 : 0);
        result = 31 * result + (mLocation != null ? mLocation.hashCode() : 0);
        result = 31 * result + (mDen ? 1 : 0);
        result = 31 * result + (mPendingUri != null ? mPendingUri.hashCode() : 0);
        result = 31 * result + (mHasImage ? 1 : 0);
        result = 31 * result + (faces != null ? Arrays.hashCode(faces) : 0);
        result = 31 * result + (imageId != null ? imageId.hashCode() : 0);
        result = 31 * result + (StreamId != null ? StreamId.hashCode() : 0);
        result = 31 * result + (mImageType != null ? mImageType.hashCode() : 0);
        return result;
    }

    public static final Parcelable.Creator<PendingSecretPost> CREATOR = new Parcelable.Creator<PendingSecretPost>() {
        public PendingSecretPost createFromParcel(Parcel in) {
            return new PendingSecretPost(in);
        }

        public PendingSecretPost[] newArray(int size) {
            return new PendingSecretPost[size];
        }
    };
}
