/*
 * Parcelable creator for CirclePageIndicator saved state: the untyped creator methods delegate to
 * typed helpers that read one state from a parcel or allocate an array of the requested size.
 */
package app.ui;

import android.os.Parcel;
import android.os.Parcelable;

import ly.secret.android.ui.newuser.CirclePageIndicator;

public final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return createSavedState(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newSavedStateArray(size);
    }

    public CirclePageIndicator.SavedState createSavedState(Parcel source)
    {
        return new CirclePageIndicator.SavedState( source, null );
    }

    public CirclePageIndicator.SavedState[] newSavedStateArray(int size)
    {
        return new CirclePageIndicator.SavedState[ size ];
    }
}
