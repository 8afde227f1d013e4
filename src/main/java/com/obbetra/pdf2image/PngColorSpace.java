package com.obbetra.pdf2image;

/**
* Specifies the color space to use while converting the PDF document to a PNG file.<br>
* <br>
* &#x31;<br>
* PngColorSpace.RGB<br>
* Convert color PDF to RGB PNG.<br>
* <br>
* &#x32;<br>
* PngColorSpace.GRAY<br>
* Convert color PDF to gray PNG.<br>
* <br>
* <br>
*/
public enum PngColorSpace {
    /** Convert color PDF to RGB PNG. */
    RGB(1),
    /** Convert color PDF to gray PNG. */
    GRAY(2);

    /**
     * Integer code sent to native code by setColorSpace. Only 1 and 2 exist; unlike ColorSpace,
     * this enum has no CMYK.
     */
    private int value;

    PngColorSpace(int value) {
        this.value = value;
    }

    /**
     * Returns the PngColorSpace from the specified integer value.
     *
     * @param value  the integer value to be converted
     *
     * @return  the PngColorSpace that was created from the value
     */
    public static PngColorSpace fromValue(int value) {
        switch (value) {
            case 1: return RGB;
            case 2: return GRAY;
            // Unknown codes throw, so a getter that returns 0 with no recorded error still ends
            // here.
            default: throw new IllegalArgumentException("Unknown value for PngColorSpace: " + value);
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
