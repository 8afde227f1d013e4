package com.obbetra;

/**
 * The document is not compliant with a format defined by the standards.
 */
public class ConformanceException extends PdfToolsException {
    /**
     * The message is passed unchanged to the base exception and becomes its detail text.
     */
    public ConformanceException(String message) {
        super(message);
    }
}
