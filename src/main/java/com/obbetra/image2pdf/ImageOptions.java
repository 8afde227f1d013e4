/*
 * Reads and writes the image mapping setting of a native options object. Reading wraps the handle
 * returned by native code, and writing passes the mapping's handle back to it. Failure in either
 * direction is reported through the native last-error code and raised by the shared table.
 */
package com.obbetra.image2pdf;

import com.obbetra.internal.NativeObject;

public class ImageOptions extends NativeObject {

	protected ImageOptions(long handle) {
		super(handle);
	}	
	
	public static ImageOptions createDynamicObject(long handle) {
		return new ImageOptions(handle);
	}
	
	public ImageMapping getMapping() {
		long retHandle = getMappingNative(getHandle());
		if (retHandle == 0) {
			switch (getLastErrorCode()) {
			default:
				throwLastRuntimeException();
				break;
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			}
		}
		return ImageMapping.createDynamicObject(retHandle);
	}
	
	private native long getMappingNative(long handle);
	
	/**
	 * A null mapping is refused here, so the native setter never receives a null object.
	 */
	public void setMapping(ImageMapping value) {
		if (value == null) {
			throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
		}		
		boolean retVal = setMappingNative(getHandle(), getHandle(value), value);
		if (!retVal) {
			switch (getLastErrorCode()) {
			default:
				throwLastRuntimeException();
				break;
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			}
		}
	}
	
	private native boolean setMappingNative(long handle, long valueHandle, ImageMapping value);
	
}
