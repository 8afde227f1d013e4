package com.obbetra;

/**
 * An undefined error condition.
 */
public class GenericException extends PdfToolsException {
    /**
     * The message is passed unchanged to the base exception and becomes its detail text.
     */
    public GenericException(String message) {
        super(message);
    }
}
