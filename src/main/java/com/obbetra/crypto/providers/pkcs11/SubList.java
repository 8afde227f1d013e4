/*
 * Shows a window of a parent list that starts at startIndex, mapping each index by adding
 * startIndex to it.
 */
package com.obbetra.crypto.providers.pkcs11;

import java.util.AbstractList;
import java.util.List;

class SubList<E> extends AbstractList<E>
{
	private List<E> parent;
	private int startIndex;
	/**
	 * Kept here and changed only by add and remove through this view.
	 */
	private int size;

	SubList(List<E> parent, int startIndex, int size)
	{
		this.parent = parent;
		this.startIndex = startIndex;
		this.size = size;
	}

	@Override
	public E get(int index)
	{
		if (index < 0 || index >= size)
			throw new IndexOutOfBoundsException();
		return parent.get(index + startIndex);
	}

	@Override
	public int size()
	{
		return size;
	}

	@Override
	public void add(int index, E element)
	{
		// index may equal size so that an element can be appended at the window's end; for
		// example, with startIndex 2 and size 3, add(3, x) inserts at parent index 5.
		if (index < 0 || index > size)
			throw new IndexOutOfBoundsException();
		parent.add(index + startIndex, element);
		size++;
	}

	@Override
	public E remove(int index)
	{
		if (index < 0 || index >= size)
			throw new IndexOutOfBoundsException();
		E element = parent.remove(index + startIndex);
		size--;
		return element;
	}
}
