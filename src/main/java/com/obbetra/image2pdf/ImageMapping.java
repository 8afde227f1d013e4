/*
 * Wraps a native handle in the Java mapping subclass that matches the type code the native side
 * reports for that handle.
 */
package com.obbetra.image2pdf;

import com.obbetra.internal.NativeObject;

public abstract class ImageMapping extends NativeObject {
	
	protected ImageMapping(long nativeHandle) {
		super(nativeHandle);
	}

	/**
	 * Any code other than 1 to 4 yields null, so callers must be ready for a null result.
	 */
	public static ImageMapping createDynamicObject(long nativeHandle) {
		switch (getType(nativeHandle)) {
			case 1:
				return Auto.createDynamicObject(nativeHandle);
			case 3:
				return ShrinkToFit.createDynamicObject(nativeHandle);
			case 2:
				return ShrinkToPage.createDynamicObject(nativeHandle);
			case 4:
				return ShrinkToPortrait.createDynamicObject(nativeHandle);
			default:
				return null;
		}
	}
	
	private static native int getType(long hobject);
}
