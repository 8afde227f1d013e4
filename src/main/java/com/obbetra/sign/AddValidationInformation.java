package com.obbetra.sign;

/**
 * Parameter about adding validation information
 */
public enum AddValidationInformation {
    /**
     * This option disables the addition of validation information
     */
    NONE(1),
    /**
     * This option adds validation information to the latest created signature
     */
    LATEST(2),
    /**
     * This option adds document-wide validation information which can be used for all signatures.
     */
    ALL(3);


    /**
     * The number exchanged with native calls. fromValue must stay in step with the constructor
     * arguments above.
     */
    private int value;

    private AddValidationInformation(int value) {
        this.value = value;
    }

    /**
     * Maps a number from native code back to its constant. Only 1, 2 and 3 are accepted; any other
     * value, including 0, throws IllegalArgumentException.
     */
    public static AddValidationInformation fromValue(int value) {
        switch (value) {
            case 1:
                return AddValidationInformation.NONE;
            case 2:
                return AddValidationInformation.LATEST;
            case 3:
                return AddValidationInformation.ALL;
            default:
                throw new IllegalArgumentException("Unknown value for AddValidationInformation: " + value);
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
