package com.obbetra.pdf2image;

/**
* Provides a structure for specifying output options for a TIFF file with JPEG compression.<br>
* <br>
*/
public class TiffJpegImageOptions extends ImageOptions {
    protected TiffJpegImageOptions(long handle) {
        super(handle);
    }

    public static TiffJpegImageOptions createDynamicObject(long handle) {
        return new TiffJpegImageOptions(handle);
    }

    /**
     * Initializes a new instance of the TiffJpegImageOptions class.<br>
     */
    public TiffJpegImageOptions() {
        this(newHelper());
    }

    /**
     * The handle is made in this static helper because this(...) must come first. A zero handle
     * throws, and code 3 becomes an IllegalArgumentException.
     */
    private static long newHelper() {
        long handle = newNative();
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
     * Gets the JPEG quality, from 1 (lowest) to 100 (highest).<br>
     */
    public int getJpegQuality() {
        int retVal = getJpegQualityNative(getHandle());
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
     * Sets the JPEG quality, from 1 (lowest) to 100 (highest).<br>
     * @param value  new JPEG quality
     * @exception IllegalArgumentException if the value is out of range
     */
    public void setJpegQuality(int value) {
        // The range 1 to 100 is checked natively. For example, 0 or 101 reports code 3 and becomes
        // an IllegalArgumentException.
        boolean retVal = setJpegQualityNative(getHandle(), value);
        if (!retVal) {
            switch (getLastErrorCode()) {
                case 0: throw new RuntimeException("An unexpected error occurred");
                case 3: throw new IllegalArgumentException(getLastErrorMessage());
                default: throwLastRuntimeException();
            }
        }
    }

    /**
     * Gets the color space of the TIFF image.<br>
     */
    public JpegColorSpace getColorSpace() {
        int retVal = getColorSpaceNative(getHandle());
        // 0 marks a possible failure. With error code 0 it is treated as the stored color space
        // and passed to fromValue.
        if (retVal == 0) {
            switch (getLastErrorCode()) {
                case 0: break;
                default: throwLastRuntimeException();
            }
        }

        return JpegColorSpace.fromValue(retVal);
    }

    /**
     * Sets the color space of the TIFF image.<br>
     * @param value  new color space
     */
    public void setColorSpace(JpegColorSpace value) {
        // The null is rejected before getValue() is called, so the caller gets an
        // IllegalArgumentException.
        if (value == null)
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));

        // False with error code 0 still throws, so a failed set cannot go unnoticed.
        boolean retVal = setColorSpaceNative(getHandle(), value.getValue());
        if (!retVal) {
            switch (getLastErrorCode()) {
                case 0: throw new RuntimeException("An unexpected error occurred");
                default: throwLastRuntimeException();
            }
        }
    }

    private native static long newNative();
    private native int getJpegQualityNative(long handle);
    private native boolean setJpegQualityNative(long handle, int value);
    private native int getColorSpaceNative(long handle);
    private native boolean setColorSpaceNative(long handle, int value);
}
