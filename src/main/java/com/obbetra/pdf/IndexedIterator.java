/*
 * Implements a ListIterator over any List using only its indexed get, add, set and remove calls,
 * keeping a cursor and the index of the last returned element.
 */
package com.obbetra.pdf;

import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

class IndexedIterator<E> implements ListIterator<E> {
  List<E> list;
  int index;
  /**
   * Index of the element last returned by next or previous, or -1 once add or remove has run;
   * while it is -1, remove and set throw.
   */
  int lastIndex;

  IndexedIterator(List<E> list, int index) {
    this.list = list;
    this.index = index;
    lastIndex = -1;
  }

  @Override public void add(E e) {
    list.add(index++, e);
    lastIndex = -1;
  }

  @Override public boolean hasNext() {
    return index < list.size();
  }

  @Override public boolean hasPrevious() {
    return index > 0;
  }

  @Override public E next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    lastIndex = index++;
    return list.get(lastIndex);
  }

  @Override public int nextIndex() {
    return index;
  }

  @Override public E previous() {
    if (!hasPrevious()) {
      throw new NoSuchElementException();
    }
    lastIndex = --index;
    return list.get(lastIndex);
  }

  @Override public int previousIndex() {
    return index - 1;
  }

  @Override public void remove() {
    if (lastIndex < 0) {
      throw new IllegalStateException();
    }
    list.remove(lastIndex);
    // After next the cursor is one past lastIndex, so this steps it back onto the gap. After
    // previous the cursor already equals lastIndex.
    index = lastIndex;
    lastIndex = -1;
  }

  @Override public void set(E e) {
    if (lastIndex < 0 || lastIndex >= list.size()) {
      throw new IllegalStateException();
    }
    list.set(lastIndex, e);
  }
}
