/*
 * RequestException subtype that the response aspect reports with errno 1.
 */
package com.evledex.webcommon.exception;

public class ApiException extends RequestException {
    public ApiException() {

    }

    public ApiException(String message) {
        super(message);
    }
}
