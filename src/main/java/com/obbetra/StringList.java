package com.obbetra;

import com.obbetra.internal.NativeObject;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * General-purpose, dynamically-growing list of strings.
 */
public class StringList extends NativeObject implements java.util.List<java.lang.String> {

    /**
     * Creates a dynamic type instance for a native object.
     *
     * @param handle The handle of the native object.
     */
    protected StringList(long handle) {
        // Wraps an existing native handle without creating a new native object.
        super(handle);
    }

    /**
     * Creates a dynamic type instance for a native object.
     *
     * @param handle The handle of the native object.
     */
    public static StringList createDynamicObject(long handle) {
        return new StringList(handle);
    }

    /**
     *
     * Creates an empty list.
     *
     */
    public StringList() {
        this(newHelper());
    }

    /**
     * A zero handle signals failure; error code 0 then means no error detail was recorded.
     */
    private static long newHelper() {
        long handle = newNative();
        if (handle == 0) {
            switch (NativeObject.getLastErrorCode()) {
            case 0:
                throw new RuntimeException("An unexpected error occurred");
            default:
                NativeObject.throwLastRuntimeException();
            }
        }
        return handle;
    }

    private static native long newNative();

    /**
     * Appends all the elements in the specified collection to the end of this list.
     */
    public boolean addAll(Collection<? extends String> elements) {
        // Returns false only for an empty collection; otherwise every element is appended and a
        // null element makes add throw partway through.
        if (elements == null) {
            throw new NullPointerException("'elements'");
        }
        if (elements.isEmpty()) {
            return false;
        }
        for (String element : elements) {
            add(element);
        }
        return true;
    }

    /**
     * Inserts all the elements in the specified collection to the this list in the order they are returned by the specified collection's iterator.
     */
    public boolean addAll(int index, Collection<? extends String> elements) {
        if (elements == null) {
            throw new NullPointerException("'elements'");
        }
        if (elements.isEmpty()) {
            return false;
        }
        // index is advanced after each insert, so the elements keep their order: inserting [a, b]
        // at 1 into [x, y] gives [x, a, b, y].
        for (String element : elements) {
            add(index++, element);
        }
        return true;
    }

