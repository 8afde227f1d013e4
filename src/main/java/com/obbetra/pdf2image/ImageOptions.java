/*
 * Wraps a native image-options handle and rebuilds the matching Java subclass from a raw handle:
 * createDynamicObject asks the native side for a type code and hands the handle to one of six
 * subclass factories.
 */
package com.obbetra.pdf2image;

import com.obbetra.internal.NativeObject;

/**
* Represents image output file options.<br>
* <br>
* <br>
*/
public abstract class ImageOptions extends NativeObject {
    protected ImageOptions(long handle) {
        super(handle);
    }

    public static ImageOptions createDynamicObject(long handle) {
        int type = getType(handle);
        switch (type) {
            case 1: return FaxImageOptions.createDynamicObject(handle);
            case 2: return TiffJpegImageOptions.createDynamicObject(handle);
            case 3: return TiffLzwImageOptions.createDynamicObject(handle);
            case 4: return TiffFlateImageOptions.createDynamicObject(handle);
            case 5: return PngImageOptions.createDynamicObject(handle);
            case 6: return JpegImageOptions.createDynamicObject(handle);
        }

        // Any type code outside 1 to 6 yields null instead of an exception, so callers must check
        // the result.
        return null;
    }

    private native static int getType(long handle);
}
