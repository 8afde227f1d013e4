package com.obbetra.pdf2image;

/**
* Specifies the color space of the JPEG image.<br>
* <br>
* &#x31;<br>
* JpegColorSpace.RGB<br>
* <br>
* &#x32;<br>
* JpegColorSpace.GRAY<br>
* <br>
* &#x33;<br>
* JpegColorSpace.CMYK<br>
* <br>
* <br>
*/
public enum JpegColorSpace {
    RGB(1),
    GRAY(2),
    CMYK(3);

    /**
     * Integer code exchanged with native code; it runs 1 to 3, matching the cases in fromValue.
     */
    private int value;

    JpegColorSpace(int value) {
        this.value = value;
    }

    /**
     * Returns the JpegColorSpace from the specified integer value.
     *
     * @param value  the integer value to be converted
     *
     * @return  the JpegColorSpace that was created from the value
     */
    public static JpegColorSpace fromValue(int value) {
        switch (value) {
            case 1: return RGB;
            case 2: return GRAY;
            case 3: return CMYK;
            // Any other code throws, including 0, so a new JPEG color space also needs a case
            // here.
            default: throw new IllegalArgumentException("Unknown value for JpegColorSpace: " + value);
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
