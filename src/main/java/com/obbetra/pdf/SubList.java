/*
 * Presents a window of a parent list that begins at startIndex, shifting each index by that
 * offset. AbstractList builds iteration and searching on get and size.
 */
package com.obbetra.pdf;

import java.util.AbstractList;
import java.util.List;

class SubList<E> extends AbstractList<E> {
  private List<E> parent;
  private int startIndex;
  /**
   * Counted locally and changed only by add and remove through this view, e.g. an add here raises
   * it from 3 to 4.
   */
  private int size;

  SubList(List<E> parent, int startIndex, int size) {
    this.parent = parent;
    this.startIndex = startIndex;
    this.size = size;
  }

  @Override public E get(int index) {
    if (index < 0 || index >= size) {
      throw new IndexOutOfBoundsException();
    }
    return parent.get(index + startIndex);
  }

  @Override public int size() {
    return size;
  }

  @Override public void add(int index, E element) {
    if (index < 0 || index > size) {
      throw new IndexOutOfBoundsException();
    }
    parent.add(index + startIndex, element);
    size++;
  }

  @Override public E remove(int index) {
    if (index < 0 || index >= size) {
      throw new IndexOutOfBoundsException();
    }
    E element = parent.remove(index + startIndex);
    size--;
    return element;
  }
}
