package com.obbetra.pdf2image;

/**
* Provides a structure for specifying output options for a PNG file.<br>
* <br>
* <br>
*/
public class PngImageOptions extends ImageOptions {
    protected PngImageOptions(long handle) {
        super(handle);
    }

    /**
     * Factory used by ImageOptions.createDynamicObject when native code reports type 5.
     */
    public static PngImageOptions createDynamicObject(long handle) {
        return new PngImageOptions(handle);
    }

    /**
     * Initializes a new instance of the PngImageOptions class.<br>
     * <br>
     */
    public PngImageOptions() {
        this(newHelper());
    }

    /**
     * A zero handle means creation failed. Error code 0 means no detail was recorded, so a generic
     * RuntimeException is thrown.
     */
    private static long newHelper() {
        long handle = newNative();
        if (handle == 0) {
            switch (getLastErrorCode()) {
                case 0: throw new RuntimeException("An unexpected error occurred");
                default: throwLastRuntimeException();
            }
        }

        return handle;
    }

    /**
     * Gets the background of the PNG image.<br>
     * <br>
     * <br>
     */
    public BackgroundType getBackground() {
        int retVal = getBackgroundNative(getHandle());
        // A return of 0 is never a valid background code, so it marks a possible failure. With
        // error code 0 the switch breaks and fromValue(0) then throws IllegalArgumentException.
        if (retVal == 0) {
            switch (getLastErrorCode()) {
                case 0: break;
                default: throwLastRuntimeException();
            }
        }

        return BackgroundType.fromValue(retVal);
    }

    /**
     * Sets the background of the PNG image.<br>
     * <br>
     * @param value  new background for the PNG image
     *
     */
    public void setBackground(BackgroundType value) {
        // Checked before the native call, which takes only the integer code.
        if (value == null)
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));

        // Sends the enum's integer code; native code returns false when it rejects the value.
        boolean retVal = setBackgroundNative(getHandle(), value.getValue());
        if (!retVal) {
            switch (getLastErrorCode()) {
                case 0: throw new RuntimeException("An unexpected error occurred");
                default: throwLastRuntimeException();
            }
        }
    }

    /**
     * Gets the color space used for generating the PNG image.<br>
     * <br>
     * <br>
     */
    public PngColorSpace getColorSpace() {
        int retVal = getColorSpaceNative(getHandle());
        // Same pattern as getBackground: 0 with no recorded error reaches fromValue and throws
        // there.
        if (retVal == 0) {
            switch (getLastErrorCode()) {
                case 0: break;
                default: throwLastRuntimeException();
            }
        }

        return PngColorSpace.fromValue(retVal);
    }

    /**
     * Sets the color space used for generating the PNG image.<br>
     * <br>
     * @param value  new color space for the PNG image
     *
     */
    public void setColorSpace(PngColorSpace value) {
        if (value == null)
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));

        // Sends the PngColorSpace integer code, 1 or 2; false signals a native failure.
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
    private native boolean setBackgroundNative(long handle, int background);
    private native int getColorSpaceNative(long handle);
    private native boolean setColorSpaceNative(long handle, int colorSpace);
}
