// Stand-in for the host platform's object action failure: an error code, its cause and message arguments.
package com.torneno.object.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class AppianObjectActionException extends AppianException {
    public AppianObjectActionException(ErrorCode errorCode, Throwable cause, Object[] args) {
        super(cause.getMessage(), errorCode);
        initCause(cause);
    }
}
