package app.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

/**
 * A {@link Parcelable.ClassLoaderCreator} that delegates to a {@link ParcelableCompatCreatorCallbacks}.
 */

class DelegatingCreator<T> implements Parcelable.ClassLoaderCreator<T> {

    private final ParcelableCompatCreatorCallbacks<T> delegate;

    public DelegatingCreator(ParcelableCompatCreatorCallbacks<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public T createFromParcel(Parcel source) {
        // The delegate gets a null loader here. How it handles that is up to the callbacks.
        return delegate.createFromParcel(source, null /* loader */);
    }

    @Override
    public T createFromParcel(Parcel source, ClassLoader loader) {
        return delegate.createFromParcel(source, loader);
    }

    @Override
    public T[] newArray(int size) {
        // A generic T[] cannot be created here, so the delegate builds the array.
        return delegate.newArray(size);
    }
}
