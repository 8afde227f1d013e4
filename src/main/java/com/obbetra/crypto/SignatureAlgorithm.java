/*
 * Pairs each signature algorithm with a fixed integer code: getValue gives the code and fromValue
 * turns a code back into the constant.
 */
package com.obbetra.crypto;

public enum SignatureAlgorithm {
    RSA_RSA(1),
    RSA_SSA_PSS(2),
    ECDSA(3);

    private int value;

    SignatureAlgorithm(int value) {
        this.value = value;
    }

    /**
     * Codes outside 1 to 3 throw IllegalArgumentException rather than returning null.
     */
    public static SignatureAlgorithm fromValue(int value) {
        switch (value) {
            case 1:
                return RSA_RSA;
            case 2:
                return RSA_SSA_PSS;
            case 3:
                return ECDSA;
            default:
                throw new IllegalArgumentException("Unknown value for SignatureAlgorithm: " + value);
        }
    }

    public int getValue() {
        return value;
    }
}
