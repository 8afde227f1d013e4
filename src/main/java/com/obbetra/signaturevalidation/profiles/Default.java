/*
 * Wraps a native validation profile: the public constructor gets a new native handle through
 * newHelper, while createDynamicObject wraps an existing handle.
 */
package com.obbetra.signaturevalidation.profiles;

public class Default extends Profile
{
	protected Default(long nativeHandle)
	{
		super(nativeHandle);
	}
	
	static public Default createDynamicObject(long nativeHandle)
	{
		return new Default(nativeHandle);
	}

	/**
	 * Standard profile for signature validation.
	 */
	public Default()
	{
		this(newHelper());
	}
	
	private static long newHelper()
	{
		long handle= newNative();
		// A zero handle means native creation failed.
		if(handle == 0)
		{         
         switch(getLastErrorCode())
         {
            default:
            	throwLastRuntimeException();
            	break;
            // Error code 0 gives a generic exception instead of the stored native error.
            case 0:
            	throw new RuntimeException("An unexpected error occurred");
         }
		}
		
		return handle;
	}
	
	private static native long newNative();
}
