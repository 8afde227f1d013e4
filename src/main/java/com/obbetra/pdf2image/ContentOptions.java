/*
 * Exposes the annotation rendering setting held behind a native handle as an AnnotationOptions
 * value. The getter converts the native integer with AnnotationOptions.fromValue, and the setter
 * sends the constant's getValue back; native failures are raised from the last error code.
 */
package com.obbetra.pdf2image;

import com.obbetra.internal.NativeObject;

/**
* Options for the content of the rendered pages, owned by the profile.<br>
* <br>
*/
public class ContentOptions extends NativeObject {
    protected ContentOptions(long handle) {
        super(handle);
    }

    public static ContentOptions createDynamicObject(long handle) {
        return new ContentOptions(handle);
    }

    /**
     * Gets how annotations are rendered.<br>
     */
    public AnnotationOptions getAnnotations() {
        int retVal = getAnnotationsNative(getHandle());
        // A 0 result is an error only when the last error code is nonzero; with code 0 it still
        // goes to fromValue.
        if (retVal == 0) {
            switch (getLastErrorCode()) {
                case 0: break;
                default: throwLastRuntimeException();
            }
        }

        return AnnotationOptions.fromValue(retVal);
    }

    /**
     * Sets how annotations are rendered.<br>
     * @param value  new annotation setting
     */
    public void setAnnotations(AnnotationOptions value) {
        // Null is rejected here because getValue is called on it next.
        if (value == null)
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));

        boolean retVal = setAnnotationsNative(getHandle(), value.getValue());
        if (!retVal) {
            switch (getLastErrorCode()) {
                // A false return with error code 0 carries no native message, so a generic
                // exception is thrown.
                case 0: throw new RuntimeException("An unexpected error occurred");
                default: throwLastRuntimeException();
            }
        }
    }

    private native int getAnnotationsNative(long handle);
    private native boolean setAnnotationsNative(long handle, int value);
}
