package com.obbetra.optimization;

/**
 * Strategies for removing PDF content.
 */
public enum RemovalStrategy {
    /**
     * Flatten the content as part of page content.
     */
    FLATTEN(2),

    /**
     * Remove the PDF content.
     */
    REMOVE(3);

    private int value;

    private RemovalStrategy(int value) {
        this.value = value;
    }

    /**
     * Creates a RemovalStrategy enum value from the given integral value.
     *
     * @param value
     *            the integral value
     * @return the corresponding RemovalStrategy enum value
     */
    static public RemovalStrategy fromValue(int value) {
        // The values start at 2, as given to the constructors; this switch must list exactly those
        // values.
        switch (value) {
        case 2: return FLATTEN;
        case 3: return REMOVE;
        // Zero, 1 and every other value not listed throw.
        default: throw new IllegalArgumentException("Unknown value for RemovalStrategy: " + value);
        }
    }

    /**
     * Gets the integral value of this RemovalStrategy constant.
     *
     * @return the integral value
     */
    public int getValue() {
        return value;
    }
}
