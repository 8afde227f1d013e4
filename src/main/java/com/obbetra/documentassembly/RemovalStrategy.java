package com.obbetra.documentassembly;

/**
 * Integer codes are fixed and shared with native code; renumbering an entry changes what the
 * native side receives.
 */
public enum RemovalStrategy {
    /**
     * Remove signature but keep its appearance.
     */
    FLATTEN(1),

    /**
     * Remove signature entirely.
     */
    REMOVE(2);

    private int value;

    RemovalStrategy(int value) {
        this.value = value;
    }

    /**
     * Returns the enum value for the specified integer value.
     */
    public static RemovalStrategy fromValue(int value) {
        // Any code other than 1 or 2, including 0, is rejected rather than mapped to a default.
        switch (value) {
            case 1:
                return RemovalStrategy.FLATTEN;
            case 2:
                return RemovalStrategy.REMOVE;
            default:
                throw new IllegalArgumentException("Unknown value for RemovalStrategy: " + value);
        }
    }

    /**
     * Returns the integer value.
     */
    public int getValue() {
        return value;
    }
}
