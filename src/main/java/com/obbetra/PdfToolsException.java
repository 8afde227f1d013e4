package com.obbetra;

/**
 * Base class of all PDF tools exceptions.
 */
public abstract class PdfToolsException extends Exception {
    /**
     * Checked base type, so callers can catch every library error in one place.
     */
    public PdfToolsException(String message) {
        super(message);
    }
}
