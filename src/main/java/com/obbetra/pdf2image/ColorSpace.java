package com.obbetra.pdf2image;

/**
* Specifies the color space to use while converting the PDF document to a TIFF or PNG file.<br>
* <br>
* &#x31;<br>
* ColorSpace.RGB<br>
* Convert color PDF to RGB TIFF/PNG. Gray PDF to gray TIFF/PNG.<br>
* <br>
* &#x32;<br>
* ColorSpace.GRAY<br>
* Convert color PDF to gray TIFF/PNG. Gray PDF to gray TIFF/PNG.<br>
* <br>
* &#x33;<br>
* ColorSpace.CMYK<br>
* Convert to CMYK TIFF file. Only valid for TIFF files.<br>
* <br>
* <br>
*/
public enum ColorSpace {
    /** Convert color PDF to RGB TIFF/PNG. Gray PDF to gray TIFF/PNG. */
    RGB(1),
    /** Convert color PDF to gray TIFF/PNG. Gray PDF to gray TIFF/PNG. */
    GRAY(2),
    /** Convert to CMYK TIFF file. Only valid for TIFF files. */
    CMYK(3);

    /**
     * Integer code exchanged with native code; the 1 to 3 range must match the cases in fromValue.
     */
    private int value;

    ColorSpace(int value) {
        this.value = value;
    }

    /**
     * Returns the ColorSpace from the specified integer value.
     *
     * @param value  the integer value to be converted
     *
     * @return  the ColorSpace that was created from the value
     */
    public static ColorSpace fromValue(int value) {
        switch (value) {
            case 1: return RGB;
            case 2: return GRAY;
            // CMYK shares this mapping even though it applies only to TIFF output; nothing here
            // checks the target format.
            case 3: return CMYK;
            // Unknown codes throw rather than falling back to a default color space.
            default: throw new IllegalArgumentException("Unknown value for ColorSpace: " + value);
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
