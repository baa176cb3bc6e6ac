/*
 * Models one feed entry, which may be a post, activity, notification or promo, as a bean whose
 * fields carry ApiField keys. It moves across boundaries in two hand-written formats, an Android
 * Parcel and Java externalization. Each reader must take fields in exactly the order its writer
 * emits them, and the two formats use the same order except for one extra serializable slot in the
 * parcel. like, dislike and unlike update liked, disliked and likeCount together, so switching
 * between votes moves the count by two. getItemType maps the itemType string, canDownvote and the
 * runtime class onto the ItemType enum.
 */
package ly.secret.android.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.ApiField;
import app.ui.ChatUtils;

/**
 * Bean containing the info for a post in secret.
 */
public class StreamItem implements Parcelable, Externalizable, TypeableModel {
    private static final long serialVersionUID = -6702374218899728792L;

    @ApiField("Id")
    public String id;

    @ApiField("ClientId")
    public String clientId;

    @ApiField("Message")
    public String message;

    @ApiField("DeliveredLabel")
    public String deliveredLabel;

    @ApiField("IsLiked")
    public boolean liked;

    @ApiField("IsSubscribed")
    public boolean subscribed;

    @ApiField("CanComment")
    public boolean canComment;

    @ApiField("HasImage")
    public boolean hasImage;

    @ApiField("PollType")
    public int pollType;

    @ApiField("AverageColorHex")
    public String averageHexColor;

    @ApiField("ImageUrls")
    public ImageUrls imageUrls;

    /**
     * Starts as an empty list, so writeToParcel's toArray call and getLegacyCommentCount work on a
     * freshly built item.
     */
    @ApiField("Comments")
    public List<SecretComment> comments = new ArrayList<SecretComment>();

    @ApiField("LikeCount")
    public int likeCount;

    @ApiField("IsOwner")
    public boolean owner;

    @ApiField("IsSpecial")
    public boolean special;

    @ApiField("DeliveredIcon")
    public String deliveredIcon;

    @ApiField("DeliveredReason")
    public String deliveredReason;

    @ApiField("SentTime")
    public long sentTime = 0;

    @ApiField("Poll")
    public SecretPoll secretPoll;

    @ApiField("AttributionText")
    public String attributionText;

    @ApiField("AttributionUrl")
    public String attributionUrl;

    @ApiField("Title")
    public String title;

    @ApiField("IconUrl")
    public String iconUrl;

    @ApiField("Description")
    public String description;

    @ApiField("Url")
    public String url;

    @ApiField("Notification")
    public SecretNotification notification;

    @ApiField("CanMessage")
    public boolean canMessage;

    @ApiField("ItemType")
    public String itemType;

    @ApiField("IsDisliked")
    public boolean disliked;

    @ApiField("CanDownvote")
    public boolean canDownvote;

    /**
     * Kept apart from comments, because getLegacyCommentCount counts the loaded list rather than
     * reading this value.
     */
    @ApiField("CommentCount")
    public int commentCount;

    /**
     * hydrated, locallyRead and image have no ApiField and are written by neither the parcel nor
     * the external form, so a round trip resets them. image is transient, so the JSON leaves it out.
     */
    public boolean hydrated;

    public boolean locallyRead;

    public transient Bitmap image;

    /**
     * isRead treats only a positive value as read, so the default 0 means unread.
     */
    @ApiField("ReadTime")
    public long readTime;

    @ApiField("DownvoteHidden")
    public boolean downvoteHidden;

    @ApiField("Action")
    public String action;

    @ApiField("Label")
    public String label;

    @ApiField("Text")
    public String text;

    @ApiField("ImageUrl")
    public String imageUrl;

    public StreamItem() {
    }

