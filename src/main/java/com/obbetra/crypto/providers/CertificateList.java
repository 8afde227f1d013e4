package com.obbetra.crypto.providers;

import com.obbetra.internal.NativeObject;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Represents a list of certificates.
 *
 */
public class CertificateList extends NativeObject implements java.util.List<Certificate> {
	/**
	 * Instantiates a new certificate list.
	 * 
	 * <p><strong>Warning:</strong> Advanced purpose. Do not invoke directly.</p>
	 * 
	 * @param handle
	 *            The handle to the underlying native representation of the object.
	 */
	protected CertificateList(long handle) {
		super(handle);
	}

	/**
	 * Creates a dynamic object.
	 * 
	 * <p><strong>Warning:</strong> Advanced purpose. Do not invoke directly.</p>
	 * 
	 * @param handle
	 *            The handle to the underlying native representation of the object.
	 * @return the new object
	 */
	public static CertificateList createDynamicObject(long handle) {
		return new CertificateList(handle);
	}

	/**
	 * add(Certificate) always throws, so this throws UnsupportedOperationException for any
	 * non-empty collection; only an empty one returns false.
	 */
	@Override
	public boolean addAll(Collection<? extends Certificate> elements) {
		if (elements == null) {
			throw new NullPointerException("'elements'");
		}
		if (elements.isEmpty()) {
			return false;
		}
		for (Certificate element : elements) {
			add(element);
		}
		return true;
	}

	@Override
	public boolean addAll(int index, Collection<? extends Certificate> elements) {
		// Inserts through the native insert, bumping index after each element so the collection
		// keeps its order: inserting [a, b] at 2 puts a at 2 and b at 3.
		if (elements == null) {
			throw new NullPointerException("'elements'");
		}
		if (elements.isEmpty()) {
			return false;
		}
		for (Certificate element : elements) {
			add(index++, element);
		}
		return true;
	}

