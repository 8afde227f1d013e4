package com.obbetra.sign;

import com.obbetra.CorruptException;
import com.obbetra.GenericException;
import com.obbetra.NotFoundException;
import com.obbetra.ProcessingException;
import com.obbetra.geometry.units.Length;
import com.obbetra.geometry.units.Size;
import com.obbetra.internal.NativeObject;

/**
 * <p>Represents the visual representation of a signature or signature field.</p>
 *
 * <p>Signature Appearances have the following properties:</p>
 * <ul>
 * <li><code>PageNumber</code>: The page number where the field is located.</li>
 * <li><code>CustomTextVariables</code>: A map of custom text variables.</li>
 * </ul>
 *
 * <p>The bounding box of the Appearance is represented by following properties:</p>
 * <ul>
 * <li>Left: the distance of the left border to the page's left border</li>
 * <li>Bottom: the distance of the bottom border to the page's bottom border</li>
 * <li>Right: the distance of the right border to the page's left border</li>
 * <li>Top: the distance of the top border to the page's bottom border</li>
 * </ul>
 */
public class Appearance extends NativeObject {

    /**
     * Wraps an existing native handle without checking it. Outside callers go through
     * createDynamicObject or the static factories.
     */
    protected Appearance(long handle) {
        super(handle);
    }

    /**
     * Create a new Appearance object from a native handle
     *
     * @param handle the native handle
     */
    public static Appearance createDynamicObject(long handle) {
        // The handle is wrapped as given; a zero handle is not rejected here.
        return new Appearance(handle);
    }

