package com.obbetra.pdf;

import com.obbetra.CorruptException;
import com.obbetra.GenericException;
import com.obbetra.LicenseException;
import com.obbetra.PasswordException;
import com.obbetra.PdfToolsException;
import com.obbetra.UnsupportedFeatureException;
import com.obbetra.internal.NativeObject;
import com.obbetra.sign.PreparedDocument;
import com.obbetra.sys.Stream;

import java.io.IOException;
import java.util.EnumSet;

/**
 * Document class.
 */
public class Document extends NativeObject implements AutoCloseable {

    /**
     * Creates a new Document object that is suitable to be used for the
     * given dynamic handle. This method exists for internal use and
     * must not be called by user code.
     *
     * @param handle
     *            the dynamic handle to create the object from
     * @return the new Document object
     */
    public static Document createDynamicObject(long handle) {
        // Type code 0 gives a plain Document and 1 a PreparedDocument; any other code returns
        // null, so open and Optimizer.optimizeDocument may return null.
        int type = getType(handle);
        switch (type) {
        case 0: return new Document(handle);
        case 1: return PreparedDocument.createDynamicObject(handle);
        default: return null;
        }
    }

    protected Document(long handle) {
        super(handle);
    }

    private static native int getType(long handle);

    /**
     * Opens a PDF document.
     *
     * @param stream
     *            the stream with the PDF document
     * @return the opened document
     * @throws GenericException
     *             Unspecified exceptional state, see error message.
     * @throws LicenseException
     *             License rejected.
     * @throws CorruptException
     *             The input document is illegal or damaged.
     * @throws PasswordException
     *             The document password is missing or incorrect.
     * @throws UnsupportedFeatureException
     *             This feature is not available in this library version.
     */
    public static Document open(Stream stream) throws GenericException, LicenseException, CorruptException, PasswordException, UnsupportedFeatureException {
        if (stream == null) throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));
        // Passes a null password, which the two-argument overload accepts.
        return open(stream, null);
    }

    /**
     * Opens a PDF document.
     *
     * @param stream
     *            the stream with the PDF document
     * @param password
     *            the password to open this document
     * @return the opened document
     * @throws GenericException
     *             Unspecified exceptional state, see error message.
     * @throws LicenseException
     *             License rejected.
     * @throws CorruptException
     *             The input document is illegal or damaged.
     * @throws PasswordException
     *             The document password is missing or incorrect.
     * @throws UnsupportedFeatureException
     *             This feature is not available in this library version.
     */
    public static Document open(Stream stream, String password) throws GenericException, LicenseException, CorruptException, PasswordException, UnsupportedFeatureException {
        if (stream == null) throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));
        // Only the stream is checked; the password may be null.
        long retHandle = openNative(stream, password);
        if (retHandle == 0) {
            // A zero handle is a failure; known codes map to the checked exceptions this method
            // declares, and any other nonzero code goes to throwLastRuntimeException.
            switch (getLastErrorCode()) {
            case 0:
                throw new java.lang.RuntimeException("An unexpected error occurred");
            case 10: // ERROR_GENERIC
                throw new com.obbetra.GenericException(NativeObject.getLastErrorMessage());
            case 12: // ERROR_LICENSE
                throw new com.obbetra.LicenseException(NativeObject.getLastErrorMessage());
            case 16: // ERROR_CORRUPT
                throw new com.obbetra.CorruptException(NativeObject.getLastErrorMessage());
            case 17: // ERROR_PASSWORD
                throw new com.obbetra.PasswordException(NativeObject.getLastErrorMessage());
            case 19: // ERROR_UNSUPPORTED
                throw new com.obbetra.UnsupportedFeatureException(NativeObject.getLastErrorMessage());
            default:
                throwLastRuntimeException();
            }
        }
        return createDynamicObject(retHandle);
    }

    private static native long openNative(Stream stream, String password);

    /**
     * Document conformance.
     *
     * @return the document conformance, or <code>null</code> if not available
     */
    public Conformance getConformance() {
        // The boxed result lets null mean "not available"; only a nonzero error code turns it into
        // an exception.
        Integer retVal = getConformanceNative(getHandle());
        if (retVal == null) {
            switch (getLastErrorCode()) {
            case 0:
                break;
            default:
                throwLastRuntimeException();
            }
            return null;
        }
        return new Conformance(retVal);
    }

    private native Integer getConformanceNative(long handle);

    /**
     * Number of pages in the document.
     */
    public int getPageCount() {
        int retVal = getPageCountNative(getHandle());
        // -1 marks a possible failure; with error code 0 it is returned unchanged, so callers can
        // receive -1.
        if (retVal == -1) {
            switch (getLastErrorCode()) {
            case 0:
                break;
            default:
                throwLastRuntimeException();
            }
        }
        return retVal;
    }

    private native int getPageCountNative(long handle);

    /**
     * <code>EnumSet</code> of document permissions.
     *
     * @return the current permission bits, or <code>null</code> if not available
     */
    public EnumSet<Permission> getPermissions() {
        // The integer is a bit mask turned into an EnumSet of Permission; null with error code 0
        // means the permissions are not available.
        Integer retVal = getPermissionsNative(getHandle());
        if (retVal == null) {
            switch (getLastErrorCode()) {
            case 0:
                break;
            default:
                throwLastRuntimeException();
            }
            return null;
        }
        return NativeObject.getEnumSet(retVal, Permission.class);
    }

    private native Integer getPermissionsNative(long handle);

    /**
     * Indicates if document is linearized.
     *
     * @return <code>true</code> if the document is linearized
     */
    public boolean getIsLinearized() {
        // false is either a real answer or a failure; error code 0 means a real false.
        boolean retVal = getIsLinearizedNative(getHandle());
        if (!retVal) {
            switch (getLastErrorCode()) {
            case 0:
                break;
            default:
                throwLastRuntimeException();
            }
        }
        return retVal;
    }

    private native boolean getIsLinearizedNative(long handle);

    /**
     * Indicates if the document is signed.
     *
     * @return <code>true</code> if the document is signed
     */
    public boolean getIsSigned() {
        // false is either a real answer or a failure; error code 0 means a real false.
        boolean retVal = getIsSignedNative(getHandle());
        if (!retVal) {
            switch (getLastErrorCode()) {
            case 0:
                break;
            default:
                throwLastRuntimeException();
            }
        }
        return retVal;
    }

    private native boolean getIsSignedNative(long handle);

    /**
     * Provides the signature fields in this document.
     *
     * @return a new list object with all signature fields
     */
    public SignatureFieldList getSignatureFields() {
        long retHandle = getSignatureFieldsNative(getHandle());
        if (retHandle == 0) {
            switch (getLastErrorCode()) {
            case 0:
                throw new java.lang.RuntimeException("An unexpected error occurred");
            default:
                throwLastRuntimeException();
            }
        }
        return SignatureFieldList.createDynamicObject(retHandle);
    }

    private native long getSignatureFieldsNative(long handle);

    /**
     * Defines the document XFA type.
     *
     * @return the document XFA type
     */
    public XfaType getXfa() {
        int retVal = getXfaNative(getHandle());
        // Zero is either a returned value or a failure; with error code 0 it is passed on to
        // XfaType.fromValue like any other value.
        if (retVal == 0) {
            switch (getLastErrorCode()) {
            case 0:
                break;
            default:
                throwLastRuntimeException();
            }
        }
        return XfaType.fromValue(retVal);
    }

    private native int getXfaNative(long handle);

    /**
     * The metadata of this document.
     *
     * @return the metadata
     */
    public Metadata getMetadata() {
        long retHandle = getMetadataNative(getHandle());
        if (retHandle == 0) {
            switch (getLastErrorCode()) {
            case 0:
                throw new java.lang.RuntimeException("An unexpected error occurred");
            default:
                throwLastRuntimeException();
            }
        }
        return Metadata.createDynamicObject(retHandle);
    }

    private native long getMetadataNative(long handle);

    /**
     * Closes this Document and frees resources.
     *
     * @throws PdfToolsException
     *             Closing the document failed.
     * @throws IOException
     *             A general I/O exception occurred.
     */
    @Override
    public void close() throws PdfToolsException, IOException {
        // The handle is cleared in finally, so even a failed or throwing close never leaves this
        // object holding the same handle for a second close.
        try {
            if (!close(getHandle()))
                throwLastError();
        } finally {
            setHandle(0);
        }
    }

    private native boolean close(long handle);
}
