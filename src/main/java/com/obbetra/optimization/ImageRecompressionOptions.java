/*
 * Reads and writes a native object's image recompression settings: the algorithm selection, the
 * compression quality and the reduce-color-complexity flag. No public constructor is declared, so
 * instances are only built around an existing handle through createDynamicObject. Each getter
 * treats a return value that could also be legitimate (0, -1 or false) as a possible failure and
 * checks the native last error code. When that code is 0, the value is real and is returned
 * unchanged.
 */
package com.obbetra.optimization;

import com.obbetra.internal.NativeObject;

public class ImageRecompressionOptions extends NativeObject {
	
	protected ImageRecompressionOptions(long nativeHandle) {
		super(nativeHandle);
	}
	
	public static ImageRecompressionOptions createDynamicObject(long nativeHandle) {
		return new ImageRecompressionOptions(nativeHandle);
	}

	public CompressionAlgorithmSelection getAlgorithmSelection() {
		// 0 is both a possible enum code and the failure sentinel; with error code 0 it passes on
		// to CompressionAlgorithmSelection.fromValue like any other value.
		int result = getAlgorithmSelectionNative(getHandle());
		if (result == 0) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: break;
				default: NativeObject.throwLastRuntimeException();
			}

		}
		return CompressionAlgorithmSelection.fromValue(result);
	}
	public void setAlgorithmSelection(CompressionAlgorithmSelection value) {
		if (value == null) throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
		if (!setAlgorithmSelectionNative(getHandle(), value.getValue())) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		
	}
	
	public double getCompressionQuality() {
		double result = getCompressionQualityNative(getHandle());
		// A quality of -1 is returned as-is when no error was recorded, so a caller cannot tell it
		// apart from a stored -1.
		if (result == -1) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: break;
				default: NativeObject.throwLastRuntimeException();
			}

		}
		return result;
	}
	public void setCompressionQuality(double value) {
		if (!setCompressionQualityNative(getHandle(), value)) {
			switch (NativeObject.getLastErrorCode()) {
				// Code 3 signals a quality the native side rejects, and it surfaces as
				// IllegalArgumentException carrying the native message.
				case 3: throw new IllegalArgumentException(getLastErrorMessage());
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		
	}
	
	public boolean getReduceColorComplexity() {
		boolean result = getReduceColorComplexityNative(getHandle());
		if (!result) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: break;
				default: NativeObject.throwLastRuntimeException();
			}

		}
		return result;
	}
	public void setReduceColorComplexity(boolean value) {
		if (!setReduceColorComplexityNative(getHandle(), value)) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		
	}
	
	private native int getAlgorithmSelectionNative(long hobject);
	private native boolean setAlgorithmSelectionNative(long hobject, int value);
	private native double getCompressionQualityNative(long hobject);
	private native boolean setCompressionQualityNative(long hobject, double value);
	private native boolean getReduceColorComplexityNative(long hobject);
	private native boolean setReduceColorComplexityNative(long hobject, boolean value);
}
