package com.obbetra;

/**
 * The operation failed and should be retried.
 */
public class RetryException extends PdfToolsException {
    /**
     * The message is passed unchanged to the base exception and becomes its detail text.
     */
    public RetryException(String message) {
        super(message);
    }
}
