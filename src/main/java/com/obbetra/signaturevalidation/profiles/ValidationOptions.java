package com.obbetra.signaturevalidation.profiles;

import com.obbetra.internal.NativeObject;
import com.obbetra.signaturevalidation.DataSource;
import com.obbetra.signaturevalidation.TimeSource;

import java.util.EnumSet;

/**
 * The validation options of a profile: which time sources and which sources of revocation
 * information the validation uses. Owned by the profile.
 */
public class ValidationOptions extends NativeObject
{
	protected ValidationOptions(long nativeHandle)
	{
		super(nativeHandle);
	}

	/**
	 * Wraps an existing native handle and allocates nothing new.
	 */
	static public ValidationOptions createDynamicObject(long nativeHandle)
	{
		return new ValidationOptions(nativeHandle);
	}

	/**
	 * Allowed sources of the validation time.
	 * @return The set of flags.
	 */
	public EnumSet<TimeSource> getTimeSource()
	{
		int retVal= getTimeSourceNative(getHandle());
		// 0 is both an empty set and the failure value; only a nonzero error code makes it an
		// error.
		if(retVal == 0)
		{
			switch(getLastErrorCode())
			{
				case 0:
					break;
				default:
					throwLastRuntimeException();
					break;
			}
		}

		return getEnumSet(retVal, TimeSource.class);
	}

	/**
	 * Allowed sources of the validation time.
	 * @param value The set of flags.
	 */
	public void setTimeSource(EnumSet<TimeSource> value)
	{
		// Only null is rejected; an empty set passes on to getFlags, so clearing all time sources
		// is not blocked here.
		if(value == null)
			throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));

		// Failure is reported only as false; the error code then selects the exception, and code 0
		// becomes a generic RuntimeException.
		boolean retVal= setTimeSourceNative(getHandle(), getFlags(value));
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

	/**
	 * Allowed sources of revocation information (OCSP responses and CRLs).
	 * @return The set of flags.
	 */
	public EnumSet<DataSource> getRevocationInformationSources()
	{
		int retVal= getRevocationInformationSourcesNative(getHandle());
		// 0 is both an empty set and the failure value; only a nonzero error code makes it an
		// error.
		if(retVal == 0)
		{
			switch(getLastErrorCode())
			{
				case 0:
					break;
				default:
					throwLastRuntimeException();
					break;
			}
		}

		return getEnumSet(retVal, DataSource.class);
	}

	/**
	 * Allowed sources of revocation information (OCSP responses and CRLs).
	 * @param value The set of flags.
	 */
	public void setRevocationInformationSources(EnumSet<DataSource> value)
	{
		// Same null rule as setTimeSource: an empty set is not rejected on the Java side.
		if(value == null)
			throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));

		// Any DataSource flag can be passed, including CUSTOM_TRUST_LIST (0x0100); a value the
		// native side refuses shows up here only as a false result.
		boolean retVal= setRevocationInformationSourcesNative(getHandle(), getFlags(value));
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

	/**
	 * TimeSource masks use only the bits 0x1 to 0x4, so all three sources together give 0x0007.
	 */
	private native int getTimeSourceNative(long handle);
	private native boolean setTimeSourceNative(long handle, int value);
	/**
	 * Revocation sources use the same DataSource bits as the trust sources; for example, DOWNLOAD
	 * alone is 0x0004.
	 */
	private native int getRevocationInformationSourcesNative(long handle);
	private native boolean setRevocationInformationSourcesNative(long handle, int value);
}
