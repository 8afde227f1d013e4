package com.obbetra;

import com.obbetra.internal.NativeObject;
import com.obbetra.sys.Stream;

/**
 * HTTP client handler.
 */
public class HttpClientHandler extends NativeObject {

    /**
     * Creates a dynamic type instance for a native object.
     *
     * @param handle The handle of the native object.
     */
    protected HttpClientHandler(long handle) {
        // Wraps an existing native handle without creating a new native object.
        super(handle);
    }

    /**
     * Creates a dynamic type instance for a native object.
     *
     * @param handle The handle of the native object.
     */
    public static HttpClientHandler createDynamicObject(long handle) {
        // Factory used when a handle comes from native code and needs a Java wrapper.
        return new HttpClientHandler(handle);
    }

    /**
     * Creates a default Http client handler.
     *
     */
    public HttpClientHandler() {
        this(newHelper());
    }

    /**
     * A zero handle signals failure; error code 0 then means no error detail was recorded, so a
     * generic runtime exception is raised instead.
     */
    private static long newHelper() {
        long handle = newNative();
        if (handle == 0) {
            switch (NativeObject.getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    NativeObject.throwLastRuntimeException();
            }
        }
        return handle;
    }

    private static native long newNative();

    /**
     * Set the client certificate archive used to authenticate with the remote server during TLS handshake.
     *
     * @param archive  A stream containing a PKCS 12 archive with an associated private key.
     * @param password A password string.
     * @throws CorruptException  The given stream is not a valid PKCS 12 archive.
     * @throws PasswordException The given password was not accepted.
     */
    public void setClientCertificate(Stream archive, String password) throws CorruptException,
            PasswordException {
        // Null is rejected before the native call, with the NullPointerException kept as the cause
        // of the IllegalArgumentException.
        if (archive == null) {
            throw new IllegalArgumentException("Argument 'archive' must not be null.", new NullPointerException("'archive'"));
        }
        // A false result is only a failure marker; the last error code decides which exception is
        // thrown.
        boolean retVal = setClientCertificateNative(getHandle(), archive, password);
        if (!retVal) {
            switch (NativeObject.getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                // Code 3 maps to IllegalArgumentException, 16 to CorruptException and 17 to
                // PasswordException; any other nonzero code goes through the generic runtime
                // mapping.
                case 3:
                    throw new IllegalArgumentException(NativeObject.getLastErrorMessage());
                case 16:
                    throw new CorruptException(NativeObject.getLastErrorMessage());
                case 17:
                    throw new PasswordException(NativeObject.getLastErrorMessage());
                default:
                    NativeObject.throwLastRuntimeException();
            }
        }
    }

    private native boolean setClientCertificateNative(long handle, Stream archive, String password);

    /**
     * Set the client certificate archive used to authenticate with the remote server during TLS handshake.
     *
     * @param cert     A stream containing a DER or PEM encoded X.509 certificate.
     * @param key      A stream containing a DER or PEM encoded private key.
     * @param password A password string.
     * @throws CorruptException  The given input streams are not valid X.509 certificates or private keys.
     * @throws PasswordException The given password was not accepted.
     */
    public void setClientCertificateAndKey(Stream cert, Stream key, String password)
            throws CorruptException, PasswordException {
        // Both streams are checked for null before anything is passed to native code, cert first.
        if (cert == null) {
            throw new IllegalArgumentException("Argument 'cert' must not be null.", new NullPointerException("'cert'"));
        }
        if (key == null) {
            throw new IllegalArgumentException("Argument 'key' must not be null.", new NullPointerException("'key'"));
        }
        boolean retVal = setClientCertificateAndKeyNative(getHandle(), cert, key, password);
        if (!retVal) {
            // Unlike the archive variant, code 3 has no dedicated mapping here and falls through
            // to the generic runtime mapping.
            switch (NativeObject.getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                case 16:
                    throw new CorruptException(NativeObject.getLastErrorMessage());
                case 17:
                    throw new PasswordException(NativeObject.getLastErrorMessage());
                default:
                    NativeObject.throwLastRuntimeException();
            }
        }
    }

    private native boolean setClientCertificateAndKeyNative(long handle, Stream cert, Stream key, String password);

    /**
     * Add a trusted certificate.
     * <p>
     * This function can be called repeatedly to add multiple trusted certificates.
     *
     * @param cert A stream containing a DER or PEM encoded X.509 certificate.
     * @throws CorruptException The given input value is not a valid X.509 certificate.
     */
    public void addTrustedCertificate(Stream cert) throws CorruptException {
        if (cert == null) {
            throw new IllegalArgumentException("Argument 'cert' must not be null.", new NullPointerException("'cert'"));
        }
        // Each call adds one more certificate, so repeated calls build up the set of trusted
        // certificates.
        boolean retVal = addTrustedCertificateNative(getHandle(), cert);
        if (!retVal) {
            switch (NativeObject.getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                case 16:
                    throw new CorruptException(NativeObject.getLastErrorMessage());
                default:
                    NativeObject.throwLastRuntimeException();
            }
        }
    }

    private native boolean addTrustedCertificateNative(long handle, Stream cert);

    /**
     * Verify that the remote server certificate matches the host name and was issued by a trusted certificate authority.
     *
     * @return True if certificates are verified.
     */
    public boolean getSslVerifyServerCertificate() {
        // False is a valid answer here, so only a nonzero error code turns it into an exception;
        // code 0 means the setting really is off.
        boolean retVal = getSslVerifyServerCertificateNative(getHandle());
        if (!retVal) {
            switch (NativeObject.getLastErrorCode()) {
                case 0:
                    break;
                default:
                    NativeObject.throwLastRuntimeException();
            }
        }
        return retVal;
    }

    private native boolean getSslVerifyServerCertificateNative(long handle);

    /**
     * Verify that the remote server certificate matches the host name and was issued by a trusted certificate authority.
     *
     * @param value True if certificates are verified.
     */
    public void setSslVerifyServerCertificate(boolean value) {
        // For the setter, false always signals failure, so even code 0 throws.
        boolean retVal = setSslVerifyServerCertificateNative(getHandle(), value);
        if (!retVal) {
            switch (NativeObject.getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    NativeObject.throwLastRuntimeException();
            }
        }
    }

    private native boolean setSslVerifyServerCertificateNative(long handle, boolean value);
}
