/*
 * Base for the profile wrappers: it keeps the native handle through NativeObject and gives every
 * profile access to its content options. createDynamicObject turns a bare handle into the matching
 * subclass by asking native code for its type id.
 */
package com.obbetra.pdf2image.profiles;

import com.obbetra.internal.NativeObject;
import com.obbetra.pdf2image.ContentOptions;

/** 
 Abstract class for all profiles. 
 */
abstract public class Profile extends NativeObject {

    protected Profile(long handle) {
        super(handle);
    }

    public static Profile createDynamicObject(long handle) {
        // Any type id not listed yields null rather than an exception, so callers must check the
        // result.
        int type = getType(handle);
        // Native type ids: 1 = Fax, 2 = Archive, 3 = Viewing
        switch (type) {
            case 1:
                return Fax.createDynamicObject(handle);
            case 2:
                return Archive.createDynamicObject(handle);
            case 3:
                return Viewing.createDynamicObject(handle);
            default:
                return null;
        }
    }

    /** 
    Content Options within this Image Profile. 
    */
    public ContentOptions getContentOptions() {
        // Same convention as the subclass getters: a zero handle is a failure, and error code 0
        // becomes a generic RuntimeException.
        long retHandle = getContentOptionsNative(getHandle());
        if (retHandle == 0) {
            int code = getLastErrorCode();
            switch (code) {
            						case 0:
            throw new RuntimeException("An unexpected error occurred");
            default:
                throwLastRuntimeException();
            }
        }
        return ContentOptions.createDynamicObject(retHandle);
    }


    private static native int getType(long handle);

    private native long getContentOptionsNative(long handle);


}
