package com.obbetra.signaturevalidation;

import com.obbetra.CorruptException;
import com.obbetra.PasswordException;
import com.obbetra.internal.NativeObject;
import com.obbetra.sys.Stream;

/** Defines a custom list of trusted certificates used in signature validation */
public class CustomTrustList extends NativeObject
{
	protected CustomTrustList(long handle)
	{
		super(handle);
	}
	/**
	  Creates the object that wraps the given native handle.
	  @param handle The handle of the source object
	*/
	public static CustomTrustList createDynamicObject(long handle)
	{
		return new CustomTrustList(handle);
	}
	/** Default constructor. */
	public CustomTrustList()
	{
		// newHelper runs before the super constructor, so a failed native allocation throws before
		// any wrapper exists.
		this(newHelper());
	}
	private static long newHelper()
	{
		long handle = newNative();

		if (handle == 0)
		{
			switch (getLastErrorCode())
			{
			// The constructor never wraps a zero handle. Even with no recorded error, a zero
			// handle throws.
			case 0:   throw new RuntimeException("An unexpected error occurred");

			default:   throwLastRuntimeException();
			}
		}
		return handle;
	}
	private static native long newNative();

	/** Adds the specified certificates to the trust list 
	@param certificate Stream which holds the PEM certificate(s).
	*/
	public void addCertificates(Stream certificate) throws CorruptException
	{
		// Null is rejected as IllegalArgumentException with a NullPointerException as its cause,
		// not as a bare NullPointerException.
		if (certificate == null)
			throw new IllegalArgumentException("Argument 'certificate' must not be null.",
				new NullPointerException("'certificate'"));
		boolean retVal = addCertificatesNative(getHandle(), certificate);
		if (!retVal)
		{
			switch (getLastErrorCode())
			{
			case 0:   throw new RuntimeException("An unexpected error occurred");
			// Error code 16 becomes CorruptException. Code 0 after a failure still throws, as a
			// plain RuntimeException.
			case 16:   throw new CorruptException(getLastErrorMessage());

			default:   throwLastRuntimeException();
			}
		}
	}
	private native boolean addCertificatesNative(long handle, Stream certificate);

	/** Adds the certificates from an archive to the trust list. This overload may be used for archives without password protection. 
	@param stream Stream of the archive containing certificates in PEM format. Currently supported formats: ZIP, PKCS #12 (.pfx)
	@throws IllegalArgumentException Stream must not be null
	@throws CorruptException The file was not recognized as .pfx or .zip file or it is corrupt
	@throws PasswordException The archive is password protected
	*/
	public void addArchive(Stream stream) throws CorruptException, PasswordException
	{
		if (stream == null)
			throw new IllegalArgumentException("Argument 'stream' must not be null.",
				new NullPointerException("'stream'"));
		// Delegates with a null password, meaning none, so a protected archive fails here with
		// PasswordException.
		addArchive(stream, null);
	}

	/** Adds the certificates from an archive to the trust list. 
	@param stream Stream of the archive containing certificates in PEM format. Currently supported formats: ZIP, PKCS #12 (.pfx)
	@param password Password to decrypt the archive
	@throws IllegalArgumentException Stream must not be null
	@throws CorruptException The file was not recognized as .pfx or .zip file or it is corrupt
	@throws PasswordException The protected archive can not be decrypted with the provided password
	*/
	public void addArchive(Stream stream, String password) throws CorruptException, PasswordException
	{
		if (stream == null)
			throw new IllegalArgumentException("Argument 'stream' must not be null.",
				new NullPointerException("'stream'"));
		// password may be null. Only stream is checked before the native call.
		boolean retVal = addArchiveNative(getHandle(), stream, password);
		if (!retVal)
		{
			switch (getLastErrorCode())
			{
			case 0:   throw new RuntimeException("An unexpected error occurred");
			case 16:   throw new CorruptException(getLastErrorMessage());
			// Code 17 is a wrong password, or a missing password for a protected archive.
			case 17:   throw new PasswordException(getLastErrorMessage());

			default:   throwLastRuntimeException();
			}
		}
	}
	private native boolean addArchiveNative(long handle, Stream stream, String password);
}
