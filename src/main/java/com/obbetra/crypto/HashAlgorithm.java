package com.obbetra.crypto;

/**
 * Cryptographic hash algorithms. The codes start at 1; fromValue maps codes back, so a new constant
 * needs a matching case there.
 */
public enum HashAlgorithm {
    MD5(1),
    RIPEMD_160(2),
    SHA_1(3),
    SHA_256(4),
    SHA_384(5),
    SHA_512(6),
    SHA3_256(7),
    SHA3_384(8),
    SHA3_512(9);

    /**
     * fromValue(x.getValue()) returns x for every constant, since each code is used only once.
     */
    private int value;

    HashAlgorithm(int value) {
        this.value = value;
    }

    /**
     * Accepts only the codes of the constants; any other code throws IllegalArgumentException.
     */
    public static HashAlgorithm fromValue(int value) {
        // Explicit cases rather than ordinal(): MD5 has ordinal 0 but code 1, so the two never
        // line up.
        switch (value) {
            case 1:
                return MD5;
            case 2:
                return RIPEMD_160;
            case 3:
                return SHA_1;
            case 4:
                return SHA_256;
            case 5:
                return SHA_384;
            case 6:
                return SHA_512;
            case 7:
                return SHA3_256;
            case 8:
                return SHA3_384;
            case 9:
                return SHA3_512;
            default:
                throw new IllegalArgumentException("Unknown value for HashAlgorithm: " + value);
        }
    }

    public int getValue() {
        return value;
    }
}
