/*
 * Walks a List by position, using only its get, size, add, remove and set methods, so a list
 * backed by native handles can offer iteration without keeping its own copy of the elements.
 */
package com.obbetra.crypto.providers.pkcs11;

import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

class IndexedIterator<E> implements ListIterator<E>
{
	List<E>	list;
	int		index;
	/**
	 * -1 means there is nothing to remove or set: either nothing has been returned yet, or add or
	 * remove has run since then.
	 */
	int		lastIndex;

	IndexedIterator(List<E> list, int index)
	{
		this.list = list;
		this.index = index;
		lastIndex = -1;
	}

	@Override
	public void add(E e)
	{
		list.add(index++, e);
		lastIndex = -1;
	}

	@Override
	public boolean hasNext()
	{
		return index < list.size();
	}

	@Override
	public boolean hasPrevious()
	{
		return index > 0;
	}

	@Override
	public E next()
	{
		if (!hasNext())
			throw new NoSuchElementException();
		lastIndex = index++;
		return list.get(lastIndex);
	}

	@Override
	public int nextIndex()
	{
		return index;
	}

	@Override
	public E previous()
	{
		if (!hasPrevious())
			throw new NoSuchElementException();
		lastIndex = --index;
		return list.get(lastIndex);
	}

	@Override
	public int previousIndex()
	{
		return index - 1;
	}

	@Override
	public void remove()
	{
		if (lastIndex < 0)
			throw new IllegalStateException();
		list.remove(lastIndex);
		// The removed slot now holds the following element, so the cursor moves back onto it;
		// after next() this undoes the increment.
		index = lastIndex;
		lastIndex = -1;
	}

	@Override
	public void set(E e)
	{
		if (lastIndex < 0 || lastIndex >= list.size())
			throw new IllegalStateException();
		list.set(lastIndex, e);
	}
}
