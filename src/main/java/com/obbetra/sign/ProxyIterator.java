package com.obbetra.sign;

import java.util.Iterator;

/**
 * Base of iterators that wrap another iterator and turn each of its elements into something else
 * (KeyIterator, ValueIterator); hasNext and remove go to the wrapped iterator.
 */
abstract class ProxyIterator<T, U> implements Iterator<T> {

    protected final Iterator<U> it;

    public ProxyIterator(Iterator<U> it) {
        this.it = it;
    }

    @Override
    public boolean hasNext() {
        return it.hasNext();
    }

    @Override
    public void remove() {
        it.remove();
    }
}
