package com.obbetra.optimization;

/**
 * Pre-defined sets of compression algorithm options.
 */
public enum CompressionAlgorithmSelection {
    /**
     * Favor the quality of color and grayscale images.
     */
    PRESERVE_QUALITY(1),

    /**
     * Balance quality and compression of color and grayscale images.
     */
    BALANCED(2),

    /**
     * Favor processing speed.
     */
    SPEED(3);

    private int value;

    private CompressionAlgorithmSelection(int value) {
        this.value = value;
    }

    /**
     * Creates a CompressionAlgorithmSelection enum value from the given
     * integral value.
     *
     * @param value
     *            the integral value
     * @return the corresponding CompressionAlgorithmSelection enum value
     */
    static public CompressionAlgorithmSelection fromValue(int value) {
        // The cases must match the constructor arguments, so fromValue(getValue()) returns the
        // same constant; changing a number means changing both places.
        switch (value) {
        case 1: return PRESERVE_QUALITY;
        case 2: return BALANCED;
        case 3: return SPEED;
        // Zero and every value outside 1 to 3 are rejected instead of being mapped to a default.
        default: throw new IllegalArgumentException("Unknown value for CompressionAlgorithmSelection: " + value);
        }
    }

    /**
     * Gets the integral value of this CompressionAlgorithmSelection constant.
     *
     * @return the integral value
     */
    public int getValue() {
        return value;
    }
}
