package com.obbetra.crypto.providers.swisscomsigsrv;

/**
 * The configuration of a signature made with a Swisscom Signing Service session.
 * Instances are created by the provider.
 */
public class SignatureConfiguration extends com.obbetra.sign.SignatureConfiguration {
	/**
	 * Instantiates a new configuration.
	 * 
	 * <p><strong>Warning:</strong> Advanced purpose. Do not invoke directly.</p>
	 * 
	 * @param handle
	 *            The handle to the underlying native representation of the object.
	 */
	protected SignatureConfiguration(long handle) {
		// Only passes the handle on; it neither creates nor checks a native object.
		super(handle);
	}

	/**
	 * Creates a dynamic object.
	 * 
	 * <p><strong>Warning:</strong> Advanced purpose. Do not invoke directly.</p>
	 * 
	 * @param handle
	 *            The handle to the underlying native representation of the object.
	 * @return the new object
	 */
	public static SignatureConfiguration createDynamicObject(long handle) {
		// Always builds this Swisscom type; a zero handle is not rejected here.
		return new SignatureConfiguration(handle);
	}
}
