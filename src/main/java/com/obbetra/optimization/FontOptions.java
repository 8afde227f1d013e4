package com.obbetra.optimization;

import com.obbetra.internal.NativeObject;

/**
 * Font settings owned by a profile; instances come from native handles only, since there is
 * no public constructor.
 */
public class FontOptions extends NativeObject {
	
	protected FontOptions(long nativeHandle) {
		super(nativeHandle);
	}
	
	/**
	 * Wraps the handle as it stands, with no check for 0.
	 */
	public static FontOptions createDynamicObject(long nativeHandle) {
		return new FontOptions(nativeHandle);
	}

	/**
	 * Whether identical embedded fonts (and font subsets) are merged into one.
	 */
	public boolean getMerge() {
		boolean result = getMergeNative(getHandle());
		// false is also a valid setting, so it counts as failure only with a nonzero error code.
		// With code 0 it is returned.
		if (!result) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: break;
				default: NativeObject.throwLastRuntimeException();
			}

		}
		return result;
	}
	public void setMerge(boolean value) {
		// A setter has no valid false result, so even error code 0 throws.
		if (!setMergeNative(getHandle(), value)) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		
	}

	/**
	 * Whether embedded fonts of the 14 standard fonts are removed, so that viewers use their own.
	 */
	public boolean getRemoveStandardFonts() {
		boolean result = getRemoveStandardFontsNative(getHandle());
		// Same rule as getMerge.
		if (!result) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: break;
				default: NativeObject.throwLastRuntimeException();
			}

		}
		return result;
	}
	public void setRemoveStandardFonts(boolean value) {
		if (!setRemoveStandardFontsNative(getHandle(), value)) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		
	}

	private native boolean getMergeNative(long hobject);
	private native boolean setMergeNative(long hobject, boolean value);
	private native boolean getRemoveStandardFontsNative(long hobject);
	private native boolean setRemoveStandardFontsNative(long hobject, boolean value);
}
