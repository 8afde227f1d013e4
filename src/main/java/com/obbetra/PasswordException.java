package com.obbetra;

/**
 * A password is missing or was not accepted.
 */
public class PasswordException extends PdfToolsException {
    /**
     * The message is passed unchanged to the base exception and becomes its detail text.
     */
    public PasswordException(String message) {
        super(message);
    }
}
