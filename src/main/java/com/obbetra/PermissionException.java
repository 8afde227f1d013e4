package com.obbetra;

/**
 * You have insufficient permission to perform an operation.
 */
public class PermissionException extends PdfToolsException {
    /**
     * The message is passed unchanged to the base exception and becomes its detail text.
     */
    public PermissionException(String message) {
        super(message);
    }
}
