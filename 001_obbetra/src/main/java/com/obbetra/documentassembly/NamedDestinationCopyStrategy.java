package com.obbetra.documentassembly;

/** Copy strategy for named destinations. */
public enum NamedDestinationCopyStrategy {
    /** Copy the named destinations. */
    COPY(1),

    /** Try to resolve named destinations, otherwise fall back to <c>COPY</c>. */
    RESOLVE(2);

    private int value;
    NamedDestinationCopyStrategy(int value) {
        this.value = value;
    }

    /**
     * Maps native values 1 and 2; any other value throws IllegalArgumentException.
     */
    public static NamedDestinationCopyStrategy fromValue(int value) {
        switch (value) {
        case 1:
            return COPY;
        case 2:
            return RESOLVE;
        default:
            throw new IllegalArgumentException("Unknown value for NamedDestinationCopyStrategy: " + value);
        }
    }

    public int getValue() {
        return this.value;
    }
}
