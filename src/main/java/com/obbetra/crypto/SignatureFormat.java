/*
 * Pairs each signature container format with a fixed integer code, read through getValue and
 * turned back through fromValue.
 */
package com.obbetra.crypto;

public enum SignatureFormat {
    ADBE_PKCS7_DETACHED(1),
    ETSI_CADES_DETACHED(2);

    private int value;

    SignatureFormat(int value) {
        this.value = value;
    }

    /**
     * Only codes 1 and 2 map to a constant; any other code throws IllegalArgumentException.
     */
    public static SignatureFormat fromValue(int value) {
        switch (value) {
            case 1:
                return ADBE_PKCS7_DETACHED;
            case 2:
                return ETSI_CADES_DETACHED;
            default:
                throw new IllegalArgumentException("Unknown value for SignatureFormat: " + value);
        }
    }

    public int getValue() {
        return value;
    }
}
