package com.obbetra.documentassembly;

/** Resolution strategy for name conflicts of form fields and embedded files. */
public enum NameConflictResolution {
    /** Merge fields or embedded files. */
    MERGE(1),

    /** Rename fields or embedded files. */
    RENAME(2);

    private int value;
    NameConflictResolution(int value) {
        this.value = value;
    }

    /**
     * Maps native values 1 and 2; anything else throws IllegalArgumentException.
     */
    public static NameConflictResolution fromValue(int value) {
        switch (value) {
        case 1:
            return MERGE;
        case 2:
            return RENAME;
        default:
            throw new IllegalArgumentException("Unknown value for NameConflictResolution: " + value);
        }
    }

    public int getValue() {
        return this.value;
    }
}
