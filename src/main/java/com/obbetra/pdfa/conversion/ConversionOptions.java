/*
 * Wraps a native conversion-options handle that holds a conformance level and a copy-metadata
 * flag. Getters and setters pass the handle to native methods and use getLastErrorCode to tell an
 * unset value or a plain false from a real failure.
 */
package com.obbetra.pdfa.conversion;

import com.obbetra.internal.NativeObject;
import com.obbetra.pdf.Conformance;

public  class ConversionOptions extends NativeObject
{

	protected ConversionOptions(long handle)
	{
		super(handle);
	}
	
	public static ConversionOptions createDynamicObject(long handle) {
		return new ConversionOptions(handle);
	}


	public ConversionOptions() {
		this(newHelper());
	}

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


	public Conformance getConformance() {
		// A null Integer signals no value, and error code 0 then means the conformance is unset,
		// so null is returned.
		Integer result = getConformanceNative(getHandle());
		if (result == null) {
			switch (getLastErrorCode())
			{
				case 0: 
					return null;
				default:
					throwLastRuntimeException();
					return null;
			}
		}

		return new Conformance(result);
	}

	private native Integer getConformanceNative(long handle);



	public void setConformance(Conformance value) {
		// A null conformance is sent as 0 with isNull set to true, so the flag and not the number
		// tells unset apart from a level of value 0.
		if (!setConformanceNative(getHandle(), value == null ? 0 : value.getValue(), value == null)) {
			switch (getLastErrorCode())
			{
				case 0: 
					throw new RuntimeException("An unexpected error occurred");
				default:
					throwLastRuntimeException();
			}
		}

	}

	private native boolean setConformanceNative(long handle, int value, boolean isNull);



	public boolean getCopyMetadata() {
		boolean result = getCopyMetadataNative(getHandle());
		// False is both a valid flag value and the failure signal, so the error code decides: 0
		// returns false as read, and anything else is raised.
		if (!result) {
			switch (getLastErrorCode())
			{
				case 0: 
					return result;
				default:
					throwLastRuntimeException();
					return result;
			}
		}

		return result;
	}

	private native boolean getCopyMetadataNative(long handle);



	public void setCopyMetadata(boolean value) {
		if (!setCopyMetadataNative(getHandle(), value)) {
			switch (getLastErrorCode())
			{
				case 0: 
					throw new RuntimeException("An unexpected error occurred");
				default:
					throwLastRuntimeException();
			}
		}

	}

	private native boolean setCopyMetadataNative(long handle, boolean value);


}
