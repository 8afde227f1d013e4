/*
 * Creates or wraps a native archive profile; the public constructor gets a new handle from
 * newNative and throws when that handle is 0.
 */
package com.obbetra.image2pdf.profiles;

/**
 * The archive profile: converts images to a PDF/A document.
 */
public class Archive extends Profile {

	protected Archive(long handle) {
		super(handle);
	}

	public static Archive createDynamicObject(long handle) {
		return new Archive(handle);
	}

	public Archive() {
		this(newHelper());
	}

	private static long newHelper() {
		long handle = newNative();
		if (handle == 0) {
			// Case order does not matter here: code 0 still throws the generic RuntimeException.
			switch (getLastErrorCode()) {
			default:
				throwLastRuntimeException();
				break;
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			}
		}
		return handle;
	}

	private static native long newNative();
}
