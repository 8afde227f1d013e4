package com.obbetra.pdf2image;

/**
* Provides a structure for specifying output options for a TIFF file with LZW compression.<br>
* <br>
*/
public class TiffLzwImageOptions extends ImageOptions {
    protected TiffLzwImageOptions(long handle) {
        super(handle);
    }

    public static TiffLzwImageOptions createDynamicObject(long handle) {
        return new TiffLzwImageOptions(handle);
    }

    /**
     * Initializes a new instance of the TiffLzwImageOptions class.<br>
     */
    public TiffLzwImageOptions() {
        this(newHelper());
    }

    /**
     * this(...) must be the first statement, so the native object is created here. A zero handle
     * throws, and code 3 is reported as a bad argument.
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
     * Gets the background of the TIFF image.<br>
     */
    public BackgroundType getBackground() {
        int retVal = getBackgroundNative(getHandle());
        // 0 marks a possible failure. With error code 0 it is taken as the stored background and
        // passed on to fromValue.
        if (retVal == 0) {
            switch (getLastErrorCode()) {
                case 0: break;
                default: throwLastRuntimeException();
            }
        }

        return BackgroundType.fromValue(retVal);
    }

    /**
     * Sets the background of the TIFF image.<br>
     * @param value  new background
     */
    public void setBackground(BackgroundType value) {
        // The null check must come before value.getValue(), so the caller gets an
        // IllegalArgumentException.
        if (value == null)
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));

        boolean retVal = setBackgroundNative(getHandle(), value.getValue());
        if (!retVal) {
            switch (getLastErrorCode()) {
                case 0: throw new RuntimeException("An unexpected error occurred");
                default: throwLastRuntimeException();
            }
        }
    }

    /**
     * Gets the color space of the TIFF image.<br>
     */
    public ColorSpace getColorSpace() {
        int retVal = getColorSpaceNative(getHandle());
        // The same marker rule applies: 0 with error code 0 is a value, and any other code is
        // rethrown.
        if (retVal == 0) {
            switch (getLastErrorCode()) {
                case 0: break;
                default: throwLastRuntimeException();
            }
        }

        return ColorSpace.fromValue(retVal);
    }

    /**
     * Sets the color space of the TIFF image.<br>
     * @param value  new color space
     */
    public void setColorSpace(ColorSpace value) {
        if (value == null)
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));

        // False with error code 0 means an unexplained native failure, which is still thrown as a
        // generic exception.
        boolean retVal = setColorSpaceNative(getHandle(), value.getValue());
        if (!retVal) {
            switch (getLastErrorCode()) {
                case 0: throw new RuntimeException("An unexpected error occurred");
                default: throwLastRuntimeException();
            }
        }
    }

    private native static long newNative();
    private native int getBackgroundNative(long handle);
    private native boolean setBackgroundNative(long handle, int value);
    private native int getColorSpaceNative(long handle);
    private native boolean setColorSpaceNative(long handle, int value);
}
