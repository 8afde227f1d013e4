package com.obbetra;

import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

// An iterator over List<E> implemented using the list's index-based methods.
class IndexedIterator<E> implements ListIterator<E> {

    /**
     * All access goes through list indices, so any List with working get, add, remove and set can
     * back this iterator.
     */
    List<E> list;
    /** The next index that could be fetched. */
    int index;
    /** The index of the item returned by the last call to next() / previous(), or -1. */
    int lastIndex;

    IndexedIterator(List<E> list, int index) {
        this.list = list;
        this.index = index;
        this.lastIndex = -1;
    }

    /**
     * Inserting before the cursor moves it past the new element, and clearing lastIndex makes a
     * following remove or set fail as the ListIterator contract requires.
     */
    public void add(E e) {
        list.add(index++, e);
        lastIndex = -1;
    }

    public boolean hasNext() {
        return index < list.size();
    }

    public boolean hasPrevious() {
        return index > 0;
    }

    public E next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // lastIndex records the element just returned, so remove and set act on it.
        lastIndex = index++;
        return list.get(lastIndex);
    }

    public int nextIndex() {
        return index;
    }

    public E previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        lastIndex = --index;
        return list.get(lastIndex);
    }

    public int previousIndex() {
        return index - 1;
    }

    /**
     * After removal the cursor moves back to the removed slot; this keeps forward iteration
     * correct and leaves a previous() call still in range.
     */
    public void remove() {
        if (lastIndex < 0) {
            throw new IllegalStateException();
        }
        list.remove(lastIndex);
        index = lastIndex;
        lastIndex = -1;
    }

    public void set(E e) {
        // The size check catches a list that shrank after the element was returned.
        if (lastIndex < 0 || lastIndex >= list.size()) {
            throw new IllegalStateException();
        }
        list.set(lastIndex, e);
    }
}
