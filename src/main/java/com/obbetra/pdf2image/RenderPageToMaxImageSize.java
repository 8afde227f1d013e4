package com.obbetra.pdf2image;

/**
* Renders each page as large as fits into the given maximum image size in pixels, keeping the
* page's aspect ratio.<br>
* <br>
*/
public class RenderPageToMaxImageSize extends ImageSectionMapping {
    protected RenderPageToMaxImageSize(long handle) {
        super(handle);
    }

    public static RenderPageToMaxImageSize createDynamicObject(long handle) {
        return new RenderPageToMaxImageSize(handle);
    }

    /**
     * Initializes a new instance of the RenderPageToMaxImageSize class.<br>
     * @param width  the maximum width in pixels
     * @param height  the maximum height in pixels
     * @exception IllegalArgumentException if a size is not positive
     */
    public RenderPageToMaxImageSize(int width, int height) {
        // Both limits apply at once. For example, a 612 x 792 point page in a 1000 x 1000 box
        // becomes about 773 x 1000 pixels, since 612 / 792 * 1000 is about 773, so only the
        // tighter side reaches its limit.
        this(newHelper(width, height));
    }

    /**
     * The static helper creates the native object before this(...) can pass on the handle. A zero
     * handle means failure, and code 3 is reported as a bad size.
     */
    private static long newHelper(int width, int height) {
        long handle = newNative(width, height);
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
     * Gets the maximum width of the image in pixels.<br>
     */
    public int getWidth() {
        int retVal = getWidthNative(getHandle());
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
     * Sets the maximum width of the image in pixels.<br>
     * @param value  new maximum width
     * @exception IllegalArgumentException if the value is out of range
     */
    public void setWidth(int value) {
        // The range is checked only natively. A non-positive width reports code 3 and becomes an
        // IllegalArgumentException.
        boolean retVal = setWidthNative(getHandle(), value);
        if (!retVal) {
            switch (getLastErrorCode()) {
                case 0: throw new RuntimeException("An unexpected error occurred");
                case 3: throw new IllegalArgumentException(getLastErrorMessage());
                default: throwLastRuntimeException();
            }
        }
    }

    /**
     * Gets the maximum height of the image in pixels.<br>
     */
    public int getHeight() {
        int retVal = getHeightNative(getHandle());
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
     * Sets the maximum height of the image in pixels.<br>
     * @param value  new maximum height
     * @exception IllegalArgumentException if the value is out of range
     */
    public void setHeight(int value) {
        // Height is validated the same way as width, through code 3 from the native side.
        boolean retVal = setHeightNative(getHandle(), value);
        if (!retVal) {
            switch (getLastErrorCode()) {
                case 0: throw new RuntimeException("An unexpected error occurred");
                case 3: throw new IllegalArgumentException(getLastErrorMessage());
                default: throwLastRuntimeException();
            }
        }
    }

    private native static long newNative(int width, int height);
    private native int getWidthNative(long handle);
    private native boolean setWidthNative(long handle, int value);
    private native int getHeightNative(long handle);
    private native boolean setHeightNative(long handle, int value);
}
