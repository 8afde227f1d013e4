package com.obbetra.image2pdf;

import com.obbetra.geometry.units.Margin;
import com.obbetra.internal.NativeObject;

/**
 * Mapping that places each image at its own resolution on a page of its own size, surrounded by
 * the page margin stored on the native object.
 */
public class Auto extends ImageMapping {
	
	protected Auto(long nativeHandle) {
		super(nativeHandle);
	}
	
	public static Auto createDynamicObject(long nativeHandle) {
		return new Auto(nativeHandle);
	}

	/**
	 * newHelper runs before the superclass constructor, so a failed native creation throws and no
	 * wrapper exists.
	 */
	public Auto() {
		this(newHelper());
	}
	private static long newHelper() {
		long result = newNative();
		// A zero handle means failure. Code 0 means no error was recorded, and that case still
		// throws.
		if (result == 0) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: throw new RuntimeException("An unexpected error occurred");
				// throwLastRuntimeException returns only for code 0, so it throws here and the
				// return below sees only a nonzero handle.
				default: NativeObject.throwLastRuntimeException();
			}
		}
		return result;
	}
	
	public Margin getPageMargin() {
		Margin result = getPageMarginNative(getHandle());
		if (result == null) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		return result;
	}
	public void setPageMargin(Margin value) {
		if (value == null) throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
		// Margin values go in left, bottom, right, top order, as ShrinkToFit passes them.
		if (!setPageMarginNative(getHandle(), value.getLeftValue(), value.getBottomValue(), value.getRightValue(), value.getTopValue())) {
			switch (NativeObject.getLastErrorCode()) {
				// Code 3 becomes IllegalArgumentException with the native message.
				case 3: throw new IllegalArgumentException(getLastErrorMessage());
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		
	}
	
	private static native long newNative();
	private native Margin getPageMarginNative(long hobject);
	private native boolean setPageMarginNative(long hobject, double leftValue, double bottomValue, double rightValue, double topValue);
}
