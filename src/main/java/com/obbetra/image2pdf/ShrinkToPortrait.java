/*
 * Holds the page size and page margin of a native portrait mapping, read and written through
 * native calls on the stored handle. New instances get a fresh native object from newHelper, while
 * createDynamicObject only wraps an existing handle. Every accessor checks for the native failure
 * value, null from a getter or false from a setter, and then picks the exception from the last
 * error code.
 */
package com.obbetra.image2pdf;

import com.obbetra.geometry.units.Margin;
import com.obbetra.geometry.units.Size;
import com.obbetra.internal.NativeObject;

/**
 * Mapping that places the image on a portrait page of the given size, rotated if it is wider than
 * high and shrunk to fit inside the margin; page size and page margin are stored on the native
 * object.
 */
public class ShrinkToPortrait extends ImageMapping {
	
	protected ShrinkToPortrait(long nativeHandle) {
		super(nativeHandle);
	}
	
	public static ShrinkToPortrait createDynamicObject(long nativeHandle) {
		return new ShrinkToPortrait(nativeHandle);
	}

	public ShrinkToPortrait() {
		this(newHelper());
	}
	/**
	 * Runs before the constructor body, so a failed native creation (handle 0) throws before any
	 * wrapper with handle 0 exists.
	 */
	private static long newHelper() {
		long result = newNative();
		if (result == 0) {
			switch (NativeObject.getLastErrorCode()) {
				// Error code 0 on a failed call means no native detail is available, so only a
				// generic message can be given.
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		return result;
	}
	
	public Size getPageSize() {
		Size result = getPageSizeNative(getHandle());
		if (result == null) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		return result;
	}
	public void setPageSize(Size value) {
		// A null size is rejected before the native call; width and height are passed as plain
		// values.
		if (value == null) throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
		if (!setPageSizeNative(getHandle(), value.getWidthValue(), value.getHeightValue())) {
			switch (NativeObject.getLastErrorCode()) {
				// For example, false with code 3 gives
				// IllegalArgumentException(getLastErrorMessage()), and code 0 gives the generic
				// RuntimeException.
				case 3: throw new IllegalArgumentException(getLastErrorMessage());
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		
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
		// Uses the same left, bottom, right, top argument order that setPageMarginNative declares.
		if (!setPageMarginNative(getHandle(), value.getLeftValue(), value.getBottomValue(), value.getRightValue(), value.getTopValue())) {
			switch (NativeObject.getLastErrorCode()) {
				case 3: throw new IllegalArgumentException(getLastErrorMessage());
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		
	}
	
	private static native long newNative();
	private native Size getPageSizeNative(long hobject);
	private native boolean setPageSizeNative(long hobject, double widthValue, double heightValue);
	private native Margin getPageMarginNative(long hobject);
	private native boolean setPageMarginNative(long hobject, double leftValue, double bottomValue, double rightValue, double topValue);
}
