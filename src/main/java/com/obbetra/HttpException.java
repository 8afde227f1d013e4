/*
 * Checked PdfToolsException that carries only a message, for HTTP failures.
 */
package com.obbetra;

/**
 * HTTP exception.
 *
 */
public class HttpException extends PdfToolsException {
    public HttpException(String message) {
        super(message);
    }
}
