package com.obbetra.signaturevalidation.profiles;

import com.obbetra.internal.NativeObject;
import com.obbetra.signaturevalidation.CustomTrustList;

/**
 * Provides the required information to specify a signature validation
 * 
 * @see com.obbetra.signaturevalidation.Validator
 */
public abstract class Profile extends NativeObject
{
	protected Profile(long nativeHandle)
	{
		super(nativeHandle);
	}
	
	/**
	 * Picks the Java subclass from the native type. Only type 1 (Default) is known, and any other
	 * type returns null.
	 */
	static public Profile createDynamicObject(long nativeHandle)
	{
		int type= getType(nativeHandle);
		
		switch(type)
		{
			case 1:
				return Default.createDynamicObject(nativeHandle);
			default:
				return null;
		}
	}

	/**
	 * Returns the validation options for this profile.
	 * @return The validation options for this profile.
	 */
	public ValidationOptions getValidationOptions()
	{
		// In each getter below, a handle of 0 means failure: error code 0 gives a generic
		// RuntimeException, and any other code is rethrown.
		long retHandle= getValidationOptionsNative(getHandle());
		if(retHandle == 0)
		{         
         switch(getLastErrorCode())
         {
            default:
            	throwLastRuntimeException();
            	break;
            case 0:
            	throw new RuntimeException("An unexpected error occurred");
         }
		}

		return ValidationOptions.createDynamicObject(retHandle);
	}

	/**
	 * Returns the requirements on the signing certificate.
	 * @return The requirements on the signing certificate.
	 */
	public TrustConstraints getSigningCertTrustConstraints()
	{
		long retHandle= getSigningCertTrustConstraintsNative(getHandle());
		if(retHandle == 0)
		{         
         switch(getLastErrorCode())
         {
            default:
            	throwLastRuntimeException();
            	break;
            case 0:
            	throw new RuntimeException("An unexpected error occurred");
         }
		}

		return TrustConstraints.createDynamicObject(retHandle);
	}

	/**
	 * Returns the requirements on timestamps.
	 * @return The requirements on timestamps.
	 */
	public TrustConstraints getTimeStampTrustConstraints()
	{
		long retHandle= getTimeStampTrustConstraintsNative(getHandle());
		if(retHandle == 0)
		{         
         switch(getLastErrorCode())
         {
            default:
            	throwLastRuntimeException();
            	break;
            case 0:
            	throw new RuntimeException("An unexpected error occurred");
         }
		}

		return TrustConstraints.createDynamicObject(retHandle);
	}

	/**
	 * Returns the custom trust list.
	 * @return The custom trust list.
	 */
	public CustomTrustList getCustomTrustList()
	{
		// Unlike the other getters, a handle of 0 with error code 0 means no custom trust list is
		// set, and null is returned. Other codes throw.
		long retHandle= getCustomTrustListNative(getHandle());
		if(retHandle == 0)
		{         
         switch(getLastErrorCode())
         {
	        case 0:
            	break;
            default:
            	throwLastRuntimeException();
            	break;
         }
         
         return null;
		}

		return CustomTrustList.createDynamicObject(retHandle);
	}
	/**
	 * Sets a custom trust list.
	 * @param value The custom trust list.
	 */
	public void setCustomTrustList(CustomTrustList value)
	{
		// Passes both the native handle and the Java object of the value.
		boolean retVal= setCustomTrustListNative(getHandle(), getHandle(value), value);
		if(!retVal)
		{         
         switch(getLastErrorCode())
         {
            default:
            	throwLastRuntimeException();
            	break;
            case 0:
            	throw new RuntimeException("An unexpected error occurred");
         }
		}
	}
	
	private static native int getType(long nativeHandle);
	private native long getValidationOptionsNative(long handle);
	private native long getSigningCertTrustConstraintsNative(long handle);
	private native long getTimeStampTrustConstraintsNative(long handle);
	private native long getCustomTrustListNative(long handle);
	private native boolean setCustomTrustListNative(long handle, long valueHandle, CustomTrustList value);
}