    /**
     * Reads in the same order writeToParcel writes. Each boolean was stored as 1 or 0, and any
     * value other than 1 reads as false.
     */
    public StreamItem(Parcel in) {
        id = in.readString();
        clientId = in.readString();
        message = in.readString();
        deliveredLabel = in.readString();
        liked = in.readInt() == 1;
        subscribed = in.readInt() == 1;
        canComment = in.readInt() == 1;
        hasImage = in.readInt() == 1;
        readTime = in.readLong();
        pollType = in.readInt();
        averageHexColor = in.readString();
        imageUrls = in.readParcelable(getClass().getClassLoader());
        // An empty array becomes a new ArrayList. A non-empty array becomes an Arrays.asList view,
        // which is fixed-size, so adding to or removing from comments afterwards throws
        // UnsupportedOperationException.
        Object[] parcelablesComments = in.readParcelableArray(getClass().getClassLoader());
        // The parcel returns a plain Parcelable[], so the elements are copied into a typed array
        comments =  parcelablesComments.length == 0 ? new ArrayList<SecretComment>() : Arrays.asList(Arrays.copyOf(parcelablesComments, parcelablesComments.length, SecretComment[].class));
        likeCount = in.readInt();
        owner = in.readInt() == 1;
        special = in.readInt() == 1;
        // Reads and drops the serializable value that writeToParcel puts in this slot, which keeps
        // the following reads aligned.
        in.readSerializable();
        deliveredIcon = in.readString();
        deliveredReason = in.readString();
        sentTime = in.readLong();
        secretPoll = in.readParcelable(getClass().getClassLoader());
        attributionText = in.readString();
        attributionUrl = in.readString();
        title = in.readString();
        iconUrl = in.readString();
        description = in.readString();
        url = in.readString();
        notification = in.readParcelable(getClass().getClassLoader());
        canMessage = in.readInt() == 1;
        itemType = in.readString();
        disliked = in.readInt() == 1;
        canDownvote = in.readInt() == 1;
        commentCount = in.readInt();
        downvoteHidden = in.readInt() == 1;
        action = in.readString();
        label = in.readString();
        text = in.readString();
        imageUrl = in.readString();
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Mirrors writeExternal field by field. The casts throw ClassCastException if the stream
        // was written in another order.
        id = (String) in.readObject();
        clientId = (String) in.readObject();
        message = (String) in.readObject();
        deliveredLabel = (String) in.readObject();
        liked = in.readBoolean();
        subscribed = in.readBoolean();
        canComment = in.readBoolean();
        hasImage = in.readBoolean();
        readTime = in.readLong();
        pollType = in.readInt();
        averageHexColor = (String) in.readObject();
        imageUrls = (ImageUrls) in.readObject();
        Object commentsList = in.readObject();
        // A null list read from the stream becomes an empty ArrayList, so comments stays non-null
        // after deserialization.
        comments = commentsList != null ? (List<SecretComment>) commentsList : new ArrayList<SecretComment>();
        likeCount = in.readInt();
        owner = in.readBoolean();
        special = in.readBoolean();
        deliveredIcon = (String) in.readObject();
        deliveredReason = (String) in.readObject();
        sentTime = in.readLong();
        secretPoll = (SecretPoll) in.readObject();
        attributionText = (String) in.readObject();
        attributionUrl = (String) in.readObject();
        title = (String) in.readObject();
        iconUrl = (String) in.readObject();
        description = (String) in.readObject();
        url = (String) in.readObject();
        notification = (SecretNotification) in.readObject();
        canMessage = in.readBoolean();
        itemType = (String) in.readObject();
        disliked = in.readBoolean();
        canDownvote = in.readBoolean();
        commentCount = in.readInt();
        downvoteHidden = in.readBoolean();
        action = (String) in.readObject();
        label = (String) in.readObject();
        text = (String) in.readObject();
        imageUrl = (String) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Object fields go through writeObject, so nulls round-trip as null. imageUrls,
        // secretPoll, notification and each comment must be serializable, or writeObject throws
        // NotSerializableException.
        out.writeObject(id);
        out.writeObject(clientId);
        out.writeObject(message);
        out.writeObject(deliveredLabel);
        out.writeBoolean(liked);
        out.writeBoolean(subscribed);
        out.writeBoolean(canComment);
        out.writeBoolean(hasImage);
        out.writeLong(readTime);
        out.writeInt(pollType);
        out.writeObject(averageHexColor);
        out.writeObject(imageUrls);
        out.writeObject(comments);
        out.writeInt(likeCount);
        out.writeBoolean(owner);
        out.writeBoolean(special);
        out.writeObject(deliveredIcon);
        out.writeObject(deliveredReason);
        out.writeLong(sentTime);
        out.writeObject(secretPoll);
        out.writeObject(attributionText);
        out.writeObject(attributionUrl);
        out.writeObject(title);
        out.writeObject(iconUrl);
        out.writeObject(description);
        out.writeObject(url);
        out.writeObject(notification);
        out.writeBoolean(canMessage);
        out.writeObject(itemType);
        out.writeBoolean(disliked);
        out.writeBoolean(canDownvote);
        out.writeInt(commentCount);
        out.writeBoolean(downvoteHidden);
        out.writeObject(action);
        out.writeObject(label);
        out.writeObject(text);
        out.writeObject(imageUrl);
    }

    @Override
    public int getType() {
        // Requires a non-null itemType. Items whose itemType strings are equal get the same code.
        return itemType.hashCode();
    }

    @Override
    public String getCanonicalId() {
        return id;
    }

