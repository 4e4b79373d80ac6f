/*
 * Unchecked error that the example test expects reported as errno 2 with its message.
 */
package com.evledex.webcommon.exception;

public class ResponseTwoException extends RuntimeException {
    public ResponseTwoException(String message) {
        super(message);
    }
}
