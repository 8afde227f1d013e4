package com.obbetra.documentassembly;

import com.obbetra.ConformanceException;
import com.obbetra.GenericException;
import com.obbetra.LicenseException;
import com.obbetra.PdfToolsException;
import com.obbetra.ProcessingException;
import com.obbetra.internal.NativeObject;

import java.io.IOException;

/**
 * Assembles documents from other documents.
 */
public class DocumentAssembler extends NativeObject implements AutoCloseable{
    protected DocumentAssembler(long handle) {
        super(handle);
    }

    /**
     * Creates a new dynamic instance of DocumentAssembler.
     *
     * @param handle
     *            the native handle to wrap
     * @return the newly created DocumentAssembler
     */
    public static DocumentAssembler createDynamicObject(long handle) {
        return new DocumentAssembler(handle);
    }

    /**
     * Initializes a new instance of DocumentAssembler.
     * Parameters
     * outStream
     *            Output stream (the output document).
     */
    public DocumentAssembler(
            com.obbetra.sys.Stream outStream
    ) throws java.io.IOException, com.obbetra.GenericException, com.obbetra.LicenseException {
        this(outStream, null, null);
    }

    /**
     * Initializes a new instance of DocumentAssembler.
     * Parameters
     * outStream
     *            Output stream (the output document).
     * outputOptions
     *            The options for the output document, or null.
     */
    public DocumentAssembler(
            com.obbetra.sys.Stream outStream,
            com.obbetra.pdf.OutputOptions outputOptions
    ) throws java.io.IOException, com.obbetra.GenericException, com.obbetra.LicenseException {
        this(outStream, outputOptions, null);
    }

    /**
     * Initializes a new instance of DocumentAssembler.
     * Parameters
     * outStream
     *            Output stream (the output document).
     * outputOptions
     *            The options for the output document, or null.
     * conformance
     *            The output document conformance, or null.
     */
    public DocumentAssembler(
            com.obbetra.sys.Stream outStream,
            com.obbetra.pdf.OutputOptions outputOptions,
            com.obbetra.pdf.Conformance conformance
    ) throws java.io.IOException, com.obbetra.GenericException, com.obbetra.LicenseException {
        this(DocumentAssembler.newHelper(outStream, outputOptions, conformance));
    }

