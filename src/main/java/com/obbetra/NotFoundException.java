package com.obbetra;

/**
 * The item was not found.
 */
public class NotFoundException extends PdfToolsException {
    /**
     * The message is passed unchanged to the base exception and becomes its detail text.
     */
    public NotFoundException(String message) {
        super(message);
    }
}
