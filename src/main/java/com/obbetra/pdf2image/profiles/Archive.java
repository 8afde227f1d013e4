package com.obbetra.pdf2image.profiles;

import com.obbetra.pdf2image.ImageOptions;
import com.obbetra.pdf2image.RenderPageAtResolution;

/** 
 Creates images for document long-term archiving. 
 */
public class Archive extends Profile {

    /**
     * Wraps an existing native handle without creating a new native object; the handle must be
     * nonzero and refer to an Archive profile.
     */
    protected Archive(long handle) {
        super(handle);
    }

    public static Archive createDynamicObject(long handle) {
        return new Archive(handle);
    }

    /** 
    Creates a new instance of Archive with default values. 
    */
    public Archive() {
        // The handle is created before the superclass constructor runs, so a failed allocation
        // throws here and no Java object is ever built around a zero handle.
        this(newHelper());
    }


    private static long newHelper() {
        long handle = newNative();
        if (handle == 0) {
            // A zero handle together with error code 0 means the native side failed without
            // reporting a reason, so a generic runtime exception is thrown instead.
            int code = getLastErrorCode();
            switch (code) {
            						case 0:
            throw new RuntimeException("An unexpected error occurred");
            default:
                // For any nonzero code, the exception is built from the native last-error state,
                // so it must be read before any other native call overwrites it.
                throwLastRuntimeException();
            }
        }
        return handle;
    }

    /** 
    Image generator options for each page within this conversion profile. Use the resolution to define the image resolution in ``dpi``. 
    */
    public ImageOptions getImageOptions() {
        // A zero return means failure. The returned handle is wrapped in a new Java object on each
        // call.
        long retHandle = getImageOptionsNative(getHandle());
        if (retHandle == 0) {
            int code = getLastErrorCode();
            switch (code) {
            						case 0:
            throw new RuntimeException("An unexpected error occurred");
            default:
                throwLastRuntimeException();
            }
        }
        return ImageOptions.createDynamicObject(retHandle);
    }

    /** 
    Image generator options for each page within this conversion profile. Use the resolution to define the image resolution in ``dpi``. 
    */
    public void setImageOptions(ImageOptions value) {
        if (value == null) {
            // Null is rejected here, before the native call, because getHandle(value) needs a real
            // object.
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
        }
        // Both the raw handle and the object itself are passed to the native side.
        boolean retVal = setImageOptionsNative(getHandle(), getHandle(value), value);
        if (!retVal) {
            int code = getLastErrorCode();
            switch (code) {
            						case 0:
            throw new RuntimeException("An unexpected error occurred");
            case 3:
            // Error code 3 means the native side rejected the options as invalid, and it is
            // reported as an argument error.
            throw new IllegalArgumentException(getLastErrorMessage());
            default:
                throwLastRuntimeException();
            }
        }
    }

    /** 
    Image generator options for each image section. 
    */
    public RenderPageAtResolution getImageSectionMapping() {
        // The section mapping is exposed only through a getter. Changes are made on the returned
        // object.
        long retHandle = getImageSectionMappingNative(getHandle());
        if (retHandle == 0) {
            int code = getLastErrorCode();
            switch (code) {
            						case 0:
            throw new RuntimeException("An unexpected error occurred");
            default:
                throwLastRuntimeException();
            }
        }
        return RenderPageAtResolution.createDynamicObject(retHandle);
    }


    private static native long newNative();

    private native long getImageOptionsNative(long handle);

    private native boolean setImageOptionsNative(long handle, long valueHandle, ImageOptions value);

    private native long getImageSectionMappingNative(long handle);


}
