// Stand-in for the host platform's checked exception base: carries an error code.
package com.torneno.suiteapi.common.exceptions;

public class AppianException extends Exception {
    private final ErrorCode errorCode;

    public AppianException(String message, ErrorCode errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
