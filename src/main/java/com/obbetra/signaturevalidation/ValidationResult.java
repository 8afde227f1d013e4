package com.obbetra.signaturevalidation;

import com.obbetra.internal.NativeObject;
import com.obbetra.pdf.SignedSignatureField;

/** Validation result of one signature field */
public class ValidationResult extends NativeObject
{
	protected ValidationResult(long handle)
	{
		super(handle);
	}
	/**
	  Creates the object that wraps the given native handle.
	  @param handle The handle of the source object
	*/
	public static ValidationResult createDynamicObject(long handle)
	{
		return new ValidationResult(handle);
	}
	/**  Signature field */
	public SignedSignatureField getSignatureField()
	{
		long retHandle = getSignatureFieldNative(getHandle());
		// The field is mandatory. A zero handle always throws, even with no recorded error.
		if (retHandle == 0)
		{
			switch (getLastErrorCode())
			{
			case 0:   throw new RuntimeException("An unexpected error occurred");

			default:   throwLastRuntimeException();
			}
		}
		return SignedSignatureField.createDynamicObject(retHandle);
	}
	private native long getSignatureFieldNative(long handle);
	/**  Signature content of the signature field */
	public SignatureContent getSignatureContent()
	{
		long retHandle = getSignatureContentNative(getHandle());
		// Same mandatory rule as the signature field.
		if (retHandle == 0)
		{
			switch (getLastErrorCode())
			{
			case 0:   throw new RuntimeException("An unexpected error occurred");

			default:   throwLastRuntimeException();
			}
		}
		// The result can still be null when the native type code is not known to
		// SignatureContent.createDynamicObject.
		return SignatureContent.createDynamicObject(retHandle);
	}
	private native long getSignatureContentNative(long handle);
}
