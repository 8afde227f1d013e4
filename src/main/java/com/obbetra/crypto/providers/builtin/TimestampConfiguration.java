package com.obbetra.crypto.providers.builtin;

/**
 * The configuration of a document timestamp made with the built-in provider.
 * Instances are created by the provider.
 */
public class TimestampConfiguration extends com.obbetra.sign.TimestampConfiguration {
	/**
	 * Instantiates a new configuration.
	 * 
	 * <p><strong>Warning:</strong> Advanced purpose. Do not invoke directly.</p>
	 * 
	 * @param handle
	 *            The handle to the underlying native representation of the object.
	 */
	protected TimestampConfiguration(long handle) {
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
	public static TimestampConfiguration createDynamicObject(long handle) {
		return new TimestampConfiguration(handle);
	}
}