    private static long newHelper(
                com.obbetra.sys.Stream outStream,
                com.obbetra.pdf.OutputOptions outputOptions,
                com.obbetra.pdf.Conformance conformance
        ) throws java.io.IOException, com.obbetra.GenericException, com.obbetra.LicenseException {
            // The output stream is mandatory; options and conformance may be null.
            if (outStream == null) throw new IllegalArgumentException("Argument 'outStream' must not be null.", new NullPointerException("'outStream'"));
            // Each wrapper travels both as its native handle and as the object itself. A null
            // conformance is sent as 0 with a separate flag, so 0 is never read as a real value.
            long res = DocumentAssembler.newNative(
                    outStream,
                    NativeObject.getHandle(outputOptions), outputOptions,
                    (conformance == null ? 0 : conformance.getValue()), conformance == null
            );
            // Error codes map to the declared exceptions: 3 is an illegal argument, 4 an I/O
            // error, 10 generic, 12 license.
            if (res == 0L) {
                switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                case 3:
                    throw new IllegalArgumentException(getLastErrorMessage());
                case 4:
                    throw new IOException(getLastErrorMessage());
                case 10:
                    throw new GenericException(getLastErrorMessage());
                case 12:
                    throw new LicenseException(getLastErrorMessage());
                default:
                    throwLastRuntimeException();
                    break;
                }
            }
            return res;
    }

    private static native long newNative(
        com.obbetra.sys.Stream outStream,
            long outputOptionsHandle,
            com.obbetra.pdf.OutputOptions outputOptions,
            int conformance,
            boolean conformanceIsNull
    );

    /**
     * Appends pages from one document to another.
     * Parameters
     * inDoc
     *            The input document.
     */
    public void append(
            com.obbetra.pdf.Document inDoc
    ) throws com.obbetra.LicenseException, com.obbetra.ConformanceException, com.obbetra.ProcessingException {
        if (inDoc == null) throw new IllegalArgumentException("Argument 'inDoc' must not be null.", new NullPointerException("'inDoc'"));
        // Null page bounds and options leave their defaults to the native side.
        append(
                inDoc,
                null,
                null,
                null,
                null
        );
    }

    /**
     * Appends pages from one document to another.
     * Parameters
     * inDoc
     *            The input document.
     * firstPage
     *            The first page to copy, or null.
     */
    public void append(
            com.obbetra.pdf.Document inDoc,
            Integer firstPage
    ) throws com.obbetra.LicenseException, com.obbetra.ConformanceException, com.obbetra.ProcessingException {
        if (inDoc == null) throw new IllegalArgumentException("Argument 'inDoc' must not be null.", new NullPointerException("'inDoc'"));
        append(
                inDoc,
                firstPage,
                null,
                null,
                null
        );
    }

    /**
     * Appends pages from one document to another.
     * Parameters
     * inDoc
     *            The input document.
     * firstPage
     *            The first page to copy, or null.
     * lastPage
     *            The last page to copy, or null.
     */
    public void append(
            com.obbetra.pdf.Document inDoc,
            Integer firstPage,
            Integer lastPage
    ) throws com.obbetra.LicenseException, com.obbetra.ConformanceException, com.obbetra.ProcessingException {
        if (inDoc == null) throw new IllegalArgumentException("Argument 'inDoc' must not be null.", new NullPointerException("'inDoc'"));
        append(
                inDoc,
                firstPage,
                lastPage,
                null,
                null
        );
    }

    /**
     * Appends pages from one document to another.
     * Parameters
     * inDoc
     *            The input document.
     * firstPage
     *            The first page to copy, or null.
     * lastPage
     *            The last page to copy, or null.
     * options
     *            Extended options for document copying, or null.
     */
    public void append(
            com.obbetra.pdf.Document inDoc,
            Integer firstPage,
            Integer lastPage,
            com.obbetra.documentassembly.DocumentCopyOptions options
    ) throws com.obbetra.LicenseException, com.obbetra.ConformanceException, com.obbetra.ProcessingException {
        if (inDoc == null) throw new IllegalArgumentException("Argument 'inDoc' must not be null.", new NullPointerException("'inDoc'"));
        append(
                inDoc,
                firstPage,
                lastPage,
                options,
                null
        );
    }

    /**
     * Appends pages from one document to another.
     * Parameters
     * inDoc
     *            The input document.
     * firstPage
     *            The first page to copy, or null.
     * lastPage
     *            The last page to copy, or null.
     * options
     *            Extended options for document copying, or null.
     * pageOptions
     *            Extended options for page copying, or null.
     */
    public void append(
            com.obbetra.pdf.Document inDoc,
            Integer firstPage,
            Integer lastPage,
            com.obbetra.documentassembly.DocumentCopyOptions options,
            com.obbetra.documentassembly.PageCopyOptions pageOptions
    ) throws com.obbetra.LicenseException, com.obbetra.ConformanceException, com.obbetra.ProcessingException {
        if (inDoc == null) throw new IllegalArgumentException("Argument 'inDoc' must not be null.", new NullPointerException("'inDoc'"));
        // Null page bounds are passed as boxed Integers so that the native side can tell "unset"
        // from a page number.
        if (!appendNative(
                this.getHandle(),
                NativeObject.getHandle(inDoc), inDoc,
                firstPage,
                lastPage,
                NativeObject.getHandle(options), options,
                NativeObject.getHandle(pageOptions), pageOptions
        )) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                case 2:
                    // Code 2 signals a call in the wrong state, for example appending to an
                    // assembler that has already been closed or assembled.
                    throw new IllegalStateException(getLastErrorMessage());
                case 3:
                    throw new IllegalArgumentException(getLastErrorMessage());
                case 12:
                    throw new LicenseException(getLastErrorMessage());
                case 18:
                    throw new ConformanceException(getLastErrorMessage());
                case 21:
                    throw new ProcessingException(getLastErrorMessage());
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
    }

    private native boolean appendNative(
        long objHandleP,
            long inDocHandle,
            com.obbetra.pdf.Document inDoc,
            Integer firstPage,
            Integer lastPage,
            long optionsHandle,
            com.obbetra.documentassembly.DocumentCopyOptions options,
            long pageOptionsHandle,
            com.obbetra.documentassembly.PageCopyOptions pageOptions
    );

    /**
     * Assembles the output document.
     * Returns
     * The assembled output document.
     */
    public com.obbetra.pdf.Document assemble() {
            // Produces the output document; a wrong state, such as assembling twice, arrives as
            // code 2.
            long pObj = assembleNative(this.getHandle());
        if (pObj == 0L) {
            switch (getLastErrorCode()) {
            case 0:
                throw new RuntimeException("An unexpected error occurred");
            case 2:
                throw new IllegalStateException(getLastErrorMessage());
            default:
                throwLastRuntimeException();
                break;
            }
        }
        return com.obbetra.pdf.Document.createDynamicObject(pObj);
    }

    private native long assembleNative(long objHandleP);

    /**
     * Disposes the native resources assigned to this instance.
     */
    @Override
    public void close() throws PdfToolsException, IOException {
        // The handle is cleared in finally, so even a failed native close leaves the wrapper
        // unusable and it is never closed twice.
        try {
            if (!close(this.getHandle())) {
                this.throwLastError();
            }
        } finally {
            this.setHandle(0L);
        }
    }

    private native boolean close(long objHandleP);
}
