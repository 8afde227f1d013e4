package com.obbetra.pdfa.validation;

import com.obbetra.internal.NativeObject;
import com.obbetra.pdf.Conformance;

/**
 * The result of a PDF/A analysis, answered by {@link Validator#analyze} and taken by the PDF/A
 * converter.
 */
public class AnalysisResult extends NativeObject
{
	/**
	 * There is no public constructor, so instances come only from a native handle through
	 * createDynamicObject.
	 */
	protected AnalysisResult(long handle) {super(handle);}

	public static AnalysisResult createDynamicObject(long handle)
	{
		return new AnalysisResult(handle);
	}

	/**
	 * The conformance the document was analysed against.
	 *
	 * @return the conformance, or <code>null</code> if there is none
	 */
	public Conformance getConformance()
	{
		// Null is a valid "none" result only when the last error code is 0.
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
	 * The conformance recommended as the target of a conversion.
	 *
	 * @return the conformance, or <code>null</code> if there is none
	 */
	public Conformance getRecommendedConformance()
	{
		// As with getConformance, null with error code 0 is returned as "no recommendation".
		Integer retVal = getRecommendedConformanceNative(getHandle());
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

	private native Integer getRecommendedConformanceNative(long handle);

	/**
	 * Whether the document conforms to the conformance it was analysed against.
	 */
	public boolean getIsConforming()
	{
		// False is a valid answer. It becomes an exception only when the last error code is
		// non-zero; code 0 falls through and returns false.
		boolean retVal = getIsConformingNative(getHandle());
		if (!retVal)
		{
			switch (NativeObject.getLastErrorCode())
			{
				case 0: break;
				default: NativeObject.throwLastRuntimeException();
			}
		}
		return retVal;
	}

	private native boolean getIsConformingNative(long handle);

	/**
	 * Whether a conversion to the recommended conformance is recommended.
	 */
	public boolean getIsConversionRecommended()
	{
		// Same rule as getIsConforming: false with error code 0 is returned, and any other code
		// throws.
		boolean retVal = getIsConversionRecommendedNative(getHandle());
		if (!retVal)
		{
			switch (NativeObject.getLastErrorCode())
			{
				case 0: break;
				default: NativeObject.throwLastRuntimeException();
			}
		}
		return retVal;
	}

	private native boolean getIsConversionRecommendedNative(long handle);
}
