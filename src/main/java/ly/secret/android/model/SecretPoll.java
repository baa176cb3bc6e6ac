/*
 * Models a poll attached to a secret: its id, how many answers it has, whether it was answered,
 * and lists of options and result groups. In a Parcel the lists travel as Parcelable arrays; in
 * Java object streams they travel as whole list objects. Both lists start as empty ArrayLists, and
 * each reader turns a missing or empty list into a fresh ArrayList. equals and hashCode cover
 * every field, comparing the lists by content.
 */
package ly.secret.android.model;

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

public class SecretPoll implements Parcelable, Externalizable {

    private static final long serialVersionUID = 1994742679332450763L;
    @ApiField(value="Id") public String id;
    @ApiField(value="AnswerCount") public int answerCount;
    @ApiField(value="Answered") public boolean answered;
    @ApiField(value = "Options") public List<PollOption> pollOptions = new ArrayList<PollOption>();
    @ApiField(value = "ResultGroups") public List<PollResultGroup> pollResultGroups = new ArrayList<PollResultGroup>();

    public SecretPoll() {}

    public SecretPoll(Parcel in) {
        this.id = in.readString();
        this.answerCount = in.readInt();
        this.answered = in.readInt() == 1;

        // the parcel hands back a Parcelable[], so it is copied into a typed array
        Parcelable [] optionItems = in.readParcelableArray(getClass().getClassLoader());
        // Arrays.copyOf with a target class turns the Parcelable[] into a PollOption[]; it throws
        // ArrayStoreException if an element is not a PollOption.
        PollOption [] options = Arrays.copyOf(optionItems, optionItems.length, PollOption[].class);
        // A non-empty result is a fixed-size view over the array, so add and remove on it throw;
        // an empty one gets a growable ArrayList instead. For example, three options give a
        // three-element list that cannot grow.
        this.pollOptions = options.length == 0 ? new ArrayList<PollOption>() : Arrays.asList(options);
        Parcelable [] groupItems = in.readParcelableArray(getClass().getClassLoader());
        PollResultGroup [] groups = Arrays.copyOf(groupItems, groupItems.length, PollResultGroup[].class);
        this.pollResultGroups = groups.length == 0 ? new ArrayList<PollResultGroup>() : Arrays.asList(groups);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        this.id = (String) in.readObject();
        this.answerCount = in.readInt();
        this.answered = in.readBoolean();

        // Unchecked cast: only the fact that the object is a List is checked here, not its element
        // type.
        List<PollOption> o = (List<PollOption>) in.readObject();
        // A null list written by writeExternal comes back as an empty ArrayList, so callers can
        // iterate without a null check.
        this.pollOptions = o != null ? o : new ArrayList<PollOption>();
        List<PollResultGroup> g = (List<PollResultGroup>) in.readObject();
        this.pollResultGroups = g != null ? g : new ArrayList<PollResultGroup>();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(this.id);
        out.writeInt(this.answerCount);
        out.writeBoolean(this.answered);
        out.writeObject(this.pollOptions);
        out.writeObject(this.pollResultGroups);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.answerCount);
        dest.writeInt(this.answered ? 1 : 0);
        // toArray with a zero-length PollOption array returns a correctly typed array of the
        // list's size, which the Parcel constructor later copies back into a typed array.
        dest.writeParcelableArray(this.pollOptions.toArray(new PollOption[0]), flags);
        dest.writeParcelableArray(this.pollResultGroups.toArray(new PollResultGroup[0]), flags);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses a getClass comparison, not instanceof, so a subclass instance never equals a plain
        // SecretPoll.
        if (o == null || getClass() != o.getClass()) return false;

        SecretPoll that = (SecretPoll) o;

        if (answerCount != that.answerCount) return false;
        if (answered != that.answered) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (pollOptions != null ? !pollOptions.equals(that.pollOptions) : that.pollOptions != null) return false;
        if (pollResultGroups != null ? !pollResultGroups.equals(that.pollResultGroups) : that.pollResultGroups != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, using the usual multiply-by-31 scheme, so
        // equal polls always get equal hashes.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + answerCount;
        result = 31 * result + (answered ? 1 : 0);
        result = 31 * result + (pollOptions != null ? pollOptions.hashCode() : 0);
        result = 31 * result + (pollResultGroups != null ? pollResultGroups.hashCode() : 0);
        return result;
    }

    public static final Parcelable.Creator<SecretPoll> CREATOR
        = new Parcelable.Creator<SecretPoll>() {
        public SecretPoll createFromParcel(Parcel in) {
            return new SecretPoll(in);
        }

        public SecretPoll[] newArray(int size) {
            return new SecretPoll[size];
        }
    };
}
