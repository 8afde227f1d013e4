package com.obbetra.crypto.providers.builtin;

import com.obbetra.CorruptException;
import com.obbetra.PasswordException;
import com.obbetra.sys.Stream;

import java.net.URI;

/**
 * The Provider represents the built-in signature provider.
 * The provider facilitates the creation of signature configurations, which can be used to create
 * digital signatures using certificates, or to prepare signatures for an external signature.
 * Furthermore, timestamp configurations can be created.
 * 
 */
public class Provider extends com.obbetra.crypto.providers.Provider {
	/**
	 * Instantiates a new provider.
	 * 
	 * <p>
	 * <strong>Warning:</strong> Advanced purpose. Do not invoke directly.
	 * </p>
	 * 
	 * @param handle
	 *            The handle to the underlying native representation of the object.
	 */
	protected Provider(long handle) {
		super(handle);
	}

	/**
	 * Creates a dynamic object.
	 * 
	 * <p>
	 * <strong>Warning:</strong> Advanced purpose. Do not invoke directly.
	 * </p>
	 * 
	 * @param handle
	 *            The handle to the underlying native representation of the object.
	 * @return the new object
	 */
	public static Provider createDynamicObject(long handle) {
		return new Provider(handle);
	}

	/**
	 * Instantiates a new provider.
	 *
	 */
	public Provider() {
		this(newHelper());
	}

	/**
	 * A zero handle means construction failed; error code 0 means no specific error was recorded,
	 * so a generic exception is thrown.
	 */
	private static long newHelper() {
		long handle = newNative();
		if (handle == 0L) {
			switch (getLastErrorCode()) {
				case 0:
					throw new RuntimeException("An unexpected error occurred");
				default:
					throwLastRuntimeException();
			}
		}
		return handle;
	}

	/**
	 * Creates a signature configuration from a certificate read from the given stream.
	 * 
	 * @param stream
	 *            The stream containing the certificate.
	 * @param password
	 *            The password for the certificate, may be <code>null</code>.
	 * @return the signature configuration
	 */
	public SignatureConfiguration createSignatureFromCertificate(Stream stream, String password)
			throws CorruptException, PasswordException {
		// A null stream is reported as IllegalArgumentException with the NullPointerException as
		// cause; the password may be null.
		if (stream == null) {
			throw new IllegalArgumentException("Argument 'stream' must not be null.",
					new NullPointerException("'stream'"));
		}
		long retHandle = createSignatureFromCertificateNative(getHandle(), stream, password);
		if (retHandle == 0L) {
			// Native codes 3, 16 and 17 map to argument, corrupt and password failures; the last
			// two are checked exceptions declared by this method.
			switch (getLastErrorCode()) {
				case 0:
					throw new RuntimeException("An unexpected error occurred");
				case 3: // ARGUMENT
					throw new IllegalArgumentException(getLastErrorMessage());
				case 16: // CORRUPT
					throw new CorruptException(getLastErrorMessage());
				case 17: // PASSWORD
					throw new PasswordException(getLastErrorMessage());
				default:
					throwLastRuntimeException();
			}
		}
		return SignatureConfiguration.createDynamicObject(retHandle);
	}

	/**
	 * Creates a timestamp configuration.
	 * 
	 * @return the timestamp configuration
	 */
	public TimestampConfiguration createTimestamp() {
		long retHandle = createTimestampNative(getHandle());
		if (retHandle == 0L) {
			switch (getLastErrorCode()) {
				case 0:
					throw new RuntimeException("An unexpected error occurred");
				default:
					throwLastRuntimeException();
			}
		}
		return TimestampConfiguration.createDynamicObject(retHandle);
	}

	/**
	 * Creates a signature configuration for an external signature.
	 * 
	 * @param size
	 *            The size reserved for the external signature.
	 * @param format
	 *            The format of the signature.
	 * @param name
	 *            The name of the signature.
	 * @return the signature configuration
	 */
	public com.obbetra.sign.SignatureConfiguration createPreparedSignature(int size, String format,
			String name) {
		// The format and name must be non-null; size is passed on unchecked.
		if (format == null) {
			throw new IllegalArgumentException("Argument 'format' must not be null.",
					new NullPointerException("'format'"));
		}
		if (name == null) {
			throw new IllegalArgumentException("Argument 'name' must not be null.",
					new NullPointerException("'name'"));
		}
		long retHandle = createPreparedSignatureNative(getHandle(), size, format, name);
		if (retHandle == 0L) {
			switch (getLastErrorCode()) {
				case 0:
					throw new RuntimeException("An unexpected error occurred");
				default:
					throwLastRuntimeException();
			}
		}
		return com.obbetra.sign.SignatureConfiguration.createDynamicObject(retHandle);
	}

	/**
	 * Creates a signature configuration from an existing external signature.
	 *
	 * @param signature
	 *            The content of the external signature as a byte array.
	 * @return the signature configuration
	 */
	public com.obbetra.sign.SignatureConfiguration readExternalSignature(byte... signature) {
		// Called with no arguments, the varargs form passes an empty array, which reaches native
		// code instead of failing here.
		if (signature == null) {
			throw new IllegalArgumentException("Argument 'signature' must not be null.",
					new NullPointerException("'signature'"));
		}
		long retHandle = readExternalSignatureNative(getHandle(), signature);
		if (retHandle == 0L) {
			switch (getLastErrorCode()) {
				case 0:
					throw new RuntimeException("An unexpected error occurred");
				default:
					throwLastRuntimeException();
			}
		}
		return com.obbetra.sign.SignatureConfiguration.createDynamicObject(retHandle);
	}

	/**
	 * Gets the URL of the time-stamping authority (TSA) to use for time-stamping.
	 *
	 * @return The URL of the TSA, or <code>null</code> if not set.
	 */
	public URI getTimestampUrl() {
		String retVal = getTimestampUrlNative(getHandle());
		// A null result with error code 0 means no URL is set, so null is returned rather than an
		// exception.
		if (retVal == null) {
			switch (getLastErrorCode()) {
				case 0:
					break;
				default:
					throwLastRuntimeException();
			}
			return null;
		}
		// URI.create throws IllegalArgumentException if the stored string is not a valid URI.
		return URI.create(retVal);
	}

	/**
	 * Sets the URL of the time-stamping authority (TSA) to use for time-stamping.
	 *
	 * @param value
	 *            The URL of the TSA.
	 */
	public void setTimestampUrl(URI value) {
		// Passing null clears the URL; the URI is sent as its string form.
		boolean retVal = setTimestampUrlNative(getHandle(), (value != null) ? value.toString() : null);
		if (!retVal) {
			switch (getLastErrorCode()) {
				case 0:
					throw new RuntimeException("An unexpected error occurred");
				default:
					throwLastRuntimeException();
			}
		}
	}

	private static native long newNative();

	private native long createSignatureFromCertificateNative(long handle, Stream stream,
			String password);

	private native long createTimestampNative(long handle);

	private native long createPreparedSignatureNative(long handle, int size, String format,
			String name);

	private native long readExternalSignatureNative(long handle, byte[] signature);

	private native String getTimestampUrlNative(long handle);

	private native boolean setTimestampUrlNative(long handle, String value);
}
