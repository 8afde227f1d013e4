/*
 * Configures the Mrc profile's layer compression quality, layer resolution and picture-recognition
 * flag, all held in native code. Each property is a getter and setter pair that forwards to a
 * native call on the handle allocated by the public constructor. Each getter may receive a value
 * that doubles as a failure sentinel, so it checks the native last error code before trusting that
 * value. Each setter reports failure by returning false.
 */
package com.obbetra.optimization.profiles;

import com.obbetra.internal.NativeObject;

public class Mrc extends Profile {
	
	protected Mrc(long nativeHandle) {
		super(nativeHandle);
	}
	
	public static Mrc createDynamicObject(long nativeHandle) {
		return new Mrc(nativeHandle);
	}

	public Mrc() {
		this(newHelper());
	}
	private static long newHelper() {
		long result = newNative();
		if (result == 0) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		return result;
	}
	
	public double getLayerCompressionQuality() {
		double result = getLayerCompressionQualityNative(getHandle());
		// A quality of 0 is returned as a real value when error code 0 shows that no failure was
		// recorded.
		if (result == 0) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: break;
				default: NativeObject.throwLastRuntimeException();
			}
		}
		return result;
	}
	public void setLayerCompressionQuality(double value) {
		if (!setLayerCompressionQualityNative(getHandle(), value)) {
			switch (NativeObject.getLastErrorCode()) {
				case 3: throw new IllegalArgumentException(getLastErrorMessage());
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		
	}
	
	public Double getLayerResolutionDPI() {
		Double result = getLayerResolutionDPINative(getHandle());
		// Null with no recorded error means there is no layer resolution value, and it is passed
		// back to the caller as null.
		if (result == null) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: break;
				default: NativeObject.throwLastRuntimeException();
			}
		}
		return result;
	}
	public void setLayerResolutionDPI(Double value) {
		if (!setLayerResolutionDPINative(getHandle(), value)) {
			switch (NativeObject.getLastErrorCode()) {
				case 3: throw new IllegalArgumentException(getLastErrorMessage());
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		
	}
	
	public boolean getRecognizePictures() {
		boolean result = getRecognizePicturesNative(getHandle());
		// False is both a valid setting and the failure sentinel, so only a nonzero error code
		// turns it into an exception.
		if (!result) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: break;
				default: NativeObject.throwLastRuntimeException();
			}
		}
		return result;
	}
	public void setRecognizePictures(boolean value) {
		// Unlike the numeric setters, this one has no IllegalArgumentException branch for code 3;
		// that code goes to throwLastRuntimeException like other nonzero codes.
		if (!setRecognizePicturesNative(getHandle(), value)) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		
	}
	
	private static native long newNative();
	private native double getLayerCompressionQualityNative(long hobject);
	private native boolean setLayerCompressionQualityNative(long hobject, double value);
	private native Double getLayerResolutionDPINative(long hobject);
	private native boolean setLayerResolutionDPINative(long hobject, Double value);
	private native boolean getRecognizePicturesNative(long hobject);
	private native boolean setRecognizePicturesNative(long hobject, boolean value);
}
