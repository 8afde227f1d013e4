package com.obbetra.pdf2image;

import com.obbetra.GenericException;
import com.obbetra.LicenseException;
import com.obbetra.ProcessingException;
import com.obbetra.UnsupportedFeatureException;
import com.obbetra.image.MultiPageDocument;
import com.obbetra.internal.NativeObject;
import com.obbetra.pdf.Document;
import com.obbetra.pdf2image.profiles.Profile;
import com.obbetra.sys.Stream;

import java.io.IOException;

/**
* Converts PDF documents to image documents.<br>
* <br>
* <br>
*/
public class Converter extends NativeObject {
    /**
     * Wraps a handle that already exists and creates no new native object.
     */
    protected Converter(long handle) {
        super(handle);
    }

    /**
     * Factory used when native code returns a Converter handle, so the wrapper takes that handle
     * as is.
     */
    public static Converter createDynamicObject(long handle) {
        return new Converter(handle);
    }

    /**
     * Initializes a new instance of the Converter class. 
     */
    public Converter() {
        this(newHelper());
    }

    /**
     * A zero handle means creation failed. Error code 0 means nothing was recorded, so a generic
     * RuntimeException is thrown instead.
     */
    private static long newHelper() {
        long handle = newNative();
        if (handle == 0) {
            switch (getLastErrorCode()) {
                case 0: throw new RuntimeException("An unexpected error occurred");
                default: throwLastRuntimeException();
            }
        }

        return handle;
    }

    /**
     * Converts the PDF document specified in <i>inDoc</i> to a multi-page image document.<br>
     * <br>
     * @param inDoc  input PDFDocument
     * @param outStream  result multi-page image document
     * @param profile  specifies the output format and conversion options
     *
     * @return  the multi-page image document 
     *
     * @throws IOException  thrown when errors occur while reading or writing the stream
     * @throws GenericException  thrown when an error occurs which cannot be sub-categorized
     * @throws LicenseException  thrown when there is no sufficient license for an operation
     * @throws UnsupportedFeatureException  thrown when the document contains an unsupported feature
     * @throws ProcessingException  thrown when an error occurred during the processing of the PDF
     */
    public MultiPageDocument convertDocument(Document inDoc, Stream outStream, Profile profile)
            throws IOException, GenericException, LicenseException, UnsupportedFeatureException, ProcessingException {
        // Arguments are checked here so that a null never reaches the native call. The
        // NullPointerException cause names the missing argument.
        if (inDoc == null)
            throw new IllegalArgumentException("Argument 'inDoc' must not be null.", new NullPointerException("'inDoc'"));
        if (outStream == null)
            throw new IllegalArgumentException("Argument 'outStream' must not be null.", new NullPointerException("'outStream'"));
        if (profile == null)
            throw new IllegalArgumentException("Argument 'profile' must not be null.", new NullPointerException("'profile'"));

        // Each argument is passed as both its handle and its Java object, so the native side gets
        // the raw handle and a live reference to the object.
        long retHandle = convertDocumentNative(getHandle(), getHandle(inDoc), inDoc, outStream, getHandle(profile), profile);
        // A zero handle signals failure. The last error code picks the exception type, and codes
        // not listed go to throwLastRuntimeException.
        if (retHandle == 0) {
            switch (getLastErrorCode()) {
                case 0: throw new RuntimeException("An unexpected error occurred");
                // Code 2 becomes IllegalStateException here; convertPage has no such case and
                // sends code 2 to the default branch.
                case 2: throw new IllegalStateException(getLastErrorMessage());
                case 3: throw new IllegalArgumentException(getLastErrorMessage());
                case 4: throw new IOException(getLastErrorMessage());
                case 10: throw new GenericException(getLastErrorMessage());
                case 12: throw new LicenseException(getLastErrorMessage());
                case 19: throw new UnsupportedFeatureException(getLastErrorMessage());
                case 21: throw new ProcessingException(getLastErrorMessage());
                default: throwLastRuntimeException();
            }
        }

        // The native result is wrapped as a MultiPageDocument, which differs from the single-page
        // document returned by convertPage.
        return MultiPageDocument.createDynamicObject(retHandle);
    }

    /**
     * Converts the page <i>pageNumber</i> of the PDF document <i>inDoc</i> to an image document.<br>
     * <br>
     * @param inDoc  input PDFDocument
     * @param outStream  output stream of the resulting image document
     * @param profile  specifies the output format and conversion options
     * @param pageNumber  specifies the page of the PDF to convert
     *
     * @return  the image document
     *
     * @throws IOException  thrown when errors occur while reading or writing the stream
     * @throws GenericException  thrown when an error occurs which cannot be sub-categorized
     * @throws LicenseException  thrown when there is no sufficient license for an operation
     * @throws UnsupportedFeatureException  thrown when the document contains an unsupported feature
     * @throws ProcessingException  thrown when an error occurred during the processing of the PDF
     */
    public com.obbetra.image.Document convertPage(Document inDoc, Stream outStream, Profile profile, int pageNumber)
            throws IOException, GenericException, LicenseException, UnsupportedFeatureException, ProcessingException {
        if (inDoc == null)
            throw new IllegalArgumentException("Argument 'inDoc' must not be null.", new NullPointerException("'inDoc'"));
        if (outStream == null)
            throw new IllegalArgumentException("Argument 'outStream' must not be null.", new NullPointerException("'outStream'"));
        if (profile == null)
            throw new IllegalArgumentException("Argument 'profile' must not be null.", new NullPointerException("'profile'"));

        // pageNumber is not range-checked in Java; any rejection comes back through the error code
        // handled below.
        long retHandle = convertPageNative(getHandle(), getHandle(inDoc), inDoc, outStream, getHandle(profile), profile, pageNumber);
        if (retHandle == 0) {
            switch (getLastErrorCode()) {
                case 0: throw new RuntimeException("An unexpected error occurred");
                case 3: throw new IllegalArgumentException(getLastErrorMessage());
                case 4: throw new IOException(getLastErrorMessage());
                case 10: throw new GenericException(getLastErrorMessage());
                case 12: throw new LicenseException(getLastErrorMessage());
                case 19: throw new UnsupportedFeatureException(getLastErrorMessage());
                case 21: throw new ProcessingException(getLastErrorMessage());
                default: throwLastRuntimeException();
            }
        }

        // The native result is wrapped as a single-page image Document, not as a
        // MultiPageDocument.
        return com.obbetra.image.Document.createDynamicObject(retHandle);
    }

    private native static long newNative();
    private native long convertDocumentNative(long handle, long inDocHandle, Document inDoc, Stream outStream, long profileHandle, Profile profile);
    private native long convertPageNative(long handle, long inDocHandle, Document inDoc, Stream outStream, long profileHandle, Profile profile, int pageNumber);
}
