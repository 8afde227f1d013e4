/*
 * Exposes a native list of signature fields as a java.util.List. size, get and indexed insertion
 * go through native calls on the handle, and every other query is built on top of them. Iteration
 * uses IndexedIterator over this list, so it calls get and size repeatedly. Appending, clear, set
 * and index removal throw UnsupportedOperationException, and the bulk and object-based changes
 * route into those single-element methods.
 */
package com.obbetra.pdf;

import com.obbetra.internal.NativeObject;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A list of document {@link SignatureField}s.
 */
public class SignatureFieldList extends NativeObject implements List<SignatureField> {
  protected SignatureFieldList(long handle) {
    super(handle);
  }

  public static SignatureFieldList createDynamicObject(long handle) {
    return new SignatureFieldList(handle);
  }

  @Override public boolean addAll(Collection<? extends SignatureField> elements) {
    if (elements == null) {
      throw new NullPointerException("'elements'");
    }

    if (elements.isEmpty()) {
      return false;
    }

    // Each element goes through the single-element add. The empty case above returns false without
    // calling it.
    for (SignatureField element : elements) {
      add(element);
    }
    return true;
  }

  @Override public boolean addAll(int index, Collection<? extends SignatureField> elements) {
    if (elements == null) {
      throw new NullPointerException("'elements'");
    }

    if (elements.isEmpty()) {
      return false;
    }

    for (SignatureField element : elements) {
      // Incrementing index keeps the inserted elements in collection order, e.g. inserting A and B
      // at 2 places A at 2 and B at 3.
      add(index++, element);
    }
    return true;
  }

  @Override public boolean contains(Object object) {
    if (object == null) {
      throw new NullPointerException("'object'");
    }

    // Matching relies on SignatureField.equals against the objects that get returns.
    for (SignatureField element : this) {
      if (element.equals(object)) {
        return true;
      }
    }

    return false;
  }

  @Override public boolean containsAll(Collection<?> objects) {
    for (Object element : objects) {
      if (!contains(element)) {
        return false;
      }
    }

    return true;
  }

  @Override public boolean isEmpty() {
    return size() == 0;
  }

  @Override public Iterator<SignatureField> iterator() {
    return listIterator();
  }

  @Override public ListIterator<SignatureField> listIterator() {
    return listIterator(0);
  }

  @Override public ListIterator<SignatureField> listIterator(int index) {
    return new IndexedIterator<SignatureField>(this, index);
  }

  @Override public boolean remove(Object object) {
    if (object == null) {
      throw new NullPointerException("'object'");
    }

    int index = indexOf(object);
    if (index < 0) {
      return false;
    }

    // Removal is delegated to remove(int) at the first matching index.
    remove(index);
    return true;
  }

  @Override public boolean removeAll(Collection<?> objects) {
    if (objects == null) {
      throw new NullPointerException("'objects'");
    }

    boolean changed = false;
    for (Object object : objects) {
      // remove runs before the ||, so it is called for every object even after a change was
      // recorded.
      changed = remove(object) || changed;
    }

    return changed;
  }

  @Override public boolean retainAll(Collection<?> objects) {
    if (objects == null) {
      throw new NullPointerException("'objects'");
    }

    boolean changed = false;
    Iterator<SignatureField> it = iterator();
    while (it.hasNext()) {
      if (!objects.contains(it.next())) {
        // Goes through IndexedIterator.remove, which calls remove(int) on this list and steps the
        // cursor back so no element is skipped.
        it.remove();
        changed = true;
      }
    }

    return changed;
  }

  @Override public List<SignatureField> subList(int fromIndex, int toIndex) {
    // The second argument is a length, e.g. subList(2, 5) gives a view starting at 2 with size 3.
    // Indexes are not checked here.
    return new SubList<SignatureField>(this, fromIndex, toIndex - fromIndex);
  }

  @Override public Object[] toArray() {
    Object[] array = new Object[size()];
    for (int index = 0; index < size(); index++) {
      array[index] = get(index);
    }

    return array;
  }

  @SuppressWarnings("unchecked")
  @Override public <T> T[] toArray(T[] array) {
    int size = size();
    if (array.length < size) {
      // If the array is too small, a new array of the same component type and exact size is made,
      // e.g. an empty SignatureField[] grows to length size.
      array = (T[])Array.newInstance(array.getClass().getComponentType(), size);
    } else if (array.length > size) {
      // If the array is larger, the slot right after the last element is nulled, e.g. length 5
      // with size 3 sets index 3 to null.
      array[size] = null;
    }

    int i = 0;
    for (SignatureField e : this) {
      array[i] = (T)e;
      i++;
    }

    return array;
  }

  @Override public int size() {
    int n = sizeNative(getHandle());

    // -1 is the native error signal, and any other value is returned as the count.
    if (n == -1) {
      // Native error
      throwLastRuntimeException(false);
    }

    return n;
  }

  private native int sizeNative(long handle);

  @Override public void clear() {
    throw new UnsupportedOperationException("Method 'clear' is not supported by this class.");
  }

  @Override public int indexOf(Object obj) {
    if (obj == null) {
      throw new NullPointerException("'obj'");
    }

    // The loop bound calls size() again on each pass, so each step makes a native call besides
    // get.
    for (int index = 0; index < size(); index++) {
      if (obj.equals(get(index))) {
        return index;
      }
    }

    return -1;
  }

  @Override public int lastIndexOf(Object obj) {
    if (obj == null) {
      throw new NullPointerException("'obj'");
    }

    for (int index = size() - 1; index >= 0; index--) {
      if (obj.equals(get(index))) {
        return index;
      }
    }

    return -1;
  }

  /**
   * Appending is not supported; use {@link #add(int, SignatureField)}.
   */
  @Override public boolean add(SignatureField element) {
    throw new UnsupportedOperationException("Method 'add' is not supported by this class.");
  }

  /**
   * Inserts a signature field object in the list.
   *
   * @param index index of the position to insert at
   * @param element signature field to be inserted
   *
   * @exception NullPointerException if <code>element</code> is null
   */
  @Override public void add(int index, SignatureField element) {
    if (element == null) {
      throw new NullPointerException("'element'");
    }

    // The native insert receives both the element's handle and the element itself. A false result
    // means the native side rejected it.
    if (!insertNative(getHandle(), index, getHandle(element), element)) {
      throwLastRuntimeException(false);
    }
  }

  private native boolean insertNative(long handle, int index, long elementHandle, SignatureField element);

  /**
   * Returns the element at the given position.
   *
   * @param index zero-based index of the element to retrieve
   *
   * @see List#get(int index)
   */
  @Override public SignatureField get(int index) {
    // The index is not checked here. createObject turns a zero handle into the last native error.
    long handle = getNative(
      getHandle(),
      index);

    return createObject(handle);
  }

  private native long getNative(long handle, int index);

  @Override public SignatureField remove(int index) {
    throw new UnsupportedOperationException("Method 'remove' is not supported by this class.");
  }

  @Override public SignatureField set(int index, SignatureField element) {
    throw new UnsupportedOperationException("Method 'set' is not supported by this class.");
  }

  protected SignatureField createObject(long handle) {
    if (handle == 0) {
      throwLastRuntimeException(false);
    }

    return SignatureField.createDynamicObject(handle);
  }
}
