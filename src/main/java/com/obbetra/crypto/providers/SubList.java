/*
 * A view over a window of a parent list that shifts every index by startIndex and keeps its own
 * size, which add and remove update.
 */
package com.obbetra.crypto.providers;

import java.util.AbstractList;
import java.util.List;

/**
 * Class implements subviews on a List.
 */
class SubList<E> extends AbstractList<E> {
	private List<E> parent;
	private int startIndex;
	private int size;

	SubList(List<E> parent, int startIndex, int size) {
		this.parent = parent;
		this.startIndex = startIndex;
		this.size = size;
	}

	@Override
	public E get(int index) {
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException();
		}
		return parent.get(index + startIndex);
	}

	@Override
	public int size() {
		return size;
	}

	@Override
	public void add(int index, E element) {
		// An index equal to size is allowed and appends at the end of the window; with startIndex
		// 2 and size 3, add(3, e) inserts at parent index 5.
		if (index < 0 || index > size) {
			throw new IndexOutOfBoundsException();
		}
		parent.add(index + startIndex, element);
		size++;
	}

	@Override
	public E remove(int index) {
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException();
		}
		E element = parent.remove(index + startIndex);
		size--;
		return element;
	}
}
