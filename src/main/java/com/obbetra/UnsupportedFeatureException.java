package com.obbetra;

/**
 * The requested feature is not supported (e.g. failed to encrypt because no cipher of that name was found).
 */
public class UnsupportedFeatureException extends PdfToolsException {
    /**
     * The message is passed unchanged to the base exception and becomes its detail text.
     */
    public UnsupportedFeatureException(String message) {
        super(message);
    }
}
