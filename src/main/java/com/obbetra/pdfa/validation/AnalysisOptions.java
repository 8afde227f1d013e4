package com.obbetra.pdfa.validation;

import com.obbetra.internal.NativeObject;
import com.obbetra.pdf.Conformance;

/**
 * Options for a PDF/A analysis with {@link Validator#analyze}.
 */
public class AnalysisOptions extends NativeObject
{
	/**
	 * Wraps an existing handle and is used by the factory and by the public constructor.
	 */
	protected AnalysisOptions(long handle) {super(handle);}

	public static AnalysisOptions createDynamicObject(long handle)
	{
		return new AnalysisOptions(handle);
	}

	/**
	 * Creates new AnalysisOptions with the default settings.
	 */
	public AnalysisOptions() {this(newHelper());}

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
	 * The PDF/A conformance to aim at.
	 *
	 * @return the conformance, or <code>null</code> if there is none
	 */
	public Conformance getConformance()
	{
		// Null with error code 0 means no conformance is set. Any other code is an error.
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
	 * The PDF/A conformance to aim at.
	 *
	 * @param value the conformance, or <code>null</code> to unset it
	 */
	public void setConformance(Conformance value)
	{
		// A null Conformance is sent as value 0 plus isNull=true, as ConversionOptions does.
		if (!setConformanceNative(getHandle(), value == null ? 0 : value.getValue(), value == null))
		{
			// Unlike ConversionOptions.setConformance, code 3 here gives an
			// IllegalArgumentException with the native message.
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
