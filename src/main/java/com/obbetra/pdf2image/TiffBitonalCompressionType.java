package com.obbetra.pdf2image;

/**
* Specifies the compression type for bitonal images.<br>
* <br>
* &#x31;<br>
* TiffBitonalCompressionType.G3<br>
* Writes the image using TIFF group 3 compression (identical to the FAX format).<br>
* <br>
* &#x32;<br>
* TiffBitonalCompressionType.G4<br>
* Writes the image using TIFF group 4 compression.<br>
* <br>
* <br>
*/
public enum TiffBitonalCompressionType {
    /** Writes the image using TIFF group 3 compression (identical to the FAX format). */
    G3(1),
    /** Writes the image using TIFF group 4 compression. */
    G4(2);

    /**
     * Integer code exchanged with native code; G3 is 1 and G4 is 2, matching fromValue.
     */
    private int value;

    TiffBitonalCompressionType(int value) {
        this.value = value;
    }

    /**
     * Returns the TiffBitonalCompressionType from the specified integer value.
     *
     * @param value  the integer value to be converted
     *
     * @return  the TiffBitonalCompressionType that was created from the value
     */
    public static TiffBitonalCompressionType fromValue(int value) {
        switch (value) {
            case 1: return G3;
            case 2: return G4;
            // Codes other than 1 or 2 throw, so a new compression type needs both a constant and a
            // case here.
            default: throw new IllegalArgumentException("Unknown value for TiffBitonalCompressionType: " + value);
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