    public String getDefaultImage() {
        // Returns null when no image URLs were loaded.
        return imageUrls == null ? null : imageUrls.defaultImage;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * Returns the size of the loaded comments list, or 0 when the list is null, and ignores
     * commentCount.
     */
    public int getLegacyCommentCount() {
        if (comments != null) {
            return comments.size();
        } else {
            return 0;
        }
    }

    /**
     * Takes one off the count and clears liked. disliked is left unchanged.
     */
    public void unlike() {
        liked = false;
        likeCount--;
    }

    public void like() {
        // When the item was disliked, the like both cancels the downvote and adds a vote. For
        // example, disliked with likeCount 5 ends liked at 7, and a neutral item at 5 ends at 6.
        if (disliked) {
            likeCount += 2;
        } else {
            likeCount++;
        }
        liked = true;
        disliked = false;
    }

    public void dislike() {
        // Mirrors like. For example, liked at 5 ends disliked at 3, and a neutral item at 5 ends
        // at 4.
        if (liked) {
            likeCount -= 2;
        } else {
            likeCount--;
        }
        liked = false;
        disliked = true;
    }

    public static final Creator<StreamItem> CREATOR
        = new Creator<StreamItem>() {
        @Override
        public StreamItem createFromParcel(Parcel in) {
            throw new IllegalStateException("Cannot create abstract class Post");
        }

        @Override
        public StreamItem[] newArray(int size) {
            return new StreamItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the order the Parcel constructor reads, with booleans as 1 or 0.
        dest.writeString(id);
        dest.writeString(clientId);
        dest.writeString(message);
        dest.writeString(deliveredLabel);
        dest.writeInt(liked ? 1 : 0);
        dest.writeInt(subscribed ? 1 : 0);
        dest.writeInt(canComment ? 1 : 0);
        dest.writeInt(hasImage ? 1 : 0);
        dest.writeLong(readTime);
        dest.writeInt(pollType);
        dest.writeString(averageHexColor);
        dest.writeParcelable(imageUrls, flags);
        // Needs comments to be non-null. An empty list writes a zero-length array, which the
        // Parcel constructor turns back into a new ArrayList.
        dest.writeParcelableArray(comments.toArray(new SecretComment[0]), flags);
        dest.writeInt(likeCount);
        dest.writeInt(owner ? 1 : 0);
        dest.writeInt(special ? 1 : 0);
        // Fills the serializable slot that the Parcel constructor reads and discards.
        dest.writeSerializable(deliveredLabel);
        dest.writeString(deliveredIcon);
        dest.writeString(deliveredReason);
        dest.writeLong(sentTime);
        dest.writeParcelable(secretPoll, flags);
        dest.writeString(attributionText);
        dest.writeString(attributionUrl);
        dest.writeString(title);
        dest.writeString(iconUrl);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeParcelable(notification, flags);
        dest.writeInt(canMessage ? 1 : 0);
        dest.writeString(itemType);
        dest.writeInt(disliked ? 1 : 0);
        dest.writeInt(canDownvote ? 1 : 0);
        dest.writeInt(commentCount);
        dest.writeInt(downvoteHidden ? 1 : 0);
        dest.writeString(action);
        dest.writeString(label);
        dest.writeString(text);
        dest.writeString(imageUrl);
    }

    public String getIconUrl(Context context) {
        return ChatUtils.getDensityImageUrl(context, iconUrl);
    }
    
    public ItemType getItemType() {
        // With no itemType, a PendingSecretPost instance maps to PendingPost and every other item
        // maps to Secret.
        if (itemType == null) {
            if(this instanceof PendingSecretPost){
                return ItemType.PendingPost;
            }
            return ItemType.Secret;
        }
        // Matching uses String equality. "secret" and any unrecognised value share the default
        // branch, where canDownvote decides the result. For example, "secret" with canDownvote
        // true gives SecretWithDownvote, and an unknown value with false gives Secret. This
        // mapping never returns HeartActivity or Message.
        switch (itemType) {
            case "secret-activity":
                return ItemType.SecretActivity;
            case "url-activity":
                return ItemType.UrlActivity;
            case "score-activity":
                return ItemType.ScoreActivity;
            case "notification":
                return ItemType.Notification;
            case "promo":
                return ItemType.Promo;
            case "secret":
            default:
                if (canDownvote)
                    return ItemType.SecretWithDownvote;
                else
                    return ItemType.Secret;
        }
    }

    public static final String PROMO_ACTION_FYI = "fyi";
    public static final String PROMO_ACTION_FRIENDS = "friends";
    public static final String PROMO_ACTION_FACEBOOK = "facebook";

    public static enum ItemType {
        Secret, SecretActivity, HeartActivity, Message, ScoreActivity, UrlActivity, Notification, PendingPost, SecretWithDownvote, Promo
    }

    public String getClientId() {
        return id;
    }

    public boolean isRead() {
        // A readTime of 0 or below counts as unread.
        return readTime > 0;
    }
}