    /**
     * Creates an appearance from a JSON stream
     *
     * @param stream The stream to read the JSON data from
     * @return The new appearance
     * @throws NotFoundException      If something referenced by the data is not found
     * @throws GenericException       If unexpected error occurs while reading the stream
     * @throws CorruptException             If the stream is corrupted
     * @throws ProcessingException    If some error occurs while parsing the data in the Stream
     */
    public static Appearance createFromJson(com.obbetra.sys.Stream stream) throws NotFoundException, GenericException, CorruptException, ProcessingException {
        // Null is rejected before any native call, as IllegalArgumentException with a
        // NullPointerException cause.
        if (stream == null) {
            throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));
        }


        // A zero handle means the native call failed, and the last error code picks the exception.
        long retHandle = createFromJsonNative(stream);
        if (retHandle == 0) {
            // Code 0 means no error was recorded, so it is reported as unexpected. Codes 5, 10, 16
            // and 21 map to the declared checked exceptions, and any other code goes to
            // throwLastRuntimeException.
            switch (getLastErrorCode()) {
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
                    break;
            }

        }
        return Appearance.createDynamicObject(retHandle);
    }

    /**
     * Creates an appearance from an XML stream
     *
     * @param stream The stream to read the XML data from
     * @return The new appearance
     * @throws NotFoundException      If something referenced by the data is not found
     * @throws GenericException       If unexpected error occurs while reading the stream
     * @throws CorruptException             If the stream is corrupted
     * @throws ProcessingException    If some error occurs while parsing the data in the Stream
     */
    public static Appearance createFromXml(com.obbetra.sys.Stream stream) throws NotFoundException, GenericException, CorruptException, ProcessingException {
        if (stream == null) {
            throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));
        }


        // Same failure handling and error code mapping as createFromJson.
        long retHandle = createFromXmlNative(stream);
        if (retHandle == 0) {
            switch (getLastErrorCode()) {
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
                    break;
            }

        }
        return Appearance.createDynamicObject(retHandle);
    }

    /**
     * Creates an Appearance which consists of the bounding box of the signature field only
     *
     * @param size Size for the bounding box
     * @return The new appearance
     */
    public static Appearance createFieldBoundingBox(Size size) {
        if (size == null) {
            throw new IllegalArgumentException("Argument 'size' must not be null.", new NullPointerException("'size'"));
        }


        // Only the two numbers from Size's value getters reach native code.
        long retHandle = createFieldBoundingBoxNative(size.getWidthValue(), size.getHeightValue());
        if (retHandle == 0) {
            // This factory declares no checked exceptions, so every nonzero code goes to
            // throwLastRuntimeException.
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
                    break;
            }

        }
        return Appearance.createDynamicObject(retHandle);
    }

    /**
     * The page number where the signature field should be located.
     */
    public Integer getPageNumber() {

        // A null result with error code 0 means no page number is set, and null is returned. Null
        // with any other code is an error.
        Integer retVal = getPageNumberNative(getHandle());
        if (retVal == null) {
            switch (getLastErrorCode()) {
                case 0:
                    break;
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
        return retVal;
    }

    /**
     * The page number where the signature field should be located.
     */
    public void setPageNumber(Integer value) {

        // The value may be null and is passed on unchanged. A false result with error code 0 is
        // reported as unexpected.
        boolean retVal = setPageNumberNative(getHandle(), value);
        if (!retVal) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
    }

    /**
     * The distance of the top border to the page's bottom border.
     */
    public Length getTop() {

        // Null with error code 0 means the coordinate is not set, so null is returned instead of a
        // Length.
        Double retVal = getTopNative(getHandle());
        if (retVal == null) {
            switch (getLastErrorCode()) {
                case 0:
                    break;
                default:
                    throwLastRuntimeException();
                    break;
            }
            return null;
        }
        return new Length(retVal);
    }

    /**
     * The distance of the top border to the page's bottom border.
     */
    public void setTop(Length value) {

        // A null Length becomes a null Double, so clearing the coordinate uses the same native
        // call. Error code 3 means the value was rejected and becomes IllegalArgumentException.
        boolean retVal = setTopNative(getHandle(), value != null ? value.getValue() : null);
        if (!retVal) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                case 3:
                    throw new IllegalArgumentException(getLastErrorMessage());
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
    }

    /**
     * The distance of the right border to the page's left border.
     */
    public Length getRight() {

        // Same null handling as getTop.
        Double retVal = getRightNative(getHandle());
        if (retVal == null) {
            switch (getLastErrorCode()) {
                case 0:
                    break;
                default:
                    throwLastRuntimeException();
                    break;
            }
            return null;
        }
        return new Length(retVal);
    }

    /**
     * The distance of the right border to the page's left border.
     */
    public void setRight(Length value) {

        // Same null and error code 3 handling as setTop.
        boolean retVal = setRightNative(getHandle(), value != null ? value.getValue() : null);
        if (!retVal) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                case 3:
                    throw new IllegalArgumentException(getLastErrorMessage());
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
    }

    /**
     * The distance of the bottom border to the page's bottom border.
     */
    public Length getBottom() {

        // Same null handling as getTop.
        Double retVal = getBottomNative(getHandle());
        if (retVal == null) {
            switch (getLastErrorCode()) {
                case 0:
                    break;
                default:
                    throwLastRuntimeException();
                    break;
            }
            return null;
        }
        return new Length(retVal);
    }

    /**
     * The distance of the bottom border to the page's bottom border.
     */
    public void setBottom(Length value) {

        // Same null and error code 3 handling as setTop.
        boolean retVal = setBottomNative(getHandle(), value != null ? value.getValue() : null);
        if (!retVal) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                case 3:
                    throw new IllegalArgumentException(getLastErrorMessage());
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
    }

    /**
     * The distance of the left border to the page's left border.
     */
    public Length getLeft() {

        // Same null handling as getTop.
        Double retVal = getLeftNative(getHandle());
        if (retVal == null) {
            switch (getLastErrorCode()) {
                case 0:
                    break;
                default:
                    throwLastRuntimeException();
                    break;
            }
            return null;
        }
        return new Length(retVal);
    }

    /**
     * The distance of the left border to the page's left border.
     */
    public void setLeft(Length value) {

        // Same null and error code 3 handling as setTop.
        boolean retVal = setLeftNative(getHandle(), value != null ? value.getValue() : null);
        if (!retVal) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                case 3:
                    throw new IllegalArgumentException(getLastErrorMessage());
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
    }

    /**
     * Provides an access to the Map object which is suitable for working with Custom Text Variables.
     */
    public CustomTextVariableMap getCustomTextVariables() {

        // Each call wraps a new CustomTextVariableMap around the handle from native code. Its
        // reads and writes are native calls, not operations on a Java copy.
        long retHandle = getCustomTextVariablesNative(getHandle());
        if (retHandle == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
                    break;
            }
        }


        return CustomTextVariableMap.createDynamicObject(retHandle);
    }

    // native method declarations
    private static native long createFromJsonNative(com.obbetra.sys.Stream stream);

    private static native long createFromXmlNative(com.obbetra.sys.Stream stream);

    private static native long createFieldBoundingBoxNative(double width, double height);

    private native Integer getPageNumberNative(long instance);

    private native boolean setPageNumberNative(long instance, Integer value);

    private native Double getTopNative(long instance);

    private native boolean setTopNative(long instance, Double value);

    private native Double getRightNative(long instance);

    private native boolean setRightNative(long instance, Double value);

    private native Double getBottomNative(long instance);

    private native boolean setBottomNative(long instance, Double value);

    private native Double getLeftNative(long instance);

    private native boolean setLeftNative(long instance, Double value);

    private native long getCustomTextVariablesNative(long instance);
}
