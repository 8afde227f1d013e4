package com.obbetra.optimization;

/**
 * Strategies for converting image types.
 */
public enum ConversionStrategy {
    /**
     * Copy image data without conversion.
     */
    COPY(1),

    /**
     * Flatten the image data.
     */
    FLATTEN(2);

    private int value;

    private ConversionStrategy(int value) {
        this.value = value;
    }

    /**
     * Creates a ConversionStrategy enum value from the given integral value.
     *
     * @param value
     *            the integral value
     * @return the corresponding ConversionStrategy enum value
     */
    static public ConversionStrategy fromValue(int value) {
        // The cases must match the constructor arguments, so fromValue(getValue()) returns the
        // same constant.
        switch (value) {
        case 1: return COPY;
        case 2: return FLATTEN;
        // Only 1 and 2 are accepted; zero and every other value throw.
        default: throw new IllegalArgumentException("Unknown value for ConversionStrategy: " + value);
        }
    }

    /**
     * Gets the integral value of this ConversionStrategy constant.
     *
     * @return the integral value
     */
    public int getValue() {
        return value;
    }
}
