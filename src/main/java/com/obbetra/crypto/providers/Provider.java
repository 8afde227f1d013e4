package com.obbetra.crypto.providers;

import com.obbetra.PdfToolsException;
import com.obbetra.internal.NativeObject;

import java.io.IOException;

/**
 * Base class of the cryptographic providers: the built-in provider and the sessions of the
 * PKCS#11, Swisscom Signing Service and GlobalSign DSS providers. A provider creates the signature
 * and timestamp configurations used by the {@link com.obbetra.sign.Signer}.
 */
public abstract class Provider extends NativeObject implements AutoCloseable {
	/**
	 * Instantiates a new provider.
	 * 
	 * <p><strong>Warning:</strong> Advanced purpose. Do not invoke directly.</p>
	 * 
	 * @param handle
	 *            The handle to the underlying native representation of the object.
	 */
	protected Provider(long handle) {
		super(handle);
	}

	/**
	 * Creates the provider subclass object that suits the given native handle.
	 * 
	 * <p><strong>Warning:</strong> Advanced purpose. Do not invoke directly.</p>
	 * 
	 * @param handle
	 *            The handle to the underlying native representation of the object.
	 * @return the new object, or <code>null</code> if the type of the handle is not known
	 */
	public static Provider createDynamicObject(long handle) {
		// The type codes are the same as those of sign.TimestampConfiguration.
		switch (getType(handle)) {
			case 1:
				return com.obbetra.crypto.providers.globalsigndss.Session.createDynamicObject(handle);
			case 2:
				return com.obbetra.crypto.providers.swisscomsigsrv.Session.createDynamicObject(handle);
			case 3:
				return com.obbetra.crypto.providers.pkcs11.Session.createDynamicObject(handle);
			case 4:
				return com.obbetra.crypto.providers.builtin.Provider.createDynamicObject(handle);
			default:
				// An unknown type gives null rather than an exception, so callers must check the
				// result.
				return null;
		}
	}

	private static native int getType(long handle);

	/**
	 * Closes the provider and releases the handle of the underlying native object.
	 */
	@Override
	public void close() throws PdfToolsException, IOException {
		try {
			// The native close gets the handle before it is zeroed in the finally block.
			if (!close(getHandle()))
				throwLastError();
		} finally {
			// Runs even when throwLastError throws, so the Java object drops its handle after
			// close, whether the close failed or not.
			setHandle(0L);
		}
	}

	private native boolean close(long handle);
}
