package com.obbetra.pdf;

/**
 * Metadata of a document signature.
 */
public class DocumentSignature extends Signature {
    /**
     * Creates a new DocumentSignature object that is suitable to be used for the
     * given dynamic handle. This method exists for internal use and
     * must not be called by user code.
     *
     * @param handle
     *            the dynamic handle to create the object from
     * @return the new DocumentSignature object
     */
    public static DocumentSignature createDynamicObject(long handle) {
        // Wraps the handle without checking its native type; callers must pass the handle of a
        // document signature.
        return new DocumentSignature(handle);
    }

    protected DocumentSignature(long handle) {
        super(handle);
    }

}
