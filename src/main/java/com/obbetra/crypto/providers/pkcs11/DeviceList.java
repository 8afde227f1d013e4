package com.obbetra.crypto.providers.pkcs11;

import com.obbetra.NotFoundException;
import com.obbetra.internal.NativeObject;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Implements a collection of {@link Device} objects.
 */
public class DeviceList extends NativeObject implements List<Device>
{
	/**
	 * Initializes a new instance referencing an existing internal object.
	 * 
	 * @param handle
	 *            A handle referencing the internal object.
	 */
	protected DeviceList(long handle)
	{
		super(handle);
	}

	/**
	 * Creates a new object of this class.
	 * 
	 * @param handle
	 *            A handle referencing the internal object.
	 * @return The newly created object.
	 */
	public static DeviceList createDynamicObject(long handle)
	{
		return new DeviceList(handle);
	}

	/**
	 * This method provides a convenient way to get a device in case there is exactly one device in the list.
	 * 
	 * @return A new {@link Device} object.
	 * @throws NotFoundException
	 *             No devices were found.
	 */
	public Device getSingle()
			throws NotFoundException
	{
		// A zero handle means there is no single device. Code 5 becomes the declared
		// NotFoundException, and code 1 becomes UnsupportedOperationException.
		long retHandle = getSingleNative(getHandle());
		if (retHandle == 0L)
		{
			switch (getLastErrorCode())
			{
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			case 1:
				throw new UnsupportedOperationException(getLastErrorMessage());
			case 5:
				throw new NotFoundException(getLastErrorMessage());
			default:
				throwLastRuntimeException();
				break;
			}
		}
		return Device.createDynamicObject(retHandle);
	}

	private native long getSingleNative(long handle);
	
	
	/* Implement List<Device> */
	
	/**
	 * Appends all of the elements in the specified collection using {@link #add(Device)}, in the order that they are
	 * returned by the specified collection's iterator.
	 */
	@Override
	public boolean addAll(Collection<? extends Device> elements)
	{
		// An empty collection returns false without touching the list. Otherwise each element goes
		// through add(Device), which throws UnsupportedOperationException, so a non-empty
		// collection ends in that exception.
		if (elements == null)
			throw new NullPointerException("'elements'");
		if (elements.isEmpty())
			return false;
		for (Device element : elements)
			add(element);
		return true;
	}

	/**
	 * Inserts all of the elements in the specified collection into this list at the specified position. Shifts the element
	 * currently at that position (if any) and any subsequent elements to the right. Increases their indices. The new elements
	 * will appear in this list in the order that they are returned by the specified collection's iterator. The behaviour of
	 * this operation is undefined if the specified collection is modified while the operation is in progress.
	 */
	@Override
	public boolean addAll(int index, Collection<? extends Device> elements)
	{
		if (elements == null)
			throw new NullPointerException("'elements'");
		if (elements.isEmpty())
			return false;
		// The index is advanced after each insert so the elements keep their iteration order. For
		// example, inserting [a, b] at 2 puts a at 2 and b at 3.
		for (Device element : elements)
			add(index++, element);
		return true;
	}

	/**
	 * Returns true if this list contains the specified element, i.e. at least one element e such that e.equals(o). A
	 * <code>null</code> argument is rejected.
	 */
	@Override
	public boolean contains(Object object)
	{
		// Null is rejected rather than searched for, so contains never reports a null element.
		if (object == null)
			throw new NullPointerException("'object'");
		for (Device element : this)
		{
			if (element.equals(object))
				return true;
		}
		return false;
	}

	/**
	 * Returns true if this list contains all of the elements of the specified collection.
	 */
	@Override
	public boolean containsAll(Collection<?> objects)
	{
		// Stops at the first element not found. A null inside objects makes contains throw
		// NullPointerException.
		for (Object element : objects)
		{
			if (!contains(element))
				return false;
		}
		return true;
	}

	/**
	 * Returns true if this list contains no elements.
	 */
	@Override
	public boolean isEmpty()
	{
		// size() is a native call, so every isEmpty check queries the native list.
		return size() == 0;
	}

	/**
	 * Returns an iterator over the elements in this list.
	 */
	@Override
	public Iterator<Device> iterator()
	{
		return listIterator();
	}

	/**
	 * Returns a list iterator of the elements in this list (in proper sequence).
	 */
	@Override
	public ListIterator<Device> listIterator()
	{
		return listIterator(0);
	}

	/**
	 * Returns a list iterator of the elements in this list (in proper sequence), starting at the specified position in the
	 * list. The specified index indicates the first element that would be returned by an initial call to ListIterator.next().
	 * An initial call to ListIterator.previous() would return the element with the specified index minus one.
	 */
	@Override
	public ListIterator<Device> listIterator(int index)
	{
		// The iterator reads through get and size by index, so it sees the list as it is at each
		// call, not a snapshot.
		return new IndexedIterator<Device>(this, index);
	}

	/**
	 * Removes the first occurrence of the specified element from this list, if it is present, by calling
	 * {@link #remove(int)}. Returns false if the list does not contain the element. A <code>null</code> argument is rejected.
	 */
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

	/**
	 * Removes from this list all of its elements that are contained in the specified collection.
	 */
	@Override
	public boolean removeAll(Collection<?> objects)
	{
		if (objects == null)
			throw new NullPointerException("'objects'");
		boolean changed = false;
		for (Object object : objects)
		{
			// remove is evaluated before the ||, so every element is attempted even after changed
			// has become true.
			changed = remove(object) || changed;
		}
		return changed;
	}

