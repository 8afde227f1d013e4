package com.obbetra.signaturevalidation;

import com.obbetra.internal.NativeObject;

/** The result of a constraint validation: its indication, sub-indication and message */
public class ConstraintResult extends NativeObject
{
	protected ConstraintResult(long handle)
	{
		super(handle);
	}
	/**
	  Creates the object that wraps the given native handle.
	  @param handle The handle of the source object
	*/
	public static ConstraintResult createDynamicObject(long handle)
	{
		return new ConstraintResult(handle);
	}
	/** The validation message */
	public String getMessage()
	{
		String retVal = getMessageNative(getHandle());
		// The message is mandatory; null always throws.
		if (retVal == null)
		{
			switch (getLastErrorCode())
			{
			case 0:   throw new RuntimeException("An unexpected error occurred");

			default:   throwLastRuntimeException();
			}
		}
		return retVal;
	}
	private native String getMessageNative(long handle);
	/** The main indication */
	public Indication getIndication()
	{
		int retVal = getIndicationNative(getHandle());
		// Zero is also the failure value; with error code 0 the value 0 itself is handed to
		// Indication.fromValue.
		if (retVal == 0)
		{
			switch (getLastErrorCode())
			{
			case 0:
				break;
			default:
				throwLastRuntimeException();
			}
		}
		return Indication.fromValue(retVal);
	}
	private native int getIndicationNative(long handle);
	/** The sub indication, or null for an indication of VALID */
	public SubIndication getSubIndication()
	{
		// Boxed Integer so that null can mean "no sub indication", separate from every int code.
		Integer retVal = getSubIndicationNative(getHandle());
		// Null with no recorded error means there is no sub indication.
		if (retVal == null)
		{
			switch (getLastErrorCode())
			{
			case 0:
				break;
			default:
				throwLastRuntimeException();
			}
			return null;
		}
		// Unboxed here; fromValue throws IllegalArgumentException for any code outside 1 to 22.
		return SubIndication.fromValue(retVal);
	}
	private native Integer getSubIndicationNative(long handle);
}