    /**
     *
     *
     * Determines whether an element is in this list.
     *
     */
    public boolean contains(Object object) {
        // Null is rejected because the list never holds null elements; add refuses them.
        if (object == null) {
            throw new NullPointerException("'object'");
        }
        for (String element : this) {
            if (element.equals(object)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determines whether this list contains all the elements in the specified collection.
     */
    public boolean containsAll(Collection<?> objects) {
        // A null element makes contains throw rather than return false.
        for (Object element : objects) {
            if (!contains(element)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true if this collection contains no elements.
     */
    public boolean isEmpty() {
        return size() == 0;
    }

    /**
     * Returns an iterator over the elements in this collection.
     */
    public Iterator<String> iterator() {
        // Iteration is index-based, so each step calls into native code.
        return listIterator();
    }

    /**
     * Returns a ListIterator to iterate over this list.
     */
    public ListIterator<String> listIterator() {
        return listIterator(0);
    }

    /**
     * Returns a ListIterator to iterate over this list starting at the given index.
     */
    public ListIterator<String> listIterator(int index) {
        return new IndexedIterator<String>(this, index);
    }

    /**
     *
     *
     * Removes an object from this list.
     *
     */
    public boolean remove(Object object) {
        if (object == null) {
            throw new NullPointerException("'object'");
        }
        // Only the first matching occurrence is targeted; remove(int) always throws
        // UnsupportedOperationException, so a match fails here.
        int index = indexOf(object);
        if (index < 0) {
            return false;
        }
        remove(index);
        return true;
    }

    /**
     *
     * Removes all of the elements from this collection that are also contained in the specified collection.
     */
    public boolean removeAll(Collection<?> objects) {
        if (objects == null) {
            throw new NullPointerException("'objects'");
        }
        boolean changed = false;
        for (Object object : objects) {
            // remove is evaluated first so that a true result is never skipped by
            // short-circuiting.
            changed = remove(object) || changed;
        }
        return changed;
    }

    /**
     * Retains only the elements in this collection that are also contained in the specified collection.
     */
    public boolean retainAll(Collection<?> objects) {
        if (objects == null) {
            throw new NullPointerException("'objects'");
        }
        boolean changed = false;
        // Iterator removal ends in remove(int), which is unsupported, so a non-matching element
        // throws.
        Iterator<String> it = iterator();
        while (it.hasNext()) {
            if (!objects.contains(it.next())) {
                it.remove();
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Returns a view of the portion of this list between the specified fromIndex, inclusive, and toIndex, exclusive.
     */
    public List<java.lang.String> subList(int fromIndex, int toIndex) {
        // The view takes a length rather than an end index: subList(2, 5) starts at 2 with size 3.
        // The bounds are not checked here.
        return new SubList<String>(this, fromIndex, toIndex - fromIndex);
    }

    /**
     *
     * Returns an array containing all of the elements in this collection.
     *
     */
    public Object[] toArray() {
        Object[] array = new Object[size()];
        // size() is called again on every pass, so each step reaches native code.
        for (int index = 0; index < size(); ++index) {
            array[index] = get(index);
        }
        return array;
    }

    /**
     *
     * Returns an array containing all of the elements in this collection; the runtime type of the returned array is that of the specified array.
     *
     */
    public <T> T[] toArray(T[] array) {
        int size = size();
        // A too-small array is replaced with a new one of the same component type; a larger one
        // gets null right after the last element, as the List contract requires.
        if (array.length < size) {
            array = (T[]) Array.newInstance(array.getClass().getComponentType(), size);
        } else if (array.length > size) {
            array[size] = null;
        }
        int i = 0;
        for (String e : this) {
            array[i] = (T) e;
            ++i;
        }
        return array;
    }

    /**
     *
     * Returns the number of elements in this list.
     *
     */
    public int size() {
        // -1 is the native error marker, never a real size.
        int n = sizeNative(getHandle());
        if (n == -1) {
            throwLastRuntimeException(false);
        }
        return n;
    }

    private native int sizeNative(long handle);

    /**
     * Not supported for this class.
     */
    public void clear() {
        // clear, remove(int) and set always throw UnsupportedOperationException, so the list can
        // only grow.
        throw new UnsupportedOperationException("Method 'clear' is not supported by this class.");
    }

    /**
     *
     * Returns the index in this list of the first occurrence of the specified object, or -1 if the list does not contain it.
     *
     */
    public int indexOf(Object obj) {
        if (obj == null) {
            throw new NullPointerException("'obj'");
        }
        // Searches from the front, calling get for each index until a match is found.
        for (int index = 0; index < size(); ++index) {
            if (obj.equals(get(index))) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns the index in this list of the last occurrence of the specified object, or -1 if the list does not contain it.
     */
    public int lastIndexOf(Object obj) {
        if (obj == null) {
            throw new NullPointerException("'obj'");
        }
        for (int index = size() - 1; index >= 0; --index) {
            if (obj.equals(get(index))) {
                return index;
            }
        }
        return -1;
    }

    /**
     *
     * Inserts an element into this list at the specified index.
     *
     */
    public void add(int index, String element) {
        // Null is rejected before the native insert; index bounds are left to native code.
        if (element == null) {
            throw new NullPointerException("'element'");
        }
        if (!insertNative(getHandle(), index, element)) {
            throwLastRuntimeException(false);
        }
    }

    private native boolean insertNative(long handle, int index, String element);

    /**
     * Appends an element to the end of this list.
     */
    public boolean add(String element) {
        if (element == null) {
            throw new NullPointerException("'element'");
        }
        if (!addNative(getHandle(), element)) {
            throwLastRuntimeException(false);
        }
        return true;
    }

    private native boolean addNative(long handle, String element);

    /**
     *
     * Returns the element at the specified position in this list.
     *
     */
    public String get(int index) {
        // A null result is the error marker, because stored elements are never null.
        String retVal = getNative(getHandle(), index);
        if (retVal == null) {
            throwLastRuntimeException(false);
        }
        return retVal;
    }

    private native String getNative(long handle, int index);

    /**
     * Not supported for this class.
     */
    public String remove(int index) {
        throw new UnsupportedOperationException("Method 'remove' is not supported by this class.");
    }

    /**
     * Not supported for this class.
     */
    public String set(int index, String element) {
        throw new UnsupportedOperationException("Method 'set' is not supported by this class.");
    }

}
