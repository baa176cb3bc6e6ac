/*
 * Collects counters for one app session: five durations and five activity counts, copied through a
 * Parcel. The Parcel constructor and writeToParcel both put commentsMade first, then the five
 * longs, then the remaining four ints. The two must keep that order in step. The no-argument
 * constructor yields an all-zero record.
 */
package ly.secret.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SessionData implements Parcelable {
    public long sessionDuration;
    public long exploreDuration;
    public long friendDuration;
    public long lightboxDuration;
    public long notificationDuration;
    public int secretsRead;
    public int secretsLoved;
    public int unreadSecretsRead;
    public int secretsDisLiked;
    public int commentsMade;

    /**
     * Parameters follow parcel order, with commentsMade first, not field declaration order. The
     * second argument is therefore sessionDuration and the seventh is secretsRead, and callers
     * must pass values by position with care.
     */
    public SessionData(int commentsMade, long sessionDuration, long exploreDuration,
                       long friendDuration, long lightboxDuration, long notificationDuration, int secretsRead,
                       int secretsLoved, int unreadSecretsRead, int secretsDisLiked) {
        this.commentsMade = commentsMade;
        this.sessionDuration = sessionDuration;
        this.exploreDuration = exploreDuration;
        this.friendDuration = friendDuration;
        this.lightboxDuration = lightboxDuration;
        this.notificationDuration = notificationDuration;
        this.secretsRead = secretsRead;
        this.secretsLoved = secretsLoved;
        this.unreadSecretsRead = unreadSecretsRead;
        this.secretsDisLiked = secretsDisLiked;
    }

    public SessionData(Parcel in) {
        this.commentsMade = in.readInt();
        this.sessionDuration = in.readLong();
        this.exploreDuration = in.readLong();
        this.friendDuration = in.readLong();
        this.lightboxDuration = in.readLong();
        this.notificationDuration = in.readLong();
        this.secretsRead = in.readInt();
        this.secretsLoved = in.readInt();
        this.unreadSecretsRead = in.readInt();
        this.secretsDisLiked = in.readInt();
    }

    public SessionData() {
       // Delegates to the full constructor with ten zeros: the first zero is commentsMade, the
       // next five are the durations and the last four the counts.
       this(0, 0,0,0,0,0,0,0,0,0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each value must be written at its own width; reading a long where an int was written
        // would shift every later field.
        dest.writeInt(this.commentsMade);
        dest.writeLong(this.sessionDuration);
        dest.writeLong(this.exploreDuration);
        dest.writeLong(this.friendDuration);
        dest.writeLong(this.lightboxDuration);
        dest.writeLong(this.notificationDuration);
        dest.writeInt(this.secretsRead);
        dest.writeInt(this.secretsLoved);
        dest.writeInt(this.unreadSecretsRead);
        dest.writeInt(this.secretsDisLiked);
    }

    public static final Parcelable.Creator<SessionData> CREATOR
            = new Parcelable.Creator<SessionData>() {
        public SessionData createFromParcel(Parcel in) {
            return new SessionData(in);
        }

        public SessionData[] newArray(int size) {
            return new SessionData[size];
        }
    };
}
