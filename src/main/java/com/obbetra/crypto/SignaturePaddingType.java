/*
 * Pairs each padding type with a fixed integer code, DEFAULT taking 0, read through getValue and
 * turned back through fromValue.
 */
package com.obbetra.crypto;

public enum SignaturePaddingType {
    DEFAULT(0),
    RSA_RSA(1),
    RSA_SSA_PSS(2);

    private int value;

    SignaturePaddingType(int value) {
        this.value = value;
    }

    /**
     * Codes other than 0, 1 and 2 throw IllegalArgumentException; for example, fromValue(2)
     * returns RSA_SSA_PSS.
     */
    public static SignaturePaddingType fromValue(int value) {
        switch (value) {
            case 0:
                return DEFAULT;
            case 1:
                return RSA_RSA;
            case 2:
                return RSA_SSA_PSS;
            default:
                throw new IllegalArgumentException("Unknown value for SignaturePaddingType: " + value);
        }
    }

    public int getValue() {
        return value;
    }
}
