package app.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A {@link Parcelable.ClassLoaderCreator} that delegates to a {@link ParcelReader}.
 */

class DelegatingCreator<T> implements Parcelable.ClassLoaderCreator<T> {

    private final ParcelReader<T> delegate;

    public DelegatingCreator(ParcelReader<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public T createFromParcel(Parcel source) {
        // The delegate gets a null loader here. How it handles that is up to the ParcelReader.
        return delegate.read(source, null /* loader */);
    }

    @Override
    public T createFromParcel(Parcel source, ClassLoader loader) {
        return delegate.read(source, loader);
    }

    @Override
    public T[] newArray(int size) {
        // A generic T[] cannot be created here, so the delegate builds the array.
        return delegate.createArray(size);
    }
}
