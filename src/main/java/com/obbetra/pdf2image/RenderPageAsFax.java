package com.obbetra.pdf2image;

/**
* Renders the page in fax resolution.<br>
* <br>
*/
public class RenderPageAsFax extends ImageSectionMapping {
    protected RenderPageAsFax(long handle) {
        super(handle);
    }

    /**
     * Wraps an existing handle; ImageSectionMapping uses it when native code reports type 1.
     */
    public static RenderPageAsFax createDynamicObject(long handle) {
        return new RenderPageAsFax(handle);
    }
}
