package com.obbetra;

/**
 * A requested item is existing.
 */
public class ExistsException extends PdfToolsException {
    /**
     * The message is passed unchanged to the base exception and becomes its detail text.
     */
    public ExistsException(String message) {
        super(message);
    }
}
