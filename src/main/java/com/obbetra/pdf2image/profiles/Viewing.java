/*
 * Wraps a native viewing profile and lets callers read and replace both its per-page image options
 * and its image section mapping. Getters return wrappers built from handles fetched from native
 * code. Setters pass native code both the value's handle and the value object. A zero handle or a
 * false result signals failure, and the last native error code picks the exception: 0 gives a
 * generic RuntimeException, 3 in setters gives an IllegalArgumentException with the native
 * message, and any other code goes to throwLastRuntimeException.
 */
package com.obbetra.pdf2image.profiles;

import com.obbetra.pdf2image.ImageOptions;
import com.obbetra.pdf2image.ImageSectionMapping;

/** 
 Creates images for viewing purpose. 
 */
public class Viewing extends Profile {

    /**
     * Adopts the given handle without checking it; newHelper filters out zero before the public
     * constructor reaches here.
     */
    protected Viewing(long handle) {
        super(handle);
    }

    public static Viewing createDynamicObject(long handle) {
        return new Viewing(handle);
    }

    /** 
    Creates a new instance of Viewing with default values. 
    */
    public Viewing() {
        // A static helper is needed because the call to this(...) must come first, so the zero
        // check cannot sit in this constructor.
        this(newHelper());
    }


    private static long newHelper() {
        long handle = newNative();
        // Zero means the native object was not created; error code 0 carries no specific cause, so
        // a generic exception is thrown.
        if (handle == 0) {
            int code = getLastErrorCode();
            switch (code) {
            						case 0:
            throw new RuntimeException("An unexpected error occurred");
            default:
                throwLastRuntimeException();
            }
        }
        return handle;
    }

    /** 
    Image generator options for each page within this conversion profile. Use the resolution to define the image resolution in ``dpi``. 
    */
    public ImageOptions getImageOptions() {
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
        // Null is rejected in Java before any native call; it is thrown as an
        // IllegalArgumentException with a NullPointerException cause.
        if (value == null) {
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
        }
        // Both the value's handle and the Java object go to native code; false means the value was
        // not applied.
        boolean retVal = setImageOptionsNative(getHandle(), getHandle(value), value);
        if (!retVal) {
            int code = getLastErrorCode();
            switch (code) {
            						case 0:
            throw new RuntimeException("An unexpected error occurred");
            // Code 3 is reported as an IllegalArgumentException carrying the native error message.
            case 3:
            throw new IllegalArgumentException(getLastErrorMessage());
            default:
                throwLastRuntimeException();
            }
        }
    }

    /** 
    Image generator option for image section. 
    */
    public ImageSectionMapping getImageSectionMapping() {
        // Unlike Fax and Archive, this mapping is typed as ImageSectionMapping and can also be
        // replaced through the setter below.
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
        return ImageSectionMapping.createDynamicObject(retHandle);
    }

    /** 
    Image generator option for image section. 
    */
    public void setImageSectionMapping(ImageSectionMapping value) {
        if (value == null) {
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
        }
        // Uses the same null check and error mapping as setImageOptions, including code 3 becoming
        // IllegalArgumentException.
        boolean retVal = setImageSectionMappingNative(getHandle(), getHandle(value), value);
        if (!retVal) {
            int code = getLastErrorCode();
            switch (code) {
            						case 0:
            throw new RuntimeException("An unexpected error occurred");
            case 3:
            throw new IllegalArgumentException(getLastErrorMessage());
            default:
                throwLastRuntimeException();
            }
        }
    }


    private static native long newNative();

    private native long getImageOptionsNative(long handle);

    private native boolean setImageOptionsNative(long handle, long valueHandle, ImageOptions value);

    private native long getImageSectionMappingNative(long handle);

    private native boolean setImageSectionMappingNative(long handle, long valueHandle, ImageSectionMapping value);


}