	/**
	 * Retains only the elements in this list that are contained in the specified collection. In other words, removes from this
	 * list all of its elements that are not contained in the specified collection.
	 */
	@Override
	public boolean retainAll(Collection<?> objects)
	{
		if (objects == null)
			throw new NullPointerException("'objects'");
		boolean changed = false;
		Iterator<Device> it = iterator();
		while (it.hasNext())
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
	 * Returns a view of the portion of this list between the specified fromIndex (inclusive) and toIndex (exclusive). The
	 * returned list is backed by this list.
	 */
	@Override
	public List<Device> subList(int fromIndex, int toIndex)
	{
		// SubList takes a start and a length, not an end index. For example, subList(1, 4) becomes
		// start 1, size 3.
		return new SubList<Device>(this, fromIndex, toIndex - fromIndex);
	}

	/**
	 * Returns an array containing all of the elements in this list in proper sequence (from first to last element).
	 * 
	 * The returned array will be "safe" in that no references to it are maintained by this list. (In other words, this method
	 * must allocate a new array). The caller is thus free to modify the returned array.
	 */
	@Override
	public Object[] toArray()
	{
		// size() goes to native code on every loop test. The array length is fixed by the first
		// call.
		Object[] array = new Object[size()];
		for (int index = 0; index < size(); index++)
		{
			array[index] = get(index);
		}
		return array;
	}

	/**
	 * Returns an array containing all of the elements in this list in proper sequence (from first to last element); the
	 * runtime type of the returned array is that of the specified array. If the list fits in the specified array, it is
	 * returned therein. Otherwise, a new array is allocated with the runtime type of the specified array and the size of this
	 * list.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T[] toArray(T[] array)
	{
		int size = size();
		// A new array is allocated only when the given one is too small. When it is larger, the
		// slot after the last element is set to null; for example, a length-5 array holding 3
		// devices gets array[3] = null.
		if (array.length < size)
			array = (T[])Array.newInstance(array.getClass().getComponentType(), size);
		else if (array.length > size)
			array[size] = null;
		int i = 0;
		for (Device e : this)
			array[i++] = (T)e;
		return array;
	}

	/**
	 * Returns the number of elements in this collection.
	 */
	@Override
	public int size()
	{
		// -1 is the native failure marker. Any other value is the element count.
		int n = sizeNative(getHandle());
		if (n == -1)
			throwLastRuntimeException(false);
		return n;
	}

	private native int sizeNative(long handle);

	/**
	 * Not supported by this class.
	 */
	@Override
	public void clear()
	{
		throw new UnsupportedOperationException("Method 'clear' is not supported by this class.");
	}

	/**
	 * Returns the index of the first occurrence of the specified element in this list, or -1 if this list does not contain
	 * the element. A <code>null</code> argument is rejected.
	 */
	@Override
	public int indexOf(Object obj)
	{
		if (obj == null)
			throw new NullPointerException("'obj'");
		// Calls obj.equals(element), with the argument as the receiver, which is the reverse of
		// contains.
		for (int index = 0; index < size(); index++)
		{
			if (obj.equals(get(index)))
				return index;
		}
		return -1;
	}

	/**
	 * Returns the index of the last occurrence of the specified element in this list, or -1 if this list does not contain the
	 * element. A <code>null</code> argument is rejected.
	 */
	@Override
	public int lastIndexOf(Object obj)
	{
		if (obj == null)
			throw new NullPointerException("'obj'");
		// Scans from the end, so the first match is the last occurrence.
		for (int index = size() - 1; index >= 0; index--)
		{
			if (obj.equals(get(index)))
				return index;
		}
		return -1;
	}

	/**
	 * Not supported by this class.
	 */
	@Override
	public boolean add(Device element)
	{
		throw new UnsupportedOperationException("Method 'add' is not supported by this class.");
	}

	/**
	 * Inserts the specified element at the specified position in this list (optional operation). Shifts the element currently
	 * at that position (if any) and any subsequent elements to the right (adds one to their indices).
	 */
	@Override
	public void add(int index, Device element)
	{
		if (element == null)
			throw new NullPointerException("'element'");
		// Both the element's handle and the Device itself are passed to native code. A false
		// result means the insert failed.
		boolean retVal = insertNative(getHandle(), index, getHandle(element), element);
		if (!retVal)
		{
			throwLastRuntimeException(false);
		}
	}

	private native boolean insertNative(long handle, int index, long elementHandle, Device element);

	/**
	 * Returns the element at the specified position in this list.
	 */
	@Override
	public Device get(int index)
	{
		// Each call wraps the handle in a new Device object. Comparisons in contains and indexOf
		// therefore rely on equals, not identity.
		long handle = getNative(getHandle(), index);
		return createObject(handle);
	}

	private native long getNative(long handle, int index);

	/**
	 * Not supported by this class.
	 */
	@Override
	public Device remove(int index)
	{
		throw new UnsupportedOperationException("Method 'remove' is not supported by this class.");
	}

	/**
	 * Not supported by this class.
	 */
	@Override
	public Device set(int index, Device element)
	{
		throw new UnsupportedOperationException("Method 'set' is not supported by this class.");
	}

	/* Helpers */

	protected Device createObject(long handle)
	{
		// A zero handle means the native lookup failed and is reported through
		// throwLastRuntimeException(false).
		if (handle == 0)
			throwLastRuntimeException(false);

		return Device.createDynamicObject(handle);
	}
}
