package com.obbetra.optimization;

import com.obbetra.GenericException;
import com.obbetra.LicenseException;
import com.obbetra.ProcessingException;
import com.obbetra.internal.NativeObject;
import com.obbetra.optimization.profiles.Profile;
import com.obbetra.pdf.Document;
import com.obbetra.pdf.OutputOptions;
import com.obbetra.sys.Stream;

import java.io.IOException;

/**
 * Optimizer class.
 */
public class Optimizer extends NativeObject {

    /**
     * Creates a new Optimizer object that is suitable to be used for the
     * given dynamic handle. This method exists for internal use and must
     * not be called by user code.
     *
     * @param handle
     *            the dynamic handle to create the object from
     * @return the new Optimizer object
     */
    public static Optimizer createDynamicObject(long handle) {
        // Wraps an existing handle as it stands; no new native object is allocated.
        return new Optimizer(handle);
    }

    protected Optimizer(long handle) {
        super(handle);
    }

    /**
     * Creates a new Optimizer instance.
     */
    public Optimizer() {
        this(newHelper());
    }

    /**
     * The handle is obtained before any Optimizer exists, so a failed allocation throws out of the
     * constructor and no object is built around handle 0.
     */
    private static long newHelper() {
        long handle = newNative();
        // Zero means failure; error code 0 means the native side gave no reason, so a plain
        // RuntimeException is thrown.
        if (handle == 0) {
            switch (getLastErrorCode()) {
            case 0:
                throw new java.lang.RuntimeException("An unexpected error occurred");
            default:
                throwLastRuntimeException();
            }
        }
        return handle;
    }

    private static native long newNative();

    /**
     * Optimizes a document without specifying output options.
     *
     * @param inDoc
     *            input document
     * @param outStream
     *            output data stream
     * @param profile
     *            optimizer configuration
     * @return the optimized output document
     *         <p>
     *         <strong>Caution:</strong> The returned document should be closed via
     *         Document::close, preferably using a try-with-resources statement.
     * @throws IOException
     *             A general I/O exception occurred.
     * @throws GenericException
     *             Unspecified exceptional state, see error message.
     * @throws LicenseException
     *             License rejected.
     * @throws ProcessingException
     *             An error occurred while processing the document.
     */
    public Document optimizeDocument(Document inDoc, Stream outStream, Profile profile)
            throws IOException, GenericException, LicenseException, ProcessingException {
        if (inDoc == null) throw new IllegalArgumentException("Argument 'inDoc' must not be null.", new NullPointerException("'inDoc'"));
        if (outStream == null) throw new IllegalArgumentException("Argument 'outStream' must not be null.", new NullPointerException("'outStream'"));
        if (profile == null) throw new IllegalArgumentException("Argument 'profile' must not be null.", new NullPointerException("'profile'"));
        // Null output options are passed on; outOptions is the only argument of the four-argument
        // overload that may be null.
        return optimizeDocument(inDoc, outStream, profile, null);
    }

    /**
     * Optimizes a document.
     *
     *
     * @param inDoc
     *            the document to optimize
     * @param outStream
     *            the output stream to write the resulting output file to
     * @param profile
     *            the optimization profile to apply
     * @param outOptions
     *            the output options for the result document
     * @return the optimized output document
     *         <p>
     *         <strong>Caution:</strong> The returned document should be closed via
     *         Document::close, preferably using a try-with-resources statement.
     * @throws IOException
     *             A general I/O exception occurred.
     * @throws GenericException
     *             Unspecified exceptional state, see error message.
     * @throws LicenseException
     *             License rejected.
     * @throws ProcessingException
     *             An error occurred while processing the document.
     */
    public Document optimizeDocument(Document inDoc, Stream outStream, Profile profile, OutputOptions outOptions)
            throws IOException, GenericException, LicenseException, ProcessingException {
        if (inDoc == null) throw new IllegalArgumentException("Argument 'inDoc' must not be null.", new NullPointerException("'inDoc'"));
        if (outStream == null) throw new IllegalArgumentException("Argument 'outStream' must not be null.", new NullPointerException("'outStream'"));
        if (profile == null) throw new IllegalArgumentException("Argument 'profile' must not be null.", new NullPointerException("'profile'"));
        // Each argument is passed both as its handle and as its Java object.
        long retHandle = optimizeDocumentNative(getHandle(), getHandle(inDoc), inDoc, outStream, getHandle(profile), profile, getHandle(outOptions), outOptions);
        if (retHandle == 0) {
            // Known codes map to the checked exceptions this method declares, and 3 maps to
            // IllegalArgumentException; any other nonzero code goes to throwLastRuntimeException.
            switch (getLastErrorCode()) {
            case 0:
                throw new java.lang.RuntimeException("An unexpected error occurred");
            case 3: // ERROR_ILLEGALARG
                throw new java.lang.IllegalArgumentException(NativeObject.getLastErrorMessage());
            case 4: // ERROR_IOEXCEPTION
                throw new java.io.IOException(NativeObject.getLastErrorMessage());
            case 10: // ERROR_GENERIC
                throw new com.obbetra.GenericException(NativeObject.getLastErrorMessage());
            case 12: // ERROR_LICENSE
                throw new com.obbetra.LicenseException(NativeObject.getLastErrorMessage());
            case 21: // ERROR_PROCESSING
                throw new com.obbetra.ProcessingException(NativeObject.getLastErrorMessage());
            default:
                throwLastRuntimeException();
            }
        }
        // The concrete class follows the native type code, so this may be a PreparedDocument, or
        // null for an unknown type. The caller owns the result and must close it.
        return Document.createDynamicObject(retHandle);
    }

    private native long optimizeDocumentNative(long handle, long inDocHandle, Document inDoc, Stream outStream, long profileHandle, Profile profile, long outOptionsHandle, OutputOptions outOptions);
}
