package com.obbetra;

/**
 * The input is corrupt or not valid.
 */
public class CorruptException extends PdfToolsException {
    /**
     * The message is passed unchanged to the base exception and becomes its detail text.
     */
    public CorruptException(String message) {
        super(message);
    }
}
