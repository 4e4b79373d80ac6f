/*
 * Unchecked request error; the example test expects its message reported under errno 1.
 */
package com.evledex.webcommon.exception;

public class RequestException extends RuntimeException {
    public RequestException() {
        super();
    }

    public RequestException(String message) {
        super(message);
    }
}
