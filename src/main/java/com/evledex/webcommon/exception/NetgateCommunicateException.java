/*
 * Deprecated unchecked exception whose constructors each pass straight to RuntimeException. It is
 * not a RequestException, so the response aspect logs it and reports errno 1.
 */
package com.evledex.webcommon.exception;

@Deprecated
public class NetgateCommunicateException extends RuntimeException {

    public NetgateCommunicateException() {
        super();
    }

    public NetgateCommunicateException(String s) {
        super(s);
    }

    public NetgateCommunicateException(String message, Throwable cause) {
        super(message, cause);
    }

    public NetgateCommunicateException(Throwable cause) {
        super(cause);
    }

    protected NetgateCommunicateException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
