/*
 * Wraps a native default profile handle, either passed to createDynamicObject or newly made by the
 * public constructor through newNative.
 */
package com.obbetra.image2pdf.profiles;

/**
 * The default profile: converts images to PDF with the default image options.
 */
public class Default extends Profile {

	protected Default(long handle) {
		super(handle);
	}

	public static Default createDynamicObject(long handle) {
		return new Default(handle);
	}

	public Default() {
		this(newHelper());
	}

	private static long newHelper() {
		long handle = newNative();
		// A handle of 0 marks a failed creation; the last error code picks the exception.
		if (handle == 0) {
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
