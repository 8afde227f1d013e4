/*
 * Presents a window of a parent list that begins at startIndex, adding that offset to each index
 * and checking bounds against its own size field. That field changes only through add and remove
 * on this view, so inserts or removals made directly on the parent are not reflected in it.
 */
package com.obbetra.signaturevalidation;

import java.util.List;

class SubList<E> extends java.util.AbstractList<E>
{
	private List<E> parent;
	private int startIndex;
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
	public void add(int index, E element)
	{
		// index may equal size so that an element can be appended at the end of the window; with
		// startIndex 2 and size 3, add(3, e) inserts at parent position 5.
		if (index < 0 || index > size)
			throw new IndexOutOfBoundsException();
		parent.add(index + startIndex, element);
		++size;
	}
	@Override
	public E remove(int index)
	{
		if (index < 0 || index >= size)
			throw new IndexOutOfBoundsException();
		E element = parent.remove(index + startIndex);
		--size;
		return element;
	}
}
