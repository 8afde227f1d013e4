/*
 * Presents a native-backed list of Page objects, such as the one MultiPageDocument.getPages
 * returns, as a java.util.List. Only size, positional insert and get reach native code; the rest
 * is built in Java by walking indexes and wrapping each handle through Page.createDynamicObject.
 * Iteration and sublists go through IndexedIterator and SubList, which call back here by index.
 * Appending, clear, set and remove(int) always throw UnsupportedOperationException, so only
 * insertion at an index can grow the list.
 */
package com.obbetra.image;

import com.obbetra.internal.NativeObject;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Standard Java list for {@link Page} objects that
 * delegates to native {@link Page} list implementation.
 */
public class PageList
  extends NativeObject
  implements List<Page>
{
  protected PageList(long handle)
  {
    super(handle);
  }

  public static PageList createDynamicObject(long handle)
  {
    return new PageList(handle);
  }

  /**
   * Each element goes through add(Page), which always throws, so any non-empty collection fails on
   * its first element and only an empty one returns false.
   */
  @Override
  public boolean addAll(Collection<? extends Page> elements)
  {
    if (elements == null)
    {
      throw new NullPointerException("'elements'");
    }
    if (elements.isEmpty())
    {
      return false;
    }
    for (Page element : elements)
    {
      add(element);
    }
    return true;
  }

  /**
   * Inserts through add(int, Page) at consecutive indexes, keeping the collection's order; a
   * failure partway leaves the earlier pages inserted.
   */
  @Override
  public boolean addAll(int index, Collection<? extends Page> elements)
  {
    if (elements == null)
    {
      throw new NullPointerException("'elements'");
    }
    if (elements.isEmpty())
    {
      return false;
    }
    for (Page element : elements)
    {
      add(index++, element);
    }
    return true;
  }

  /**
   * A null argument throws rather than returning false; each step fetches a new Page wrapper.
   */
  @Override
  public boolean contains(Object object)
  {
    if (object == null)
    {
      throw new NullPointerException("'object'");
    }
    for (Page element : this)
    {
      if (element.equals(object))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * A null element in objects throws through contains.
   */
  @Override
  public boolean containsAll(Collection<?> objects)
  {
    for (Object element : objects)
    {
      if (!contains(element))
      {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean isEmpty()
  {
    return size() == 0;
  }

  @Override
  public Iterator<Page> iterator()
  {
    return listIterator();
  }

  @Override
  public ListIterator<Page> listIterator()
  {
    return listIterator(0);
  }

  @Override
  public ListIterator<Page> listIterator(int index)
  {
    return new IndexedIterator<Page>(this, index);
  }

  /**
   * Finds the position with indexOf and then calls remove(int), which always throws, so this
   * returns false only when the page is absent.
   */
  @Override
  public boolean remove(Object object)
  {
    if (object == null)
    {
      throw new NullPointerException("'object'");
    }
    int index = indexOf(object);
    if (index < 0)
    {
      return false;
    }
    remove(index);
    return true;
  }

  /**
   * Since remove(Object) throws on a match, this returns false only when nothing matches.
   */
  @Override
  public boolean removeAll(Collection<?> objects)
  {
    if (objects == null)
    {
      throw new NullPointerException("'objects'");
    }
    boolean changed = false;
    for (Object object : objects)
    {
      changed |= remove(object);
    }
    return changed;
  }

  /**
   * The iterator's remove calls remove(int), so the first page not in objects throws.
   */
  @Override
  public boolean retainAll(Collection<?> objects)
  {
    if (objects == null)
    {
      throw new NullPointerException("'objects'");
    }
    boolean changed = false;
    for (Iterator<Page> it = this.iterator(); it.hasNext();)
    {
      if (!objects.contains(it.next()))
      {
        it.remove();
        changed = true;
      }
    }
    return changed;
  }

  /**
   * Passes a count rather than an end index; (0, 2) gives a two-page view, with no bounds check
   * here.
   */
  @Override
  public List<Page> subList(int fromIndex, int toIndex)
  {
    return new SubList<Page>(this, fromIndex, toIndex - fromIndex);
  }

  @Override
  public Object[] toArray()
  {
    Object[] array = new Object[size()];
    for (int index = 0; index < size(); ++index)
    {
      array[index] = get(index);
    }
    return array;
  }

  /**
   * A short array is replaced by one of the same component type sized exactly. A longer one gets
   * null at index size to mark the end.
   */
  @SuppressWarnings("unchecked")
  @Override
  public <T> T[] toArray(T[] array)
  {
    int size = size();
    if (array.length < size)
    {
      array = (T[])Array.newInstance(array.getClass().getComponentType(), size);
    }
    else if (array.length > size)
    {
      array[size] = null;
    }
    int i = 0;
    for (Page e : this)
    {
      array[i] = (T)e;
      ++i;
    }
    return array;
  }

  /**
   * -1 from native code marks failure and is rethrown.
   */
  @Override
  public int size()
  {
    int n = sizeNative(getHandle());
    if (n == -1)
    {
      throwLastRuntimeException(false);
    }
    return n;
  }

  private native int sizeNative(
    long handle
    );

  @Override
  public void clear()
  {
    throw new UnsupportedOperationException("Method 'clear' is not supported by this class.");
  }

  /**
   * Each iteration calls native size and get and compares with obj.equals.
   */
  @Override
  public int indexOf(Object obj)
  {
    if (obj == null)
    {
      throw new NullPointerException("'obj'");
    }
    for (int index = 0; index < size(); ++index)
    {
      if (obj.equals(get(index)))
      {
        return index;
      }
    }
    return -1;
  }

  @Override
  public int lastIndexOf(Object obj)
  {
    if (obj == null)
    {
      throw new NullPointerException("'obj'");
    }
    for (int index = size() - 1; index >= 0; --index)
    {
      if (obj.equals(get(index)))
      {
        return index;
      }
    }
    return -1;
  }

  @Override
  public boolean add(Page element)
  {
    throw new UnsupportedOperationException("Method 'add' is not supported by this class.");
  }

  /**
   * Hands native code both the page handle and the Page object; a false result becomes an
   * exception.
   */
  @Override
  public void add(int index, Page element)
  {
    if (element == null)
    {
      throw new NullPointerException("'element'");
    }
    if (!insertNative(getHandle(), index, getHandle(element), element))
    {
      throwLastRuntimeException(false);
    }
  }

  private native boolean insertNative(
    long handle,
    int index,
    long elementHandle,
    Page element
    );

  @Override
  public Page get(int index)
  {
    long handle = getNative(getHandle(), index);
    return createObject(handle);
  }

  private native long getNative(
    long handle,
    int index
    );

  @Override
  public Page remove(int index)
  {
    throw new UnsupportedOperationException("Method 'remove' is not supported by this class.");
  }

  @Override
  public Page set(int index, Page element)
  {
    throw new UnsupportedOperationException("Method 'set' is not supported by this class.");
  }

  /**
   * A zero handle is turned into the last native error before a Page is wrapped.
   */
  protected Page createObject(long handle)
  {
    if (handle == 0)
    {
      throwLastRuntimeException(false);
    }
    return Page.createDynamicObject(handle);
  }

}
