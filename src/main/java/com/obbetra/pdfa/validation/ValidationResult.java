package com.obbetra.pdfa.validation;

import com.obbetra.internal.NativeObject;
import com.obbetra.pdf.Conformance;

/**
 * The result of a PDF/A validation, answered by {@link Validator#validate}.
 */
public class ValidationResult extends NativeObject
{
	protected ValidationResult(long handle) {super(handle);}

	public static ValidationResult createDynamicObject(long handle)
	{
		return new ValidationResult(handle);
	}

	/**
	 * The conformance the document was checked against: the one the options set, else the one
	 * the document claims.
	 *
	 * @return the conformance, or <code>null</code> if there is none
	 */
	public Conformance getConformance()
	{
		Integer retVal = getConformanceNative(getHandle());
		// A null return is ambiguous: with error code 0 it means no conformance was found, so null
		// is returned; any other code is raised.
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
	 * Whether the document conforms to the conformance it was checked against. A document that
	 * was checked against no conformance does not conform.
	 */
	public boolean getIsConforming()
	{
		boolean retVal = getIsConformingNative(getHandle());
		// False is a valid answer when error code 0 is set and means the document does not
		// conform; only a nonzero code is an error.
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
}
