package com.obbetra.crypto.providers.pkcs11;

import com.obbetra.ExistsException;
import com.obbetra.NotFoundException;
import com.obbetra.PdfToolsException;
import com.obbetra.internal.NativeObject;

import java.io.IOException;

/**
 * Used to open one or multiple PKCS#11 modules.
 */
public class Module extends NativeObject implements AutoCloseable
{
	/**
	 * Initializes a new instance referencing an existing internal object.
	 * 
	 * @param handle
	 *            A handle referencing the internal object.
	 */
	protected Module(long handle)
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
	public static Module createDynamicObject(long handle)
	{
		return new Module(handle);
	}

	/**
	 * Loads a PKCS#11 module from a shared library.
	 * 
	 * @param library
	 *            The path to the shared library that hosts the PKCS#11 module. Must not be <code>null</code>.
	 * @return A new {@link Module} object.
	 * @throws NotFoundException
	 *             The library could not be found.
	 * @throws ExistsException
	 *             A module from this library has already been loaded.
	 */
	public static Module load(String library)
			throws NotFoundException, ExistsException
	{
		// Checks for null before the native loader sees the path.
		if (library == null)
			throw new IllegalArgumentException("Argument 'library' must not be null.",
					new NullPointerException("'library'"));

		// A zero handle means loading failed. Code 3 becomes IllegalArgumentException, code 5
		// NotFoundException, and code 22 ExistsException.
		long retHandle = loadNative(library);
		if (retHandle == 0L)
		{
			switch (getLastErrorCode())
			{
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			case 3:
				throw new IllegalArgumentException(getLastErrorMessage());
			case 5:
				throw new NotFoundException(getLastErrorMessage());
			case 22:
				throw new ExistsException(getLastErrorMessage());
			default:
				throwLastRuntimeException();
				break;
			}
		}
		return createDynamicObject(retHandle);
	}

	private static native long loadNative(String library);

	/**
	 * Gets the value of the EnableFullParallelization property.
	 * 
	 * @return Storage for property value.
	 */
	public boolean getEnableFullParallelization()
	{
		boolean retVal = getEnableFullParallelizationNative(getHandle());
		// For this boolean getter, false is both a valid value and the failure marker. Only an
		// error code other than 0 turns it into an exception.
		if (!retVal)
		{
			switch (getLastErrorCode())
			{
			case 0:
				// false without an error code is a valid property value.
				break;
			default:
				throwLastRuntimeException();
				break;
			}
		}
		return retVal;
	}

	private native boolean getEnableFullParallelizationNative(long handle);

	/**
	 * Sets the value of the EnableFullParallelization property.
	 * 
	 * @param value
	 *            New value to store into the property.
	 */
	public void setEnableFullParallelization(boolean value)
	{
		boolean retVal = setEnableFullParallelizationNative(getHandle(), value);
		// For the setter, false is always a failure, so even code 0 becomes a RuntimeException.
		if (!retVal)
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
	}

	private native boolean setEnableFullParallelizationNative(long handle, boolean value);

	/**
	 * Returns the available devices from the PKCS#11 module.
	 * 
	 * @return The device list.
	 */
	public DeviceList getDevices()
	{
		// Every call returns a new DeviceList around a fresh handle.
		long retHandle = getDevicesNative(getHandle());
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
		return DeviceList.createDynamicObject(retHandle);
	}

	private native long getDevicesNative(long handle);

	/**
	 * Closes the module and releases the handle of the underlying native object.
	 */
	@Override
	public void close()
			throws PdfToolsException, IOException
	{
		try
		{
			// setHandle(0L) runs in finally, so the handle is cleared even when the native close
			// or throwLastError throws.
			if (!close(getHandle()))
				throwLastError();
		}
		finally
		{
			setHandle(0L);
		}
	}

	private native boolean close(long handle);
}
