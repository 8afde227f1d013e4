package com.obbetra;

/**
 * The input did not have one of the expected file formats, e.g. PDF, JPEG, PNG.
 */
public class UnknownFormatException extends PdfToolsException {
    /**
     * The message is passed unchanged to the base exception and becomes its detail text.
     */
    public UnknownFormatException(String message) {
        super(message);
    }
}
