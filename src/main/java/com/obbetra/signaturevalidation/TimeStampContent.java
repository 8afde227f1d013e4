package com.obbetra.signaturevalidation;

import java.time.OffsetDateTime;

/** Time-stamp content: an RFC 3161 time-stamp token, of a document time-stamp or embedded in a
 * signature. Its signing certificate is the time-stamp authority's */
public class TimeStampContent extends CmsSignatureContent
{
	/**
	 * Passes the handle unchanged to CmsSignatureContent; this class adds only getDate.
	 */
	protected TimeStampContent(long handle)
	{
		super(handle);
	}
	/**
	  Creates the object that wraps the given native handle.
	  @param handle The handle of the source object
	*/
	public static TimeStampContent createDynamicObject(long handle)
	{
		// Selected by SignatureContent.createDynamicObject for type code 3.
		return new TimeStampContent(handle);
	}
	/** The time the time-stamp attests */
	public OffsetDateTime getDate()
	{
		OffsetDateTime retVal = getDateNative(getHandle());
		// Null is a real "no value" only when the last error code is 0; any other code throws.
		if (retVal == null)
		{
			switch (getLastErrorCode())
			{
			case 0:
				break;
			default:
				throwLastRuntimeException();
			}
		}
		return retVal;
	}
	/**
	 * The native call returns an OffsetDateTime directly, so no conversion is done on the Java
	 * side.
	 */
	private native OffsetDateTime getDateNative(long handle);
}
