/*
 * Wraps a native fax profile and exposes its per-page options and its image section mapping as
 * wrapper objects built from native handles. Each getter fetches a handle from native code and
 * treats zero as failure, turning the last error code into an exception. Unlike Viewing, it has no
 * setters, so these objects can be read but not replaced here.
 */
package com.obbetra.pdf2image.profiles;

import com.obbetra.pdf2image.FaxImageOptions;
import com.obbetra.pdf2image.RenderPageAsFax;

/** 
 Creates images for fax. 
 */
public class Fax extends Profile {

    /**
     * Adopts an existing handle without checking it; the public constructor only gets here after
     * newHelper has ruled out zero.
     */
    protected Fax(long handle) {
        super(handle);
    }

    public static Fax createDynamicObject(long handle) {
        return new Fax(handle);
    }

    /** 
    Creates a new instance of Fax with default values. 
    */
    public Fax() {
        // The handle comes from a static helper because this(...) must be the first statement, so
        // no check can run before it.
        this(newHelper());
    }


    private static long newHelper() {
        long handle = newNative();
        // A zero handle means native creation failed; error code 0 gives a generic
        // RuntimeException, and any other code goes to throwLastRuntimeException.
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
    Image generator options for each page within this conversion profile. 
    */
    public FaxImageOptions getImageOptions() {
        // Zero signals failure and is handled the same way as in newHelper.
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
        return FaxImageOptions.createDynamicObject(retHandle);
    }

    /** 
    Image generator options for each image section. 
    */
    public RenderPageAsFax getImageSectionMapping() {
        // The mapping is typed as RenderPageAsFax here, and the same zero-handle check applies.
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
        return RenderPageAsFax.createDynamicObject(retHandle);
    }


    private static native long newNative();

    private native long getImageOptionsNative(long handle);

    private native long getImageSectionMappingNative(long handle);


}
