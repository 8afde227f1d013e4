/*
 * Walks any List by position: index is the cursor between elements, and lastIndex is the slot
 * returned by the last next or previous, or -1 after add or remove. Every step calls list.get or
 * list.size, so it sees changes the list makes. remove puts the cursor back on the removed slot,
 * and set re-checks that lastIndex is still in range.
 */
package com.obbetra.image;

import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

class IndexedIterator<E>
  implements ListIterator<E>
{
  IndexedIterator(List<E> list, int index)
  {
    this.list = list;
    this.index = index;
    lastIndex = -1;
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
    {
      throw new NoSuchElementException();
    }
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
    {
      throw new NoSuchElementException();
    }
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
    {
      throw new IllegalStateException();
    }
    list.remove(lastIndex);
    index = lastIndex;
    lastIndex = -1;
  }

  public void set(E e)
  {
    if ((lastIndex < 0) || (lastIndex >= list.size()))
    {
      throw new IllegalStateException();
    }
    list.set(lastIndex, e);
  }

  List<E> list;
  int index;
  int lastIndex;
}
