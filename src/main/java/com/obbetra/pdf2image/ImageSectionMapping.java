/*
 * Wraps a native section-mapping handle and maps a raw handle to one of three rendering subclasses
 * by the type code that the native getType reports.
 */
package com.obbetra.pdf2image;

import com.obbetra.internal.NativeObject;

/**
* Abstract base class for section-specific mapping settings.<br>
* <br>
* <br>
*/
public abstract class ImageSectionMapping extends NativeObject {
    protected ImageSectionMapping(long handle) {
        super(handle);
    }

    public static ImageSectionMapping createDynamicObject(long handle) {
        int type = getType(handle);
        switch (type) {
            case 1: return RenderPageAsFax.createDynamicObject(handle);
            case 2: return RenderPageAtResolution.createDynamicObject(handle);
            case 3: return RenderPageToMaxImageSize.createDynamicObject(handle);
        }

        // An unrecognised type code returns null rather than throwing.
        return null;
    }

    private native static int getType(long handle);
}
