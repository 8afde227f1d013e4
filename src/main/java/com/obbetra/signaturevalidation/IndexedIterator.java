/*
 * Walks a list by position, asking the list for size() and get() at every step rather than
 * caching, so it always sees the list's current contents. lastIndex holds the position last
 * returned by next() or previous() so that remove() and set() know where to act; add() and
 * remove() reset it to -1, so a second remove() throws.
 */
package com.obbetra.signaturevalidation;

import java.util.List;

class IndexedIterator<E> implements java.util.ListIterator<E>
{
	List<E> list;
	int index;
	int lastIndex;
	IndexedIterator(List<E> list, int index)
	{
		this.list = list;
		this.index = index;
		this.lastIndex = -1;
	}
	public void add(E e)
	{
		list.add(index++, e);
		lastIndex = -1;
	}
	public boolean hasNext()
	{
		return index < list.size();
	}
	public boolean hasPrevious()
	{
		return index > 0;
	}
	public E next()
	{
		if (!hasNext())
			throw new java.util.NoSuchElementException();
		lastIndex = index++;
		return list.get(lastIndex);
	}
	public int nextIndex()
	{
		return index;
	}
	public E previous()
	{
		if (!hasPrevious())
			throw new java.util.NoSuchElementException();
		lastIndex = --index;
		return list.get(lastIndex);
	}
	public int previousIndex()
	{
		return index - 1;
	}
	public void remove()
	{
		if (lastIndex < 0)
			throw new IllegalStateException();
		list.remove(lastIndex);
		// Later elements shift down one after removal, so the cursor moves to the removed slot:
		// after next() this steps back one, after previous() index stays the same.
		index = lastIndex;
		lastIndex = -1;
	}
	public void set(E e)
	{
		if (lastIndex < 0 || lastIndex >= list.size())
			throw new IllegalStateException();
		list.set(lastIndex, e);
	}
}
