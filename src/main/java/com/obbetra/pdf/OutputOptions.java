/*
 * Wraps a native output-options object, held as a long handle, and exposes its encryption and
 * metadata settings. Each accessor passes the handle to a native method. A zero handle or a false
 * return is then checked with getLastErrorCode: code 0 means no value for getters and an
 * unexpected failure for construction and setters, and any other code is passed to
 * throwLastRuntimeException.
 */
package com.obbetra.pdf;

import com.obbetra.internal.NativeObject;

public  class OutputOptions extends NativeObject
{

	protected OutputOptions(long handle)
	{
		super(handle);
	}
	
	/**
	 * Picks the wrapper from the native type code. Code 0 gives this class, code 1 defers to the
	 * sign package's factory, and any other code yields null.
	 */
	public static OutputOptions createDynamicObject(long handle) {
		switch (getType(handle))
		{		
			case 0: 
				return new OutputOptions(handle);
			case 1: 
				return com.obbetra.sign.OutputOptions.createDynamicObject(handle);
			default:	
				return null;
		}
	}

	private static native int getType(long handle);


	public OutputOptions() {
		this(newHelper());
	}

	/**
	 * Runs before the protected constructor so that a zero handle becomes an exception instead of
	 * being wrapped.
	 */
	private static long newHelper() {
		long result = newNative();
		if (result == 0) {
			switch (getLastErrorCode())
			{
				case 0: 
					throw new RuntimeException("An unexpected error occurred");
				default:
					throwLastRuntimeException();
			}
		}

		return result;
	}

	private static native long newNative();


	/**
	 * A zero handle with error code 0 means no encryption is set, so null is returned without an
	 * error.
	 */
	public Encryption getEncryption() {
		long result = getEncryptionNative(getHandle());
		if (result == 0) {
			switch (getLastErrorCode())
			{
				case 0: 
					return null;
				default:
					throwLastRuntimeException();
					return null;
			}
		}

		return Encryption.createDynamicObject(result);
	}

	private native long getEncryptionNative(long handle);



	public void setEncryption(Encryption value) {
		// Both the value's handle and the value object go to the native side, and a false return
		// marks failure.
		if (!setEncryptionNative(getHandle(), getHandle(value), value)) {
			switch (getLastErrorCode())
			{
				case 0: 
					throw new RuntimeException("An unexpected error occurred");
				default:
					throwLastRuntimeException();
			}
		}

	}

	private native boolean setEncryptionNative(long handle, long valueHandle, Encryption value);



	public MetadataSettings getMetadataSettings() {
		long result = getMetadataSettingsNative(getHandle());
		if (result == 0) {
			switch (getLastErrorCode())
			{
				case 0: 
					return null;
				default:
					throwLastRuntimeException();
					return null;
			}
		}

		return MetadataSettings.createDynamicObject(result);
	}

	private native long getMetadataSettingsNative(long handle);



	public void setMetadataSettings(MetadataSettings value) {
		if (!setMetadataSettingsNative(getHandle(), getHandle(value), value)) {
			switch (getLastErrorCode())
			{
				case 0: 
					throw new RuntimeException("An unexpected error occurred");
				default:
					throwLastRuntimeException();
			}
		}

	}

	private native boolean setMetadataSettingsNative(long handle, long valueHandle, MetadataSettings value);


}
