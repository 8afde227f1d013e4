package com.obbetra.pdf2image;

/**
* Specifies the background of an image.<br>
* <br>
* &#x31;<br>
* BackgroundType.WHITE<br>
* <br>
* &#x32;<br>
* BackgroundType.TRANSPARENT<br>
* <br>
* <br>
*/
public enum BackgroundType {
    WHITE(1),
    TRANSPARENT(2);

    /**
     * Integer code sent to native code by setBackground; fromValue maps it back.
     */
    private int value;

    BackgroundType(int value) {
        this.value = value;
    }

    /**
     * Returns the BackgroundType from the specified integer value.
     *
     * @param value  the integer value to be converted
     *
     * @return  the BackgroundType that was created from the value
     */
    public static BackgroundType fromValue(int value) {
        switch (value) {
            case 1: return WHITE;
            case 2: return TRANSPARENT;
            // Any other code throws, including 0 from a native getter that recorded no error.
            default: throw new IllegalArgumentException("Unknown value for BackgroundType: " + value);
        }
    }

    /**
     * Returns the value of the object. 
     *
     * @return  the value of the object
     */
    public int getValue() {
        return value;
    }
}
