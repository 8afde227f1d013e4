package com.obbetra.pdf2image;

/**
* Specifies fax image vertical resolution.<br>
* <br>
* &#x31;<br>
* FaxVerticalResolution.STANDARD<br>
* A vertical resolution of 3.85 lines/mm. This pairs with the horizontal resolution of 8/mm<br>
* to yield square pixels.<br>
* <br>
* &#x32;<br>
* FaxVerticalResolution.HIGH<br>
* A vertical resolution of 7.7 lines/mm.<br>
* <br>
* <br>
*/
public enum FaxVerticalResolution {
    /** A vertical resolution of 3.85 lines/mm. This pairs with the horizontal resolution of 8/mm to yield square pixels. */
    STANDARD(1),
    /** A vertical resolution of 7.7 lines/mm. */
    HIGH(2);

    /**
     * Integer code exchanged with native code; fromValue must map it back to the same constant.
     */
    private int value;

    FaxVerticalResolution(int value) {
        this.value = value;
    }

    /**
     * Returns the FaxVerticalResolution from the specified integer value.
     *
     * @param value  the integer value to be converted
     *
     * @return  the FaxVerticalResolution that was created from the value
     */
    public static FaxVerticalResolution fromValue(int value) {
        switch (value) {
            // STANDARD is 3.85 lines/mm. HIGH is 7.7 lines/mm, twice that, so it gives double the
            // vertical line count.
            case 1: return STANDARD;
            case 2: return HIGH;
            // Unknown codes throw, so a new resolution also needs a case here.
            default: throw new IllegalArgumentException("Unknown value for FaxVerticalResolution: " + value);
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
