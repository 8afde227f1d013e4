package com.obbetra.signaturevalidation;

import com.obbetra.internal.NativeObject;

import java.util.List;

/** 
  A list of certificates. If this list is not complete ( IsComplete=false ), the AIA (Authority Information Access) extension has
  to be used to gather the missing certificates. 
*/
public class CertificateChain extends NativeObject implements List<Certificate>
{
	/**
	 * Wraps an existing native handle; the wrapper does not create the list.
	 */
	protected CertificateChain(long handle)
	{
		super(handle);
	}
	/**
	  Creates the object that wraps the given native handle.
	  @param handle The handle of the source object
	*/
	public static CertificateChain createDynamicObject(long handle)
	{
		return new CertificateChain(handle);
	}
	/** 
	  Indicates if this list is complete. If this list is not complete the Authority Information Access shall be followed
	  to get the missing certificates.
	*/
	public boolean getIsComplete()
	{
		// A false result is also a real "not complete" answer, so it becomes an exception only
		// when the last error code is nonzero.
		boolean retVal = getIsCompleteNative(getHandle());
		if (!retVal)
		{
			switch (getLastErrorCode())
			{
			case 0:
				break;
			default:
				throwLastRuntimeException();
			}
		}
		return retVal;
	}
	private native boolean getIsCompleteNative(long handle);
	@Override
	public boolean addAll(java.util.Collection<? extends Certificate> elements)
	{
		if (elements == null)
			throw new NullPointerException("'elements'");
		// An empty collection returns false and leaves the native list untouched, matching the
		// List.addAll result.
		if (elements.isEmpty())
			return false;
		for (Certificate element : elements)
			add(element);
		return true;
	}
	@Override
	public boolean addAll(int index, java.util.Collection<? extends Certificate> elements)
	{
		if (elements == null)
			throw new NullPointerException("'elements'");
		if (elements.isEmpty())
			return false;
		// The index advances after each insert so the inserted elements keep their order;
		// inserting [a, b] at 2 puts a at 2 and b at 3.
		for (Certificate element : elements)
			add(index++, element);
		return true;
	}
	@Override
	public boolean contains(Object object)
	{
		if (object == null)
			throw new NullPointerException("'object'");
		// Matching relies on Certificate.equals, with one native get per element visited.
		for (Certificate element : this)
			if (element.equals(object))
				return true;
		return false;
	}
	@Override
	public boolean containsAll(java.util.Collection<?> objects)
	{
		// A null collection or a null element throws NullPointerException, the second through
		// contains.
		for (Object element : objects)
			if (!contains(element))
				return false;
		return true;
	}
	@Override
	public boolean isEmpty()
	{
		return size() == 0;
	}
	@Override
	public java.util.Iterator<Certificate> iterator()
	{
		return listIterator();
	}
	@Override
	public java.util.ListIterator<Certificate> listIterator()
	{
		return listIterator(0);
	}
	@Override
	public java.util.ListIterator<Certificate> listIterator(int index)
	{
		return new IndexedIterator<Certificate>(this, index);
	}
	@Override
	public boolean remove(Object object)
	{
		if (object == null)
			throw new NullPointerException("'object'");
		int index = indexOf(object);
		if (index < 0)
			return false;
		remove(index);
		return true;
	}
	@Override
	public boolean removeAll(java.util.Collection<?> objects)
	{
		if (objects == null)
			throw new NullPointerException("'objects'");
		boolean changed = false;
		// remove is evaluated before the OR so every object still gets a removal attempt once
		// changed is already true.
		for (Object object : objects)
			changed = remove(object) || changed;
		return changed;
	}
	@Override
	public boolean retainAll(java.util.Collection<?> objects)
	{
		if (objects == null)
			throw new NullPointerException("'objects'");
		boolean changed = false;
		// Removal goes through the iterator, which steps its cursor back after each removal so no
		// element is skipped.
		java.util.Iterator<Certificate> it = iterator();
		while (it.hasNext())
			if (!objects.contains(it.next()))
			{
				it.remove();
				changed = true;
			}
		return changed;
	}
	@Override
	public List<Certificate> subList(int fromIndex, int toIndex)
	{
		// The view stores a start and a length; subList(2, 5) gives start 2 and size 3. Bounds are
		// not checked here.
		return new SubList<Certificate>(this, fromIndex, toIndex - fromIndex);
	}
	@Override
	public Object[] toArray()
	{
		Object[] array = new Object[size()];
		// size() is read again on every pass, which costs one native call per element.
		for (int index = 0; index < size(); ++index)
			array[index] = get(index);
		return array;
	}
	@SuppressWarnings("unchecked")
	@Override
	public <T> T[] toArray(T[] array)
	{
		// as described in the Java documentation for toArray(Object[])
		int size = size();
		// A shorter array is replaced by a new one of the same component type. A longer one gets a
		// null marker right after the elements: length 5 with 3 elements sets array[3] to null.
		if (array.length < size)
			array = (T[]) java.lang.reflect.Array.newInstance(array.getClass().getComponentType(), size);
		else if (array.length > size)
			array[size] = null;
		int i = 0;
		for (Certificate e : this)
			array[i++] = (T) e;
		return array;
	}
	@Override
	/** returns the number of elements in the list. */
	public int size()
	{
		int n = sizeNative(getHandle());
		// -1 is the native failure signal; any other value is the element count.
		if (n == -1) throwLastRuntimeException(false);
		return n;
	}
	private native int sizeNative(long handle);

