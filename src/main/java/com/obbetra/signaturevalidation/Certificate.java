package com.obbetra.signaturevalidation;

import com.obbetra.internal.NativeObject;

import java.time.OffsetDateTime;
import java.util.EnumSet;

/**
 * This class represents a certificate. It contains fields like expiry date
 * and fingerprint.
 */
public class Certificate extends NativeObject {

    protected Certificate(long nativeHandle) {
        super(nativeHandle);
    }

    /* @hidden */
    public static Certificate createDynamicObject(long nativeHandle) {
        return new Certificate(nativeHandle);
    }

    /**
     * Retrieves the common name of the certificate subject
     *
     * @return The common name, or null
     */
    public String getSubjectName() {
        // For the name getters, null with error code 0 means the common name is absent and is
        // passed through as null.
        String result = getSubjectNameNative(getHandle());
        if (result == null) {
            switch (getLastErrorCode()) {
                case 0:
                    // nothing
                    break;
                default:
                    throwLastRuntimeException();
            }

        }
        return result;
    }

    /**
     * Retrieves the parsed subject in string form
     *
     * @return The parsed subject
     */
    public String getSubject() {
        // The subject is always expected, so null with error code 0 is turned into an
        // unexpected-error exception instead of being returned.
        String result = getSubjectNative(getHandle());
        if (result == null) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
            }

        }
        return result;
    }

    /**
     * Retrieves the common name of the certificate issuer
     *
     * @return The common name, or null
     */
    public String getIssuerName() {
        String result = getIssuerNameNative(getHandle());
        if (result == null) {
            switch (getLastErrorCode()) {
                case 0:
                    // nothing
                    break;
                default:
                    throwLastRuntimeException();
            }

        }
        return result;
    }

    /**
     * Retrieves the end date of certificate
     *
     * @return The parsed date, or null if not present
     */
    public OffsetDateTime getNotAfter() {
        // Null with error code 0 means the date is not present in the certificate and is returned
        // as null.
        OffsetDateTime result = getNotAfterNative(getHandle());
        if (result == null) {
            switch (getLastErrorCode()) {
                case 0:
                    // nothing
                    break;
                default:
                    throwLastRuntimeException();
            }

        }
        return result;
    }

    /**
     * Retrieves the start date of certificate
     *
     * @return The parsed date, or null if not present
     */
    public OffsetDateTime getNotBefore() {
        OffsetDateTime result = getNotBeforeNative(getHandle());
        if (result == null) {
            switch (getLastErrorCode()) {
                case 0:
                    // nothing
                    break;
                default:
                    throwLastRuntimeException();
            }

        }
        return result;
    }

    /**
     * Returns the fingerprint (hash) of this certificate in hex format (e.g. "ABE9C34971244E4AE7D7A2A61D21B9D5A7522727B775AC6DFBDE743EA16E5742")
     *
     * @return The fingerprint in hex format
     */
    public String getFingerprint() {
        // Fingerprint and raw data are required values: a null result is always an error, even
        // when no error code is set.
        String result = getFingerprintNative(getHandle());
        if (result == null) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
            }

        }
        return result;
    }

    /**
     * Returns the certificate in raw format
     *
     * @return The certificate as raw data
     */
    public byte[] getRawData() {
        byte[] result = getRawDataNative(getHandle());
        if (result == null) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
            }

        }
        return result;
    }

    /**
     * Returns the source of this certificate
     *
     * @return The source
     */
    public EnumSet<DataSource> getSource() {
        // Zero is both an empty flag set and the failure value; error code 0 separates them, and
        // an empty set is returned.
        int result = getSourceNative(getHandle());
        if (result == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    // nothing
                    break;
                default:
                    throwLastRuntimeException();
            }

        }
        // The integer is a bit mask converted into the matching DataSource flags.
        return getEnumSet(result, DataSource.class);
    }

    /**
     * Validity result relates to the current notBefore and notAfter dates of the certificate.
     *
     * @return The result
     */
    public ConstraintResult getValidity() {
        // A zero handle is never valid here; it raises an exception rather than wrapping handle 0
        // as a ConstraintResult.
        long result = getValidityNative(getHandle());
        if (result == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
            }
        }
        return ConstraintResult.createDynamicObject(result);
    }

    private native String getSubjectNameNative(long handle);

    private native String getSubjectNative(long handle);

    private native String getIssuerNameNative(long handle);

    private native OffsetDateTime getNotAfterNative(long handle);

    private native OffsetDateTime getNotBeforeNative(long handle);

    private native String getFingerprintNative(long handle);

    private native byte[] getRawDataNative(long handle);

    private native int getSourceNative(long handle);

    private native long getValidityNative(long handle);
}
