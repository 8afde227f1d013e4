package com.obbetra.crypto.providers.swisscomsigsrv;

import com.obbetra.HttpClientHandler;
import com.obbetra.HttpException;
import com.obbetra.PermissionException;
import com.obbetra.crypto.providers.Provider;

import java.net.URI;

/**
* A session enables access to identities.
*/
public class Session extends Provider {

	/**
	 * Wraps a native handle that already exists; used by createDynamicObject so native code can
	 * hand back sessions without reconnecting.
	 */
	protected Session(long handle) {
		super(handle);
	}

	public static Session createDynamicObject(long handle) {
		return new Session(handle);
	}
	
	/**
	* A session enables access to identities.
	* You can create signature configurations and timestamp configurations.
	* @param url {@code URI}
	* Swisscom Signing Service endpoint
	* @param httpClientHandler {@code HttpClientHandler}
	*/
	public Session(URI url, HttpClientHandler httpClientHandler) throws PermissionException, HttpException {
		// The handle is built in a static helper because arguments must be checked and the native
		// session created before the superclass constructor can run.
		this(newHelper(url, httpClientHandler));
	}

	private static long newHelper(URI url, HttpClientHandler httpClientHandler) throws PermissionException, HttpException {
		// Both arguments are checked here so a null never reaches the native call, where it would
		// surface as an error code instead of a clear message.
		if (url == null) throw new IllegalArgumentException("Argument 'url' must not be null.", new NullPointerException("'url'"));
		if (httpClientHandler == null) throw new IllegalArgumentException("Argument 'httpClientHandler' must not be null.", new NullPointerException("'httpClientHandler'"));

		// The handler is passed both as its handle and as the object itself, so the native side
		// can reach the Java instance for callbacks.
		long handle = newNative(url.toString(), getHandle(httpClientHandler), httpClientHandler);
		
		 // A zero handle means creation failed; the last error code picks the exception. Code 23
		 // maps to PermissionException and 24 to HttpException, matching the declared throws.
		 if (handle == 0) {
			switch(getLastErrorCode()) {
				case 0:
				// no error code was reported
				throw new RuntimeException("An unexpected error occurred");
				case 23:
					throw new PermissionException(getLastErrorMessage());
				case 24:
					throw new HttpException(getLastErrorMessage());
				default:
				// unexpected exception type
				throwLastRuntimeException();
			}
		} 
		return handle;
	}
	
	/**
	* Creates a signature configuration for the given identity and certificate.
	* @param identity {@code String}
	* @param name {@code String}
	*/
	public SignatureConfiguration createSignatureForStaticIdentity(String identity, String name) {
		if (identity == null) throw new IllegalArgumentException("Argument 'identity' must not be null.", new NullPointerException("'identity'"));
		if (name == null) throw new IllegalArgumentException("Argument 'name' must not be null.", new NullPointerException("'name'"));

		// Only a zero handle signals failure; every non-zero handle is wrapped as a new
		// SignatureConfiguration.
		long retHandle = createSignatureForStaticIdentityNative(getHandle(), identity, name);
		 if (retHandle == 0) {
			switch(getLastErrorCode()) {
				case 0:
				// no error code was reported
				throw new RuntimeException("An unexpected error occurred");
				default:
				// unexpected exception type
				throwLastRuntimeException();
			}
		} 
		return SignatureConfiguration.createDynamicObject(retHandle);
	}
	
	/**
	* Creates a signature configuration for the identity and certificate.
	* @param identity {@code String}
	* @param distinguishedName {@code String}
	* @param stepUp {@code StepUp}
	*/
	public SignatureConfiguration createSignatureForOnDemandIdentity(String identity, String distinguishedName, com.obbetra.crypto.providers.swisscomsigsrv.StepUp stepUp) {
		if (identity == null) throw new IllegalArgumentException("Argument 'identity' must not be null.", new NullPointerException("'identity'"));
		if (distinguishedName == null) throw new IllegalArgumentException("Argument 'distinguishedName' must not be null.", new NullPointerException("'distinguishedName'"));

		// stepUp is not null-checked here, so a null stepUp is passed on to the native call as is.
		long retHandle = createSignatureForOnDemandIdentityNative(getHandle(), identity, distinguishedName, getHandle(stepUp), stepUp);
		 if (retHandle == 0) {
			switch(getLastErrorCode()) {
				case 0:
				// no error code was reported
				throw new RuntimeException("An unexpected error occurred");
				default:
				// unexpected exception type
				throwLastRuntimeException();
			}
		} 
		return SignatureConfiguration.createDynamicObject(retHandle);
	}
	
	/** Creates a timestamp configuration for the identity. */
	public TimestampConfiguration createTimestamp(String identity) {
		if (identity == null) throw new IllegalArgumentException("Argument 'identity' must not be null.", new NullPointerException("'identity'"));

		// On failure, any error code other than zero is raised through throwLastRuntimeException,
		// since this method declares no checked exceptions.
		long retHandle = createTimestampNative(getHandle(), identity);
		 if (retHandle == 0) {
			switch(getLastErrorCode()) {
				case 0:
				// no error code was reported
				throw new RuntimeException("An unexpected error occurred");
				default:
				// unexpected exception type
				throwLastRuntimeException();
			}
		} 
		return TimestampConfiguration.createDynamicObject(retHandle);
	}

	//////////////////////////////////////////////////////////////////////
	//Native part
	//////////////////////////////////////////////////////////////////////
	private static native long newNative(String url, long httpClientHandlerHandle, HttpClientHandler httpClientHandler);

	private native long createSignatureForStaticIdentityNative(long handle, String identity, String name);

	private native long createSignatureForOnDemandIdentityNative(long handle, String identity, String distinguishedName, long stepUpHandle, com.obbetra.crypto.providers.swisscomsigsrv.StepUp stepUp);

	private native long createTimestampNative(long handle, String identity);
	
}
