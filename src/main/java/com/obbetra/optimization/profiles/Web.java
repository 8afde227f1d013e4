package com.obbetra.optimization.profiles;

import com.obbetra.internal.NativeObject;

/**
 * Exposes the resolution and threshold settings of a web optimization profile kept in native code,
 * with the same accessor pattern as the minimal-file-size profile. The public constructor
 * allocates the native object and throws when the returned handle is 0. The accessors then forward
 * to native calls on that handle.
 */
public class Web extends Profile {
	
	protected Web(long nativeHandle) {
		super(nativeHandle);
	}
	
	public static Web createDynamicObject(long nativeHandle) {
		return new Web(nativeHandle);
	}

	public Web() {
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
		// Resolution is nullable, so null with error code 0 is an ordinary empty value rather than
		// a failure.
		Double result = getResolutionDPINative(getHandle());
		if (result == null) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: break;
				default: NativeObject.throwLastRuntimeException();
			}
		}
		return result;
	}
	public void setResolutionDPI(Double value) {
		// A null value reaches native code unchecked, and code 3 reports a rejected resolution as
		// IllegalArgumentException.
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
		// Zero is ambiguous here, so error code 0 means that 0 really is the stored threshold.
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
