/*
 * Deprecated RequestException subtype that the response aspect reports with errno 1.
 */
package com.evledex.webcommon.exception;

@Deprecated
public class OnenetApiException extends RequestException {
    public OnenetApiException() {
        super();
    }

    public OnenetApiException(String s) {
        super(s);
    }
}
