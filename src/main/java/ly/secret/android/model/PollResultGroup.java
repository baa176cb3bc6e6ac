/*
 * Groups the results of one poll with a subtext, a display text and a flag for optimistic updates.
 * The results list is turned into an array for a Parcel and written whole as one object for Java
 * serialization. Both readers restore it as a list before reading the three other fields.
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

import app.ui.FieldName;

public class PollResultGroup implements Parcelable, Externalizable {
    private static final long serialVersionUID = -6940884827207728796L;

    @FieldName(value = "Results")
    public List<PollResult> pollResults = new ArrayList<PollResult>();
    @FieldName(value = "ResultsSubtext")
    public String resultsSubtext;
    @FieldName(value = "DisplayText")
    public String displayText;
    @FieldName(value = "UpdateOptimistically")
    public boolean updateOptimistically;

    public PollResultGroup() {
    }

    public PollResultGroup(Parcel in) {
        // the parcel hands back a Parcelable[], so copy it into a typed array
        Parcelable[] parcelables = in.readParcelableArray(this.getClass().getClassLoader());
        // Arrays.copyOf with a target array type throws ArrayStoreException if any parceled
        // element is not a PollResult.
        PollResult[] results = Arrays.copyOf(parcelables, parcelables.length, PollResult[].class);
        // An empty array yields a growable ArrayList, but a non-empty one is wrapped by
        // Arrays.asList, which is fixed-size, so add or remove on it throws
        // UnsupportedOperationException.
        this.pollResults = (results.length == 0 ? new ArrayList<PollResult>() : Arrays.asList(results));
        this.resultsSubtext = in.readString();
        this.displayText = in.readString();
        this.updateOptimistically = in.readInt() == 1;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        Object o = in.readObject();
        // A null list in the stream becomes a new empty ArrayList; otherwise the stored list is
        // used as is, through an unchecked cast.
        this.pollResults = (o != null ? (List<PollResult>)o : new ArrayList<PollResult>());
        this.resultsSubtext = (String)in.readObject();
        this.displayText = (String)in.readObject();
        this.updateOptimistically = in.readBoolean();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(this.pollResults);
        out.writeObject(this.resultsSubtext);
        out.writeObject(this.displayText);
        out.writeBoolean(this.updateOptimistically);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Expects pollResults to be non-null; the list is copied into a PollResult array sized to
        // the list before parceling.
        dest.writeParcelableArray(this.pollResults.toArray(new PollResult[this.pollResults.size()]), flags);
        dest.writeString(this.resultsSubtext);
        dest.writeString(this.displayText);
        dest.writeInt(this.updateOptimistically ? 1 : 0);
    }

    public static final Parcelable.Creator<PollResultGroup> CREATOR = new Parcelable.Creator<PollResultGroup>() {
        public PollResultGroup createFromParcel(Parcel in) {
            return new PollResultGroup(in);
        }

        public PollResultGroup[] newArray(int size) {
            return new PollResultGroup[size];
        }
    };
}
