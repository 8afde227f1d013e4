/*
 * Exposes two resolution settings of a minimal-file-size optimization profile held in native code:
 * a nullable resolution and a threshold. Construction allocates the native object before the
 * Profile superclass receives its handle. After that, each accessor forwards to a native call on
 * the handle, and a sentinel result plus the native last error code decide any exception.
 */
package com.obbetra.optimization.profiles;

import com.obbetra.internal.NativeObject;

public class MinimalFileSize extends Profile {
	
	protected MinimalFileSize(long nativeHandle) {
		super(nativeHandle);
	}
	
	public static MinimalFileSize createDynamicObject(long nativeHandle) {
		return new MinimalFileSize(nativeHandle);
	}

	public MinimalFileSize() {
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
	
	public Double getResolutionDPI() {
		Double result = getResolutionDPINative(getHandle());
		// A null result with error code 0 is an ordinary empty resolution and is returned as null.
		if (result == null) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: break;
				default: NativeObject.throwLastRuntimeException();
			}
		}
		return result;
	}
	public void setResolutionDPI(Double value) {
		// There is no Java null check here, so null is handed to native code; code 3 turns a
		// rejected value into IllegalArgumentException.
		if (!setResolutionDPINative(getHandle(), value)) {
			switch (NativeObject.getLastErrorCode()) {
				case 3: throw new IllegalArgumentException(getLastErrorMessage());
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		
	}
	
	public double getThresholdDPI() {
		double result = getThresholdDPINative(getHandle());
		// Zero doubles as the failure sentinel, so with error code 0 it is a real threshold of 0.
		if (result == 0) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: break;
				default: NativeObject.throwLastRuntimeException();
			}
		}
		return result;
	}
	public void setThresholdDPI(double value) {
		if (!setThresholdDPINative(getHandle(), value)) {
			switch (NativeObject.getLastErrorCode()) {
				case 3: throw new IllegalArgumentException(getLastErrorMessage());
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		
	}
	
	private static native long newNative();
	private native Double getResolutionDPINative(long hobject);
	private native boolean setResolutionDPINative(long hobject, Double value);
	private native double getThresholdDPINative(long hobject);
	private native boolean setThresholdDPINative(long hobject, double value);
}
