package com.obbetra.image;

import com.obbetra.internal.NativeObject;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * List view over a native document list. Reads go through the handle on every call and nothing is
 * cached, so size() and get() query native state each time.
 */
public class DocumentList extends NativeObject implements List<Document> {
    protected DocumentList(long handle) {
        super(handle);
    }

    public static DocumentList createDynamicObject(long handle) {
        return new DocumentList(handle);
    }

    /**
     * Initializes a new instance of the <c>DocumentList</c> class.
     */
    public DocumentList() {
        this(newHelper());
    }

    /**
     * Follows the same zero-handle rule as the other native wrappers: a zero handle with error
     * code 0 still raises an exception.
     */
    private static long newHelper() {
        long handle = newNative();
        if (handle == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
        return handle;
    }

    private static native long newNative();

    @Override
    public boolean addAll(Collection<? extends Document> c) {
        if (c == null) {
            throw new NullPointerException("'elements'");
        }
        // An empty collection reports no change, as List.addAll requires; otherwise elements are
        // added one by one, and a failure part-way leaves the earlier ones added.
        if (c.isEmpty()) {
            return false;
        }
        for (Document element : c) {
            add(element);
        }
        return true;
    }

    @Override
    public boolean addAll(int index, Collection<? extends Document> c) {
        if (c == null) {
            throw new NullPointerException("'elements'");
        }
        if (c.isEmpty()) {
            return false;
        }
        // The index advances after each insert so elements keep their collection order; for
        // example, inserting [a, b] at 2 places a at 2 and b at 3.
        for (Document element : c) {
            add(index++, element);
        }
        return true;
    }

    @Override
    public boolean contains(Object o) {
        // Null is rejected instead of answering false, because the list never stores null
        // elements.
        if (o == null) {
            throw new java.lang.NullPointerException("'object'");
        }
        for (Document value : this) {
            if (value.equals(o)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        for (Object value : c) {
            if (!this.contains(value)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public Iterator<Document> iterator() {
        return listIterator();
    }

    @Override
    public ListIterator<Document> listIterator() {
        return listIterator(0);
    }

    @Override
    public ListIterator<Document> listIterator(int index) {
        // Every iterator goes through the generic indexed iterator built on get and size; no
        // native cursor is involved.
        return new IndexedIterator<>(this, index);
    }

    /**
     * Removal by object resolves to remove(int), which always throws, so a match ends in
     * UnsupportedOperationException; false is returned only when nothing matches.
     */
    @Override
    public boolean remove(Object o) {
        if (o == null) {
            throw new NullPointerException("'object'");
        }
        int index = indexOf(o);
        if (index < 0) {
            return false;
        }
        remove(index);
        return true;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        if (c == null) {
            throw new NullPointerException("'objects'");
        }
        boolean removedSomething = false;
        for (Object element : c) {
            boolean removed = remove(element);
            removedSomething = removed || removedSomething;
        }
        return removedSomething;
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        if (c == null) {
            throw new NullPointerException("'objects'");
        }
        boolean removedSomething = false;
        // Calling it.remove() on a non-retained element likely fails in the same way, since it
        // presumably relies on the unsupported remove(int).
        for (final Iterator<Document> it = iterator(); it.hasNext(); ) {
            Document value = it.next();
            if (!c.contains(value)) {
                it.remove();
                removedSomething = true;
            }
        }
        return removedSomething;
    }

    @Override
    public List<Document> subList(int fromIndex, int toIndex) {
        // SubList takes a start and a length rather than an end index; for example, subList(2, 5)
        // passes 2 and 3.
        return new SubList<Document>(this, fromIndex, toIndex - fromIndex);
    }

    @Override
    public Object[] toArray() {
        Object[] array = new Object[size()];
        // size() is re-queried from native code on each loop test.
        for (int i = 0; i < size(); ++i) {
            array[i] = get(i);
        }
        return array;
    }

    @Override
    public <T> T[] toArray(T[] a) {
        int size = size();
        // A too-small array is replaced by a new one of the same component type. A larger array
        // gets a null marker right after the last element, as the List contract requires.
        if (a.length < size) {
            @SuppressWarnings("unchecked")
            T[] newA = (T[]) Array.newInstance(a.getClass().getComponentType(), size);
            a = newA;
        } else if (a.length > size) {
            a[size] = null;
        }
        int i = 0;
        for (Document o : this) {
            @SuppressWarnings("unchecked")
            T value = (T) o;
            a[i] = value;
            i++;
        }
        return a;
    }

    @Override
    public int size() {
        int size = sizeNative(getHandle());
        // The native side signals failure with -1, which is never a valid size.
        if (size == -1L) {
            throwLastRuntimeException(false);
        }
        return size;
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("Method 'clear' is not supported by this class.");
    }


    @Override
    public int indexOf(Object obj) {
        if (obj == null) {
            throw new NullPointerException("'obj'");
        }
        // Search relies on Document.equals, because get() builds a fresh wrapper on each call and
        // identity comparison would never match.
        for (int i = 0; i < size(); i++) {
            if (obj.equals(get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int lastIndexOf(Object obj) {
        if (obj == null) {
            throw new NullPointerException("'obj'");
        }
        for (int i = size() - 1; i >= 0; i--) {
            if (obj.equals(get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean add(Document element) {
        if (element == null) {
            throw new NullPointerException("'element'");
        }
        // The Document object is passed along with its handle.
        boolean success = addNative(getHandle(), getHandle(element), element);
        if (!success) {
            throwLastRuntimeException(false);
        }
        return true;
    }

    @Override
    public void add(int index, Document element) {
        if (element == null) {
            throw new NullPointerException("'element'");
        }
        boolean success = insertNative(getHandle(), index, getHandle(element), element);
        if (!success) {
            throwLastRuntimeException(false);
        }
    }

    @Override
    public Document get(int index) {
        // A zero native result is turned into an exception in createObject, so get never returns
        // null; an out-of-range index is reported through that same path.
        return createObject(getNative(getHandle(), index));
    }

    @Override
    public Document remove(int index) {
        throw new UnsupportedOperationException("Method 'remove' is not supported by this class.");
    }

    @Override
    public Document set(int index, Document element) {
        throw new UnsupportedOperationException("Method 'set' is not supported by this class.");
    }

    protected Document createObject(long obj) {
        if (obj == 0) {
            throwLastRuntimeException(false);
        }
        return Document.createDynamicObject(obj);
    }

    private native int sizeNative(long handle);

    private native boolean addNative(long handle, long elementHandle, Document element);

    private native boolean insertNative(long handle, int index, long elementHandle, Document element);

    private native long getNative(long handle, int index);
}
