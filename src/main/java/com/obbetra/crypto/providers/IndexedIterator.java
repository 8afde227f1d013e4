/*
 * A list iterator that works on any List only through index calls, asking the list for its size
 * and elements at each step instead of caching them. index is the cursor between elements, and
 * lastIndex is the element last returned by next or previous, or -1 when remove and set are not
 * allowed.
 */
package com.obbetra.crypto.providers;

import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * The Class IndexedIterator.
 */
class IndexedIterator<E> implements ListIterator<E> {

	/** The list. */
	List<E> list;

	/** The index. */
	int index;

	/** The last index. */
	int lastIndex;

	IndexedIterator(List<E> list, int index) {
		this.list = list;
		this.index = index;
		this.lastIndex = -1;
	}

	@Override
	public void add(E e) {
		// Inserting before the cursor moves the cursor past the new element, and clearing
		// lastIndex stops a following remove or set from hitting a shifted slot.
		list.add(index++, e);
		lastIndex = -1;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.ListIterator#hasNext()
	 */
	@Override
	public boolean hasNext() {
		return index < list.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.ListIterator#hasPrevious()
	 */
	@Override
	public boolean hasPrevious() {
		return index > 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.ListIterator#next()
	 */
	@Override
	public E next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		lastIndex = index++;
		return list.get(lastIndex);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.ListIterator#nextIndex()
	 */
	@Override
	public int nextIndex() {
		return index;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.ListIterator#previous()
	 */
	@Override
	public E previous() {
		if (!hasPrevious()) {
			throw new NoSuchElementException();
		}
		lastIndex = --index;
		return list.get(lastIndex);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.ListIterator#previousIndex()
	 */
	@Override
	public int previousIndex() {
		return index - 1;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.ListIterator#remove()
	 */
	@Override
	public void remove() {
		if (lastIndex < 0) {
			throw new IllegalStateException();
		}
		list.remove(lastIndex);
		// The cursor falls back to the removed slot: if next returned element 2 (cursor 3), the
		// cursor becomes 2, which now holds the former element 3.
		index = lastIndex;
		lastIndex = -1;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.ListIterator#set(java.lang.Object)
	 */
	@Override
	public void set(E e) {
		if (lastIndex < 0 || lastIndex >= list.size()) {
			throw new IllegalStateException();
		}
		list.set(lastIndex, e);
	}

}
