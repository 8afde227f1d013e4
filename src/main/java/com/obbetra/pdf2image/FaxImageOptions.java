package com.obbetra.pdf2image;

/**
* Options for a fax image: a bitonal TIFF with CCITT compression at fax resolution, owned by
* the Fax profile.<br>
* <br>
*/
public class FaxImageOptions extends ImageOptions {
    /**
     * There is no public constructor. Instances only wrap a handle made on the native side and are
     * obtained through createDynamicObject.
     */
    protected FaxImageOptions(long handle) {
        super(handle);
    }

    public static FaxImageOptions createDynamicObject(long handle) {
        return new FaxImageOptions(handle);
    }

    /**
     * Gets the vertical resolution of the fax image.<br>
     */
    public FaxVerticalResolution getVerticalResolution() {
        int retVal = getVerticalResolutionNative(getHandle());
        // 0 marks a possible failure. With error code 0 it is treated as a stored value and handed
        // to fromValue.
        if (retVal == 0) {
            switch (getLastErrorCode()) {
                case 0: break;
                default: throwLastRuntimeException();
            }
        }

        return FaxVerticalResolution.fromValue(retVal);
    }

    /**
     * Sets the vertical resolution of the fax image.<br>
     * @param value  new vertical resolution
     */
    public void setVerticalResolution(FaxVerticalResolution value) {
        // The null check must come before value.getValue(), so a null argument is reported as an
        // IllegalArgumentException.
        if (value == null)
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));

        boolean retVal = setVerticalResolutionNative(getHandle(), value.getValue());
        // False with error code 0 still throws, so a failed set never passes unnoticed.
        if (!retVal) {
            switch (getLastErrorCode()) {
                case 0: throw new RuntimeException("An unexpected error occurred");
                default: throwLastRuntimeException();
            }
        }
    }

    /**
     * Gets the compression of the fax image.<br>
     */
    public TiffBitonalCompressionType getCompression() {
        int retVal = getCompressionNative(getHandle());
        // This follows the same rule as the vertical resolution: 0 with error code 0 is passed on
        // as a value.
        if (retVal == 0) {
            switch (getLastErrorCode()) {
                case 0: break;
                default: throwLastRuntimeException();
            }
        }

        return TiffBitonalCompressionType.fromValue(retVal);
    }

    /**
     * Sets the compression of the fax image.<br>
     * @param value  new compression type
     */
    public void setCompression(TiffBitonalCompressionType value) {
        if (value == null)
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));

        boolean retVal = setCompressionNative(getHandle(), value.getValue());
        if (!retVal) {
            switch (getLastErrorCode()) {
                case 0: throw new RuntimeException("An unexpected error occurred");
                default: throwLastRuntimeException();
            }
        }
    }

    private native int getVerticalResolutionNative(long handle);
    private native boolean setVerticalResolutionNative(long handle, int value);
    private native int getCompressionNative(long handle);
    private native boolean setCompressionNative(long handle, int value);
}
