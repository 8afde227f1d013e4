package com.obbetra.crypto.providers.globalsigndss;

import com.obbetra.HttpClientHandler;
import com.obbetra.HttpException;
import com.obbetra.PermissionException;
import com.obbetra.RetryException;
import com.obbetra.crypto.providers.Provider;

import java.net.URI;

/**
 * Used to access the GlobalSign DSS server.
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
	 * Initializes a new instance of {@link Session} with the specified parameters.
	 * 
	 * @param url
	 *            URL of the GlobalSign service. Must not be <code>null</code>.
	 * @param api_key
	 *            API key. Must not be <code>null</code>.
	 * @param api_secret
	 *            API secret. Must not be <code>null</code>.
	 * @param httpClientHandler
	 *            An HttpClient instance. Must not be <code>null</code>.
	 * @throws PermissionException
	 *             The session is not authorized.
	 * @throws HttpException
	 *             A HTTP error occurred.
	 * @throws RetryException
	 *             The request failed and should be retried.
	 */
	public Session(URI url, String api_key, String api_secret, HttpClientHandler httpClientHandler)
			throws PermissionException, HttpException, RetryException
	{
		// The handle comes from a static helper because a constructor must call this(...) first.
		// Validation and the native call therefore finish before any instance exists, so a failed
		// connection never produces a half-built Session.
		this(newHelper(url, api_key, api_secret, httpClientHandler));
	}

	/**
	 * Checks every argument before any native call. Each null is reported as an
	 * IllegalArgumentException that wraps a NullPointerException naming the parameter.
	 */
	private static long newHelper(URI url, String api_key, String api_secret, HttpClientHandler httpClientHandler)
			throws PermissionException, HttpException, RetryException
	{
		if (url == null)
			throw new IllegalArgumentException("Argument 'url' must not be null.", new NullPointerException("'url'"));
		if (api_key == null)
			throw new IllegalArgumentException("Argument 'api_key' must not be null.",
					new NullPointerException("'api_key'"));
		if (api_secret == null)
			throw new IllegalArgumentException("Argument 'api_secret' must not be null.",
					new NullPointerException("'api_secret'"));
		if (httpClientHandler == null)
			throw new IllegalArgumentException("Argument 'httpClientHandler' must not be null.",
					new NullPointerException("'httpClientHandler'"));
	
		// The handler object is passed along with its handle, so the native side receives both the
		// internal reference and the Java object.
		long handle = newNative(url.toString(), api_key, api_secret, getHandle(httpClientHandler), httpClientHandler);
		// A zero handle signals failure, and the last error code selects the exception. Code 0
		// means the call failed without recording an error, which becomes a plain
		// RuntimeException. Codes with no mapping of their own go to throwLastRuntimeException.
		if (handle == 0L)
		{
			switch (getLastErrorCode())
			{
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			case 23:
				throw new PermissionException(getLastErrorMessage());
			case 24:
				throw new HttpException(getLastErrorMessage());
			case 25:
				throw new RetryException(getLastErrorMessage());
			default:
				throwLastRuntimeException();
				break;
			}
		}

		return handle;
	}

	private static native long newNative(String url, String api_key, String api_secret, long httpClientHandle, HttpClientHandler httpClientHandler);
	
	/**
	 * Creates a new {@link SignatureConfiguration} object for a static identity.
	 * 
	 * @return A new SignatureConfiguration object.
	 * @throws PermissionException The session is not authorized.
	 * @throws HttpException A HTTP error occurred.
	 * @throws RetryException The request failed and should be retried.
	 */
	public SignatureConfiguration createSignatureForStaticIdentity()
			throws PermissionException, HttpException, RetryException
	{
		// Uses the same zero-handle convention as construction, with the same codes mapped to the
		// same checked exceptions.
		long retHandle = createSignatureForStaticIdentityNative(getHandle());
		if (retHandle == 0L)
		{
			switch (getLastErrorCode())
			{
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			case 23:
				throw new PermissionException(getLastErrorMessage());
			case 24:
				throw new HttpException(getLastErrorMessage());
			case 25:
				throw new RetryException(getLastErrorMessage());
			default:
				throwLastRuntimeException();
				break;
			}
		}
		// Each successful call wraps the returned handle in a new SignatureConfiguration object.
		return SignatureConfiguration.createDynamicObject(retHandle);
	}

	private native long createSignatureForStaticIdentityNative(long handle);

	/**
	 * Creates a new {@link SignatureConfiguration} object for a dynamic identity.
	 * 
	 * @param identity
	 *            A string representation of the identity to be used. Must not be <code>null</code>.
	 * @return A new SignatureConfiguration object.
	 * @throws PermissionException The session is not authorized.
	 * @throws HttpException A HTTP error occurred.
	 * @throws RetryException The request failed and should be retried.
	 */
	public SignatureConfiguration createSignatureForDynamicIdentity(String identity)
			throws PermissionException, HttpException, RetryException
	{
		// Rejects null before the session handle is used, so a null identity never reaches native
		// code.
		if (identity == null)
			throw new IllegalArgumentException("Argument 'identity' must not be null.",
					new NullPointerException("'identity'"));
		
		long retHandle = createSignatureForDynamicIdentityNative(getHandle(), identity);
		if (retHandle == 0L)
		{
			switch (getLastErrorCode())
			{
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			case 23:
				throw new PermissionException(getLastErrorMessage());
			case 24:
				throw new HttpException(getLastErrorMessage());
			case 25:
				throw new RetryException(getLastErrorMessage());
			default:
				throwLastRuntimeException();
				break;
			}
		}
		return SignatureConfiguration.createDynamicObject(retHandle);
	}

	private native long createSignatureForDynamicIdentityNative(long handle, String identity);

	/**
	 * Creates a new {@link TimestampConfiguration} object.
	 * 
	 * @return A new TimestampConfiguration object.
	 */
	public TimestampConfiguration createTimestamp()
	{
		// This method declares no checked exceptions. Any nonzero error code other than those
		// handled is passed to throwLastRuntimeException.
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
}
