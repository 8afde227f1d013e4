package com.obbetra.pdfa.validation;

import com.obbetra.internal.NativeObject;
import com.obbetra.pdf.Conformance;

/**
 * Options for a PDF/A validation with {@link Validator#validate}.
 */
public class ValidationOptions extends NativeObject
{
	protected ValidationOptions(long handle) {super(handle);}

	public static ValidationOptions createDynamicObject(long handle)
	{
		return new ValidationOptions(handle);
	}

	/**
	 * Creates new ValidationOptions with the default settings.
	 */
	public ValidationOptions() {this(newHelper());}

	/**
	 * A zero handle means creation failed. Code 0 gives a generic RuntimeException; any other code
	 * goes to throwLastRuntimeException.
	 */
	private static long newHelper()
	{
		long handle = newNative();
		if (handle == 0)
		{
			switch (NativeObject.getLastErrorCode())
			{
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		return handle;
	}

	private static native long newNative();

	/**
	 * The conformance to check against; <code>null</code> checks against the one the document
	 * claims.
	 *
	 * @return the conformance, or <code>null</code> if there is none
	 */
	public Conformance getConformance()
	{
		// Null with error code 0 means no conformance is set, which the documentation maps to
		// checking the claimed one.
		Integer retVal = getConformanceNative(getHandle());
		if (retVal == null)
		{
			switch (NativeObject.getLastErrorCode())
			{
				case 0: return null;
				default: NativeObject.throwLastRuntimeException(); return null;
			}
		}
		return new Conformance(retVal);
	}

	private native Integer getConformanceNative(long handle);

	/**
	 * The conformance to check against; <code>null</code> checks against the one the document
	 * claims.
	 *
	 * @param value the conformance, or <code>null</code> to unset it
	 */
	public void setConformance(Conformance value)
	{
		// A null Conformance is sent as value 0 plus isNull=true, as ConversionOptions does.
		if (!setConformanceNative(getHandle(), value == null ? 0 : value.getValue(), value == null))
		{
			// False always means failure. Code 3 gives an IllegalArgumentException with the native
			// message, as in AnalysisOptions.
			switch (NativeObject.getLastErrorCode())
			{
				case 0: throw new RuntimeException("An unexpected error occurred");
				case 3: throw new IllegalArgumentException(NativeObject.getLastErrorMessage());
				default: NativeObject.throwLastRuntimeException();
			}
		}
	}

	private native boolean setConformanceNative(long handle, int value, boolean isNull);
}
