/*
 * Base for conversion profiles, which supply the image options used during conversion.
 * createDynamicObject picks the Java subclass from the native object's type code, and
 * getImageOptions wraps the options handle that the native profile returns.
 */
package com.obbetra.image2pdf.profiles;

import com.obbetra.image2pdf.ImageOptions;
import com.obbetra.internal.NativeObject;

public abstract class Profile extends NativeObject {

	protected Profile(long handle) {
		super(handle);
	}	
	
	/**
	 * Type 1 gives Default and type 2 gives Archive. Any other code returns null, so callers must
	 * handle a null result.
	 */
	public static Profile createDynamicObject(long handle) {
		int type = getType(handle);
		switch (type) {
		case 1:
			return Default.createDynamicObject(handle);
		case 2:
			return Archive.createDynamicObject(handle);
		}
		return null;
	}
	
	private static native int getType(long handle);
	
	public ImageOptions getImageOptions() {
		long retHandle = getImageOptionsNative(getHandle());
		if (retHandle == 0) {
			switch (getLastErrorCode()) {
			default:
				throwLastRuntimeException();
				break;
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			}
		}
		return ImageOptions.createDynamicObject(retHandle);
	}
	
	private native long getImageOptionsNative(long handle);
	
}
