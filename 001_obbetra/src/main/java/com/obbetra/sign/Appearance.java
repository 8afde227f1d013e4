package com.obbetra.sign;

import com.obbetra.CorruptException;
import com.obbetra.GenericException;
import com.obbetra.NotFoundException;
import com.obbetra.ProcessingException;
import com.obbetra.internal.NativeObject;

/**
 * Native-backed signature appearance. The static factories check their argument, then map native
 * error codes to checked exceptions.
 */
public  class Appearance extends NativeObject
{
	protected Appearance(long handle) {
		super(handle);
	}

	public static Appearance createDynamicObject(long handle) {
		return new Appearance(handle);
	}


	public static Appearance createFromJson(com.obbetra.sys.Stream stream) throws NotFoundException, GenericException, CorruptException, 
			ProcessingException {

		if (stream == null)
			throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));

		long helper = createFromJsonNative(stream);


		if (helper == 0) {
			// Code 0 means no reported cause; codes 5, 10, 16 and 21 map to checked exceptions,
			// and any other code goes to throwLastRuntimeException.
			switch (getLastErrorCode())
			{
				case 0:
					throw new RuntimeException("An unexpected error occurred");
				case 5:
					throw new NotFoundException(getLastErrorMessage());
				case 10:
					throw new GenericException(getLastErrorMessage());
				case 16:
					throw new CorruptException(getLastErrorMessage());
				case 21:
					throw new ProcessingException(getLastErrorMessage());
				default:
					throwLastRuntimeException();
			}
		}

		return Appearance.createDynamicObject(helper);
	}

	private static native long createFromJsonNative(com.obbetra.sys.Stream stream);


	public static Appearance createFromXml(com.obbetra.sys.Stream stream) throws NotFoundException, GenericException, CorruptException, 
			ProcessingException {

		if (stream == null)
			throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));

		long helper = createFromXmlNative(stream);


		if (helper == 0) {
			switch (getLastErrorCode())
			{
				case 0:
					throw new RuntimeException("An unexpected error occurred");
				case 5:
					throw new NotFoundException(getLastErrorMessage());
				case 10:
					throw new GenericException(getLastErrorMessage());
				case 16:
					throw new CorruptException(getLastErrorMessage());
				case 21:
					throw new ProcessingException(getLastErrorMessage());
				default:
					throwLastRuntimeException();
			}
		}

		return Appearance.createDynamicObject(helper);
	}

	private static native long createFromXmlNative(com.obbetra.sys.Stream stream);


	public static Appearance createFieldBoundingBox(com.obbetra.geometry.units.Size size) {

		if (size == null)
			throw new IllegalArgumentException("Argument 'size' must not be null.", new NullPointerException("'size'"));

		// The size is passed as two plain doubles, width then height, each in the units that
		// getWidthValue and getHeightValue return.
		long helper = createFieldBoundingBoxNative(size.getWidthValue(), size.getHeightValue());


		if (helper == 0) {
			switch (getLastErrorCode())
			{
				case 0:
					throw new RuntimeException("An unexpected error occurred");
				default:
					throwLastRuntimeException();
			}
		}

		return Appearance.createDynamicObject(helper);
	}

	private static native long createFieldBoundingBoxNative(double arg0, double arg1);


	public Integer getPageNumber() {
		Integer helper = getPageNumberNative(getHandle());
		// Null with error code 0 means no page number is set; the null is passed on to the caller.
		if (helper == null) {
			switch (getLastErrorCode())
			{
				case 0: 
					return helper;
				default:
					throwLastRuntimeException();
					return helper;
			}
		}

		return helper;
	}

	private native Integer getPageNumberNative(long handle);



	public void setPageNumber(Integer value) {
		// A null Integer is passed through as is and clears the page number on the native side.
		if (!setPageNumberNative(getHandle(), value)) {
			switch (getLastErrorCode())
			{
				case 0: 
					throw new RuntimeException("An unexpected error occurred");
				default:
					throwLastRuntimeException();
			}
		}

	}

	private native boolean setPageNumberNative(long handle, Integer value);



	public com.obbetra.geometry.units.Length getTop() {
		Double helper = getTopNative(getHandle());
		if (helper == null) {
			switch (getLastErrorCode())
			{
				case 0: 
					return null;
				default:
					throwLastRuntimeException();
					return null;
			}
		}

		return new com.obbetra.geometry.units.Length((double)helper);
	}

	private native Double getTopNative(long handle);



	public void setTop(com.obbetra.geometry.units.Length value) {
		// A null Length becomes a null Double, which clears the edge. Error code 3 means the
		// native side rejected the value, reported as IllegalArgumentException.
		if (!setTopNative(getHandle(), value != null ? value.getValue() : null)) {
			switch (getLastErrorCode())
			{
				case 0: 
					throw new RuntimeException("An unexpected error occurred");
				case 3:
					throw new IllegalArgumentException(getLastErrorMessage());
				default:
					throwLastRuntimeException();
			}
		}

	}

	private native boolean setTopNative(long handle, Double value);



	public com.obbetra.geometry.units.Length getRight() {
		Double helper = getRightNative(getHandle());
		if (helper == null) {
			switch (getLastErrorCode())
			{
				case 0: 
					return null;
				default:
					throwLastRuntimeException();
					return null;
			}
		}

		return new com.obbetra.geometry.units.Length((double)helper);
	}

	private native Double getRightNative(long handle);



	public void setRight(com.obbetra.geometry.units.Length value) {
		if (!setRightNative(getHandle(), value != null ? value.getValue() : null)) {
			switch (getLastErrorCode())
			{
				case 0: 
					throw new RuntimeException("An unexpected error occurred");
				case 3:
					throw new IllegalArgumentException(getLastErrorMessage());
				default:
					throwLastRuntimeException();
			}
		}

	}

	private native boolean setRightNative(long handle, Double value);



	public com.obbetra.geometry.units.Length getBottom() {
		Double helper = getBottomNative(getHandle());
		if (helper == null) {
			switch (getLastErrorCode())
			{
				case 0: 
					return null;
				default:
					throwLastRuntimeException();
					return null;
			}
		}

		return new com.obbetra.geometry.units.Length((double)helper);
	}

	private native Double getBottomNative(long handle);



	public void setBottom(com.obbetra.geometry.units.Length value) {
		if (!setBottomNative(getHandle(), value != null ? value.getValue() : null)) {
			switch (getLastErrorCode())
			{
				case 0: 
					throw new RuntimeException("An unexpected error occurred");
				case 3:
					throw new IllegalArgumentException(getLastErrorMessage());
				default:
					throwLastRuntimeException();
			}
		}

	}

	private native boolean setBottomNative(long handle, Double value);



	public com.obbetra.geometry.units.Length getLeft() {
		Double helper = getLeftNative(getHandle());
		if (helper == null) {
			switch (getLastErrorCode())
			{
				case 0: 
					return null;
				default:
					throwLastRuntimeException();
					return null;
			}
		}

		return new com.obbetra.geometry.units.Length((double)helper);
	}

	private native Double getLeftNative(long handle);



	public void setLeft(com.obbetra.geometry.units.Length value) {
		if (!setLeftNative(getHandle(), value != null ? value.getValue() : null)) {
			switch (getLastErrorCode())
			{
				case 0: 
					throw new RuntimeException("An unexpected error occurred");
				case 3:
					throw new IllegalArgumentException(getLastErrorMessage());
				default:
					throwLastRuntimeException();
			}
		}

	}

	private native boolean setLeftNative(long handle, Double value);



	public CustomTextVariableMap getCustomTextVariables() {
		long helper = getCustomTextVariablesNative(getHandle());
		// The variable map always exists; a zero handle is always an error.
		if (helper == 0) {
			switch (getLastErrorCode())
			{
				case 0: 
					throw new RuntimeException("An unexpected error occurred");
				default:
					throwLastRuntimeException();
			}
		}

		return CustomTextVariableMap.createDynamicObject(helper);
	}

	private native long getCustomTextVariablesNative(long handle);


}
