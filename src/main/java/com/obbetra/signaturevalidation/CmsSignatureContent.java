package com.obbetra.signaturevalidation;

import com.obbetra.crypto.HashAlgorithm;

import java.time.OffsetDateTime;
import java.util.EnumSet;

/** Signature that contains a CAdES or PAdES signature */
public class CmsSignatureContent extends SignatureContent
{
	protected CmsSignatureContent(long handle)
	{
		super(handle);
	}
	/**
	  Creates the object that wraps the given native handle.
	  @param handle The handle of the source object
	*/
	public static CmsSignatureContent createDynamicObject(long handle)
	{
		return new CmsSignatureContent(handle);
	}
	/** The time to be evaluated in the validation. This value is taken in the following order if available: <br> 
	  1. Validation time provided by caller (e.g. PDF Viewer) <br> 
	  2. Timestamp (including CMS signature timestamps) <br> 
	  3. Signing time
	*/
	public OffsetDateTime getValidationTime()
	{
		OffsetDateTime retVal = getValidationTimeNative(getHandle());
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
	private native OffsetDateTime getValidationTimeNative(long handle);
	/** Shows how the validation time could be obtained */
	public EnumSet<TimeSource> getValidationTimeSource()
	{
		int retVal = getValidationTimeSourceNative(getHandle());
		// 0 is a valid empty result, so it is an error only with a nonzero last error code;
		// getEnumSet turns the int into the set.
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
		return getEnumSet(retVal, TimeSource.class);
	}
	private native int getValidationTimeSourceNative(long handle);
	/** The hash algorithm used for the signature hashing */
	public HashAlgorithm getHashAlgorithm()
	{
		int retVal = getHashAlgorithmNative(getHandle());
		// A 0 with error code 0 is passed on unchanged to HashAlgorithm.fromValue.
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
		return HashAlgorithm.fromValue(retVal);
	}
	private native int getHashAlgorithmNative(long handle);
	/** The first timestamp in this signature or null */
	public TimeStampContent getTimeStamp()
	{
		long retHandle = getTimeStampNative(getHandle());
		// A zero handle with no recorded error means there is no timestamp, so null is returned
		// instead of wrapping 0.
		if (retHandle == 0)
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
		return TimeStampContent.createDynamicObject(retHandle);
	}
	private native long getTimeStampNative(long handle);
	/** The certificate that was used to sign this signature or null */
	public Certificate getSigningCertificate()
	{
		long retHandle = getSigningCertificateNative(getHandle());
		// Same rule as the timestamp: zero with no error gives null.
		if (retHandle == 0)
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
		return Certificate.createDynamicObject(retHandle);
	}
	private native long getSigningCertificateNative(long handle);
	/** The certificates that were used to sign this signature or null  */
	public CertificateChain getCertificateChain()
	{
		long retHandle = getCertificateChainNative(getHandle());
		// Zero with no error means there is no chain, and the caller receives null.
		if (retHandle == 0)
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
		return CertificateChain.createDynamicObject(retHandle);
	}
	private native long getCertificateChainNative(long handle);
}
