package com.obbetra.crypto.providers;

import com.obbetra.internal.NativeObject;

/** Represents a X.509 certificate. */
public class Certificate extends NativeObject {
    protected Certificate(long handle) {
        super(handle);
    }

    /**
     * Creates a new dynamic instance of Certificate.
     *
     * @param handle
     *            the native handle to wrap
     * @return the newly created Certificate
     */
    public static Certificate createDynamicObject(long handle) {
        return new Certificate(handle);
    }

    /**
     * Getter for the name (alias).
     * Returns
     * The name(alias) of the certificate in the key store if present.
     */
    public String getName() {
        // The alias may be absent, so null with error code 0 is returned as is.
        String res = this.getNameNative(this.getHandle());
        if (res == null) {
            switch (getLastErrorCode()) {
            case 0:
                break;
            default:
                throwLastRuntimeException();
                break;
            }
        }
        return res;
    }

    private native String getNameNative(long objHandleP);

    /**
     * Getter for the subject of the certificate.
     * Returns
     * The subject of the certificate.
     */
    public String getSubject() {
        // Every certificate has a subject, so null with error code 0 is unexpected and throws,
        // unlike the name, issuer and fingerprint getters.
        String res = this.getSubjectNative(this.getHandle());
        if (res == null) {
            switch (getLastErrorCode()) {
            case 0:
                throw new RuntimeException("An unexpected error occurred");
            default:
                throwLastRuntimeException();
                break;
            }
        }
        return res;
    }

    private native String getSubjectNative(long objHandleP);

    /**
     * Getter for the issuer of the certificate.
     * Returns
     * The issuer of the certificate.
     */
    public String getIssuer() {
        // Null with error code 0 is passed through as null rather than thrown.
        String res = this.getIssuerNative(this.getHandle());
        if (res == null) {
            switch (getLastErrorCode()) {
            case 0:
                break;
            default:
                throwLastRuntimeException();
                break;
            }
        }
        return res;
    }

    private native String getIssuerNative(long objHandleP);

    /**
     * Getter for the fingerprint of the certificate.
     * Returns
     * The fingerprint of the certificate.
     */
    public String getFingerprint() {
        String res = this.getFingerprintNative(this.getHandle());
        if (res == null) {
            switch (getLastErrorCode()) {
            case 0:
                break;
            default:
                throwLastRuntimeException();
                break;
            }
        }
        return res;
    }

    private native String getFingerprintNative(long objHandleP);

    /**
     * Checks if the signature provider has a private key for the certificate.
     * Returns
     * True if the signature provider has a private key for the certificate, else false
     */
    public boolean getHasPrivateKey() {
        // False with error code 0 means the provider holds no private key.
        boolean res = this.getHasPrivateKeyNative(this.getHandle());
        if (!res) {
            switch (getLastErrorCode()) {
            case 0:
                break;
            default:
                throwLastRuntimeException();
                break;
            }
        }
        return res;
    }

    private native boolean getHasPrivateKeyNative(long objHandleP);
}