	@Override
	public boolean contains(Object object) {
		// Null is rejected rather than answered with false, unlike the usual List contract.
		if (object == null) {
			throw new NullPointerException("'object'");
		}

		for (Certificate element : this) {
			if (element.equals(object)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean containsAll(Collection<?> objects) {
		// Each element goes through contains, so a null element throws NullPointerException.
		for (Object element : objects) {
			if (!contains(element)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isEmpty() {
		return this.size() == 0;
	}

	@Override
	public Iterator<Certificate> iterator() {
		return listIterator();
	}

	@Override
	public ListIterator<Certificate> listIterator() {
		return listIterator(0);
	}

	@Override
	public ListIterator<Certificate> listIterator(int index) {
		return new IndexedIterator<>(this, index);
	}

	/**
	 * Delegates to remove(int), which always throws, so a found element raises
	 * UnsupportedOperationException; a missing one returns false.
	 */
	@Override
	public boolean remove(Object object) {
		if (object == null) {
			throw new NullPointerException("'object'");
		}

		int index = indexOf(object);
		if (index < 0) {
			return false;
		}
		remove(index);
		return true;
	}

	@Override
	public boolean removeAll(Collection<?> objects) {
		if (objects == null) {
			throw new NullPointerException("'objects'");
		}

		boolean changed = false;
		for (Object object : objects) {
			// remove is called first so every element is attempted even after a change was seen.
			changed = remove(object) || changed;
		}
		return changed;
	}

	@Override
	public boolean retainAll(Collection<?> objects) {
		if (objects == null) {
			throw new NullPointerException("'objects'");
		}

		boolean changed = false;
		// Removal through the iterator ends in remove(int), so any element not in objects makes
		// this throw.
		Iterator<Certificate> it = iterator();
		while (it.hasNext()) {
			if (!objects.contains(it.next())) {
				it.remove();
				changed = true;
			}
		}
		return changed;
	}

	@Override
	public List<Certificate> subList(int fromIndex, int toIndex) {
		// The view stores a length, not an end index: subList(1, 4) gives start 1, size 3. Bounds
		// are not checked here.
		return new SubList<>(this, fromIndex, toIndex - fromIndex);
	}

	@Override
	public Object[] toArray() {
		Object[] array = new Object[size()];
		// size() is a native call and is re-evaluated on every pass.
		for (int index = 0; index < size(); index++) {
			array[index] = get(index);
		}
		return array;
	}

	@Override
	public <T> T[] toArray(T[] array) {
		int size = size();
		if (array.length < size) {
			@SuppressWarnings("unchecked")
			T[] newarray =
					(T[]) Array.newInstance(array.getClass().getComponentType(), size);
			array = newarray;
		}
		else if (array.length > size) {
			// Per the List contract, a null directly after the last element marks the end when the
			// given array is larger.
			array[size] = null;
		}
		int i = 0;
		for (Certificate e : this) {
			array[i] = (T) e;
			i++;
		}
		return array;
	}

	/**
	 * Gets the number of certificates in the list.
	 * 
	 * @return the size
	 */
	@Override
	public int size() {
		// The native side reports failure as -1, which is turned into an exception so callers
		// never see a negative size.
		int n = sizeNative(getHandle());
		if (n == -1) {
			throwLastRuntimeException(false);
		}
		return n;
	}

	/**
	 * Not supported by this class.
	 */
	@Override
	public void clear() {
		throw new UnsupportedOperationException("Method 'clear' is not supported by this class.");
	}

	/**
	 * Index of.
	 * 
	 * @param obj
	 *            the object to find
	 * @return the index of the object
	 */
	@Override
	public int indexOf(Object obj) {
		if (obj == null) {
			throw new NullPointerException("'obj'");
		}
		// Compares with obj.equals, so the match depends on the equality defined by the argument's
		// class.
		for (int index = 0; index < size(); index++) {
			if (obj.equals(get(index))) {
				return index;
			}
		}
		return -1;
	}

	/**
	 * Last index of.
	 * 
	 * @param obj
	 *            the object to find
	 * @return the index of the object
	 */
	@Override
	public int lastIndexOf(Object obj) {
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
	 * Not supported by this class.
	 * 
	 * @param element
	 *            the certificate.
	 * @return never returns normally
	 */
	@Override
	public boolean add(Certificate element) {
		throw new UnsupportedOperationException("Method 'add' is not supported by this class.");
	}

	/**
	 * Adds certificate to the list at the specified index.
	 * 
	 * @param index
	 *            the index to insert to.
	 * @param element
	 *            the certificate to insert.
	 */
	@Override
	public void add(int index, Certificate element) {
		if (element == null) {
			throw new NullPointerException("'element'");
		}
		// The element's handle and the object itself are both passed; a false return means the
		// native insert failed.
		if (!insertNative(getHandle(), index, getHandle(element), element)) {
			throwLastRuntimeException(false);
		}
	}

	/**
	 * Returns the certificate at the specified index.
	 * 
	 * @param index
	 *            the index to retrieve from.
	 * 
	 * @return the certificate.
	 * 
	 */
	@Override
	public Certificate get(int index) {
		long handle = getNative(getHandle(), index);
		return createObject(handle);
	}

	/**
	 * Not supported by this class.
	 * 
	 * @param index
	 *            the index.
	 * 
	 * @return never returns normally
	 * 
	 */
	@Override
	public Certificate remove(int index) {
		throw new UnsupportedOperationException("Method 'remove' is not supported by this class.");
	}

	/**
	 * Not supported by this class.
	 * 
	 * @param index
	 *            the index.
	 * @param element
	 *            the certificate.
	 * 
	 */
	@Override
	public Certificate set(int index, Certificate element) {
		throw new UnsupportedOperationException("Method 'set' is not supported by this class.");
	}

	/**
	 * A zero handle signals a native failure, such as an index out of range in get, and is turned
	 * into the last runtime exception.
	 */
	protected Certificate createObject(long handle) {
		if (handle == 0L) {
			throwLastRuntimeException(false);
		}
		return Certificate.createDynamicObject(handle);
	}

	private native int sizeNative(long handle);

	private native boolean insertNative(long handle, int index, long elementHandle,
			Certificate element);

	private native long getNative(long handle, int index);

}
