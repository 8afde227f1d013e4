package com.obbetra;

/**
 * An error arose while processing the inputs.
 */
public class ProcessingException extends PdfToolsException {
    /**
     * The message is passed unchanged to the base exception and becomes its detail text.
     */
    public ProcessingException(String message) {
        super(message);
    }
}
