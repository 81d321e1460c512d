// Stand-in for the host platform's insufficient privileges failure: names the user and the object.
package com.torneno.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class InsufficientPrivilegesException extends AppianException {
    public InsufficientPrivilegesException(String username, Object id, ErrorCode errorCode, Object[] args) {
        super("User " + username + " has insufficient privileges for " + id, errorCode);
    }
}
