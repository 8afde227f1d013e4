/*
 * Presents a slice of a parent list by adding a fixed start offset to every index and keeping its
 * own length, which add and remove update so the slice follows edits made through it.
 */
package com.obbetra;

import java.util.AbstractList;
import java.util.List;

class SubList<E> extends AbstractList<E> {

    private List<E> parent;
    private int startIndex;
    private int size;

    SubList(List<E> parent, int startIndex, int size) {
        this.parent = parent;
        this.startIndex = startIndex;
        this.size = size;
    }

    public E get(int index) {
        // With startIndex 2 and size 3, index 0 reads parent item 2 and index 3 is rejected.
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException();
        } else {
            return parent.get(index + startIndex);
        }
    }

    public int size() {
        return size;
    }

    public void add(int index, E element) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException();
        } else {
            parent.add(index + startIndex, element);
            ++size;
        }
    }

    public E remove(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException();
        } else {
            E element = parent.remove(index + startIndex);
            --size;
            return element;
        }
    }
}
