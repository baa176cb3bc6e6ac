/*
 * Holds a named list of StreamItem entries together with an id, a default flag and a downvote
 * flag. writeExternal and readExternal pass these fields through Java externalization in the order
 * Id, Name, Default, Items, CanDownvote, and each side must keep exactly that order or saved data
 * misreads. equals compares all five fields, using null-safe checks for the object fields, and
 * hashCode mixes the same five fields so equal streams hash alike.
 */
package ly.secret.android.model;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

public class Stream implements Externalizable {
    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = -8970649881719831527L;
    
    public boolean CanDownvote;

    public boolean Default;

    public String Id;

    public List<StreamItem> Items;

    public String Name;
    
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        Id = (String) in.readObject();
        Name = (String) in.readObject();
        Default = in.readBoolean();
        // Items comes back as whatever list object was written, and the cast is unchecked, so the
        // element types are not verified here.
        Items = (List<StreamItem>) in.readObject();
        CanDownvote = in.readBoolean();
        
    }
    
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(Id);
        out.writeObject(Name);
        out.writeBoolean(Default);
        out.writeObject(Items);
        out.writeBoolean(CanDownvote);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Stream stream = (Stream) o;

        if (CanDownvote != stream.CanDownvote) return false;
        if (Default != stream.Default) return false;
        if (Id != null ? !Id.equals(stream.Id) : stream.Id != null) return false;
        if (Items != null ? !Items.equals(stream.Items) : stream.Items != null) return false;
        if (Name != null ? !Name.equals(stream.Name) : stream.Name != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields in with multiplier 31, counting null as 0 and a boolean as 1 or 0. For
        // example, all-null fields with only Default true give 31*31*1 = 961.
        int result = Id != null ? Id.hashCode() : 0;
        result = 31 * result + (Name != null ? Name.hashCode() : 0);
        result = 31 * result + (Default ? 1 : 0);
        result = 31 * result + (Items != null ? Items.hashCode() : 0);
        result = 31 * result + (CanDownvote ? 1 : 0);
        return result;
    }
}
