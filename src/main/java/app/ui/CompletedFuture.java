/*
 * Future that is done from construction and always yields the value given to its constructor: get
 * never waits, even with a timeout, and cancel always fails because there is nothing left to
 * cancel.
 */
package app.ui;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@Marker
public class CompletedFuture<T> implements Future<T> {
    private final T value;

    public CompletedFuture(T value) {
        super();
        this.value = value;
    }
    
    @Override
    public boolean cancel(boolean b) {
        return false;
    }

    @Override
    public T get() {
        return value;
    }

    @Override
    public T get(long l, TimeUnit timeUnit) {
        return value;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }
}
