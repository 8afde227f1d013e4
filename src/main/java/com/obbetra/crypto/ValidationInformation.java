package com.obbetra.crypto;

/**
 * The codes 0 to 2 are exchanged as plain integers, so reordering constants is harmless but
 * changing a value breaks the mapping.
 */
public enum ValidationInformation {
    // Do not embed validation information.
    NONE(0),
    // Embed validation information in signature container.
    EMBED_IN_SIGNATURE(1),
    // Embed validation information in document container.
    EMBED_IN_DOCUMENT(2);

    private int value;

    ValidationInformation(int value) {
        this.value = value;
    }

    /**
     * Accepts only 0, 1 or 2; an unknown code throws IllegalArgumentException rather than falling
     * back to NONE.
     */
    public static ValidationInformation fromValue(int value) {
        switch (value) {
            case 0:
                return NONE;
            case 1:
                return EMBED_IN_SIGNATURE;
            case 2:
                return EMBED_IN_DOCUMENT;
            default:
                throw new IllegalArgumentException("Unknown value for ValidationInformation: " + value);
        }
    }

    public int getValue() {
        return value;
    }
}
