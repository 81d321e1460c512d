// Stand-in for the host platform's runtime exception base: carries an error code.
package com.torneno.suiteapi.common.exceptions;

public class AppianRuntimeException extends RuntimeException {

    private final ErrorCode errorCode;

    public AppianRuntimeException(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public AppianRuntimeException(Throwable cause, ErrorCode errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
