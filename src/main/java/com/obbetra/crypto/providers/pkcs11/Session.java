package com.obbetra.crypto.providers.pkcs11;

import com.obbetra.NotFoundException;
import com.obbetra.PasswordException;
import com.obbetra.PermissionException;
import com.obbetra.crypto.providers.Certificate;
import com.obbetra.crypto.providers.CertificateList;
import com.obbetra.crypto.providers.Provider;
import com.obbetra.sys.Stream;

import java.net.URI;

/**
 * Implements a session on a PKCS#11 device.
 */
public class Session extends Provider
{
	/**
	 * Initializes a new instance referencing an existing internal object.
	 * 
	 * @param handle
	 *            A handle referencing the internal object.
	 */
	protected Session(long handle)
	{
		super(handle);
	}

	/**
	 * Creates a new object of this class.
	 * 
	 * @param handle
	 *            A handle referencing the internal object.
	 * @return The newly created object.
	 */
	public static Session createDynamicObject(long handle)
	{
		return new Session(handle);
	}

	/**
	 * Logs into the session on the device.
	 * 
	 * @param password
	 *            The password to log in into the session on the device.
	 * @throws PasswordException
	 *             The password is wrong.
	 * @throws PermissionException
	 *             The password could not be tried.
	 */
	public void login(String password)
			throws PasswordException, PermissionException
	{
		// The password is passed to native code as given. Code 1 becomes
		// UnsupportedOperationException, code 17 PasswordException, and code 23
		// PermissionException.
		boolean retVal = loginNative(getHandle(), password);
		if (!retVal)
		{
			switch (getLastErrorCode())
			{
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			case 1:
				throw new UnsupportedOperationException(getLastErrorMessage());
			case 17:
				throw new PasswordException(getLastErrorMessage());
			case 23:
				throw new PermissionException(getLastErrorMessage());
			default:
				throwLastRuntimeException();
				break;
			}
		}
	}

	private native boolean loginNative(long handle, String password);

	/**
	 * Creates a new {@link SignatureConfiguration} object with a certificate that is already known.
	 * 
	 * @param certificate
	 *            The certificate to be used for the signature. Must not be <code>null</code>.
	 * @return A new SignatureConfiguration object.
	 */
	public SignatureConfiguration createSignature(Certificate certificate)
	{
		if (certificate == null)
			throw new IllegalArgumentException("Argument 'certificate' must not be null.",
					new NullPointerException("'certificate'"));

		// Passes the certificate's handle together with the Certificate object. Code 3 is a
		// rejection by native code and surfaces as IllegalArgumentException.
		long retHandle = createSignatureNative(getHandle(), getHandle(certificate), certificate);
		if (retHandle == 0L)
		{
			switch (getLastErrorCode())
			{
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			case 3:
				throw new IllegalArgumentException(getLastErrorMessage());
			default:
				throwLastRuntimeException();
				break;
			}
		}
		return SignatureConfiguration.createDynamicObject(retHandle);
	}

	private native long createSignatureNative(long handle, long certificateHandle, Certificate certificate);

	/**
	 * Creates a new {@link SignatureConfiguration} object with a certificate and a private key that have the specified name.
	 * 
	 * @param name
	 *            The specified name. Must not be <code>null</code>.
	 * @return A new SignatureConfiguration object.
	 * @throws NotFoundException
	 *             The certificate or key with the specified name could not be found.
	 */
	public SignatureConfiguration createSignatureFromName(String name)
			throws NotFoundException
	{
		// Rejects null here; a name that matches nothing comes back as code 5, which becomes
		// NotFoundException.
		if (name == null)
			throw new IllegalArgumentException("Argument 'name' must not be null.", new NullPointerException("'name'"));

		long retHandle = createSignatureFromNameNative(getHandle(), name);
		if (retHandle == 0L)
		{
			switch (getLastErrorCode())
			{
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			case 3:
				throw new IllegalArgumentException(getLastErrorMessage());
			case 5:
				throw new NotFoundException(getLastErrorMessage());
			default:
				throwLastRuntimeException();
				break;
			}
		}
		return SignatureConfiguration.createDynamicObject(retHandle);
	}

	private native long createSignatureFromNameNative(long handle, String name);

