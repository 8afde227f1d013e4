package com.obbetra.crypto.providers.pkcs11;

import com.obbetra.internal.NativeObject;

/**
 * Implements a PKCS#11 device.
 */
public class Device extends NativeObject
{
	/**
	 * Initializes a new instance referencing an existing internal object.
	 * 
	 * @param handle
	 *            A handle referencing the internal object.
	 */
	protected Device(long handle)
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
	public static Device createDynamicObject(long handle)
	{
		return new Device(handle);
	}

	/**
	 * Creates a new {@link Session} object.
	 * 
	 * @param password
	 *            The password passed to the new session.
	 * @return The new object.
	 */
	public Session createSession(String password)
	{
		// A zero handle means the session could not be created. Only code 0 is mapped here, and
		// every other code goes to throwLastRuntimeException.
		long retHandle = createSessionNative(getHandle(), password);
		if (retHandle == 0L)
		{
			switch (getLastErrorCode())
			{
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			default:
				throwLastRuntimeException();
				break;
			}
		}
		return Session.createDynamicObject(retHandle);
	}

	private native long createSessionNative(long handle, String password);

	/**
	 * Gets description.
	 * 
	 * @return Storage for property value.
	 */
	public String getDescription()
	{
		// For string properties null is ambiguous. It is an error only when an error code is set;
		// with code 0 the null is returned to the caller as "not set".
		String retVal = getDescriptionNative(getHandle());
		if (retVal == null)
		{
			switch (getLastErrorCode())
			{
			case 0:
				// A null value without an error code means the property is not set.
				break;
			default:
				throwLastRuntimeException();
				break;
			}
		}
		return retVal;
	}

	private native String getDescriptionNative(long handle);

	/**
	 * Gets manufacturer ID.
	 * 
	 * @return Storage for property value.
	 */
	public String getManufacturerID()
	{
		// Follows the same null convention as getDescription.
		String retVal = getManufacturerIDNative(getHandle());
		if (retVal == null)
		{
			switch (getLastErrorCode())
			{
			case 0:
				// A null value without an error code means the property is not set.
				break;
			default:
				throwLastRuntimeException();
				break;
			}
		}
		return retVal;
	}

	private native String getManufacturerIDNative(long handle);
}
