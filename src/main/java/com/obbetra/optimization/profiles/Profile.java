package com.obbetra.optimization.profiles;

import com.obbetra.internal.NativeObject;
import com.obbetra.optimization.FontOptions;
import com.obbetra.optimization.ImageRecompressionOptions;
import com.obbetra.optimization.RemovalOptions;

/**
 * An optimizer profile configures the document filters and content filters of an optimizer.
 */
public abstract class Profile extends NativeObject {

    /**
     * Creates a new Profile object that is suitable to be used for
     * the given dynamic handle. This method exists for internal use
     * and must not be called by user code.
     *
     * @param handle
     *            the dynamic handle to create the object from
     * @return the new Profile object
     */
    public static Profile createDynamicObject(long handle) {
        // The native type code picks the subclass: 1 Web, 2 Print, 3 Archive, 4 MinimalFileSize, 5
        // Mrc. Any other code returns null rather than throwing, so callers must handle null.
        int type = getType(handle);
        switch (type) {
        case 1: return Web.createDynamicObject(handle);
        case 2: return Print.createDynamicObject(handle);
        case 3: return Archive.createDynamicObject(handle);
        case 4: return MinimalFileSize.createDynamicObject(handle);
        case 5: return Mrc.createDynamicObject(handle);
        default: return null;
        }
    }

    protected Profile(long handle) {
        super(handle);
    }

    private static native int getType(long handle);

    /**
     * A configuration object for image recompression.
     *
     * @return the current image recompression settings
     */
    public ImageRecompressionOptions getImageRecompressionOptions() {
        // A zero handle is always a failure here, so error code 0 still throws.
        long retHandle = getImageRecompressionOptionsNative(getHandle());
        if (retHandle == 0) {
            switch (getLastErrorCode()) {
            case 0:
                throw new java.lang.RuntimeException("An unexpected error occurred");
            default:
                throwLastRuntimeException();
            }
        }
        return ImageRecompressionOptions.createDynamicObject(retHandle);
    }

    private native long getImageRecompressionOptionsNative(long handle);

    /**
     * A configuration object for font settings.
     *
     * @return the current font settings
     */
    public FontOptions getFontOptions() {
        long retHandle = getFontOptionsNative(getHandle());
        if (retHandle == 0) {
            switch (getLastErrorCode()) {
            case 0:
                throw new java.lang.RuntimeException("An unexpected error occurred");
            default:
                throwLastRuntimeException();
            }
        }
        return FontOptions.createDynamicObject(retHandle);
    }

    private native long getFontOptionsNative(long handle);

    /**
     * A configuration object for removing PDF content.
     *
     * @return the current removal settings
     */
    public RemovalOptions getRemovalOptions() {
        long retHandle = getRemovalOptionsNative(getHandle());
        if (retHandle == 0) {
            switch (getLastErrorCode()) {
            case 0:
                throw new java.lang.RuntimeException("An unexpected error occurred");
            default:
                throwLastRuntimeException();
            }
        }
        return RemovalOptions.createDynamicObject(retHandle);
    }

    private native long getRemovalOptionsNative(long handle);

    /**
     * Whether document metadata are copied to the output document.
     *
     * @return <code>true</code> if metadata is copied
     */
    public boolean getCopyMetadata() {
        // false is either the stored setting or a failure; error code 0 means a real false, any
        // other code throws.
        boolean retVal = getCopyMetadataNative(getHandle());
        if (!retVal) {
            switch (getLastErrorCode()) {
            case 0:
                break;
            default:
                throwLastRuntimeException();
            }
        }
        return retVal;
    }

    private native boolean getCopyMetadataNative(long handle);

    /**
     * Sets whether document metadata are copied to the output document.
     *
     * @param value CopyMetadata
     */
    public void setCopyMetadata(boolean value) {
        // Here false always means failure, so even error code 0 throws instead of being ignored.
        boolean retVal = setCopyMetadataNative(getHandle(), value);
        if (!retVal) {
            switch (getLastErrorCode()) {
            case 0:
                throw new java.lang.RuntimeException("An unexpected error occurred");
            default:
                throwLastRuntimeException();
            }
        }
    }

    private native boolean setCopyMetadataNative(long handle, boolean value);

}
