package com.obbetra;

/**
 * The product's license is not valid or expired.
 */
public class LicenseException extends PdfToolsException {
    /**
     * The message is passed unchanged to the base exception and becomes its detail text.
     */
    public LicenseException(String message) {
        super(message);
    }
}