	/** not supported by this class. @throws UnsupportedOperationException */
	@Override public void clear() { throw new UnsupportedOperationException("Method 'clear' is not supported by this class."); }

	/** returns the first index of obj. @throws NullPointerException if obj is null */
	@Override public int indexOf(Object obj)
	{
		if (obj == null)
			throw new NullPointerException("'obj'");
		// A null argument throws instead of returning -1.
		for (int index = 0; index < size(); ++index)
			if (obj.equals(get(index)))
				return index;
		return -1;
	}
	/** returns the last index of obj. @throws NullPointerException if obj is null */
	@Override public int lastIndexOf(Object obj)
	{
		if (obj == null)
			throw new NullPointerException("'obj'");
		// The scan runs from size() - 1 down, so an empty list returns -1 without calling get.
		for (int index = size() - 1; index >= 0; --index)
			if (obj.equals(get(index)))
				return index;
		return -1;
	}
	/** not supported by this class. @throws UnsupportedOperationException */
	@Override public boolean add(Certificate element) { throw new UnsupportedOperationException("Method 'add' is not supported by this class."); }
	/** inserts the element at the given position. @throws IndexOutOfBoundsException if index is negative or bigger than size()
		@throws NullPointerException if element is null */
	@Override
	public void add(int index, Certificate element)
	{
		if (element == null)
			throw new NullPointerException("'element'");
		// A false result means the native insert failed and recorded the error that is thrown
		// here.
		if (!insertNative(getHandle(), index, getHandle(element), element))
			throwLastRuntimeException(false);
	}
	private native boolean insertNative(long handle, int index, long elementHandle, Certificate element);

	/** gets the element at the given position. Throws IndexOutOfBoundsException if index is negative or bigger than size() */
	@Override
	public Certificate get(int index)
	{
		long handle = getNative(getHandle(), index);
		return createObject(handle);
	}
	private native long getNative(long handle, int index);

	/** not supported by this class. @throws UnsupportedOperationException */
	@Override public Certificate remove(int index) { throw new UnsupportedOperationException("Method 'remove' is not supported by this class."); }
	/** not supported by this class. @throws UnsupportedOperationException */
	@Override public Certificate set(int index, Certificate object) { throw new UnsupportedOperationException("Method 'set' is not supported by this class."); }

	protected Certificate createObject(long handle)
	{
		// A zero handle means the native get failed, for example on an index out of range, so the
		// recorded error is thrown instead of wrapping 0.
		if (handle == 0) throwLastRuntimeException(false);
		return Certificate.createDynamicObject(handle);
	}
}
