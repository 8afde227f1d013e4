package com.obbetra.sign;

/**
 * Parameter for removing signatures from the document
 */
public enum SignatureRemoval {
    /**
     * Does not remove any signatures
     */
    NONE(1),
    /**
     * Removes only signed signatures
     */
    SIGNED(2),
    /**
     * Removes all signatures
     */
    ALL(3);


    /**
     * Number passed to native calls. It must match the cases in fromValue.
     */
    private int value;

    private SignatureRemoval(int value) {
        this.value = value;
    }

    /**
     * Maps a number from native code back to a constant. Only 1, 2 and 3 are accepted; anything
     * else throws IllegalArgumentException.
     */
    public static SignatureRemoval fromValue(int value) {
        switch (value) {
            case 1:
                return SignatureRemoval.NONE;
            case 2:
                return SignatureRemoval.SIGNED;
            case 3:
                return SignatureRemoval.ALL;
            default:
                throw new IllegalArgumentException("Unknown value for SignatureRemoval: " + value);
        }
    }

    /**
     * Returns the value that should be passed to native code calls
     *
     * @return the value
     */
    public int getValue() {
        return this.value;
    }
}
