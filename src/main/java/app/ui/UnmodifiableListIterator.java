/*
 * Base for read-only list iterators: add and set always throw UnsupportedOperationException and
 * are final, so subclasses supply only navigation, while Guava's UnmodifiableIterator rejects
 * removal.
 */
package app.ui;

import com.google.common.collect.UnmodifiableIterator;

import java.util.ListIterator;

public abstract class UnmodifiableListIterator<E> extends UnmodifiableIterator<E>
        implements ListIterator<E> {

    protected UnmodifiableListIterator() {
    }

    @Deprecated
    @Override
    public final void add(E e) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public final void set(E e) {
        throw new UnsupportedOperationException();
    }
}
