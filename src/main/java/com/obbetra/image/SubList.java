/*
 * Views a window of a parent list: get, add and remove check the index against the view's own
 * size, then add startIndex; with start 2, get(0) reads parent index 2. add and remove adjust
 * size, while changes made directly on the parent are not reflected.
 */
package com.obbetra.image;

import java.util.AbstractList;
import java.util.List;

class SubList<E>
  extends AbstractList<E>
{
  SubList(List<E> parent, int startIndex, int size)
  {
    this.parent = parent;
    this.startIndex = startIndex;
    this.size = size;
  }

  @Override
  public E get(int index)
  {
    if ((index < 0) || (index >= size))
    {
      throw new IndexOutOfBoundsException();
    }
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
    if ((index < 0) || (index > size))
    {
      throw new IndexOutOfBoundsException();
    }
    parent.add(index + startIndex, element);
    ++size;
  }

  @Override
  public E remove(int index)
  {
    if ((index < 0) || (index >= size))
    {
      throw new IndexOutOfBoundsException();
    }
    E element = parent.remove(index + startIndex);
    --size;
    return element;
  }

  private List<E> parent;
  private int startIndex;
  private int size;
}
