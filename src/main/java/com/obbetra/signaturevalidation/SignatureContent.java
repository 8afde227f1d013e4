package com.obbetra.signaturevalidation;

import com.obbetra.internal.NativeObject;

/** abstract signature to be verified */
public abstract class SignatureContent extends NativeObject
{
	protected SignatureContent(long handle)
	{
		super(handle);
	}
	/**
	  Creates the object derived from {@link SignatureContent} appropriate for the supplied handle.
	  Returns null if the type of the handle is not known.
	  @param handle The handle of the source object
	*/
	public static SignatureContent createDynamicObject(long handle)
	{
		// The native type code picks the subclass. An unknown code returns null, so callers can
		// receive null for a nonzero handle.
		switch (getType(handle))
		{
			case 1: return UnsupportedSignatureContent.createDynamicObject(handle);
			case 2: return CmsSignatureContent.createDynamicObject(handle);
			case 3: return TimeStampContent.createDynamicObject(handle);
		}
		return null;
	}
	private static native int getType(long handle);


	/** The support of the signature (general signature type) or info why the signature is not supported.
	*/
	public ConstraintResult getValidity()
	{
		long retHandle = getValidityNative(getHandle());
		if (retHandle == 0)
		{
			switch (getLastErrorCode())
			{
			// Validity is mandatory, so a zero handle throws even when no error was recorded.
			case 0:   throw new RuntimeException("An unexpected error occurred");

			default:   throwLastRuntimeException();
			}
		}
		return ConstraintResult.createDynamicObject(retHandle);
	}
	private native long getValidityNative(long handle);
}
