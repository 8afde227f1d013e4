package com.obbetra.signaturevalidation.profiles;

import com.obbetra.internal.NativeObject;
import com.obbetra.signaturevalidation.DataSource;

import java.util.EnumSet;

/**
 * The trust constraints of a profile: which sources of trusted certificates count for the
 * signing certificates or for time-stamps. Owned by the profile.
 */
public class TrustConstraints extends NativeObject
{
	protected TrustConstraints(long nativeHandle)
	{
		super(nativeHandle);
	}

	/**
	 * Wraps an existing native handle and allocates nothing new.
	 */
	static public TrustConstraints createDynamicObject(long nativeHandle)
	{
		return new TrustConstraints(nativeHandle);
	}

	/**
	 * Sources of the certificates that are trusted as anchors of a certificate chain.
	 * @return The set of flags.
	 */
	public EnumSet<DataSource> getTrustSources()
	{
		int retVal= getTrustSourcesNative(getHandle());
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
	 * Sources of the certificates that are trusted as anchors of a certificate chain.
	 * @param value The set of flags.
	 */
	public void setTrustSources(EnumSet<DataSource> value)
	{
		// Only null is rejected here; an empty set passes on to getFlags.
		if(value == null)
			throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));

		// The setter reports failure only through false; with error code 0 no native reason is
		// recorded, so a generic RuntimeException is thrown.
		boolean retVal= setTrustSourcesNative(getHandle(), getFlags(value));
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
	 * Both calls use the same int bit mask of DataSource flags; for example, EMBED_IN_SIGNATURE
	 * plus SYSTEM is 0x0009.
	 */
	private native int getTrustSourcesNative(long handle);
	private native boolean setTrustSourcesNative(long handle, int value);
}
