package com.obbetra.optimization.profiles;

import com.obbetra.internal.NativeObject;
import com.obbetra.optimization.FontOptions;
import com.obbetra.optimization.ImageRecompressionOptions;
import com.obbetra.optimization.RemovalOptions;

/**
 * Base of optimization profiles; the sub-option getters return wrappers around handles owned by
 * this profile.
 */
public abstract class Profile extends NativeObject {
	
	protected Profile(long nativeHandle) {
		super(nativeHandle);
	}

	/**
	 * Unknown type tags return null instead of throwing.
	 */
	public static Profile createDynamicObject(long nativeHandle) {
		switch (getType(nativeHandle)) {
			case 1:
				return Web.createDynamicObject(nativeHandle);
			case 2:
				return Print.createDynamicObject(nativeHandle);
			case 3:
				return Archive.createDynamicObject(nativeHandle);
			case 4:
				return MinimalFileSize.createDynamicObject(nativeHandle);
			case 5:
				return Mrc.createDynamicObject(nativeHandle);
			default:
				return null;
		}
	}
	
	/**
	 * Each call wraps the returned handle in a new object; a zero handle always throws, since
	 * these options must exist.
	 */
	public ImageRecompressionOptions getImageRecompressionOptions() {
		long result = getImageRecompressionOptionsNative(getHandle());
		if (result == 0) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		return ImageRecompressionOptions.createDynamicObject(result);
	}
	public FontOptions getFontOptions() {
		long result = getFontOptionsNative(getHandle());
		if (result == 0) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		return FontOptions.createDynamicObject(result);
	}
	public RemovalOptions getRemovalOptions() {
		long result = getRemovalOptionsNative(getHandle());
		if (result == 0) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		return RemovalOptions.createDynamicObject(result);
	}
	
	/**
	 * False alone is not an error; only a nonzero last error code turns it into an exception.
	 */
	public boolean getCopyMetadata() {
		boolean result = getCopyMetadataNative(getHandle());
		if (!result) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: break;
				default: NativeObject.throwLastRuntimeException();
			}
		}
		return result;
	}
	public void setCopyMetadata(boolean value) {
		if (!setCopyMetadataNative(getHandle(), value)) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		
	}
	
	private static native int getType(long hobject);
	private native long getImageRecompressionOptionsNative(long hobject);
	private native long getFontOptionsNative(long hobject);
	private native long getRemovalOptionsNative(long hobject);
	private native boolean getCopyMetadataNative(long hobject);
	private native boolean setCopyMetadataNative(long hobject, boolean value);
}
