package com.obbetra.documentassembly;

/**
 * Copy strategy for form fields, annotations, etc.
 */
public enum CopyStrategy {
    /** Copy field to the output document, the field remains interactive. */
    COPY(1),

    /** Flatten field, its appearance is rendered into the page content. */
    FLATTEN(2),

    /** Remove field, it is not copied to the output document. */
    REMOVE(3);

    private int value;
    CopyStrategy(int value) {
        this.value = value;
    }

    /**
     * Inverse of getValue, used to map native integers; values outside 1 to 3 throw
     * IllegalArgumentException.
     */
    public static CopyStrategy fromValue(int value) {
        switch (value) {
        case 1:
            return COPY;
        case 2:
            return FLATTEN;
        case 3:
            return REMOVE;
        default:
            throw new IllegalArgumentException("Unknown value for CopyStrategy: " + value);
        }
    }

    public int getValue() {
        return this.value;
    }
}
