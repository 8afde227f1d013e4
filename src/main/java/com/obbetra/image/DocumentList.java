/*
 * Presents a native-backed list of Document objects as a standard java.util.List. Only size,
 * append, positional insert and get reach native code; every other List operation is built in Java
 * from those by walking indexes. get wraps each returned handle through
 * Document.createDynamicObject, so it builds a new wrapper per call. Iteration goes through
 * IndexedIterator and subList through SubList, and both call back into this list by index. clear,
 * set and remove(int) always throw UnsupportedOperationException, and so does any removal path
 * that finds a match.
 */
package com.obbetra.image;

import com.obbetra.internal.NativeObject;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Standard Java list for {@link Document} objects that
 * delegates to native {@link Document} list implementation.
 */
public class DocumentList
  extends NativeObject
  implements List<Document>
{
  protected DocumentList(long handle)
  {
    super(handle);
  }

  public static DocumentList createDynamicObject(long handle)
  {
    return new DocumentList(handle);
  }

  /**
   * Gets its handle from newHelper, so a failed native allocation throws before any wrapper is
   * built.
   */
  public DocumentList()
  {
    this(newHelper());
  }

  /**
   * A zero handle means the native side failed: error code 0 becomes a generic RuntimeException,
   * and any other code is rethrown through throwLastRuntimeException.
   */
  private static long newHelper()
  {
    long retHandle = newNative();
    if (retHandle != 0)
    {
      return retHandle;
    }
    switch (getLastErrorCode())
    {
    case 0: throw new RuntimeException("An unexpected error occurred");
    default:
      throwLastRuntimeException();
      return 0;
    }
  }

  private static native long newNative();

  /**
   * Appends one element at a time through add, so a failure partway leaves the earlier elements
   * already added. Returns false only when the collection is empty.
   */
  @Override
  public boolean addAll(Collection<? extends Document> elements)
  {
    if (elements == null)
    {
      throw new NullPointerException("'elements'");
    }
    if (elements.isEmpty())
    {
      return false;
    }
    for (Document element : elements)
    {
      add(element);
    }
    return true;
  }

  /**
   * Post-increments index so the elements keep their order; inserting [a, b] at 2 places a at 2
   * and b at 3.
   */
  @Override
  public boolean addAll(int index, Collection<? extends Document> elements)
  {
    if (elements == null)
    {
      throw new NullPointerException("'elements'");
    }
    if (elements.isEmpty())
    {
      return false;
    }
    for (Document element : elements)
    {
      add(index++, element);
    }
    return true;
  }

  /**
   * A null argument throws instead of returning false. Each loop step fetches a fresh wrapper from
   * native code through the iterator.
   */
  @Override
  public boolean contains(Object object)
  {
    if (object == null)
    {
      throw new NullPointerException("'object'");
    }
    for (Document element : this)
    {
      if (element.equals(object))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * A null inside objects makes contains throw NullPointerException.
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
  public Iterator<Document> iterator()
  {
    return listIterator();
  }

  @Override
  public ListIterator<Document> listIterator()
  {
    return listIterator(0);
  }

  @Override
  public ListIterator<Document> listIterator(int index)
  {
    return new IndexedIterator<Document>(this, index);
  }

  /**
   * Locates the match with indexOf, then delegates to remove(int), which always throws. So this
   * returns false when the object is absent and throws when it is present.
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
   * Because remove(Object) throws on a match, this returns false only if no object is found.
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
   * Removing through the iterator ends in remove(int), so the first element not in objects throws.
   * Returns false only when every element is retained.
   */
  @Override
  public boolean retainAll(Collection<?> objects)
  {
    if (objects == null)
    {
      throw new NullPointerException("'objects'");
    }
    boolean changed = false;
    for (Iterator<Document> it = this.iterator(); it.hasNext();)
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
   * Converts the end index into a count without checking bounds; (1, 4) gives a view of three
   * elements starting at index 1.
   */
  @Override
  public List<Document> subList(int fromIndex, int toIndex)
  {
    return new SubList<Document>(this, fromIndex, toIndex - fromIndex);
  }

  /**
   * size() is re-queried from native code on every loop test.
   */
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
   * An array that is too small is replaced by a new one of the same component type and exact
   * length. A larger array gets null written just past the last element, as the List contract
   * requires.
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
    for (Document e : this)
    {
      array[i] = (T)e;
      ++i;
    }
    return array;
  }

  /**
   * -1 from native code signals failure and is turned into an exception.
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
   * Linear scan comparing obj.equals(get(index)); each step calls native size and get, and get
   * builds a new wrapper.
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

  /**
   * Passes both the element's handle and the element itself to native code; a false result is
   * rethrown as an exception, otherwise this always returns true.
   */
  @Override
  public boolean add(Document element)
  {
    if (element == null)
    {
      throw new NullPointerException("'element'");
    }
    if (!addNative(getHandle(), getHandle(element), element))
    {
      throwLastRuntimeException(false);
    }
    return true;
  }

  private native boolean addNative(
    long handle,
    long elementHandle,
    Document element
    );

  @Override
  public void add(int index, Document element)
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
    Document element
    );

  /**
   * A zero handle is not checked here; createObject turns it into an exception.
   */
  @Override
  public Document get(int index)
  {
    long handle = getNative(getHandle(), index);
    return createObject(handle);
  }

  private native long getNative(
    long handle,
    int index
    );

  @Override
  public Document remove(int index)
  {
    throw new UnsupportedOperationException("Method 'remove' is not supported by this class.");
  }

  @Override
  public Document set(int index, Document element)
  {
    throw new UnsupportedOperationException("Method 'set' is not supported by this class.");
  }

  /**
   * Treats handle 0 as a native error, then dispatches on the native type to the matching Document
   * subclass. An unrecognized type yields null.
   */
  protected Document createObject(long handle)
  {
    if (handle == 0)
    {
      throwLastRuntimeException(false);
    }
    return Document.createDynamicObject(handle);
  }

}
