package com.obbetra.pdf2image;

/**
* Renders each page at the given resolution; the image size follows from the page size.<br>
* <br>
*/
public class RenderPageAtResolution extends ImageSectionMapping {
    protected RenderPageAtResolution(long handle) {
        super(handle);
    }

    public static RenderPageAtResolution createDynamicObject(long handle) {
        return new RenderPageAtResolution(handle);
    }

    /**
     * Initializes a new instance of the RenderPageAtResolution class.<br>
     * @param resolution  the resolution in dpi
     * @exception IllegalArgumentException if the resolution is not positive
     */
    public RenderPageAtResolution(double resolution) {
        this(newHelper(resolution));
    }

    /**
     * A static helper is needed because the handle must exist before this(...) runs.
     */
    private static long newHelper(double resolution) {
        long handle = newNative(resolution);
        // A zero handle means creation failed. A non-positive resolution is rejected natively with
        // code 3, which becomes an IllegalArgumentException.
        if (handle == 0) {
            switch (getLastErrorCode()) {
                case 0: throw new RuntimeException("An unexpected error occurred");
                case 3: throw new IllegalArgumentException(getLastErrorMessage());
                default: throwLastRuntimeException();
            }
        }

        return handle;
    }

    /**
     * Gets the resolution in dpi.<br>
     */
    public double getResolution() {
        double retVal = getResolutionNative(getHandle());
        // -1 marks a possible failure; with error code 0 it is the stored value.
        if (retVal == -1) {
            switch (getLastErrorCode()) {
                case 0: break;
                default: throwLastRuntimeException();
            }
        }

        return retVal;
    }

    /**
     * Sets the resolution in dpi.<br>
     * @param value  new resolution in dpi
     * @exception IllegalArgumentException if the value is out of range
     */
    public void setResolution(double value) {
        // The range is checked natively. Code 3 becomes an IllegalArgumentException, and false
        // with code 0 becomes a generic exception.
        boolean retVal = setResolutionNative(getHandle(), value);
        if (!retVal) {
            switch (getLastErrorCode()) {
                case 0: throw new RuntimeException("An unexpected error occurred");
                case 3: throw new IllegalArgumentException(getLastErrorMessage());
                default: throwLastRuntimeException();
            }
        }
    }

    private native static long newNative(double resolution);
    private native double getResolutionNative(long handle);
    private native boolean setResolutionNative(long handle, double value);
}
