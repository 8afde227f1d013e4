package com.obbetra.signaturevalidation;

import com.obbetra.internal.NativeObject;

import java.util.List;

/** List containing the validation results */
public class ValidationResults extends NativeObject implements List<ValidationResult>
{
	/**
	 * Wraps an existing native handle; the wrapper does not create the list.
	 */
	protected ValidationResults(long handle)
	{
		super(handle);
	}
	/**
	  Creates the object that wraps the given native handle.
	  @param handle The handle of the source object
	*/
	public static ValidationResults createDynamicObject(long handle)
	{
		return new ValidationResults(handle);
	}
	@Override
	public boolean addAll(java.util.Collection<? extends ValidationResult> elements)
	{
		if (elements == null)
			throw new NullPointerException("'elements'");
		// An empty collection returns false without any native call.
		if (elements.isEmpty())
			return false;
		for (ValidationResult element : elements)
			add(element);
		return true;
	}
	@Override
	public boolean addAll(int index, java.util.Collection<? extends ValidationResult> elements)
	{
		if (elements == null)
			throw new NullPointerException("'elements'");
		if (elements.isEmpty())
			return false;
		// The index advances after each insert to keep the source order; [x, y] inserted at 0 ends
		// as x at 0 and y at 1.
		for (ValidationResult element : elements)
			add(index++, element);
		return true;
	}
	@Override
	public boolean contains(Object object)
	{
		if (object == null)
			throw new NullPointerException("'object'");
		// Matching uses ValidationResult.equals, with one native get per element visited.
		for (ValidationResult element : this)
			if (element.equals(object))
				return true;
		return false;
	}
	@Override
	public boolean containsAll(java.util.Collection<?> objects)
	{
		// A null collection or a null element throws NullPointerException.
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
	public java.util.Iterator<ValidationResult> iterator()
	{
		return listIterator();
	}
	@Override
	public java.util.ListIterator<ValidationResult> listIterator()
	{
		return listIterator(0);
	}
	@Override
	public java.util.ListIterator<ValidationResult> listIterator(int index)
	{
		return new IndexedIterator<ValidationResult>(this, index);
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
		// remove runs before the OR so every object is still tried after the first success.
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
		// The iterator steps back after each removal so no element is skipped.
		java.util.Iterator<ValidationResult> it = iterator();
		while (it.hasNext())
			if (!objects.contains(it.next()))
			{
				it.remove();
				changed = true;
			}
		return changed;
	}
	@Override
	public List<ValidationResult> subList(int fromIndex, int toIndex)
	{
		// The view is stored as start and length; subList(1, 4) gives start 1 and size 3, with no
		// bounds check here.
		return new SubList<ValidationResult>(this, fromIndex, toIndex - fromIndex);
	}
	@Override
	public Object[] toArray()
	{
		Object[] array = new Object[size()];
		// size() is called natively on every pass of the loop.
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
		// A short array is replaced by one of the same component type. A longer one gets null at
		// index size, so length 4 with 2 elements sets array[2] to null.
		if (array.length < size)
			array = (T[]) java.lang.reflect.Array.newInstance(array.getClass().getComponentType(), size);
		else if (array.length > size)
			array[size] = null;
		int i = 0;
		for (ValidationResult e : this)
			array[i++] = (T) e;
		return array;
	}
	@Override
	/** returns the number of elements in the list. */
	public int size()
	{
		int n = sizeNative(getHandle());
		// -1 signals a native failure; other values are the count.
		if (n == -1) throwLastRuntimeException(false);
		return n;
	}
	private native int sizeNative(long handle);

	/** not supported by this class. @throws UnsupportedOperationException */
	@Override public void clear() { throw new UnsupportedOperationException("Method 'clear' is not supported by this class."); }

	/** returns the first index of obj. @throws NullPointerException if obj is null */
	@Override public int indexOf(Object obj)
	{
		// A null argument throws rather than returning -1.
		if (obj == null)
			throw new NullPointerException("'obj'");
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
		// The scan starts at size() - 1, so an empty list returns -1 at once.
		for (int index = size() - 1; index >= 0; --index)
			if (obj.equals(get(index)))
				return index;
		return -1;
	}
	/** not supported by this class. @throws UnsupportedOperationException */
	@Override public boolean add(ValidationResult element) { throw new UnsupportedOperationException("Method 'add' is not supported by this class."); }
	/** inserts the element at the given position. @throws IndexOutOfBoundsException if index is negative or bigger than size()
		@throws NullPointerException if element is null */
	@Override
	public void add(int index, ValidationResult element)
	{
		if (element == null)
			throw new NullPointerException("'element'");
		// A false result means the insert failed, and the recorded error is thrown.
		if (!insertNative(getHandle(), index, getHandle(element), element))
			throwLastRuntimeException(false);
	}
	private native boolean insertNative(long handle, int index, long elementHandle, ValidationResult element);

	/** gets the element at the given position. Throws IndexOutOfBoundsException if index is negative or bigger than size() */
	@Override
	public ValidationResult get(int index)
	{
		long handle = getNative(getHandle(), index);
		return createObject(handle);
	}
	private native long getNative(long handle, int index);

	/** not supported by this class. @throws UnsupportedOperationException */
	@Override public ValidationResult remove(int index) { throw new UnsupportedOperationException("Method 'remove' is not supported by this class."); }
	/** not supported by this class. @throws UnsupportedOperationException */
	@Override public ValidationResult set(int index, ValidationResult object) { throw new UnsupportedOperationException("Method 'set' is not supported by this class."); }

	protected ValidationResult createObject(long handle)
	{
		// A zero handle means the native get failed, for example out of range, so the recorded
		// error is thrown instead of wrapping 0.
		if (handle == 0) throwLastRuntimeException(false);
		return ValidationResult.createDynamicObject(handle);
	}
}
