/*
 * Describes a stream post through fields inherited from StreamItem: ids, message, label, like and
 * subscribe flags, image flag, read time, poll type and average colour. It cannot be created
 * directly, and subclasses supply the comment count. Its Parcel constructor and readExternal
 * restore these fields in the same order that writeToParcel and writeExternal write them. Equality
 * and hashing cover these fields plus hydrated, locallyRead and image, which neither serializer
 * writes.
 */
package ly.secret.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.UUID;

import ly.secret.android.R;

import app.ui.LocalizedStrings;

/**
 * class to represent a post in the stream.
 */
public abstract class Post extends StreamItem implements Parcelable, Externalizable {
    private static final long serialVersionUID = -704042580194206694L;

    public static final String COMPOSE_COLOR_NAME = "compose-color-name";
    public static final String COMPOSE_TEXTURE_NAME = "compose-texture-name";
    public static final String COMPOSE_PRETEXT = "compose-text-prefill";

    public Post() {}

    /**
     * A post counts as hydrated once it has a message or the hydrated flag is set; a non-null
     * message is enough even when the flag is false.
     */
    public boolean isHydrated() {
        if (message!=null || hydrated) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gives the post a new random clientId on each call, stamps sentTime with the current time in
     * milliseconds, and sets the label to the localized friend string.
     */
    public void generateLocalData(Context ctx) {
        this.clientId = UUID.randomUUID().toString();
        this.sentTime = System.currentTimeMillis();
        this.deliveredLabel = LocalizedStrings.getInstance(ctx).getString(R.string.friend);
    }

    /**
     * Reads the same eleven fields that writeToParcel writes, in that order, and booleans arrive
     * as ints where only 1 means true. No super constructor reads from the parcel, so this class
     * owns the whole parcel layout.
     */
    public Post(Parcel in) {
        this.id = in.readString();
        this.clientId = in.readString();
        this.message = in.readString();
        this.deliveredLabel = in.readString();
        this.liked = in.readInt() == 1;
        this.subscribed = in.readInt() == 1;
        this.canComment = in.readInt() == 1;
        this.hasImage = in.readInt() == 1;
        this.readTime = in.readLong();
        this.pollType = in.readInt();
        this.averageHexColor = in.readString();
    }

    /**
     * A readTime of zero or any negative value means unread.
     */
    @Override
    public boolean isRead() {
        return this.readTime > 0;
    }

    /**
     * Returns the stored flag, unlike PendingSecretPost, which derives its answer from the pending
     * Uri.
     */
    public boolean hasImage() {
        return hasImage;
    }
    @Override public String getClientId() { return clientId; }

    public abstract int getCommentCount();

    /**
     * Must stay in step with writeExternal; strings use readObject so nulls survive, and readTime
     * is read as a full 64-bit long.
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        this.id = (String) in.readObject();
        this.clientId = (String) in.readObject();
        this.message = (String) in.readObject();
        this.deliveredLabel = (String) in.readObject();
        this.liked = in.readBoolean();
        this.subscribed = in.readBoolean();
        this.canComment = in.readBoolean();
        this.hasImage = in.readBoolean();
        this.readTime = in.readLong();
        this.pollType = in.readInt();
        this.averageHexColor = (String) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(this.id);
        out.writeObject(this.clientId);
        out.writeObject(this.message);
        out.writeObject(this.deliveredLabel);
        out.writeBoolean(this.liked);
        out.writeBoolean(this.subscribed);
        out.writeBoolean(this.canComment);
        out.writeBoolean(this.hasImage);
        out.writeLong(this.readTime);
        out.writeInt(this.pollType);
        out.writeObject(this.averageHexColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.clientId);
        dest.writeString(this.message);
        dest.writeString(this.deliveredLabel);
        dest.writeInt(this.liked ? 1 : 0);
        dest.writeInt(this.subscribed ? 1 : 0);
        dest.writeInt(this.canComment ? 1 : 0);
        dest.writeInt(this.hasImage ? 1 : 0);
        dest.writeLong(this.readTime);
        dest.writeInt(this.pollType);
        dest.writeString(this.averageHexColor);
    }

    /**
     * Requires the same concrete class, so two different Post subclasses are never equal even with
     * identical fields. Only the fields listed here are compared, without calling super.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Post post = (Post) o;

        if (canComment != post.canComment) return false;
        if (hasImage != post.hasImage) return false;
        if (hydrated != post.hydrated) return false;
        if (liked != post.liked) return false;
        if (locallyRead != post.locallyRead) return false;
        if (pollType != post.pollType) return false;
        if (readTime != post.readTime) return false;
        if (subscribed != post.subscribed) return false;
        if (averageHexColor != null ? !averageHexColor.equals(post.averageHexColor) : post.averageHexColor != null)
            return false;
        if (clientId != null ? !clientId.equals(post.clientId) : post.clientId != null) return false;
        if (deliveredLabel != null ? !deliveredLabel.equals(post.deliveredLabel) : post.deliveredLabel != null)
            return false;
        if (id != null ? !id.equals(post.id) : post.id != null) return false;
        if (image != null ? !image.equals(post.image) : post.image != null) return false;
        if (message != null ? !message.equals(post.message) : post.message != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (clientId != null ? clientId.hashCode() : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (averageHexColor != null ? averageHexColor.hashCode() : 0);
        result = 31 * result + (deliveredLabel != null ? deliveredLabel.hashCode() : 0);
        result = 31 * result + (image != null ? image.hashCode() : 0);
        result = 31 * result + (liked ? 1 : 0);
        result = 31 * result + (subscribed ? 1 : 0);
        result = 31 * result + (hasImage ? 1 : 0);
        result = 31 * result + (canComment ? 1 : 0);
        // readTime is folded by XORing its high 32 bits into the low ones, e.g. (1L << 32) | 5
        // hashes to 4.
        result = 31 * result + (int) (readTime ^ (readTime >>> 32));
        result = 31 * result + pollType;
        result = 31 * result + (hydrated ? 1 : 0);
        result = 31 * result + (locallyRead ? 1 : 0);
        return result;
    }

    /**
     * createFromParcel always throws IllegalStateException, so unparceling through this creator
     * fails and a subclass needs its own creator to be rebuilt; newArray still works.
     */
    public static final Parcelable.Creator<Post> CREATOR = new Parcelable.Creator<Post>() {
        public Post createFromParcel(Parcel in) {
            throw new IllegalStateException("Cannot create abstract class Post");
        }

        public Post[] newArray(int size) {
            return new Post[size];
        }
    };


}
