// Stand-in for the host platform's object not found failure: names the missing object.
package com.torneno.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class ObjectNotFoundException extends AppianException {
    public ObjectNotFoundException(Object id, ErrorCode errorCode, Object[] args) {
        super("Object not found: " + id, errorCode);
    }
}