	/**
	 * Creates a new {@link SignatureConfiguration} object with the private key that has the specified ID.
	 * 
	 * @param id
	 *            The specified ID. Must not be <code>null</code>.
	 * @param certificate
	 *            The certificate of the specified ID. Must not be <code>null</code>.
	 * @return A new SignatureConfiguration object.
	 * @throws NotFoundException
	 *             The signature key with the specified ID could not be found.
	 */
	public SignatureConfiguration createSignatureFromKeyId(byte[] id, Stream certificate)
			throws NotFoundException
	{
		// Only null is rejected, checked in parameter order. An empty id array passes this check
		// and is left to native code.
		if (id == null)
			throw new IllegalArgumentException("Argument 'id' must not be null.", new NullPointerException("'id'"));
		if (certificate == null)
			throw new IllegalArgumentException("Argument 'certificate' must not be null.",
					new NullPointerException("'certificate'"));

		long retHandle = createSignatureFromKeyIdNative(getHandle(), id, certificate);
		if (retHandle == 0L)
		{
			switch (getLastErrorCode())
			{
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			case 3:
				throw new IllegalArgumentException(getLastErrorMessage());
			case 5:
				throw new NotFoundException(getLastErrorMessage());
			default:
				throwLastRuntimeException();
				break;
			}
		}
		return SignatureConfiguration.createDynamicObject(retHandle);
	}

	private native long createSignatureFromKeyIdNative(long handle, byte[] id, Stream certificate);

	/**
	 * Creates a new {@link SignatureConfiguration} object with the private key that has the specified label.
	 * 
	 * @param label
	 *            The specified label. Must not be <code>null</code>.
	 * @param certificate
	 *            The certificate of the specified label. Must not be <code>null</code>.
	 * @return A new SignatureConfiguration object.
	 * @throws NotFoundException
	 *             The signature key with the specified label could not be found.
	 */
	public SignatureConfiguration createSignatureFromKeyLabel(String label, Stream certificate)
			throws NotFoundException
	{
		// Rejects a null label or certificate before the native lookup. A missing key is reported
		// as code 5.
		if (label == null)
			throw new IllegalArgumentException("Argument 'label' must not be null.", new NullPointerException("'label'"));
		if (certificate == null)
			throw new IllegalArgumentException("Argument 'certificate' must not be null.",
					new NullPointerException("'certificate'"));

		long retHandle = createSignatureFromKeyLabelNative(getHandle(), label, certificate);
		if (retHandle == 0L)
		{
			switch (getLastErrorCode())
			{
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			case 3:
				throw new IllegalArgumentException(getLastErrorMessage());
			case 5:
				throw new NotFoundException(getLastErrorMessage());
			default:
				throwLastRuntimeException();
				break;
			}
		}
		return SignatureConfiguration.createDynamicObject(retHandle);
	}

	private native long createSignatureFromKeyLabelNative(long handle, String label, Stream certificate);

	/**
	 * Creates a new {@link TimestampConfiguration} object.
	 * 
	 * @return A new TimestampConfiguration object.
	 */
	public TimestampConfiguration createTimestamp()
	{
		// A zero handle means failure. This method declares no checked exceptions, so every error
		// code except 0 goes to throwLastRuntimeException.
		long retHandle = createTimestampNative(getHandle());
		if (retHandle == 0L)
		{
			switch (getLastErrorCode())
			{
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			default:
				throwLastRuntimeException();
				break;
			}
		}
		return TimestampConfiguration.createDynamicObject(retHandle);
	}

	private native long createTimestampNative(long handle);

	/**
	 * Gets the URL of the timestamp server.
	 * 
	 * @return Storage for property value.
	 */
	public URI getTimestampUrl()
	{
		// A null return is an error only when an error code is set. A returned string that is not
		// a valid URI makes URI.create throw IllegalArgumentException.
		String retVal = getTimestampUrlNative(getHandle());
		if (retVal == null)
		{
			switch (getLastErrorCode())
			{
			case 0:
				// A null value without an error code means no URL is set.
				break;
			default:
				throwLastRuntimeException();
				break;
			}
			// Returns early because URI.create(null) would throw NullPointerException.
			return null;
		}
		return URI.create(retVal);
	}

	private native String getTimestampUrlNative(long handle);

	/**
	 * Sets the value of the TimestampUrl property.
	 * 
	 * @param value
	 *            New value to store into the property.
	 */
	public void setTimestampUrl(URI value)
	{
		// A null URI is passed through as a null string rather than being rejected.
		boolean retVal = setTimestampUrlNative(getHandle(), value != null ? value.toString() : null);
		if (!retVal)
		{
			switch (getLastErrorCode())
			{
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			default:
				throwLastRuntimeException();
				break;
			}
		}
	}

	private native boolean setTimestampUrlNative(long handle, String value);

	/**
	 * Retrieves the list of certificates in the session.
	 * 
	 * @return The list of certificates.
	 */
	public CertificateList getCertificates()
	{
		// A zero handle means the certificate list could not be retrieved. Each successful call
		// wraps the handle in a new CertificateList.
		long retHandle = getCertificatesNative(getHandle());
		if (retHandle == 0L)
		{
			switch (getLastErrorCode())
			{
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			default:
				throwLastRuntimeException();
				break;
			}
		}
		return CertificateList.createDynamicObject(retHandle);
	}

	private native long getCertificatesNative(long handle);
}
